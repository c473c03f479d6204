/*
 * Wraps one AdMob AdView as a banner channel. onCreate reads the unit id from AdConfig and builds
 * the view, which starts loading at once. The listener sets isLoaded, and showBanner attaches the
 * view through BannerHelper only after that flag is set. State lives in the static UnitId, the
 * lazily built mAdView and the flags isLoaded and showTag. hideBanner only detaches the view,
 * while removeBanner destroys it; within this class only onCreate and setBannerAlign call
 * initBanner to build a new one.
 */
package com.drateno.advert.banner.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.banner.BannerHelper;
import com.drateno.advert.config.AdConfig;
import com.drateno.advert.sdk.admob.Yodo1AdvertHelper;
import com.drateno.util.log.Logger;

public class AdvertAdapteradmob extends BannerAdapter {

    /**
     * Public and static, so every instance shares the last unit id read in any onCreate.
     * initBanner and showBanner treat an empty value as not configured.
     */
    public static String UnitId = "";

    private AdView mAdView;
    private Activity activity;
    private AdRequest adRequest;
    /**
     * Set by the load listener and cleared only by removeBanner. hideBanner leaves it set, so a
     * hidden banner can be shown again without a new load.
     */
    private boolean isLoaded = false;
    private VideoCallback callback;
    /**
     * Set by showBanner once a unit id exists, and cleared by hide, remove and a failed load.
     * Within this class only the failure handler reads it.
     */
    private boolean showTag = false;
    /**
     * Passed unchanged to BannerHelper.addBannerView as the placement. setBannerAlign replaces it
     * for the next show.
     */
    private int align = 34;

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            isLoaded = true;
            Logger.debug("Admob onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger.info("Admob onAdFailedToLoad");
            // A failed load leaves isLoaded false, so the next showBanner reports onAdFailedToLoad
            // to its callback.
            if (showTag && callback != null) {
                showTag = false;
            }
        }

        @Override
        public void onAdOpened() {
            Logger.debug("Admob onAdOpened");
        }

        @Override
        public void onAdLeftApplication() {
            // The callback comes from the most recent showBanner, so events that fire before any
            // show are dropped.
            if (callback != null) {
                callback.onAdvertEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onAdClosed() {
            if (callback != null) {
                callback.onAdvertEvent(0, getAdvertCode());
            }
        }
    };

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
        Yodo1AdvertHelper.getInstance().initSdk(activity);

        UnitId = AdConfig.getConfigValue(AdConfig.AdConfigKey.Platform_BannerAd, "AdMob", "ad_admob_banner_unitId");
        if (TextUtils.isEmpty(UnitId)) {
            Logger.error(getAdvertCode() + "  Banner UnitId null");
        } else {
            // The request is built only when a unit id exists, and initBanner returns early on an
            // empty id.
            adRequest = new AdRequest.Builder().build();
            initBanner(activity);
        }
    }

    private void initBanner(Activity activity) {
        if (TextUtils.isEmpty(UnitId)) {
            Logger.error(getAdvertCode() + "  UnitId  is null");
            return;
        }
        // Builds at most one view. A later call while the view exists, such as from
        // setBannerAlign, keeps the current view and does not reload it.
        if (mAdView == null) {
            mAdView = new AdView(activity);
            mAdView.setAdUnitId(UnitId);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdListener(adListener);
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        Yodo1AdvertHelper.getInstance().validateSdk(activity);
    }

    @Override
    public void showBanner(Activity activity, VideoCallback callback) {
        this.callback = callback;
        if (TextUtils.isEmpty(UnitId)) {
            Logger.error(getAdvertCode() + "  UnitId  is null");
            callback.onAdvertFailed(0, "showBannerFailed", getAdvertCode());
            return;
        }
        this.showTag = true;
        // A view that is still loading, or whose load failed, makes this call report a failure
        // instead of attaching it.
        if (isLoaded) {
            Logger.debug("AdMob showBanner ");
            BannerHelper.addBannerView(activity, mAdView, align);
            callback.onAdvertEvent(4, getAdvertCode());
        } else {
            Logger.debug("AdMob showBanner  error");
            callback.onAdvertFailed(0, "onAdFailedToLoad", getAdvertCode());
        }
    }

    @Override
    public void removeBanner(Activity activity) {
        showTag = false;
        isLoaded = false;
        Logger.debug("AdMob removeBanner ");
        if (mAdView != null) {
            // isLoaded is already false here, so showBanner fails until a rebuilt view finishes
            // loading. The view is detached before it is destroyed.
            BannerHelper.removeBannerView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public void hideBanner(Activity activity) {
        // Detaches without destroying, so isLoaded stays true and showBanner can reattach the same
        // loaded view.
        showTag = false;
        Logger.debug("AdMob hideBanner ");
        if (mAdView != null) {
            BannerHelper.removeBannerView(mAdView);
        }
    }

    @Override
    public void setBannerAlign(Activity activity, int align) {
        this.align = align;
        Logger.debug("AdMob setBannerAlign");
        // If removeBanner destroyed the view, this builds a new one and starts its load. The new
        // align takes effect when showBanner next calls addBannerView.
        initBanner(activity);
    }

    @Override
    public boolean hasLoadBanner() {
        return isLoaded;
    }

    @Override
    public String getAdvertCode() {
        return "AdMob";
    }
}
