/*
 * Wraps the Sensors Data analytics API behind a singleton that is created on first use and guards
 * its calls with a one-time initialization flag. init configures the API with a server URL and a
 * debug mode, then registers common properties describing the app and SDK. Until init has run,
 * each tracking, profile and identity method logs and returns, with an empty string from the id
 * getters. Exceptions thrown by the API in track, trackTimerEnd and profileSet are caught and
 * logged.
 */
package com.drateno.sensor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sensorsdata.analytics.android.minisdk.Yodo1SensorsDataAPI;
import com.sensorsdata.analytics.android.minisdk.util.JSONUtils;
import com.drateno.sdk.kit.Logger;
import com.drateno.sdk.kit.MetaDataUtils;
import com.drateno.sdk.kit.PackageUtils;
import com.drateno.sdk.kit.SdkInfo;

import org.json.JSONObject;

public class Yodo1SensorHelper {

    private static final String TAG = "[Yodo1SensorHelper] ";
    private static  Yodo1SensorHelper instance ;

    /**
     * Created on first use. Every caller shares this one instance and its init flag.
     */
    public static  Yodo1SensorHelper getInstance() {
        if (instance == null) {
            instance = new Yodo1SensorHelper();
        }
        return instance;
    }

    /**
     * Set to true once by init and never reset. Every tracking, profile and identity method checks
     * it.
     */
    private boolean isInit = false;

    /**
     * true maps to DEBUG_AND_TRACK and false maps to DEBUG_OFF.
     */
    private Yodo1SensorsDataAPI.DebugMode getDebugMode(boolean isDebug){
        if(isDebug){
            return Yodo1SensorsDataAPI.DebugMode.DEBUG_AND_TRACK;
        }
        return Yodo1SensorsDataAPI.DebugMode.DEBUG_OFF;
    }

    //sdk只需要调用一次初始化
    public void init(Context context, String serverURL, boolean isDebug) {
        // A repeated call is logged and ignored, so the URL and debug mode from the first call
        // stay in effect.
        if(isInit){
            Log.d(TAG, "sensor 禁止多次初始化 ");
            return;
        }
        // The flag is set before the API is configured and before registerSuperProperties runs,
        // which requires the flag to be set, so this order has to stay.
        isInit = true;
        Log.d(TAG, "The sensor init is called...");
        Yodo1SensorsDataAPI.sharedInstance(context,serverURL, getDebugMode(isDebug));
        registerSuperProperties(context);
    }

    public boolean isInitialized(){
        return isInit;
    }

    private void registerSuperProperties(Context context) {
        if(!isInit){
            Logger.log(TAG + "sensor 没有初始化 无法registerSuperProperties ");
            return;
        }
        Log.d(TAG, " registerSuperProperties  is call ");
        try {
            JSONObject superProperties = new JSONObject();
            // 配置常用属性
            superProperties.put("gameKey", getAppKey(context) + "");
            superProperties.put("gameBundleId", PackageUtils.getPackageName(context) + "");
            superProperties.put("sdkType", SdkInfo.getSdkType(context) + "");
            superProperties.put("sdkVersion", SdkInfo.getSdkVersion(context) + "");
            superProperties.put("publishChannelCode", SdkInfo.getPublishChannelCode(context) + "");

            // 上报公共事件属性
            Log.i(TAG, " registerSuperProperties content :\n" +
                    JSONUtils.formatJson(superProperties.toString()));
            // Any exception while building or registering the properties is logged and swallowed,
            // so init still finishes with the flag set.
            Yodo1SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        } catch (Exception e) {
            Logger.log(TAG + " registerSuperProperties  Exception e : " + e.getMessage());
        }
    }

    public void onDestroy() {
        // Only writes a log line. The API is not told about the destroy.
        Logger.log(TAG + "The onDestroy of  method is called...");
    }

    public String getAppKey(Context context) {
        // Returns the value stored under the name game_appkey, as read by MetaDataUtils.
        return MetaDataUtils.getString(context, "game_appkey");
    }

    public void track(String eventId, JSONObject properties) {
        if(!isInit){
            Logger.log(TAG + "sensor 没有初始化 无法track eventId ： "+eventId);
            return;
        }
        try {
            // An empty event id or null properties is logged and skipped, so nothing is sent.
            if (TextUtils.isEmpty(eventId) || properties == null) {
                Logger.log(TAG +
                        " eventId is null or properties is null ");
                return;
            }
            Yodo1SensorsDataAPI.sharedInstance().track(eventId, properties);
        } catch (Exception e) {
            Logger.log(TAG +
                    " track  Exception e : " + e.getMessage());
        }
    }

    public void trackTimerStart(String eventId) {

        if(!isInit){
            Logger.log(TAG+"sensor 没有初始化 无法track eventId ： "+eventId);
            return;
        }

        if (TextUtils.isEmpty(eventId)) {
            Logger.log(TAG +
                    " trackTimerStart eventId is null");
            return;
        }
        // Unlike track and trackTimerEnd, this call has no try block, so an exception from the API
        // reaches the caller.
        Yodo1SensorsDataAPI.sharedInstance().trackTimerStart(eventId);
    }

    public void trackTimerEnd(String eventId, JSONObject properties) {

        if(!isInit){
            Logger.log(TAG+"sensor 没有初始化 无法track eventId ： "+eventId);
            return;
        }
        try {
            // Only the event id is checked here. properties is passed to the API as given, even
            // when it is null.
            if (TextUtils.isEmpty(eventId)) {
                Logger.log(TAG +
                        " trackTimerEnd eventId is null ");
                return;
            }
            Yodo1SensorsDataAPI.sharedInstance().trackTimerEnd(eventId, properties);
        } catch (Exception e) {
            Logger.log(TAG +
                    " track  Exception e : " + e.getMessage());
        }
    }

    public void profileSet(JSONObject properties){
        if(!isInit){
            Logger.log(TAG + "profileSet fail : sensor 没有初始化 无法记录用户属性");
            return;
        }
        try {
            // Null properties are logged and not sent.
            if(properties !=null){
                Yodo1SensorsDataAPI.sharedInstance().profileSet(properties);
            }else {
                Logger.log(TAG + "profileSet fail : properties is null  ");
            }
        } catch (Exception e) {
            Logger.log(TAG +
                    " profileSet  Exception e : " + e.getMessage());
        }
    }

    public String getLoginId() {
        if (!isInit) {
            Logger.log(TAG + "getLoginId fail : sensor 没有初始化 无法记录用户属性");
            return "";
        }
        // After init, the id comes straight from the API rather than being the empty string
        // returned before init.
        return Yodo1SensorsDataAPI.sharedInstance().getLoginId();
    }

    public String getAnonymousId() {
        if (!isInit) {
            Logger.log(TAG + "getAnonymousId fail : sensor 没有初始化 无法记录用户属性");
            return "";
        }
        return Yodo1SensorsDataAPI.sharedInstance().getAnonymousId();
    }

    public void login(String loginID) {
        if (!isInit) {
            Logger.log(TAG + "login fail : sensor 没有初始化 无法记录用户属性");
            return;
        }
        // loginID is passed on without any check, and loginOut maps to the API's logout.
        Yodo1SensorsDataAPI.sharedInstance().login(loginID);
    }

    public void loginOut() {
        if (!isInit) {
            Logger.log(TAG + "loginOut fail : sensor 没有初始化 无法记录用户属性");
            return;
        }
        Yodo1SensorsDataAPI.sharedInstance().logout();
    }
}
