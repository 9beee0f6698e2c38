/*
 * A dialog with a title, a message and confirm and cancel buttons, sized as a fraction of the
 * screen, that forwards button presses to a ClickListenerInterface. Text and scale are fixed in
 * the constructor. The layout and window settings are applied in onCreate, which the dialog runs
 * when it is first shown. The listener has to be set before either button is pressed.
 */
package com.dallavo.remoter.sp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;

public class DownloadDialog extends Dialog {

    private Context mContext;
    private String mContent;
    private String mTitle;
    /**
     * Fraction of the screen's width and height the dialog takes; the constructor always
     * overwrites it. At 0.5 on a 1920x1080 screen the dialog is 960x540.
     */
    private float mScale = 0.5f;
    private ClickListenerInterface mClickListenerInterface;

    public interface ClickListenerInterface {
        void confirmClick();
        void cancelClick();
    }

    public DownloadDialog(Context context, float scale, String title, String content) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mContent = content;
        this.mTitle = title;
        this.mScale = scale;
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_download, null);

        // Has to come before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        TextView titleTxt = (TextView) view.findViewById(R.id.dialog_title);
        TextView contTxt = (TextView) view.findViewById(R.id.dialog_content);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_btn_confirm);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_btn_cancel);

        titleTxt.setText(mTitle);
        contTxt.setText(mContent);
        // Confirm starts with focus, so a select key pressed right away confirms.
        confirmBtn.requestFocus();
        confirmBtn.setOnClickListener(new ButtonClickListener());
        cancelBtn.setOnClickListener(new ButtonClickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Width and height use the same scale, so the dialog keeps the screen's aspect ratio.
        lp.width = (int) (metrics.widthPixels * mScale);
        lp.height =  (int)(metrics.heightPixels * mScale);
        dialogWindow.setAttributes(lp);

        // Only API level 18 gets the system alert window type; every other level gets the toast
        // type.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);//设置window type
        } else {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private class ButtonClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn_confirm:
                    // A null listener throws here, so setClickListenerInterface must run before
                    // the dialog takes input.
                    mClickListenerInterface.confirmClick();
                    break;
                case R.id.dialog_btn_cancel:
                    mClickListenerInterface.cancelClick();
                    break;
                // Only the two buttons get this listener, so this branch is not reached.
                default:
                    break;
            }
        }
    }

    public void setClickListenerInterface(ClickListenerInterface clickListenerInterface) {
        this.mClickListenerInterface = clickListenerInterface;
    }
}
