/*
 * Queues analytics records in a local SQLite table and uploads them in batches. initSDK must run
 * first, because it sets the activity, app key, device id and DAO that the other methods use.
 * onEvent and saveLaunchEvent each build one record and add it to the DAO; only saveLaunchEvent
 * then calls Update with this object as the listener. Update throttles on the static last-upload
 * time, reads every stored row, builds a signed JSON body, gzips it and POSTs it. The response
 * reaches onYodo1RequestComplete, which deletes the uploaded rows when the reply reports
 * error_code 0.
 */
package com.drateno.plugin.dmp.drateno.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.ops.net.HttpListener;
import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.android.ops.net.Yodo1RequestListener;
import com.drateno.android.ops.net.Yodo1SDKResponse;
import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.RequestMethod;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.plugin.dmp.drateno.constants.AnalyticsInfo;
import com.drateno.plugin.dmp.drateno.db.Yodo1UtilDao;
import com.drateno.sdk.kit.MD5EncodeUtil;
import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1CommonUtils;
import com.drateno.sdk.kit.Yodo1DeviceUtils;
import com.drateno.sdk.kit.Yodo1OperatorUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1AnalyticsForDrateno implements Yodo1RequestListener{
    private final static String TAG = "[Yodo1AnalyticsForDrateno] ";
    private final static String URL_LOG_EVENT = "https://analytics.example/log/event"; //数据上报
    private static Yodo1AnalyticsForDrateno instance;
    /**
     * Replaced in initSDK by the online config value, or by "1.0.0" when that value is empty, and
     * sent as sdk_version in every upload.
     */
    private static String sdk_version = "1.1.1";
    private Activity mainActivity;
    /**
     * Stays empty until initSDK runs.
     */
    private String device_id = "";

    /**
     * Static and set by onResume; it stays 0 if saveLaunchEvent runs before any onResume.
     */
    private static long launchtime = 0;
    /**
     * Static time of the last upload attempt, shared across instances. It starts at 0, so the
     * first Update always passes the throttle.
     */
    private static long uptime = 0;
    private Yodo1UtilDao dao;

    private String appKey = "";
    /** How many rows the upload in flight holds: the first ones stored. */
    private int uploadLines = 0;

    /**
     * The DAO is created only on the first call, so repeated calls keep the same store while the
     * activity, app key and device id are overwritten.
     */
    public void initSDK(Activity activity, String appKey){
        this.mainActivity = activity;
        this.appKey = appKey;
        this.device_id = Yodo1DeviceUtils.getDeviceId(mainActivity);
        sdk_version = Yodo1OnlineConfig.SDKVersion;
        if(TextUtils.isEmpty(sdk_version)){
            sdk_version = "1.0.0";
        }

        if(dao == null){
            dao = new Yodo1UtilDao(activity);
        }

        //数据超过1w条自动清除数据库
        if(dao.getLines() > 10000)dao.deleteALL();

    }

    /**
     * Records the time that the next saveLaunchEvent stamps on its launch record.
     */
    public void onResume(Activity activity){
        Yodo1AnalyticsForDrateno.launchtime = Yodo1CommonUtils.getUTCTime();

    }
    /**
     * Stores the event without uploading it, so events wait for the next Update triggered by a
     * launch. The values map must not be null; for example, {level=3, item=null} becomes
     * event_data {"level":3}.
     */
    public void onEvent(String eventId, HashMap<String, Object> values){
        String channel_code = "";
        if(mainActivity != null){
            // The channel code comes from shared preferences key "ChannelCode" when an activity is
            // known, and falls back to the online config value when that is empty.
            channel_code = Yodo1SharedPreferences.getString(mainActivity, "ChannelCode");
        }
        if(TextUtils.isEmpty(channel_code)){
            channel_code = Yodo1OnlineConfig.ChannelCode;
        }
        //存入eventdata
        JSONObject eventdataJson = new JSONObject();
        try {
            Iterator<Map.Entry<String, Object>> entries = values.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                if(entry.getValue() != null){
                    eventdataJson.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AnalyticsInfo info = new AnalyticsInfo();
        info.setChannel(channel_code);
        // Takes the manager's static session id as it stands at the moment of the call.
        info.setSessionid(Yodo1AnalyticsManage.sessionid);
        info.setTimestamp(Yodo1CommonUtils.getUTCTime() + "");
        info.setDevice_id(device_id);
        info.setEventid(eventId);
        info.setEvent_data(eventdataJson.toString());
        info.setClient_version(SysUtils.getVersionName(mainActivity));
        info.setEvent_type("event");


        YLog.d(TAG + "event 事件信息为 ： " + info.toString());

        // Requires initSDK to have created dao.
        dao.add(info);

    }
    public void saveLaunchEvent(Context context, String sessionid, String lastTimeSessionid, String duration){

        String channel_code = "";
        if(mainActivity != null){
            channel_code = Yodo1SharedPreferences.getString(mainActivity, "ChannelCode");
        }
        if(TextUtils.isEmpty(channel_code)){
            channel_code = Yodo1OnlineConfig.ChannelCode;
        }

        JSONObject terminalJson = null;
        try {
            terminalJson = new JSONObject();
            terminalJson.put("sessionid", lastTimeSessionid);
            // A null or empty duration is stored as "0".
            terminalJson.put("duration", TextUtils.isEmpty(duration) ? "0" : duration);

            AnalyticsInfo info = new AnalyticsInfo();
            info.setChannel(channel_code);
            info.setSessionid(sessionid);
            info.setTimestamp(Yodo1AnalyticsForDrateno.launchtime+"");
            info.setOs("android");
            info.setNetwork(Yodo1OperatorUtils.getNetWorkType(context));
            info.setDevice_id(device_id);
            info.setOs_version(Yodo1DeviceUtils.getOsVersion());
            info.setPhone_version(Yodo1DeviceUtils.getPhoneVersion());
            info.setDevice_name(Yodo1DeviceUtils.getPhoneBrand());
            info.setBundle_id(SysUtils.getPackageName(context));
            info.setClient_version(SysUtils.getVersionName(context));
            info.setTerminal(terminalJson.toString());
            info.setEvent_type("launch");


            YLog.d(TAG + "launch 事件信息为 ： " + info.toString());

            dao.add(info);
            // Passes this object as the listener, so the response is handled by
            // onYodo1RequestComplete below; the throttle may still skip the upload.
            this.Update(this);
        } catch (JSONException e) {
            // A JSONException here jumps past dao.add, so no launch record is stored.
            e.printStackTrace();
        }
    }

    /**
     * Both the success and failure callbacks pass the converted response to the listener, so the
     * listener must itself decide from the body whether the upload worked.
     */
    public void Update(final Yodo1RequestListener listener){
        // An early return here leaves uptime unchanged, so the next call is not throttled.
        if(TextUtils.isEmpty(appKey)){
            YLog.d(TAG + "appKey为空, 中止上报");
            return;
        }

        YLog.d(TAG + "当前时间: " + Yodo1CommonUtils.getUTCTime());
        YLog.d(TAG + "上一次上传时间: " + Yodo1AnalyticsForDrateno.uptime);

        // upDataTime - 3000 = 297000 ms, so uploads are at least about 4 min 57 s apart.
        if(Yodo1CommonUtils.getUTCTime() - Yodo1AnalyticsForDrateno.uptime < Yodo1AnalyticsManage.upDataTime - 3000) {
            YLog.d(TAG + "5min上报一次数据, 未满足上报时间, 中止上报");
            return;
        }
        // uptime is set before the query, so an attempt that finds no rows or whose request fails
        // still restarts the interval. For example, last 1,000,000 and now 1,200,000 gives a gap
        // of 200,000, under 297,000, so that call is skipped.
        Yodo1AnalyticsForDrateno.uptime = Yodo1CommonUtils.getUTCTime();

        String timestamp = Yodo1CommonUtils.getUTCTime() + "";
        // The signature covers appKey, timestamp and "logupload". The same timestamp string goes
        // into the body's timestamp field, so both must come from this one variable.
        String sign = MD5EncodeUtil.MD5Encode(appKey + timestamp + "logupload");
        //数据查询
        List<AnalyticsInfo> infos = dao.queryAllAnalyticsInfo();
        if(infos == null || infos.size() == 0){
            YLog.d(TAG + "上报数据为空, 中止上报");
            return;
        }
        uploadLines = infos.size();

        JSONObject updataJson = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for(int j = 0; j < infos.size(); j ++){
                JSONObject object = new JSONObject();
                JSONObject objectDetial = new JSONObject();
                AnalyticsInfo info = infos.get(j);
                // Each row is wrapped as {"event":{...}} or {"launch":{...}}; every type other
                // than "event" takes the launch branch.
                if(info.getEvent_type().equals("event")){
                    //event事件
                    objectDetial.put("sessionid", info.getSessionid());
                    objectDetial.put("timestamp", info.getTimestamp());
                    objectDetial.put("device_id", info.getDevice_id());
                    objectDetial.put("eventid", info.getEventid());
                    //结构json串
                    objectDetial.put("event_data", new JSONObject(info.getEvent_data()));

                    objectDetial.put("channel", info.getChannel());
                    objectDetial.put("client_version", info.getClient_version());

                    object.put("event", objectDetial);
                }else {
                    //launch事件
                    objectDetial.put("sessionid", info.getSessionid());
                    objectDetial.put("timestamp", info.getTimestamp());
                    objectDetial.put("device_id", info.getDevice_id());

                    objectDetial.put("channel", info.getChannel());
                    objectDetial.put("client_version", info.getClient_version());

                    objectDetial.put("os", info.getOs());
                    objectDetial.put("os_version", info.getOs_version());

                    objectDetial.put("phone_version", info.getPhone_version());

                    objectDetial.put("device_name", info.getDevice_name());
                    objectDetial.put("bundle_id", info.getBundle_id());

                    objectDetial.put("terminal", new JSONObject(info.getTerminal()));

                    object.put("launch", objectDetial);
                }
                array.put(object);
            }

            updataJson.put("game_appkey", appKey);
            updataJson.put("timestamp", timestamp);
            updataJson.put("data", array);
            updataJson.put("sdk_version", sdk_version);
            updataJson.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String submitStr = updataJson.toString();
        YLog.d(TAG + "Request body: " + submitStr);
        Request<String> request = NoHttp.createStringRequest(URL_LOG_EVENT, RequestMethod.POST);
        byte[] payloadData = null;
        try {
            // Content-Length is the length of the gzipped bytes, not of submitStr.
            payloadData = Yodo1CommonUtils.gzipCompress(submitStr);
            request.addHeader("Content-Length", String.valueOf(payloadData.length));
            request.addHeader("Content-Encoding", "gzip");
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        InputStream input = new ByteArrayInputStream(payloadData);
        request.setDefineRequestBody(input, "application/json");

        YLog.d(TAG + "Sending POST request to " + request.url());

        // The third argument is an anonymous listener that adapts the HTTP result to the
        // request-listener interface given to Update.
        Yodo1HttpManage.getInstance().connect(0, request, new HttpListener<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                YLog.d(TAG + "Connect onSucceed, the response: " + response.get());
                Yodo1SDKResponse resp = Yodo1HttpManage.getInstance().getResponseObject(1, response);
                listener.onYodo1RequestComplete(resp);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                YLog.d(TAG + "Connect onFailed");
                Yodo1SDKResponse resp = Yodo1HttpManage.getInstance().getResponseObject(1, response);
                listener.onYodo1RequestComplete(resp);
            }
        }, false);
    }



    @Override
    public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
        String resMsg = responseObject.getResponseString();
        YLog.d(TAG + "yodo1游戏事件 上报结果： " + resMsg);

        if(!TextUtils.isEmpty(resMsg)){
            try {
                JSONObject jsonObj = new JSONObject(resMsg);
                // optInt returns 0 when error_code is missing or not a number, so a JSON reply
                // without that key is treated as success and the rows are deleted.
                int errorCode = jsonObj.optInt("error_code");
                if(errorCode == 0){
                    YLog.d(TAG + "yodo1游戏事件 上报成功 ");
                    // Deletes only the rows this upload held; rows added after its query stay for
                    // the next.
                    dao.deleteFirst(uploadLines);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Nothing is deleted here, so the rows are sent again on the next Update once the
            // interval has passed.
            YLog.d(TAG + "yodo1游戏事件 上报失败  返回数据为空 ");
        }
    }
}
