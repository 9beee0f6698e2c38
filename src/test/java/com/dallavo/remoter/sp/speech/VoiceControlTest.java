/*
 * Runs a started DongleService through recognizer results given as JSON and checks what comes out:
 * the overlay's quoted text, the extras of outgoing broadcasts read through VoiceTestSupport.sent,
 * the intents started on the application and the music stream volume. Local grammar results carry
 * the heard phrase in result.input, with an optional 中控 request whose param map picks the action.
 * Cloud results carry the phrase in rec and the action in post.sem. setUp gives each test a
 * freshly started service, and every check reads what the last say produced.
 */
package com.dallavo.remoter.sp.speech;

import static com.dallavo.remoter.sp.VoiceTestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.dallavo.remoter.sp.VoiceTestSupport;
import com.dallavo.remoter.sp.service.DeviceUtilService;
import com.dallavo.remoter.sp.service.DongleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Local grammar results and the central-control (中控) semantics, from the recognizer's JSON to what the app sends out. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {

    /**
     * Used to read the activities and services the service starts, and to write the secure
     * settings that switch the accessibility service on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private DongleService service;

    @Before
    public void setUp() throws Exception {
        // A new service for each test, so neither overlay text nor volume state from an earlier
        // test feeds into the next.
        service = VoiceTestSupport.startService();
    }

    /** Says a JSON result (single quotes stand for double quotes) and returns the overlay's text. */
    private String say(String json) throws Exception {
        // Hands the JSON to the service first; only after that does the overlay hold the answer
        // read on the next line.
        VoiceTestSupport.say(service, json);
        return VoiceTestSupport.spoken(service);
    }

    /**
     * Wraps raw 'key':'value' pairs as the param map of a 中控 request, e.g. local("返回",
     * "'操作':'返回'") gives
     * {'result':{'input':'返回','semantics':{'request':{'domain':'中控','param':{'操作':'返回'}}}}}.
     */
    private static String local(String input, String param) {
        return "{'result':{'input':'" + input + "','semantics':{'request':{'domain':'中控','param':{" + param + "}}}}}";
    }

    /**
     * Puts the raw sem pairs under post.sem, so service, action and the slot fields sit side by
     * side, e.g. 'service':'vodControl','action':'rewind'.
     */
    private static String cloud(String rec, String sem) {
        return "{'result':{'rec':'" + rec + "','post':{'sem':{" + sem + "}}}}";
    }

    /**
     * Action of the broadcast to the player; its "data" extra holds the JSON command the
     * assertions compare.
     */
    private static final String VOD = "com.dallavo.remoter.vst.vod.control";

    @Test
    public void localGrammarPhrasesReachPlayerAndPartner() throws Exception {
        // A bare phrase with no semantics reaches the player unchanged, as a JSON object holding
        // only input.
        assertEquals("“ 全屏 ”", say("{'result':{'input':'全屏'}}"));
        assertEquals("{\"input\":\"全屏\"}", sent(VOD, "data"));
        say("{'result':{'input':'退出全屏'}}");
        assertEquals("{\"input\":\"退出全屏\"}", sent(VOD, "data"));
        say("{'result':{'input':'播放影片'}}");
        assertEquals("{\"input\":\"播放影片\"}", sent(VOD, "data"));

        // The name extra keeps only the part before 医生, so 王医生 sends 王.
        say("{'result':{'input':'王医生'}}");
        assertEquals("myt", sent("com.dallavo.remoter.tosy", "XY_CONTROL"));
        assertEquals("王", sent("com.dallavo.remoter.tosy", "name"));
        // Both call phrasings send control "call" with the name taken out of the sentence.
        say("{'result':{'input':'跟张三通话'}}"); // no 和 before the name
        assertEquals("call", sent("com.dallavo.remoter.tosy", "XY_CONTROL"));
        say("{'result':{'input':'给张三打电话'}}");
        assertEquals("call", sent("com.dallavo.remoter.tosy", "XY_CONTROL"));
        assertEquals("张三", sent("com.dallavo.remoter.tosy", "name"));
    }

    @Test
    public void homeAndBackGoThroughDeviceUtilService() throws Exception {
        // no settings app: the overlay says so
        assertEquals("“ 暂时不支持该功能 ”", say("{'result':{'input':'首页'}}"));

        // With a settings package present, 首页 no longer gets the unsupported answer.
        VoiceTestSupport.install("com.android.settings", "settings", false);
        // accessibility service off: its settings screen is opened instead
        say("{'result':{'input':'首页'}}");
        // While DeviceUtilService is not an enabled accessibility service, 首页 opens the
        // accessibility settings and starts no service.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Enabled services are listed as package/class, which is how DeviceUtilService is
        // recognised as switched on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + DeviceUtilService.class.getName());
        assertEquals("“ 首页 ”", say("{'result':{'input':'首页'}}"));
        assertEquals("com.dallavo.remoter.sp.exec_home", shadowOf(app).getNextStartedService().getAction());

        assertEquals("“ 返回 ”", say(local("返回", "'操作':'返回'")));
        // Back is not started at once; it waits on the main looper.
        assertNull(shadowOf(app).getNextStartedService());
        // Moving the looper 2050 ms ahead is enough for the delayed back request to go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        Intent back = shadowOf(app).getNextStartedService();
        assertEquals("com.dallavo.remoter.sp.exec_back", back.getAction());
        assertEquals(DeviceUtilService.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void playbackSemanticsBroadcastVodControl() throws Exception {
        // '+00:01:30' is a relative seek of 60 + 30 = 90 seconds; the echoed input is rewritten
        // with two-digit minutes and seconds.
        assertEquals("“ 快进01分钟30秒 ”", say(local("快进一分半", "'进度':'+00:01:30'")));
        assertEquals("{\"operate\":\"fast_forward\",\"seek_relative_pos\":90,\"input\":\"快进01分钟30秒\"}", sent(VOD, "data"));
        // Pairs of JSON said and expected data. '+01:30' gives the same 90 as the three-part form;
        // cloud minute 两 and second 十 give 2 × 60 + 10 = 130; episode 十二 becomes the string "12";
        // '#1' means the last episode, sent as -1.
        String[][] said = {
            {local("快进一分半", "'进度':'+01:30'"), "{\"operate\":\"fast_forward\",\"seek_relative_pos\":90,\"input\":\"快进01分钟30秒\"}"},
            {cloud("快退两分十秒", "'service':'vodControl','action':'rewind','minute':'两','second':'十'"), "{\"operate\":\"rewind\",\"seek_relative_pos\":130,\"input\":\"快退2分钟10秒\"}"},
            {local("下一集", "'序列号':'+1'"), "{\"operate\":\"next_episode\",\"seek_relative_pos\":1,\"input\":\"下一集\"}"},
            {local("上一集", "'序列号':'-1'"), "{\"operate\":\"prev_episode\",\"seek_relative_pos\":-1,\"input\":\"上一集\"}"},
            {cloud("第十二集", "'service':'vodControl','action':'seekEpisode','episode':'十二'"), "{\"operate\":\"seek_episode\",\"seek_absolute_pos\":\"12\",\"input\":\"切换到第12集\"}"},
            {local("最后一集", "'序列号':'#1'"), "{\"operate\":\"seek_episode\",\"seek_absolute_pos\":-1,\"input\":\"切换到最后一集\"}"},
            {local("暂停", "'操作':'暂停'"), "{\"operate\":\"pause\",\"cause\":\"user\",\"input\":\"暂停播放\"}"},
            {local("继续", "'操作':'继续'"), "{\"operate\":\"resume\",\"cause\":\"user\",\"input\":\"继续播放\"}"}};
        for (String[] c : said) {
            say(c[0]);
            // Passing the input as the message names the failing case.
            assertEquals(c[0], c[1], sent(VOD, "data"));
        }
    }

    @Test
    public void volumeAndShutdownTimer() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at 7 lets one step up and one step down be seen as 8 and then 7 again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        String[] said = {local("大声点", "'音量':'+'"), cloud("小声点", "'service':'deviceControl','action':'decVolume'"),
                local("音量十", "'音量':'10'"), local("最大声", "'音量':'max'"), local("最小声", "'音量':'min'"),
                cloud("调音量", "'service':'deviceControl','action':'setVolume'")}; // the last without a volume: left as it is
        // Expected after each phrase: 7 + 1 = 8, back to 7, set to 10, the stream maximum, 1 for
        // the minimum rather than 0, then still 1 because setVolume came without a value.
        int[] volume = {8, 7, 10, max, 1, 1};
        for (int i = 0; i < said.length; i++) {
            say(said[i]);
            assertEquals(said[i], volume[i], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        say(cloud("一个半小时后关机", "'service':'deviceControl','action':'shutdown','hour':'一','minute':'三十'"));
        // Hour 一 and minute 三十 give 60 + 30 = 90 minutes, sent as the string "90".
        assertEquals("90", sent("com.dallavo.remoter.sp.ShutDown", "delaytime"));
    }

    @Test
    public void emptyOrUnparsableResultsAreAnswered() throws Exception {
        // An empty input, or a cloud result with empty sem, gets the not-heard answer.
        assertEquals("“ 对不起我没有听清您说的话 ”", say("{'result':{'input':''}}"));
        assertEquals("“ 对不起我没有听清您说的话 ”", say("{'result':{'rec':'','post':{'sem':{}}}}"));
        // JSON without a result, or text that is not JSON at all, gets the not-found answer
        // instead.
        assertEquals("“ 抱歉没找到 ”", say("{'error':'no result'}"));
        assertEquals("“ 抱歉没找到 ”", say("not json"));
    }
}
