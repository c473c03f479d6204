/*
 * Serves a house banner from an ImageView whose bitmap is fetched over HTTP when onCreate runs.
 * Show, hide and remove attach and detach that view through BannerHelper and report events to the
 * callback saved by the last showBanner. isShowSuccess records whether the view is attached, so
 * hide and remove report a close event only once per show. The lifecycle and validation hooks do
 * nothing, and hasLoadBanner reports ready whether or not the image has arrived.
 */
package com.drateno.advert.banner.channel;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drateno.advert.VideoCallback;
import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.banner.BannerHelper;
import com.drateno.http.HttpFactory;
import com.drateno.http.RequestMethod;
import com.drateno.http.request.CacheMode;
import com.drateno.http.request.OnResponseListener;
import com.drateno.http.request.Request;
import com.drateno.http.request.RequestQueue;
import com.drateno.http.request.Response;
import com.drateno.util.log.Logger;

public class AdvertAdapteryodo1 extends BannerAdapter {

    private VideoCallback callback;
    private ImageView bannerView;
    /**
     * True between a showBanner that attached the view and the next hide or remove.
     */
    private boolean isShowSuccess = false;
    private int align = 34;

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        bannerView = new ImageView(activity);
        // The request starts before the layout params and click listener are set. The bitmap is
        // applied later, in onSucceed.
        loadBannerAds(bannerView);

        // Fixed size of 600 by 100 pixels, because LinearLayout.LayoutParams takes pixel values.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(600, 100);
        bannerView.setLayoutParams(layoutParams);

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until showBanner has stored a callback. After that,
                // BannerHelper handles the click and event 2 is reported.
                if (callback != null) {
                    BannerHelper.handleBannerClick(activity);
                    callback.onAdvertEvent(2, getAdvertCode());
                }
            }
        });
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
    public void validateAdsAdapter(Activity activity) {

    }

    @Override
    public void showBanner(Activity activity, final VideoCallback callback) {
        this.callback = callback;
        // bannerView is null only before onCreate. Once created, it is attached even if its bitmap
        // has not loaded or failed to load.
        if (bannerView != null) {
            isShowSuccess = true;
            BannerHelper.addBannerView(activity, bannerView, align);
            callback.onAdvertEvent(4, this.getAdvertCode());
        } else {
            callback.onAdvertFailed(0, "", this.getAdvertCode());
        }
    }

    @Override
    public void removeBanner(Activity activity) {
        // The view is detached but kept for reuse. The flag check stops a repeated remove or hide
        // from reporting event 0 twice.
        if (bannerView != null && isShowSuccess) {
            isShowSuccess = false;
            BannerHelper.removeBannerView(bannerView);
            if (callback != null) {
                callback.onAdvertEvent(0, this.getAdvertCode());
            }
        }
    }

    @Override
    public void hideBanner(Activity activity) {
        Logger.debug("HouseAd hideBanner ");
        if (bannerView != null && isShowSuccess) {
            isShowSuccess = false;
            BannerHelper.removeBannerView(bannerView);
            if (callback != null) {
                callback.onAdvertEvent(0, this.getAdvertCode());
            }
        }
    }

    @Override
    public void setBannerAlign(Activity activity, int align) {
        this.align = align;
    }

    @Override
    public boolean hasLoadBanner() {
        // Always true, even while the image request is pending or after it failed.
        return true;
    }

    @Override
    public String getAdvertCode() {
        return "Drateno";
    }

    public void loadBannerAds(final ImageView imageView) {
        // Each call builds its own queue for this single request.
        RequestQueue requestQueue = HttpFactory.newRequestQueue(3);
        String json = "https://docs.adnetwork.example/media/ad-test-resource/ad-banner1.png";
        Request bitmapRequest = HttpFactory.createImageRequest(json, RequestMethod.GET);
        final OnResponseListener<Bitmap> bitmapResponse = new OnResponseListener<Bitmap>() {

            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<Bitmap> response) {
                Bitmap bitmap = response.get();
                // If the response arrives before showBanner has stored a callback, event 3 is not
                // reported, but the bitmap is still set.
                if (callback != null) {
                    callback.onAdvertEvent(3, getAdvertCode());
                }
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(int what, Response<Bitmap> response) {
                // On failure the ImageView stays empty, yet showBanner will still attach it.
                if (callback != null) {
                    callback.onAdvertFailed(2, "banner image load failed", getAdvertCode());
                }
            }

            @Override
            public void onFinish(int what) {

            }
        };
        bitmapRequest.setCacheMode(CacheMode.DEFAULT);
        requestQueue.add(1, bitmapRequest, bitmapResponse);
    }
}
