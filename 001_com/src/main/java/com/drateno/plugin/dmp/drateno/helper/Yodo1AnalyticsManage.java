/*
 * Tracks play sessions and their length for an analytics helper, and drives its regular uploads.
 * initSDK must run first: it stores the activity, key and device id, opens a new session in shared
 * preferences and reports a launch. onResume reloads the stored session, starts a new one after a
 * gap of more than 30 minutes, and starts two timers. Every 5 s one timer has toBackRefreshDate
 * add elapsed time to the stored duration, and the other asks the helper to upload every 300000
 * ms. onPause flushes the duration and cancels both timers; session state lives in static fields
 * and preferences.
 */
package com.drateno.plugin.dmp.drateno.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1CommonUtils;
import com.drateno.sdk.kit.Yodo1DeviceUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Yodo1AnalyticsManage {

    //定义Tag标识
    private static final String TAG = "[Yodo1AnalyticsManage] ";
    //定义Yodo1开关Key
    private static final String YA_SWITCH_KEY = "Yodo1AnalyticSwitch";
    //定义Sessionid
    public static String sessionid = "";
    //定义Sessionid的key
    private static final String SESSIONID = "sessionid";
    //定义时长的key
    private static final String DURATION = "duration";
    //定义最后结束时间的key
    private static final String TERMINALTIME = "terminaltime";

    //时长
    private static long duration = 0;
    //进入时间
    private static long launchtime;
    //最后一次结束时间
    private static long terminaltime;
    //是否是新的会话
    private static boolean newsession = false;


    //数据上传的时间间隔
    public static final long upDataTime = 300000;
    //编辑实例对象
    private static Yodo1AnalyticsManage instance;

    //编辑定时器
    private static Timer uploadTimer;
    //定义定时器task
    private static TimerTask uploadTask;

    //定义计时器
    private static Timer refreshTimer;
    //定义定时器task
    private static TimerTask refreshTask;

    //上传数据的消息
    final int WHAT = 5000;
    //刷新时长的消息
    final int WHAT_REFRESH = 5001;

    //初始化一个直接实例
    private static Yodo1AnalyticsForDrateno helper = new Yodo1AnalyticsForDrateno();

    /**
     * 单例的形式构造函数
     *
     * @return
     */
    public static Yodo1AnalyticsManage getInstance() {
        if (instance == null) {
            // Built on the calling thread, so the handler field takes that thread's Looper and
            // timer messages are handled there; the no-arg Handler constructor throws if that
            // thread has no Looper.
            instance = new Yodo1AnalyticsManage();
        }
        return instance;
    }

    /**
     * 初始化Hander事件
     */
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // WHAT asks the helper to upload its data and WHAT_REFRESH folds elapsed time into the
            // session duration; both are posted by the TimerTasks in startUpdate and refreshDate.
            switch (msg.what) {
                case WHAT:
                    helper.Update(helper);
                    break;
                case WHAT_REFRESH:
                    toBackRefreshDate();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 每5秒刷新一次时长
     */
    private final long refashDataTime = 5000;

    /**
     * 后台刷新数据更新
     */
    public static void toBackRefreshDate() {
        // Adds the time since launchtime to duration and moves launchtime to now, so each interval
        // is counted once. Example: launchtime 1000 and now 6000 add 5000 ms, and the next call
        // measures from 6000.
        terminaltime = Yodo1CommonUtils.getUTCTime();
        long currentduration = terminaltime - launchtime;
        launchtime = terminaltime;
        //判断是否是新的会话
        if (newsession) {
            duration = currentduration;
            newsession = false;
        } else {
            duration += currentduration;
        }
        // Uses mainActivity, so initSDK must have run. The saved terminaltime lets the next
        // onResume measure the gap since the app was last active.
        Yodo1SharedPreferences.put(mainActivity, DURATION, String.valueOf(duration));
        Yodo1SharedPreferences.put(mainActivity, TERMINALTIME, String.valueOf(terminaltime));
    }

    /**
     * 定义yodo1的开关状态
     */
    private boolean drateno_analytic_switch = true;
    //定义是否能够启动
    private boolean isLuanch = false;

    /**
     * 定义公用的anivity
     */
    private static Activity mainActivity;
    /**
     * 设备id
     */
    private String device_id = "";
    /**
     * 游戏key
     */
    private String gameKey = "";

    /**
     * 初始化SDK
     *
     * @param activity
     * @param appKey
     */
    public void initSDK(Activity activity, String appKey) {
        // Set before the try, so a later failure still leaves onResume, onPause and onEvent
        // enabled when appKey is non-empty and the switch was not read as off.
        mainActivity = activity;
        gameKey = appKey;
        isLuanch = true;
        try {
            //获取设备id
            device_id = Yodo1DeviceUtils.getDeviceId(activity);
            // 获取开关
            String result_OnOff = Yodo1OnlineConfig.getInstance().getConfigParam(YA_SWITCH_KEY, "on");
            if (result_OnOff.equals("off")) {
                drateno_analytic_switch = false;
                YLog.d(TAG + "Yodo1数据统计关闭");
                return;
            } else {
                //初始化会话id，这行代码不要提前（一定要配置在yodo1_analytic_swithc开关之后）
                sessionid = device_id + Yodo1CommonUtils.getUTCTime();
                // The new session is stored as onResume stores one, so the first onResume keeps
                // it; the launch names the previous session and its duration.
                String lastTimeSessionid = Yodo1SharedPreferences.getString(activity, SESSIONID);
                String lastduration = Yodo1SharedPreferences.getString(activity, DURATION);
                Yodo1SharedPreferences.put(activity, SESSIONID, sessionid);
                Yodo1SharedPreferences.put(activity, DURATION, "0");
                Yodo1SharedPreferences.put(activity, TERMINALTIME, String.valueOf(Yodo1CommonUtils.getUTCTime()));
                helper.initSDK(activity, appKey);
                helper.saveLaunchEvent(activity, sessionid, lastTimeSessionid, lastduration);
            }
        } catch (Exception e) {

        } catch (Error e) {

        }

    }

    /**
     * 重新启动SDK
     *
     * @param activity
     */
    public void onResume(Activity activity) {
        // gameKey is only set by initSDK, so this also returns when initSDK has not run yet.
        if (!drateno_analytic_switch || TextUtils.isEmpty(gameKey)) {
            YLog.d(TAG + "Yodo1Analytic关闭");
            return;
        }
        try {
            helper.onResume(activity);
            // Starts the interval that toBackRefreshDate measures.
            launchtime = Yodo1CommonUtils.getUTCTime();
            //2.上次session数据结束时间
            sessionid = Yodo1SharedPreferences.getString(mainActivity, SESSIONID);
            String t = Yodo1SharedPreferences.getString(mainActivity, TERMINALTIME);
            terminaltime = Yodo1CommonUtils.getLongValues(t);
            //3。上次session的duration时间
            String d = Yodo1SharedPreferences.getString(mainActivity, DURATION);
            duration = Yodo1CommonUtils.getLongValues(d);
            // Keeps the stored id before it may be replaced, so the launch event can name the
            // previous session.
            String lastTimeSessionid = sessionid;
            /**
             * 如果大于30分钟就重新赋值
             */
            YLog.d(TAG + "launch data onResume: " + (!TextUtils.isEmpty(sessionid) && launchtime - terminaltime > (1000 * 60 * 30)));
            // A missing stored id or a gap over 1800000 ms (30 minutes) opens a new session.
            // Example: terminaltime 0 and launchtime 1860000 give a 31-minute gap, so a new id is
            // made; a gap of exactly 1800000 keeps the old one.
            if (TextUtils.isEmpty(sessionid) || (!TextUtils.isEmpty(sessionid) && (launchtime - terminaltime) > (1000 * 60 * 30))) {
                sessionid = device_id + Yodo1CommonUtils.getUTCTime();
                Yodo1SharedPreferences.put(mainActivity, SESSIONID, sessionid);
                // The previous duration is read before it is reset to "0", so the launch event
                // reports the length of the session that ended.
                String lastduration = Yodo1SharedPreferences.getString(mainActivity, DURATION);
                Yodo1SharedPreferences.put(mainActivity, DURATION, "0");
                duration = 0;
                newsession = true;
                YLog.d(TAG + "launch data duration onResume: " + lastduration);
                YLog.d(TAG + "launch data sessionid onResume: " + sessionid);
                helper.saveLaunchEvent(activity, sessionid, lastTimeSessionid, lastduration);
            }
            // Each call makes new timers and the fields keep only the latest ones, which
            // closeUpdate cancels in onPause.
            startUpdate();
            refreshDate();
        } catch (Exception e) {

        } catch (Error e) {

        }

    }

    public void onPause(Activity activity) {
        if (!drateno_analytic_switch || TextUtils.isEmpty(gameKey)) {
            return;
        }
        isLuanch = false;
        try {
            // The duration is flushed before the timers stop, so the time since the last 5 s
            // refresh is kept.
            toBackRefreshDate();
            closeUpdate();
        } catch (Exception e) {

        } catch (Error e) {

        }
    }

    public void onDestroy() {
    }

    /**
     * 发送事件
     *
     * @param eventId
     * @param map
     */
    public void onEvent(final String eventId, final HashMap<String, Object> map) {
        // Events are dropped while the switch is off or before initSDK has set gameKey.
        if (!drateno_analytic_switch || TextUtils.isEmpty(gameKey)) {
            return;
        }
        try {
            // One new thread per event. Looper.prepare gives it a Looper so anything
            // helper.onEvent creates that needs one works there. The Looper is quit once the event
            // is stored, so Looper.loop handles what is queued and the thread ends.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Looper.prepare();
                    helper.onEvent(eventId, map);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }

            });
            thread.start();
        } catch (Exception e) {

        } catch (Error e) {

        }
    }

    /**
     * 开始上传
     */
    public void startUpdate() {
        // Each run posts WHAT to handler, so the upload runs on the handler's thread, not on the
        // Timer thread.
        uploadTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = WHAT;
                handler.sendMessage(message);
                YLog.d(TAG + "发送数据");
            }
        };
        uploadTimer = new Timer();
        // The first delay is WHAT, 5000 ms, and later runs follow every upDataTime, 300000 ms (5
        // minutes).
        uploadTimer.schedule(uploadTask, WHAT, upDataTime);
        YLog.d(TAG + "开启定时上传");
    }

    /**
     * 刷新时间数据
     */
    public void refreshDate() {
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = WHAT_REFRESH;
                handler.sendMessage(message);

            }
        };
        refreshTimer = new Timer();
        // Runs at once and then every 5000 ms, so while running the stored duration trails real
        // time by about 5 s at most.
        refreshTimer.schedule(refreshTask, 0, refashDataTime);
    }

    /**
     * 关闭上传
     */
    public void closeUpdate() {
        // The null checks make repeated calls harmless; clearing the fields lets the next
        // startUpdate and refreshDate build fresh timers, since a cancelled Timer accepts no new
        // tasks.
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

    }


}
