/*
 * Runs as a sticky foreground service that turns voice-key events from a USB driver into speech
 * recognition, then acts on the recognized commands. onCreate builds the recognizer, the
 * dispatcher, the overlay layout and the device info, registers two broadcast receivers and
 * fetches an app list in the background. onStartCommand goes foreground and starts the driver loop
 * once. Messages on mHandler drive each utterance: key down starts recording and a single-thread
 * reader that feeds driver audio to the recognizer until key up sets mStopThread. Results return
 * through mUnderstanderCallback into handleCommand, which routes them to the dispatcher or the
 * overlay.
 */
package com.dallavo.remoter.sp.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.RemoterApplication;
import com.dallavo.remoter.sp.bean.SourceInfo;
import com.dallavo.remoter.sp.bean.weather.SlotValBean;
import com.dallavo.remoter.sp.bean.weather.WeatherCardFuture;
import com.dallavo.remoter.sp.bean.weather.WeatherCardFutureItem;
import com.dallavo.remoter.sp.bean.weather.WeatherCardToday;
import com.dallavo.remoter.sp.speech.CommandCallback;
import com.dallavo.remoter.sp.speech.SpeechListener;
import com.dallavo.remoter.sp.speech.SpeechRecognizer;
import com.dallavo.remoter.sp.speech.VoiceCommand;
import com.dallavo.remoter.sp.speech.VoiceIntentDispatcher;
import com.dallavo.remoter.sp.ui.activity.MainActivity;
import com.dallavo.remoter.sp.ui.view.VoiceLayout;
import com.dallavo.remoter.sp.utils.JsonParser;
import com.dallavo.remoter.sp.utils.UpdateChecker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DongleService extends Service {

	private HbgBtHostDriver mydriver;

	/**
	 * Message codes that mHandler switches on; the driver is constructed with mHandler, and
	 * ADPCM_UP is accepted but ignored.
	 */
	private final int MSG_VOICE_KEY_DOWN = 1003;
	private final int MSG_VOICE_KEY_UP = 1002;
	private final int MSG_VOICE_ADPCM_UP = 1001;
	private final int MSG_F5_KEY_DOWN = 1006;

	/**
	 * Set on key down and cleared by timerTimeOut, so a key-up message that arrives after a
	 * timeout does not run onVoiceKeyUp a second time.
	 */
	private boolean mSendUpEvent = false;
	/**
	 * Volatile because the handler and timerTimeOut write it while the reader loop on the pool
	 * thread polls it.
	 */
	private volatile boolean mStopThread = false;

	/**
	 * When false, pressing the voice key only shows a device-info toast instead of recording.
	 */
	private boolean bCanUseVoice = true;// 是否可以使用语音功能
	/**
	 * Set by userCancelUI and cleared on each voice key down; while set, handleCommand drops every
	 * result.
	 */
	private boolean bCancelUI = false;
	/**
	 * Stays null until the background fetch and parse succeed; the download methods read index 0
	 * for live and index 1 for on-demand.
	 */
	private List<SourceInfo> mSupportApkList = null;

	/**
	 * Becomes true only after initialize() succeeds; feedData and onVoiceKeyUp skip the recognizer
	 * until then.
	 */
	private boolean bVoiceEngineInit = false;
	private SpeechRecognizer mSpeechService = null;
	/**
	 * Eight-digit year, month and day string that handleWeather compares with the weather slot
	 * date.
	 */
	private String mCurDate;

	private VoiceIntentDispatcher mSemanticsHandler = null;
	private VoiceLayout mVoiceLayout = null;
	private DongleDeviceInfo mDeviceInfo = null;
	private Toast mToast;
	private UsbManager mUsbManager;
	private ExecutorService mSingleThreadPool;
	/**
	 * Debounce flag for the F5 key, cleared one second after a press by resetF5KeyCode.
	 */
	private boolean mF5KeyCodeDown = false;

	private UpdateChecker mUpdateChecker;

	private String mMac = null;

	private String mChannel;

	/**
	 * Kills the whole process rather than just stopping the service.
	 */
	private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};

	private BroadcastReceiver mShowPrecedingView = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showPrecedingView();
		}
	};

	/**
	 * Given to the dispatcher so its results appear as toasts and its completion hides the
	 * overlay.
	 */
	private SpeechListener mUIUpdateCallback = new SpeechListener() {
		@Override
		public void onResult(String msg) {
			showToastTip(msg);
		}

		@Override
		public void onFinish() {
			mVoiceLayout.hideWindow();
		}

	};

	/**
	 * Given to the recognizer; final commands, partial text and volume indexes all land on the
	 * overlay.
	 */
	private CommandCallback mUnderstanderCallback = new CommandCallback() {
		@Override
		public void onCommand(VoiceCommand command) {
			handleCommand(command);
		}

		@Override
		public void onText(String partialText) {
			if (partialText != null && !partialText.equals("")) {
				mVoiceLayout.showPartialResult(partialText);
			}
		}

		@Override
		public void onIndex(int index) {
			if (index > 0) {
				mVoiceLayout.showVoiceAnimation(index);
			}
		}
	};

	/**
	 * Audio that arrives before the engine has initialized is dropped.
	 */
	private void feedData(byte[] data) {
		if (mSpeechService != null) {
			if (bVoiceEngineInit)
				mSpeechService.feedAudio(data);
		}
	}

	/**
	 * Pads month and day to two digits, so month index 2 (Calendar months start at 0) becomes "03"
	 * and day 5 becomes "05".
	 */
	private void updateCurDate() {
		Calendar cal = Calendar.getInstance();
		String curYear = cal.get(Calendar.YEAR) + "";
		String curMonth = (cal.get(Calendar.MONTH) + 1) + "";
		String curDay = cal.get(Calendar.DAY_OF_MONTH) + "";
		if (Integer.parseInt(curMonth) < 10)
			curMonth = "0" + curMonth;
		if (Integer.parseInt(curDay) < 10)
			curDay = "0" + curDay;

		mCurDate = curYear + curMonth + curDay;
	}

	private void registerCloseReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dallavo.killservice");
		registerReceiver(mCloseReceiver, intentFilter);
	}

	private void showPrecedingView() {
		mVoiceLayout.showPrecedingView(true);
	}

	private void registerShowPrecedingViewRegister() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dallavo.action.show_preceding_view");
		registerReceiver(mShowPrecedingView, intentFilter);
	}

	/**
	 * Notification id 1000 keeps the service in the foreground; tapping it opens MainActivity.
	 */
	private void setDongleServiceForeground() {
		Intent backToApp = new Intent(getApplicationContext(), MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
				backToApp, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(DongleService.this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker("语音服务启动")
				.setWhen(System.currentTimeMillis())
				.setContentTitle(getString(R.string.app_name))
				.setContentText("语音服务启动")
				.setContentIntent(pi);
		startForeground(1000, builder.build());
	}

	/**
	 * Creates the recognizer only once, but retries initialize() on later calls if an earlier
	 * attempt failed.
	 */
	public void initVoiceEngine() {
		if (!bVoiceEngineInit) {
			if (mSpeechService == null) {
				mSpeechService = new SpeechRecognizer(this, mUnderstanderCallback);
			}

			if (mSpeechService.initialize()) {
				bVoiceEngineInit = true;
			}
		}
	}

	/**
	 * Runs on a plain thread so the network call stays off the main thread; on any failure
	 * mSupportApkList keeps its previous value.
	 */
	private void getSupportAppList() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection urlConnection = null;
				try {
					URL url = new URL("http://www.appvendor.example:3000/support_app_sp");
					urlConnection = (HttpURLConnection) url.openConnection();
					String result = JsonParser.readResponse(urlConnection);
					Log.d("Remoter", "UpdateService getSupportAppList json result: " + result);
					if (result == null) {
						return;
					}
					try {
						mSupportApkList = JsonParser.parseAppList("apk", result);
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

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("Remoter", "onCreate servive");
		mChannel = ((RemoterApplication) getApplication()).getChannel();
		mUpdateChecker = new UpdateChecker(this);
		mUpdateChecker.checkVersion(mChannel);
		mSingleThreadPool = Executors.newSingleThreadExecutor();

		mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mSemanticsHandler = new VoiceIntentDispatcher(this, mUIUpdateCallback);
		mVoiceLayout = new VoiceLayout(this);
		mDeviceInfo = new DongleDeviceInfo(this);
		updateCurDate();
		registerCloseReceiver();
		registerShowPrecedingViewRegister();
		getSupportAppList();


		// Runs last because recognizer callbacks use mVoiceLayout, which is built above.
		initVoiceEngine();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mCloseReceiver);
		unregisterReceiver(mShowPrecedingView);
		// 停止读取语音的线程池和USB线程，关闭驱动
		mStopThread = true;
		mSingleThreadPool.shutdown();
		if (mydriver != null) {
			mydriver.hostBt_V_thread_flag = false;
			mydriver.close();
		}
        stopForeground(true);
		super.onDestroy();
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
   		setDongleServiceForeground();
		mDeviceInfo.reset();

		initUSB();
		return START_STICKY;
	}


	public void setCanUseVoiceStatus(boolean canUseVoice) {
		bCanUseVoice = canUseVoice;
	}

	public void userCancelUI() {
		bCancelUI = true;
	}

	/**
	 * Routes a recognized command by service name, first match wins; autoHide is true for actions
	 * that finish at once, while searches and weather keep the overlay up. The closing showText
	 * uses command.text, which the fallback branch may have trimmed.
	 */
	private void handleCommand(VoiceCommand command) {
		if (bCancelUI) {
			return;
		}

		if (command == null || command.text == null || TextUtils.isEmpty(command.text)) {
            Log.e("Remoter","Empty UnderStand");
			mVoiceLayout.showText("对不起我没有听清您说的话", true);
			return;
		}

		boolean autoHide = false;
		if (command.matchService("live") != null) {
			mSemanticsHandler.switchLiveChannel(command);
			autoHide = true;
		} else if (command.matchService("vod") != null) {
			JSONObject searchResult = mSemanticsHandler.buildSearchRequest(command);
			if (searchResult != null) {
				// A search request without any of these five keys goes to the list with type 0,
				// the same type the category branch uses.
				if (!searchResult.has("movie") && !searchResult.has("actor") &&
                        !searchResult.has("director") && !searchResult.has("artist")
                        && !searchResult.has("recommend")) {
					mVoiceLayout.getSearchResultListForVst(searchResult, 0);
				} else {
					mVoiceLayout.getSearchResultList(searchResult);
				}
			} else {
				autoHide = true;
			}
		} else if (command.matchService("app") != null) {
			mSemanticsHandler.handleAppOperation(command);
			autoHide = true;
		} else if (command.matchService("vodControl") != null) {
			mSemanticsHandler.handlePlaybackControl(command);
			autoHide = true;
		} else if (command.matchService("deviceControl") != null) {
			mSemanticsHandler.handleSystemControl(command);
			autoHide = true;
		} else if (command.matchService("syControl") != null) {
			mSemanticsHandler.openSy(command);
			autoHide = true;
		}  else if (command.matchService("syControlB") != null) {
			mSemanticsHandler.handleSyControl(command);
			autoHide = true;
		} else if (command.matchService("WeatherService") != null) {
			SlotValBean weatherResult = mSemanticsHandler.getSlotValue(command);
			handleWeather(weatherResult);
		} else if (command.matchService("vstCategory") != null) {
			JSONObject result = mSemanticsHandler.buildCategoryRequest(command);
			// Shown calls pass type 0 for category, 1 for rank, 2 for sport and 3 for game.
			mVoiceLayout.getSearchResultListForVst(result, 0);
		}else if (command.matchService("vstRank") != null) {
			JSONObject result = mSemanticsHandler.buildRankRequest(command);
			mVoiceLayout.getSearchResultListForVst(result, 1);
		}else if (command.matchService("vstSport") != null) {
			JSONObject result = mSemanticsHandler.buildLeagueRequest(command);
			mVoiceLayout.getSearchResultListForVst(result, 2);
		}else if (command.matchService("game") != null) {
			JSONObject result = mSemanticsHandler.buildGameRequest(command);
			mVoiceLayout.getSearchResultListForVst(result, 3);
		}
		else {
			// Text that matches no service becomes a search: with a trailing "的" it is trimmed by
			// one character and searched as an actor, otherwise it is searched as a movie.
			try {
				JSONObject movieResult = new JSONObject();
				String movieName = command.text;
				if (movieName.endsWith("的")) {
					// 去掉末尾的“的”，按演员名搜索
					movieName = movieName.substring(0, movieName.length() - 1);
					command.text = movieName;
					Log.d("speech_debug", "underStand.mText = " + command.text);
					movieResult.put("actor", command.text);
				}else{
					movieResult.put("movie", command.text);
				}

				mVoiceLayout.getSearchResultList(movieResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mVoiceLayout.showText(command.text, autoHide);
	}

	/**
	 * A slot date equal to today's mCurDate shows a today card with the first seven hourly
	 * entries; any other date shows a future card with the first seven daily entries. A null
	 * result shows nothing.
	 */
	private void handleWeather(SlotValBean weatherResult) {
		if (weatherResult != null) {
			updateCurDate();
			Log.e("Remoter"," current date :" + mCurDate +" ___ speech callback date:" + weatherResult.getDate());
			if (!mCurDate.equals(weatherResult.getDate())){
				// future weather
				Log.e("Remoter"," future weather ~~~");
				WeatherCardFuture weatherCardFuture = new WeatherCardFuture();
				ArrayList<WeatherCardFutureItem> futureArray = new ArrayList<>();
				for (int i=0; i<7; i++) {
					WeatherCardFutureItem futureItem = new WeatherCardFutureItem();
					String date = weatherResult.getFuture().get(i).getDate();
					// Drops the first five characters of each date, so a ten-character date keeps
					// its last five.
					futureItem.setDate(weatherResult.getFuture().get(i).getDate().substring(5,date.length()));
					futureItem.setTemperature(weatherResult.getFuture().get(i).getTemperature());
					futureItem.setWeather(weatherResult.getFuture().get(i).getWeather());
					futureArray.add(futureItem);
				}
				// show city
				if (weatherResult.getArea() != null) {
					weatherCardFuture.setCity(weatherResult.getArea());
				} else if (weatherResult.getToday().getAir() != null) {
					weatherCardFuture.setCity(weatherResult.getToday().getAir().getCity());
				}
				weatherCardFuture.setFutureArray(futureArray);

				mVoiceLayout.showWeatherFuture(weatherCardFuture);
			} else {
				Log.e("Remoter"," today weather ~~~");
				// today weather;
				WeatherCardToday weatherCardToday = new WeatherCardToday();
				ArrayList<WeatherCardFutureItem> hourForecast = new ArrayList<>();
				if (weatherResult.getArea() != null) {
					weatherCardToday.setCity(weatherResult.getArea());
				} else if (weatherResult.getToday().getAir() != null) {
					weatherCardToday.setCity(weatherResult.getToday().getAir().getCity());
				}
				// The current temperature comes from the first hourly entry.
				weatherCardToday.setTemperature(weatherResult.getWe1hourForecast().getHour48().get(0).getTemperature());
				weatherCardToday.setDate(weatherResult.getToday().getDate());
				weatherCardToday.setWeather(weatherResult.getToday().getWeather());

				// The air index and level are added to the spoken text only when air data exists.
				if (weatherResult.getToday().getAir() != null) {
					weatherCardToday.setPollution(weatherResult.getToday().getAir().getAQL());
					weatherCardToday.setContent("今天" + weatherResult.getToday().getWeather()
							+ ", " + weatherResult.getToday().getWind()
							+ ", 气温:" + weatherResult.getToday().getTemperature()
							+ ", 空气质量指数:" + weatherResult.getToday().getAir().getAQI()
							+ ", " + weatherResult.getToday().getAir().getAQL() + "。");
				} else {
					weatherCardToday.setContent("今天" + weatherResult.getToday().getWeather()
							+ ", " + weatherResult.getToday().getWind()
							+ ", 气温:" + weatherResult.getToday().getTemperature());
				}

				for (int i=0; i<7; i++) {
					WeatherCardFutureItem hourForecastItem = new WeatherCardFutureItem();
					// Keeps the first five characters after "T", so a process time ending
					// "T14:00:00" shows "14:00".
					String time = weatherResult.getWe1hourForecast().getHour48().get(i).getProcessTime();
					String[] split = time.split("T");
					String dealTime = split[1].substring(0,5);
					Log.e("Remoter"," time" + dealTime);
					hourForecastItem.setTime(dealTime);
					hourForecastItem.setHourTemperature(weatherResult.getWe1hourForecast().getHour48().get(i).getTemperature());
					hourForecast.add(hourForecastItem);
				}
				weatherCardToday.setHourForecast(hourForecast);

				mVoiceLayout.showWeatherToday(weatherCardToday);
			}
		}
	}

	/**
	 * No-arg Handler, so messages run on the thread that created the service.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{

			case MSG_VOICE_ADPCM_UP:
				break;
			case MSG_VOICE_KEY_UP:
				// Stops the reader before stopping recording; the stop is skipped when a timeout
				// has already done it.
				mStopThread = true;
				if (mSendUpEvent)
					onVoiceKeyUp();
				break;
			case MSG_VOICE_KEY_DOWN:
				// Cleared before submitting the reader; the executor has a single thread, so a new
				// reader waits until the previous loop exits.
				mStopThread = false;
				mSendUpEvent = true;
				onVoiceKeyDown();
				// 在单线程池中持续读取语音数据，直到按键抬起或读取失败
				mSingleThreadPool.execute(new Runnable() {

					@Override
					public void run() {
						Log.d("Remoter", "== Current Thread id:" + Thread.currentThread().getName());
						// The loop ends when mStopThread is set or read returns null; an empty
						// array just loops again.
						while (!mStopThread) {
							byte[] data = mydriver.read(4000);
							if ((data != null) && (data.length > 0)) {
								feedData(data);
							}

							if (data == null) {
								break;
							}
						}

					}
				});
				break;
			case MSG_F5_KEY_DOWN:
				// The first press launches another app's login activity with the device address as
				// DONGLE_SID; further presses are ignored until a posted reset clears the flag one
				// second after a press.
				if (!mF5KeyCodeDown) {
					mF5KeyCodeDown = true;
					mMac = mDeviceInfo.getAddress();
					Intent intent = new Intent("com.ilanchuang.xiaoitv");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(new ComponentName("com.ilanchuang.xiaoitv",
							"com.ilanchuang.xiaoitv.activity.LoginActivity"));
					intent.putExtra("DONGLE_SID", mMac);
					startActivity(intent);
				}
				mHandler.postDelayed(resetF5KeyCode, 1000);
				Log.d("Remoter_SY", " f5 key code down");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

		;
	};

	Runnable resetF5KeyCode = new Runnable() {
		@Override
		public void run() {
			mF5KeyCodeDown = false;
		}
	};

	private void onVoiceKeyDown() {
		// A null device name means the id could not be read, so the toast asks the user to replug
		// the dongle or reboot.
		if (!bCanUseVoice) {
			String name = mDeviceInfo.getName();
			mMac = mDeviceInfo.getAddress();
			if (name == null) {
				showToastTip("未能获取此遥控器的设备号，请重新插拔Dongle或者重启设备！");
			} else {
				String info = mDeviceInfo.loadMsg(name);
				showToastTip(info + ", sid = " + name);
			}
		} else {
			registerRemoter();
			if (mSpeechService != null) {
				mSpeechService.startRecording();
			}
			// Cleared so results of this new utterance are shown again after an earlier cancel.
			bCancelUI = false;
			mVoiceLayout.onVoiceKeyDown();
		}
	}

	private void onVoiceKeyUp() {
		if (mSpeechService != null) {
			if (bVoiceEngineInit) {
				mSpeechService.stopRecording();
			}
		}
		mVoiceLayout.onVoiceKeyUp();
	}

	/**
	 * Clearing mSendUpEvent means a later key-up message will not run onVoiceKeyUp again.
	 */
	public void timerTimeOut() {
		mSendUpEvent = false;
		mStopThread = true;
		onVoiceKeyUp();
	}

	/**
	 * Reuses one Toast, so a new message replaces the text of one still showing.
	 */
	private void showToastTip(String msg) {
		mToast.setText(msg);
		mToast.show();
	}


	private void initUSB() {
		// 驱动和USB线程只建一次，重复的启动命令不再新建
		if (mydriver != null) {
			return;
		}
		mydriver = new HbgBtHostDriver(this, mHandler);
		mydriver.set_Drive_log(true);
		// The thread polls the pool's isShutdown, so the shutdown in onDestroy is what ends this
		// loop.
		Thread usbThread = new Thread(new Runnable() {
			int result = 0;

			@Override
			public void run() {
				// 服务销毁（线程池关闭）后停止
				while (!mSingleThreadPool.isShutdown()) {
					// 两种模式都设置成功后才连接
					result = mydriver.set_JNI_mod(10);
					if (result != 0) {
						result = mydriver.set_JNI_mod(11);
						if (result != 0) {
							mydriver.connect();
						}
					}
				}
			}
		});
		usbThread.start();
	}

	public void downLoadVodApk() {
		if (mSupportApkList == null) {
			Toast.makeText(this, "点播应用尚未安装，但是未能获取点播应用的下载地址，请稍后再试或者在应用主界面下载", Toast.LENGTH_LONG).show();
		} else {
			// Index 1 holds the on-demand app; the download URL is read from getDeviceId and the
			// name from getIconUrl.
			String apkUrl = mSupportApkList.get(1).getDeviceId();
			String appName = mSupportApkList.get(1).getIconUrl();
			String downloadQuery = getString(R.string.download_query);
			mUpdateChecker.showDownloadDialog(0.3f, apkUrl, appName, "点播应用还没有下载", downloadQuery);
		}
	}

	public void downLoadLiveApk() {
		if (mSupportApkList == null) {
			Toast.makeText(this, "直播应用尚未安装，但是未能获取直播应用的下载地址，请稍后再试或者在应用主界面下载", Toast.LENGTH_LONG).show();
		} else {
			// Index 0 holds the live app, read the same way as in downLoadVodApk.
			String apkUrl = mSupportApkList.get(0).getDeviceId();
			Log.d("Remoter", "auto download test 2 url = " + apkUrl);
			String appName = mSupportApkList.get(0).getIconUrl();
			String downloadQuery = getString(R.string.download_query);
			mUpdateChecker.showDownloadDialog(0.3f, apkUrl, appName, "直播应用还没有下载", downloadQuery);
		}
	}

	private void registerRemoter() {
	}

}
