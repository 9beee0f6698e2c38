package com.dallavo.remoter.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallavo.remoter.sp.service.DongleService;
import com.quavador.AIResult;
import com.quavador.common.AIConstant;
import com.quavador.export.listeners.AIASRListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Test helper: starts DongleService as the host does and hands it recognizer results from just behind the licence check; host, screen and looper helpers shared by the tests. */
public final class VoiceTestSupport {

    private VoiceTestSupport() {
    }

    /** The app as it starts on a box where 优酷 and QQ音乐 are installed: installed before onCreate collects the launcher apps. */
    public static class WithApps extends RemoterApplication {
        @Override
        public void onCreate() {
            install("com.youku.tv", "优酷", true);
            install("com.yy.music", "QQ音乐", true);
            super.onCreate();
        }
    }

    /** Starts the stand-in servers and DongleService (created and started), with overlays allowed. */
    public static DongleService startService() throws Exception {
        StubServer.start();
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<DongleService> controller = Robolectric.buildService(DongleService.class,
                new Intent(RuntimeEnvironment.getApplication(), DongleService.class)).create().startCommand(0, 1);
        return controller.get();
    }

    /** Hands a last JSON result (single quotes stand for double quotes) to the service's recognizer listener, as the ASR engine would, and runs the looper 100 ms. */
    public static void say(DongleService service, String json) throws Exception {
        Object recognizer = field(service, "mSpeechService");
        AIASRListener listener = (AIASRListener) field(recognizer, "asrListener");
        AIResult result = AIResult.bundleResults(AIConstant.AIENGINE_MESSAGE_TYPE_JSON, "test",
                json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        result.setLast(true);
        listener.onResults(result);
        idle(100);
    }

    /** Runs the main looper for the given time, so that network threads can answer. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Runs the main looper (its clock stands still) until the condition gives a value other than null or false (10 s at most), while network threads answer; returns that value. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int t = 0; t < 10000; t += 50) {
            T value = held(condition);
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            idle(50);
        }
        T value = condition.call();
        assertTrue("timed out", value != null && !Boolean.FALSE.equals(value));
        return value;
    }

    private static <T> T held(Callable<T> condition) {
        try {
            return condition.call();
        } catch (Exception | AssertionError e) {
            return null;
        }
    }

    // ---- the host ----

    /** Installs a package with the given label; with launcher, it gets a launcher activity (so it can be launched). */
    public static void install(String pkg, String label, boolean launcher) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** The extra of the newest broadcast with this action, or null. */
    public static String sent(String action, String extra) {
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (action.equals(all.get(i).getAction())) {
                return String.valueOf(all.get(i).getExtras().get(extra));
            }
        }
        return null;
    }

    /** Sets the remote's key state that the dongle stand-in reads (0 idle, 1 voice key held, 2 F5), replacing the file atomically. */
    public static void key(int state) throws Exception {
        Path file = Paths.get(System.getenv("REMOTER_DONGLE_KEY_FILE"));
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.write(tmp, String.valueOf(state).getBytes());
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    // ---- the voice overlay ----

    /** A field of the service's voice overlay (VoiceLayout). */
    public static Object layout(DongleService service, String name) throws Exception {
        return field(field(service, "mVoiceLayout"), name);
    }

    public static View overlay(DongleService service) throws Exception {
        return (View) layout(service, "mView");
    }

    /** The recognized text the overlay shows. */
    public static String spoken(DongleService service) throws Exception {
        return ((TextView) overlay(service).findViewById(R.id.partial_result)).getText().toString();
    }

    /** A local-grammar result of the 电影搜索 domain with the given slots. */
    public static String vod(String input, String param) {
        return "{\"result\":{\"input\":\"" + input + "\",\"semantics\":{\"request\":{\"domain\":\"电影搜索\",\"param\":"
                + param + "}}}}";
    }

    /** DongleService started and the remote's voice key pressed and released (dongle stand-in's key file): the overlay shows. */
    public static DongleService overlayShown() throws Exception {
        DongleService service = startService();
        press(service);
        return service;
    }

    /** Voice key down (the overlay shows, the last text and hint are cleared), then up. */
    public static void press(DongleService service) throws Exception {
        key(1);
        for (int t = 0; t < 5000 && !(overlay(service).isAttachedToWindow() && spoken(service).isEmpty()); t += 100) {
            idle(100);
        }
        key(0);
        idle(200);
        assertTrue(overlay(service).isAttachedToWindow());
    }

    /** Waits for the network threads, then checks the names in the overlay's result list as laid out on screen. */
    public static void assertShown(DongleService service, String... names) throws Exception {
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
    public static void assertHint(DongleService service, String text) throws Exception {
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

    // ---- screens ----

    /** Starts the stand-in servers and a detail screen for the video, and waits until its name shows. */
    public static <T extends Activity> T open(Class<T> detail, String wkid) throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), detail).putExtra("wkid", wkid);
        T a = Robolectric.buildActivity(detail, intent).setup().get();
        waitFor(() -> text(a, R.id.video_name).length() > 0);
        return a;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Where the view shows in its window, its translation counted. */
    public static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The view shows whole inside its window (960x540dp with the action bar in the screen tests), with a height. */
    public static void assertInWindow(View v) {
        Rect r = onScreen(v);
        assertTrue(r.toShortString(), r.height() > 0 && new Rect(0, 0, v.getRootView().getWidth(), v.getRootView().getHeight()).contains(r));
    }

    /** The item view at the position, after a layout pass with it scrolled into view. */
    public static View item(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(RecyclerView rv, int position) {
        item(rv, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first message for the handler queued on the main looper, or null. */
    public static Message firstMessage(Handler handler) throws Exception {
        Object m = field(Looper.getMainLooper().getQueue(), "mMessages");
        while (m != null && ((Message) m).getTarget() != handler) m = field(m, "next");
        return (Message) m;
    }

    /** How long from now the first message for the handler is due, -1 with none. */
    public static long delayOn(Handler handler) throws Exception {
        Message m = firstMessage(handler);
        return m == null ? -1 : m.getWhen() - SystemClock.uptimeMillis();
    }

    /** Play through MoreTV ("dsm"): MoreTV is launched, the screen closes, no broadcast goes out; returns the URL of the request to this machine's address due 8 s later, which is dropped unsent. */
    public static String moreTvRequest(Activity a, Handler handler, Runnable play, String urlName) throws Exception {
        try {
            play.run();
            ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
            assertEquals("com.moretv.android", host.getNextStartedActivity().getComponent().getPackageName());
            assertTrue(a.isFinishing());
            waitFor(() -> delayOn(handler) > 7000); // 8 s from the click; frames may move the clock a little
            assertTrue(host.getBroadcastIntents().isEmpty());
            return captured(firstMessage(handler).getCallback(), urlName);
        } finally {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** The download URL the dialog's confirm button would fetch (the value its listener holds). */
    public static String capturedUrl(Dialog dialog) throws Exception {
        return captured(field(dialog, "mClickListenerInterface"), "downloadUrl");
    }

    /** The value of the local variable named name that an anonymous class (or one it sits in) captured: javac keeps it as val$name. */
    public static String captured(Object anonymous, String name) throws Exception {
        for (Object o = anonymous; ; ) {
            for (Field f : o.getClass().getDeclaredFields()) {
                if (f.getName().equals("val$" + name)) return (String) field(o, f.getName());
            }
            Object outer = null;
            for (Field f : o.getClass().getDeclaredFields()) {
                if (f.getName().startsWith("this$")) outer = field(o, f.getName());
            }
            o = outer;
        }
    }

    /** The view measured and laid out at the given size, as a parent does. */
    public static <T extends View> T laidOut(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** Draws the view; where the last text it draws ends (its x plus its width in its paint), NaN with none. */
    public static float textEnd(View view) {
        float[] end = {Float.NaN};
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                end[0] = x + paint.measureText(text);
            }
        });
        return end[0];
    }

    /** Waits, without running the main looper, until a message for a Handler made in the owner class is queued (a background download has answered), and returns it. */
    public static Message awaitQueued(Class<?> owner) throws Exception {
        for (int t = 0; t < 10000; t += 20) {
            for (Message m : queued()) {
                if (m.getTarget() != null && m.getTarget().getClass().getEnclosingClass() == owner) return m;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing queued from " + owner.getSimpleName());
    }

    /** Runs the main looper's tasks one at a time until the message has run; those queued after it wait. */
    public static void runThrough(Message message) throws Exception {
        while (queued().contains(message)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static List<Message> queued() throws Exception {
        Object queue = Looper.getMainLooper().getQueue();
        List<Message> all = new ArrayList<>();
        synchronized (queue) {
            for (Object m = field(queue, "mMessages"); m != null; m = field(m, "next")) all.add((Message) m);
        }
        return all;
    }
}
