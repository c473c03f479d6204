/*
 * Adapts the Tapjoy placement SDK to the AdvertAdapter contract. Connection and lifecycle work
 * goes to TapjoyAdvertHelper. The interstitial placement is created lazily by onConnectSuccess the
 * first time a reload finds both the SDK and the helper connected, and each reload then requests
 * content for it. interstitialAdvertIsLoaded and showIntersititalAdvert check only that
 * placement's isContentReady. The placement listener sends request results to the stored reload
 * callback, and show, click and dismiss events to the stored show callback. A reload made before
 * the SDK has connected only logs, so the caller gets no event for it.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.platform.tapjoy.TapjoyAdvertHelper;
import com.drateno.advert.platform.tapjoy.TapjoyConfig;
import com.drateno.advert.interstitial.AdvertAdapter;
import com.drateno.common.log.Logger;

public class AdvertAdaptertapjoy extends AdvertAdapter {

    /**
     * Created once and reused for every later request. It stays null until a reload runs after the
     * connection is up.
     */
    private TJPlacement directPlayPlacement;
    /**
     * Guards onConnectSuccess so the placement and the currency listener are set up only once.
     * Nothing here resets it.
     */
    private boolean isconnect;
    private VideoCallback interstitialCallback;
    private ReloadCallback reloadCallback;


    @Override
    public String getAdvertCode() {
        return "Tapjoy";
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void validateAdsAdapter(Activity activity) {

        TapjoyAdvertHelper.getInstance().validate(activity);


    }

    @Override
    public void onCreate(Activity activity) {

        TapjoyAdvertHelper.getInstance().init(activity);

    }

    @Override
    public void onResume(Activity activity) {

        // Lifecycle calls go to the shared helper; the adapter keeps no state of its own for them.
        TapjoyAdvertHelper.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        TapjoyAdvertHelper.getInstance().onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {


    }


    @Override
    public void showIntersititalAdvert(Activity activity, final VideoCallback callback) {
        this.interstitialCallback = callback;

        try {
            // The ready check and showContent run on the UI thread. The catch covers only posting
            // the runnable, not exceptions thrown later inside run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (directPlayPlacement != null && directPlayPlacement.isContentReady()) {
                        directPlayPlacement.showContent();

                    } else {
                        // Uses the callback parameter rather than the field, so the not-ready
                        // event reaches this call's caller even if another show has replaced the
                        // field in the meantime.
                        callback.onVideoEvent(2, "未成功预加载", getAdvertCode());
                    }
                }
            });

        } catch (Exception e) {
            callback.onVideoEvent(2, "Exception", getAdvertCode());

        }

    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback reloadCallback) {

        this.reloadCallback = reloadCallback;
        // An empty placement name is reported as code 5, the same code onRequestFailure uses for
        // request errors.
        if (TextUtils.isEmpty(TapjoyConfig.placementInterstitial)) {
            Logger.error("AdvertAdapterTapjoy, placementInterstitial is null");

            this.reloadCallback.onReloadEvent(5, 0, "", getAdvertCode());
            return;
        }

        try {

            // onConnectSuccess runs first so that, on the first connected reload, the placement
            // exists before requestContent is called. Later reloads reuse that placement.
            if (Tapjoy.isConnected()) {
                onConnectSuccess();
                directPlayPlacement.requestContent();
            } else {
                Logger.debug("Tapjoy SDK must finish connecting before requesting content.");
            }
        } catch (Exception e) {
            Logger.debug("Tapjoy SDK Exception .");
        }

    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        if (directPlayPlacement != null && directPlayPlacement.isContentReady()) {
            return true;
        }
        return false;
    }





    /**
     * Builds the interstitial placement with the shared listener and registers an empty
     * earned-currency listener. It does this at most once per adapter, because isconnect stays
     * true afterwards, and does nothing while the helper's connected flag is false.
     */
    private void onConnectSuccess() {

        if (TapjoyAdvertHelper.getInstance().connected && !isconnect) {
            Logger.debug("AdvertAdapterTapjoy, Interstitial onConnectSuccess");
            directPlayPlacement = Tapjoy.getPlacement(TapjoyConfig.placementInterstitial, interstitialListener);
            Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
                @Override
                public void onEarnedCurrency(String s, int i) {

                }
            });

            isconnect = true;
        }
    }

    //region Listener Interstitial
    private TJPlacementListener interstitialListener = new TJPlacementListener() {

        @Override
        public void onRequestSuccess(TJPlacement placement) {

            Logger.debug("Tapjoy  onRequestSuccess");

        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            Logger.debug("Tapjoy  onRequestFailure ");

            if (reloadCallback != null) {
                // Request failures use code 5 here, passing through the SDK error code and
                // message, where the other adapters use code 6 for SDK load errors.
                reloadCallback.onReloadEvent(5, error.code, "异常码： " + placement + " 错误信息：" + error.message, getAdvertCode());
            }

        }

        // onRequestSuccess only logs; the load is reported here instead, which matches the
        // isContentReady check used by interstitialAdvertIsLoaded and showIntersititalAdvert.
        @Override
        public void onContentReady(TJPlacement placement) {
            Logger.debug("Tapjoy  onContentReady");
            if (reloadCallback != null) {
                reloadCallback.onLoaded(getAdvertCode());
            }
        }

        @Override
        public void onContentShow(TJPlacement placement) {

            Logger.debug("Tapjoy  onContentShow");
            if (interstitialCallback != null) {
                interstitialCallback.onVideoEvent(4, getAdvertCode());
            }

        }

        @Override
        public void onClick(TJPlacement placement) {

            if (interstitialCallback != null) {
                interstitialCallback.onVideoEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            Logger.debug("Tapjoy  onContentDismiss");

            if (interstitialCallback != null) {
                interstitialCallback.onVideoEvent(0, getAdvertCode());
            }
        }

        // Purchase and reward requests are logged and otherwise ignored; this adapter acts on no
        // in-content requests.
        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            Logger.debug("Tapjoy  onPurchaseRequest");

        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            Logger.debug("Tapjoy  onRewardRequest");

        }
    };
    //endregion
}
