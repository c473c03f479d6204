/*
 * Bridges Unity scripts to the ad SDK singleton: Unity calls these static methods, which forward
 * to KsyunAdSdk.getInstance() and pass UnityPlayer.currentActivity wherever an Activity is needed.
 * Asynchronous results go back through UnitySendMessage to a game object named KsyunAdGameObj.
 * Each message has a method name such as initSdkSuccess or preloadAdLoaded and a string payload,
 * usually JSON built here. The three init overloads differ only in whether a channel id is passed
 * and whether the config comes from defaults or from a JSON string. All three share the same
 * success and failure relaying.
 */
package com.melsatix.ad.sdk.unity;

import android.util.Log;

import com.melsatix.ad.sdk.IKsyunAdInitResultListener;
import com.melsatix.ad.sdk.IKsyunAdPreloadListener;
import com.melsatix.ad.sdk.KsyunAdSdk;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;
import com.melsatix.ad.sdk.util.KsyunSdkConstants;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KsyunAdSdkUnityMethods {
    private static final String TAG = KsyunAdSdkUnityMethods.class.getSimpleName();
    //unity引擎中接收回调消息的游戏对象
    public static final String KSYUN_AD_GAME_OBJ_TAG = "KsyunAdGameObj";
    /**
     * Keys of the error payload built by getErrJsonStr, which looks like
     * {"code":1003,"message":"..."}.
     */
    public static final String KEY_ERR_CODE = "code";
    public static final String KEY_ERR_MESSAGE = "message";

    /**
     * Builds a fresh config on each call, so settings changed for one init never carry into
     * another: test environment, reward-video close button shown, with 5 as its coming time.
     */
    private static KsyunAdSdkConfig getDefaultConfig(){
        KsyunAdSdkConfig config = new KsyunAdSdkConfig();
        config.setSdkEnvironment(KsyunAdSdkConfig.TEST_ENV);
        config.setShowCloseBtnOfRewardVideo(true);
        config.setCloseBtnComingTimeOfRewardVideo(5);
        return config;
    }
    /*初始化*/
    public static void init(String appId){
        Log.d(TAG, "KsyunAdSdkUnityMethods init , appId = " + appId);
        KsyunAdSdkConfig config = getDefaultConfig();

        // Both outcomes are relayed to Unity; a failure goes out as initSdkFailure with the
        // code/message JSON.
        KsyunAdSdk.getInstance().init(
                UnityPlayer.currentActivity,
                appId,
                config,
                new IKsyunAdInitResultListener() {
                    @Override
                    public void onSuccess(Map<String, String> initResult) {
                        onInitSuccess(initResult);
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {
                        Log.d(TAG, "KsyunAdSdkUnityMethods onFailure, code = " + errCode +
                                ", msg = " + errMessage);
                        sendMsgToUnity("initSdkFailure", getErrJsonStr(errCode, errMessage));
                    }
                }
        );
    }

    /*初始化成功*/
    private static void onInitSuccess(Map<String, String> initResult) {
        Log.d(TAG, "KsyunAdSdkUnityMethods onSuccess");
        // The slot value is spliced into the JSON text unquoted and unescaped, so it has to be
        // JSON already. For example, ["s1","s2"] yields {"adSlots":["s1","s2"]}. If the map lacks
        // the key, get returns null and the payload becomes {"adSlots":null}.
        String adSlotStr = initResult.get(KsyunSdkConstants.KEY_INIT_RESULT_AD_SLOTS);
        String result = "{\"adSlots\":"+adSlotStr+"}";
        Log.d(TAG, "KsyunAdSdkUnityMethods onSuccess= "+result);
        sendMsgToUnity("initSdkSuccess", result);
    }

    /**
     * Same as init(appId), but a channel id is passed through to the SDK; the config still comes
     * from getDefaultConfig.
     */
    public static void init(String appId, String channelId){
        Log.d(TAG, "KsyunAdSdkUnityMethods init , appId = " + appId+",channelId="+channelId);
        KsyunAdSdkConfig config = getDefaultConfig();

        KsyunAdSdk.getInstance().init(
                UnityPlayer.currentActivity,
                appId,
                channelId,
                config,
                new IKsyunAdInitResultListener() {
                    @Override
                    public void onSuccess(Map<String, String> initResult) {
                        onInitSuccess(initResult);
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {
                        Log.d(TAG, "KsyunAdSdkUnityMethods onFailure, code = " + errCode +
                                ", msg = " + errMessage);
                        sendMsgToUnity("initSdkFailure", getErrJsonStr(errCode, errMessage));
                    }
                }
        );
    }
    /**
     * Starts from the defaults and overwrites them with the values in a JSON string sent from
     * Unity.
     */
    private static KsyunAdSdkConfig handleConfigJson(String jsonStr){
        // Turns capitalised True/False into the lowercase JSON literals that getBoolean needs, as
        // a plain text replacement over the whole string. A null jsonStr throws
        // NullPointerException here, before the try.
        String tempJsonStr = jsonStr.replace("True","true");
        String finalJsonStr = tempJsonStr.replace("False","false");
        KsyunAdSdkConfig config= getDefaultConfig();
        JSONObject json = null;
        // All four keys are read before any setter runs. If any key is missing or has the wrong
        // type, the JSONException skips every setter and the defaults come back unchanged. E.g.
        // {"KeyIsShowClose":True,"KeyCloseComingTime":3,"KeySdkEnv":2,"KeyEnableSdkRequestPermission":False}
        // gives the close button shown, time 3, test environment and SDK permission requests off.
        try {
            json = new JSONObject(finalJsonStr);
            boolean isShowCloseBtnOfRewardVideo = json.getBoolean("KeyIsShowClose");
            int closeBtnComingTimeOfRewardVideo = json.getInt("KeyCloseComingTime");
            // KeySdkEnv must still be present and an int, or parsing fails as above, even though
            // its value is dropped.
            json.getInt("KeySdkEnv");
            //传入的环境值不生效，始终使用环境1
            int sdkEnv = KsyunAdSdkConfig.TEST_ENV;
            boolean enableSdkRequestPermission = json.getBoolean("KeyEnableSdkRequestPermission");
            config.setShowCloseBtnOfRewardVideo(isShowCloseBtnOfRewardVideo);
            config.setCloseBtnComingTimeOfRewardVideo(closeBtnComingTimeOfRewardVideo);
            config.setSdkEnvironment(sdkEnv);
            config.setEnabeSdkRequestPermission(enableSdkRequestPermission);
            Log.d(TAG, "handleConfigJson: "+isShowCloseBtnOfRewardVideo+","+closeBtnComingTimeOfRewardVideo+","+sdkEnv+","+enableSdkRequestPermission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }
    public static void init(String appId, String channelId,String config){
        Log.d(TAG, "KsyunAdSdkUnityMethods init , appId = " + appId+",channelId="+channelId+","+"config="+config);
        // A malformed config string does not stop init; it only falls back to the default
        // settings.
        KsyunAdSdkConfig ksyunAdSdkConfig = handleConfigJson(config);
        KsyunAdSdk.getInstance().init(
                UnityPlayer.currentActivity,
                appId,
                channelId,
                ksyunAdSdkConfig,
                new IKsyunAdInitResultListener() {
                    @Override
                    public void onSuccess(Map<String, String> initResult) {
                        onInitSuccess(initResult);
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {
                        Log.d(TAG, "KsyunAdSdkUnityMethods onFailure, code = " + errCode +
                                ", msg = " + errMessage);
                        sendMsgToUnity("initSdkFailure", getErrJsonStr(errCode, errMessage));
                    }
                }
        );
    }

    /*预加载广告*/
    public static void preloadAd(){
        Log.d(TAG, "preloadAd");
        // Each preload event maps to its own Unity method: info success sends an empty message,
        // info failure sends the code/message JSON, and each loaded slot sends the bare slot id.
        KsyunAdSdk.getInstance().preloadAd(
                new IKsyunAdPreloadListener() {
                    @Override
                    public void onAdInfoSuccess() {
                        sendMsgToUnity("preloadAdInfoSuccess", "");
                    }

                    @Override
                    public void onAdInfoFailed(int errCode, String errMessage) {
                        sendMsgToUnity("preloadAdInfoFailure", getErrJsonStr(errCode, errMessage));
                    }

                    @Override
                    public void onAdLoaded(String adSlotId) {
                        sendMsgToUnity("preloadAdLoaded", adSlotId);
                    }
                }
        );
    }
    /*预加载广告*/
    public static void preloadAd(String adSlotId){
        Log.d(TAG, "preloadAd");
        // Relays events the same way as preloadAd(), but the request names one slot; onAdLoaded
        // forwards whatever slot id the SDK passes back.
        KsyunAdSdk.getInstance().preloadAd(
                adSlotId,
                new IKsyunAdPreloadListener() {
                    @Override
                    public void onAdInfoSuccess() {
                        sendMsgToUnity("preloadAdInfoSuccess", "");
                    }

                    @Override
                    public void onAdInfoFailed(int errCode, String errMessage) {
                        sendMsgToUnity("preloadAdInfoFailure", getErrJsonStr(errCode, errMessage));
                    }

                    @Override
                    public void onAdLoaded(String adSlotId) {
                        sendMsgToUnity("preloadAdLoaded", adSlotId);
                    }
                }
        );
    }
    /*判断广告是否可用*/
    public static boolean hasAd(String adSlotId) {
        // Answers synchronously through the return value, unlike init and preload, which answer
        // through UnitySendMessage.
        return KsyunAdSdk.getInstance().hasAd(adSlotId);
    }

    public static boolean hasLocalAd(String adSlotId){
        return KsyunAdSdk.getInstance().hasLocalAd(adSlotId);
    }
    /*展示广告*/
    public static void showAd(String adSlotId){
        // The current Unity activity hosts the ad; nothing is sent to Unity from this method.
        KsyunAdSdk.getInstance().showAd(UnityPlayer.currentActivity, adSlotId);
    }

    /*SDK版本号*/
    public static String getSdKVersion(){
        return KsyunAdSdk.getInstance().getSdkVersion();
    }
    /**
     * 清除本地缓存
     */
    public static void clearCache(){
        KsyunAdSdk.getInstance().clearCache();
    }

    private static String getErrJsonStr(int errCode, String errMessage) {
        // A null errMessage is removed by put rather than stored, giving e.g. {"code":1002} with
        // no message key.
        JSONObject errJson = new JSONObject();
        try {
            errJson.put(KEY_ERR_CODE, errCode);
            errJson.put(KEY_ERR_MESSAGE, errMessage);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return errJson.toString();
    }

    private static void sendMsgToUnity(String method, String msg) {
        // Payloads are plain strings; callers pass an empty string when an event carries no value.
        UnityPlayer.UnitySendMessage(
                KSYUN_AD_GAME_OBJ_TAG,
                method,
                msg
        );
    }

}
