package com.drateno.advert.entity;

/**
 * Why a show failed, as the callbacks report it.
 */
public enum AdErrorCode {
    /** no network connection */
    ADVERT_ERROR_NETWORK,
    /** the ad type's play list is empty */
    ADVERT_ERROR_NO_ADLIST,
    /** the configured interval since the last show has not passed */
    ADVERT_ERROR_MISS_INTERVAL,
    /** every network in the play list failed */
    ADVERT_ERROR_LOADED_FAILED
}
