/*
 * Robolectric tests drive MainActivity in a landscape 960x540dp configuration, with StubServer
 * started before each test so the supported-app list and the guide video download have something
 * to fetch. start() builds the activity and caches its ViewPager, selectTab() switches pages by
 * focusing a tab and advancing the main looper, and supportList() waits until the last page's list
 * has its adapter. The tests cover the version label, the automatic start of RemoterActivity, the
 * guide tips, the supported-app list and what a click on it does, the downloaded video's bytes,
 * and video playback as tabs change.
 */
package com.dallavo.remoter.sp.ui.activity;

import static com.dallavo.remoter.sp.VoiceTestSupport.capturedUrl;
import static com.dallavo.remoter.sp.VoiceTestSupport.idle;
import static com.dallavo.remoter.sp.VoiceTestSupport.install;
import static com.dallavo.remoter.sp.VoiceTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.ui.view.DownloadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

/** The main screen (launcher). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start(), so each test must call start() before it touches main or pager.
     */
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // The activity requests data while it is being built, so the server has to be running
        // before any test calls start().
        StubServer.start();
    }

    private void start() {
        // setup() runs the whole create-to-resume sequence, so work queued during startup, such as
        // starting RemoterActivity, has already been recorded by the time this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = main.findViewById(R.id.id_main_viewpager);
    }

    private void selectTab(int id) {
        // Tabs react to focus, not to clicks; the 500 ms of looper time lets work posted by the
        // focus change, including the page switch, run before the caller asserts.
        main.findViewById(id).requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The supported-app list of the last page, once the stand-in server has answered. */
    private RecyclerView supportList() throws Exception {
        selectTab(R.id.id_main_layout_supportapp);
        RecyclerView list = pager.findViewById(R.id.support_app_list);
        // The adapter is set only after the server's answer arrives off the main thread, so this
        // polls until getAdapter() is non-null.
        waitFor(list::getAdapter);
        // A short idle lets the list lay out its rows, so findViewHolderForAdapterPosition returns
        // holders instead of null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    @Test
    public void showsVersionTipsAndSupportedAppsStartsRemoterAndDownloadsGuideVideo() throws Exception {
        start();
        assertEquals("版本号：1.0", ((TextView) main.findViewById(R.id.id_version_code)).getText().toString());
        assertEquals(RemoterActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ListView tips = pager.findViewById(R.id.id_guide_list);
        assertEquals(app.getResources().getStringArray(R.array.tips)[1], tips.getAdapter().getItem(1));
        assertEquals(5, tips.getAdapter().getCount());

        RecyclerView apps = supportList();
        // The server's catalog yields four apps, and position 3, the last, is the one named here.
        assertEquals(4, apps.getAdapter().getItemCount());
        assertEquals("芒果TV", ((TextView) apps.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.support_name)).getText().toString());

        File video = new File(Environment.getExternalStorageDirectory(), "download/remoter.flv");
        byte[] served = Files.readAllBytes(StubServer.DIR.resolve("files/video/remoter.flv"));
        // The download runs in the background: this polls at most 100 times, 50 ms apart, so about
        // 5 s, until the file exists with the served length; a partial or missing file then fails
        // the byte comparison below.
        for (int i = 0; i < 100 && !(video.exists() && video.length() == served.length); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(served, Files.readAllBytes(video.toPath()));
    }

    @Test
    public void pickingAnInstalledAppLaunchesItAndAnUninstalledOneOffersItsDownload() throws Exception {
        // Registers com.ktcp.video with the package manager so the click below finds an installed
        // app with a launcher component.
        install("com.ktcp.video", "video", true);
        ComponentName launcher = new ComponentName("com.ktcp.video", "com.ktcp.video.Main");
        start();
        RecyclerView apps = supportList();
        // Drops the RemoterActivity start from setup, so the next started activity can only come
        // from the click.
        shadowOf(app).clearNextStartedActivities();

        apps.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(ShadowDialog.getLatestDialog());

        // Position 3 is not installed, so the click opens a DownloadDialog instead of starting
        // anything.
        apps.findViewHolderForAdapterPosition(3).itemView.performClick();
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        assertEquals("芒果TV", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.download_query),
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        assertEquals("http://www.appvendor.example:3000/apk/com.mgtv.tv.apk", capturedUrl(dialog));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tabsSwitchPagesAndGuideVideoPlaysPausesWithTimesAndProgress() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "download/remoter.flv");
        saved.getParentFile().mkdirs();
        // A one-byte file at the download path means the activity uses that existing file as the
        // video path, as the assertion below checks.
        Files.write(saved.toPath(), new byte[] {1});
        start();
        VideoView video = pager.findViewById(R.id.id_video_view);
        ShadowVideoView player = shadowOf(video);
        assertEquals(saved.getAbsolutePath(), player.getVideoPath());
        View cover = pager.findViewById(R.id.id_video_cover);
        View playPause = pager.findViewById(R.id.id_guide_play_pause);
        TextView startTime = pager.findViewById(R.id.id_guide_txt_start_time);
        TextView endTime = pager.findViewById(R.id.id_guide_txt_end_time);
        ProgressBar progress = pager.findViewById(R.id.id_guide_progressbar);

        // 125000 ms is 125 s, which the prepared listener formats as 02:05 and also uses as the
        // progress bar's maximum.
        player.setDuration(125000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals("02:05", endTime.getText().toString());
        assertEquals(125000, progress.getMax());
        assertEquals(View.GONE, cover.getVisibility());

        video.performClick();
        assertTrue(video.isPlaying());
        video.seekTo(65000);
        // After seeking to 65000 ms, idling lets the progress updater run, giving 65 s, shown as
        // 01:05.
        idle(1500);
        assertEquals("01:05", startTime.getText().toString());
        assertEquals(65000, progress.getProgress());
        // Two more seconds of playback hide the play/pause control.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, playPause.getVisibility());

        int[] tabs = {R.id.id_main_layout_blacklist, R.id.id_main_layout_contactus,
                R.id.id_main_layout_supportapp, R.id.id_main_layout_guide};
        for (int i = 0; i < tabs.length; i++) {
            selectTab(tabs[i]);
            // Tabs are visited in page order 1, 2, 3 and then back to the guide page 0, so the
            // expected index is (i + 1) % 4, which for i = 3 is 0.
            assertEquals((i + 1) % 4, pager.getCurrentItem());
            // Only the first switch leaves the guide page, and that switch must pause the video
            // and bring back the cover and control.
            if (i == 0) {
                assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
                assertEquals(View.VISIBLE, cover.getVisibility());
                assertEquals(View.VISIBLE, playPause.getVisibility());
            }
        }

        video.seekTo(0);
        // The click resumes at the position saved when the page was left, 65000 ms, and not at the
        // seekTo(0) just before it.
        video.performClick();
        assertEquals(65000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        video.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
    }
}
