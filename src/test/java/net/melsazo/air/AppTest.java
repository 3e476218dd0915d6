/*
 * Robolectric tests drive MainActivity and ForecastActivity end to end against a local HTTPS
 * FeedServer that serves files from a per-test temporary folder. Each test first writes the JSON
 * the screens will fetch (api/data/air.json for readings, air/api/data/cast.json for forecasts),
 * then starts a screen and reads its rows through Launcher.rows and texts, which idle the main
 * looper until the list fills. The server starts on the rule's folder before each test and stops
 * after it. It rereads a file on each request, so rewriting a file between pulls changes what the
 * next refresh gets.
 */
package net.melsazo.air;

import static feed.Launcher.rows;
import static feed.Launcher.texts;
import static feed.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import feed.FeedServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The app's jobs, each through its own screens, with the feed stand-in serving the test's files. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Key order of each air.json item; the tests expect list rows in this same order, each showing
     * the upper-cased name.
     */
    private static final String[] REGIONS = {"seoul", "busan", "daegu", "incheon", "gwangju", "daejeon", "ulsan",
            "gyeonggi", "gangwon", "chungbuk", "chungnam", "jeonbuk", "jeonnam", "gyeongbuk", "gyeongnam", "jeju", "sejong"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FeedServer server;

    @Before
    public void startFeed() throws Exception {
        server = new FeedServer(folder.getRoot().toPath());
    }

    @After
    public void stopFeed() {
        // FeedServer.stop calls stop(0), freeing the port before the next test binds it again.
        server.stop();
    }

    private void feed(String path, String json) throws Exception {
        // The path is relative to the folder root and equals the URL path the app requests.
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        // Overwrites any earlier content, so a test can change the feed between pulls.
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** air.json with the given readings, in the order of REGIONS, the others 0. */
    private void air(String dataTime, int... pm) throws Exception {
        // For air("t", 30) the item becomes {"dataTime":"t","seoul":"30","busan":"0",...};
        // readings are written as JSON strings.
        StringBuilder item = new StringBuilder("{\"dataTime\":\"" + dataTime + "\"");
        for (int i = 0; i < REGIONS.length; i++) {
            // Regions beyond the given readings get 0.
            item.append(",\"").append(REGIONS[i]).append("\":\"").append(i < pm.length ? pm[i] : 0).append('"');
        }
        feed("api/data/air.json", "{\"response\":{\"body\":{\"items\":[" + item + "}]}}}");
    }

    @Test
    public void mainShowsReadingsInOrderAndRefreshes() throws Exception {
        // Readings 1 to 17 make row i show i + 1, all in the lowest band.
        air("2026-12-18 10:00", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        List<View> rows = rows(main);

        assertEquals(main.getString(R.string.app_data_time) + " : 2026-12-18 10:00",
                ((TextView) main.findViewById(R.id.txtDataTime)).getText().toString());
        assertEquals(17, rows.size());
        for (int i = 0; i < 17; i++) {
            // The row text is passed as the failure message, so a mismatch shows the whole row.
            assertTrue(texts(rows.get(i)), texts(rows.get(i)).endsWith("(" + REGIONS[i].toUpperCase() + ") | 좋음 / " + (i + 1)));
        }

        air("2026-12-18 11:00", 100);
        refresh(main);
        RecyclerView list = main.findViewById(R.id.recycler);
        // The result is not checked here; if it timed out, the next assertEquals fails instead.
        waitFor(() -> texts(list.getChildAt(0)).equals("서울(SEOUL) | 나쁨 / 100"));
        assertEquals("서울(SEOUL) | 나쁨 / 100", texts(list.getChildAt(0)));
        // Only seoul was given a reading, so every other region now reads 0.
        assertEquals("부산(BUSAN) | 좋음 / 0", texts(rows(main).get(1)));

        // A second pull before the first fetch ends still gives one row per region.
        refresh(main);
        // Two pulls in a row, to check that overlapping fetches do not add duplicate rows.
        refresh(main);
        // Four log lines starting with "시간" are expected: the launch fetch plus the three pulls so
        // far.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("로그").stream().filter(log -> log.msg.startsWith("시간")).count() == 4));
        assertEquals(17, rows(main).size());

        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Pulls the screen's list down. */
    private static void refresh(Activity screen) throws Exception {
        // Reads the private mListener field to fire the same callback a swipe would; this breaks
        // if the library renames the field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.layoutSwipe))).onRefresh();
    }

    @Test
    public void bandsSetLabelAndBarColourTogether() throws Exception {
        // Readings on each side of the band edges 30/31, 80/81 and 150/151.
        air("t", 30, 31, 80, 81, 150, 151);
        List<View> rows = rows(Robolectric.setupActivity(MainActivity.class));
        String[] levels = {"좋음", "보통", "보통", "나쁨", "나쁨", "매우나쁨"};
        int[] colours = {Color.rgb(50, 161, 255), Color.rgb(0, 199, 60), Color.rgb(0, 199, 60),
                Color.rgb(253, 155, 90), Color.rgb(253, 155, 90), Color.rgb(255, 89, 89)};
        int[] pm = {30, 31, 80, 81, 150, 151};
        for (int i = 0; i < 6; i++) {
            View row = rows.get(i);
            assertEquals(levels[i] + " / " + pm[i], ((TextView) row.findViewById(R.id.txtLevel)).getText().toString());
            ProgressBar bar = row.findViewById(R.id.progressbar);
            // The bar's progress is the raw reading, not a band.
            assertEquals(pm[i], bar.getProgress());
            assertEquals(colours[i], bar.getProgressTintList().getDefaultColor());
        }
    }

    @Test
    public void unreadableFeedOnlyLogsAndLeavesListEmpty() throws Exception {
        // One body that is not JSON and one that parses but has no items.
        for (String json : new String[] {"not json", "{\"response\":{\"body\":{}}}"}) {
            // Clears the logs so an ERROR from the previous pass cannot satisfy the wait.
            ShadowLog.reset();
            feed("api/data/air.json", json);
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            assertTrue(waitFor(() -> ShadowLog.getLogsForTag("로그").stream().anyMatch(log -> log.type == Log.ERROR)));
            // Reads the item count directly, because rows would wait ten seconds for children that
            // never appear.
            assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter().getItemCount());
        }
    }

    /** Taps imgMenu, chooses the item and gives the dialog that it shows. */
    private static Dialog menu(MainActivity main, int item) {
        main.findViewById(R.id.imgMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not shown under Robolectric, so its click listener is called directly with
        // the chosen item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void menuShowsLevelGuide() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Dialog level = menu(main, R.id.menu1);
        // getRootView lets texts search the whole dialog, not just the OK button.
        assertTrue(texts(level.findViewById(R.id.txtOk).getRootView()).contains(main.getString(R.string.level_very_bad)));
        level.findViewById(R.id.txtOk).performClick();
        assertFalse(level.isShowing());
    }

    @Test
    public void menuShowsAbout() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Dialog about = menu(main, R.id.menu2);
        assertEquals(main.getString(R.string.app_about_title3) + " 1.0.2",
                ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        about.findViewById(R.id.txtOk).performClick();
        assertFalse(about.isShowing());
    }

    /**
     * totalCount goes in %d and the comma-joined items in %s.
     */
    private static final String CAST = "{\"response\":{\"body\":{\"totalCount\":%d,\"items\":[%s]}}}";

    private static String cast(String dataTime, String overall, String cause) {
        return "{\"dataTime\":\"" + dataTime + "\",\"informOverall\":\"" + overall + "\",\"informCause\":\"" + cause + "\"}";
    }

    @Test
    public void forecastListsOneRowPerTime() throws Exception {
        // Three items, two sharing time t1; the expected rows keep only the first per time and
        // drop the bracketed prefixes.
        feed("air/api/data/cast.json", String.format(CAST, 3, cast("t1", "[a] first", "[b] why") + ","
                + cast("t1", "[a] second", "[b] other") + "," + cast("t2", "[c] third", "[d] because")));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.imgForecast).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ForecastActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, as the app itself would start it.
        ForecastActivity forecast = Robolectric.buildActivity(ForecastActivity.class, intent).setup().get();
        List<View> rows = rows(forecast);
        assertEquals(2, rows.size());
        assertEquals("t1 | first | why", texts(rows.get(0)));
        assertEquals("t2 | third | because", texts(rows.get(1)));

        // A second pull before the first response comes still gives one row per time.
        refresh(forecast);
        refresh(forecast);
        // "3" is the totalCount; three such logs are expected: the launch fetch plus the two
        // pulls.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("로그").stream().filter(log -> log.msg.equals("3")).count() == 3));
        assertEquals(2, rows(forecast).size());

        forecast.findViewById(R.id.imgBack).performClick();
        assertTrue(forecast.isFinishing());
    }

    @Test
    public void forecastWithoutDataShowsDialogThatClosesScreen() throws Exception {
        // An empty items array with totalCount 0.
        feed("air/api/data/cast.json", String.format(CAST, 0, ""));
        ForecastActivity forecast = Robolectric.setupActivity(ForecastActivity.class);
        // The dialog appears only after the fetch completes on the looper, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.txtOk).performClick();
        assertFalse(dialog.isShowing());
        // Pressing OK both dismisses the dialog and finishes the screen.
        assertTrue(forecast.isFinishing());
    }
}
