/*
 * Starts the app's own application on a Robolectric host through HostWithApps, which installs four
 * launcher apps before the application collects launcher labels. The first test checks the
 * instance, the crash-report setup, the channel and that a spoken fragment of a label launches
 * that app in a new task. The second checks the collected name list and which spoken names launch
 * nothing.
 */
package com.dallavo.remoter.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The application start, with launcher apps installed on the host before it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoterApplicationTest.HostWithApps.class)
public class RemoterApplicationTest {

    /** The app's own application, started on a host where these launcher apps are installed. */
    public static class HostWithApps extends RemoterApplication {
        @Override
        public void onCreate() {
            // The installs must come before super.onCreate, because that is when the launcher
            // labels are collected.
            VoiceTestSupport.install("com.example.music", "QQ音乐", true);
            VoiceTestSupport.install("com.example.tvhome", "电视家3.0", true);
            VoiceTestSupport.install("com.example.weather", "墨迹天气", true);
            VoiceTestSupport.install("com.example.calendar", "日历", true);
            super.onCreate();
        }
    }

    @Test
    public void startInitsCrashReportReadsChannelAndLaunchesCollectedAppBySpokenName() throws Exception {
        RemoterApplication app = (RemoterApplication) RuntimeEnvironment.getApplication();
        assertSame(app, RemoterApplication.getInstance());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals("hkc", app.getChannel());

        // The music label's CJK part is enough to match; install registered the activity as the
        // package name plus ".Main", which the component check below expects.
        assertTrue(RemoterApplication.getInstance().launchApp(app, "音乐"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.music", "com.example.music.Main"), started.getComponent());
        // An activity started from the application context, not an activity, needs a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void collectedNamesKeepCjkAndDigitsSkipWeatherAndCalendarAndUnknownNamesLaunchNothing() {
        RemoterApplication app = RemoterApplication.getInstance();
        // "Remoter" (this app's own launcher label) strips to nothing and is skipped too
        assertEquals("音乐\n|电视家30\n", RemoterApplication.appNameList);

        ShadowApplication host = shadowOf(app);
        // The space in the spoken name is ignored, so "电视家 30" matches the stored name.
        assertTrue(app.launchApp(app, "电视家 30"));
        assertEquals("com.example.tvhome", host.getNextStartedActivity().getComponent().getPackageName());
        assertFalse(app.launchApp(app, "墨迹天气"));
        assertFalse(app.launchApp(app, "日历"));
        // The full music label, Latin letters and all, does not match the stored name.
        assertFalse(app.launchApp(app, "QQ音乐"));
        assertFalse(app.launchApp(app, ""));
        // Empty and null names return false without throwing.
        assertFalse(app.launchApp(app, null));
        assertNull(host.getNextStartedActivity());
    }
}
