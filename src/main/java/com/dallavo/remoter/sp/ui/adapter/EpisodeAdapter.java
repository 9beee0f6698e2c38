/*
 * Lists a fixed number of episode cells, set once in the constructor, each showing its 1-based
 * number. A click hands the listener the 0-based position with type -1 and null ids, so position 0
 * means episode 1.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeHolder> {
    private Context mContext;
    private OnRecycleItemClickListener mListener;
    private int mTotalEpisode;

    public EpisodeAdapter(Context context,OnRecycleItemClickListener listener,int episodeCount) {
        mContext=context;
        mListener=listener;
        mTotalEpisode=episodeCount;
    }

    @Override
    public int getItemCount() {
        // Zero episodes give an empty list.
        return mTotalEpisode;
    }

    @Override
    public void onBindViewHolder(EpisodeHolder holder, final int position) {
        holder.itemView.setFocusable(true);
        // Concatenating with "" makes a String, so setText(CharSequence) is used rather than
        // setText(int), which would treat the number as a resource id.
        holder.episodeText.setText(""+(position+1));

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onItemClick(v, position,-1,null,null,null,null);
            }
        });
    }

    @Override
    public EpisodeHolder onCreateViewHolder(ViewGroup viewGroup,int viewType) {
        View view=LayoutInflater.from(mContext).inflate(R.layout.item_episode,
                viewGroup,false);
        return new EpisodeHolder(view);
    }

    class EpisodeHolder extends RecyclerView.ViewHolder {
        private TextView episodeText;

        EpisodeHolder(View episodeView) {
            super(episodeView);
            episodeText=(TextView) episodeView.findViewById(R.id.episode);
        }
    }
}
