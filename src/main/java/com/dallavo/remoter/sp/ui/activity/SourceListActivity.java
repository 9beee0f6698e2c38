/*
 * Shows a video's title, its number of sources and a vertical list of those sources, using the
 * name, background colour, serialized source list and current index that the launching Intent
 * carries. onCreate reads every extra before calling initView, because initView builds the header
 * and the adapter from those fields. With a null or empty list, initView is skipped and the bare
 * layout stays on screen. Tapping a row finishes the activity with that row's position as the
 * result.
 */
package com.dallavo.remoter.sp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.VideoSource;
import com.dallavo.remoter.sp.ui.adapter.OnRecycleItemClickListener;
import com.dallavo.remoter.sp.ui.adapter.SourceAdapter;
import com.dallavo.remoter.sp.ui.adapter.SpacesItemDecoration;
import com.dallavo.remoter.sp.ui.view.CustomerRecyclerView;

import java.util.ArrayList;

/**
 * Shows the sources of one video. Picking a row returns its position under "current_source_index"
 * with result code RESULT_SOURCE_PICKED (1), not RESULT_OK, so the caller must match on 1.
 */
public class SourceListActivity extends Activity {
    private TextView mVideoNameText;
    private TextView mTotalSourceText;
    private String mVideoName;
    private ArrayList<VideoSource> mSourceList=null;
    private CustomerRecyclerView mSourceRecyclerView;
    private SourceAdapter mAdapter;

    private final int RESULT_SOURCE_PICKED=1;
    /**
     * Starts as the caller's index so the adapter receives it, and is overwritten by the tapped
     * position before the result is set.
     */
    private int mCurrentSourceIndex=0;//当前选取的源
    private int mBgColor;

    // 初始化界面
    private void initView() {
        LinearLayout bgLayout=(LinearLayout) findViewById(R.id.bg_main_source);
        // -1 is the default when no colour was sent and 0 means no colour. As an int, opaque white
        // is also -1, so a white request leaves the layout's own background too.
        if(mBgColor!=0&&mBgColor!=-1) bgLayout.setBackgroundColor(mBgColor);

        mVideoNameText=(TextView) findViewById(R.id.video_name);
        mTotalSourceText=(TextView) findViewById(R.id.video_source_total);
        mVideoNameText.setText(mVideoName);
        // size is never zero here, since onCreate calls initView only for a non-empty list; 3
        // sources give 共3个片源.
        mTotalSourceText.setText("共"+mSourceList.size()+"个片源");

        mSourceRecyclerView=(CustomerRecyclerView) findViewById(R.id.source_recyclerview);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSourceRecyclerView.setLayoutManager(linearLayoutManager);
        mSourceRecyclerView.setHasFixedSize(true);
        mSourceRecyclerView.addItemDecoration(new SpacesItemDecoration(2));

        OnRecycleItemClickListener itemClickListener=new OnRecycleItemClickListener() {

            @Override
            public void onItemClick(View view, int position,int type,String uuid,String id,String classifyname,String verticalImg) {
                mCurrentSourceIndex=position;
                Intent intent=new Intent();
                intent.putExtra("current_source_index", mCurrentSourceIndex);
                setResult(RESULT_SOURCE_PICKED, intent);
                finish();
            }
        };
        mAdapter=new SourceAdapter(this,itemClickListener, mSourceList,mCurrentSourceIndex);
        mSourceRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_list);

        Intent intent=getIntent();
        mBgColor=intent.getIntExtra("bg_color", -1);
        Log.e("Remoter", " bg color:"+mBgColor);

        mVideoName=intent.getStringExtra("video_name");
        Bundle bundle=intent.getExtras();
        // The list must have been put as a Serializable ArrayList under this key; the cast is
        // unchecked.
        mSourceList=(ArrayList<VideoSource>) bundle.getSerializable("video_source_list");

        // getInt gives 0 when the key is missing, so the first source counts as current.
        mCurrentSourceIndex=bundle.getInt("current_source_index");
        if(mSourceList!=null&&mSourceList.size()!=0) initView();
    }
}
