/*
 * Checks the online config client against the local Backend: the first fetch, the 20-minute hold
 * between fetches, the fallback to a CDN file when the server refuses or sends no data, test
 * builds, and how identifiers kept in shared preferences are sent, lapse or are reset. Each test
 * starts with the backend cleared and the config singleton and its last-fetch time reset. fetch
 * calls getOnlineConfig and runs the main thread until the listener adds its next result,
 * formatted "<resultCode> <data>", which the tests compare as strings.
 */
package com.drateno.onlineconfig;

import static com.drateno.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import android.provider.Settings;

import com.drateno.SdkTestSupport;
import com.drateno.sdk.kit.MD5EncodeUtil;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class Yodo1OnlineConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every listener result in order, such as "0 {...}" for fresh data or "-1 " for an
     * unknown app.
     */
    private final List<String> results = new ArrayList<>();
    private Backend backend;

    private final Yodo1OnlineConfigListener listener = new Yodo1OnlineConfigListener() {
        @Override
        public void getDataFinish(int resultCode, String data) {
            results.add(resultCode + " " + data);
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        backend.clear();
        SdkTestSupport.newOnlineConfig();
    }

    /** Fetches the config and returns what the listener got. */
    private String fetch() throws Exception {
        // Remembering the size beforehand makes fetch return only the answer to this call, even
        // when earlier answers are already in the list.
        final int before = results.size();
        Yodo1OnlineConfig.getInstance().getOnlineConfig(listener);
        return await(() -> results.size() > before ? results.get(before) : null);
    }

    /** Clears the time of the last fetch, which holds back another for 20 minutes. */
    private static void twentyMinutesPass() throws Exception {
        // With a last-fetch time of 0, the next getOnlineConfig asks the server again.
        SdkTestSupport.setStatic(Yodo1OnlineConfig.class, "time", 0L);
    }

    /** The last request the backend got, as JSON. */
    private JSONObject lastRequest() throws Exception {
        List<String> requests = backend.requests();
        String last = requests.get(requests.size() - 1);
        // Backend logs each request as host, path and body, so the JSON body starts at the first
        // '{'.
        return new JSONObject(last.substring(last.indexOf('{')));
    }

    @Test
    public void fetchesTheConfigThenKnowsItIsCurrent() throws Exception {
        Yodo1OnlineConfig config = Yodo1OnlineConfig.getInstance();
        config.init(app, "demo_app_key");
        // hasData is false until a fetch has succeeded.
        assertFalse(config.hasData());

        String first = fetch();
        // Result code 0 marks fresh data; substring(2) strips the "0 ".
        assertTrue(first, first.startsWith("0 {"));
        assertEquals("on", new JSONObject(first.substring(2)).getString("Yodo1AnalyticSwitch"));
        assertTrue(backend.requests().get(0).startsWith("config.example /config/getDataV2/ "));
        assertTrue(config.hasData());
        // The default is returned only for a key the config lacks.
        assertEquals("on", config.getConfigParam("Yodo1AnalyticSwitch", "off"));
        assertEquals("backend", config.getConfigParam("device_source", ""));
        assertEquals("fallback", config.getConfigParam("no_such_key", "fallback"));
        // A successful fetch also broadcasts ONLINECONFIG_ACTION to the app.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Yodo1OnlineConfig.ONLINECONFIG_ACTION, broadcast.getAction());

        // within 20 minutes nothing is asked; after that the server finds the data current
        Yodo1OnlineConfig.getInstance().getOnlineConfig(listener);
        // Still one request: a call within 20 minutes sends nothing.
        assertEquals(1, backend.requests().size());
        twentyMinutesPass();
        // Code 10 carries the same data as the first answer, so when the server reports the data
        // current the listener receives the cached copy.
        assertEquals("10 " + first.substring(2), fetch());
        // The repeat request sends the identifiers that the first answer stored, "3" and
        // "cn-east".
        assertEquals("3", lastRequest().getString("data_identifer"));
        assertEquals("cn-east", lastRequest().getString("location_identifer"));
    }

    @Test
    public void aFetchedConfigReplacesTheOneReadBefore() throws Exception {
        Yodo1OnlineConfig config = Yodo1OnlineConfig.getInstance();
        config.init(app, "demo_app_key");
        // an earlier run's config
        JsonCacheUtils.writeJson(app, new JSONObject().put("Yodo1AnalyticSwitch", "off"), "onlineconfig");
        // getConfigParam reads the cached file before any fetch.
        assertEquals("off", config.getConfigParam("Yodo1AnalyticSwitch", "on"));
        fetch();
        assertEquals("on", config.getConfigParam("Yodo1AnalyticSwitch", "off"));
    }

    @Test
    public void aRefusingServerSendsTheFetchToTheCdn() throws Exception {
        Yodo1OnlineConfig.getInstance().init(app, "demo_app_key");
        backend.setRefusing(true);
        // With the server refusing, the fetch goes to the CDN, which is the second request.
        String fromCdn = fetch();
        assertTrue(fromCdn, fromCdn.startsWith("0 {\"Yodo1AnalyticSwitch\""));
        String cdnRequest = backend.requests().get(1);
        assertTrue(cdnRequest, cdnRequest.startsWith("cdn.example /configfiles/"
                + MD5EncodeUtil.MD5Encode("demo_app_key") + ".json"));
        assertTrue(Yodo1OnlineConfig.getInstance().hasData());

        // the CDN's data replaces the cache only when its identifier is greater than the stored one
        JsonCacheUtils.writeJson(app, new JSONObject().put("kept", "yes"), "onlineconfig");
        twentyMinutesPass();
        // The CDN's identifier is not greater than the stored one, so the cached "kept" data is
        // returned unchanged.
        assertEquals("0 {\"kept\":\"yes\"}", fetch());
        // A stored identifier of "2" is lower than the CDN's, so the CDN data replaces the cache
        // again.
        Yodo1SharedPreferences.put(app, "data_identifer", "2");
        twentyMinutesPass();
        assertEquals(fromCdn, fetch());
    }

    @Test
    public void anAnswerWithoutDataSendsTheFetchToTheCdn() throws Exception {
        Yodo1OnlineConfig.getInstance().init(app, "no_data_app_key");
        // The server sends no data and neither does the CDN, so the code is 0 with empty data and
        // nothing is stored.
        assertEquals("0 ", fetch());
        assertTrue(backend.requests().get(1).startsWith("cdn.example /configfiles/"));
        assertFalse(Yodo1OnlineConfig.getInstance().hasData());
    }

    @Test
    public void anUnknownAppGetsNothing() throws Exception {
        Yodo1OnlineConfig.getInstance().init(app, "no_such_app");
        // An unknown app gets code -1 with empty data.
        assertEquals("-1 ", fetch());
        assertFalse(Yodo1OnlineConfig.getInstance().hasData());
    }

    @Test
    public void testBuildUsesTheTestServerWhichKnowsTestDevices() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
        Yodo1OnlineConfig config = Yodo1OnlineConfig.getInstance();
        // The build code must be set before init; with the test build, the request goes to the
        // test server, which recognises the Android id set above as a test device.
        config.setBuildCode(Yodo1OnlineConfig.ENV_BUILD_TEST);
        config.init(app, "demo_app_key");
        assertTrue(fetch().contains("\"is_test_model\":true"));
        assertTrue(backend.requests().get(0).startsWith("config-test.example:8080 /config/getDataV2 "));
        assertEquals("drateno", config.getJsonTestData().getJSONArray("Platform_VideoAd").getString(0));
    }

    @Test
    public void theLocationIdentifierLapsesAfterItsTtl() throws Exception {
        Yodo1OnlineConfig.getInstance().init(app, "demo_app_key");
        fetch();
        // 25 hours is 90,000,000 ms, which moves the stored fetch time back past the location
        // identifier's lifetime.
        long hours25 = 25L * 60 * 60 * 1000;
        Yodo1SharedPreferences.put(app, "timestamp_getdata", String.valueOf(System.currentTimeMillis() - hours25));
        twentyMinutesPass();
        assertTrue(fetch().startsWith("0 "));
        // Once lapsed, both identifiers go out empty or zero, and the answer is full data with
        // code 0.
        assertEquals("", lastRequest().getString("location_identifer"));
        assertEquals("0", lastRequest().getString("data_identifer"));

        twentyMinutesPass();
        // That full answer stores the identifiers again, so the next fetch sends cn-east and gets
        // code 10.
        assertTrue(fetch().startsWith("10 "));
        assertEquals("cn-east", lastRequest().getString("location_identifer"));
    }

    @Test
    public void anotherAppKeyPackageOrVersionStartsTheDataAfresh() throws Exception {
        Yodo1SharedPreferences.put(app, "data_identifer", "3");
        Yodo1SharedPreferences.put(app, "game_appkey", "demo_app_key");
        Yodo1SharedPreferences.put(app, "game_packagename", app.getPackageName());
        // The stored version 0.9 is not the app's, so init resets data_identifer to "0".
        Yodo1SharedPreferences.put(app, "game_version", "0.9");
        Yodo1OnlineConfig.getInstance().init(app, "demo_app_key");
        assertEquals("0", Yodo1SharedPreferences.getString(app, "data_identifer"));

        Yodo1SharedPreferences.put(app, "data_identifer", "3");
        SdkTestSupport.newOnlineConfig();
        // init stored the current key, package and version the first time, so a second init with
        // them keeps "3".
        Yodo1OnlineConfig.getInstance().init(app, "demo_app_key");
        assertEquals("3", Yodo1SharedPreferences.getString(app, "data_identifer"));

        // Each stored value that differs from the current one, whether the app key or the package,
        // also resets the identifier.
        for (String[] previous : new String[][]{{"game_appkey", "other_key"}, {"game_packagename", "other.package"}}) {
            Yodo1SharedPreferences.put(app, previous[0], previous[1]);
            SdkTestSupport.newOnlineConfig();
            Yodo1OnlineConfig.getInstance().init(app, "demo_app_key");
            // The key name is the assertion message, so a failure shows which case broke.
            assertEquals(previous[0], "0", Yodo1SharedPreferences.getString(app, "data_identifer"));
            // The identifier is restored to "3" so that the next case can show another reset.
            Yodo1SharedPreferences.put(app, "data_identifer", "3");
        }
    }
}
