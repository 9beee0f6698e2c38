/*
 * Feeds recognizer JSON results, written with single quotes, through say() into a DongleService
 * started in setUp, and checks what follows: launched activities, toasts, search queries, download
 * dialogs, control broadcasts and the weather card fields read by reflection. The weather tests
 * build their input with weather() from a shared slot value that holds one today block, seven
 * hourly entries and seven future days. Which card shows is read from mLastDisplay: 1 for the
 * today card and 2 for the future card.
 */
package com.dallavo.remoter.sp.speech;

import static com.dallavo.remoter.sp.VoiceTestSupport.field;
import static com.dallavo.remoter.sp.VoiceTestSupport.idle;
import static com.dallavo.remoter.sp.VoiceTestSupport.item;
import static com.dallavo.remoter.sp.VoiceTestSupport.layout;
import static com.dallavo.remoter.sp.VoiceTestSupport.onScreen;
import static com.dallavo.remoter.sp.VoiceTestSupport.press;
import static com.dallavo.remoter.sp.VoiceTestSupport.say;
import static com.dallavo.remoter.sp.VoiceTestSupport.sent;
import static com.dallavo.remoter.sp.VoiceTestSupport.startService;
import static com.dallavo.remoter.sp.VoiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.VoiceTestSupport;
import com.dallavo.remoter.sp.service.DongleService;
import com.dallavo.remoter.sp.utils.SearchClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/** App service (open, close, download offers) and the weather cards, from the recognizer's JSON to the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VoiceTestSupport.WithApps.class)
public class VoiceAppAndWeatherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DongleService service;

    @Before
    public void setUp() throws Exception {
        service = startService();
    }

    /**
     * Reads the text of a TextView held in a private field of the service.
     */
    private String text(String field) throws Exception {
        return ((TextView) layout(service, field)).getText().toString();
    }

    @Test
    public void appOpensByNameAndCloseIsRefused() throws Exception {
        // A bare input naming the app opens it, just as a semantic open action does.
        say(service, "{'result':{'input':'优酷'}}");
        assertEquals("com.youku.tv.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        say(service, "{'result':{'rec':'打开 优酷','post':{'sem':{'service':'app','action':'open','appname':'优酷'}}}}");
        assertEquals("com.youku.tv.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The shown text is the rec string with its space removed, wrapped in quotes and spaces.
        assertEquals("“ 打开优酷 ”", text("mPartialResult"));

        say(service, "{'result':{'rec':'关闭优酷','post':{'sem':{'service':'app','action':'close','appname':'优酷'}}}}");
        // A close action starts nothing and only shows the not-supported toast.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("暂不支持该功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyAndUnlaunchableAppAreQueriedWithoutCrash() throws Exception {
        Object dispatcher = field(service, "mSemanticsHandler");
        List<String> queries = new CopyOnWriteArrayList<>();
        Field searcher = dispatcher.getClass().getDeclaredField("vstSearcher");
        searcher.setAccessible(true);
        // The dispatcher's search client is swapped for one that records each request body and
        // then sends it on as before.
        searcher.set(dispatcher, new SearchClient() {
            @Override
            public String search(String json) throws IOException {
                queries.add(json);
                return super.search(json); // the stand-in server finds no movies for either
            }
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run, and the
        // finally block puts back the earlier handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            say(service, "{'result':{'rec':'播放历史','post':{'sem':{'service':'app','action':'open','appname':'播放历史'}}}}");
            // One spoken request for play history must lead to two queries: a history-record
            // input, then a query operation.
            waitFor(() -> queries.size() == 2);
            assertEquals(Arrays.asList("{\"input\":\"历史记录\"}", "{\"input\":\"播放历史\",\"operate\":\"query\"}"), queries);
            ((ExecutorService) field(dispatcher, "executor")).submit(() -> { }).get();
            // Waiting for an empty task on the executor and then running 300 ms of the main looper
            // gives both background and posted work time to throw.
            idle(300);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }

    private String latestDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void missingLiveAndVideoAppsAreOfferedForDownload() throws Exception {
        // The missing-app checks need the supported-app list, so the test waits for it to load.
        waitFor(() -> field(service, "mSupportApkList"));
        say(service, "{'result':{'input':'中央一台','semantics':{'request':{'domain':'中控','param':{'电视台':'CCTV1'}}}}}");
        assertEquals("直播应用还没有下载", latestDialogTitle());
        assertEquals("{\"input\":\"中央一台\",\"channel_name\":\"CCTV1\"}",
                shadowOf(app).getBroadcastIntents().get(0).getStringExtra("data"));
        say(service, "{'result':{'input':'五频道','semantics':{'request':{'domain':'中控','param':{'频道':'5'}}}}}");
        // A channel number is sent as channel_id on the live-control action.
        assertEquals("{\"input\":\"五频道\",\"channel_id\":\"5\"}", sent("com.dallavo.remoter.vst.live.control", "data"));

        // a VST list from the stand-in server; picking an entry without the video app offers that app
        say(service, "{'result':{'rec':'电影','post':{'sem':{'service':'vstCategory','action':'电影'}}}}");
        RecyclerView list = (RecyclerView) layout(service, "mResultRecyclerView");
        // The list fills from a background search, so the test polls until it has at least one
        // item.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        item(list, 0).performClick();
        assertEquals("点播应用还没有下载", latestDialogTitle());
    }

    /**
     * The param goes into the semantics request, inputDate into the sds NLU date, and slotVal
     * becomes the single macts slot value.
     */
    private static String weather(String param, String inputDate, String slotVal) {
        return ("{'result':{'input':'天气','semantics':{'request':{'domain':'天气','param':{" + param + "}}},"
                + "'sds':{'log':{'input':{'nlu':{'semantics':{'request':{'param':{'日期':'" + inputDate + "'}}}}},"
                + "'output':{'macts':[{'slot_val':" + slotVal + "}]}}}}}");
    }

    private static final String SLOT_VAL = "{'today':{'date':'12月17日 周四','weather':'晴','wind':'北风3级','temperature':'-2~6℃',"
            + "'air':{'AQI':'50','AQL':'优','city':'上海'}},"
            + "'we1hourForecast':{'hour48':[" + hours() + "]},"
            + "'future':[" + days() + "]}";

    private static String hours() {
        // Hour h gives processTime hour 1h (10 to 16) and temperature h, so the first entry shows
        // 10:00 and 0.
        StringBuilder sb = new StringBuilder();
        for (int h = 0; h < 7; h++) {
            sb.append(h == 0 ? "" : ",").append("{'processTime':'2026-12-17T1").append(h).append(":00:00+08:00','temperature':").append(h).append('}');
        }
        return sb.toString();
    }

    private static String days() {
        // Day d gives a date ending 2d and a temperature range of 1 to d; each entry is cloudy.
        StringBuilder sb = new StringBuilder();
        for (int d = 0; d < 7; d++) {
            sb.append(d == 0 ? "" : ",").append("{'date':'2026-12-2").append(d).append("','temperature':'1~").append(d).append("℃','weather':'多云'}");
        }
        return sb.toString();
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void weatherShowsTodayAndFutureCards() throws Exception {
        press(service); // the voice key: the overlay shows
        // Putting today's date in the param selects the today card, even though the sds date is an
        // earlier one.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        say(service, weather("'日期':'" + today + "','城市':'北京'", "20000101", SLOT_VAL));
        assertEquals("北京", text("mCityText"));
        // 0℃ matches only the first hourly entry's temperature, not the today range.
        assertEquals("0℃", text("mCurTemperature"));
        assertEquals("12月17日 周四", text("mDateText"));
        // The summary joins the weather, wind, temperature range, AQI and AQL.
        assertEquals("今天晴, 北风3级, 气温:-2~6℃, 空气质量指数:50, 优。", text("mWeatherContent"));
        RecyclerView hours = (RecyclerView) layout(service, "mCome7HourList");
        assertEquals(7, hours.getAdapter().getItemCount());
        assertEquals("10:00", ((TextView) item(hours, 0).findViewById(R.id.forecast_time)).getText().toString());
        assertEquals(1, layout(service, "mLastDisplay")); // the today card was shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the recognized text has risen above the card
        // After a second of animation, the recognized text must sit clear of the today card on
        // screen.
        assertFalse(Rect.intersects(onScreen((View) layout(service, "mPartialResult")), onScreen((View) layout(service, "mMainLayoutToday"))));

        // no date in the param: the date of the sds input is used, and the city comes from the air data
        say(service, weather("", "20000101", SLOT_VAL));
        assertEquals("上海", text("mFutureCityText"));
        RecyclerView days = (RecyclerView) layout(service, "mFutureRecyclerView");
        assertEquals(7, days.getAdapter().getItemCount());
        assertEquals("12-20", ((TextView) item(days, 0).findViewById(R.id.future_date)).getText().toString());
        assertEquals(2, layout(service, "mLastDisplay")); // the future card was shown
    }

    @Test
    public void weatherAfterMidnightAndWithoutCityOrAirData() throws Exception {
        press(service);
        Field started = DongleService.class.getDeclaredField("mCurDate");
        started.setAccessible(true);
        // The service's stored start date is set to an earlier day, and a param date of today must
        // still select the today card.
        started.set(service, "20000101"); // the service has run since an earlier day
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        say(service, weather("'日期':'" + today + "'", "20000101", SLOT_VAL));
        assertEquals(1, layout(service, "mLastDisplay")); // still the today card

        // no city asked and no air data: both cards show, without a city
        String noAir = SLOT_VAL.replace(",'air':{'AQI':'50','AQL':'优','city':'上海'}", "");
        say(service, weather("'日期':'" + today + "'", "20000101", noAir));
        // Without air data, the summary ends after the temperature range.
        assertEquals("今天晴, 北风3级, 气温:-2~6℃", text("mWeatherContent"));
        // With no date in the param, the future card shows even though no city is known.
        say(service, weather("", "20000101", noAir));
        assertEquals(2, layout(service, "mLastDisplay"));
    }
}
