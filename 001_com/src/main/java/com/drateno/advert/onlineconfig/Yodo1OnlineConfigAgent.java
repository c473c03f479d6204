package com.drateno.advert.onlineconfig;

import android.text.TextUtils;

import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.sdk.kit.YLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mediation's view of the online config: the networks of each ad type, under the key that
 * is the type's name, as a JSON array of {"advertCode", "ratio", "maxShowTimes"}.
 */
public class Yodo1OnlineConfigAgent {

    private static final String TAG = "[Yodo1OnlineConfigAgent] ";

    public enum AdvertType {
        Platform_InterstitialAd, Platform_VideoAd, Platform_BannerAd, Platform_NativeAd, Platform_SplashAd
    }

    /**
     * A new list the caller may change, in the config's order; empty where the config has none.
     */
    public static List<AdsConfigEntity> getAdsControl(AdvertType type) {
        List<AdsConfigEntity> list = new ArrayList<>();
        String value = Yodo1OnlineConfig.getInstance().getConfigParam(type.name(), "");
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AdsConfigEntity entity = new AdsConfigEntity();
                entity.setAdvertCode(item.optString("advertCode"));
                entity.setRatio(item.optString("ratio"));
                entity.setMaxShowTimes(item.optString("maxShowTimes"));
                list.add(entity);
            }
        } catch (JSONException e) {
            YLog.d(TAG + type + " is not a list of networks: " + e.getMessage());
        }
        return list;
    }
}
