/*
 * Drives DetailActivity2 and its two pickers, SourceListActivity and EpisodeAllActivity, on a
 * fixed landscape screen. VoiceTestSupport.open starts the detail screen for a video id; the tests
 * then wait on asynchronously loaded images, click the button row and pass picker results back by
 * hand with receiveResult. The current source is recognised by the pixel colour of the icon on the
 * last button, and a pick is checked as the symbol stored under the video id in the
 * "default_source" preferences. Each source's start mode is then checked through what play
 * produces: an activity, a service, a delayed broadcast, a download dialog or a scheduled request.
 */
package com.dallavo.remoter.sp.ui.activity;

import static com.dallavo.remoter.sp.VoiceTestSupport.assertInWindow;
import static com.dallavo.remoter.sp.VoiceTestSupport.awaitQueued;
import static com.dallavo.remoter.sp.VoiceTestSupport.click;
import static com.dallavo.remoter.sp.VoiceTestSupport.capturedUrl;
import static com.dallavo.remoter.sp.VoiceTestSupport.delayOn;
import static com.dallavo.remoter.sp.VoiceTestSupport.field;
import static com.dallavo.remoter.sp.VoiceTestSupport.install;
import static com.dallavo.remoter.sp.VoiceTestSupport.item;
import static com.dallavo.remoter.sp.VoiceTestSupport.moreTvRequest;
import static com.dallavo.remoter.sp.VoiceTestSupport.open;
import static com.dallavo.remoter.sp.VoiceTestSupport.runThrough;
import static com.dallavo.remoter.sp.VoiceTestSupport.text;
import static com.dallavo.remoter.sp.VoiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.VideoSource;
import com.dallavo.remoter.sp.ui.adapter.SourceAdapter;
import com.dallavo.remoter.sp.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The qualifiers fix a 960 × 540 dp landscape screen, the size that the assertInWindow checks run
 * against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class DetailActivity2Test {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Records the activities, services and broadcasts started on the application, which is how
     * every outgoing intent is checked.
     */
    private final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());

    /** The detail of wk1001 loads; the source picked in SourceListActivity is used, remembered and chosen again; play starts mango with its media id. */
    @Test
    public void detailLoadsAndPickedSourceIsRememberedAndPlayed() throws Exception {
        DetailActivity2 a = open(DetailActivity2.class, "wk1001");
        // Texts are checked right after open, so the detail is already bound when it returns; only
        // the images load later.
        assertEquals("星际远航", text(a, R.id.video_name));
        assertEquals("正片", text(a, R.id.video_updateto));
        assertEquals("2016 | 中国 | 电影", text(a, R.id.video_about));
        assertEquals("陈远", text(a, R.id.video_director));
        assertEquals("李明 赵雪", text(a, R.id.video_actor));
        assertEquals("一艘飞船驶向远方的星系。", text(a, R.id.video_content));
        // The cover arrives asynchronously, so its pixel is only read after waitFor sees a
        // drawable.
        waitFor(() -> ((ImageView) a.findViewById(R.id.video_cover)).getDrawable() != null);
        assertEquals(0xff283ca0, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.video_cover)).getDrawable()).getBitmap().getPixel(1, 1));
        // "正片" is no numeric episode list: play and source buttons only; the first source's icon on the source button
        waitFor(() -> sourceButtonColour(a) == 0xff14506e);
        assertEquals("选源", buttonText(a, 1));
        // Without episodes the row holds exactly two buttons, so position 1 is the source button.
        assertEquals(2, buttons(a).getAdapter().getItemCount());

        click(buttons(a), 1);
        // The source button starts SourceListActivity with the sources in the "video_source_list"
        // extra.
        Intent pick = host.getNextStartedActivity();
        assertEquals(SourceListActivity.class.getName(), pick.getComponent().getClassName());
        List<String> symbols = new ArrayList<>();
        for (Object s : (ArrayList<?>) pick.getSerializableExtra("video_source_list")) symbols.add(((VideoSource) s).getSymbol());
        assertEquals("[qq, youku, mango]", symbols.toString()); // catalog order mango, qq, youku; AppConfig.appKeys order
        // The list is built from the very intent the detail screen started, so it sees what the
        // detail passed.
        SourceListActivity list = Robolectric.buildActivity(SourceListActivity.class, pick).setup().get();
        assertEquals("星际远航 共3个片源", text(list, R.id.video_name) + " " + text(list, R.id.video_source_total));
        RecyclerView rows = list.findViewById(R.id.source_recyclerview);
        assertEquals(View.VISIBLE, item(rows, 0).findViewById(R.id.checked_icon).getVisibility()); // the current source
        // Row 2 is mango, which is not current yet.
        assertEquals(View.INVISIBLE, item(rows, 2).findViewById(R.id.checked_icon).getVisibility());
        click(rows, 2);
        // Picking a row finishes the list with result code 1.
        assertEquals(1, shadowOf(list).getResultCode());
        // Results do not travel between activities here, so the list's result is handed to the
        // detail screen by hand; it then stores the picked symbol under the video id.
        shadowOf(a).receiveResult(pick, 1, shadowOf(list).getResultIntent());
        assertEquals("mango", app.getSharedPreferences("default_source", 0).getString("wk1001", null));
        waitFor(() -> sourceButtonColour(a) == 0xff7d3c00);

        // A second detail screen for the same id reads the stored pick and starts on mango.
        DetailActivity2 again = open(DetailActivity2.class, "wk1001");
        waitFor(() -> sourceButtonColour(again) == 0xff7d3c00);
        // Installed before the click, so play launches the app instead of offering a download.
        install("com.mgtv.tv", "tv", false);
        click(buttons(again), 0);
        Intent play = host.getNextStartedActivity();
        assertEquals("com.mgtv.tv.PLAY", play.getAction());
        assertEquals("com.mgtv.tv", play.getPackage());
        // The media id travels inside the "xul_behavior_params" bundle, not as a top-level extra.
        assertEquals("m1001", play.getBundleExtra("xul_behavior_params").getString("mediaId"));
        assertTrue(again.isFinishing());
    }

    /** wk1002 has episodes 1-3: the episode button shows, EpisodeAllActivity returns the pick and play starts that episode's intent (start mode 1). */
    @Test
    public void pickedEpisodeIsPlayed() throws Exception {
        DetailActivity2 a = open(DetailActivity2.class, "wk1002");
        // Three buttons means the numeric episode list has arrived, adding the episode button
        // between play and source.
        waitFor(() -> buttons(a).getAdapter().getItemCount() == 3 && sourceButtonColour(a) == 0xff6e1e1e);
        assertEquals("选集", buttonText(a, 1));
        for (int i = 0; i < 3; i++) { // each button's icon and word show on the screen
            assertInWindow(buttons(a).getChildAt(i).findViewById(R.id.btn_icon));
            assertInWindow(buttons(a).getChildAt(i).findViewById(R.id.btn_text));
        }
        // With episodes, position 1 is the episode button.
        click(buttons(a), 1);
        Intent pick = host.getNextStartedActivity();
        EpisodeAllActivity episodes = Robolectric.buildActivity(EpisodeAllActivity.class, pick).setup().get();
        RecyclerView grid = episodes.findViewById(R.id.episode_recyclerview);
        assertEquals("长河岁月 共3集", text(episodes, R.id.video_name) + " " + text(episodes, R.id.video_total_episode));
        assertEquals(3, grid.getAdapter().getItemCount());
        click(grid, 1);
        // Grid position 1 is episode 2, since episodes count from 1.
        assertEquals(2, shadowOf(episodes).getResultIntent().getIntExtra("episode", 0));
        shadowOf(a).receiveResult(pick, shadowOf(episodes).getResultCode(), shadowOf(episodes).getResultIntent());
        // The play button now names the picked episode.
        assertEquals("第2集", buttonText(a, 0));

        install("net.myvst.v2", "v2", false);
        click(buttons(a), 0);
        Intent play = host.getNextStartedActivity();
        assertEquals("myvst.intent.action.PLAY", play.getAction());
        // The episode goes out as the string "2", not an int.
        assertEquals("2", play.getStringExtra("episode"));
    }

    /** Start mode 3 starts the service; start mode 2 launches the source app that is not running and sends the broadcast after it. */
    @Test
    public void startModesServiceAndBroadcast() throws Exception {
        // commit writes before open, so the screen starts on youku without any pick.
        app.getSharedPreferences("default_source", 0).edit().putString("wk1001", "youku").commit();
        install("com.cibn.tv", "tv", false);
        DetailActivity2 a = open(DetailActivity2.class, "wk1001");
        waitFor(() -> sourceButtonColour(a) == 0xff0f5a2d);
        click(buttons(a), 0);
        // For start mode 3, play starts a service rather than an activity.
        assertEquals("com.cibn.tv.PLAY_SERVICE", host.getNextStartedService().getAction());

        app.getSharedPreferences("default_source", 0).edit().putString("wk1001", "qq").commit();
        install("com.ktcp.video", "video", true);
        DetailActivity2 b = open(DetailActivity2.class, "wk1001");
        waitFor(() -> sourceButtonColour(b) == 0xff14506e);
        click(buttons(b), 0);
        // For start mode 2, the app itself is launched first and the detail screen finishes, yet
        // the broadcast still has to follow.
        assertEquals("com.ktcp.video", host.getNextStartedActivity().getComponent().getPackageName());
        assertTrue(b.isFinishing());
        // mHandler is read by reflection; waitFor holds until it has a message queued more than
        // 7000 ms ahead.
        Handler handler = (Handler) field(b, "mHandler");
        waitFor(() -> delayOn(handler) > 7000);
        // Moving 8 s ahead runs that message, which sends the PLAY broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("com.ktcp.video.PLAY", lastBroadcast(host).getAction());
    }

    /** A source app that is not installed: play opens the download dialog with the source's name and URL and does not close. */
    @Test
    public void missingSourceAppOpensDownloadDialog() throws Exception {
        DetailActivity2 a = open(DetailActivity2.class, "wk1001");
        // With no stored pick, the first source, qq, is current and its app is not installed.
        waitFor(() -> sourceButtonColour(a) == 0xff14506e);
        click(buttons(a), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("云视听极光", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The download address is the one for the source's package.
        assertEquals("http://www.appvendor.example:3000/apk/com.ktcp.video.apk", capturedUrl(dialog));
        // The dialog keeps the detail screen open so the user can come back.
        assertFalse(a.isFinishing());
    }

    /** wk1004 has no sources: the cover colours the background, the buttons answer with the loading and cannot-watch toasts; BACK brings the overlay back and closes. */
    @Test
    public void noSourcesToastsAndBack() throws Exception {
        DetailActivity2 a = open(DetailActivity2.class, "wk1004");
        // With no sources, the background colour is what the wait is for.
        waitFor(() -> a.findViewById(R.id.bg_main).getBackground() != null);
        Bitmap cover = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.video_cover)).getDrawable()).getBitmap();
        // The background is the dark vibrant swatch that Palette picks from the cover bitmap
        // itself, so the test computes the same value.
        assertEquals(Palette.from(cover).generate().getDarkVibrantSwatch().getRgb(),
                ((ColorDrawable) a.findViewById(R.id.bg_main).getBackground()).getColor());
        click(buttons(a), 1);
        // The source button without sources gives the loading toast and starts no picker.
        assertEquals("正在加载中，请稍后...", ShadowToast.getTextOfLatestToast());
        assertNull(host.getNextStartedActivity());
        click(buttons(a), 0);
        assertEquals("该片暂时无法观看，换一个试试吧～～", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // BACK is sent straight to onKeyDown, which both broadcasts the request to show the
        // preceding view and finishes.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("com.dallavo.action.show_preceding_view", lastBroadcast(host).getAction());
        assertTrue(a.isFinishing());
    }

    /** MoreTV ("dsm") with an episode: play launches MoreTV and schedules the request to this machine's address 8 s later; the test drops it unsent. */
    @Test
    public void moreTvEpisodeLaunchesAppAndSchedulesRequest() throws Exception {
        app.getSharedPreferences("default_source", 0).edit().putString("wk1002", "dsm").commit();
        install("com.moretv.android", "android", true);
        DetailActivity2 a = open(DetailActivity2.class, "wk1002");
        waitFor(() -> buttons(a).getAdapter().getItemCount() == 3 && sourceButtonColour(a) == 0xff785a0a);
        click(buttons(a), 1);
        Intent pick = host.getNextStartedActivity();
        // Result code 2 with episode 1 stands for the episode picker's answer.
        shadowOf(a).receiveResult(pick, 2, new Intent().putExtra("episode", 1));
        // moreTvRequest clicks play and returns the URL scheduled on mHandler under the "playUrl"
        // extra; sSid is the video id plus "_" plus the episode, here wk1002_1.
        assertEquals("http://" + SystemUtils.getLocalIpAddress() + ":12580/?Action=wxPlay&pSid=wk1002&sSid=wk1002_1&contentType=tv",
                moreTvRequest(a, (Handler) field(a, "mHandler"), () -> click(buttons(a), 0), "playUrl"));
    }

    /** A source row rebound to another position before its icon arrives shows that position's check mark and icon, never the earlier row's. */
    @Test
    public void reboundSourceRowShowsItsOwnCheckMarkAndIcon() throws Exception {
        // The list is built without open, so the server has to be started here.
        StubServer.start();
        ArrayList<VideoSource> sources = new ArrayList<>();
        for (String symbol : new String[] {"qq", "youku", "mango"}) {
            VideoSource source = new VideoSource();
            source.setName(symbol);
            source.setIcon("http://api.wukongtv.com/img/src_" + symbol + ".png");
            // Each source gets a distinct icon image, so the icon colour on a row tells which
            // source it shows.
            sources.add(source);
        }
        Intent pick = new Intent(app, SourceListActivity.class).putExtra("video_name", "星际远航").putExtra("video_source_list", sources);
        SourceListActivity list = Robolectric.buildActivity(SourceListActivity.class, pick).setup().get();
        RecyclerView rows = list.findViewById(R.id.source_recyclerview);
        int qq = served("src_qq"), mango = served("src_mango");
        // Row 1's colour is only required to be non-zero, i.e. some bitmap has arrived.
        waitFor(() -> iconColour(item(rows, 0)) == qq && iconColour(item(rows, 1)) != 0 && iconColour(item(rows, 2)) == mango);

        // A holder of its own, outside the list, so the test alone controls which position it is
        // bound to.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, 0);
        // Position 0 is the checked one.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.checked_icon).getVisibility());
        // Catches the adapter's message delivering row 0's icon while it is still queued.
        Message late = awaitQueued(SourceAdapter.class); // row 0's icon has arrived, the looper has not run
        // Rebinding to position 2 before that message runs makes it arrive for a row that has
        // moved on.
        rows.getAdapter().bindViewHolder(holder, 2);
        runThrough(late);
        // After the late delivery the holder still shows position 2's state: no check mark and not
        // qq's icon.
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.checked_icon).getVisibility());
        assertNotEquals(qq, iconColour(holder.itemView));
        // Position 2's own icon, mango, still arrives later.
        waitFor(() -> iconColour(holder.itemView) == mango);
    }

    // ---- helpers ----

    private static RecyclerView buttons(Activity a) {
        // The row of play, episode and source buttons.
        return a.findViewById(R.id.play_buttons_recycleview);
    }

    private static String buttonText(Activity a, int position) {
        return ((TextView) item(buttons(a), position).findViewById(R.id.btn_text)).getText().toString();
    }

    /** The colour of the icon on the source button (the last button). */
    private static int sourceButtonColour(Activity a) {
        RecyclerView rv = buttons(a);
        // The source button is the last item, whatever the button count, so the index is the item
        // count minus one.
        ImageView icon = item(rv, rv.getAdapter().getItemCount() - 1).findViewById(R.id.btn_icon);
        // Pixel (1, 1) is enough to tell the test images apart.
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1);
    }

    /** The colour of the stand-in server's image. */
    private static int served(String name) {
        // Decodes the image file the server sends, so expected colours are not written out by
        // hand.
        return BitmapFactory.decodeFile(StubServer.DIR.resolve("files/img/" + name + ".png").toString()).getPixel(1, 1);
    }

    /** The colour of a source row's icon, 0 with none. */
    private static int iconColour(View row) {
        ImageView icon = row.findViewById(R.id.source_icon);
        return icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    private static Intent lastBroadcast(ShadowApplication host) {
        // Throws when nothing has been broadcast, since the index would be -1.
        return host.getBroadcastIntents().get(host.getBroadcastIntents().size() - 1);
    }
}
