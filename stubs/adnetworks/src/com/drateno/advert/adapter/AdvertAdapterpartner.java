package com.drateno.advert.adapter;

/**
 * Stand-in for a second ad network, so that fallback and share ordering run; see StandInNetwork.
 */
public class AdvertAdapterpartner extends StandInNetwork {

    @Override
    public String getAdvertCode() {
        return "partner";
    }

    @Override
    int color() {
        return 0xFF2E7D32;
    }
}
