/*
 * Tests DongleService as started by VoiceTestSupport.startService. They cover its foreground
 * notification and update dialog, the supported-app list it loads, the dongle keys that drive the
 * overlay and the login intent, its control broadcasts, keeping a single driver, its cleanup on
 * destroy, and the microphone views. The key(n) helper sets the dongle key state that the
 * service's HbgBtHostDriver thread reads, and field reads private members by reflection, so
 * renaming those members breaks these tests. setUp releases the key before the service starts, and
 * tearDown releases it again and clears the driver's thread flag.
 */
package com.dallavo.remoter.sp.service;

import static com.dallavo.remoter.sp.VoiceTestSupport.field;
import static com.dallavo.remoter.sp.VoiceTestSupport.key;
import static com.dallavo.remoter.sp.VoiceTestSupport.laidOut;
import static com.dallavo.remoter.sp.VoiceTestSupport.layout;
import static com.dallavo.remoter.sp.VoiceTestSupport.overlay;
import static com.dallavo.remoter.sp.VoiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.VoiceTestSupport;
import com.dallavo.remoter.sp.bean.SourceInfo;
import com.dallavo.remoter.sp.ui.activity.MainActivity;
import com.dallavo.remoter.sp.ui.view.DownloadDialog;
import com.dallavo.remoter.sp.ui.view.VoiceCenterView;
import com.dallavo.remoter.sp.ui.view.VoiceCenterView2;
import com.dallavo.remoter.sp.ui.view.VoiceCenterView3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class DongleServiceTest {

    private DongleService service;

    @Before
    public void setUp() throws Exception {
        // The driver must start with no key held, or it could act on a state left by another test.
        key(0);
        service = VoiceTestSupport.startService();
    }

    /** Stops this test's driver thread, which would otherwise poll the key file for good. */
    @After
    public void tearDown() throws Exception {
        key(0);
        HbgBtHostDriver driver = (HbgBtHostDriver) field(service, "mydriver");
        // The test waits until the thread has raised the flag before clearing it, so that raising
        // it cannot undo the clear.
        waitFor(() -> driver.hostBt_V_thread_flag);
        driver.hostBt_V_thread_flag = false;
    }

    @Test
    public void startShowsNotificationOffersUpdateAndLoadsSupportedApps() throws Exception {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification must use id 1000.
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent()
                .getComponent().getClassName());

        // the manifest's channel "hkc" asks the partner update info, whose version is newer
        Dialog dialog = waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only a DownloadDialog built on this service's context counts, so a dialog from
                // another component cannot pass.
                if (d instanceof DownloadDialog && ((ContextWrapper) d.getContext()).getBaseContext() == service) {
                    return d;
                }
            }
            return null;
        });
        // The title is the app name string followed by the new-version string.
        assertEquals(service.getString(R.string.app_name) + service.getString(R.string.new_version),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        @SuppressWarnings("unchecked")
        List<SourceInfo> apps = (List<SourceInfo>) waitFor(() -> field(service, "mSupportApkList"));
        assertEquals(4, apps.size());
        // The first entry's download URL is stored in its deviceId field.
        assertEquals("http://www.appvendor.example:3000/apk/com.vst.live.apk", apps.get(0).getDeviceId());
    }

    @Test
    public void dongleKeysDriveOverlayLoginAndBroadcasts() throws Exception {
        View overlay = overlay(service);
        Object micView = layout(service, "mVoiceCenterView3");
        // voice key down: the overlay shows and the microphone view fades in (animators run to their end)
        key(1);
        waitFor(() -> overlay.getParent() != null);
        // Float.valueOf(1f) == 1f unboxes, so this waits for the fade-in to reach full opacity.
        waitFor(() -> (Float) field(micView, "mAlpha") == 1f);
        // the microphone is drawn in the middle of its view
        assertEquals(((View) micView).getWidth() / 2, field(micView, "mCenterHorizon"));
        assertEquals(((View) micView).getHeight() / 2, field(micView, "mCenterVertical"));
        // voice key up: the microphone view fades out
        key(0);
        waitFor(() -> (Float) field(micView, "mAlpha") == 0f);

        // Key value 2 must start the login activity with a DONGLE_SID extra.
        key(2);
        Intent login = waitFor(() -> {
            Intent intent;
            // The queue is drained until an intent with the login action turns up, because the
            // service may start other activities first.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if ("com.ilanchuang.xiaoitv".equals(intent.getAction())) {
                    return intent;
                }
            }
            return null;
        });
        assertEquals("com.ilanchuang.xiaoitv.activity.LoginActivity", login.getComponent().getClassName());
        assertTrue(login.getExtras().containsKey("DONGLE_SID"));
        key(0);

        // BACK hides the overlay; the show-preceding-view broadcast brings it back
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // BACK removes the overlay from its window, so it has no parent.
        assertNull(overlay.getParent());
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.dallavo.action.show_preceding_view"));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(overlay.getParent());

        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        app.sendBroadcast(new Intent("com.dallavo.killservice"));
        shadowOf(Looper.getMainLooper()).idle();
        // The kill broadcast kills the service's own process; ShadowProcess only records the kill,
        // so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void repeatedStartKeepsTheOneDriver() throws Exception {
        Object driver = field(service, "mydriver");
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), DongleService.class), 0, 2);
        assertSame(driver, field(service, "mydriver"));
    }

    @Test
    public void destroyStopsTheDriverThreadAndTheAudioPool() throws Exception {
        // A second controller is used so that destroying it leaves the setUp service to tearDown.
        ServiceController<DongleService> other = Robolectric.buildService(DongleService.class).create().startCommand(0, 1);
        HbgBtHostDriver driver = (HbgBtHostDriver) field(other.get(), "mydriver");
        // Waiting until the thread has started shows that destroy is what clears the flag.
        waitFor(() -> driver.hostBt_V_thread_flag);
        other.destroy();
        assertFalse(driver.hostBt_V_thread_flag);
        assertTrue(((ExecutorService) field(other.get(), "mSingleThreadPool")).isShutdown());
    }

    /** The microphone views, measured and laid out as a parent does: centred on their size, their mask of opaque colours; the voice key let go within the fade-in still leads to the end state. */
    @Test
    public void microphoneViewsCentreMaskAndEnd() throws Exception {
        // Laid out at 400 by 96, each view's centre is (200, 48).
        VoiceCenterView one = laidOut(new VoiceCenterView(service), 400, 96);
        VoiceCenterView2 two = laidOut(new VoiceCenterView2(service), 400, 96);
        VoiceCenterView3 three = laidOut(new VoiceCenterView3(service), 400, 96);
        assertEquals(200, field(one, "mCenterHorizon"));
        assertEquals(48, field(one, "mCenterVertical"));
        assertEquals(200, field(two, "centerX"));
        assertEquals(48, field(two, "centerY"));
        for (Object paint : new Object[] {field(one, "mPaintDST_IN"), field(two, "maskPaint"), field(three, "mPaintDST_IN")}) {
            // Each gradient colour of every mask paint must have full alpha, since Color.alpha on
            // a colour long gives 1.0 when fully opaque.
            for (long colour : (long[]) field(((Paint) paint).getShader(), "mColorLongs")) {
                assertEquals(1f, Color.alpha(colour), 0f);
            }
        }

        three.playStartAnimation(); // voice key down
        three.stopVolumeAnimation(); // and up, within the 700 ms fade-in
        // The view is drawn once before the animators run and once after, so both the early state
        // and the final mode are drawn.
        three.draw(new Canvas());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        three.draw(new Canvas());
        assertEquals(4, field(three, "mAnimationMode")); // END: the small microphone and 按住 说话
    }
}
