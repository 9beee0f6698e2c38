/*
 * Shows a list of video sources. Each row has a downloaded icon, the source's name, one of two
 * fixed labels chosen by whether the source's package is installed, and a check mark on the row
 * whose index was given at construction. Row clicks go to the listener with the row position. Each
 * binding creates a handler on the binding thread and stores it as the icon view's tag, and a
 * finished download reaches that handler. A bitmap is applied only while that handler is still the
 * tag, so a recycled row never shows an icon meant for its earlier position.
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
import com.dallavo.remoter.sp.bean.VideoSource;
import com.dallavo.remoter.sp.utils.DownloadManager;
import com.dallavo.remoter.sp.utils.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;

public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.SourceViewHolder> {
    private Context mContext;
    private ArrayList<VideoSource> mSourceList = new ArrayList<>();
    private OnRecycleItemClickListener mListener;
    /**
     * Row that shows the check mark. It is fixed at construction, so with index 2 and five sources
     * only the third row shows the mark and the other four hide it.
     */
    private int mCurrentSourceIndex = 0;

    public SourceAdapter(Context context, OnRecycleItemClickListener listener, ArrayList<VideoSource> sourceList, int index) {
        this.mContext = context;
        this.mListener = listener;
        // The caller's list is kept by reference, so later changes to it show up in the count and
        // in bindings.
        this.mSourceList = sourceList;
        this.mCurrentSourceIndex = index;
    }

    @Override
    public int getItemCount() {
        return mSourceList.size();
    }

    @Override
    public void onBindViewHolder(final SourceViewHolder holder,final int position) {
        holder.itemView.setFocusable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position carries data here; the other arguments are always -1 and
                // nulls. The position is the one captured when the row was bound.
                mListener.onItemClick(view, position, -1, null, null, null, null);
            }
        });
        // Made on the thread that binds rows, so the bitmap is set on that thread even though the
        // callback may run on another one. Only the handler of the holder's latest binding sets the
        // icon, so a late download for an earlier position is dropped.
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
            }, mSourceList.get(position).getIcon());
        } catch (IOException e) {
            // If the load throws, the icon view keeps whatever bitmap it last had. Its tag already
            // holds the new handler, so no older download can overwrite it either.
            e.printStackTrace();
        }
        holder.nameView.setText(mSourceList.get(position).getName());
        if (SystemUtils.isPackageInstalled(mContext, mSourceList.get(position).getPackage())) {
            holder.installedView.setText("已安装");
        } else {
            holder.installedView.setText("未安装");
        }

        if (position == mCurrentSourceIndex) {
            holder.checkedIconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so row contents sit in the same
            // place whether checked or not.
            holder.checkedIconView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SourceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_source_list,
                viewGroup, false));

    }

    class SourceViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView installedView;
        private ImageView checkedIconView;

        SourceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.source_icon);
            nameView = (TextView) itemView.findViewById(R.id.source_name);
            installedView = (TextView) itemView.findViewById(R.id.source_installed);
            checkedIconView = (ImageView) itemView.findViewById(R.id.checked_icon);
        }
    }

    /**
     * Message code read by the per-binding handlers; each handler reacts to this code alone.
     */
    private static final int MSG_UPDATE_SOURCE_ICON = 0;
}
