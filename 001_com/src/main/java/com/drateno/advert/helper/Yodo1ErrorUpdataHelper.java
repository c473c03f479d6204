/*
 * Turns an ad network's error into one analytics event. The singleton keeps the app key that
 * updata stores. ErrorCollection drops every error until that key is set, then sends the advert
 * code, both error numbers, the message and the type's name as the event's values.
 */
package com.drateno.advert.helper;

import android.app.Activity;

import com.drateno.advert.entity.AdvertType;
import com.drateno.plugin.dmp.drateno.helper.Yodo1AnalyticsManage;
import com.drateno.sdk.kit.YLog;

import java.util.HashMap;

/**
 * Reports each ad error as one analytics event, "AdError", once updata has given it the app key.
 */
public class Yodo1ErrorUpdataHelper {

    private static final String TAG = "[Yodo1ErrorUpdataHelper] ";
    private static final Yodo1ErrorUpdataHelper instance = new Yodo1ErrorUpdataHelper();

    /**
     * Stays null until updata runs, and is the only sign that reporting has started.
     */
    private String appKey;

    public static Yodo1ErrorUpdataHelper getInstance() {
        return instance;
    }

    public void updata(Activity activity, String appKey) {
        this.appKey = appKey;
    }

    /**
     * An error that comes before updata is logged and then lost, not queued for later.
     */
    public void ErrorCollection(Activity activity, String advertCode, int errorCode, int code, String message, AdvertType type) {
        if (appKey == null) {
            YLog.d(TAG + "not started, the error of [" + advertCode + "] is not reported");
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put("AdvertCode", advertCode);
        values.put("ErrorCode", errorCode);
        values.put("Code", code);
        values.put("Message", message);
        values.put("Type", type.name());
        Yodo1AnalyticsManage.getInstance().onEvent("AdError", values);
    }
}
