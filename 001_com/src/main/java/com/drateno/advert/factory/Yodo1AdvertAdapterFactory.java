package com.drateno.advert.factory;

import android.content.Context;

import com.drateno.advert.AdapterAdvertBase;
import com.drateno.advert.onlineconfig.AdsConfigEntity;
import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.sdk.kit.YLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the ad network adapters that the game ships: for an advert code, the class
 * com.drateno.advert.adapter.AdvertAdapter + the code in lower case.
 */
public class Yodo1AdvertAdapterFactory {

    private static final String TAG = "[Yodo1AdvertAdapterFactory] ";
    private static final String ADAPTER_CLASS = "com.drateno.advert.adapter.AdvertAdapter";
    /** the house network that test mode plays */
    private static final String HOUSE_CODE = "drateno";

    private static final Yodo1AdvertAdapterFactory instance = new Yodo1AdvertAdapterFactory();

    private final Map<String, AdapterAdvertBase> adapters = new LinkedHashMap<>();

    public static Yodo1AdvertAdapterFactory getInstance() {
        return instance;
    }

    /** The adapters made so far, keyed by the advert code as the config writes it. */
    public Map<String, AdapterAdvertBase> getAdapters() {
        return adapters;
    }

    /**
     * Adds an adapter for each code in the config's ad lists, and for the house code, that has
     * none yet and whose class the game ships.
     */
    public void initAdvertAdapters(Context context) {
        add(HOUSE_CODE);
        for (Yodo1OnlineConfigAgent.AdvertType type : Yodo1OnlineConfigAgent.AdvertType.values()) {
            for (AdsConfigEntity entity : Yodo1OnlineConfigAgent.getAdsControl(type)) {
                add(entity.getAdvertCode());
            }
        }
    }

    private void add(String advertCode) {
        if (adapters.containsKey(advertCode)) {
            return;
        }
        try {
            Class<?> type = Class.forName(ADAPTER_CLASS + advertCode.toLowerCase());
            if (AdapterAdvertBase.class.isAssignableFrom(type)) {
                adapters.put(advertCode, (AdapterAdvertBase) type.newInstance());
                YLog.d(TAG + "[" + advertCode + "] adapter created");
            }
        } catch (ClassNotFoundException e) {
            YLog.d(TAG + "[" + advertCode + "] has no adapter in this game");
        } catch (InstantiationException | IllegalAccessException e) {
            YLog.e(TAG + "[" + advertCode + "] adapter cannot be made: " + e);
        }
    }
}
