package com.drateno.advert.open;

import com.drateno.sdk.kit.Yodo1Privacy;

/**
 * The game's settings for the mediation.
 */
public class Yodo1Advert {

    /** Whether rewarded videos load on a mobile network too, not only on Wi-Fi. */
    public static boolean loadAdForTypeMobile = false;

    private static final Yodo1Privacy privacy = new Yodo1Privacy();

    /** The user's privacy choices, which the game sets and the mediation reads. */
    public static Yodo1Privacy getPrivacy() {
        return privacy;
    }
}
