/*
 * Shows the detail page for one video, fetched by id, and lets the user play it through one of
 * several external player apps. The id taken from the launching intent drives a background HTTP
 * fetch, and the parsed detail comes back to mHandler on the main thread. The handler fills the
 * text views, loads the cover (whose Palette colours set the background), picks the source
 * remembered for this id, and fetches that source's episode list. A horizontal row of buttons then
 * plays the video, opens an episode picker, or opens a source picker. The pickers return their
 * choices through onActivityResult, which updates the chosen source or episode before the next
 * play.
 */
package com.dallavo.remoter.sp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.RemoterApplication;
import com.dallavo.remoter.sp.bean.VideoSource;
import com.dallavo.remoter.sp.bean.VideoGroup;
import com.dallavo.remoter.sp.bean.SegmentInfo;
import com.dallavo.remoter.sp.ui.adapter.BtnAdapter;
import com.dallavo.remoter.sp.ui.adapter.OnRecycleItemClickListener;
import com.dallavo.remoter.sp.ui.adapter.SpacesItemDecoration;
import com.dallavo.remoter.sp.ui.view.CustomerRecyclerView;
import com.dallavo.remoter.sp.utils.AppUtils;
import com.dallavo.remoter.sp.utils.SystemUtils;
import com.dallavo.remoter.sp.utils.DownloadManager;
import com.dallavo.remoter.sp.utils.JsonParser;
import com.dallavo.remoter.sp.utils.UpdateChecker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;

public class DetailActivity2 extends Activity {
	/**
	 * Parsed detail, written by the fetch thread before MSG_GET_VIDEO_DETAIL is posted; stays null
	 * until then.
	 */
	private VideoGroup mVideoDetail;
	/**
	 * Episodes of the current source; set to null whenever the source changes, so play falls back
	 * to the source's own intent until the new list arrives.
	 */
	private ArrayList<SegmentInfo> mVideoEpisodeList;
	private ArrayList<VideoSource> mVideoSourceList;
	private String mWKId;
	/**
	 * Episode count shown by the picker, set from the episode list size; mCurrentEpisode is
	 * initialised from it while it is still 0 and is later replaced by the episode picker's
	 * result.
	 */
	private int mTotalEpisode = 0;
	private int mCurrentEpisode = mTotalEpisode;

	private final int MSG_GET_VIDEO_DETAIL = 0x01;
	private final int MSG_UPDATE_VIDEO_COVER = 0x02;
	private final int MSG_UPDATE_EPISODE = 0x03;
	private final int MSG_UPDATE_CURRENT_SOURCE_ICON = 0x04;

	private BtnAdapter mAdapter;
	private OnRecycleItemClickListener mItemClickListener;
	private int mCurrentSourceIndex = 0;
	private boolean mDisplayEpisode = false;
	/**
	 * One list shared by every getIcons call: each call clears and refills it, so every list
	 * already handed to the adapter changes with it.
	 */
	ArrayList<Bitmap> mIcons = new ArrayList<Bitmap>();
	private Bitmap mCurrentSourceBitmap = null;

	/**
	 * Colour last taken from the cover palette and passed to the picker screens as "bg_color";
	 * stays 0 if the palette gives no vibrant swatch.
	 */
	private int mBgColor = 0;

	/**
	 * While true, the episode and source buttons only show a toast; it becomes false only once the
	 * detail has at least one usable source.
	 */
	private boolean mLoading = true;

	private void initViews()
	{
		mBgMain = (LinearLayout) findViewById(R.id.bg_main);

		mVideoCover = (ImageView) findViewById(R.id.video_cover);
		mVideoUpdateTo = (TextView) findViewById(R.id.video_updateto);
		mVideoName = (TextView) findViewById(R.id.video_name);
		mVideoDesc = (TextView) findViewById(R.id.video_content);
		mVideoAbout = (TextView) findViewById(R.id.video_about);
		mVideoDirector = (TextView) findViewById(R.id.video_director);
		mVideoActor = (TextView) findViewById(R.id.video_actor);

		initRecycleView();
	}

	/**
	 * Button positions depend on mode: with episodes shown, 0 plays, 1 opens episodes and 2 opens
	 * sources; without them, 0 plays and 1 opens sources.
	 */
	private void initRecycleView()
	{
		mBtnRecyclerView = (CustomerRecyclerView) findViewById(R.id.play_buttons_recycleview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mBtnRecyclerView.setLayoutManager(layoutManager);
		mBtnRecyclerView.setHasFixedSize(true);
		mBtnRecyclerView.addItemDecoration(new SpacesItemDecoration(10));

		mItemClickListener = new OnRecycleItemClickListener() {
			@Override
			public void onItemClick(View v, int position, int type, String operationDesc, String operationId, String resourceId, String resourceDesc) {
				switch (position)
				{
				case 0:
					playNowClick();
					break;
				case 1:
				{
					if(mLoading) {
						SystemUtils.showToast(getApplicationContext(),"正在加载中，请稍后...");
						break;
					}
					if(mDisplayEpisode)
						episodeClick();
					else
						sourceClick();
				}
				break;
				case 2:
				{
					if(mLoading) {
						SystemUtils.showToast(getApplicationContext(),"正在加载中，请稍后...");
						break;
					}
					sourceClick();
				}
				break;
				default:
					break;
				}
			}
		};

		// Starts in series mode with three icons; MSG_UPDATE_EPISODE switches to the two-icon
		// layout if the chosen source has no episodes.
		mAdapter = new BtnAdapter(this, getIcons(true), mItemClickListener);
		mBtnRecyclerView.setAdapter(mAdapter);
	}

	private LinearLayout mBgMain;
	private ImageView mVideoCover;
	private TextView mVideoUpdateTo;
	private TextView mVideoName;
	private TextView mVideoAbout;
	private TextView mVideoDesc;
	private TextView mVideoDirector;
	private TextView mVideoActor;
	private CustomerRecyclerView mBtnRecyclerView;

	/**
	 * Requires mVideoSourceList to be set and mCurrentSourceIndex to be in range. The episode
	 * fetch and the icon download both run in the background, and each reports back through
	 * mHandler.
	 */
	private void updateCurrentSource() {
		mVideoEpisodeList = null;
		VideoSource vs = getCurrentSource();
		getCurrentSourceEpisodes(vs.getEpisodeUrl());

		DownloadManager.BitmapCallback callback = new DownloadManager.BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap bmp) {
				Message message = new Message();
				message.what = MSG_UPDATE_CURRENT_SOURCE_ICON;
				message.obj = bmp;
				mHandler.sendMessage(message);
			}
		};

		try {
			DownloadManager.loadBitmap(callback, vs.getDefaultIcon());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created on the main thread, so every message and posted runnable runs there. This is why the
	 * background threads touch views only through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This message is posted by the fetch thread, so it is handled only after onCreate has
			// returned, when initViews has already bound the views.
			case MSG_GET_VIDEO_DETAIL:
			{
				DownloadManager.BitmapCallback callback = new DownloadManager.BitmapCallback() {
					@Override
					public void onBitmapLoaded(Bitmap bmp) {
						Message message = new Message();
						message.what = MSG_UPDATE_VIDEO_COVER;
						message.obj = bmp;
						mHandler.sendMessage(message);
					}
				};

				try {
					DownloadManager.loadBitmap(callback, mVideoDetail.getGroupName());
				} catch (IOException e) {
					e.printStackTrace();
				}

				mVideoUpdateTo.setText(mVideoDetail.getCoverUrl());
				mVideoName.setText(mVideoDetail.getGroupId());

				String about = mVideoDetail.getDescription() + " | "
						+ mVideoDetail.getTag() + " | "
						+ mVideoDetail.getExtraInfo();

				mVideoAbout.setText(about);
				mVideoDirector.setText(mVideoDetail.getRank());
				mVideoActor.setText(mVideoDetail.getThumbnail());
				mVideoDesc.setText(mVideoDetail.getBanner());

				mVideoSourceList = mVideoDetail.getVideos();
				// The range check uses the index from before the stored default is applied. If the
				// detail has no sources, mLoading stays true and only the play button can respond.
				if (mVideoSourceList == null
						|| mVideoSourceList.size() == 0
						|| mCurrentSourceIndex >= mVideoSourceList.size()) {
					return;
				}

				mLoading = false;

				// The index returned by getDefaultSourceIndex is always within the list, so
				// getCurrentSource is safe to call inside updateCurrentSource.
				mCurrentSourceIndex = getDefaultSourceIndex();
				updateCurrentSource();
			}
			break;
			case MSG_UPDATE_VIDEO_COVER:
			{
				mVideoCover.setImageBitmap((Bitmap)msg.obj);
				Palette.from((Bitmap)msg.obj).generate(new Palette.PaletteAsyncListener() {
					@Override
					public void onGenerated(Palette palette) {
						if (palette != null) {
							Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
							Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
							if (darkVibrantSwatch == null && lightVibrantSwatch != null) {
								mBgColor = lightVibrantSwatch.getRgb();
								mBgMain.setBackgroundColor(lightVibrantSwatch.getRgb());
							} else if (lightVibrantSwatch == null && darkVibrantSwatch != null) {
								mBgColor = darkVibrantSwatch.getRgb();
								mBgMain.setBackgroundColor(darkVibrantSwatch.getRgb());
							} else if (lightVibrantSwatch != null && darkVibrantSwatch != null) {
								GradientDrawable gradientDrawable = new GradientDrawable(
										GradientDrawable.Orientation.TL_BR, new int[]{
										lightVibrantSwatch.getRgb(),darkVibrantSwatch.getRgb()});
								mBgColor = lightVibrantSwatch.getRgb();
								mBgMain.setBackgroundDrawable(gradientDrawable);
							}
						}
					}
				});
			}
			break;
			case MSG_UPDATE_EPISODE:
			{
				// An episode list of, say, 24 items sets mTotalEpisode to 24 and shows three
				// buttons. A null list (fetch or parse failure) or an empty one shows two, which
				// moves the source button to position 1.
				if(mVideoEpisodeList != null && mVideoEpisodeList.size() != 0) {
					mTotalEpisode = mVideoEpisodeList.size();
					mAdapter.displayChooseEpisode(true, getIcons(true));
					mDisplayEpisode = true;
				} else {
					mAdapter.displayChooseEpisode(false, getIcons(false));
					mDisplayEpisode = false;
					return;
				}
			}
			break;
			case MSG_UPDATE_CURRENT_SOURCE_ICON:
				// Kept so that later getIcons calls reuse the downloaded icon instead of the
				// bundled source drawable.
				mCurrentSourceBitmap = (Bitmap)msg.obj;
				mAdapter.setSourceIcon(mCurrentSourceBitmap);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_v2);
		mLoading = true;
		((RemoterApplication)getApplication()).setDetailActivity(this);
		String  wkId = getIntent().getStringExtra("wkid");
		updateVideoDetail(wkId);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, and false is returned for every key; back tells the
		// preceding view to show, then closes.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				sendShowPrecedingViewBroadcast();
				finish();
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Series mode returns three icons (play, episode, source) and plain mode returns two (play,
	 * source). The source slot uses the downloaded icon once it has arrived.
	 */
	private ArrayList<Bitmap> getIcons(boolean isSeries) {
		mIcons.clear();
		if(isSeries) {
			mIcons.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_play));
			mIcons.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_episode));
			if(mCurrentSourceBitmap == null)
				mIcons.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_source));
			else
				mIcons.add(mCurrentSourceBitmap);
		} else {
			mIcons.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_play));
			if(mCurrentSourceBitmap == null)
				mIcons.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_source));
			else
				mIcons.add(mCurrentSourceBitmap);
		}
		return mIcons;
	}

	/**
	 * Fire-and-forget GET on its own thread; the response is only logged and failures are only
	 * printed.
	 */
	private void sendPlayRequestToMoreTv(final String url) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					String result = JsonParser.readResponse(conn);
					Log.d("Remoter", "sendPlayRequestToMoreTv result = " + result);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private void playNowClick()
	{
		if(mVideoSourceList == null || mVideoSourceList.size() == 0)
		{
			SystemUtils.showToast(getApplicationContext(), "该片暂时无法观看，换一个试试吧～～");
		}
		else
		{
			VideoSource currentSource = getCurrentSource();
			try
			{
				String moreTvUrl = null;
				int startMode = 0;
				Intent intent = null;
				// A missing player app leads to a download dialog instead of playback. The
				// source's own download URL is used first, then one looked up by symbol. The
				// method returns without finishing, so the page stays open.
				if (!SystemUtils.isPackageInstalled(this, currentSource.getPackage())) {
					String appName = currentSource.getName();
					String noticeText = getString(R.string.download_query);
					String url = currentSource.getDownloadUrl();
					if (url == null) {
						url = AppUtils.getDownloadUrl(currentSource.getSymbol());
					}

					UpdateChecker checker = new UpdateChecker(this);
					checker.showDownloadDialog(0.3f, url, appName, appName,
							noticeText);
					return;
				} else {
					// A matching episode takes precedence over the source-level intent. For symbol
					// "dsm" it builds a local HTTP play request instead of an intent; otherwise
					// the episode's cover field is parsed as an intent URI.
					SegmentInfo episode = getVideoEpisodeOfCurrent();
					if (episode != null) {
						if (currentSource.getSymbol().equals("dsm")) {
							moreTvUrl = String.format("http://%s:12580/?Action=wxPlay&pSid=%s&sSid=%s&contentType=tv",
									SystemUtils.getLocalIpAddress(), episode.getSummary(), episode.getLink());
							Log.d("Remoter", "moretv url = " + moreTvUrl);
						} else
							intent = Intent.parseUri(episode.getCover(), 0);

						startMode = episode.getEnd();
					} else {
						intent = Intent.parseUri(currentSource.getIntentUri(), 0);
						if (currentSource.getSymbol().equals("mango")) {
							Bundle bundle = new Bundle();
							bundle.putString("mediaId", currentSource.getMangoMediaId());
							intent.putExtra("xul_behavior_params", bundle);
						}

						startMode = currentSource.getStartMode();
					}

					// Start mode 1 starts an activity and mode 3 starts a service. Mode 2 delivers
					// a broadcast or the HTTP request, launching the app first if its process is
					// not running. Any other value starts nothing, but the page still finishes.
					switch (startMode) {
						case 1:
							startActivity(intent);
							break;
						case 2:
							if (SystemUtils.isProcessRunning(this, currentSource.getPackage())) {
								if (moreTvUrl != null) {
									sendPlayRequestToMoreTv(moreTvUrl);
								} else {
									sendBroadcast(intent);
								}
							} else {
								SystemUtils.launchApp(this, currentSource.getPackage());

								// Copied into finals because the delayed runnable fires about 8
								// seconds (8000 ms) later on the main thread, after this activity
								// has already called finish().
								final String playUrl = moreTvUrl;
								final Intent fallbackIntent = intent;
								// give the launched app time to start before sending the play request
								Runnable runnable = new Runnable() {
									@Override
									public void run() {
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (playUrl != null) {
													sendPlayRequestToMoreTv(playUrl);
												} else {
													sendBroadcast(fallbackIntent);
												}
											}
										}, 8000);
									}
								};
								new Thread(runnable).start();
							}
							break;
						case 3:
							startService(intent);
							break;
					}
				}
			}
			catch (URISyntaxException e) {
				e.printStackTrace();
				return;
			}

			finish();
		}
	}

	/**
	 * Result code 1 is read back in onActivityResult as a new source index.
	 */
	private void sourceClick()
	{
		Intent intent = new Intent(this, SourceListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("video_source_list", mVideoDetail.getVideos());
		bundle.putInt("current_source_index", mCurrentSourceIndex);

		intent.putExtras(bundle);
		intent.putExtra("bg_color", mBgColor);
		intent.putExtra("video_name", mVideoName.getText());
		startActivityForResult(intent, 1);
	}

	/**
	 * Result code 2 is read back in onActivityResult as the chosen episode number.
	 */
	private void episodeClick()
	{
		Intent intent = new Intent(this, EpisodeAllActivity.class);
		intent.putExtra("all_episode", mTotalEpisode);
		intent.putExtra("bg_color", mBgColor);
		intent.putExtra("video_name", mVideoName.getText());
		startActivityForResult(intent, 2);
	}

	private void sendShowPrecedingViewBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.dallavo.action.show_preceding_view");
		sendBroadcast(intent);
	}

	/**
	 * Remembered sources are stored per video, keyed by mWKId in the private "default_source"
	 * preferences; a null result means no choice was saved.
	 */
	private String getDefaultSourceSymbol() {
		SharedPreferences preferences = getSharedPreferences("default_source", MODE_PRIVATE);
		return preferences.getString(mWKId, null);
	}

	private void setDefaultSourceSymbol(String symbol) {
		SharedPreferences preferences = getSharedPreferences("default_source", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(mWKId, symbol);
		editor.apply();
	}

	/**
	 * Runs on its own thread. A null response, an I/O error or a JSON error only stops the page
	 * from filling in, and mLoading then stays true.
	 */
	private void getVideoDetail(final String url) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					String result = JsonParser.readResponse(conn);
					Log.d("Remoter", "wukong detail result: " + result);
					if (result == null)
						return;

					try {
						mVideoDetail = JsonParser.parseVideoDetail(result);
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_GET_VIDEO_DETAIL;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * The URL is compared with the current source's episode URL after the download, because the
	 * user may switch sources while it runs. A parse failure still posts MSG_UPDATE_EPISODE with
	 * the list left null, which selects the two-button layout.
	 */
	private void getCurrentSourceEpisodes(final String url) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					String result = JsonParser.readResponse(conn);
					if (result == null)
						return;
					// A slower answer for a source no longer chosen is dropped.
					if (!url.equals(getCurrentSource().getEpisodeUrl()))
						return;

					try {
						mVideoEpisodeList = JsonParser.parseEpisodes(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_UPDATE_EPISODE;
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private VideoSource getCurrentSource() {
		return mVideoSourceList.get(mCurrentSourceIndex);
	}

	/**
	 * Matches on the episode's start value, not its list position. With mCurrentEpisode 3 it
	 * returns the first entry whose getStart() is 3, or null if none matches.
	 */
	private SegmentInfo getVideoEpisodeOfCurrent() {
		if (mVideoEpisodeList == null || mVideoEpisodeList.size() == 0)
			return null;

		for (int i = 0; i < mVideoEpisodeList.size(); i++) {
			SegmentInfo episode = mVideoEpisodeList.get(i);
			if (episode.getStart() == mCurrentEpisode)
				return episode;
		}

		return null;
	}

	/**
	 * For sources with symbols a, b, c and a stored "b", it returns 1. A stored symbol that no
	 * longer matches falls back to 0.
	 */
	private int getDefaultSourceIndex() {
		int index = 0;
		String symbol = getDefaultSourceSymbol();
		if (symbol == null)
			return 0;

		for (int i = 0; i < mVideoSourceList.size(); i++) {
			VideoSource source = mVideoSourceList.get(i);
			if (symbol.equals(source.getSymbol())) {
				index = i;
				break;
			}
		}

		return index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without a result intent changes nothing.
		if (data == null)
			return;

		switch (requestCode) {
			case 1:
				mCurrentSourceIndex = data.getIntExtra("current_source_index", 0);
				// The new choice is saved under this video's id, so it becomes the default the
				// next time the same video is opened.
				setDefaultSourceSymbol(mVideoSourceList.get(mCurrentSourceIndex).getSymbol());
				updateCurrentSource();
				break;
			case 2:
				mCurrentEpisode = data.getIntExtra("episode", mCurrentEpisode);
				// Only the adapter and mCurrentEpisode change; the episode is resolved against the
				// list when play is pressed.
				mAdapter.setPlayEpisode(mCurrentEpisode);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		((RemoterApplication)getApplication()).setDetailActivity(null);
		super.onDestroy();
	}

	public void updateVideoDetail(String wkid) {
		// Must be set before the detail arrives, because the default-source lookup keys
		// preferences by this id.
		mWKId = wkid;
		String url = String.format("http://api.wukongtv.com/dianbo/detail2?wkid=%s&c=YOUR_CHANNEL_ID&v=170", mWKId);
		getVideoDetail(url);
	}
}
