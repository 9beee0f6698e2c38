/*
 * Binds AppInfo tiles to a RecyclerView and passes taps to one OnItemClickListener. The caller's
 * list is the backing store: insertItem and removeItem change it and notify the view of just that
 * position, while setEditMode rebinds every visible tile to show or hide the delete marks. Each
 * tile is inflated from item_apk, and its icon, name and delete views are looked up once in
 * ApkViewHolder.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.AppInfo;

import java.util.List;

/**
 * Shows app tiles from the list it is given (the list itself, not a copy). In edit mode the app
 * tiles show a delete mark.
 */
public class ApkListAdapter extends RecyclerView.Adapter<ApkListAdapter.ApkViewHolder> {
    private Context mContext;
    private List<AppInfo> mApkList;
    private OnItemClickListener mClickListener;
    private boolean mEditMode = false;

    public ApkListAdapter(Context context, List<AppInfo> apkList) {
        this.mContext = context;
        this.mApkList = apkList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        // A mode change touches every tile's delete mark, so all bound tiles are rebound.
        notifyDataSetChanged();
    }

    public void insertItem(AppInfo appInfo, int position) {
        // The position must lie from 0 to the list size, or the list throws; the caller's list
        // grows too, since it is shared.
        mApkList.add(position, appInfo);
        notifyItemInserted(position);
    }

    public void removeItem(AppInfo appInfo) {
        // AppInfo does not override equals, so indexOf matches only this same object; an item not
        // in the list changes nothing and notifies nothing.
        int position = mApkList.indexOf(appInfo);
        if (position >= 0) {
            mApkList.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return mApkList.size();
    }

    @Override
    public ApkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ApkViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_apk, parent, false));
    }

    @Override
    public void onBindViewHolder(final ApkViewHolder holder, int position) {
        AppInfo appInfo = mApkList.get(position);
        holder.iconView.setImageDrawable(appInfo.getIcon());
        holder.nameView.setText(appInfo.getName());
        // The mark needs both edit mode and a package name, so the add tile, whose package name is
        // null, never shows it.
        holder.deleteView.setVisibility(mEditMode && appInfo.getPackageName() != null ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so inserts and removals since binding are
                // counted. setOnItemClickListener must be called before any tap, since the
                // listener is used without a null check.
                mClickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    class ApkViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView deleteView;

        ApkViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.apk_icon);
            nameView = (TextView) itemView.findViewById(R.id.apk_name);
            deleteView = (ImageView) itemView.findViewById(R.id.apk_delete);
        }
    }
}
