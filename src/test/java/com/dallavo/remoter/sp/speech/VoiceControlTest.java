package com.dallavo.remoter.sp.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.dallavo.remoter.sp.VoiceTestSupport;
import com.dallavo.remoter.sp.service.DeviceUtilService;
import com.dallavo.remoter.sp.service.DongleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Local grammar results and the central-control (中控) semantics, from the recognizer's JSON to what the app sends out. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {

    private DongleService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        service = VoiceTestSupport.startService();
        app = RuntimeEnvironment.getApplication();
    }

    /** Says a JSON result (single quotes stand for double quotes) and returns the overlay's text. */
    private String say(String json) throws Exception {
        VoiceTestSupport.say(service, json.replace('\'', '"'));
        VoiceTestSupport.idle(100);
        TextView text = (TextView) VoiceTestSupport.field(VoiceTestSupport.field(service, "mVoiceLayout"), "mPartialResult");
        return text.getText().toString();
    }

    private static String local(String input, String param) {
        return "{'result':{'input':'" + input + "','semantics':{'request':{'domain':'中控','param':{" + param + "}}}}}";
    }

    private static String cloud(String rec, String sem) {
        return "{'result':{'rec':'" + rec + "','post':{'sem':{" + sem + "}}}}";
    }

    /** The extra of the newest broadcast with this action. */
    private String sent(String action, String extra) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (action.equals(all.get(i).getAction())) {
                return String.valueOf(all.get(i).getExtras().get(extra));
            }
        }
        return null;
    }

    private static final String VOD = "com.dallavo.remoter.vst.vod.control";

    @Test
    public void localGrammarPhrasesReachPlayerAndPartner() throws Exception {
        assertEquals("“ 全屏 ”", say("{'result':{'input':'全屏'}}"));
        assertEquals("{\"input\":\"全屏\"}", sent(VOD, "data"));
        say("{'result':{'input':'退出全屏'}}");
        assertEquals("{\"input\":\"退出全屏\"}", sent(VOD, "data"));
        say("{'result':{'input':'播放影片'}}");
        assertEquals("{\"input\":\"播放影片\"}", sent(VOD, "data"));

        say("{'result':{'input':'王医生'}}");
        assertEquals("myt", sent("com.dallavo.remoter.tosy", "XY_CONTROL"));
        assertEquals("王", sent("com.dallavo.remoter.tosy", "name"));
        say("{'result':{'input':'给张三打电话'}}");
        assertEquals("call", sent("com.dallavo.remoter.tosy", "XY_CONTROL"));
        assertEquals("张三", sent("com.dallavo.remoter.tosy", "name"));
    }

    @Test
    public void homeAndBackGoThroughDeviceUtilService() throws Exception {
        // no settings app: the overlay says so
        assertEquals("“ 暂时不支持该功能 ”", say("{'result':{'input':'首页'}}"));

        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        shadowOf(app.getPackageManager()).installPackage(settings);
        // accessibility service off: its settings screen is opened instead
        say("{'result':{'input':'首页'}}");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + DeviceUtilService.class.getName());
        assertEquals("“ 首页 ”", say("{'result':{'input':'首页'}}"));
        assertEquals("com.dallavo.remoter.sp.exec_home", shadowOf(app).getNextStartedService().getAction());

        assertEquals("“ 返回 ”", say(local("返回", "'操作':'返回'")));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        Intent back = shadowOf(app).getNextStartedService();
        assertEquals("com.dallavo.remoter.sp.exec_back", back.getAction());
        assertEquals(DeviceUtilService.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void playbackSemanticsBroadcastVodControl() throws Exception {
        assertEquals("“ 快进01分钟30秒 ”", say(local("快进一分半", "'进度':'+00:01:30'")));
        assertEquals("{\"operate\":\"fast_forward\",\"seek_relative_pos\":90,\"input\":\"快进01分钟30秒\"}", sent(VOD, "data"));
        say(cloud("快退两分十秒", "'service':'vodControl','action':'rewind','minute':'两','second':'十'"));
        assertEquals("{\"operate\":\"rewind\",\"seek_relative_pos\":130,\"input\":\"快退2分钟10秒\"}", sent(VOD, "data"));

        say(local("下一集", "'序列号':'+1'"));
        assertEquals("{\"operate\":\"next_episode\",\"seek_relative_pos\":1,\"input\":\"下一集\"}", sent(VOD, "data"));
        say(local("上一集", "'序列号':'-1'"));
        assertEquals("{\"operate\":\"prev_episode\",\"seek_relative_pos\":-1,\"input\":\"上一集\"}", sent(VOD, "data"));
        say(cloud("第十二集", "'service':'vodControl','action':'seekEpisode','episode':'十二'"));
        assertEquals("{\"operate\":\"seek_episode\",\"seek_absolute_pos\":\"12\",\"input\":\"切换到第12集\"}", sent(VOD, "data"));
        say(local("最后一集", "'序列号':'#1'"));
        assertEquals("{\"operate\":\"seek_episode\",\"seek_absolute_pos\":-1,\"input\":\"切换到最后一集\"}", sent(VOD, "data"));

        say(local("暂停", "'操作':'暂停'"));
        assertEquals("{\"operate\":\"pause\",\"cause\":\"user\",\"input\":\"暂停播放\"}", sent(VOD, "data"));
        say(local("继续", "'操作':'继续'"));
        assertEquals("{\"operate\":\"resume\",\"cause\":\"user\",\"input\":\"继续播放\"}", sent(VOD, "data"));
    }

    @Test
    public void liveChannelByNameAndNumber() throws Exception {
        String live = "com.dallavo.remoter.vst.live.control";
        say(local("中央五台", "'电视台':'CCTV5'"));
        assertEquals("{\"input\":\"中央五台\",\"channel_name\":\"CCTV5\"}", sent(live, "data"));
        say(local("五频道", "'频道':'5'"));
        assertEquals("{\"input\":\"五频道\",\"channel_id\":\"5\"}", sent(live, "data"));
    }

    @Test
    public void volumeAndShutdownTimer() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        say(local("大声点", "'音量':'+'"));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        say(cloud("小声点", "'service':'deviceControl','action':'decVolume'"));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        say(local("音量十", "'音量':'10'"));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        say(local("最大声", "'音量':'max'"));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        say(local("最小声", "'音量':'min'"));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        say(cloud("一个半小时后关机", "'service':'deviceControl','action':'shutdown','hour':'一','minute':'三十'"));
        assertEquals("90", sent("com.dallavo.remoter.sp.ShutDown", "delaytime"));
    }

    @Test
    public void emptyOrUnparsableResultsAreAnswered() throws Exception {
        assertEquals("“ 对不起我没有听清您说的话 ”", say("{'result':{'input':''}}"));
        assertEquals("“ 对不起我没有听清您说的话 ”", say("{'result':{'rec':'','post':{'sem':{}}}}"));
        assertEquals("“ 抱歉没找到 ”", say("{'error':'no result'}"));
        assertEquals("“ 抱歉没找到 ”", say("not json"));
    }
}
