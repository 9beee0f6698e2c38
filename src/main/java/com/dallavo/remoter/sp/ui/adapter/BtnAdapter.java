/*
 * Drives a row of action buttons in which each label in mBtnTexts is paired with the bitmap at the
 * same index in mIconArray. The item count follows the labels, so the icon list must be at least
 * as long. displayChooseEpisode and setPlayEpisode swap the label array and redraw every row.
 * Clicks pass only the position to the listener, and focus changes scale the focused button up and
 * the last focused one back down.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;

import java.util.ArrayList;

public class BtnAdapter extends RecyclerView.Adapter<BtnAdapter.ButtonHolder> {
    /**
     * Default labels: play, choose episode, choose source.
     */
    private String[] mBtnTexts={"播放","选集","选源"};
    private Context mContext;
    private ArrayList<Bitmap> mIconArray=new ArrayList<Bitmap>();
    private ArrayList<Bitmap> mIconTem=new ArrayList<Bitmap>();
    private OnRecycleItemClickListener mClickListener;
    private View mLastFocusView;

    public BtnAdapter(Context context,ArrayList<Bitmap> iconArray,
            OnRecycleItemClickListener listener) {
        this.mContext=context;
        this.mIconArray=iconArray;
        this.mClickListener=listener;
        mIconTem=iconArray;
    }

    @Override
    public int getItemCount() {
        return mBtnTexts.length;
    }

    @Override
    public void onBindViewHolder(final ButtonHolder holder, final int position) {
        holder.itemView.setFocusable(true);
        holder.textView.setText(mBtnTexts[position]);
        // Needs an icon at every label position.
        holder.iconView.setImageBitmap(mIconArray.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {//单击或者enter键都会响应
            @Override
            public void onClick(View v) {
                // A button carries no item data, so the type is -1 and the ids are null.
                mClickListener.onItemClick(v, position,-1,null,null,null,null);
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v,boolean hasFocus) {
                if(hasFocus){
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300)
                    .start();
                    mLastFocusView=v;
                    // Scaled by 1.1, the focused button is drawn over its neighbours.
                    v.bringToFront();//确保焦点的item移动到最前端
                } else {
                    if(mLastFocusView!=null){
                        mLastFocusView.animate().scaleX(1f).scaleY(1f)
                                .setDuration(300).start();
                    }
                }
            }
        });
    }

    @Override
    public ButtonHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view=LayoutInflater.from(mContext).inflate(R.layout.item_detail_btn,
                viewGroup,false);
        return new ButtonHolder(view);
    }

    /**
     * With needEpisode false only two labels remain, so the source button moves to position 1 and
     * the listener gets 1 for it. The icon list is replaced in both branches and should match the
     * label count.
     */
    public void displayChooseEpisode(boolean needEpisode,ArrayList<Bitmap> iconArray) {
        if(needEpisode){
            mBtnTexts=new String[] {"播放","选集","选源"};
            mIconArray=iconArray;
        } else {
            mBtnTexts=new String[] {"播放","选源"};
            mIconArray=iconArray;
        }
        notifyDataSetChanged();
    }

    public void setPlayEpisode(int episode) {
        // Always restores the three-label layout, for example episode 4 gives 第4集 at position 0;
        // the icons are left as they are.
        mBtnTexts=new String[] {"第"+episode+"集","选集","选源"};
        notifyDataSetChanged();
    }

    //改变源的icon
    public void setSourceIcon(Bitmap requestBitmap) {
        // The source button is last in both label sets, so its icon is the last element. The list
        // is changed in place, which also changes the caller's list passed to the constructor or
        // displayChooseEpisode, and it must hold at least one icon.
        int size=mIconArray.size();
        mIconArray.remove(size-1);
        mIconArray.add(requestBitmap);
        notifyDataSetChanged();
    }

    class ButtonHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private ImageView iconView;

        ButtonHolder(View btnView) {
            super(btnView);
            iconView=(ImageView) btnView.findViewById(R.id.btn_icon);
            textView=(TextView) btnView.findViewById(R.id.btn_text);
        }
    }
}
