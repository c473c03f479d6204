/*
 * A static front for analytics event reporting that decides, from online config, whether reporting
 * is on and which server it uses, then forwards calls to the shared Yodo1SensorHelper. init has to
 * run first because it sets the enabled flag that every other method checks. Before init, or when
 * the switch is off, each call returns at once, and the id getters return an empty string. track
 * adds the report fields from online config to the caller's properties before sending.
 */
package com.drateno.sensor;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.onlineconfig.OnlineConfigManager;
import com.drateno.sdk.kit.Logger;
import com.drateno.sdk.kit.LocalStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1Sensor {

    private static final String TAG = "[Yodo1Sensor] ";
    private static final String DEFAULT_PRODUCTION_URL = "https://sensors.analytics.example/sa?project=production";
    private static final String DEFAULT_DEV_URL = "https://sensors.analytics.example/sa?project=default ";

    private static final String KEY_SENSORS_SWITCH = "Sensors_Switch";
    private static final String KEY_SENSORS_SWITCH_DEBUG_MODE = "Sensors_Switch_DebugMode";
    private static final String KEY_SENSORS_SERVER_URL = "Sensors_ServerUrl";

    /**
     * The helper's own initialized flag, not enabled, is what stops init from running its setup
     * twice.
     */
    private static Yodo1SensorHelper helper = Yodo1SensorHelper.getInstance();

    /**
     * Set only by init, so until init runs every public method does nothing.
     */
    private static boolean enabled = false;

    private static boolean isEnabled() {
        // The switch defaults to on, and the comparison is exact and case-sensitive: any other
        // value, such as off or On, turns reporting off.
        String result = OnlineConfigManager.getInstance().getConfigValue(KEY_SENSORS_SWITCH, "on");
        return result.equals("on");
    }

    private static boolean isDebugMode() {
        // Debug mode defaults to off, and only the exact value on enables it.
        String result = OnlineConfigManager.getInstance().getConfigValue(KEY_SENSORS_SWITCH_DEBUG_MODE, "off");
        Logger.log(TAG, "The sensor debugMode enabled = " + result);
        return result.equals("on");
    }

    private static boolean isLocalProductionEvn(Context context) {
        // Only the exact stored string true selects production. A missing value counts as not
        // production.
        String result = LocalStorage.getValue(context, "LocalIsSensorProduction");
        Logger.log(TAG, "isLocalProductionEvn isProduction = " + result);
        return TextUtils.equals(result, "true");
    }

    private static String getServerUrl(Context context) {
        // A URL set in online config wins in both cases. The local production flag only chooses
        // which default is used when the config has no URL.
        if (isLocalProductionEvn(context))
            return OnlineConfigManager.getInstance().getConfigValue(KEY_SENSORS_SERVER_URL, DEFAULT_PRODUCTION_URL);
        return OnlineConfigManager.getInstance().getConfigValue(KEY_SENSORS_SERVER_URL, DEFAULT_DEV_URL);
    }

    public static void init(Context context) {
        Logger.log("[Yodo1Sensor] The Yodo1Sensor init  method is called...");
        // Returns before touching enabled when the helper is already set up, so a second init
        // keeps the first call's decision.
        if (helper.isInitialized())
            return;
        if (isEnabled()) {
            enabled = true;
            Logger.log("[Yodo1Sensor] The sensor is turn on....");
            String url = getServerUrl(context);
            // An empty URL leaves enabled true but the helper uninitialized. The helper's own
            // checks then make forwarded calls log and return.
            if (TextUtils.isEmpty(url))
                return;
            helper.init(context, url, isDebugMode());
        } else {
            enabled = false;
            Logger.log("[Yodo1Sensor] The sensor is turn off....");
        }
    }


    public static void destroy() {
        if (!enabled)
            return;
        Logger.log("[Yodo1Sensor] The onDestroy of activity life cycle method is called...");
        helper.onDestroy();
    }

    public static void track(String eventName, JSONObject param) {
        if (!enabled) return;
        Logger.log("[Yodo1Sensor] The track method is called...");
        // Report fields are written into the caller's own object and replace any entry that has
        // the same key.
        appendReportFields(param);
        helper.track(eventName, param);
    }

    public static void profileSet(JSONObject properties) {
        if (!enabled)
            return;
        Logger.log("[Yodo1Sensor] The profileSet method is called...");
        helper.profileSet(properties);
    }

    public static String getLoginId() {
        if (!enabled) return "";
        Logger.log("[Yodo1Sensor] The getLoginId method is called...");
        return helper.getLoginId();
    }

    public static String getAnonymousId() {
        if (!enabled) return "";
        Logger.log("[Yodo1Sensor] The getAnonymousId method is called...");
        return helper.getAnonymousId();
    }

    public static void login(String loginID) {
        if (!enabled) return;
        Logger.log("[Yodo1Sensor] The login method is called...");
        helper.login(loginID);
    }

    public static void loginOut() {
        if (!enabled) return;
        Logger.log("[Yodo1Sensor] The loginOut method is called...");
        helper.loginOut();
    }

    public static void trackAppStartup() {
        if (!enabled) {
            return;
        }
        JSONObject properties = new JSONObject();

        // A startup event is sent and a timer named end is started. trackAppQuit ends that timer,
        // so it should follow this call.
        track("startup", properties);
        helper.trackTimerStart("end");
        Logger.log("[Yodo1Sensor]  track event : startup");
    }

    public static void trackAppQuit() {
        if (!enabled) return;
        JSONObject properties = new JSONObject();
        helper.trackTimerEnd("end", properties);
        Logger.log("[Yodo1Sensor]  track event : end");
    }

    private static void appendReportFields(JSONObject properties) {
        JSONArray array = OnlineConfigManager.getInstance().getReportFields();
        if (array == null)
            return;
        // Each entry is read as an object with key and value. An entry with no key or an empty key
        // is skipped. An entry without a value is put with null, which in Android's org.json
        // removes that key. A malformed entry throws JSONException, which is printed, and the loop
        // moves on to the next entry.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = null;
            try {
                object = array.getJSONObject(i);
                String key = null;
                if (object.has("key")) {
                    key = object.getString("key");
                }
                String value = null;
                if (object.has("value")) {
                    value = object.getString("value");
                }
                if (TextUtils.isEmpty(key))
                    continue;
                properties.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
