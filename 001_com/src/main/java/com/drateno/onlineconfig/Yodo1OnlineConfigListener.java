package com.drateno.onlineconfig;

public interface Yodo1OnlineConfigListener {

    /**
     * @param resultCode 0 for new data, 10 when the cached data is current, -1 when none came
     * @param data the config data as JSON text
     */
    void getDataFinish(int resultCode, String data);
}
