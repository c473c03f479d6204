package com.drateno.onlineconfig;

import static com.drateno.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.drateno.SdkTestSupport;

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
        final int before = results.size();
        Yodo1OnlineConfig.getInstance().getOnlineConfig(listener);
        return await(() -> results.size() > before ? results.get(before) : null);
    }

    /** Clears the time of the last fetch, which holds back another for 20 minutes. */
    private static void twentyMinutesPass() throws Exception {
        SdkTestSupport.setStatic(Yodo1OnlineConfig.class, "time", 0L);
    }

    /** The last request the backend got, as JSON. */
    private JSONObject lastRequest() throws Exception {
        List<String> requests = backend.requests();
        String last = requests.get(requests.size() - 1);
        return new JSONObject(last.substring(last.indexOf('{')));
    }

    @Test
    public void fetchesTheConfigThenKnowsItIsCurrent() throws Exception {
        Yodo1OnlineConfig config = Yodo1OnlineConfig.getInstance();
        config.init(app, "demo_app_key");
        assertFalse(config.hasData());

        String first = fetch();
        assertTrue(first, first.startsWith("0 {"));
        assertEquals("on", new JSONObject(first.substring(2)).getString("Yodo1AnalyticSwitch"));
        assertTrue(backend.requests().get(0).startsWith("config.example /config/getDataV2/ "));
        assertTrue(config.hasData());
        assertEquals("on", config.getConfigParam("Yodo1AnalyticSwitch", "off"));
        assertEquals("backend", config.getConfigParam("device_source", ""));
        assertEquals("fallback", config.getConfigParam("no_such_key", "fallback"));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Yodo1OnlineConfig.ONLINECONFIG_ACTION, broadcast.getAction());

        // within 20 minutes nothing is asked; after that the server finds the data current
        Yodo1OnlineConfig.getInstance().getOnlineConfig(listener);
        assertEquals(1, backend.requests().size());
        twentyMinutesPass();
        assertEquals("10 " + first.substring(2), fetch());
        assertEquals("3", lastRequest().getString("data_identifer"));
        assertEquals("cn-east", lastRequest().getString("location_identifer"));
    }
}
