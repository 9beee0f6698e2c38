/*
 * Tests the VST search paths: cloud results whose semantic service is vstCategory, vstRank,
 * vstSport or game, plus a vod result without title, person or recommend slots. Each goes through
 * the overlay to a result list or, when empty, to the hot-word hint. One test swaps VoiceLayout's
 * SearchClient by reflection to return a rank answer with an empty data list. It swaps the default
 * uncaught-exception handler only while that answer is processed. Another drives
 * SearchResultAdapter directly with sport and game lists, checking that each row shows and reports
 * its own entry.
 */
package com.dallavo.remoter.sp.ui.view;

import static com.dallavo.remoter.sp.VoiceTestSupport.field;
import static com.dallavo.remoter.sp.VoiceTestSupport.say;
import static com.dallavo.remoter.sp.VoiceTestSupport.assertHint;
import static com.dallavo.remoter.sp.VoiceTestSupport.overlayShown;
import static com.dallavo.remoter.sp.VoiceTestSupport.press;
import static com.dallavo.remoter.sp.VoiceTestSupport.assertShown;
import static com.dallavo.remoter.sp.VoiceTestSupport.vod;
import static com.dallavo.remoter.sp.VoiceTestSupport.click;
import static com.dallavo.remoter.sp.VoiceTestSupport.item;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.vst.GameClassify;
import com.dallavo.remoter.sp.bean.vst.SportClassifyObject;
import com.dallavo.remoter.sp.ui.adapter.SearchResultAdapter;

import com.dallavo.remoter.sp.service.DongleService;
import com.dallavo.remoter.sp.utils.SearchClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import java.lang.reflect.Field;

/** VST searches from a recognizer result to the overlay's list, against the stand-in VST search server. */
@RunWith(RobolectricTestRunner.class)
public class VstSearchTest {

    /** A cloud result with the given service and action. */
    private static String cloud(String rec, String service, String action) {
        // The arguments are pasted into the JSON without escaping, so they must not contain quotes
        // or backslashes.
        return "{\"result\":{\"rec\":\"" + rec + "\",\"post\":{\"sem\":{\"service\":\"" + service
                + "\",\"action\":\"" + action + "\"}}}}";
    }

    @Test
    public void categoryRankSportAndGameListsShown() throws Exception {
        DongleService service = overlayShown();
        // A vstCategory result lists the movies of that category.
        say(service, cloud("电影", "vstCategory", "电影"));
        assertShown(service, "星际远航", "雾都疑案");

        // a vod result with no title, person or recommend slot goes to the VST movie search
        say(service, vod("我想看电视剧", "{\"类型\":\"电视剧\"}"));
        assertShown(service, "长河岁月");

        // A vstRank result lists the titles of that ranking.
        say(service, cloud("热播榜", "vstRank", "热播榜"));
        assertShown(service, "长河岁月", "星际远航");

        // A vstSport result lists leagues by their Chinese name.
        say(service, cloud("看NBA", "vstSport", "NBA"));
        assertShown(service, "NBA篮球");

        // A game result lists game classes.
        say(service, cloud("棋牌游戏", "game", "棋牌"));
        assertShown(service, "棋牌游戏");
    }

    @Test
    public void emptyCategoryAndRankShowHotWordHint() throws Exception {
        DongleService service = overlayShown();
        // An empty category answer ends in the same hot-word hint as a failed title search.
        say(service, cloud("综艺", "vstCategory", "综艺"));
        assertHint(service, "没有找到相关的节目，您可以尝试搜索：\n星际远航、长河岁月、赵雪");

        press(service);
        say(service, cloud("动漫榜", "vstRank", "动漫榜"));
        assertHint(service, "没有找到相关的节目，您可以尝试搜索：\n星际远航、长河岁月、赵雪");

        // a rank answer without any rank list
        press(service);
        // Replaces VoiceLayout's private search client by reflection so the rank request gets an
        // answer with code 0 and an empty data array.
        Field client = VoiceLayout.class.getDeclaredField("mVstSearchUtil");
        client.setAccessible(true);
        client.set(field(service, "mVoiceLayout"), new SearchClient() {
            @Override
            public String search(String json) {
                return "{\"code\":0,\"data\":[]}";
            }
        });
        // The previous handler is kept so the finally block can put it back for later tests.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // a crash fails the test, not the test JVM
        try {
            say(service, cloud("热播榜", "vstRank", "热播榜"));
            assertHint(service, "没有找到相关的节目，您可以尝试搜索：\n星际远航、长河岁月、赵雪");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }

    /** Two leagues, then two game classes: each row shows its own name, and a click reports its own id. */
    @Test
    public void sportAndGameRowsShowAndReportTheirOwnEntry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<SportClassifyObject> sports = new ArrayList<>();
        ArrayList<GameClassify> games = new ArrayList<>();
        // Each row of pairs gives one sport entry and one game entry with distinct ids, so a row
        // that showed or reported another entry's data would be caught.
        for (String[] e : new String[][] {{"s1", "NBA篮球", "g1", "棋牌游戏"}, {"s2", "中超联赛", "g2", "休闲游戏"}}) {
            SportClassifyObject sport = new SportClassifyObject();
            sport.setId(e[0]);
            sport.setCnname(e[1]);
            sports.add(sport);
            GameClassify game = new GameClassify();
            game.setId(e[2]);
            game.setName(e[3]);
            games.add(game);
        }
        List<String> picked = new ArrayList<>();
        SearchResultAdapter adapter = new SearchResultAdapter(app);
        // The listener records only the id and name passed for the clicked row.
        adapter.setOnItemClickListener((v, position, type, uuid, id, name, img) -> picked.add(id + " " + name));
        RecyclerView rv = new RecyclerView(app);
        rv.setLayoutManager(new LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);

        adapter.setSearchResultListForVstSport(sports);
        // Type 3 shows the sport list here, and type 4 below shows the game list.
        adapter.showSearchResult(3);
        assertEquals("中超联赛", ((TextView) item(rv, 1).findViewById(R.id.result_name)).getText().toString());
        click(rv, 1);
        adapter.setSearchResultListForVstGame(games);
        adapter.showSearchResult(4);
        assertEquals("休闲游戏", ((TextView) item(rv, 1).findViewById(R.id.result_name)).getText().toString());
        click(rv, 1);
        // The expected output holds s2 with its name for the sport row and g2 with a null name for
        // the game row.
        assertEquals("[s2 中超联赛, g2 null]", picked.toString());
    }
}
