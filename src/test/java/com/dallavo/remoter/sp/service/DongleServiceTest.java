package com.dallavo.remoter.sp.service;

import static com.dallavo.remoter.sp.VoiceTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContextWrapper;
import android.content.Intent;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DongleServiceTest {

    private DongleService service;

    @Before
    public void setUp() throws Exception {
        pressKey(0);
        service = VoiceTestSupport.startService();
    }

    /** Stops this test's driver thread, which would otherwise poll the key file for good. */
    @After
    public void tearDown() throws Exception {
        pressKey(0);
        final HbgBtHostDriver driver = (HbgBtHostDriver) field(service, "mydriver");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.hostBt_V_thread_flag ? true : null;
            }
        });
        driver.hostBt_V_thread_flag = false;
    }

    @Test
    public void startShowsNotificationOffersUpdateAndLoadsSupportedApps() throws Exception {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent()
                .getComponent().getClassName());

        // the manifest's channel "hkc" asks the partner update info, whose version is newer
        Dialog dialog = waitFor(new Callable<Dialog>() {
            public Dialog call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof DownloadDialog && ((ContextWrapper) d.getContext()).getBaseContext() == service) {
                        return d;
                    }
                }
                return null;
            }
        });
        assertEquals(service.getString(R.string.app_name) + service.getString(R.string.new_version),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        List<SourceInfo> apps = waitFor(new Callable<List<SourceInfo>>() {
            @SuppressWarnings("unchecked")
            public List<SourceInfo> call() throws Exception {
                return (List<SourceInfo>) field(service, "mSupportApkList");
            }
        });
        assertEquals(4, apps.size());
        assertEquals("http://www.appvendor.example:3000/apk/com.vst.live.apk", apps.get(0).getDeviceId());
    }

    @Test
    public void dongleKeysDriveOverlayLoginAndBroadcasts() throws Exception {
        Object layout = field(service, "mVoiceLayout");
        final View overlay = (View) field(layout, "mView");
        final Object micView = field(layout, "mVoiceCenterView3");
        // voice key down: the overlay shows and the microphone view fades in (animators run to their end)
        pressKey(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return overlay.getParent() != null ? true : null;
            }
        });
        waitFor(micAlpha(micView, 1f));
        // voice key up: the microphone view fades out
        pressKey(0);
        waitFor(micAlpha(micView, 0f));

        pressKey(2);
        Intent login = waitFor(new Callable<Intent>() {
            public Intent call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if ("com.ilanchuang.xiaoitv".equals(intent.getAction())) {
                        return intent;
                    }
                }
                return null;
            }
        });
        assertEquals("com.ilanchuang.xiaoitv.activity.LoginActivity", login.getComponent().getClassName());
        assertTrue(login.getExtras().containsKey("DONGLE_SID"));
        pressKey(0);

        // BACK hides the overlay; the show-preceding-view broadcast brings it back
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(overlay.getParent());
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.dallavo.action.show_preceding_view"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(overlay.getParent());

        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        app.sendBroadcast(new Intent("com.dallavo.killservice"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static Callable<Boolean> micAlpha(final Object micView, final float alpha) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Float) field(micView, "mAlpha") == alpha ? true : null;
            }
        };
    }

    /** Sets the remote's key state that the dongle stand-in reads (0 idle, 1 voice key, 2 F5). */
    private static void pressKey(int state) throws Exception {
        File keyFile = new File(System.getenv("REMOTER_DONGLE_KEY_FILE"));
        File tmp = new File(keyFile.getPath() + ".tmp");
        Files.write(tmp.toPath(), String.valueOf(state).getBytes());
        Files.move(tmp.toPath(), keyFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Runs the main looper until the condition gives a non-null value (10 s at most). */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
