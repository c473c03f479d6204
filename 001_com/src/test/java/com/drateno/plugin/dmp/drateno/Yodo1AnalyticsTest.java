/*
 * Robolectric tests of the analytics SDK against a local Backend that records each upload request
 * and the events it carried. Before each test the backend is cleared, online config and analytics
 * state are made afresh, Wi-Fi is connected and the online config is initialised. The tests then
 * drive initSDK, onEvent, onResume and onPause, and read back the stored rows through the DAO and
 * the session values kept in shared preferences. Events are stored and uploaded off the calling
 * thread, so the tests wait with await and a check that returns null until the expected state is
 * reached.
 */
package com.drateno.plugin.dmp.drateno;

import static com.drateno.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.drateno.SdkTestSupport;
import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.plugin.dmp.drateno.constants.AnalyticsInfo;
import com.drateno.plugin.dmp.drateno.db.Yodo1UtilDao;
import com.drateno.plugin.dmp.drateno.helper.Yodo1AnalyticsManage;
import com.drateno.plugin.dmp.drateno.open.Yodo1Analytics;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class Yodo1AnalyticsTest {

    private Backend backend;
    private Activity activity;
    /**
     * Reads the table the SDK stores events in; a row stays there until an upload that carried it
     * is answered.
     */
    private Yodo1UtilDao rows;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Cleared so that requests and events from an earlier test don't count in this one.
        backend.clear();
        SdkTestSupport.newOnlineConfig();
        // Fresh analytics state for each test; the session test also calls this mid-test to act as
        // the next run of the app.
        SdkTestSupport.newAnalytics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The uploads these tests wait for go out over a connected network, set here to Wi-Fi.
        SdkTestSupport.connect(activity, ConnectivityManager.TYPE_WIFI);
        Yodo1OnlineConfig.getInstance().init(activity, "demo_app_key");
        rows = new Yodo1UtilDao(activity);
    }

    @After
    public void stopTimers() {
        // Ends the session a test may have resumed, so nothing of it carries into the next test.
        Yodo1Analytics.onPause(activity);
    }

    private long awaitRows(final long count) throws Exception {
        // The check yields null while the row count differs, so await keeps waiting, and yields
        // count once it matches.
        return await(() -> rows.getLines() == count ? count : null);
    }

    /** Whether a thread that onEvent started is still alive. */
    private static boolean anEventThreadRuns() {
        // Scans the stack of every live thread for a frame of a nested or anonymous class of the
        // manage helper, which is how the threads that onEvent starts are found.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(Yodo1AnalyticsManage.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void initSdkUploadsTheLaunch() throws Exception {
        Yodo1Analytics.initSDK(activity, "demo_app_key");
        // The first recorded event is the launch that initSDK uploads.
        List<JSONObject> events = await(() -> backend.events().isEmpty() ? null : backend.events());
        JSONObject launch = events.get(0).getJSONObject("launch");
        assertEquals("android", launch.getString("os"));
        assertEquals(activity.getPackageName(), launch.getString("bundle_id"));
        assertEquals("Default", launch.getString("channel"));
        // A request is logged as host, path, then the JSON body, whose first field is the app key
        // given to init.
        assertTrue(backend.requests().get(0).startsWith("analytics.example /log/event {\"game_appkey\":\"demo_app_key\""));
        // Once its upload is answered the launch row is removed, so the table empties.
        awaitRows(0);

        Yodo1Analytics.onEvent("InterstitialAdShow", "admob", "success");
        Yodo1Analytics.onEvent("InterstitialAdShow", "admob", "click");
        // One row per event, even for the same event id with different results.
        awaitRows(2);
        // each event is stored by a thread of its own, so the two rows may come in either order
        List<String> data = new ArrayList<>();
        for (AnalyticsInfo row : rows.queryAllAnalyticsInfo()) {
            data.add(row.getEvent_data());
        }
        assertTrue(data.contains("{\"AdvertCode\":\"admob\",\"Result\":\"click\"}"));
        // Waits until no event thread is left, so none can write into the next test's table.
        await(() -> anEventThreadRuns() ? null : true);
    }

    @Test
    public void anEventStoredWhileAnUploadIsUnderwayWaitsForTheNext() throws Exception {
        Yodo1Analytics.initSDK(activity, "demo_app_key");
        Yodo1Analytics.onEvent("VideoAdShow", "admob", "success");
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, for the launch and event
        // rows; it does not fail if the count never reaches 2.
        for (int i = 0; i < 500 && rows.getLines() < 2; i++) {
            Thread.sleep(20);
        }
        // the upload's answer reaches the main thread only now
        awaitRows(1);
        // The answered upload removed only the launch it carried; the event row stored meanwhile
        // is left for the next upload.
        assertEquals("VideoAdShow", rows.queryAllAnalyticsInfo().get(0).getEventid());
    }

    @Test
    public void aRefusedUploadKeepsTheRowsForTheNext() throws Exception {
        // With uploads refused, the launch row must stay in the table.
        backend.setRefusing(true);
        Yodo1Analytics.initSDK(activity, "demo_app_key");
        await(() -> backend.requests().isEmpty() ? null : true);
        // Exactly the launch row remains after the refused request.
        assertEquals(1, rows.getLines());

        // a new session, after over half an hour, stores its launch and uploads both
        backend.setRefusing(false);
        SdkTestSupport.fiveMinutesPass();
        // terminaltime is moved 31 * 60 * 1000 = 1,860,000 ms back, past the half-hour limit, so
        // onResume starts a new session and stores a second launch.
        Yodo1SharedPreferences.put(activity, "terminaltime", String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000));
        Yodo1Analytics.onResume(activity);
        // Both launches, the kept one and the new one, reach the backend, and then the table
        // empties.
        await(() -> backend.events().size() == 2 ? true : null);
        awaitRows(0);
    }

    @Test
    public void resumeAndPauseKeepTheSessionAndItsDuration() throws Exception {
        Yodo1Analytics.initSDK(activity, "demo_app_key");
        Yodo1Analytics.onResume(activity);
        String session = Yodo1SharedPreferences.getString(activity, "sessionid");
        // The launch row stored by initSDK carries the session id kept in shared preferences.
        assertEquals(session, rows.queryAllAnalyticsInfo().get(0).getSessionid());
        Thread.sleep(50);
        Yodo1Analytics.onPause(activity);
        long duration = Long.parseLong(Yodo1SharedPreferences.getString(activity, "duration"));
        // duration sums the resumed time in milliseconds, so a 50 ms sleep between resume and
        // pause gives at least 50.
        assertTrue(duration >= 50);
        long launches = rows.getLines();

        Yodo1Analytics.onResume(activity);
        Thread.sleep(50);
        Yodo1Analytics.onPause(activity);
        assertEquals(session, Yodo1SharedPreferences.getString(activity, "sessionid"));
        assertTrue(Long.parseLong(Yodo1SharedPreferences.getString(activity, "duration")) >= duration + 50);
        // A short pause keeps the session id, adds the second stretch to duration and stores no
        // new launch row.
        assertEquals(launches, rows.getLines());

        // the next run's launch names this session and its duration
        String lastDuration = Yodo1SharedPreferences.getString(activity, "duration");
        // Reset as for a new run; initSDK then stores its launch at index launches, and that row's
        // terminal JSON names the last session and its duration.
        SdkTestSupport.newAnalytics();
        Yodo1Analytics.initSDK(activity, "demo_app_key");
        JSONObject terminal = new JSONObject(rows.queryAllAnalyticsInfo().get((int) launches).getTerminal());
        assertEquals(session, terminal.getString("sessionid"));
        assertEquals(lastDuration, terminal.getString("duration"));
    }

    @Test
    public void aPauseOfOverHalfAnHourStartsANewSession() throws Exception {
        Yodo1Analytics.initSDK(activity, "demo_app_key");
        Yodo1Analytics.onResume(activity);
        Yodo1Analytics.onPause(activity);
        String session = Yodo1SharedPreferences.getString(activity, "sessionid");
        String duration = Yodo1SharedPreferences.getString(activity, "duration");
        long launches = rows.getLines();

        // Set 1,860,000 ms, 31 minutes, before now, which is over the half-hour that keeps a
        // session.
        long ended = System.currentTimeMillis() - 31 * 60 * 1000;
        Yodo1SharedPreferences.put(activity, "terminaltime", String.valueOf(ended));
        Yodo1Analytics.onResume(activity);
        assertNotEquals(session, Yodo1SharedPreferences.getString(activity, "sessionid"));
        // The new session stores one more launch row, whose terminal JSON names the ended session.
        assertEquals(launches + 1, rows.getLines());
        JSONObject terminal = new JSONObject(rows.queryAllAnalyticsInfo().get((int) launches).getTerminal());
        assertEquals(session, terminal.getString("sessionid"));
        assertEquals(duration, terminal.getString("duration"));
    }
}
