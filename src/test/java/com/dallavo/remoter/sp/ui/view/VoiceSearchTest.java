/*
 * Tests the voice overlay of DongleService and the views and adapter behind it. The service tests
 * feed recognizer JSON through VoiceTestSupport.say, mostly built by vod from the spoken text and
 * its semantic slots. They then check the result titles, the spoken text or the hint the overlay
 * shows, with search answers and hot words coming from StubServer's catalog. The other tests build
 * views directly: VoiceCenterView's text clipping, CustomerRecyclerView's drawing order, and
 * SearchResultAdapter's paging and cover loading with control over when queued messages run.
 */
package com.dallavo.remoter.sp.ui.view;

import static com.dallavo.remoter.sp.VoiceTestSupport.assertHint;
import static com.dallavo.remoter.sp.VoiceTestSupport.awaitQueued;
import static com.dallavo.remoter.sp.VoiceTestSupport.item;
import static com.dallavo.remoter.sp.VoiceTestSupport.assertShown;
import static com.dallavo.remoter.sp.VoiceTestSupport.field;
import static com.dallavo.remoter.sp.VoiceTestSupport.idle;
import static com.dallavo.remoter.sp.VoiceTestSupport.laidOut;
import static com.dallavo.remoter.sp.VoiceTestSupport.overlay;
import static com.dallavo.remoter.sp.VoiceTestSupport.overlayShown;
import static com.dallavo.remoter.sp.VoiceTestSupport.press;
import static com.dallavo.remoter.sp.VoiceTestSupport.runThrough;
import static com.dallavo.remoter.sp.VoiceTestSupport.say;
import static com.dallavo.remoter.sp.VoiceTestSupport.spoken;
import static com.dallavo.remoter.sp.VoiceTestSupport.textEnd;
import static com.dallavo.remoter.sp.VoiceTestSupport.vod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.SearchItem;
import com.dallavo.remoter.sp.service.DongleService;
import com.dallavo.remoter.sp.ui.activity.DetailActivity2;
import com.dallavo.remoter.sp.ui.adapter.SearchResultAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Video search from a recognizer result to the overlay's list, against the stand-in server's catalog. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    @Test
    public void titleActorDirectorAndTrailingDeShowResults() throws Exception {
        DongleService service = overlayShown();
        // A 片名 slot searches by title; the overlay then repeats the searched term in quotes with
        // spaces, as spoken() shows below.
        say(service, vod("我想看星际远航", "{\"片名\":\"星际远航\"}"));
        assertShown(service, "星际远航");
        assertEquals("“ 星际远航 ”", spoken(service));

        // A 主演 slot searches by actor; the shown text is the input cut to 赵雪演的.
        say(service, vod("赵雪演的电影", "{\"主演\":\"赵雪\"}"));
        assertShown(service, "星际远航", "长河岁月");
        assertEquals("“ 赵雪演的 ”", spoken(service));

        // A 导演 slot searches by director.
        say(service, vod("陈远导演的电影", "{\"导演\":\"陈远\"}"));
        assertShown(service, "星际远航", "雾都疑案");

        // no semantics and no app name: a trailing 的 is cut and the rest searched as an actor
        say(service, "{\"result\":{\"input\":\"孙浩的\"}}");
        // For 孙浩的, dropping the trailing 的 leaves 孙浩, which matches two titles.
        assertShown(service, "长河岁月", "海底之城");
        assertEquals("“ 孙浩 ”", spoken(service));
    }

    @Test
    public void recommendCombinedAndNothingFoundShowHints() throws Exception {
        DongleService service = overlayShown();
        // A 推荐 operation gives a hint listing genres instead of a result list.
        say(service, vod("推荐个电影", "{\"操作\":\"推荐\"}"));
        assertHint(service, "说出你想收看的类型：\n动画、古装");

        press(service);
        // Actor and director together count as a combined search and are refused with a hint.
        say(service, vod("陈远导演赵雪主演的", "{\"主演\":\"赵雪\",\"导演\":\"陈远\"}"));
        assertHint(service, "对不起，暂时不支持该种组合搜索");
        press(service);
        // Two actors joined by & in one slot are refused the same way.
        say(service, vod("李明和赵雪演的", "{\"主演\":\"李明&赵雪\"}"));
        assertHint(service, "对不起，暂时不支持该种组合搜索");

        press(service);
        // the hot words were fetched from the stand-in server when the overlay was made
        say(service, vod("我想看无名之片", "{\"片名\":\"无名之片\"}"));
        // A title with no match gives a hint naming the hot words.
        assertHint(service, "没有找到相关的节目，您可以尝试搜索：\n星际远航、长河岁月、赵雪");
    }

    @Test
    public void backWhileHidePendingLeavesNextOverlayShown() throws Exception {
        DongleService service = overlayShown();
        say(service, "{\"result\":{\"input\":\"全屏\"}}"); // a player command: the overlay hides itself 2 s later
        // BACK arrives while the delayed hide from the player command is still pending.
        overlay(service).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 2500 ms runs past the 2 s delay, and the overlay is gone.
        idle(2500);
        assertFalse(overlay(service).isAttachedToWindow());
        press(service); // the overlay shows again and stays
        idle(500);
        // The hide that was pending must not remove the overlay shown again afterwards.
        assertTrue(overlay(service).isAttachedToWindow());
    }

    @Test
    public void pickingResultOpensDetailWithItsWkid() throws Exception {
        DongleService service = overlayShown();
        say(service, vod("赵雪演的电影", "{\"主演\":\"赵雪\"}"));
        assertShown(service, "星际远航", "长河岁月");
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        // Drains every activity start recorded so far, so the read after the click returns only
        // the one the click caused.
        while (host.getNextStartedActivity() != null) {
        }
        RecyclerView list = overlay(service).findViewById(R.id.search_result);
        // Child 1 is the second result, whose item carries wkid wk1002.
        list.getChildAt(1).performClick();
        idle(100);

        Intent started = host.getNextStartedActivity();
        assertEquals(DetailActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("wk1002", started.getStringExtra("wkid"));
        // The activity is started from the service, which is not an Activity, so Android needs
        // FLAG_ACTIVITY_NEW_TASK for the start to work.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(overlay(service).isAttachedToWindow());
    }

    /** A recognized text wider than the pill is cut to it, and stays cut when empty text follows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void longRecognizedTextIsCutToThePill() throws Exception {
        // laidOut measures and lays the view out at 400 by 96 pixels, so the pill has a real size
        // to grow to.
        VoiceCenterView view = laidOut(new VoiceCenterView(RuntimeEnvironment.getApplication()), 400, 96);
        view.showResultText("我想看一部讲宇宙飞船穿越星际寻找新家园的科幻电影还有续集吗");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pill has grown
        // The pill's right edge is its center x plus half its length, both read by reflection from
        // private fields.
        int pillEnd = (Integer) field(view, "mCenterHorizon") + (Integer) field(view, "mCenterlen") / 2;
        assertTrue(textEnd(view) <= pillEnd);
        // Empty text must not widen the clip again or reset it.
        view.showResultText("");
        assertTrue(textEnd(view) <= pillEnd);
    }

    /** The result list draws the focused item last, also when scrolled so that adapter positions are not child indices. */
    @Test
    public void focusedResultIsDrawnLast() {
        Context app = RuntimeEnvironment.getApplication();
        List<View> drawn = new ArrayList<>();
        CustomerRecyclerView list = new CustomerRecyclerView(app);
        LinearLayoutManager manager = new LinearLayoutManager(app);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(app) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        drawn.add(this);
                    }
                };
                item.setFocusableInTouchMode(true);
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        // After scrolling to position 5, the visible rows are positions 5 to 8, so child index 1
        // is adapter position 6 and the index and the position differ.
        manager.scrollToPositionWithOffset(5, 0);
        laidOut(list, 100, 200); // positions 5 to 8
        View focused = list.getChildAt(1);
        assertTrue(focused.requestFocus());
        list.draw(new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));
        // Every visible row's onDraw records the row once: 200 / 50 gives 4 rows, and the focused
        // one must be the last drawn.
        assertEquals(4, drawn.size());
        assertSame(focused, drawn.get(3));
    }

    /** 25 results: the row that loads more is bound like any other, the next 5 rows are inserted 1.5 s later, and a holder rebound before its cover arrives never shows the earlier row's cover. */
    @Test
    public void manyResultsBindEveryRowInsertTheNextPageAndDropLateCovers() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<SearchItem> items = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            // Cover URLs cycle through i % 4, so row 0 uses cover_wk1001 and rows 0 and 1 have
            // different covers.
            items.add(new SearchItem("wk" + i, "片" + i, "http://api.wukongtv.com/img/cover_wk100" + (1 + i % 4) + ".png"));
        }
        SearchResultAdapter adapter = new SearchResultAdapter(app);
        adapter.setSearchResultList(items);
        adapter.showSearchResult(0);
        RecyclerView rv = new RecyclerView(app);
        rv.setLayoutManager(new LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);

        // The holder is created and bound by hand so the test controls when row 0's cover is
        // delivered.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        ImageView cover = holder.itemView.findViewById(R.id.result_cover);
        rv.getAdapter().bindViewHolder(holder, 0);
        // awaitQueued returns the adapter's queued message for row 0's cover without letting the
        // looper run it.
        Message late = awaitQueued(SearchResultAdapter.class); // row 0's cover has arrived, the looper has not run
        rv.getAdapter().bindViewHolder(holder, 1);
        // The late message for row 0 is delivered only after the holder now shows row 1.
        runThrough(late);
        int first = BitmapFactory.decodeFile(StubServer.DIR.resolve("files/img/cover_wk1001.png").toString()).getPixel(1, 1);
        Drawable shown = cover.getDrawable();
        // A non-bitmap drawable counts as pixel 0, so the test fails only when row 0's bitmap is
        // shown.
        assertNotEquals(first, shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) : 0);

        List<String> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        assertEquals("片14", ((TextView) item(rv, 14).findViewById(R.id.result_name)).getText().toString());
        // Only 20 of the 25 items are counted at first.
        assertEquals(20, adapter.getItemCount());
        // After 1.5 s the remaining 5 rows are inserted, starting at position 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("[20+5]", inserted.toString());
        assertEquals("片24", ((TextView) item(rv, 24).findViewById(R.id.result_name)).getText().toString());
    }
}
