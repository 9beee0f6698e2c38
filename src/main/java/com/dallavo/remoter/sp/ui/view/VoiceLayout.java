/*
 * Builds and drives a full-screen overlay window for one voice-search session, which a service
 * shows through the WindowManager. The service calls in on key down and key up, volume changes,
 * recognised text and results. Key down resets old content, shows the window and arms an 8-second
 * timeout; key up slides any shown card away. Searches run on two single-thread executors and
 * store their parsed lists in static fields, then post a message to SearchHandler, which picks the
 * list, fills the shared SearchResultAdapter and animates the row in. Weather cards are filled
 * directly and revealed through the same handler, and one Timer drives both auto-hide and timeout.
 */
package com.dallavo.remoter.sp.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.RemoterApplication;
import com.dallavo.remoter.sp.bean.SearchItem;
import com.dallavo.remoter.sp.bean.vst.GameClassify;
import com.dallavo.remoter.sp.bean.vst.GameObject;
import com.dallavo.remoter.sp.bean.vst.RankItem;
import com.dallavo.remoter.sp.bean.vst.RankTotal;
import com.dallavo.remoter.sp.bean.vst.SportClassifyObject;
import com.dallavo.remoter.sp.bean.vst.SportObject;
import com.dallavo.remoter.sp.bean.vst.VstMovieItem;
import com.dallavo.remoter.sp.bean.vst.VstMovieList;
import com.dallavo.remoter.sp.bean.weather.WeatherCardFuture;
import com.dallavo.remoter.sp.bean.weather.WeatherCardToday;
import com.dallavo.remoter.sp.service.DongleService;
import com.dallavo.remoter.sp.ui.activity.DetailActivity2;
import com.dallavo.remoter.sp.ui.adapter.OnRecycleItemClickListener;
import com.dallavo.remoter.sp.ui.adapter.SearchResultAdapter;
import com.dallavo.remoter.sp.ui.adapter.SpacesItemDecoration;
import com.dallavo.remoter.sp.ui.adapter.WeatherAdapterFuture;
import com.dallavo.remoter.sp.ui.adapter.WeatherAdapterToday;
import com.dallavo.remoter.sp.utils.JsonParser;
import com.dallavo.remoter.sp.utils.SearchClient;
import com.dallavo.remoter.sp.utils.SystemUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceLayout {
    private Context mContext;
    private DongleService mService;
    private VoiceCenterView3 mVoiceCenterView3;
    private TextView mPartialResult;
    private WindowManager mWindowManager;
    private LayoutParams mLayoutParams = null;
    private TextView mSearchResultHintText;
    /**
     * True only between a successful addView in showWindow and the removeView in hideWindow.
     * showWindow uses it to choose between adding and updating, because adding an already attached
     * view fails.
     */
    private boolean bIsWindowShow = false;
    private View mView;
    /**
     * Holds which card, one of the three DISPLAY_ constants, was revealed last. resetWidget and
     * onVoiceKeyUp read it to pick the view to slide, but only while mRVHasContent is set.
     */
    private int mLastDisplay = 0;
    private final static int DISPLAY_VIDEO_RESULT = 0;
    private final static int DISPLAY_WEATHER_TODAY = 1;
    private final static int DISPLAY_WEATHER_FUTURE = 2;
    /**
     * Results go into static lists written by the search worker threads. They are read later on
     * the handler's thread when the matching message arrives, which lets the static SearchHandler
     * reach them by name.
     */
    private static ArrayList<SearchItem> mSearchResultList;
    private static ArrayList<VstMovieItem> mSearchResultListVst;
    private static ArrayList<RankItem> mSearchResultListVstRank;
    /**
     * The sport and game lists are created once and reused: each search clears and refills them in
     * place instead of replacing the reference.
     */
    private static ArrayList<SportClassifyObject> mSearchResultListVstSport = new ArrayList<SportClassifyObject>();
    private static ArrayList<GameClassify> mSearchResultListVstGame = new ArrayList<GameClassify>();
    private String mItemIdForVstRank;
    private int mItemTypeForVstRank;
    /**
     * Set by whichever search worker ran last. SearchHandler reads it on MSG_UPDATE_RECYCLE_VIEW
     * to choose between the single list of the plain search path and the four per-index lists.
     */
    private static boolean mSearchInVst = false;
    private LinearLayout mSearchLayout;
    private RecyclerView mResultRecyclerView = null;
    private SearchResultAdapter mSearchResultAdapter;
    private SearchHandler mHandler;
    /**
     * Filled once in the background by getHotWords. It stays null if the request or the parse
     * fails, and the empty-result hint then falls back to a fixed text.
     */
    private static ArrayList<String> mHotWordList = null;
    private LinearLayout mSearchResultHintLayout; // 搜索结果的提示
    /**
     * One Timer thread runs both the auto-hide and the timeout tasks. A fresh TimerTask is made
     * each time because a TimerTask that was cancelled or already scheduled cannot be scheduled
     * again.
     */
    private Timer mTimerHide = new Timer();
    private TimerTask mTaskHide;
    private TimerTask mTimeOutTask;
    /**
     * These sizes are derived from the display in calculateParams and must be set before the views
     * that read them are set up.
     */
    private int mResultPaddingTop = 0;
    private int mVoiceViewHeight = 0;
    private int mPartialResultTrans = 0;
    private int mItemSpaces = 0;
    private int mScreenHeight = 0;
    private SearchClient mVstSearchUtil;
    // colors
    private int mColorDeepDark;
    private int mColorNormalDark;
    /**
     * Tracks which dark background is in use: deep dark once a search starts, normal dark again
     * after a hide. It starts at 0, so the first key down paints normal dark.
     */
    private int mCurrentBgColor = 0;
    // weather card today widgets
    private static LinearLayout mWeatherLayoutToday;
    private LinearLayout mMainLayoutToday;
    private TextView mCityText;
    private TextView mCurTemperature;
    private TextView mDateText;
    private TextView mWeatherText;
    private TextView mPollutionText;
    private ImageView mWeatherImg;
    private TextView mWeatherContent;
    private RecyclerView mCome7HourList;
    private WeatherAdapterToday mWeatherTodayAdapter;
    // weather card future widgets
    private static LinearLayout mWeatherLayoutFuture;
    private LinearLayout mMainLayoutFuture;
    private TextView mFutureCityText;
    private RecyclerView mFutureRecyclerView;
    private WeatherAdapterFuture mWeatherFutureAdapter;
    
    /**
     * Two separate single-thread executors, so searches of the same kind run one after another in
     * submission order, while one search of each kind may run at the same time.
     */
    private ExecutorService mSingleThreadPool, mSingleThreadPoolvst;
    private FrameLayout mVoiceBg;
    /**
     * Tells resetWidget and onVoiceKeyUp whether a card is on screen to slide away; when false,
     * resetWidget only makes the cards transparent at once and onVoiceKeyUp moves nothing.
     */
    private boolean mRVHasContent = false;
    private static final int MSG_UPDATE_RECYCLE_VIEW = 1;
    private static final int MSG_SEARCH_RESULT_NULL = 2;
    private static final int MSG_SEARCH_RESULT_RECOMMEND = 3;
    private static final int MSG_NOT_SUPPORT_COMBINATORIAL_SEARCH = 4;
    private static final int MSG_SHOW_WEATHER_TODAY = 5;
    private static final int MSG_SHOW_WEATHER_FUTURE = 6;
    /**
     * Timer tasks run on the Timer's own thread, so the callback is posted to the handler's thread
     * before it reaches the service; the handler runs it also while the window is not attached.
     */
    private class TimeOutTask extends TimerTask {
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mService.timerTimeOut();
                }
            });
        }
    }
        
    /**
     * Posted to the handler's (the views') thread because removing the window from the Timer
     * thread would touch views off their thread.
     */
    private class HideWindowTask extends TimerTask {
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideWindow();
                }
            });
        }
    }
    
    /**
     * The view is inflated from the application context of the service and is attached to a window
     * later by showWindow.
     */
    public VoiceLayout(DongleService service) {
        mService = service;
        mContext = service.getApplicationContext();
        mView = View.inflate(mContext, R.layout.voice_layout, null);
        init();
    }

    /**
     * Order matters here. calculateParams fills the sizes read by initViews and the weather cards,
     * and initLayoutParams prepares the parameters showWindow needs. The handler must exist before
     * any result or timer task posts to it. The result row is not built here; initRecyclerView
     * runs lazily on the first search.
     */
    private void init() {
        mVstSearchUtil = new SearchClient();
        calculateParams();
        initLayoutParams();
        mHandler = new SearchHandler(this);
        initViews();   
        initWeatherCardToday();
        initWeatherCardFuture();
        setDispatchKeyEventListener();
        getHotWords();
    }
    
    /**
     * Worked example for a 1920x1080 display: padding top 270, voice view height 378 (1080*7/20),
     * partial-result slide 540 and item spacing 32 pixels. Integer division truncates each value.
     */
    private void calculateParams() {
        DisplayMetrics dms = mContext.getResources().getDisplayMetrics();
        int screenHeight = dms.heightPixels;
        int screenWidth = dms.widthPixels;
        mResultPaddingTop = screenHeight/4;
        mVoiceViewHeight = screenHeight*7/20;
        mPartialResultTrans = screenHeight/2;
        mItemSpaces = screenWidth/60;
        mScreenHeight = screenHeight;
        Log.d("Remoter", " result padding top=" + mResultPaddingTop + "  mVoiceViewHeight="
                + mVoiceViewHeight + "  mPartialResultTrans=" + mPartialResultTrans
                + "  mItemSpaces=" + mItemSpaces + "  mScreen=" + mScreenHeight);
    }
    
    /**
     * The cast below requires the root of voice_layout to be a CustomerFrameLayout. The listener
     * sees key events dispatched to that root view.
     */
    private void setDispatchKeyEventListener() {
        CustomerFrameLayout.DispatchKeyEventListener l = new CustomerFrameLayout.DispatchKeyEventListener() {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // A Back press down is consumed even when the window is not attached. When it is
                // attached, the window is removed and the service is told the user cancelled. Any
                // other key, and Back key up, returns false and passes on.
                if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
                    if(mView.getParent() != null) {
                        hideWindow();
                        mService.userCancelUI();
                    }
                    return true;
                }
                return false;
            }
        };
        ((CustomerFrameLayout)mView).setDispatchKeyEventListener(l);
    }
    
    /**
     * Fetches hot-word suggestions once, on a plain background thread. A null response or a parse
     * failure leaves mHotWordList as it was, and finally closes the connection on every path.
     */
    private void getHotWords() {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("http://api.wukongtv.com/search/hotword?c=kuqi&v=170&dev=android&"
                            + "src=qq&hash=YOUR_HASH");
                    conn = (HttpURLConnection) url.openConnection();
                    String jsonStr = JsonParser.readResponse(conn);
                    Log.d("Remoter", "wukong hot word result: " + jsonStr);
                    if(jsonStr == null) {
                       return;
                    } else {
                        try {
                            mHotWordList = JsonParser.parseHotWords(jsonStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(conn != null) {
                        conn.disconnect();
                    }
                 }
            }
        }.start();
    }
    
    /**
     * On Android 6.0 and later without overlay permission, the settings screen for granting it is
     * opened as a new task and the window is not shown for this call. Otherwise the first call
     * adds the view and later calls only refresh its layout. An IllegalArgumentException from the
     * update, as for a view no longer attached, is logged and ignored.
     */
    private void showWindow() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && !Settings.canDrawOverlays(mContext)){
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }else {
            if(!bIsWindowShow) {
                mWindowManager.addView(mView, mLayoutParams);
                bIsWindowShow = true;
            } else {
                try {
                    mWindowManager.updateViewLayout(mView, mLayoutParams);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Public because the service also closes the overlay. Even when nothing is attached, it resets
     * the background tracker to normal dark and clears the content flag, so the next key down has
     * no card to slide.
     */
    public void hideWindow() {
        if(bIsWindowShow) {
            mWindowManager.removeView(mView);
            bIsWindowShow = false;
        }
        mCurrentBgColor = mColorNormalDark;
        setRVHasContent(false);
    }
    
    /**
     * Cancels both the 8-second timeout and any pending auto-hide. The references are kept, and
     * cancelling a task that was already cancelled or has already run does nothing.
     */
    private void cancelTimerTask() {
        if(mTimeOutTask != null) {
            mTimeOutTask.cancel();
        }
        if(mTaskHide != null) {
            mTaskHide.cancel();
        }
    }
    
    /**
     * Restarts the 2-second hide countdown. Any pending hide is cancelled first, so after repeated
     * calls only the last one fires.
     */
    private void autoHide() {
        if(mTaskHide != null) {
            mTaskHide.cancel();
        }
        mTaskHide = new HideWindowTask(); 
        mTimerHide.schedule(mTaskHide, 2000);
    }
    
    /**
     * Builds the result row lazily on the first search call. The top margin pushes the row down by
     * mResultPaddingTop, and showSearchResultAnimation later slides it back up by the same amount.
     * Change animations are turned off so an item that is rebound is not cross-faded.
     */
    private void initRecyclerView() {
        mSearchResultHintLayout = (LinearLayout)mView.findViewById(R.id.search_result_hint_layout);
        mSearchResultHintText = (TextView)mView.findViewById(R.id.search_result_hint_text);
        mSearchLayout = (LinearLayout)mView.findViewById(R.id.search_layout);
        mResultRecyclerView = (CustomerRecyclerView)mView.findViewById(R.id.search_result);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mResultRecyclerView
                .getLayoutParams();
        linearParams.setMargins(0, mResultPaddingTop, 0, 0);
        mResultRecyclerView.setHasFixedSize(true);
        mResultRecyclerView.addItemDecoration(new SpacesItemDecoration(mItemSpaces));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false);
        mResultRecyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator)mResultRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mSearchResultAdapter = new SearchResultAdapter(mContext);
        mSearchResultAdapter.setOnItemClickListener(new OnRecycleItemClickListener() {

            @Override
            public void onItemClick(View view, int position, int searchType, String id, String cid,
                    String title, String icon) {
                // The overlay is closed before anything is launched. searchType is the adapter's
                // display type: 0 for the plain search path and 1 to 4 for the four per-index
                // searches, as set by the showSearchResult methods below.
                hideWindow();
                switch (searchType) {
                    case 0:
                        // from wukong
                        RemoterApplication app = (RemoterApplication) mService
                                .getApplication();
                        DetailActivity2 detailActivity = app
                                .getDetailActivity();
                        // position indexes the static mSearchResultList, which must still hold the
                        // list shown in the adapter. An existing detail activity gets the new id
                        // directly, and the intent carrying the id is sent in both cases.
                        String wkid = mSearchResultList.get(position).getWkid();
                        if (detailActivity != null) {
                            detailActivity.updateVideoDetail(wkid);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("wkid", wkid);
                        intent.setClass(mContext, DetailActivity2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        break;
                    case 1:
                        // from vst
                        if (checkVODInstalledAndStart()) {
                            Intent intentVst = new Intent("myvst.intent.action.MediaDetail");
                            intentVst.putExtra("uuid", id);
                            intentVst.putExtra("check_back_home", false);
                            intentVst.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intentVst);
                        }
                        break;
                    case 2:
                        // from vst rank list
                        if (checkVODInstalledAndStart()) {
                            Intent intentTvSeries = new Intent("myvst.intent.action.MediaDetail");
                            intentTvSeries.putExtra("uuid", id);
                            intentTvSeries.putExtra("check_back_home", false);
                            intentTvSeries.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intentTvSeries);
                        }
                        break;
                    case 3:
                        // Sport entries pass cid, icon and title, while game entries in case 4
                        // pass only cid; the id argument is not used for either.
                        if (checkVODInstalledAndStart()) {
                            Intent intentVstSport = new Intent("myvst.intent.sport.SportListActivity");
                            intentVstSport.putExtra("extra_cid", cid);
                            intentVstSport.putExtra("extra_icon", icon);
                            intentVstSport.putExtra("extra_title", title);
                            intentVstSport.putExtra("check_back_home", false);
                            intentVstSport.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intentVstSport);
                        }
                        break;
                    case 4:
                        // vst game
                        if(checkVODInstalledAndStart()) {
                            Intent intentVstGame = new Intent("com.vst.game.browselist.GameListActivity");
                            intentVstGame.putExtra("dataId", cid);
                            intentVstGame.putExtra("check_back_home", false);
                            intentVstGame.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intentVstGame);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mResultRecyclerView.setAdapter(mSearchResultAdapter);
    }
    
    /**
     * The window fills the screen, is translucent and keeps the screen on. FLAG_NOT_TOUCHABLE
     * sends touches through to whatever lies underneath, so the overlay handles keys only. API
     * level 18 uses the system-alert window type; every other level uses the toast type.
     */
    private void initLayoutParams() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    LayoutParams.TYPE_SYSTEM_ALERT,
                    LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_KEEP_SCREEN_ON
                    | LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            mLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    LayoutParams.TYPE_TOAST,
                    LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_KEEP_SCREEN_ON
                    | LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
        }
    }
    
    /**
     * The two executors are created here, before any search can be submitted. The voice view's
     * height is set on its existing layout params before the view is attached.
     */
    private void initViews() {
        mSingleThreadPool = Executors.newSingleThreadExecutor();
        mSingleThreadPoolvst = Executors.newSingleThreadExecutor();
        // view
        mVoiceCenterView3 = (VoiceCenterView3) mView.findViewById(R.id.voice_center);
        // set height for audio view
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)mVoiceCenterView3.getLayoutParams();
        ll.height = mVoiceViewHeight;
        mPartialResult = (TextView) mView.findViewById(R.id.partial_result);
        mVoiceBg = (FrameLayout)mView.findViewById(R.id.voice_bg);
        // colors
        mColorNormalDark = ContextCompat.getColor(mContext, R.color.normal_dark);
        mColorDeepDark = ContextCompat.getColor(mContext, R.color.deep_dark);
    }
    
    /**
     * Animates the view's alpha property from start to end over duration milliseconds; with a
     * duration of 0 the end value is applied at once. A null view is skipped, which covers the
     * result row before initRecyclerView has run.
     */
    private void recyclerAnimAlpha(View v, int start, int end, int duration) {
        if(v != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", start, end);
            animator.setDuration(duration);
            animator.start();
        }
    }
    
    /**
     * Animates translationY, an offset from the laid-out position, on any target ObjectAnimator
     * accepts. Unlike the alpha helper, it does no null check.
     */
    private void recyclerAnimTransY(Object target, int start, int end, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", start, end);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Prepares the view for a new utterance. If a card is showing, it slides from its resting
     * offset up to -mPartialResultTrans over 600 ms; on a 1080-pixel display the result row goes
     * from -270 to -540 and a weather card from 0 to -540. Otherwise all three cards become
     * transparent at once. The partial text returns to offset 0, the row scrolls to its start and
     * the hint is hidden.
     */
    private void resetWidget() {
        mPartialResult.setText("");
        if(mRVHasContent) {
            switch(mLastDisplay) {
                case DISPLAY_VIDEO_RESULT:
                    recyclerAnimTransY(mResultRecyclerView, -mScreenHeight/4, -mPartialResultTrans, 600);
                    break;
                case DISPLAY_WEATHER_TODAY:
                    recyclerAnimTransY(mWeatherLayoutToday, 0, -mPartialResultTrans, 600);
                    break;
                case DISPLAY_WEATHER_FUTURE:
                    recyclerAnimTransY(mWeatherLayoutFuture, 0, -mPartialResultTrans, 600);
                    break;
                default:
                    break;
            }
        } else {
            recyclerAnimAlpha(mResultRecyclerView, 255, 0, 0);
            recyclerAnimAlpha(mWeatherLayoutToday, 255, 0, 0);
            recyclerAnimAlpha(mWeatherLayoutFuture, 255, 0, 0);
        }
        recyclerAnimTransY(mPartialResult, 0, 0, 0);
        if(mResultRecyclerView != null) {
            mResultRecyclerView.requestFocus();
            mResultRecyclerView.scrollToPosition(0);
        }
        if(mSearchResultHintLayout != null) {
            mSearchResultHintLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Called when the voice key goes down. Old content is moved aside before the window is shown,
     * and the background is set to normal dark unless a search left it deep dark. Both timers are
     * then replaced by a single 8-second task that calls the service's timeout on the handler's
     * thread.
     */
    public void onVoiceKeyDown() {
        resetWidget();
        showWindow();
        mVoiceCenterView3.playStartAnimation();
        if(mCurrentBgColor != mColorDeepDark) {
            mVoiceBg.setBackgroundColor(mColorNormalDark);
        }
        cancelTimerTask();
        mTimeOutTask = new TimeOutTask();
        mTimerHide.schedule(mTimeOutTask, 8000);
    }
    
    /**
     * When a card is showing, it continues upward from -mPartialResultTrans to -mScreenHeight, out
     * past the top; on a 1080-pixel display that is -540 to -1080. With no card, nothing moves.
     */
    public void onVoiceKeyUp() {
        mVoiceCenterView3.stopVolumeAnimation();
        if(mRVHasContent) {
            switch(mLastDisplay) {
                case DISPLAY_VIDEO_RESULT:
                    recyclerAnimTransY(mResultRecyclerView, -mPartialResultTrans, -mScreenHeight, 600);
                    break;
                case DISPLAY_WEATHER_TODAY:
                    recyclerAnimTransY(mWeatherLayoutToday, -mPartialResultTrans, -mScreenHeight, 600);
                    break;
                case DISPLAY_WEATHER_FUTURE:
                    recyclerAnimTransY(mWeatherLayoutFuture, -mPartialResultTrans, -mScreenHeight, 600);
                    break;
                default:
                    break;
            }
        }
    }
    
    public void showVoiceAnimation(int percent) {
        mVoiceCenterView3.playVolumeAnimation(percent);
    }
    
    /**
     * The flag passed in is stored as the content flag, so true makes the next key down or key up
     * slide the last shown card. The window is then shown, or refreshed if already attached.
     */
    public void showPrecedingView(boolean enableAutoHide) {
        setRVHasContent(enableAutoHide);
        showWindow();
    }
    
    /**
     * The fixed not-heard message clears the content flag, so later key events slide no old card.
     * The text is shown in quotes and slid up by mPartialResultTrans. With enableAutoHide the
     * window closes 2 s later; otherwise both the auto-hide and the 8-second timeout are
     * cancelled, and the window stays until something else hides it.
     */
    public void showText(String text, boolean enableAutoHide) {
        if (text.equals("对不起我没有听清您说的话")) {
            setRVHasContent(false);
        }
        mPartialResult.setText("“ "+text + " ”");
        showPartialResultAnimation();
        if(!enableAutoHide) {
            cancelTimerTask();
        } else {
            autoHide();
        }
    }
    
    /**
     * Updates the live text while the user speaks, with no animation and no timer change.
     */
    public void showPartialResult(String text) {
        mPartialResult.setText("“ "+text + " ”");
    }
    
    private void showPartialResultAnimation() {
        recyclerAnimTransY(mPartialResult, 0, -mPartialResultTrans, 600);
    }
    
    /**
     * Static, with a weak reference, so queued messages do not keep the layout alive; once the
     * layout is collected, messages are dropped. It is built in init without a Looper argument, so
     * it runs on the thread that constructed the layout.
     */
    private static class SearchHandler extends Handler {
        private final WeakReference<VoiceLayout> layoutRef;

        SearchHandler(VoiceLayout layout) {
            layoutRef = new WeakReference<VoiceLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceLayout layout = layoutRef.get();
            if (layout != null) {
                switch (msg.what) {
                // arg1 is the result kind: 0 to 3 for the per-index searches when mSearchInVst is
                // set. The plain path sends 0 with the flag cleared.
                case MSG_UPDATE_RECYCLE_VIEW:
                    int searchType = msg.arg1;
                    if (mSearchInVst) {
                        layout.setRVHasContent(true);
                        switch (searchType) {
                        case 0:
                            layout.showSearchResultForVst(mSearchResultListVst);
                            break;
                        case 1:
                            layout.showSearchResultForVstRank(mSearchResultListVstRank);
                            break;
                        case 2:
                            layout.showSearchResultForVstSport(mSearchResultListVstSport);
                            break;
                        case 3:
                            layout.showSearchResultForVstGame(mSearchResultListVstGame);
                            break;
                        default:
                            break;
                        }
                    } else {
                        layout.setRVHasContent(true);
                        layout.showSearchResult(mSearchResultList);
                    }
                    break;
                case MSG_SEARCH_RESULT_NULL:
                    // Builds the hint from the hot words, adding a newline before every third word
                    // and a separator after every word but the last. With four words a, b, c and
                    // d, the body is a newline, "a、b、c、", another newline and "d". The window then
                    // closes after 2 s.
                    layout.mSearchResultHintLayout.setVisibility(View.VISIBLE);
                    if (mHotWordList != null && mHotWordList.size() != 0) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("没有找到相关的节目，您可以尝试搜索：");
                        int size = mHotWordList.size();
                        for (int i = 0; i < size; i++) {
                            if (i % 3 == 0) {
                                builder.append("\n");
                            }
                            builder.append(mHotWordList.get(i));
                            if (i != size - 1) {
                                builder.append("、");
                            }
                        }
                        layout.mSearchResultHintText.setText(builder.toString());
                    } else {
                        layout.mSearchResultHintText.setText("没有找到相关的节目，请重新搜索");
                    }
                    layout.setRVHasContent(false);
                    layout.autoHide();
                    break;
                case MSG_SEARCH_RESULT_RECOMMEND:
                    // The recommendation hint does not start auto-hide, so the window stays until
                    // another event closes it.
                    layout.setRVHasContent(false);
                    layout.mSearchResultHintLayout.setVisibility(View.VISIBLE);
                    layout.mSearchResultHintText
                            .setText("说出你想收看的类型："
                                    + "\n动画、古装、战争、警匪、动作、科幻、悬疑、恐怖、犯罪、"
                                    + "\n喜剧、搞笑、爱情、偶像、情感、都市、历史、社会、人物、"
                                    + "\n剧情、校园、教育、运动、家庭、恋爱、少女、热血、神魔、"
                                    + "\n广告、美食养生、脱口秀、职场、家庭伦理、访谈、选秀、真人秀");
                    break;
                case MSG_NOT_SUPPORT_COMBINATORIAL_SEARCH:
                    layout.setRVHasContent(false);
                    layout.mSearchResultHintLayout.setVisibility(View.VISIBLE);
                    layout.mSearchResultHintText.setText("对不起，暂时不支持该种组合搜索");
                    layout.autoHide();
                    break;
                case MSG_SHOW_WEATHER_TODAY:
                    // Weather cards slide in and also set mLastDisplay, so later key events move
                    // the right card.
                    layout.showWeatherResultAnimation(mWeatherLayoutToday);
                    layout.setRVHasContent(true);
                    layout.setLastDisplay(DISPLAY_WEATHER_TODAY);
                    break;
                case MSG_SHOW_WEATHER_FUTURE:
                    layout.showWeatherResultAnimation(mWeatherLayoutFuture);
                    layout.setRVHasContent(true);
                    layout.setLastDisplay(DISPLAY_WEATHER_FUTURE);
                    break;
                default:
                    break;
                }
                // Runs after every message, unknown ones included, so the voice view plays its
                // completion animation whatever the outcome.
                super.handleMessage(msg);
                layout.animSearchComplete();
            }
        }
    }
    
    private void animSearchComplete() {
        mVoiceCenterView3.playSearchComplete();
    }
    
    /**
     * These helpers only post messages. They are called from worker threads, and all view work
     * happens when SearchHandler handles the message.
     */
    private void updateSearchResult(int searchType) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_UPDATE_RECYCLE_VIEW;
        msg.arg1 = searchType;
        mHandler.sendMessage(msg);
    }

    private void searchResultNull() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SEARCH_RESULT_NULL;
        mHandler.sendMessage(msg);
    }

    private void searchResultRecommend() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SEARCH_RESULT_RECOMMEND;
        mHandler.sendMessage(msg);
    }

    private void notSupportCombinatorialSearch() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_NOT_SUPPORT_COMBINATORIAL_SEARCH;
        mHandler.sendMessage(msg);
    }

    private void setLastDisplay(int whichOne) {
        mLastDisplay = whichOne;
    }

    private void setRVHasContent(boolean hasContent) {
        mRVHasContent = hasContent;
    }

    /**
     * Entry point for the per-index search: it ensures the result row exists, switches to the deep
     * dark background, then queries SearchClient on its executor. itemVstIndex picks the parser
     * and the result kind 0 to 3, which the handler maps to adapter types 1 to 4. A null response,
     * an IOException or an unknown index posts nothing, so neither a hint nor the completion
     * animation follows.
     */
    public void getSearchResultListForVst(final JSONObject object, final int itemVstIndex) {
        if (mResultRecyclerView == null) {
            initRecyclerView();
        }
        mVoiceBg.setBackgroundColor(mColorDeepDark);
        mCurrentBgColor = mColorDeepDark;
        Log.d("Remoter", " ====== search result in vst =====" + object.toString());
        mSingleThreadPoolvst.execute(new Runnable() {
            public void run() {
                try {
                    mSearchInVst = true;
                    String vstSearchResult = mVstSearchUtil.search(object.toString());
                    if (vstSearchResult != null) {
                        switch (itemVstIndex) {
                            case 0: {
                                VstMovieList movieList = com.alibaba.fastjson.JSON.parseObject(vstSearchResult,
                                        VstMovieList.class);
                                mSearchResultListVst = movieList.getData();
                                if (mSearchResultListVst == null || mSearchResultListVst.size() == 0) {
                                    searchResultNull();
                                } else {
                                    updateSearchResult(0);
                                }
                            }
                                break;
                            // Only the first rank group is used, and its item id and type are kept
                            // for showSearchResultForVstRank. The break inside the empty-data
                            // check leaves the whole switch.
                            case 1: {
                                RankTotal rankTotal = com.alibaba.fastjson.JSON.parseObject(vstSearchResult,
                                        RankTotal.class);
                                if (rankTotal.getData() == null || rankTotal.getData().size() == 0) {
                                    searchResultNull();
                                    break;
                                }
                                mSearchResultListVstRank = rankTotal.getData().get(0)
                                        .getRankVideos();
                                mItemIdForVstRank = rankTotal.getData().get(0).getItemId();
                                mItemTypeForVstRank = rankTotal.getData().get(0).getType();
                                if (mSearchResultListVstRank == null
                                        || mSearchResultListVstRank.size() == 0) {
                                    searchResultNull();
                                } else {
                                    updateSearchResult(1);
                                }
                            }
                                break;
                            case 2: {
                                // The sport and game lists are cleared and then hold the classify
                                // object from this response, or stay empty without one (or without data).
                                if (mSearchResultListVstSport.size() > 0) {
                                    mSearchResultListVstSport.clear();
                                }
                                SportObject sportObj = com.alibaba.fastjson.JSON.parseObject(vstSearchResult,
                                        SportObject.class);
                                SportClassifyObject classify = sportObj.getData() == null ? null : sportObj.getData().getClassify();
                                if (classify != null) {
                                    mSearchResultListVstSport.add(classify);
                                }
                                if (mSearchResultListVstSport == null
                                        || mSearchResultListVstSport.size() == 0) {
                                    searchResultNull();
                                } else {
                                    updateSearchResult(2);
                                }
                            }
                                break;
                            case 3: {
                                if (mSearchResultListVstGame.size() > 0) {
                                    mSearchResultListVstGame.clear();
                                }
                                GameObject gameObj = com.alibaba.fastjson.JSON.parseObject(vstSearchResult,
                                        GameObject.class);
                                GameClassify classify = gameObj.getData() == null ? null : gameObj.getData().getClassify();
                                if (classify != null) {
                                    mSearchResultListVstGame.add(classify);
                                }
                                if (mSearchResultListVstGame == null
                                        || mSearchResultListVstGame.size() == 0) {
                                    searchResultNull();
                                } else {
                                    updateSearchResult(3);
                                }
                            }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            };
        });
    }

    /**
     * Builds one request from the recognised JSON. Each of movie, actor, director and artist adds
     * 1 to conditionCount and sets the path, but a value containing "&" adds 2 instead and sets no
     * path. So actor "x" alone gives 1 and searches for x, while actor "x&y" or any two keys give
     * 2 or more and post the not-supported hint.
     */
    public void getSearchResultList(JSONObject object) {
        if (mResultRecyclerView == null) {
            initRecyclerView();
        }
        mVoiceBg.setBackgroundColor(mColorDeepDark);
        mCurrentBgColor = mColorDeepDark;
        int conditionCount = 0;
        String httpPath = null;
        try {
            if(object.has("movie")) {
                conditionCount++;
                httpPath = String.format("http://api.wukongtv.com/search/m2?c=kuqi&v=170&"
                        + "dev=android&n=%s&videosrc=qq&livesrc=dsj&type=all&realkey=%s",
                        object.getString("movie"), "");
            }
            // a value joined with "&" counts as a combined search
            if(object.has("actor")) {
                String actor = object.getString("actor");
                if(actor.contains("&")) {
                    conditionCount += 2;
                } else {
                    conditionCount++;
                    httpPath = String.format("http://api.wukongtv.com/search/m2?c=kuqi&v=170&"
                            + "dev=android&n=%s&videosrc=qq&livesrc=dsj&type=all&realkey=%s",
                            actor, "");
                }
            }
            if(object.has("director")) {
                String director = object.getString("director");
                if(director.contains("&")) {
                    conditionCount += 2;
                } else {
                    conditionCount++;
                    httpPath = String.format("http://api.wukongtv.com/search/m2?c=kuqi&v=170&"
                            + "dev=android&n=%s&videosrc=qq&livesrc=dsj&type=all&realkey=%s",
                            director, "");
                }
            }
            // Artist searches also pass the input value as the second query parameter. If input is
            // missing, getString throws after the count was raised, the path keeps its earlier
            // value and the remaining check, recommend, is skipped.
            if(object.has("artist")) {
                String artist = object.getString("artist");
                if(artist.contains("&")) {
                    conditionCount += 2;
                } else {
                    conditionCount++;
                    httpPath = String.format("http://api.wukongtv.com/search/m2?c=kuqi&v=170&"
                            + "dev=android&n=%s&videosrc=qq&livesrc=dsj&type=all&realkey=%s",
                            artist, object.getString("input"));
                }
            }
            // The recommend key posts its hint independently; combined with one search key, both
            // the hint and the search go ahead.
            if(object.has("recommend")) {
                searchResultRecommend();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // With no key found, the count is 0 and the path is null, so nothing is queued and no
        // message is sent.
        if(conditionCount > 1) {
            notSupportCombinatorialSearch();
        } else if(httpPath != null) {
            final String url = httpPath;
            mSingleThreadPool.execute(new Runnable() {
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        // A null body posts the empty-result hint; a JSONException while parsing
                        // is logged and posts nothing. mSearchInVst is cleared before the list is
                        // stored, so the handler reads this list.
                        String result = JsonParser.httpGet(url);
                        if(result == null) {
                            searchResultNull();
                            return;
                        }
                        try {
                            mSearchInVst = false;
                            mSearchResultList = JsonParser.parseVideoList(result);
                            if(mSearchResultList== null || mSearchResultList.size() == 0) {
                                searchResultNull();
                            } else {
                                updateSearchResult(DISPLAY_VIDEO_RESULT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        if(conn != null) {
                            conn.disconnect();
                        }
                     }
                }
            });
        }
    }

    /**
     * Because the row has a top margin of mResultPaddingTop, sliding to -mResultPaddingTop puts it
     * where it would sit without the margin. On a 1080-pixel display it rises 270 pixels while
     * fading in over 800 ms.
     */
    private void showSearchResultAnimation() {
        setLastDisplay(DISPLAY_VIDEO_RESULT);
        recyclerAnimAlpha(mResultRecyclerView, 0, 255, 800);
        recyclerAnimTransY(mResultRecyclerView, 0, -mResultPaddingTop, 800);
    }

    /**
     * A weather card starts mResultPaddingTop below its place and rises to 0 while fading in over
     * 800 ms.
     */
    private void showWeatherResultAnimation(LinearLayout target) {
        recyclerAnimAlpha(target, 0, 255, 800);
        recyclerAnimTransY(target, mResultPaddingTop, 0, 800);
    }

    /**
     * The adapter gets the list plus a display type that the click listener later reads back: 0
     * here, 1 to 4 in the methods below. A null list leaves the screen unchanged, though the
     * handler has already set the content flag.
     */
    private void showSearchResult(ArrayList<SearchItem> list) {
        if (list != null) {
            mSearchLayout.setVisibility(View.VISIBLE);
            mResultRecyclerView.requestFocus();
            mSearchResultAdapter.setSearchResultList(list);
            mSearchResultAdapter.showSearchResult(DISPLAY_VIDEO_RESULT);
            showSearchResultAnimation();
        }
    }

    private void showSearchResultForVst(ArrayList<VstMovieItem> list) {
        if (list != null) {
            mSearchLayout.setVisibility(View.VISIBLE);
            mResultRecyclerView.requestFocus();
            mSearchResultAdapter.setSearchResultListForVst(list);
            mSearchResultAdapter.showSearchResult(1);
            showSearchResultAnimation();
        }
    }

    private void showSearchResultForVstRank(ArrayList<RankItem> list) {
        if (list != null) {
            mSearchLayout.setVisibility(View.VISIBLE);
            mResultRecyclerView.requestFocus();
            mSearchResultAdapter.setSearchResultListForVstRank(list);
            // The rank item id and type stored by the worker are passed along with the list.
            mSearchResultAdapter.setItemId(mItemIdForVstRank, mItemTypeForVstRank);
            mSearchResultAdapter.showSearchResult(2);
            showSearchResultAnimation();
        }
    }

    private void showSearchResultForVstSport(ArrayList<SportClassifyObject> list) {
        if (list != null) {
            mSearchLayout.setVisibility(View.VISIBLE);
            mResultRecyclerView.requestFocus();
            mSearchResultAdapter.setSearchResultListForVstSport(list);
            mSearchResultAdapter.showSearchResult(3);
            showSearchResultAnimation();
        }
    }

    private void showSearchResultForVstGame(ArrayList<GameClassify> list) {
        if (list != null) {
            mSearchLayout.setVisibility(View.VISIBLE);
            mResultRecyclerView.requestFocus();
            mSearchResultAdapter.setSearchResultListForVstGame(list);
            mSearchResultAdapter.showSearchResult(4);
            showSearchResultAnimation();
        }
    }

    /**
     * Returns true when the package is present. Otherwise it asks the service to download it and
     * returns false; it launches nothing itself.
     */
    private boolean checkVODInstalledAndStart() {
        boolean installed = true;
        if (!SystemUtils.isPackageInstalled(mContext, "net.myvst.v2")) {
            Log.d("Remoter", "VST VOD is not installed");
            mService.downLoadVodApk();
            installed = false;
        }
        return installed;
    }

    /**
     * Finds the today card and its child views once. The card is revealed only through
     * MSG_SHOW_WEATHER_TODAY, and the hourly list gets its adapter later, in showWeatherToday.
     */
    private void initWeatherCardToday() {
        mWeatherLayoutToday = (LinearLayout)mView.findViewById(R.id.voice_weather_layout);
        mMainLayoutToday = (LinearLayout)mWeatherLayoutToday.findViewById(R.id.id_weather_layout);
        mCityText = (TextView)mWeatherLayoutToday.findViewById(R.id.id_city_name);
        mCurTemperature = (TextView)mWeatherLayoutToday.findViewById(R.id.id_temperature_text);
        mDateText = (TextView)mWeatherLayoutToday.findViewById(R.id.id_current_date);
        mWeatherText = (TextView)mWeatherLayoutToday.findViewById(R.id.id_current_weather_text);
        mPollutionText = (TextView)mWeatherLayoutToday.findViewById(R.id.id_weather_pollution);
        mWeatherImg = (ImageView)mWeatherLayoutToday.findViewById(R.id.id_weather_icon);
        mWeatherContent = (TextView)mWeatherLayoutToday.findViewById(R.id.id_weather_content);
        mCome7HourList = (RecyclerView)mWeatherLayoutToday.findViewById(R.id.id_temperature_next_hour);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, 
                LinearLayoutManager.HORIZONTAL, false);
        mCome7HourList.addItemDecoration(new SpacesItemDecoration(mItemSpaces));
        mCome7HourList.setLayoutManager(linearLayoutManager);
        mWeatherTodayAdapter = new WeatherAdapterToday(mContext);
    }
    
    private void showWeatherToday() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_WEATHER_TODAY;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Fills the card directly on the calling thread, then posts the reveal through the handler.
     * The pollution text is set only when present, so otherwise the previous text stays. The
     * adapter is reattached on each call after its list is replaced.
     */
    public void showWeatherToday(WeatherCardToday weatherToday) {
        mCityText.setText(weatherToday.getCity());
        mCurTemperature.setText(weatherToday.getTemperature() + "℃");
        mDateText.setText(weatherToday.getDate());
        mWeatherText.setText(weatherToday.getWeather());
        if (weatherToday.getPollution() != null)
            mPollutionText.setText(weatherToday.getPollution());
        mWeatherContent.setText(weatherToday.getContent());
        mWeatherImg.setImageResource(SystemUtils.getWeatherIcon(weatherToday.getWeather()));
        mWeatherTodayAdapter.setWeatherList(weatherToday.getHourForecast());
        mCome7HourList.setAdapter(mWeatherTodayAdapter);
        showWeatherToday();
    }
    
    /**
     * Same set-up as the today card, but with a fixed item spacing of 5 pixels instead of the
     * screen-derived one.
     */
    private void initWeatherCardFuture() {
        mWeatherLayoutFuture = (LinearLayout)mView.findViewById(R.id.voice_weather_layout_future);
        mMainLayoutFuture = (LinearLayout)mWeatherLayoutFuture.findViewById(R.id.id_weather_layout);
        mFutureCityText = (TextView)mWeatherLayoutFuture.findViewById(R.id.id_city_name);
        mFutureRecyclerView = (RecyclerView) mWeatherLayoutFuture 
                .findViewById(R.id.id_weather_future);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false);
        mFutureRecyclerView.addItemDecoration(new SpacesItemDecoration(5));
        mFutureRecyclerView.setLayoutManager(linearLayoutManager2); 
        mWeatherFutureAdapter = new WeatherAdapterFuture(mContext);
    }

    private void showWeatherFuture() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SHOW_WEATHER_FUTURE;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Replaces the city and the forecast list, reattaches the adapter, then posts the reveal
     * through the handler.
     */
    public void showWeatherFuture(WeatherCardFuture weatherFuture) {
        mFutureCityText.setText(weatherFuture.getCity());
        mWeatherFutureAdapter.setFutureList(weatherFuture.getFutureArray());
        mFutureRecyclerView.setAdapter(mWeatherFutureAdapter);
        showWeatherFuture();
    }
}
