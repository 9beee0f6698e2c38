/*
 * Builds the app's main screen: a four-page pager (guide, blacklist, contact, supported apps)
 * driven by focusable tab headers, with a cursor image that slides under the selected tab. The
 * guide page holds an intro video and a tips list, and mHandler and a polling thread keep the
 * video's elapsed time and progress bar in step with playback. The supported-app page is filled
 * only after a background request returns a parsed list. That list is then used on the UI thread
 * to launch an installed app or offer its download. onCreate runs the setup steps in a fixed order
 * because later steps read views and sizes made by earlier ones.
 */
package com.dallavo.remoter.sp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.SourceInfo;
import com.dallavo.remoter.sp.ui.adapter.MainPagerAdapter;
import com.dallavo.remoter.sp.ui.adapter.OnRecycleItemClickListener;
import com.dallavo.remoter.sp.ui.adapter.SpacesItemDecoration;
import com.dallavo.remoter.sp.ui.adapter.SupportAppAdapter;
import com.dallavo.remoter.sp.ui.adapter.ViewPagerBlackListAdapter;
import com.dallavo.remoter.sp.utils.DownloadManager;
import com.dallavo.remoter.sp.utils.JsonParser;
import com.dallavo.remoter.sp.utils.SystemUtils;
import com.dallavo.remoter.sp.utils.UpdateChecker;
import com.wukongtv.sdk.a_2;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MainActivity extends Activity implements
        MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{

    private Context mContext;
    private ViewPager mViewPager;
    private LinearLayout mTitleLayoutGuide;
    private LinearLayout mTitleLayoutBlacklist;
    private LinearLayout mTitleLayoutContactus;
    private LinearLayout mTitleLayoutSupportapp;
    private ImageView mCursorView;
    private ArrayList<View> mViewList=new ArrayList<View>();
    private View mViewGuide;
    private View mViewBlackList;
    private View mViewContactUs;
    private View mViewSupportApp;
    private int mOffset;
    private int mCursorWidth;
    private int mCurrentIndex;
    private TextView mVersionCode;
    private VideoView mVideoView;
    private ImageView mCoverView;
    private TextView mStartTime;
    private TextView mEndTime;
    private int mTotalDuration;
    private ProgressBar mProgressBar;
    private ImageView mPlayPauseIcon;
    private int mPlayPosition;
    private UpdateChecker mUpdateChecker;
    private List<SourceInfo> mSupportApkList = null;

    /**
     * Runs on the UI thread, so the polling thread in initView posts message 0 here instead of
     * touching views itself; each message formats the current position as mm:ss and moves the
     * progress bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    int position = mVideoView.getCurrentPosition();
                    // Digits are built one at a time: 125000 ms gives 125 s, minutes 2 and seconds
                    // 5, so the text is 02:05; minutes are taken modulo 60, so 3725000 ms also
                    // shows 02:05.
                    mStartTime.setText(""+position/1000/60%60/10 + position/1000/60%60%10+
                            ":"+ position/1000%60/10+ position/1000%60%10);
                    mProgressBar.setProgress(position);
                    break;
                default:
                    break;
            }
        }
    };

    private void downloadRemoterVideo(){
        // The callbacks only log, so a finished download does not change what the video view is
        // currently playing.
        DownloadManager.getInstance().downloadFile("http://www.vendor.example:3000/video/remoter.flv","download", new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                Log.d("Remoter"," download failed");
            }
            @Override
            public void onSuccess(File file) {
                Log.d("Remoter"," download success and file path:"+file.getPath());
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    private void getSupportAppList(){
        // The request runs on a worker thread because network I/O is not allowed on the main
        // thread; results reach the views only through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL("http://www.vendor.example:3000/support_app_sp").openConnection();
                    String json = JsonParser.readResponse(conn);
                    Log.d("Remoter","MainActivity get json result: "+json);
                    // A null body ends the thread silently, leaving the supported-app page without
                    // a list.
                    if(json == null){
                        return;
                    }
                    try {
                        // The list field is written here on the worker thread and read later by
                        // initSupportAppPage and startOrDownloadApk on the UI thread.
                        mSupportApkList = JsonParser.parseAppList("apk",json);
                        if(mSupportApkList != null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initSupportAppPage();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        Log.d("Remoter","MainActivity json error");
                        e.printStackTrace();
                    }
                } catch (IOException e){
                    Log.d("Remoter","MainActivity net error");
                    e.printStackTrace();
                } finally {
                    // disconnect runs in finally, so the connection is released after success, a
                    // parse error, an I/O error or the early return on a null body.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    private void initCursorView(){
        mCursorView = (ImageView) findViewById(R.id.cursor);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a);
        // The cursor drawable is decoded only to learn its pixel width; the bitmap is not kept.
        mCursorWidth =bitmap.getWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each tab spans a quarter of half the screen width, and the cursor is centred in it. On a
        // 1920 px screen with a 40 px cursor, a tab is 240 px and the offset is (240-40)/2 = 100
        // px.
        mOffset = (metrics.widthPixels/2/4-mCursorWidth)/2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset,0);
        mCursorView.setImageMatrix(matrix);
    }

    private void startRemoterActivity() {
        Intent transIntent = new Intent(this, RemoterActivity.class);
        startActivity(transIntent);
    }

    private void initViewTitle(){
        mTitleLayoutGuide=(LinearLayout)findViewById(R.id.id_main_layout_guide);
        mTitleLayoutBlacklist=(LinearLayout)findViewById(R.id.id_main_layout_blacklist);
        mTitleLayoutContactus=(LinearLayout)findViewById(R.id.id_main_layout_contactus);
        mTitleLayoutSupportapp=(LinearLayout)findViewById(R.id.id_main_layout_supportapp);
        // The index given to each listener is the pager page it selects, so it must match the
        // order the views are added in initViewPager.
        mTitleLayoutGuide.setOnFocusChangeListener(new TabFocusListener(0));
        mTitleLayoutBlacklist.setOnFocusChangeListener(new TabFocusListener(1));
        mTitleLayoutContactus.setOnFocusChangeListener(new TabFocusListener(2));
        mTitleLayoutSupportapp.setOnFocusChangeListener(new TabFocusListener(3));
    }

    private void initSupportAppPage(){
        // Called from the worker thread's runOnUiThread callback, after initViewPager has inflated
        // mViewSupportApp in onCreate.
        RecyclerView supportListView = (RecyclerView) mViewSupportApp.findViewById(R.id.support_app_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        supportListView.setLayoutManager(linearLayoutManager);
        supportListView.setHasFixedSize(true);
        supportListView.addItemDecoration(new SpacesItemDecoration(10));

        SupportAppAdapter adapter =  new SupportAppAdapter(this,mSupportApkList);
        adapter.setOnItemClickListener(new OnRecycleItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int itemPos,String imgUrl,String detailUrl,String desc,String title) {
                // position is the adapter index into mSupportApkList, the list the adapter was
                // constructed with.
                startOrDownloadApk(position);
            }
        });
        supportListView.setAdapter(adapter);
        // Moves focus into the list once it is filled.
        supportListView.requestFocus();
    }

    private void initUserGuideListView(){
        ListView id_guide_list = (ListView) mViewGuide.findViewById(R.id.id_guide_list);
        ViewPagerBlackListAdapter adapter = new ViewPagerBlackListAdapter(mContext, getResources().getStringArray(R.array.tips));
        // The tips list is made unfocusable, so focus navigation on the guide page skips it.
        id_guide_list.setFocusable(false);
        id_guide_list.setAdapter(adapter);
    }

    private String formatEndTime(){
        // Uses the same mm:ss digit scheme as the elapsed time in mHandler, applied to the total
        // duration set in onPrepared.
        return ""+mTotalDuration/1000/60%60/10 + mTotalDuration/1000/60%60%10+
                ":"+ mTotalDuration/1000%60/10+ mTotalDuration/1000%60%10;
    }

    private void initView(){
        mVersionCode = (TextView) findViewById(R.id.id_version_code);
        mVersionCode.setText("版本号：" + SystemUtils.getVersionName(this));
        // These views live in the guide page layout, so initViewPager must already have inflated
        // mViewGuide.
        mVideoView = (VideoView) mViewGuide.findViewById(R.id.id_video_view);
        mCoverView = (ImageView) mViewGuide.findViewById(R.id.id_video_cover);
        mStartTime = (TextView) mViewGuide.findViewById(R.id.id_guide_txt_start_time);
        mEndTime = (TextView) mViewGuide.findViewById(R.id.id_guide_txt_end_time);
        mProgressBar =(ProgressBar) mViewGuide.findViewById(R.id.id_guide_progressbar);
        mPlayPauseIcon =(ImageView) mViewGuide.findViewById(R.id.id_guide_play_pause);

        //check phone intro video file
        if(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/remoter.flv").exists()){
            // A local copy in the external storage download folder is played when it exists.
            mVideoView.setVideoPath(Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/remoter.flv");
        } else {
            // With no local copy, the video streams from the network while downloadRemoterVideo
            // runs in the background.
            Uri uri = Uri.parse("http://www.vendor.example:3000/video/remoter.flv");
            mVideoView.setVideoURI(uri);
            //download intro video from net
            downloadRemoterVideo();
        }
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        // Clicking toggles playback. A pause saves the position; a resume seeks back to it, hides
        // the cover, shows the pause icon for two seconds and starts a thread that sends message 0
        // each second until playback stops.
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayPauseIcon.setVisibility(View.VISIBLE);
                if(mVideoView.isPlaying()){
                    mVideoView.pause();
                    mPlayPosition = mVideoView.getCurrentPosition();
                    mPlayPauseIcon.setImageResource(R.drawable.btn_playback_play);
                } else {
                    mVideoView.seekTo(mPlayPosition);
                    mVideoView.start();
                    mCoverView.setVisibility(View.GONE);
                    mPlayPauseIcon.setImageResource(R.drawable.btn_playback_pause);
                    mHandler.postDelayed(hidePlayPauseIcon, 2000);
                    // The thread exits as soon as isPlaying is false, so a pause or the end of the
                    // video stops the updates; each resume starts a new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (mVideoView.isPlaying()) {
                                mHandler.sendEmptyMessage(0);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            }
        });
    }
    /**
     * Posted with a two-second delay after each resume to hide the play/pause icon again.
     */
    private Runnable hidePlayPauseIcon = new Runnable() {
        @Override
        public void run() {
            mPlayPauseIcon.setVisibility(View.GONE);
        }
    };
    private void initViewPager(){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Pages are inflated without a parent and handed to MainPagerAdapter in guide, blacklist,
        // contact, supported-app order, matching tab indexes 0 to 3.
        mViewGuide=layoutInflater.inflate(R.layout.viewpager_item_guide, null);
        mViewBlackList = layoutInflater.inflate(R.layout.viewpager_item_blacklist, null);
        mViewContactUs = layoutInflater.inflate(R.layout.viewpager_item_contactus, null);
        mViewSupportApp = layoutInflater.inflate(R.layout.viewpager_item_supportapp, null);
        mViewList.add(mViewGuide);
        mViewList.add(mViewBlackList);
        mViewList.add(mViewContactUs);
        mViewList.add(mViewSupportApp);
        mViewPager=(ViewPager)findViewById(R.id.id_main_viewpager);
        MainPagerAdapter adapter =new MainPagerAdapter(mViewList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        PageChangeListener pageChangeListener = new PageChangeListener();
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Slides the cursor under the selected tab and pauses the intro video when the guide page is
     * left.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Computed when the listener is created, so initCursorView must run first; with the
         * numbers above, 40 + 2*100 = 240 px per tab.
         */
        int pageWidth = mCursorWidth+mOffset*2;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int currentpageIndex) {
            // Starts from the previous tab's x, so mCurrentIndex is updated only after the
            // animation is built; fillAfter keeps the cursor at the new tab after the 200 ms move.
            Animation animation= new TranslateAnimation(pageWidth*mCurrentIndex, pageWidth*currentpageIndex, 0, 0);
            mCurrentIndex = currentpageIndex;
            animation.setFillAfter(true);
            animation.setDuration(200);
            mCursorView.startAnimation(animation);
            if(mCurrentIndex == 0){
                Log.d("Remoter"," current page index = 0");
                mVideoView.requestFocus();
            } else {
                // Leaving the guide page saves the position and pauses, so a later click resumes
                // from the same point, behind the cover image.
                mPlayPosition = mVideoView.getCurrentPosition();
                mVideoView.pause();
                mPlayPauseIcon.setImageResource(R.drawable.btn_playback_play);
                mPlayPauseIcon.setVisibility(View.VISIBLE);
                mCoverView.setVisibility(View.VISIBLE);
            }
        }
    }
    private class TabFocusListener implements View.OnFocusChangeListener{
        private int index =0;

        public TabFocusListener (int tabIndex){
            index= tabIndex;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // hasFocus is not checked, so both gaining and losing focus select this tab's page.
            mViewPager.setCurrentItem(index);
        }
    }
    private void startOrDownloadApk(int position) {
        // launchApp is given the item's category value. When it returns false, the download dialog
        // is shown with the item's device id and icon url values instead.
        if (!SystemUtils.launchApp(this, mSupportApkList.get(position).getCategory()) ){
            String appName = mSupportApkList.get(position).getIconUrl();
            String noticeText = mContext.getString(R.string.download_query);
            mUpdateChecker.showDownloadDialog(0.3f, mSupportApkList.get(position).getDeviceId(), mSupportApkList.get(position).getIconUrl(), appName, noticeText);

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;
        a_2.a(this, "Vendor", true);

        mUpdateChecker = new UpdateChecker(this);

        // RemoterActivity is started before the rest of setup; it finishes itself shortly after
        // starting its service.
        startRemoterActivity();
        // Order matters: PageChangeListener reads the cursor size, initView, initUserGuideListView
        // and later initSupportAppPage look up page views that the pager step inflates, and the
        // tab listeners need mViewPager.
        initCursorView();
        initViewPager();
        initViewTitle();
        initView();
        initUserGuideListView();
        getSupportAppList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is finished whenever it stops, so coming back to it runs onCreate again,
        // which starts RemoterActivity and fetches the app list anew.
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resetting to 0 makes the next click seek to the start instead of the end.
        mPlayPosition = 0;
        mPlayPauseIcon.setImageResource(R.drawable.btn_playback_play);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("Remoter"," video player prepared");
        mCoverView.setVisibility(View.GONE);
        // The duration is known only once the video is prepared, so the end-time label and the
        // progress bar maximum are set here rather than in initView.
        mTotalDuration = mVideoView.getDuration();
        mEndTime.setText(formatEndTime());
        mProgressBar.setMax(mVideoView.getDuration());
        mProgressBar.setProgress(mVideoView.getCurrentPosition());
    }
}
