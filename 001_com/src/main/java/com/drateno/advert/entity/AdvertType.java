/*
 * The five ad types, whose names Yodo1ErrorUpdataHelper reports as an error's Type.
 */
package com.drateno.advert.entity;

public enum AdvertType {
    Interstitial, Video, Banner, Native, Splash
}
