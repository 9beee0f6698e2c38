/*
 * Shows one video's details, lets the user pick a playback source and an episode, and hands
 * playback to the app that owns that source. onCreate starts a background fetch of the detail
 * JSON. The worker stores the parsed result in detail and posts msgDetail, whose handler fills the
 * views, picks the saved or first source and calls refreshSource, which starts the episode fetch
 * that ends in msgEpisodes. Images arrive through DownloadManager callbacks that post msgCover and
 * msgIcon, so the view updates in these paths run on the handler's thread. Two child screens
 * return a new source index or episode number through onActivityResult, and a registered broadcast
 * can trigger the play button.
 */
package com.dallavo.remoter.sp.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.SegmentInfo;
import com.dallavo.remoter.sp.bean.VideoGroup;
import com.dallavo.remoter.sp.bean.VideoSource;
import com.dallavo.remoter.sp.ui.adapter.SpacesItemDecoration;
import com.dallavo.remoter.sp.utils.AppUtils;
import com.dallavo.remoter.sp.utils.DownloadManager;
import com.dallavo.remoter.sp.utils.JsonParser;
import com.dallavo.remoter.sp.utils.SystemUtils;
import com.dallavo.remoter.sp.utils.UpdateChecker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 视频详情页
 *
 */
public class DetailActivity extends Activity {
    private RecyclerView episodeList;
    private EpisodeAdapter episodeAdapter;
    private RelativeLayout episodeAllLayout;
    private LinearLayout playNowButton;
    private LinearLayout sourceLayout;
    private ImageView coverView;
    private TextView updateToView;
    private TextView nameView;
    private TextView showTimeView;
    private TextView areaView;
    private TextView directorView;
    private TextView actorView;
    private TextView descView;
    private LinearLayout controlLayout;
    private LinearLayout episodeLayout;
    private TextView episodeAllText;
    private ImageView sourceIcon;
    private TextView sourceTotalView;

    /**
     * Message codes for the handler; each is posted once a background load or an image download
     * finishes.
     */
    private final int msgDetail = 0x01;
    private final int msgCover = 0x02;
    private final int msgEpisodes = 0x03;
    private final int msgIcon = 0x04;

    private VideoGroup detail;
    private ArrayList<SegmentInfo> episodes;
    private ArrayList<VideoSource> sources;
    private int episodeCount = 0;
    /**
     * Holds an episode number, not a list position; it starts at 0, which matches no episode until
     * msgEpisodes sets it to the highest number.
     */
    private int currentEpisode = episodeCount;
    private int sourceIndex = 0;
    private String videoId;

    /**
     * Created during construction on the main thread, so this Handler is bound to the main looper;
     * worker threads write detail or episodes first and then send a message, and the views are
     * updated here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgDetail:
                    // The cover bitmap may be delivered on another thread, so it is forwarded as
                    // msgCover instead of being set here.
                    DownloadManager.BitmapCallback callback = new DownloadManager.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            Message msg = new Message();
                            msg.what = msgCover;
                            msg.obj = bitmap;
                            handler.sendMessage(msg);
                        }
                    };

                    try {
                        DownloadManager.loadBitmap(callback, detail.getGroupName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    updateToView.setText(detail.getCoverUrl());
                    nameView.setText(detail.getGroupId());
                    showTimeView.setText(detail.getDescription());
                    areaView.setText(detail.getTag());
                    directorView.setText(detail.getRank());
                    actorView.setText(detail.getThumbnail());
                    descView.setText(detail.getBanner());

                    sources = detail.getVideos();
                    // With no sources the control area stays hidden and no episodes are fetched,
                    // because refreshSource is what starts that fetch.
                    if (sources == null || sources.size() == 0 || sourceIndex >= sources.size()) {
                        return;
                    }

                    // Chosen from the full source list before refreshSource drops the filtered
                    // entry, which is why refreshSource shifts sourceIndex afterward.
                    sourceIndex = findDefaultSourceIndex();
                    controlLayout.setVisibility(View.VISIBLE);
                    refreshSource();

                    // The chooser receives the list and the current index and answers under
                    // request code 1, handled in onActivityResult.
                    sourceLayout.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DetailActivity.this, SourceListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("video_source_list", detail.getVideos());
                            bundle.putInt("current_source_index", sourceIndex);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }
                    });
                    break;

                case msgCover:
                    coverView.setImageBitmap((Bitmap) msg.obj);
                    break;

                case msgEpisodes:
                    // An empty or failed episode list leaves the episode row hidden; play then
                    // falls back to the source's own intent.
                    if (episodes == null || episodes.size() == 0) {
                        return;
                    }

                    episodeLayout.setVisibility(View.VISIBLE);
                    // Selecting episodeCount by default picks the highest-numbered episode, which
                    // the adapter shows first; e.g. 12 episodes give currentEpisode 12, and
                    // position 0 is labelled 12.
                    episodeCount = episodes.size();
                    currentEpisode = episodeCount;
                    episodeAdapter = new EpisodeAdapter(DetailActivity.this, episodeCount);
                    episodeList.setAdapter(episodeAdapter);

                    // The full-episode entry is made focusable and clickable only for more than 20
                    // episodes; at 20 or fewer its state from the layout is left unchanged.
                    if (episodeCount > 20) {
                        episodeAllLayout.setFocusable(true);
                        episodeAllLayout.setClickable(true);
                        episodeAllText.setVisibility(View.VISIBLE);
                    }
                    playNowButton.requestFocus();
                    break;

                case msgIcon:
                    sourceIcon.setImageBitmap((Bitmap) msg.obj);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The id is kept in videoId because saved default sources are keyed by it; the fetch runs on a
     * new thread and reports back through msgDetail.
     */
    public void openVideo(String videoId) {
        this.videoId = videoId;
        loadDetail(String.format("http://api.wukongtv.com/dianbo/detail2?wkid=%s&c=CHANNEL_ID&v=170", videoId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that finishes without result data changes nothing.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 1:
                // Index into the current sources list; the chosen source's symbol is saved for
                // this video so a later visit opens with it, and then its episodes and icon are
                // reloaded.
                sourceIndex = data.getIntExtra("current_source_index", 0);
                saveDefaultSource(sources.get(sourceIndex).getSymbol());
                refreshSource();
                break;

            case 2:
                // Keeps the current episode when the extra is absent; the redraw moves the
                // selection highlight.
                currentEpisode = data.getIntExtra("episode", currentEpisode);
                episodeAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        String videoId = getIntent().getStringExtra("wkid");
        // The fetch starts before initViews, but its message is handled on the main thread only
        // after onCreate returns, by which time the views have been looked up.
        openVideo(videoId);
        initViews();
        // Registered here and unregistered in onDestroy, so the pair stays balanced over the
        // activity's life.
        registerControlReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(controlReceiver);
    }

    private void registerControlReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavo.remoter.vst.vod.control");
        registerReceiver(controlReceiver, filter);
    }

    /**
     * Expects a "data" extra holding JSON with an "input" field; only one exact command string
     * clicks the play button, and malformed JSON or a missing field is printed and ignored.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            try {
                JSONObject json = new JSONObject(data);
                String value = json.getString("input");
                if (value.equals("播放影片")) {
                    playNowButton.performClick();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void initViews() {
        coverView = (ImageView) findViewById(R.id.video_cover);
        updateToView = (TextView) findViewById(R.id.video_updateto);
        nameView = (TextView) findViewById(R.id.video_name);
        showTimeView = (TextView) findViewById(R.id.video_showtime);
        areaView = (TextView) findViewById(R.id.video_area);
        directorView = (TextView) findViewById(R.id.video_director);
        actorView = (TextView) findViewById(R.id.video_actor);
        episodeAllText = (TextView) findViewById(R.id.episode_all_text);
        descView = (TextView) findViewById(R.id.video_desc);
        controlLayout = (LinearLayout) findViewById(R.id.video_control_layout);
        episodeLayout = (LinearLayout) findViewById(R.id.video_epsidoe_layout);
        playNowButton = (LinearLayout) findViewById(R.id.video_play_now);
        // The play listener is attached before any source exists; its click handler returns early
        // while sources is null or empty.
        setPlayClickListener();
        sourceLayout = (LinearLayout) findViewById(R.id.video_source);
        sourceIcon = (ImageView) findViewById(R.id.vide_source_icon);
        sourceTotalView = (TextView) findViewById(R.id.video_source_total);

        episodeAllLayout = (RelativeLayout) findViewById(R.id.episode_all);
        // Opens the full episode list under request code 2; the chosen number comes back as the
        // "episode" extra.
        episodeAllLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailActivity.this, EpisodeAllActivity.class);
                intent.putExtra("all_episode", episodeCount);
                startActivityForResult(intent, 2);
            }
        });

        episodeList = (RecyclerView) findViewById(R.id.episode_list);
        episodeList.setHasFixedSize(true);
        episodeList.addItemDecoration(new SpacesItemDecoration(10));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        episodeList.setLayoutManager(layoutManager);
    }

    /**
     * Runs the request off the main thread; on a null response, a JSON error or an I/O error
     * nothing is posted, so the page keeps its empty views. The connection is disconnected in
     * finally on every path.
     */
    private void loadDetail(final String strUrl) {
        new Thread() {
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(strUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    String result = JsonParser.readResponse(urlConnection);
                    Log.d("Remoter", "wukong detail result: " + result);
                    if (result == null) {
                        return;
                    }

                    try {
                        // detail is assigned before the message is sent, so the handler reads the
                        // finished value.
                        detail = JsonParser.parseVideoDetail(result);

                        Message msg = handler.obtainMessage();
                        msg.what = msgDetail;
                        handler.sendMessage(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }.start();
    }

    private void setPlayClickListener() {
        Log.d("Remoter", " play noe click```");
        // If the source's package is not installed, a download dialog is shown instead. Otherwise
        // a selected episode decides between an episode-level target and the source-level intent,
        // and startMode picks how that target is delivered.
        playNowButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sources == null || sources.size() == 0) {
                    return;
                }

                Intent intent = null;
                int startMode;
                String moreTvUrl = null;
                VideoSource selectedSource = getCurrentSource();

                if (!SystemUtils.isPackageInstalled(DetailActivity.this, selectedSource.getPackage())) {
                    String appName = selectedSource.getName();
                    String noticeText = DetailActivity.this.getString(R.string.download_query);

                    // A URL from AppUtils for this symbol takes precedence; the source's own
                    // download URL is used only when that lookup returns null.
                    String downloadUrl = AppUtils.getDownloadUrl(selectedSource.getSymbol());
                    if (downloadUrl == null) {
                        downloadUrl = selectedSource.getDownloadUrl();
                    }

                    UpdateChecker downloadDialog = new UpdateChecker(DetailActivity.this);
                    downloadDialog.showDownloadDialog(0.3f, downloadUrl, appName, appName, noticeText);

                } else {

                    // Null when episodes are not loaded yet or no episode number matches
                    // currentEpisode, in which case the source-level intent is used.
                    SegmentInfo selectedEpisode = getSelectedEpisode();
                    if (selectedEpisode != null) {
                        try {
                            // For this one symbol the target is an HTTP play request to port 12580
                            // on the device's local address, built from the episode's fields, and
                            // intent stays null.
                            if (selectedSource.getSymbol().equals("dsm")) {
                                moreTvUrl = String.format("http://%s:12580/?Action=wxPlay&pSid=%s&sSid=%s&contentType=%s",
                                        SystemUtils.getLocalIpAddress(), selectedEpisode.getSummary(), selectedEpisode.getLink(), "tv");
                                Log.d("Remoter", "moretv url = " + moreTvUrl);
                            } else {
                                // Other sources carry an intent URI in the episode; if
                                // restrictToPackage cannot bind it to the source's package it
                                // returns null and playback is dropped.
                                intent = restrictToPackage(Intent.parseUri(selectedEpisode.getCover(), 0),
                                        selectedSource.getPackage());
                                if (intent == null) {
                                    return;
                                }
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            return;
                        }

                        // For episode targets the delivery mode comes from the episode record, not
                        // from the source.
                        startMode = selectedEpisode.getEnd();

                    } else {

                        try {
                            intent = restrictToPackage(Intent.parseUri(selectedSource.getIntentUri(), 0),
                                    selectedSource.getPackage());
                            if (intent == null) {
                                return;
                            }
                            // This symbol also needs the media id wrapped in a Bundle under the
                            // extra key it reads.
                            if (selectedSource.getSymbol().equals("mango")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("mediaId", selectedSource.getMangoMediaId());
                                intent.putExtra("xul_behavior_params", bundle);
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            return;
                        }

                        startMode = selectedSource.getStartMode();
                    }

                    // 1 starts an activity, 2 sends a broadcast or the HTTP request, and 3 starts
                    // a service; any other value delivers nothing, yet the page still finishes.
                    switch (startMode) {
                        case 1:
                            startActivity(intent);
                            break;

                        case 2:
                            // The request is sent at once only if the target process is already
                            // running; otherwise the app is launched and the same request is sent
                            // 8000 ms later.
                            if (SystemUtils.isProcessRunning(DetailActivity.this, selectedSource.getPackage())) {
                                if (moreTvUrl != null) {
                                    sendMoreTvPlayRequest(moreTvUrl);
                                } else {
                                    sendBroadcast(intent);
                                }
                            } else {
                                SystemUtils.launchApp(DetailActivity.this, selectedSource.getPackage());

                                // give the launched app time to start before sending the play request
                                final String fallbackUrl = moreTvUrl;
                                final Intent fallbackIntent = intent;
                                // postDelayed queues the runnable on the main-thread handler, so
                                // the delayed send runs there even though it is scheduled from
                                // this thread; the final copies keep the url and intent after this
                                // click returns.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (fallbackUrl != null) {
                                                    sendMoreTvPlayRequest(fallbackUrl);
                                                } else {
                                                    sendBroadcast(fallbackIntent);
                                                }
                                            }
                                        }, 8000L);
                                    }
                                }).start();
                            }
                            break;

                        case 3:
                            startService(intent);
                            break;
                    }

                    // Reached after every delivery branch, including the delayed one, so the page
                    // closes while the 8-second send is still pending.
                    finish();
                }
            }
        });
    }

    /**
     * Binds a parsed intent to one package: returns null for a null package, for this app's own
     * package, or when an explicit component names another package. It clears any selector, strips
     * the read and write URI-grant flags and sets the package, so the intent resolves only inside
     * that app.
     */
    private Intent restrictToPackage(Intent intent, String packageName) {
        if (packageName == null || packageName.equals(getPackageName())) {
            return null;
        }
        ComponentName component = intent.getComponent();
        if (component != null && !packageName.equals(component.getPackageName())) {
            return null;
        }
        intent.setSelector(null);
        intent.setFlags(intent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        intent.setPackage(packageName);
        return intent;
    }

    /**
     * Linear search for the episode whose start value equals currentEpisode; matching is by that
     * number, not by list position.
     */
    private SegmentInfo getSelectedEpisode() {
        if (episodes == null || episodes.size() == 0) {
            return null;
        }

        for (int i = 0; i < episodes.size(); i++) {
            SegmentInfo episode = episodes.get(i);
            if (episode.getStart() == currentEpisode) {
                return episode;
            }
        }

        return null;
    }

    /**
     * Shows only numbers in descending order and stores the clicked number in the activity's
     * currentEpisode; it never reads the episode list itself.
     */
    class EpisodeAdapter extends RecyclerView.Adapter {

        private Context context;
        private int itemCount = 0;

        EpisodeAdapter(Context context, int itemCount) {
            this.context = context;
            this.itemCount = itemCount;
        }

        public EpisodeHolder createHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(context).inflate(R.layout.item_episode_list, parent, false);
            return new EpisodeHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((EpisodeHolder) holder, position);
        }

        public void bindHolder(EpisodeHolder holder, int position) {
            // Labels run from itemCount down to 1, e.g. with 5 items position 0 shows 5 and
            // position 4 shows 1; the item whose label equals currentEpisode is marked selected.
            holder.episodeText.setText(Integer.toString(itemCount - position));
            if ((itemCount - position) == currentEpisode) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }

            holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the number back from the label, so the label text must stay a plain
                    // integer; the full redraw moves the selection highlight.
                    currentEpisode = Integer.parseInt(holder.episodeText.getText().toString());
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class EpisodeHolder extends RecyclerView.ViewHolder {
            private TextView episodeText;

            EpisodeHolder(View itemView) {
                super(itemView);

                episodeText = (TextView) itemView.findViewById(R.id.item_video_episode_list_text);
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

    }

    /**
     * Sends a GET on its own thread; the response is only logged and errors are only printed.
     */
    private void sendMoreTvPlayRequest(final String strUrl) {
        new Thread() {
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(strUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    String result = JsonParser.readResponse(urlConnection);
                    Log.d("Remoter", "sendPlayRequestToMoreTv result = " + result);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Same pattern as loadDetail: episodes is assigned before msgEpisodes is posted, and failures
     * post nothing.
     */
    private void loadEpisodes(final String strUrl) {
        new Thread() {
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(strUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    String result = JsonParser.readResponse(urlConnection);
                    Log.d("Remoter", "wukong episode result: " + result);
                    if (result == null) {
                        return;
                    }

                    try {
                        episodes = JsonParser.parseEpisodes(result);

                        Message msg = handler.obtainMessage();
                        msg.what = msgEpisodes;
                        handler.sendMessage(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

            }
        }.start();
    }

    /**
     * Clearing episodes first makes play use the source-level intent until the new list arrives,
     * and hiding the row keeps the old episode numbers off screen.
     */
    private void refreshSource() {
        episodeLayout.setVisibility(View.GONE);
        playNowButton.requestFocus();
        episodes = null;

        VideoSource selectedSource = getCurrentSource();
        loadEpisodes(selectedSource.getEpisodeUrl());

        DownloadManager.BitmapCallback callback = new DownloadManager.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                Message msg = new Message();
                msg.what = msgIcon;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        };

        try {
            // The icon is forwarded as msgIcon so it is set on the handler's thread.
            DownloadManager.loadBitmap(callback, selectedSource.getDefaultIcon());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Drops only the first "mifeng" entry, after the current source has already been chosen by
        // index; sourceIndex moves down with the entries after it, so it keeps naming that source.
        // The count shown below excludes it.
        for (int i = 0; i < sources.size(); i++) {
            if (sources.get(i).getSymbol().equals("mifeng")) {
                sources.remove(i);
                if (i < sourceIndex) {
                    sourceIndex--;
                }
                break;
            }
        }

        String totalString = String.format(getString(R.string.video_detail_source_list_size), "" + sources.size());
        sourceTotalView.setText(totalString);
    }

    /**
     * Relies on sources being non-empty and sourceIndex in range; findDefaultSourceIndex only ever
     * returns 0 or a position it found.
     */
    private VideoSource getCurrentSource() {
        return sources.get(sourceIndex);
    }

    /**
     * Stored in the private "default_source" preferences under the video id, so each video keeps
     * its own choice; apply writes asynchronously.
     */
    private void saveDefaultSource(final String symbol) {
        SharedPreferences preferences = getSharedPreferences("default_source", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(videoId, symbol);
        editor.apply();
    }

    private String loadDefaultSource() {
        return getSharedPreferences("default_source", Context.MODE_PRIVATE).getString(videoId, null);
    }

    /**
     * Falls back to index 0 when nothing is saved or the saved symbol is no longer in the list.
     */
    private int findDefaultSourceIndex() {
        String defaultSource = loadDefaultSource();
        if (defaultSource == null) {
            return 0;
        }

        for (int i = 0; i < sources.size(); i++) {
            VideoSource source = sources.get(i);
            if (defaultSource.equals(source.getSymbol())) {
                return i;
            }
        }

        return 0;
    }
}
