/*
 * Shows a grid of numbered episode buttons for one video and returns the chosen episode to the
 * caller as an activity result. onCreate reads the episode count, background color and video name
 * from the launching intent, and must do so before initViews, which uses those fields to fill the
 * labels, size the adapter and tint the background. A tap sets result code 2 with the episode and
 * closes the screen.
 */
package com.dallavo.remoter.sp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.ui.adapter.EpisodeAdapter;
import com.dallavo.remoter.sp.ui.adapter.OnRecycleItemClickListener;
import com.dallavo.remoter.sp.ui.adapter.SpacesItemDecoration;
import com.dallavo.remoter.sp.ui.view.CustomerRecyclerView;

public class EpisodeAllActivity extends Activity {
    private int mBgColor;
    private String mVideoName;
    private int mAllEpisode;
    private TextView mVideoNameText;
    private TextView mEpisodeTotalText;
    private CustomerRecyclerView mEpisodeRecyclerView;

    private void initViews(){
        LinearLayout view =(LinearLayout) findViewById(R.id.bg_main_episode);
        // 0 and the default -1 from onCreate both mean no color was given, so an explicit -1
        // (opaque white as an ARGB int) is also left unapplied.
        if(mBgColor != 0 && mBgColor != -1) {
            view.setBackgroundColor(mBgColor);
        }
        mVideoNameText = (TextView) findViewById(R.id.video_name);
        mEpisodeTotalText = (TextView) findViewById(R.id.video_total_episode);
        mVideoNameText.setText(mVideoName);
        mEpisodeTotalText.setText("共" + mAllEpisode + "集");
        mEpisodeRecyclerView = (CustomerRecyclerView) findViewById(R.id.episode_recyclerview);
        // Five columns per row, so 12 items fill two full rows and two cells of a third.
        GridLayoutManager layoutManager = new GridLayoutManager(this,5);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mEpisodeRecyclerView.setLayoutManager(layoutManager);
        mEpisodeRecyclerView.setHasFixedSize(true);
        mEpisodeRecyclerView.addItemDecoration(new SpacesItemDecoration(6));
        final OnRecycleItemClickListener listener = new OnRecycleItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int itemPos, String imgUrl, String detailUrl, String desc, String title) {
                Intent data = new Intent();
                // position is zero-based, so the first cell returns episode 1.
                data.putExtra("episode",position + 1);
                setResult(2,data);
                EpisodeAllActivity.this.finish();
            }
        };
        EpisodeAdapter episodeAdapter = new EpisodeAdapter(this,listener,mAllEpisode);
        mEpisodeRecyclerView.setAdapter(episodeAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_all);
        Intent intent = getIntent();
        mAllEpisode = intent.getIntExtra("all_episode",0);
        mBgColor = intent.getIntExtra("bg_color",-1);
        mVideoName = intent.getStringExtra("video_name");
        initViews();
    }
}
