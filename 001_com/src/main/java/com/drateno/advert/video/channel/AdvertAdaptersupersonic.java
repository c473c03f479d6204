/*
 * Drives IronSource rewarded video through static SDK calls rather than an ad object it holds.
 * onCreate stores the app id in the shared SupersonicConfig.appId, initializes IronSource for
 * rewarded video only, registers the listener and runs the SDK's integration check. Loading is
 * left to the SDK, and readiness is read from IronSource.isRewardedVideoAvailable. The lifecycle,
 * show and readiness methods check the shared app id first, so an empty id turns them into logged
 * failures instead of SDK calls.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.config.AdConfig;
import com.drateno.advert.platform.supersonic.SupersonicConfig;
import com.drateno.advert.platform.supersonic.SupersonicInitializer;
import com.drateno.advert.video.AdvertAdapter;
import com.drateno.core.log.Logger;

public class AdvertAdaptersupersonic extends AdvertAdapter {

	/**
	 * Both callbacks are replaced by each show or reload call, and the SDK listener reports to the
	 * latest ones.
	 */
	private VideoCallback videoCallback;
	private ReloadCallback reloadCallback;

	@Override
	public void onCreateApplication(Application application) {

	}

	@Override
	public void validateAdsAdapter(Activity activity) {
		SupersonicInitializer.getInstance().validate(activity);
	}

	@Override
	public void onCreate(Activity activity) {
		Logger.info("supersonic  onCreate");
		String APPID = AdConfig.getValue(AdConfig.AdConfigKey.Platform_VideoAd, "Supersonic", "ad_supersonic_app_id");
		SupersonicConfig.appId = APPID;
		if (TextUtils.isEmpty(SupersonicConfig.appId)) {
			Logger.error("Supersonic  APPID  is null");
			return;
		}
		// The listener is registered right after init, before any availability change could be
		// missed by this adapter.
		IronSource.init(activity, SupersonicConfig.appId, IronSource.AD_UNIT.REWARDED_VIDEO);
		IronSource.setRewardedVideoListener(mRewardedVideoListener);
		IntegrationHelper.validateIntegration(activity);
	}

	@Override
	public void onResume(Activity activity) {
		Logger.info("supersonic  onResume");
		SupersonicInitializer.getInstance();
		if (TextUtils.isEmpty(SupersonicConfig.appId)) {
			Logger.error("Supersonic  APPID  is null");
			return;
		}
		// Resume and pause are forwarded only when init ran, which is when the app id is
		// non-empty.
		IronSource.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		SupersonicInitializer.getInstance();
		if (TextUtils.isEmpty(SupersonicConfig.appId)) {
			Logger.error("Supersonic  APPID  is null");
			return;
		}
		IronSource.onPause(activity);
	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void showVideoAdvert(Activity activity, VideoCallback callback) {
		this.videoCallback = callback;
		Logger.debug("Supersonic, showVideoAdvert ... ");
		// Going through videoAdvertIsLoaded means an empty app id also ends in result 2 with its
		// message.
		if (videoAdvertIsLoaded(activity)) {
			IronSource.showRewardedVideo();
		} else {
			videoCallback.onResult(2, "未成功预加载", getAdvertCode());
		}

	}

	@Override
	public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
		this.reloadCallback = callback;
		Logger.debug("Supersonic, requestRewardVideo ... ");
		// Only stores the callback and checks the appId. No load call is made, so onLoaded arrives
		// from onRewardedVideoAvailabilityChanged, or at once when a video is already available.
		if (TextUtils.isEmpty(SupersonicConfig.appId)) {
			Logger.error("Supersonic  APPID  is null");
			callback.onFailed(5, 0, "", getAdvertCode());
			return;
		}
		if (IronSource.isRewardedVideoAvailable()) {
			callback.onLoaded(getAdvertCode());
		}
	}

	@Override
	public boolean videoAdvertIsLoaded(Activity activity) {
		// With no app id, onCreate never initialized IronSource, so the SDK is not queried.
		if (TextUtils.isEmpty(SupersonicConfig.appId)) {
			Logger.error("Supersonic  APPID  is null");
			return false;
		}
		boolean b = IronSource.isRewardedVideoAvailable();
		Logger.debug("Supeirsonic isLoaded = " + b);
		return b;
	}

	/**
	 * Package-private and registered with the SDK in onCreate. Its events use the callbacks stored
	 * by the latest calls.
	 */
	RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

		@Override
		public void onRewardedVideoAdShowFailed(final IronSourceError error) {
			Logger.error("Supersonic.onRewardedVideoShowFail" + error.getErrorMessage());
			if (reloadCallback != null) {
				// A show failure notifies both callbacks. The video side gets the error form, with
				// a message, and error 4 (display failed); open is event 4, without one.
				reloadCallback.onFailed(6, error.getErrorCode(), error.getErrorMessage(), getAdvertCode());
			}
			if (videoCallback != null) {
				videoCallback.onResult(4, "onRewardedVideoAdShowFailed ： "+error.getErrorMessage(), getAdvertCode());
			}
		}

		@Override
		public void onRewardedVideoAdStarted() {
			// Start and end are only logged. Playback start is reported to videoCallback from
			// onRewardedVideoAdOpened.
			Logger.debug("Supersonic onRewardedVideoAdStarted ");

		}

		@Override
		public void onRewardedVideoAdEnded() {
			Logger.debug("Supersonic onRewardedVideoAdEnded ");
		}

		@Override
		public void onRewardedVideoAdClicked(Placement placement) {
			if (videoCallback != null) {
				videoCallback.onResult(2, getAdvertCode());
			}
		}

		@Override
		public void onRewardedVideoAdClosed() {
			Logger.debug("Supersonic.onRewardedVideoAdClosed");
			if (videoCallback != null) {
				videoCallback.onResult(0, getAdvertCode());
			}
		}

		@Override
		public void onRewardedVideoAdOpened() {
			Logger.debug("Supersonic.onRewardedVideoAdOpened");
			if (videoCallback != null) {
				videoCallback.onResult(4, getAdvertCode());
			}

		}

		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {
			// The reward name and amount are only logged. videoCallback gets 5 whatever the amount
			// is.
			String rewardName = placement.getRewardName();
			int rewardAmount = placement.getRewardAmount();
			Logger.debug("Supersonic, onRewardedVideoAdRewarded: rewardName=" + rewardName + ", rewardAmount=" + rewardAmount);
			if (videoCallback != null) {
				videoCallback.onResult(5, getAdvertCode());
			}

		}

		@Override
		public void onRewardedVideoAvailabilityChanged(boolean available) {

			Logger.debug("Supersonic.onVideoAvailabilityChanged : " + available);

			// An availability of false is ignored, so no load failure ever reaches reloadCallback
			// from here. Each change to true sends onLoaded again.
			if (reloadCallback != null&&available) {
				reloadCallback.onLoaded(getAdvertCode());
			}

		}
	};

	@Override
	public String getAdvertCode() {
		return "Supersonic";
	}

}
