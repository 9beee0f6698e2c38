/*
 * Lists supported apps, each row with an asynchronously downloaded icon and a text label, and
 * forwards row clicks to a listener set through setOnItemClickListener. The first row asks for
 * focus whenever it is bound. Icon loading uses a handler per binding: the handler made in
 * onBindViewHolder becomes the icon view's tag. A loaded bitmap is shown only while that handler
 * is still the tag, so a recycled row ignores downloads started for its earlier position.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.SourceInfo;
import com.dallavo.remoter.sp.utils.DownloadManager;

import java.io.IOException;
import java.util.List;

public class SupportAppAdapter extends RecyclerView.Adapter<SupportAppAdapter.SupportAppViewHolder> {
    private Context mContext;
    private List<SourceInfo> mSupportApkList = null;
    private OnRecycleItemClickListener mClickListener;

    public SupportAppAdapter(Context context, List<SourceInfo> supportList) {
        this.mContext = context;
        // The list is stored by reference, and a null list makes getItemCount throw.
        mSupportApkList = supportList;
    }

    @Override
    public int getItemCount() {
        return mSupportApkList.size();
    }

    @Override
    public void onBindViewHolder(final SupportAppViewHolder holder,final int position) {
        holder.itemView.setFocusable(true);
        if (position == 0) {
            // Runs on every bind of row 0, so scrolling the first row back into view pulls focus
            // to it again.
            holder.itemView.requestFocus();
        }
        // Created on the binding thread so the loaded bitmap is applied on that thread; only the
        // handler of the holder's latest binding sets the icon.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_SOURCE_ICON:
                        if (holder.iconView.getTag() == this) {
                            holder.iconView.setImageBitmap((Bitmap) msg.obj);
                        }
                        break;
                }
            }
        };
        holder.iconView.setTag(handler);
        try {
            DownloadManager.loadBitmap(new DownloadManager.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_SOURCE_ICON;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            }, mSupportApkList.get(position).getTitle());
        } catch (IOException e) {
            // If the load request throws, the row keeps its previous icon, since the new tag also
            // blocks any older download.
            e.printStackTrace();
        }
        holder.nameView.setText(mSupportApkList.get(position).getIconUrl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // mClickListener has to be set before a row is clicked. The position is the one
                // from binding time, and the remaining arguments are -1 and nulls.
                mClickListener.onItemClick(view, position, -1, null, null, null, null);
            }
        });
    }

    @Override
    public SupportAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SupportAppViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_support_app,
                viewGroup, false));

    }
    public void  setOnItemClickListener(OnRecycleItemClickListener listener ){
        // May be called after rows are bound, because click handlers read the field at click time,
        // not at bind time.
        mClickListener = listener;
    }
    class SupportAppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;

        SupportAppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.support_icon);
            nameView = (TextView) itemView.findViewById(R.id.support_name);
        }
    }

    /**
     * The only code these handlers act on; any other message is ignored.
     */
    private static final int MSG_UPDATE_SOURCE_ICON = 6;
}
