/*
 * Turns a parsed VoiceCommand into actions on the device. Its public methods read the action, the
 * spoken text and string slot values from cmd.params.values. They then broadcast a JSON control
 * string to the VOD or live control receivers, queue a search on a background thread, start
 * activities or DeviceUtilService, or change the volume. The build methods return a JSONObject for
 * the caller to send, and several handlers write a reply phrase back into cmd.text, which callers
 * read after the call. All methods share the service's Context, the executor, the Handler and a
 * maxVolume read once at construction.
 */
package com.dallavo.remoter.sp.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.dallavo.remoter.sp.RemoterApplication;
import com.dallavo.remoter.sp.bean.vst.VstMovieItem;
import com.dallavo.remoter.sp.bean.vst.VstMovieList;
import com.dallavo.remoter.sp.bean.weather.SlotValBean;
import com.dallavo.remoter.sp.service.DeviceUtilService;
import com.dallavo.remoter.sp.service.DongleService;
import com.dallavo.remoter.sp.utils.SearchClient;
import com.dallavo.remoter.sp.utils.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceIntentDispatcher {

    private DongleService service;
    private Context context;
    /**
     * Receives reply text through onResult, and onFinish when a system command has no action.
     */
    private SpeechListener callback;

    private SearchClient vstSearcher;

    /**
     * A single thread means queued searches run one at a time, in the order searchVod submits
     * them.
     */
    private ExecutorService executor;

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so construction
     * must happen on a thread with a Looper; delayed back actions then run on that thread.
     */
    private Handler handler = new Handler();

    private int maxVolume = 0;

    /**
     * The service doubles as the Context for every broadcast, activity start and settings query.
     * maxVolume is sampled only here, so the volume branches of handleSystemControl never see a
     * later change in the device's maximum.
     */
    public VoiceIntentDispatcher(DongleService service, SpeechListener cb) {
        this.service = service;
        context = this.service;
        this.callback = cb;
        maxVolume = SystemUtils.getMaxVolume(context);
        vstSearcher = new SearchClient();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Only starts the download and returns at once; the caller goes on to broadcast even while the
     * package is still missing.
     */
    private void ensureLiveInstalled() {
        boolean isInstalled = SystemUtils.isPackageInstalled(context, "com.vst.live");
        if (!isInstalled) {
            Log.d("Remoter", "VST LIVE is not installed");
            service.downLoadLiveApk();
        }
    }

    /**
     * Returns the command's slot bean as it is, null included.
     */
    public SlotValBean getSlotValue(VoiceCommand cmd) {
        return cmd.slotVal;
    }

    /**
     * delayTime goes out as the "delaytime" int extra; handleSystemControl passes whole minutes
     * for a shutdown and -1 for a reboot.
     */
    private void sendShutdown(int delayTime) {
        Intent shutdownIntent = new Intent("com.dallavo.remoter.sp.ShutDown");
        shutdownIntent.putExtra("delaytime", delayTime);
        context.sendBroadcast(shutdownIntent);
    }

    private void sendKeyEvent(int keyCode, boolean down) {
        Log.i("Remoter", "sendKeyEvent need system authority, keyCode = " + keyCode + ", keyDown = " + down);
    }

    /**
     * The explicit ComponentName sends the intent straight to that package's login activity, and
     * FLAG_ACTIVITY_NEW_TASK is required because the context is a service, not an activity. The
     * action travels in the "XY_OPEN" extra.
     */
    private void launchSyActivity(String action) {
        Intent loginIntent = new Intent("com.ilanchuang.xiaoitv");
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.setComponent(new ComponentName("com.ilanchuang.xiaoitv",
                "com.ilanchuang.xiaoitv.activity.LoginActivity"));
        loginIntent.putExtra("XY_OPEN", action);
        context.startActivity(loginIntent);
        Log.d("Remoter_SY", "send broadcast to SY: extra is: XY_OPEN: action: " + action);
    }

    /**
     * The whole JSON object is flattened to a string in the "data" extra, so receivers must parse
     * it again.
     */
    private void sendVodControl(final JSONObject object) {
        Log.d("Remoter", "vod control:" + object.toString());
        Intent intent = new Intent("com.dallavo.remoter.vst.vod.control");
        intent.putExtra("data", object.toString());
        context.sendBroadcast(intent);
    }

    /**
     * Runs on the executor, so the result arrives after this method returns and is only logged;
     * a result without movies is logged as it is, an unreadable one is dropped.
     */
    private void searchVod(final JSONObject object) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // search blocks the executor thread, not the caller's; an IOException here
                    // ends the task after printing the trace.
                    String result = vstSearcher.search(object.toString());
                    VstMovieList data = JSON.parseObject(result,VstMovieList.class);
                    // fastjson yields null for a null or empty body, so this guard keeps the count
                    // log from throwing.
                    ArrayList<VstMovieItem> movies = data == null ? null : data.getData();
                    if (movies != null && movies.size() > 0) {
                        Log.d("Remoter", " movie count: " + movies.size() + " movie name: " + movies.get(0).getTitle());
                    }
                    SystemUtils.logLong("Remoter", " vst search result : " + result);
                } catch (IOException | com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The install check runs first, but the broadcast is sent in either case.
     */
    private void sendLiveControl(JSONObject object) {
        ensureLiveInstalled();
        Log.d("Remoter", "sendBroadcastToLIVE jsonObject = " + object.toString());
        Intent intent = new Intent("com.dallavo.remoter.vst.live.control");
        intent.putExtra("data", object.toString());
        context.sendBroadcast(intent);
    }

    /**
     * Adds a "name" extra only for the "call" and "myt" actions; any other action carries only
     * XY_CONTROL. inputText must be non-null for those two actions, since contains is called on
     * it.
     */
    private void sendToSy(String action, String inputText) {
        Intent intent = new Intent("com.dallavo.remoter.tosy");
        String name = null;

        // Example: "给<name>打电话" loses "打电话" and then "给", leaving "<name>"; "和<name>通话" is handled
        // the same way. If both markers appear, the second branch overwrites the first result, and
        // if neither appears, name stays null and a null extra is sent.
        if (action.equals("call")) {
            if (inputText.contains("打电话")) {
                name = removeSubstring(inputText, "打电话");
                name = removeSubstring(name, "给");
            }
            if (inputText.contains("通话")) {
                name = removeSubstring(inputText, "通话");
                name = removeSubstring(name, "和");
            }

            intent.putExtra("name", name);
            Log.d("Remoter_SY", "call name: " + name);
        } else if (action.equals("myt")) {
            if (inputText.contains("医生")) {
                name = removeSubstring(inputText, "医生");
            } else if (inputText.contains("教授")) {
                name = removeSubstring(inputText, "教授");
            } else if (inputText.contains("老师")) {
                name = removeSubstring(inputText, "老师");
            }
            intent.putExtra("name", name);
            Log.d("Remoter_SY", "doc name: " + name);
        }

        intent.putExtra("XY_CONTROL", action);
        context.sendBroadcast(intent);
        Log.d("Remoter_SY", "send broadcast to SY: extra is: XY_CONTROL: action: " + action);
    }

    /**
     * Removes only the first occurrence; without the target the input comes back unchanged.
     * Example: removing "打电话" from "给<name>打电话" leaves "给<name>".
     */
    public String removeSubstring(String inputStr, String targetSubstr) {
        int indexOfTargetSubstr = inputStr.indexOf(targetSubstr);
        if (indexOfTargetSubstr < 0) {
            return inputStr;
        }

        int sizeOfTargetSubstr = targetSubstr.length();
        int sizeOfInputStr = inputStr.length();

        // Example: input "abcXYd" with target "XY" gives index 3 and length 2, so the result is
        // "abc" + substring(5, 6) = "abcd". An empty target is found at index 0 and leaves the
        // input unchanged.
        return inputStr.substring(0, indexOfTargetSubstr)
                + inputStr.substring(indexOfTargetSubstr + sizeOfTargetSubstr,
                sizeOfInputStr);
    }

    /**
     * Sends the spoken text plus at most one channel key: the name wins over the id, and with
     * neither only "input" is sent. Slot values are cast to String, so a value of another type
     * throws ClassCastException.
     */
    public void switchLiveChannel(VoiceCommand cmd) {
        JSONObject object = new JSONObject();

        String channelName = (String) cmd.params.values.get("channelName");
        String channelId = (String) cmd.params.values.get("channelId");

        try {
            object.put("input", cmd.text);
            if (!TextUtils.isEmpty(channelName)) {
                object.put("channel_name", channelName);
            } else if (!TextUtils.isEmpty(channelId)){
                object.put("channel_id", channelId);
            }

            sendLiveControl(object);
        } catch (JSONException e) {
            Log.e("Remoter", "Failed to setup vst live switch channel JSON");
        }
    }

    /**
     * Builds the JSON search request and a readable Chinese phrase in sb at the same time; the
     * phrase's word order follows the order of the append calls below. Returns null when
     * play_control or play_item is set, after broadcasting the object itself, and also on a
     * JSONException. Otherwise it returns the object and leaves the phrase in cmd.text.
     */
    public JSONObject buildSearchRequest(VoiceCommand cmd) {
        JSONObject object = new JSONObject();
        String movie = (String)cmd.params.values.get("movie");
        String year = (String)cmd.params.values.get("time");
        String actor = (String)cmd.params.values.get("actor");
        String director = (String)cmd.params.values.get("director");
        String artist = (String)cmd.params.values.get("artist");
        String recommend = (String)cmd.params.values.get("recommend");
        String category = (String)cmd.params.values.get("videoCategory");
        String type = (String)cmd.params.values.get("videoType");
        String tag = (String)cmd.params.values.get("videoTag");
        String area = (String)cmd.params.values.get("area");
        String season = (String)cmd.params.values.get("season");
        String award = (String)cmd.params.values.get("award");
        String subAward = (String)cmd.params.values.get("sub_award");
        String awardYear = (String)cmd.params.values.get("awardTime");
        String score = (String)cmd.params.values.get("popularity");
        String resolution = (String)cmd.params.values.get("resolution");
        String playControl = (String)cmd.params.values.get("play_control");
        String playItem = (String)cmd.params.values.get("play_item");

        StringBuilder sb = new StringBuilder();

        try {
            // operate carries the raw action, null included.
            object.put("operate", cmd.action);

            if (!TextUtils.isEmpty(movie)) {
                sb.append(movie);

                object.put("movie", movie);
            }

            if (!TextUtils.isEmpty(year)) {
                // The time slot holds a plain year, "des" for newest, or a range marked by "<".
                // The JSON gets "des" unchanged.
                if (!year.contains("<")) {
                    if (year.equals("des")) {
                        sb.append("最新的");
                    } else {
                        sb.append(year).append("年的");
                    }

                    object.put("year",year);
                } else {
                    int index = year.indexOf("<");
                    String value;

                    // A leading "<" means before the value: "<2000" gives the phrase "2000年之前的"
                    // and year "<2000". Otherwise the text before "<" is a lower bound: "2000<"
                    // gives "2000年之后的" and year ">2000", and anything after the "<" is dropped.
                    if (year.startsWith("<")) {
                        value = year.substring(index + 1);
                        sb.append(value).append("年之前的");

                        object.put("year","<" + value);
                    } else {
                        value = year.substring(0, index);
                        sb.append(value).append("年之后的");

                        object.put("year",">" + value);
                    }
                }
            }

            // The phrase depends on which people are set. Equal actor and director give one
            // combined form, different ones name both, an actor alone gets its own form below, and
            // a lone director adds nothing to the phrase.
            if(!TextUtils.isEmpty(actor) && !TextUtils.isEmpty(director)) {
                if (actor.compareTo(director) == 0) {
                    sb.append(actor).append("自导自演的");
                } else {
                    sb.append(director).append("和").append(actor).append("合作的");
                }
            }

            if(!TextUtils.isEmpty(artist)) {
                sb.append(artist).append("的");
            }

            if(!TextUtils.isEmpty(actor) && TextUtils.isEmpty(director)) {
                sb.append(actor).append("演的");
            }

            // actor, director and artist go into the JSON whenever they are set, whichever phrase
            // form was chosen above.
            if(!TextUtils.isEmpty(actor)) {
                object.put("actor",actor);
            }

            if(!TextUtils.isEmpty(director)) {
                object.put("director",director);
            }

            if(!TextUtils.isEmpty(artist)) {
                object.put("artist",artist);
            }

            if (!TextUtils.isEmpty(recommend)) {
                sb.append(recommend);
                object.put("recommend",recommend);
            }

            if (!TextUtils.isEmpty(tag)) {
                sb.append("关于").append(tag).append("的");
                object.put("tag",tag);
            }

            // The phrase keeps the spoken area, while the JSON gets a fixed value for any area
            // containing one of the three markers, checked in this order; "国产" becomes "中国".
            if (!TextUtils.isEmpty(area)) {
                sb.append(area);

                if (area.contains("好莱坞")) {
                    object.put("area","好莱坞");
                } else if (area.contains("宝莱坞")) {
                    object.put("area", "宝莱坞");
                } else if (area.contains("国产")) {
                    object.put("area", "中国");
                } else {
                    object.put("area", area);
                }
            }

            if (!TextUtils.isEmpty(award)) {
                sb.append(award);
                object.put("award",award);
            }

            if (!TextUtils.isEmpty(subAward)) {
                sb.append(subAward);
                object.put("sub_award", subAward);
            }

            // Same "<" convention as the time slot, written to award_year, but with no "des" case.
            if (!TextUtils.isEmpty(awardYear)) {
                if (!awardYear.contains("<")) {
                    sb.append(awardYear).append("年的");
                    object.put("award_year", awardYear);
                } else {
                    int index = awardYear.indexOf("<");
                    String value;

                    if (awardYear.startsWith("<")) {
                        value = awardYear.substring(index + 1);
                        sb.append(value).append("年之前的");

                        object.put("award_year","<" + value);
                    } else {
                        value = awardYear.substring(0, index);
                        sb.append(value).append("年之后的");

                        object.put("award_year",">" + value);
                    }
                }
            }

            // The award suffix is added once after all award parts, whichever of the three award
            // slots are set.
            if (!TextUtils.isEmpty(awardYear) || !TextUtils.isEmpty(award) || !TextUtils.isEmpty(subAward)) {
                sb.append("获奖");
            }

            // '&' is stripped only from the phrase; the JSON keeps the raw type.
            if (!TextUtils.isEmpty(type)) {
                sb.append(type.replace("&",""));

                object.put("type",type);
            }

            // The season number is wrapped as "第<season>部" in the phrase but sent bare.
            if (!TextUtils.isEmpty(season)) {
                sb.append("第").append(season).append("部");
                object.put("season",season);
            }

            // popularity follows the year convention: "des" means highest rated, "<8" is sent as
            // "<8" and "8<" as ">8", each with its own phrase.
            if (!TextUtils.isEmpty(score)) {
                if (!score.contains("<")) {
                    if (score.equals("des")) {
                        sb.append("评分高的");
                    } else {
                        sb.append(score).append("分的");
                    }

                    object.put("popularity", score);
                } else {
                    int index = score.indexOf("<");
                    String value;

                    if (score.startsWith("<")) {
                        value = score.substring(index + 1);
                        sb.append(value).append("分以下的");

                        object.put("popularity", "<" + value);
                    } else {
                        value = score.substring(0, index);
                        sb.append(value).append("分以上的");

                        object.put("popularity", ">" + value);
                    }
                }
            }

            if (!TextUtils.isEmpty(resolution)) {
                sb.append(resolution);
                object.put("resolution", resolution);
            }

            if (!TextUtils.isEmpty(category)) {
                sb.append(category);
                // Only the exact value "综艺节目" is shortened to "综艺" in the JSON; the phrase keeps
                // the full value.
                if(category.compareTo("综艺节目") != 0) {
                    object.put("category", category);
                } else {
                    object.put("category", "综艺");
                }
            }

            // play_control is checked before play_item, so it wins when both are set. Its phrase
            // is sent as input, but unlike the play_item branch, cmd.text is left unchanged.
            // Values other than full_screen and small_screen add nothing to the phrase.
            if (!TextUtils.isEmpty(playControl)) {
                if (playControl.equals("full_screen"))
                    sb.append("全屏");
                else if (playControl.equals("small_screen"))
                    sb.append("退出全屏");
                object.put("input", sb.toString());
                sendVodControl(object);
                return null;
            }

            if (!TextUtils.isEmpty(playItem)) {
                if (playItem.equals("play"))
                    sb.append("播放影片");
                object.put("input", sb.toString());
                cmd.text = sb.toString();
                sendVodControl(object);
                return null;
            }

            // Reached only for a plain search; the caller gets the object and the rebuilt phrase
            // in cmd.text.
            object.put("input", sb.toString());
            cmd.text = sb.toString();
        } catch (JSONException e) {
            Log.e("Remoter", "Failed to setup search request JSON");
            return null;
        }
        return object;
    }

    /**
     * open_app launches the app named by app_name, and history names queue a history query. open
     * launches appName and falls back to a catalogue query when the launch returns false. close
     * and uninstall reply that the feature is unsupported.
     */
    public void handleAppOperation(VoiceCommand cmd) {
        StringBuilder sb = new StringBuilder();

        if (cmd.action == null) {
            sb.append(cmd.text);
        } else {
            // open_app reads the slot "app_name", while the branches below read "appName"; these
            // are different keys.
            if (cmd.action.equals("open_app")) {
                String openAppName = (String) cmd.params.values.get("app_name");
                if (openAppName != null) {
                    RemoterApplication.getInstance().launchApp(context, openAppName);
                }
            }
            if(cmd.action.compareTo("open") == 0) {
                sb.append("打开");
            } else if(cmd.action.compareTo("close") == 0) {
                sb.append("关闭");
            } else if(cmd.action.compareTo("uninstall") == 0) {
                sb.append("删除");
            }

            String appName = (String)cmd.params.values.get("appName");
            if (appName != null) {
                // Each of these four history phrases queues a search with the fixed input "历史记录";
                // for "open", the launch below is still tried as well.
                if ((appName.compareTo("播放历史") == 0 ) || (appName.compareTo("播放记录") == 0)
                        || (appName.compareTo("我最近都看了什么") == 0)
                        || (appName.compareTo("观看历史") == 0)) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("input", "历史记录");
                    } catch (JSONException e) {
                        Log.e("Remoter", "Failed to setup vod query JSON");
                    }
                    searchVod(object);
                }
            }

            if (!TextUtils.isEmpty(appName)) {
                sb.append(appName);
            }

            if(cmd.action.compareTo("open") == 0) {
                // When launchApp returns false, the request becomes a VOD query on the spoken text
                // with operate "query".
                if (!RemoterApplication.getInstance().launchApp(context, appName)) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("input", cmd.text);
                        object.put("operate", "query");
                        object.put("input", cmd.text);
                    } catch (JSONException e) {
                        Log.e("Remoter", "Failed to setup vod query JSON");
                    }
                    searchVod(object);
                }
            }

            if(cmd.action.compareTo("close") == 0 || cmd.action.compareTo("uninstall") == 0) {
                callback.onResult("暂不支持该功能");
            }
        }
    }

    /**
     * Turns a playback action into a VOD control broadcast carrying operate, a position and the
     * phrase as input, and stores the phrase in cmd.text. With a null action nothing is sent and
     * cmd.text stays as it was.
     */
    public void handlePlaybackControl(VoiceCommand cmd) {
        JSONObject object = new JSONObject();
        StringBuilder sb = new StringBuilder();
        StringBuilder duration = new StringBuilder();

        if (cmd.action == null) {
            sb.append(cmd.text);
        } else {
            String minute = (String)cmd.params.values.get("minute");
            String second = (String)cmd.params.values.get("second");

            // Example: minute "2" and second "30" give totalsec 2*60+30 = 150 and duration
            // "2分钟30秒". Non-numeric slots throw NumberFormatException, which the JSONException
            // catch below does not cover.
            int totalsec = 0;
            if (!TextUtils.isEmpty(minute)) {
                duration.append(minute).append("分钟");
                totalsec += (Integer.parseInt(minute)) * 60;
            }
            if (!TextUtils.isEmpty(second)) {
                duration.append(second).append("秒");
                totalsec += Integer.parseInt(second);
            }

            try {
                // A switch on a null String throws, so the null check above must stay in front of
                // it.
                switch (cmd.action) {
                    case "fastForward":
                        sb.append("快进");
                        object.put("operate", "fast_forward");
                        object.put("seek_relative_pos", totalsec);
                        break;
                    case "rewind":
                        sb.append("快退");
                        object.put("operate", "rewind");
                        object.put("seek_relative_pos", totalsec);
                        break;
                    case "seek":
                        sb.append("跳转到");
                        object.put("operate", "seek");
                        object.put("seek_absolute_pos", totalsec);
                        break;
                    case "nextEpisode":
                        object.put("operate", "next_episode");
                        sb.append("下一集");
                        // Episode steps reuse seek_relative_pos: +1 for next, -1 for previous.
                        object.put("seek_relative_pos", 1);
                        break;
                    case "prevEpisode":
                        sb.append("上一集");
                        object.put("operate", "prev_episode");
                        object.put("seek_relative_pos",-1);
                        break;
                    case "seekEpisode":
                        object.put("operate", "seek_episode");

                        String episode = (String)cmd.params.values.get("episode");
                        if (!TextUtils.isEmpty(episode)) {
                            // "-1" stands for the last episode and is sent as the int -1; any
                            // other episode is sent as the original string.
                            if (episode.compareTo("-1") == 0) {
                                sb.append("切换到最后一集");
                                object.put("seek_absolute_pos", -1);
                            } else {
                                sb.append("切换到");
                                sb.append("第").append(episode).append("集");
                                object.put("seek_absolute_pos", episode);
                            }
                        }
                        break;
                    case "play":
                        sb.append("继续播放");
                        object.put("operate", "resume");
                        object.put("cause", "user");
                        break;
                    case "pause":
                        sb.append("暂停播放");
                        object.put("operate", "pause");
                        object.put("cause", "user");
                        break;
                    // Unknown actions still broadcast, with no operate and only the phrase, which
                    // may be just the duration or empty.
                    default:
                        break;
                }

                // The duration phrase follows the action phrase for every action, including those
                // that ignore totalsec.
                String durationString = duration.toString();
                if (!durationString.equals("")) {
                    sb.append(durationString);
                }
                object.put("input", sb.toString());

                cmd.text = sb.toString();

                sendVodControl(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null action does nothing; otherwise the action is forwarded as XY_OPEN.
     */
    public void openSy(VoiceCommand cmd) {
        if (cmd.action != null) {
            launchSyActivity(cmd.action);
        }
    }

    /**
     * Null actions are dropped here because sendToSy calls equals on the action.
     */
    public void  handleSyControl(VoiceCommand cmd) {
        if(cmd.action != null) {
            sendToSy(cmd.action,cmd.text);
        }
    }

    /**
     * A null action yields an empty JSONObject rather than null. The input is the spoken text
     * after the fixed prefix "我想看".
     */
    public JSONObject buildCategoryRequest(VoiceCommand cmd) {
        JSONObject object = new JSONObject();

        if (cmd.action != null) {
            try {
                object.put("category",cmd.action);
                object.put("input", "我想看" + cmd.text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same pattern as buildCategoryRequest with the key "rank" and the spoken text unprefixed; a
     * null action gives an empty object.
     */
    public JSONObject buildRankRequest(VoiceCommand cmd) {
        JSONObject object = new JSONObject();

        if (cmd.action != null) {
            try {
                object.put("rank",cmd.action);
                object.put("input", cmd.text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same pattern with the key "leagueMatch"; a null action gives an empty object.
     */
    public JSONObject buildLeagueRequest(VoiceCommand cmd) {
        JSONObject object = new JSONObject();

        if (cmd.action != null) {
            try {
                object.put("leagueMatch",cmd.action);
                object.put("input", cmd.text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Same pattern with the key "game"; a null action gives an empty object.
     */
    public JSONObject buildGameRequest(VoiceCommand cmd) {
        JSONObject object = new JSONObject();

        if (cmd.action != null) {
            try {
                object.put("game",cmd.action);
                object.put("input", cmd.text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Handles shutdown, reboot, the home key, volume, and the back and home gestures. A null
     * action replies that the feature is unsupported and ends the session through the callback.
     */
    public void handleSystemControl(VoiceCommand cmd) {

        // Built on every call but posted only by the "back" branch.
        Runnable backAction = new Runnable() {
            @Override
            public void run() {
                Intent serviceIntent = new Intent(context, DeviceUtilService.class).setAction("com.dallavo.remoter.sp.exec_back");
                context.startService(serviceIntent);
            }
        };

        if (cmd.action == null) {
            callback.onResult("对不起暂不支持该功能");
            callback.onFinish();
        } else {
            // delayTime counts minutes. Example: hour "1", minute "30" and second "10" give 60 +
            // 30 + 1 = 91. A non-numeric hour or minute throws NumberFormatException.
            int delayTime = 0;
            StringBuilder sb = new StringBuilder();

            String hour = (String)cmd.params.values.get("hour");

            if (!TextUtils.isEmpty(hour)) {
                sb.append(hour).append("小时");

                delayTime += (Integer.parseInt(hour)) * 60;
            }

            String minute = (String)cmd.params.values.get("minute");
            if (!TextUtils.isEmpty(minute)) {
                sb.append(minute).append("分钟");

                delayTime += Integer.parseInt(minute);
            }

            String second = (String)cmd.params.values.get("second");

            // any seconds count as one extra minute
            if(!TextUtils.isEmpty(second)) {
                sb.append("一分钟");

                delayTime += 1;
            }

            if (cmd.action.compareTo("shutdown") == 0) {
                // Zero delay picks the immediate phrase, and any positive delay turns the time
                // phrase into "…后关机"; the delay is sent either way.
                if (delayTime <= 0) {
                    sb.append("关机");
                } else {
                    sb.append("后关机");
                }

                sendShutdown(delayTime);
            } else if (cmd.action.compareTo("reboot") == 0) {
                // Reboot ignores the parsed time and always sends -1.
                sendShutdown(-1);
            } else if (cmd.action.compareTo("returnHome") == 0) {
                sb.append("返回首页");

                sendKeyEvent(KeyEvent.KEYCODE_HOME, true);
                sendKeyEvent(KeyEvent.KEYCODE_HOME, false);
            } else if (cmd.action.compareTo("incVolume") == 0) {
                sb.append("增大音量");

                // When isRingerNotNormal returns true, one extra step up is taken before the
                // regular steps.
                if (SystemUtils.isRingerNotNormal(context)) {
                    Log.d("Remoter", " === === is mute == == ");
                    SystemUtils.adjustVolumeStep(context,true);
                }

                // Steps per command depend on the scale: 1 for a maximum of 15, 6 for 100, 5 for
                // 50 and 1 for any other maximum.
                if (maxVolume == 15) {
                    SystemUtils.adjustVolumeStep(context,true);
                } else if (maxVolume == 100) {
                    SystemUtils.adjustVolumeSteps(context, true,6);
                } else if (maxVolume == 50) {
                    SystemUtils.adjustVolumeSteps(context,true,5);
                } else {
                    SystemUtils.adjustVolumeStep(context,true);
                }
            } else if (cmd.action.compareTo("decVolume") == 0) {
                // Mirrors incVolume without the ringer check.
                sb.append("减小音量");

                if (maxVolume == 15) {
                    SystemUtils.adjustVolumeStep(context, false);
                } else if (maxVolume == 100) {
                    SystemUtils.adjustVolumeSteps(context, false,6);
                } else if (maxVolume == 50) {
                    SystemUtils.adjustVolumeSteps(context,false,5);
                } else {
                    SystemUtils.adjustVolumeStep(context, false);
                }
            } else if (cmd.action.compareTo("setVolume") == 0) {
                String vol = (String)cmd.params.values.get("volume");

                // Values above maxVolume are still passed to setMusicVolume; only the reply text
                // differs. Without a volume slot the volume is left as it is.
                if (!TextUtils.isEmpty(vol)) {
                    // parseInt on a non-numeric volume throws NumberFormatException, which nothing
                    // here catches.
                    if (Integer.parseInt(vol) > maxVolume) {
                        sb.append("音量已经调整到最大");
                    } else {
                        sb.append("音量调整到").append(vol);
                    }

                    SystemUtils.setMusicVolume(context,Integer.parseInt(vol));
                }
            } else if(cmd.action.compareTo("back") == 0) {
                // back and home need the settings package and an enabled accessibility service. If
                // the service is off, the settings screen is opened and the method returns early;
                // cmd.text changes only when that screen could not be opened.
                boolean isSettingsInstalled = SystemUtils.isPackageInstalled(context, "com.android.settings");
                if (!isSettingsInstalled) {
                    sb.append("暂时不支持该功能");
                } else {
                    boolean enabled = SystemUtils.isAccessibilityServiceEnabled(context);
                    if (!enabled) {
                        boolean opened = SystemUtils.openAccessibilitySettings(context);
                        if (!opened) {
                            cmd.text = "暂时不支持该功能";
                        }
                        return;
                    } else {
                        // The back action runs 2050 ms later through backAction on the handler's thread,
                        // while home below starts its service at once.
                        handler.postDelayed(backAction, 2050);
                        sb.append(cmd.text);
                    }
                }
                Log.i("Remoter", sb.toString());
                // cmd.text becomes the phrase, which keeps any time words appended above, followed
                // by the unsupported message or the original text.
                cmd.text = sb.toString();
            } else if(cmd.action.compareTo("home") == 0) {
                boolean isSettingsInstalled = SystemUtils.isPackageInstalled(context, "com.android.settings");
                if (!isSettingsInstalled) {
                    sb.append("暂时不支持该功能");
                } else {
                    boolean enabled = SystemUtils.isAccessibilityServiceEnabled(context);
                    if (!enabled) {
                        boolean opened = SystemUtils.openAccessibilitySettings(context);
                        if (!opened) {
                            cmd.text = "暂时不支持该功能";
                        }
                        return;
                    } else {
                        // Unlike back, home starts DeviceUtilService at once with the exec_home
                        // action.
                        Intent serviceIntent = new Intent(context, DeviceUtilService.class).setAction("com.dallavo.remoter.sp.exec_home");
                        context.startService(serviceIntent);
                        sb.append(cmd.text);
                    }
                }
                Log.i("Remoter", sb.toString());
                cmd.text = sb.toString();
            }
        }
    }
}
