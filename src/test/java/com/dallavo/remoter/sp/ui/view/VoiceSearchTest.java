package com.dallavo.remoter.sp.ui.view;

import static com.dallavo.remoter.sp.VoiceTestSupport.field;
import static com.dallavo.remoter.sp.VoiceTestSupport.idle;
import static com.dallavo.remoter.sp.VoiceTestSupport.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.VoiceTestSupport;
import com.dallavo.remoter.sp.service.DongleService;
import com.dallavo.remoter.sp.ui.activity.DetailActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Video search from a recognizer result to the overlay's list, against the stand-in server's catalog. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    /** A local-grammar result of the 电影搜索 domain with the given slots. */
    static String vod(String input, String param) {
        return "{\"result\":{\"input\":\"" + input + "\",\"semantics\":{\"request\":{\"domain\":\"电影搜索\",\"param\":"
                + param + "}}}}";
    }

    /** The remote's voice key pressed and released (dongle stand-in's key file): the overlay shows. */
    static DongleService overlayShown() throws Exception {
        DongleService service = VoiceTestSupport.startService();
        press(service);
        return service;
    }

    /** Voice key down (the overlay shows, the last text and hint are cleared), then up. */
    static void press(DongleService service) throws Exception {
        key("1");
        for (int t = 0; t < 5000 && !(overlay(service).isAttachedToWindow() && spoken(service).isEmpty()); t += 100) {
            idle(100);
        }
        key("0");
        idle(200);
        assertTrue(overlay(service).isAttachedToWindow());
    }

    static void key(String state) throws Exception {
        Path file = Paths.get(System.getenv("REMOTER_DONGLE_KEY_FILE"));
        Path tmp = file.resolveSibling("dongle-key.tmp");
        Files.write(tmp, state.getBytes());
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static View overlay(DongleService service) throws Exception {
        return (View) field(field(service, "mVoiceLayout"), "mView");
    }

    /** Waits for the network threads, then checks the names in the overlay's result list as laid out on screen. */
    static void assertShown(DongleService service, String... names) throws Exception {
        List<String> expected = Arrays.asList(names);
        for (int t = 0; t < 5000 && !expected.equals(shown(service)); t += 100) {
            idle(100);
        }
        assertEquals(expected, shown(service));
    }

    private static List<String> shown(DongleService service) throws Exception {
        RecyclerView list = overlay(service).findViewById(R.id.search_result);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.result_name)).getText().toString());
        }
        return names;
    }

    /** Waits for the overlay's hint, then checks that it shows and starts with the given text. */
    static void assertHint(DongleService service, String text) throws Exception {
        for (int t = 0; t < 5000 && !hint(service).startsWith(text); t += 100) {
            idle(100);
        }
        String shown = hint(service);
        assertTrue("hint: " + shown, shown.startsWith(text));
    }

    private static String hint(DongleService service) throws Exception {
        View overlay = overlay(service);
        View layout = overlay.findViewById(R.id.search_result_hint_layout);
        return layout.getVisibility() != View.VISIBLE ? ""
                : ((TextView) overlay.findViewById(R.id.search_result_hint_text)).getText().toString();
    }

    static String spoken(DongleService service) throws Exception {
        return ((TextView) overlay(service).findViewById(R.id.partial_result)).getText().toString();
    }

    @Test
    public void titleActorDirectorAndTrailingDeShowResults() throws Exception {
        DongleService service = overlayShown();
        say(service, vod("我想看星际远航", "{\"片名\":\"星际远航\"}"));
        assertShown(service, "星际远航");
        assertEquals("“ 星际远航 ”", spoken(service));

        say(service, vod("赵雪演的电影", "{\"主演\":\"赵雪\"}"));
        assertShown(service, "星际远航", "长河岁月");
        assertEquals("“ 赵雪演的 ”", spoken(service));

        say(service, vod("陈远导演的电影", "{\"导演\":\"陈远\"}"));
        assertShown(service, "星际远航", "雾都疑案");

        // no semantics and no app name: a trailing 的 is cut and the rest searched as an actor
        say(service, "{\"result\":{\"input\":\"孙浩的\"}}");
        assertShown(service, "长河岁月", "海底之城");
        assertEquals("“ 孙浩 ”", spoken(service));
    }

    @Test
    public void recommendCombinedAndNothingFoundShowHints() throws Exception {
        DongleService service = overlayShown();
        say(service, vod("推荐个电影", "{\"操作\":\"推荐\"}"));
        assertHint(service, "说出你想收看的类型：\n动画、古装");

        press(service);
        say(service, vod("陈远导演赵雪主演的", "{\"主演\":\"赵雪\",\"导演\":\"陈远\"}"));
        assertHint(service, "对不起，暂时不支持该种组合搜索");
        press(service);
        say(service, vod("李明和赵雪演的", "{\"主演\":\"李明&赵雪\"}"));
        assertHint(service, "对不起，暂时不支持该种组合搜索");

        press(service);
        // the hot words were fetched from the stand-in server when the overlay was made
        say(service, vod("我想看无名之片", "{\"片名\":\"无名之片\"}"));
        assertHint(service, "没有找到相关的节目，您可以尝试搜索：\n星际远航、长河岁月、赵雪");
    }

    @Test
    public void pickingResultOpensDetailWithItsWkid() throws Exception {
        DongleService service = overlayShown();
        say(service, vod("赵雪演的电影", "{\"主演\":\"赵雪\"}"));
        assertShown(service, "星际远航", "长河岁月");
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        while (host.getNextStartedActivity() != null) {
        }
        RecyclerView list = overlay(service).findViewById(R.id.search_result);
        list.getChildAt(1).performClick();
        idle(100);

        Intent started = host.getNextStartedActivity();
        assertEquals(DetailActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("wk1002", started.getStringExtra("wkid"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(overlay(service).isAttachedToWindow());
    }
}
