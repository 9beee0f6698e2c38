/*
 * Drives DetailActivity, the layout with separate source, play-now and episode-list views, against
 * video ids from the test server. Tests open the screen with VoiceTestSupport.open and wait for
 * the current source's icon colour, which tells the chosen source apart. They then act through
 * clicks, returned picker results or the player-control broadcast, and check the stored
 * "default_source" entry, the started play intent, the download dialog's URL or the scheduled
 * request. The last test builds the screen for an unknown id to show that the play command needs a
 * loaded detail.
 */
package com.dallavo.remoter.sp.ui.activity;

import static com.dallavo.remoter.sp.VoiceTestSupport.assertInWindow;
import static com.dallavo.remoter.sp.VoiceTestSupport.capturedUrl;
import static com.dallavo.remoter.sp.VoiceTestSupport.install;
import static com.dallavo.remoter.sp.VoiceTestSupport.item;
import static com.dallavo.remoter.sp.VoiceTestSupport.field;
import static com.dallavo.remoter.sp.VoiceTestSupport.moreTvRequest;
import static com.dallavo.remoter.sp.VoiceTestSupport.open;
import static com.dallavo.remoter.sp.VoiceTestSupport.text;
import static com.dallavo.remoter.sp.VoiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavo.remoter.sp.AppConfig;
import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The fixed landscape size is what assertInWindow measures the episode row against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class DetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());

    /** Wk1002's detail, sources and episodes (newest first, selected) show; a picked episode plays through its intent, pinned to the source's package. */
    @Test
    public void detailShowsAndPlaysPickedEpisode() throws Exception {
        // Installed before open so the click on play launches rather than offers a download.
        install("net.myvst.v2", "v2", false);
        DetailActivity a = open(DetailActivity.class, "wk1002");
        assertEquals("长河岁月", text(a, R.id.video_name));
        assertEquals("更新至3集", text(a, R.id.video_updateto));
        assertEquals("2018", text(a, R.id.video_showtime));
        assertEquals("中国", text(a, R.id.video_area));
        assertEquals("王正", text(a, R.id.video_director));
        assertEquals("赵雪 孙浩", text(a, R.id.video_actor));
        assertEquals("一条河边三代人的故事。", text(a, R.id.video_desc));
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_control_layout).getVisibility());
        assertEquals("共3个片源", text(a, R.id.video_source_total));
        // The episode layout only becomes visible once the episodes have loaded, together with the
        // current source's icon.
        waitFor(() -> a.findViewById(R.id.video_epsidoe_layout).getVisibility() == View.VISIBLE && sourceColour(a) == 0xff6e1e1e);
        RecyclerView list = a.findViewById(R.id.episode_list);
        assertInWindow(list.getChildAt(0)); // the episode row shows on the screen
        // Episodes are listed newest first, so row 0 is episode 3 and starts selected.
        assertEquals("3", ((TextView) item(list, 0)).getText().toString());
        assertTrue(item(list, 0).isSelected());

        // Row 2 is episode 1; clicking it moves the selection there.
        item(list, 2).performClick();
        assertTrue(item(list, 2).isSelected());
        a.findViewById(R.id.video_play_now).performClick();
        Intent play = host.getNextStartedActivity();
        assertEquals("myvst.intent.action.PLAY", play.getAction());
        assertEquals("net.myvst.v2", play.getPackage());
        // The picked episode is sent as the string "1".
        assertEquals("1", play.getStringExtra("episode"));
        assertTrue(a.isFinishing());
    }

    /** The picked source is saved and chosen again; the voice "play" control clicks play; a missing app offers the download from AppConfig.downloadUrls (never confirmed), or the source's own URL for a symbol not in AppConfig.appKeys, also when a dropped "mifeng" source came before it. */
    @Test
    public void pickedSourceIsRememberedAndMissingAppOffersDownload() throws Exception {
        DetailActivity a = open(DetailActivity.class, "wk1002");
        waitFor(() -> sourceColour(a) == 0xff6e1e1e);
        a.findViewById(R.id.video_source).performClick();
        Intent pick = host.getNextStartedActivity();
        assertEquals(SourceListActivity.class.getName(), pick.getComponent().getClassName());
        // The list's answer is given directly: code 1 with index 1, which the screen resolves to
        // qq and stores.
        shadowOf(a).receiveResult(pick, 1, new Intent().putExtra("current_source_index", 1));
        assertEquals("qq", app.getSharedPreferences("default_source", 0).getString("wk1002", null));
        waitFor(() -> sourceColour(a) == 0xff14506e);
        // The player-control broadcast with the play phrase acts like the play button.
        app.sendBroadcast(new Intent("com.dallavo.remoter.vst.vod.control").putExtra("data", "{\"input\":\"播放影片\"}"));
        // Idling the main looper delivers the broadcast to the screen's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("云视听极光", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // For a symbol in AppConfig.appKeys the URL comes from AppConfig.downloadUrls, here index
        // 1.
        assertEquals(AppConfig.downloadUrls[1], capturedUrl(dialog));
        assertFalse(a.isFinishing());

        // A second screen for the same id starts on the stored qq pick.
        DetailActivity again = open(DetailActivity.class, "wk1002");
        waitFor(() -> sourceColour(again) == 0xff14506e);

        // letv is not in AppConfig.appKeys, so its download URL comes from the source itself.
        app.getSharedPreferences("default_source", 0).edit().putString("wk1003", "letv").commit();
        DetailActivity letv = open(DetailActivity.class, "wk1003");
        waitFor(() -> sourceColour(letv) == 0xff731446);
        // Only two sources are counted, since one source listed before letv is dropped.
        assertEquals("共2个片源", text(letv, R.id.video_source_total));
        letv.findViewById(R.id.video_play_now).performClick();
        assertEquals("http://www.appvendor.example:3000/apk/com.letv.tv.apk", capturedUrl(ShadowDialog.getLatestDialog()));
    }

    /** MoreTV ("dsm") plays the newest episode by launching MoreTV and scheduling the request to this machine's address 8 s later; the test drops it unsent. */
    @Test
    public void moreTvLaunchesAppAndSchedulesRequest() throws Exception {
        app.getSharedPreferences("default_source", 0).edit().putString("wk1002", "dsm").commit();
        install("com.moretv.android", "android", true);
        DetailActivity a = open(DetailActivity.class, "wk1002");
        waitFor(() -> a.findViewById(R.id.video_epsidoe_layout).getVisibility() == View.VISIBLE && sourceColour(a) == 0xff785a0a);
        // With no episode picked the newest one, 3, is played, so sSid ends in _3; here the
        // handler field is named "handler" and the URL is read from the "fallbackUrl" extra.
        assertEquals("http://" + SystemUtils.getLocalIpAddress() + ":12580/?Action=wxPlay&pSid=wk1002&sSid=wk1002_3&contentType=tv",
                moreTvRequest(a, (Handler) field(a, "handler"), () -> a.findViewById(R.id.video_play_now).performClick(), "fallbackUrl"));
    }

    /** The voice "play" control before any detail has come (the server does not know the video) does nothing. */
    @Test
    public void playBeforeDetailDoesNothing() throws Exception {
        // Built directly rather than through open, since no detail ever arrives for wk1009.
        StubServer.start();
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("wkid", "wk1009")).setup().get();
        app.sendBroadcast(new Intent("com.dallavo.remoter.vst.vod.control").putExtra("data", "{\"input\":\"播放影片\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Without a detail, the play command starts nothing and the screen stays open.
        assertNull(host.getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    private static int sourceColour(DetailActivity a) {
        // The icon next to the source view; pixel (1, 1) tells which source it shows.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.vide_source_icon)).getDrawable()).getBitmap().getPixel(1, 1);
    }
}
