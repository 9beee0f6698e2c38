/*
 * Shows a dialog with a title, a progress bar and a percentage line built from a localized prefix,
 * sized as a fraction of the screen. The constructor stores the title and prefix, onCreate
 * inflates the layout and sizes the window, and setProgress then updates both the bar and the
 * text.
 */
package com.dallavo.remoter.sp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;

public class ProgressDialog extends Dialog {


    private ProgressBar mProgressBar;
    private String mTitle;
    private int mProgress;

    private TextView mProgressPercentage;
    private Context mContext;

    private String alreadyDownload;

    public ProgressDialog(Context context, String title) {
        super(context, R.style.dialog);
        mContext = context;
        mProgress = 0;
        mTitle = title;
        alreadyDownload = context.getString(R.string.already_download);
    }

    private void init() {
        // The views are looked up here, so setProgress works only after onCreate has run; before
        // that mProgressBar is null.
        View content = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null, false);
        setContentView(content);
        TextView title = (TextView) content.findViewById(R.id.progress_title);
        title.setText(mTitle);

        mProgressBar = (ProgressBar) content.findViewById(R.id.progress_bar);
        mProgressBar.setProgress(mProgress);

        mProgressPercentage = (TextView) content.findViewById(R.id.progress_percentage);
        mProgressPercentage.setText(alreadyDownload + mProgress + "%");

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
        // The window takes 40% of each screen dimension, truncated: a 1920 by 1080 display gives
        // 768 by 432.
        lp.width = (int)(display.widthPixels * 0.4);
        lp.height = (int)(display.heightPixels * 0.4);
        Log.i("Remoter", "progressDialog width = " + lp.width + ", height = " + lp.height);
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        // The line is the prefix followed directly by the number and a percent sign; the value is
        // not range-checked here.
        mProgressPercentage.setText(alreadyDownload + progress + "%");
    }
}
