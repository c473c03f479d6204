/*
 * Fakes an ad network adapter for the mediation layer: an ad type loads only when the online
 * config holds a non-empty "<code>_<type>_placement" value, and the loaded types sit in one set
 * per adapter. Interstitial, video and native shows take their type out of that set, so each load
 * serves one show, while a banner stays loaded until removeBanner. Ads are coloured views added to
 * the Activity's content frame. A main-thread Handler reports a video as played after
 * VIDEO_LENGTH_MS unless Close comes first, and clicks the splash's Close after SPLASH_TIME_MS.
 * Splash needs only the placement id, no load, and the lifecycle hooks do nothing.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateno.advert.AdapterAdvertBase;
import com.drateno.advert.Yodo1AdCallback;
import com.drateno.advert.Yodo1ReloadCallback;
import com.drateno.advert.banner.Yodo1BannerAlign;
import com.drateno.advert.entity.AdvertType;
import com.drateno.onlineconfig.Yodo1OnlineConfig;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for an ad network's SDK and its adapter: not an ad service. An ad type loads when the
 * online config gives this network a placement id for it, "<code>_<type>_placement"; a loaded ad
 * shows as a plain view of the network's colour with a button "Close". Events reach
 * Yodo1AdCallback as the mediation reads them: 4 shown, 2 clicked, 0 closed, 5 a rewarded video
 * played to its length.
 */
abstract class StandInNetwork extends AdapterAdvertBase {

    static final long VIDEO_LENGTH_MS = 3000;
    static final long SPLASH_TIME_MS = 3000;

    private final Set<AdvertType> loaded = EnumSet.noneOf(AdvertType.class);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View bannerView;
    private View nativeView;
    private int bannerAlign = Yodo1BannerAlign.BannerAlignHorizontalCenter | Yodo1BannerAlign.BannerAlignBottom;

    /** the colour of this network's ads */
    abstract int color();

    private String placement(AdvertType type) {
        return Yodo1OnlineConfig.getInstance().getConfigParam(getAdvertCode() + "_" + type + "_placement", "");
    }

    private void reload(AdvertType type, Yodo1ReloadCallback callback) {
        if (placement(type).isEmpty()) {
            callback.onReloadFailed(1, 404, "no " + type + " placement id", getAdvertCode());
            return;
        }
        loaded.add(type);
        callback.onReloadSuccess(getAdvertCode());
    }

    /** Takes the loaded ad of the type; without one, tells the callback and gives false. */
    private boolean take(AdvertType type, Yodo1AdCallback callback) {
        if (!loaded.remove(type)) {
            callback.onAdError(3, "no " + type + " ad loaded", getAdvertCode());
            return false;
        }
        return true;
    }

    /**
     * The ad's view: its colour, a label and "Close". A click on the ad reports 2; Close removes
     * the view, runs onClose and reports 0.
     */
    private View adView(Activity activity, AdvertType type, final Yodo1AdCallback callback, final Runnable onClose) {
        final LinearLayout view = new LinearLayout(activity);
        view.setBackgroundColor(color());
        TextView label = new TextView(activity);
        label.setText(getAdvertCode() + " " + type + " ad");
        label.setTextColor(Color.WHITE);
        view.addView(label);
        Button close = new Button(activity);
        close.setText("Close");
        view.addView(close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEvent(2, getAdvertCode());
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.getParent() == null) {
                    return;
                }
                ((ViewGroup) view.getParent()).removeView(view);
                if (onClose != null) {
                    onClose.run();
                }
                callback.onEvent(0, getAdvertCode());
            }
        });
        return view;
    }

    private static FrameLayout content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Shows a full-screen ad of the type and reports 4. */
    private View showFullScreen(Activity activity, AdvertType type, Yodo1AdCallback callback, Runnable onClose) {
        View view = adView(activity, type, callback, onClose);
        content(activity).addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        callback.onEvent(4, getAdvertCode());
        return view;
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, Yodo1ReloadCallback callback) {
        reload(AdvertType.Interstitial, callback);
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return loaded.contains(AdvertType.Interstitial);
    }

    @Override
    public void showIntersititalAdvert(Activity activity, Yodo1AdCallback callback) {
        if (take(AdvertType.Interstitial, callback)) {
            showFullScreen(activity, AdvertType.Interstitial, callback, null);
        }
    }

    @Override
    public void reloadVideoAdvert(Activity activity, Yodo1ReloadCallback callback) {
        reload(AdvertType.Video, callback);
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return loaded.contains(AdvertType.Video);
    }

    @Override
    public void showVideoAdvert(Activity activity, final Yodo1AdCallback callback) {
        if (!take(AdvertType.Video, callback)) {
            return;
        }
        final Runnable played = new Runnable() {
            @Override
            public void run() {
                callback.onEvent(5, getAdvertCode());
            }
        };
        showFullScreen(activity, AdvertType.Video, callback, new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(played);
            }
        });
        handler.postDelayed(played, VIDEO_LENGTH_MS);
    }

    @Override
    public void showSplashAdvert(Activity activity, Yodo1AdCallback callback) {
        if (placement(AdvertType.Splash).isEmpty()) {
            callback.onAdError(3, "no Splash placement id", getAdvertCode());
            return;
        }
        final View[] close = new View[1];
        final Runnable timeUp = new Runnable() {
            @Override
            public void run() {
                close[0].performClick();
            }
        };
        View splash = showFullScreen(activity, AdvertType.Splash, callback, new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(timeUp);
            }
        });
        close[0] = ((ViewGroup) splash).getChildAt(1);
        handler.postDelayed(timeUp, SPLASH_TIME_MS);
    }

    @Override
    public void initBannerAd(Activity activity) {
        if (!placement(AdvertType.Banner).isEmpty()) {
            loaded.add(AdvertType.Banner);
        }
    }

    @Override
    public boolean hasLoadBanner() {
        return loaded.contains(AdvertType.Banner);
    }

    @Override
    public void setBannerAlign(Activity activity, int align) {
        bannerAlign = align;
    }

    @Override
    public void showBanner(Activity activity, Yodo1AdCallback callback) {
        if (!hasLoadBanner()) {
            callback.onAdError(3, "no Banner ad loaded", getAdvertCode());
            return;
        }
        bannerView = adView(activity, AdvertType.Banner, callback, null);
        Yodo1BannerAlign.setYodo1BannerLayout(activity, bannerView, bannerAlign);
        callback.onEvent(4, getAdvertCode());
    }

    @Override
    public void hideBanner(Activity activity) {
        if (bannerView != null) {
            Yodo1BannerAlign.removeYodo1BannerLayout(activity, bannerView);
            bannerView = null;
        }
    }

    @Override
    public void removeBanner(Activity activity) {
        hideBanner(activity);
        loaded.remove(AdvertType.Banner);
    }

    @Override
    public void reloadNativeAdvert(Activity activity, Yodo1ReloadCallback callback) {
        reload(AdvertType.Native, callback);
    }

    @Override
    public boolean nativeAdvertIsLoaded(Activity activity) {
        return loaded.contains(AdvertType.Native);
    }

    @Override
    public void showNativeAdvert(Activity activity, float screenPixelX, float screenPixelY, float screenPixelWidth,
                                 float screenPixelHeight, Yodo1AdCallback callback) {
        if (!take(AdvertType.Native, callback)) {
            return;
        }
        nativeView = adView(activity, AdvertType.Native, callback, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) screenPixelWidth, (int) screenPixelHeight);
        params.leftMargin = (int) screenPixelX;
        params.topMargin = (int) screenPixelY;
        content(activity).addView(nativeView, params);
        callback.onEvent(4, getAdvertCode());
    }

    @Override
    public void removeNativeAdvert(Activity activity) {
        if (nativeView != null && nativeView.getParent() != null) {
            ((ViewGroup) nativeView.getParent()).removeView(nativeView);
        }
        nativeView = null;
    }
}
