/*
 * Fetches a remote JSON configuration for one app key, keeps it in a cache file, in preferences
 * and in memory, and announces each delivery by broadcast. init must run first: it stores the app
 * key, the context and the channel and SDK metadata, and it resets the stored data identifier
 * whenever the app key, package or version changed. initConfig records the last known location for
 * later requests. getOnlineConfig(listener) runs at most once per 20 minutes and posts a signed
 * request on its own Looper thread. Error code 0 stores the answer, code 10 reuses the cache, and
 * any other result falls back to a CDN file that is used only if its data identifier is newer.
 * getJsonData and getConfigParam then read from memory or the cache file.
 */
package com.drateno.onlineconfig;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import com.drateno.android.ops.net.HttpListener;
import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.android.ops.net.Yodo1RequestListener;
import com.drateno.android.ops.net.Yodo1SDKResponse;
import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.RequestMethod;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.sdk.kit.MD5EncodeUtil;
import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1CommonUtils;
import com.drateno.sdk.kit.Yodo1DeviceUtils;
import com.drateno.sdk.kit.Yodo1PermissonUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class Yodo1OnlineConfig {

    private static final String TAG = "[Yodo1OnlineConfig] ";

    /**
     * Action of the broadcast sent by sendMsg once config data has been handed to a listener;
     * receivers learn only that new data exists and must read it through getJsonData.
     */
    public static final String ONLINECONFIG_ACTION = "cn.drateno.broadcastreceiverregister.OnlineConfig";

    /**
     * Values for setBuildCode; only an exact, case-sensitive "test" picks the test endpoint, and
     * any other value, null included, picks production.
     */
    public static final String ENV_BUILD_PRODUCTION = "product";
    public static final String ENV_BUILD_TEST = "test";

    /**
     * The file holds only the "data" object of an answer; for a server answer, is_test_model and
     * device_source are added to it first.
     */
    private static final String KEY_CACHE_FILE_JSON = "onlineconfig";// 缓存json数据文件的file名字

    private static final String URL_ONLINECONFIG_PRODUCT = "https://config.example/config/getDataV2/";
    private static final String URL_ONLINECONFIG_TEST = "http://config-test.example:8080/config/getDataV2";

    /**
     * The file name under this base is the MD5Encode result of appKey followed by ".json", built
     * in the CDN request method.
     */
    private static final String URL_ONLINECONFIG_CDN = "https://cdn.example/configfiles/";

    private static String buildCode = ENV_BUILD_PRODUCTION;

    //sharedPreference存的
    private static final String KEY_DATA_IDENTIFER = "data_identifer";//数据唯一标示
    private static final String KEY_LOCATION_IDENTIFER = "location_identifer";//地域标示符
    /**
     * Holds the TTL string from the last successful answer, read as hours when the next request
     * decides whether the location identifier has expired.
     */
    private static final String KEY_LOCATION_IDENTIFER_TTL = "location_identifer_ttl";//地域时效性
    private static final String KEY_GAME_APPK = "game_appkey";//游戏appkey
    private static final String KEY_GAME_CHANNEL_CODE = "game_channelcode";//渠道号
    private static final String KEY_GAME_VERSION_NAME = "game_version";//游戏version
    private static final String KEY_GAME_PACKAGE_NAME = "game_packagename";//游戏包名
    /**
     * Holds milliseconds as a decimal string; only the error_code 0 path writes it, and the expiry
     * check in the request reads it.
     */
    private static final String KEY_TIMESTAMP_GETDATA = "timestamp_getdata";//最近一次获取后台参数的时间

    //测试设备信息
    private static final String KEY_ONLINECONFIG_TEST_INFO = "OnlineConfigParams_TestInfo";
    /**
     * Holds is_test_model from the last answer that carried data, written as a boolean by both the
     * server path and the CDN path.
     */
    private static final String KEY_ONLINECONFIG_TESTDEVICE = "OnlineConfigParams_TestDevice";
    private static final String KEY_ONLINECONFIG_TESTDEVICE_SOURCE = "OnlineConfigParams_TestDeviceSource";

    /**
     * These three may be set before init; if ChannelCode is still empty, init replaces all three
     * from manifest metadata, and ChannelCode falls back to "Default".
     */
    public static String ChannelCode = "";
    public static String SDKVersion = "";
    public static String SDKTyoe = "";

    /**
     * Set by both init and initConfig; every preference, cache-file and broadcast call in this
     * class goes through it, so it must be set before any of them.
     */
    private static Context context;

    private static String appPackageName;
    private static String appKey;
    private static String appVersionName;
    /**
     * Both stay empty until getLocation finds a last known fix, and they are sent as they are in
     * every server request.
     */
    private static String location_lng = "";
    private static String location_lat = "";

    /**
     * In-memory copy of the config data; it is null until getJsonData loads the cache file or a
     * fetch stores an answer.
     */
    public JSONObject dataObj = null;
    public JSONObject testObj = null;

    /**
     * Instance field, but the class is a singleton, so init takes effect only on its first call in
     * the process.
     */
    private boolean initialized = false;

    private static volatile Yodo1OnlineConfig instance;

    /**
     * Start time in milliseconds of the last accepted getOnlineConfig call; 0 lets the next call
     * through, and each fallback to the CDN resets it to 0.
     */
    private static long time = 0;

    private Yodo1OnlineConfig() {

    }

    /**
     * Double-checked locking; the volatile field keeps a second thread from seeing a half-built
     * instance.
     */
    public static Yodo1OnlineConfig getInstance()  {
        if (instance == null) {
            synchronized (Yodo1OnlineConfig.class) {
                if (instance == null) {
                    instance = new Yodo1OnlineConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 设置请求环境: product 或 test
     *
     * @param buildCode 环境标识
     */
    public void setBuildCode(String buildCode) {
        // The field is static and getOnlineConfigUrl reads it on each request, so a change applies
        // to the next request onward.
        Yodo1OnlineConfig.buildCode = buildCode;
    }


    private String getOnlineConfigUrl() {
        String url = "";
        if (!TextUtils.isEmpty(buildCode) && buildCode.equals(ENV_BUILD_TEST)) {
            url = URL_ONLINECONFIG_TEST;
        } else {
            url = URL_ONLINECONFIG_PRODUCT;
        }
        return url;
    }

    private void getOnlineConfig(final Yodo1RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This gives the worker thread a Looper. loop() at the end blocks this thread
                // until the looper is quit, which the request's answer or failure does.
                Looper.prepare();
                // Captured so that the HTTP callbacks, which may run on another thread, can quit
                // this thread's loop.
                final Looper looper = Looper.myLooper();
                try {
                    // Uses the Google advertising id when one is returned, otherwise the device
                    // id, and stores the chosen value under "YDEVICEID" on each request.
                    String deviceId = Yodo1DeviceUtils.getGoogleAdId(context);
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = Yodo1DeviceUtils.getDeviceId(context);
                    }

                    Yodo1SharedPreferences.put(context, "YDEVICEID", deviceId);

                    // A missing identifier or the literal string "null" is sent as "0".
                    String data_identifer = Yodo1SharedPreferences.getString(context, KEY_DATA_IDENTIFER);

                    if (!TextUtils.isEmpty(data_identifer)) {
                        if (data_identifer.equals("null")) {
                            data_identifer = "0";
                        }
                    } else {
                        data_identifer = "0";
                    }

                    // This local string shadows the static throttle field time; it is the request
                    // timestamp in milliseconds, used in the sign, the expiry check and the body.
                    String time = System.currentTimeMillis() + "";
                    // The sign is the MD5 of appKey, version, channel, timestamp and "drateno",
                    // joined in that order. The same timestamp string goes into the body as
                    // "timestamp", so the two must stay in step.
                    String signpattern = appKey + appVersionName + ChannelCode + time + "drateno";
                    String sign = MD5EncodeUtil.MD5Encode(signpattern);
                    String location_identifer = Yodo1SharedPreferences.getString(context, KEY_LOCATION_IDENTIFER);
                    if (!TextUtils.isEmpty(location_identifer)) {// 判断location_identifer是否有效
                        String location_identifer_ttl = Yodo1SharedPreferences.getString(context, KEY_LOCATION_IDENTIFER_TTL); // 得到location_identifer的时效
                        String timestamp_getdata = Yodo1SharedPreferences.getString(context, KEY_TIMESTAMP_GETDATA); // 得到本地的最后一次访问后台的时间戳,单位:毫秒
                        try {
                            // An empty or non-numeric TTL or fetch timestamp throws
                            // NumberFormatException here. Only location_identifer is cleared in
                            // that case, stored value included; data_identifer keeps its value.
                            long time_ttl = Long.valueOf(location_identifer_ttl);
                            long time_getdata = Long.valueOf(timestamp_getdata);
                            // Example: TTL "24", last fetch at T and now T plus 25 hours gives
                            // 90,000,000 ms, which exceeds 24 * 3,600,000 = 86,400,000 ms, so the
                            // identifier expires.
                            long time_now = Long.valueOf(time);
                            //时间戳是带毫秒的，要变成小时还要*1000
                            if (time_now - time_getdata > time_ttl * 60 * 60 * 1000) {
                                // Expiry also sends data_identifer "0", and it clears the stored
                                // location so the next successful answer can store a new one,
                                // because the answer handler writes it only when the stored value
                                // is empty.
                                location_identifer = "";
                                data_identifer = "0"; // 失效后清空data_identifer标识位
                                Yodo1SharedPreferences.put(context, KEY_LOCATION_IDENTIFER, "");
                            }
                        } catch (NumberFormatException e) {
                            location_identifer = ""; // 如果发生异常,说明location_identifer_ttl或者timestamp_getdata发生了误读,此时需要清除location_identifer
                            Yodo1SharedPreferences.put(context, KEY_LOCATION_IDENTIFER, "");
                        }
                    } else { // 原地域标示符无效时直接为空
                        location_identifer = "";
                    }

                    // All values put here are strings, so no put throws; under org.json, a null
                    // value such as an unset appKey leaves its key out of the body.
                    JSONObject dataJson = new JSONObject();
                    try {
                        dataJson.put("game_appkey", appKey);
                        dataJson.put("device_id", deviceId);
                        dataJson.put("version", appVersionName);
                        dataJson.put("channel", ChannelCode);
                        dataJson.put("sdk_type", SDKTyoe);
                        dataJson.put("sdk_version", SDKVersion);
                        dataJson.put("data_identifer", data_identifer);
                        dataJson.put("location_identifer", location_identifer);
                        dataJson.put("location_lng", location_lng);
                        dataJson.put("location_lat", location_lat);
                        dataJson.put("timestamp", time);
                        dataJson.put("sign", sign);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String post_body = dataJson.toString();
                    YLog.d(TAG + "Request body: " + post_body);

                    String url = getOnlineConfigUrl();
                    Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
                    // The JSON body goes out with a text/plain content type.
                    request.setDefineRequestBody(post_body, "text/plain;charset=UTF-8");
                    YLog.d(TAG + "Sending POST request to " + request.url());

                    Yodo1HttpManage.getInstance().connect(0, request, new HttpListener<String>() {
                        @Override
                        public void onSucceed(int what, Response<String> response) {
                            YLog.d(TAG + "Connect onSucceed, the response: " + response.get());
                            Yodo1SDKResponse resp = Yodo1HttpManage.getInstance().getResponseObject(1, response);
                            // Quitting lets Looper.loop at the end of run return, so the worker
                            // thread ends; the listener still runs inside this callback.
                            looper.quit();
                            listener.onYodo1RequestComplete(resp);
                        }

                        @Override
                        public void onFailed(int what, Response<String> response) {
                            YLog.d(TAG + "Connect onFailed");
                            Yodo1SDKResponse resp = Yodo1HttpManage.getInstance().getResponseObject(1, response);
                            looper.quit();
                            listener.onYodo1RequestComplete(resp);
                        }
                    }, false);
                } catch (Exception | Error e) {
                    // A request that fails to start counts as no answer: the CDN is asked and the
                    // throttle cleared.
                    looper.quit();
                    listener.onYodo1RequestComplete(new Yodo1SDKResponse(null));
                }
                // If the catch branch already quit the looper, loop returns at once instead of
                // blocking.
                Looper.loop();
            }
        }).start();
    }

    /**
     * 得到后台拉去的json Obj
     *
     * @return
     * @throws JSONException
     */
    public JSONObject getJsonData() throws JSONException {

        // Once loaded, dataObj is returned as is. Each fetch that writes the cache file replaces
        // it too.
        if (dataObj != null) {
            return dataObj;
        }
        // If the file is empty, dataObj stays null and null is returned.
        String dataString = JsonCacheUtils.readJson(context, KEY_CACHE_FILE_JSON);
        if (!TextUtils.isEmpty(dataString)) {
            // Unparsable cache content throws JSONException to the caller and leaves dataObj null,
            // so the next call reads the file again.
            dataObj = new JSONObject(dataString);
        }
        return dataObj;

    }

    /**
     * 得到后台拉去的测试信息 json Obj
     *
     * @return
     * @throws JSONException
     */
    public JSONObject getJsonTestData() throws JSONException {

        // Once loaded, testObj is returned as is, the same way as dataObj; a fetch with a
        // test_list replaces it.
        if (testObj != null) {
            return testObj;
        }

        // Either fetch path writes this preference, but only when the answer has a test_list
        // object.
        String dataString = Yodo1SharedPreferences.getString(context, KEY_ONLINECONFIG_TEST_INFO);

        if (!TextUtils.isEmpty(dataString)) {
            testObj = new JSONObject(dataString);
        }

        return testObj;

    }

    /**
     * 已经获得缓存数据
     *
     * @return 获取后台数据是否持有数据
     */
    public boolean hasData() {

        // Reads the cache file on each call and ignores dataObj; any non-empty content counts,
        // even if it is not valid JSON.
        boolean hasData;
        String dataString = JsonCacheUtils.readJson(context, KEY_CACHE_FILE_JSON);

        if (TextUtils.isEmpty(dataString)) {
            hasData = false;
        } else {
            hasData = true;
        }

        return hasData;
    }


    /**
     * Returns without calling the listener when init has not set an app key or when the throttle
     * blocks the call; otherwise the listener is called once, through either the server path or
     * the CDN path.
     */
    public void getOnlineConfig(final Yodo1OnlineConfigListener listener) {

        if (TextUtils.isEmpty(appKey)) {
            return;
        }

        // 1,200,000 ms is 20 minutes; e.g. a call 15 minutes (900,000 ms) after the last accepted
        // one returns here and never reaches the listener.
        if (System.currentTimeMillis() - time < 1200000) {
            return;
        }

        // Set before the request starts, so repeated calls while it is in flight are dropped too.
        time = System.currentTimeMillis();

        getOnlineConfig(new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {

                String resMsg = responseObject.getResponseString();
                YLog.d(TAG + "onYodo1RequestComplete, the response string: " + resMsg);

                try {

                    int errorCode = -1;
                    if (resMsg != null) {
                        JSONObject jsonObj = new JSONObject(resMsg);
                        // optInt gives 0 when error_code is absent, so an answer without that key
                        // takes the success branch and then needs "data".
                        errorCode = jsonObj.optInt("error_code");
                        if (errorCode == 0) {
                            //get data_identifer and put it up
                            String data_identifer = jsonObj.optString("data_identifer");
                            String location_identifer = jsonObj.optString("location_identifer");
                            String location_identifer_ttl = jsonObj.optString("location_identifer_ttl");

                            // Stored even when the answer has no identifier, in which case an
                            // empty string is written.
                            Yodo1SharedPreferences.put(context, KEY_DATA_IDENTIFER, data_identifer);

                            String local = Yodo1SharedPreferences.getString(context, KEY_LOCATION_IDENTIFER);
                            if (TextUtils.isEmpty(local)) {
                                Yodo1SharedPreferences.put(context, KEY_LOCATION_IDENTIFER, location_identifer);
                            }

                            Yodo1SharedPreferences.put(context, KEY_LOCATION_IDENTIFER_TTL, location_identifer_ttl);

                            boolean is_test_model = jsonObj.optBoolean("is_test_model");
                            String device_source = jsonObj.optString("device_source");
                            JSONObject testListObj = jsonObj.optJSONObject("test_list");

                            // These writes happen before "data" is read, so they remain even when
                            // a missing "data" sends the flow to the CDN.
                            Yodo1SharedPreferences.put(context, KEY_ONLINECONFIG_TESTDEVICE, is_test_model);
                            Yodo1SharedPreferences.put(context, KEY_ONLINECONFIG_TESTDEVICE_SOURCE, device_source);
                            if (null != testListObj) {
                                Yodo1SharedPreferences.put(context, KEY_ONLINECONFIG_TEST_INFO, testListObj.toString());
                                testObj = testListObj;
                            }

                            // An answer without data throws JSONException, which falls back to
                            // the CDN like any other unreadable answer.
                            JSONObject objData = jsonObj.getJSONObject("data");
                            objData.put("is_test_model", is_test_model);
                            objData.put("device_source", device_source);

                            // The order is cache file, memory, fetch timestamp, listener,
                            // broadcast; the timestamp written here starts the TTL window checked
                            // by the next request.
                            JsonCacheUtils.writeJson(context, objData, KEY_CACHE_FILE_JSON);
                            dataObj = objData;
                            Yodo1SharedPreferences.put(context, KEY_TIMESTAMP_GETDATA, System.currentTimeMillis() + "");
                            listener.getDataFinish(errorCode, objData.toString());

                            sendMsg();
                        } else if (errorCode == 10) {
                            YLog.d(TAG + "onYodo1RequestComplete, 本地参数已是最新，无需更新");

                            // Error code 10 means the server found local data current; the
                            // listener receives whatever the cache file holds, with code 10.
                            String onlineconfig = JsonCacheUtils.readJson(context,
                                    KEY_CACHE_FILE_JSON);
                            listener.getDataFinish(errorCode, onlineconfig);

                            sendMsg();

                        } else {
                            String error = jsonObj.optString("error");
                            YLog.d(TAG + "onYodo1RequestComplete, 获取在线参数异常, 需获取静态参数, ErrorCode: " + errorCode + ", Error: " + error);
                            // Resetting the throttle lets the next public call try the server
                            // again right away instead of waiting 20 minutes.
                            time = 0;
                            getCDNOnlineConfig(listener);
                        }
                    } else {
                        time = 0;
                        getCDNOnlineConfig(listener);
                    }

                } catch (JSONException e) {
                    YLog.d(TAG + "onYodo1RequestComplete, json解析异常, 需获取静态参数, message: " + e.getMessage() + ", cause: " + e.getCause());
                    time = 0;
                    getCDNOnlineConfig(listener);
                }
            }
        });

    }

    /**
     * Example: a key that is absent or maps to "" returns defaultValue; a non-string value comes
     * back in its org.json string form, such as "true".
     */
    public String getConfigParam(String key, String defaultValue) {
        String result = defaultValue;
        try {
            JSONObject obj = getJsonData();
            if (obj != null && !TextUtils.isEmpty(obj.optString(key))) {
                result = obj.optString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YLog.d(TAG + "getConfigParam " + key + " = " + result);
        return result;
    }

    /**
     * Must precede getOnlineConfig, which does nothing while appKey is empty; later calls with
     * another key are ignored.
     */
    public void init(Context ctx, String key) {

        if (initialized) {
            return;
        }

        initialized = true;

        appKey = key;
        context = ctx;

        // Metadata is read only when no channel was preset, so preset SDK fields are kept together
        // with the preset channel.
        if (TextUtils.isEmpty(ChannelCode)) {
            ChannelCode = Yodo1CommonUtils.getMetedataStr(context, "Yodo1ChannelCode");
            SDKVersion = Yodo1CommonUtils.getMetedataStr(context, "Yodo1SDKVersion");
            SDKTyoe = Yodo1CommonUtils.getMetedataStr(context, "Yodo1SDKType");
        }

        if (TextUtils.isEmpty(ChannelCode)) {
            ChannelCode = "Default";
        }

        YLog.v("*********** Drateno Info ***********");
        YLog.v("App Key: " + key);
        YLog.d("Publish Channel: " + ChannelCode);
        YLog.v("Sdk Type: " + SDKTyoe);
        YLog.v("Sdk Version: " + SDKVersion);
        YLog.v("*********** Drateno Info ***********");
        appPackageName = SysUtils.getPackageName(context);
        appVersionName = SysUtils.getVersionName(context);

        String localAppKey = Yodo1SharedPreferences.getString(context, KEY_GAME_APPK);
        String localAppPackageName = Yodo1SharedPreferences.getString(context, KEY_GAME_PACKAGE_NAME);
        String localAppVersionName = Yodo1SharedPreferences.getString(context, KEY_GAME_VERSION_NAME);
        // Example: stored version "1.0" and current "1.1" reset the data identifier to "0", so the
        // next request asks for full data; on first launch nothing is stored and nothing is reset.
        if (!TextUtils.isEmpty(localAppKey)) {
            if (!localAppKey.equals(appKey)) {
                Yodo1SharedPreferences.put(context, KEY_DATA_IDENTIFER, "0");
            }
        }

        if (!TextUtils.isEmpty(localAppPackageName)) {
            if (!localAppPackageName.equals(appPackageName)) {
                Yodo1SharedPreferences.put(context, KEY_DATA_IDENTIFER, "0");
            }
        }

        if (!TextUtils.isEmpty(localAppVersionName)) {
            if (!localAppVersionName.equals(appVersionName)) {
                Yodo1SharedPreferences.put(context, KEY_DATA_IDENTIFER, "0");
            }
        }

        // Written after the three comparisons, so the next init compares against the values from
        // this run.
        Yodo1SharedPreferences.put(context, KEY_GAME_APPK, appKey);
        Yodo1SharedPreferences.put(context, KEY_GAME_PACKAGE_NAME, appPackageName);
        Yodo1SharedPreferences.put(context, KEY_GAME_VERSION_NAME, appVersionName);
        Yodo1SharedPreferences.put(context, KEY_GAME_CHANNEL_CODE, ChannelCode);

        // 网络请求所必须的
        Yodo1HttpManage.getInstance().initHttp(ctx);
    }

    /**
     * Skips the init guard and may run any number of times; location fields stay empty for
     * requests sent before the first call.
     */
    public void initConfig(Context ctx) {
        context = ctx;
        getLocation();
    }


    /**
     * Fallback used whenever the server gives no usable answer; it reports code 0 with data, or -1
     * with an empty string.
     */
    private void getCDNOnlineConfig(final Yodo1OnlineConfigListener listener) {
        getCDNOnlineConfig(new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                String resMsg = responseObject.getResponseString();
                YLog.d(TAG + "CDN onYodo1RequestComplete, the response string:" + resMsg);

                try {

                    if (resMsg != null) {
                        // Spaces around the JSON are trimmed before parsing; those inside string
                        // values stay.
                        JSONObject jsonObj = new JSONObject(resMsg.trim());
                        //get data_identifer and put it up
                        String data_identifer = jsonObj.optString("data_identifer");
                        YLog.d(TAG + "CDN onYodo1RequestComplete data_identifer : " + data_identifer);

                        // The CDN location identifier is only logged; unlike the server path, this
                        // path stores neither it nor a TTL.
                        String location_identifer = jsonObj.optString("location_identifer");
                        YLog.d(TAG + "CDN onYodo1RequestComplete location_identifer : " + location_identifer);

                        // Both identifiers are compared as numbers, and a missing local identifier
                        // counts as "0".
                        String local_data = Yodo1SharedPreferences.getString(context, KEY_DATA_IDENTIFER);

                        if (TextUtils.isEmpty(local_data)) {
                            local_data = "0";
                        }

                        // Example: CDN "120" against local "118" stores the CDN data; against
                        // local "120" the cached file is returned instead.
                        if (Long.valueOf(data_identifer) > Long.valueOf(local_data)) {

                            // A newer identifier without a "data" object throws JSONException,
                            // which reports -1.
                            JSONObject objData = jsonObj.getJSONObject("data");

                            boolean is_test_model = jsonObj.optBoolean("is_test_model");
                            String device_source = jsonObj.optString("device_source");
                            JSONObject testListObj = jsonObj.optJSONObject("test_list");

                            if (null != testListObj) {
                                Yodo1SharedPreferences.put(context, KEY_ONLINECONFIG_TEST_INFO, testListObj.toString());
                                testObj = testListObj;
                            }
                            Yodo1SharedPreferences.put(context, KEY_ONLINECONFIG_TESTDEVICE, is_test_model);
                            Yodo1SharedPreferences.put(context, KEY_ONLINECONFIG_TESTDEVICE_SOURCE, device_source);

                            // The new identifier is stored only after "data" has been parsed, so a
                            // failed parse keeps the old one.
                            Yodo1SharedPreferences.put(context, KEY_DATA_IDENTIFER, data_identifer);
                            JsonCacheUtils.writeJson(context, objData, KEY_CACHE_FILE_JSON);
                            dataObj = objData;
                            listener.getDataFinish(0, objData.toString());
                        } else {

                            String onlineconfig = JsonCacheUtils.readJson(context, KEY_CACHE_FILE_JSON);

                            listener.getDataFinish(0, onlineconfig);
                        }

                        // Broadcasts on both branches once the CDN answer parses, but never on the
                        // -1 outcomes.
                        sendMsg();

                    } else {
                        listener.getDataFinish(-1, "");
                    }

                } catch (JSONException e) {
                    YLog.d(TAG + "CDN onYodo1RequestComplete, json解析异常, message: " + e.getMessage() + ", cause: " + e.getCause());
                    listener.getDataFinish(-1, "");
                }

            }
        });
    }

    private void getCDNOnlineConfig(final Yodo1RequestListener listener) {
        // No Looper thread here; the CDN callbacks call the listener directly from wherever the
        // HTTP manager delivers them.
        String url = URL_ONLINECONFIG_CDN + MD5EncodeUtil.MD5Encode(appKey) + ".json";

        Request<String> request = NoHttp.createStringRequest(url);

        YLog.d(TAG + "Connecting to the CDN configuration, the request url: " + request.url());

        Yodo1HttpManage.getInstance().connect(0, request, new HttpListener<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                YLog.d(TAG + "Connect CDN configuration onSucceed, the response: " + response.get());
                Yodo1SDKResponse resp = Yodo1HttpManage.getInstance().getResponseObject(0, response);
                listener.onYodo1RequestComplete(resp);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                YLog.d(TAG + "Connect CDN configuration onFailed");
                Yodo1SDKResponse resp = Yodo1HttpManage.getInstance().getResponseObject(0, response);
                listener.onYodo1RequestComplete(resp);
            }
        }, false);
    }

    /**
     * 获取位置信息
     */
    private void getLocation() {
        // Any exception is logged, and location_lng and location_lat then keep their previous
        // values.
        try {
            String[] coarseLocation = {"android.permission.ACCESS_COARSE_LOCATION"};
            String[] fineLocation = {"android.permission.ACCESS_FINE_LOCATION"};

            boolean coarseInManifest = Yodo1PermissonUtils.hasPermissionForManifest(context, coarseLocation);
            boolean fineInManifest = Yodo1PermissonUtils.hasPermissionForManifest(context, fineLocation);
            // Enough when the manifest declares either permission; granting either one then allows
            // the lookup.
            if (coarseInManifest || fineInManifest) {
                boolean coarseGranted = Yodo1PermissonUtils.hasPermission(context, coarseLocation);
                boolean fineGranted = Yodo1PermissonUtils.hasPermission(context, fineLocation);
                if (coarseGranted || fineGranted) {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Uses only the last known fix, GPS first and the network provider second, and
                    // asks for no new fix; when both are null, the fields keep their previous
                    // values.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location != null) {
                        //获取经纬度
                        YLog.d(TAG + "getLocation 当前GPS定位经纬度为: getLatitude = " + location.getLatitude() + ", getLongitude = " + location.getLongitude());
                        // This rounds to two decimals, e.g. 31.23456 becomes "31.23", always with
                        // a point as the separator.
                        location_lng = String.format(Locale.US, "%.2f", location.getLongitude());
                        location_lat = String.format(Locale.US, "%.2f", location.getLatitude());
                    } else {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            YLog.d(TAG + "getLocation 当前网络定位经纬度为: getLatitude = " + location.getLatitude() + ", getLongitude = " + location.getLongitude());
                            location_lng = String.format(Locale.US, "%.2f", location.getLongitude());
                            location_lat = String.format(Locale.US, "%.2f", location.getLatitude());
                        }
                    }
                } else {
                    YLog.d(TAG + "getLocation 当前应用未授权获取到定位权限");
                }
            } else {
                YLog.d(TAG + "getLocation Manifest中缺少 ACCESS_COARSE_LOCATION 定位权限");
            }


        } catch (Exception e) {
            YLog.d(TAG + "getLocation 当前定位异常");
        }
    }

    // 发送广播
    private void sendMsg() {
        YLog.d(TAG + "sendMsg 获取到在线参数，发送广播");
        // Carries no extras, only the action; the new data is read from this class.
        Intent intent = new Intent();
        intent.setAction(ONLINECONFIG_ACTION);
        context.sendBroadcast(intent);
    }
}
