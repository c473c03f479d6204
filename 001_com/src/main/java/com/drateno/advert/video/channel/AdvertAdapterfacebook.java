/*
 * Connects the Facebook RewardedVideoAd to the AdvertAdapter contract. onCreate only copies the
 * placement id into the shared FacebookConfig.videoId. The ad object itself is built in
 * reloadVideoAdvert, so a reload must come before any show can succeed. The listener forwards load
 * results to the stored ReloadCallback and playback events to the stored VideoCallback.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.config.AdConfig;
import com.drateno.advert.helper.AdInitializer;
import com.drateno.advert.platform.facebook.FacebookConfig;
import com.drateno.advert.video.AdvertAdapter;
import com.drateno.core.log.Logger;

public class AdvertAdapterfacebook extends AdvertAdapter {

	/**
	 * Set by load events and cleared by show, errors and completion. videoAdvertIsLoaded only logs
	 * it and answers from the ad object instead.
	 */
	private boolean isLoaded = false;

	private VideoCallback videoCallback;
	private ReloadCallback reloadCallback;
	private RewardedVideoAd rewardedVideoAd = null;

	@Override
	public void onCreateApplication(Application application) {

	}

	@Override
	public void onCreate(Activity activity) {
		String videoID = AdConfig.getValue(AdConfig.AdConfigKey.Platform_VideoAd, "FaceBook", "ad_facebook_video_key");
		// Stored in a static field that show and reload read. An empty id makes both of them fail
		// early.
		FacebookConfig.videoId = videoID;
		if (TextUtils.isEmpty(FacebookConfig.videoId)) {
			Logger.error("AdConfigFaceBook.VIDEO_ID is null");
			return;
		}
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.destroy();
			// Clearing the reference makes videoAdvertIsLoaded return false after destroy.
			rewardedVideoAd = null;
		}
	}

	@Override
	public void showVideoAdvert(Activity activity, VideoCallback callback) {
		this.videoCallback = callback;
		Logger.debug("FaceBook, showRewardVideo ...");
		if (TextUtils.isEmpty(FacebookConfig.videoId)) {
			Logger.error("Facebook  videoId  is null");
			// An empty id is reported synchronously, before anything is posted to the UI thread.
			this.videoCallback.onResult(2, "Facebook  videoId  is null", getAdvertCode());
			return;
		}

		// The readiness check and show run later on the UI thread, so the isLoaded reset below can
		// happen before the runnable runs.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (videoAdvertIsLoaded(activity)) {
					rewardedVideoAd.show();
				} else {
					if (videoCallback != null) {
						videoCallback.onResult(2, "未成功预加载", getAdvertCode());
					}
				}
			}
		});

		isLoaded = false;

	}

	@Override
	public void validateAdsAdapter(Activity activity) {
		AdInitializer.getInstance().init(activity);
	}

	@Override
	public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
		this.reloadCallback = callback;
		Logger.debug("FaceBook, reloadVideoAdvert ...");
		if (TextUtils.isEmpty(FacebookConfig.videoId)) {
			Logger.error("Facebook  videoId  is null");
			// Code 5 with error 0 and an empty message marks a missing id, unlike code 6 for SDK
			// errors.
			callback.onFailed(5, 0, "", getAdvertCode());
			return;
		}

		if (rewardedVideoAd != null) {
			// Each reload destroys the previous ad and builds a fresh one, so only one
			// RewardedVideoAd is alive at a time.
			rewardedVideoAd.destroy();
			rewardedVideoAd = null;
		}
		rewardedVideoAd = new RewardedVideoAd(activity, FacebookConfig.videoId);
		rewardedVideoAd.setAdListener(adListener);
		rewardedVideoAd.loadAd();
	}

	@Override
	public boolean videoAdvertIsLoaded(Activity activity) {
		Logger.debug("FaceBook, videoAdvertIsLoaded = " + isLoaded);
		return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();

	}

	@Override
	public String getAdvertCode() {
		return "FaceBook";
	}

	private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {

		@Override
		public void onRewardedVideoCompleted() {
			if (videoCallback != null) {
				videoCallback.onResult(5, getAdvertCode());
			}
			isLoaded = false;
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			if (videoCallback != null) {
				// An impression reports 4, like the start event of the other adapters. Close
				// reports 0, completion 5 and click 2.
				videoCallback.onResult(4, getAdvertCode());
			}
		}

		@Override
		public void onRewardedVideoClosed() {
			Logger.debug("FaceBook onRewardedVideoClosed ");
			if (videoCallback != null) {
				videoCallback.onResult(0, getAdvertCode());
			}
		}

		@Override
		public void onError(Ad ad, AdError error) {
			Logger.error("FaceBook Error = " + error.getErrorMessage());
			isLoaded = false;
			if (reloadCallback != null) {

				// Every SDK error goes to reloadCallback as code 6, and videoCallback is not told.
				reloadCallback.onFailed(6, error.getErrorCode(), error.getErrorMessage(), getAdvertCode());

			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			isLoaded = true;
			if (reloadCallback != null) {
				reloadCallback.onLoaded(getAdvertCode());
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			if (videoCallback != null) {
				videoCallback.onResult(2, getAdvertCode());
			}
		}

	};

}
