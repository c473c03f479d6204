package com.drateno.advert.adapter;

/**
 * Stand-in for the house ad network, the one test mode plays; see StandInNetwork.
 */
public class AdvertAdapterdrateno extends StandInNetwork {

    @Override
    public String getAdvertCode() {
        return "drateno";
    }

    @Override
    int color() {
        return 0xFF1565C0;
    }
}
