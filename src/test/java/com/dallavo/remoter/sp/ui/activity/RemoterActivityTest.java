/*
 * Tests RemoterActivity under Robolectric through the application's shadow, which records started
 * services and sent broadcasts. One test starts without the phone-state permission and expects a
 * permission request, a DongleService start with no kill broadcast, and the activity finishing
 * within 500 ms. The other grants the permission and runs a real OS process under the service
 * process's name. There it expects one kill broadcast, a service restart only after 100 ms, and
 * finishing 400 ms after that.
 */
package com.dallavo.remoter.sp.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dallavo.remoter.sp.service.DongleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** RemoterActivity asks for the phone-state permission, (re)starts DongleService and closes. */
@RunWith(RobolectricTestRunner.class)
public class RemoterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = shadowOf(app);

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertStartedDongleService() {
        // getNextStartedService takes the intent off the shadow's queue, so each call checks a new
        // start.
        Intent service = host.getNextStartedService();
        assertEquals(DongleService.class.getName(), service.getComponent().getClassName());
    }

    private List<Intent> killBroadcasts() {
        List<Intent> sent = new ArrayList<>(host.getBroadcastIntents());
        // Keeps only the broadcasts with the kill-service action, dropping any others the activity
        // sends.
        sent.removeIf(i -> !"com.dallavo.killservice".equals(i.getAction()));
        return sent;
    }

    @Test
    public void asksPhoneStatePermissionStartsServiceAndCloses() {
        RemoterActivity activity = Robolectric.buildActivity(RemoterActivity.class).setup().get();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertStartedDongleService();
        assertTrue(killBroadcasts().isEmpty());
        // Closing happens on a delay, so the activity is checked only after 500 ms of looper time.
        runFor(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void runningServiceProcessIsKilledAndStartedAgain() throws Exception {
        // With the permission already granted, the activity requests nothing, as the assertion
        // after setup checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // a real process on this machine under the service process's name, for ProcessUtils to find in /proc
        Process dongleProcess = new ProcessBuilder("bash", "-c",
                "exec -a com.dallavo.remoter.sp:dongleservice sleep 60").start();
        try {
            // Gives the child process time to appear in /proc before the activity looks for it.
            Thread.sleep(500);
            RemoterActivity activity = Robolectric.buildActivity(RemoterActivity.class).setup().get();
            assertNull(shadowOf(activity).getLastRequestedPermission());
            assertEquals(1, killBroadcasts().size());
            // When the process is found, the service start is deferred: nothing has started until
            // the looper advances.
            assertNull(host.getNextStartedService());
            runFor(100);
            assertStartedDongleService();
            assertFalse(activity.isFinishing());
            runFor(400);
            assertTrue(activity.isFinishing());
        } finally {
            // Stops the sleeping process even when an assertion fails, so it does not outlive the
            // test.
            dongleProcess.destroy();
        }
    }
}
