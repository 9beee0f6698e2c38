/*
 * Robolectric checks of the older start path. A boot-completed broadcast must start
 * RemoterActivity in a new task, and that activity must start DongleService and then finish.
 * MainActivity must list the tips and the supported apps from StubServer, and offer a
 * DownloadDialog only for an app that is not installed. The older voice views, laid out at 400 by
 * 200, must centre on that size and cut long text. The tests share the application and its shadow,
 * and they idle the main looper so that posted work runs before each assertion.
 */
package com.dallavo.remoter.sp.activity;

import static com.dallavo.remoter.sp.VoiceTestSupport.capturedUrl;
import static com.dallavo.remoter.sp.VoiceTestSupport.field;
import static com.dallavo.remoter.sp.VoiceTestSupport.install;
import static com.dallavo.remoter.sp.VoiceTestSupport.laidOut;
import static com.dallavo.remoter.sp.VoiceTestSupport.textEnd;
import static com.dallavo.remoter.sp.VoiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.service.DongleService;
import com.dallavo.remoter.sp.ui.view.DownloadDialog;
import com.dallavo.remoter.sp.view.FinalCenterView;
import com.dallavo.remoter.sp.view.VoiceCenterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** The older start path (boot receiver, activity.RemoterActivity, activity.MainActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class OlderStartPathTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every activity and service start in a queue, and each getNext call takes
     * one entry off it.
     */
    private final ShadowApplication host = shadowOf(app);

    @Test
    public void bootStartsRemoterActivityWhichStartsTheServiceAndCloses() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches the boot receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = host.getNextStartedActivity();
        assertEquals(RemoterActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from a receiver, not from an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // setup() runs create, start and resume, so the service start is expected once this
        // returns.
        RemoterActivity remoter = Robolectric.buildActivity(RemoterActivity.class, started).setup().get();
        assertEquals(DongleService.class.getName(), host.getNextStartedService().getComponent().getClassName());
        // The finish is checked after 200 ms of looper time, which leaves room for work the
        // activity posts with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(remoter.isFinishing());
    }

    @Test
    public void mainShowsTipsAndSupportedAppsAndOffersDownloadOnlyForUninstalledApp() throws Exception {
        StubServer.start();
        // The first supported app is made to look installed, so a click on it below must not open
        // a dialog.
        install("com.vst.live", "live", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts RemoterActivity as well, and this takes that start off the shadow's
        // queue.
        assertEquals(RemoterActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        ListView tips = main.findViewById(R.id.user_guide);
        assertEquals(app.getResources().getStringArray(R.array.tips).length, tips.getAdapter().getCount());

        RecyclerView apps = main.findViewById(R.id.support_app_list);
        // The app list fills after a load from StubServer, so the test polls until an adapter is
        // set.
        waitFor(apps::getAdapter);
        // Without a layout pass, findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(4, apps.getAdapter().getItemCount());
        RecyclerView.ViewHolder vstLive = apps.findViewHolderForAdapterPosition(0);
        assertEquals("VST直播", ((TextView) vstLive.itemView.findViewById(R.id.support_name)).getText().toString());

        vstLive.itemView.performClick();
        // The installed app opens no dialog, so the latest dialog is still null.
        assertNull(ShadowDialog.getLatestDialog());
        // The second entry is not installed, so clicking it opens a DownloadDialog for its
        // download URL.
        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        assertEquals("VST全聚合", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("http://www.appvendor.example:3000/apk/net.myvst.v2.apk", capturedUrl(dialog));
    }

    /** The older voice views, measured and laid out as a parent does, centre on their size; a long recognized text is cut to its pill, and stays cut when empty text follows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void olderVoiceViewsCentreOnTheirSizeAndCutLongText() throws Exception {
        VoiceCenterView voice = laidOut(new VoiceCenterView(app), 400, 200);
        FinalCenterView center = laidOut(new FinalCenterView(app), 400, 200);
        // assertEquals on boxed values compares their types too: VoiceCenterView keeps int centres
        // and FinalCenterView keeps float ones, so changing either field's type fails these
        // checks.
        assertEquals(200, field(voice, "centerX"));
        assertEquals(100, field(voice, "centerY"));
        assertEquals(200f, field(center, "centerX"));
        assertEquals(100f, field(center, "centerY"));

        voice.showText("我想看一部讲宇宙飞船穿越星际寻找新家园的科幻电影还有续集吗");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pill has grown
        // The right edge of the pill is its centre plus half its length; for example, a centreX of
        // 200 and a circleLength of 300 give 350.
        int pillEnd = (Integer) field(voice, "centerX") + (Integer) field(voice, "circleLength") / 2;
        assertTrue(textEnd(voice) <= pillEnd);
        // An empty text that follows a long one must not widen the drawn text past the pill.
        voice.showText("");
        assertTrue(textEnd(voice) <= pillEnd);
    }
}
