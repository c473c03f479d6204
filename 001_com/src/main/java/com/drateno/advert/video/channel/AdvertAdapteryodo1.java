/*
 * Adapts Yodo1VideoAdManager to AdvertAdapter. Loading and showing are delegated to that manager,
 * and its VideoEventListener events become VideoCallback codes. onCreate registers the listener
 * held in the field named callback, which exists from construction. Click, close, finish and show
 * map to codes 2, 0, 5 and 4 for the last show's caller. A show failure goes to the last reload's
 * callback as failure 6 with the manager's code.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;

import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.video.AdvertAdapter;
import com.drateno.advert.video.Yodo1VideoAdManager;
import com.drateno.advert.video.VideoEventListener;
import com.drateno.core.util.Logger;

public class AdvertAdapteryodo1 extends AdvertAdapter {

    private ReloadCallback reloadCallback;
    private VideoCallback adCallback;

    @Override
    public void showVideoAdvert(Activity activity, VideoCallback callback) {
        Logger.info("Advert , Drateno  showVideoAdvert");
        this.adCallback = callback;
        // Readiness comes from the manager; if it is not ready, the caller gets code 2 with a
        // message and nothing is shown.
        if (Yodo1VideoAdManager.isReady()) {
            Yodo1VideoAdManager.show(activity);
        } else {
            adCallback.onEvent(2, "激励视频广告已过期，请再次请求广告后进行广告展示！", getAdvertCode());
        }
    }

    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
        this.reloadCallback = callback;
        Logger.info("Advert , Drateno  reloadVideoAdvert");
        // The reload callback is kept for onVideoShowFailed, the only place in this class that
        // reports to it.
        Yodo1VideoAdManager.load(activity);
    }


    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return Yodo1VideoAdManager.isReady();
    }

    @Override
    public String getAdvertCode() {
        return "Drateno";
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void validateAdsAdapter(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {
        // Here callback is the VideoEventListener field below, not a VideoCallback, and
        // registering it routes the manager's events into this adapter.
        Yodo1VideoAdManager.setListener(callback);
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


    private VideoEventListener callback = new VideoEventListener() {
        @Override
        public void onVideoClicked() {
            if (adCallback != null) {
                adCallback.onEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onVideoClosed() {
            if (adCallback != null) {
                adCallback.onEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onVideoFinish() {
            if (adCallback != null) {
                adCallback.onEvent(5, getAdvertCode());
            }
        }

        @Override
        public void onVideoShow() {
            if (adCallback != null) {
                adCallback.onEvent(4, getAdvertCode());
            }
        }

        // Show failures go to the reload callback rather than the video callback, as failure 6
        // carrying the manager's code.
        public void onVideoShowFailed(int code) {
            if (reloadCallback != null) {
                reloadCallback.onLoadFailure(6, code, "", getAdvertCode());
            }
        }
    };
}
