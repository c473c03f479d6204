/*
 * Adapts the Tapjoy SDK to the AdvertAdapter contract by turning placement and video-listener
 * events into the numeric codes of VideoCallback and ReloadCallback. A reload works only once
 * Tapjoy reports itself connected: it builds a fresh placement through onConnectSuccess and
 * requests that placement's content. onContentReady then sets isReady and reports load success.
 * Showing runs on the UI thread and needs both that flag and the placement's own content-ready
 * state. The two stored callbacks are replaced on each show or reload and read when events fire,
 * so events reach the most recent caller, while activity lifecycle calls pass to the
 * TapjoyAdvertHelper singleton.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.sdk.tapjoy.TapjoyAdvertHelper;
import com.drateno.advert.sdk.tapjoy.TapjoyConfig;
import com.drateno.advert.video.AdvertAdapter;
import com.drateno.core.util.Logger;

public class AdvertAdaptertapjoy extends AdvertAdapter {
    private boolean isInitSuccess = false;
    /**
     * Set only by onContentReady. It is cleared when a show starts, or when a video completes
     * while a video callback is stored. videoAdvertIsLoaded returns it directly, without asking
     * the SDK.
     */
    private boolean isReady;
    private boolean isConnect;

    /**
     * Rebuilt by every reload on a connected SDK and null until the first such reload, which the
     * show check guards against.
     */
    private TJPlacement directPlayPlacement;
    private VideoCallback callback;
    private ReloadCallback reloadCallback;

    @Override
    public void showVideoAdvert(final Activity activity, final VideoCallback callback) {
        this.callback = callback;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three conditions must hold: a placement exists, the SDK says its content is
                // ready, and onContentReady has fired since the last show. If any of them fails,
                // the caller gets code 2 with a message.
                if (!(directPlayPlacement != null && directPlayPlacement.isContentReady() && isReady)) {
                    callback.onEvent(2, "未成功预加载", "Tapjoy");
                    return;
                }
                // Cleared here, after the check, so the posted check still sees the ready flag.
                isReady = false;
                directPlayPlacement.showContent();
            }
        });
    }

    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
        this.reloadCallback = callback;
        // Without a configured placement id no request is made, and the caller gets failure code 5
        // at once.
        if (TextUtils.isEmpty(TapjoyConfig.videoPlacementId)) {
            Logger.error("AdvertAdapterTapjoy, placementVideo is null");
            callback.onLoadFailure(5, 0, "", getAdvertCode());
            return;
        }
        try {
            // When Tapjoy is not yet connected, only a log line is written and the reload callback
            // is not called for this attempt.
            if (Tapjoy.isConnected()) {
                // onConnectSuccess must run first, because it creates the placement that
                // requestContent is then called on.
                onConnectSuccess();
                directPlayPlacement.requestContent();
            } else {
                Logger.info("Tapjoy SDK must finish connecting before requesting content.");
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        } catch (final Error er) {
            er.printStackTrace();
        }
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return isReady;
    }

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
        TapjoyAdvertHelper.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        TapjoyAdvertHelper.getInstance().onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    private void onConnectSuccess() {
        Logger.debug("AdvertAdapterTapjoy, video onConnectSuccess");
        // Each call replaces the previous placement with a new one bound to videoListener, so
        // showVideoAdvert only ever sees the latest placement.
        directPlayPlacement = Tapjoy.getPlacement(TapjoyConfig.videoPlacementId, videoListener);
        directPlayPlacement.setVideoListener(new TJPlacementVideoListener() {
            @Override
            public void onVideoStart(TJPlacement tjPlacement) {
                Logger.debug("Tapjoy Video has started has started for: " + tjPlacement.getName());
            }

            @Override
            public void onVideoError(TJPlacement tjPlacement, String s) {
                Logger.debug("Tapjoy Video error: " + s + " for " + tjPlacement.getName());
            }

            @Override
            public void onVideoComplete(TJPlacement tjPlacement) {
                Logger.debug("Tapjoy Video has completed for: " + tjPlacement.getName());
                // Code 5 goes out, and the ready flag is cleared, only while a video callback is
                // stored.
                if (callback != null) {
                    callback.onEvent(5, getAdvertCode());
                    isReady = false;
                }
            }

        });
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            @Override
            public void onEarnedCurrency(String s, int i) {

            }
        });
        isConnect = true;
    }

    /**
     * Request failure maps to reload failure 6 with Tapjoy's error code, and content ready maps to
     * load success. Show maps to code 4, dismiss to code 0 and click to code 2, while purchase and
     * reward requests are only logged.
     */
    private TJPlacementListener videoListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            Logger.debug("Tapjoy  onRequestSuccess");
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            Logger.debug("Tapjoy  onRequestFailure");
            if (reloadCallback != null) {
                reloadCallback.onLoadFailure(6, tjError.code, "异常码： " + tjPlacement + " 错误信息：" + tjError.message, getAdvertCode());
            }
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            Logger.debug("Tapjoy  onContentReady");
            isReady = true;
            if (reloadCallback != null) {
                reloadCallback.onLoadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            Logger.debug("Tapjoy  onContentShow");
            if (callback != null) {
                callback.onEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            Logger.debug("Tapjoy  onContentDismiss");
            if (callback != null) {
                callback.onEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
            Logger.debug("Tapjoy  onPurchaseRequest");
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
            Logger.debug("Tapjoy  onRewardRequest");
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            if (callback != null) {
                callback.onEvent(2, getAdvertCode());
            }
        }
    };
}
