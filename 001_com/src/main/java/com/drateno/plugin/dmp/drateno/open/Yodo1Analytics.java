/*
 * Static entry points that forward each lifecycle call and event to the single manager instance
 * taken when this class loads. Callers are expected to call initSDK first, then onResume and
 * onPause from the activity's own callbacks.
 */
package com.drateno.plugin.dmp.drateno.open;

import android.app.Activity;
import android.app.Application;

import com.drateno.plugin.dmp.drateno.helper.Yodo1AnalyticsManage;
import com.drateno.sdk.kit.YLog;

import java.util.HashMap;

public class Yodo1Analytics {

    private final static String TAG = "[Yodo1Analytics] ";
    /**
     * Taken at class load, so the manager and its handler are built on the thread that first
     * touches this class.
     */
    private static Yodo1AnalyticsManage manage = Yodo1AnalyticsManage
            .getInstance();

    /**
     * 创建应用
     *
     * @param app
     */
    public static void createApp(Application app) {
        // Only logs; nothing is set up here.
        YLog.d(TAG + "createApp...");
        //需要在application中创建
    }

    /**
     * 初始化SDK
     *
     * @param activity:上下文
     * @param appKey：分配的Key
     */
    public static void initSDK(Activity activity, String appKey) {
        YLog.d(TAG + "initSDK... " + appKey);
        manage.initSDK(activity, appKey);
    }

    /**
     * 在activity的onResume()函数中调用该方法
     *
     * @param activity
     */
    public static void onResume(Activity activity) {
        YLog.d(TAG + "onResume...");
        manage.onResume(activity);
    }

    /**
     * 在activity的onPause()函数中调用该方法
     *
     * @param activity
     */
    public static void onPause(Activity activity) {
        YLog.d(TAG + "onPause...");
        manage.onPause(activity);
    }


    /**
     * 在activity的onDestroy()函数中调用该方法
     */
    public static void onDestroy() {
        YLog.d(TAG + "onDestroy...");
        manage.onDestroy();
    }

    /**
     * 发送广告相关的统计事件
     *
     * @param eventId    事件：比如点击：1
     * @param advertCode 广告位的编码
     * @param showResult 广告展示的结果
     */
    public static void onEvent(final String eventId, String advertCode, String showResult) {

        YLog.d(TAG + "onEvent... " + eventId + " " + advertCode + " " + showResult);
        // Ad details travel under the keys AdvertCode and Result; the manager drops the event if
        // analytics is off or initSDK has not run.
        HashMap<String, Object> map = new HashMap<>();
        map.put("AdvertCode", advertCode);
        map.put("Result", showResult);
        manage.onEvent(eventId, map);
    }


}
