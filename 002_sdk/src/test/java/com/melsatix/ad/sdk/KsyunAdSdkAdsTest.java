/*
 * Robolectric tests of the ad SDK once the plugin's demo app has been initialised: preloading, the
 * local cache, showing ads through the proxy activity, the listener reports, the permission proxy
 * screen and the plugin service's statistics. Each listener call is recorded as a string in
 * events, so a test compares the whole sequence of calls at once. The SDK is a singleton, so
 * initSdk initialises it with the default config and sets the listeners before each test, and
 * reset calls resetSdk afterwards so the next test starts uninitialised.
 */
package com.melsatix.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melsatix.ad.sdk.plugin.KsyunPluginManager;
import com.melsatix.ad.sdk.service.AdProxyService;
import com.melsatix.ad.sdk.ui.AdPermissionProxyActivity;
import com.melsatix.ad.sdk.ui.AdProxyActivity;
import com.melsatix.ad.sdk.util.KsyunFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KsyunAdSdkAdsTest {

    /** Every listener call, in order, as "method slot [code]". */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private final IKsyunAdPreloadListener preloadListener = new IKsyunAdPreloadListener() {
        @Override
        public void onAdInfoSuccess() {
            events.add("onAdInfoSuccess");
        }

        @Override
        public void onAdInfoFailed(int errCode, String errMessage) {
            events.add("onAdInfoFailed " + errCode);
        }

        @Override
        public void onAdLoaded(String adSlotId) {
            events.add("onAdLoaded " + adSlotId);
        }
    };

    private final IKsyunAdListener splashListener = new IKsyunAdListener() {
        @Override
        public void onShowSuccess(String adSlotId) {
            events.add("onShowSuccess " + adSlotId);
        }

        @Override
        public void onShowFailed(String adSlotId, int errCode, String errMessage) {
            events.add("onShowFailed " + adSlotId + " " + errCode);
        }

        @Override
        public void onAdClose(String adSlotId) {
            events.add("onAdClose " + adSlotId);
        }
    };

    private final IKsyunRewardVideoAdListener rewardListener = new IKsyunRewardVideoAdListener() {
        @Override
        public void onAdAwardSuccess(String adSlotId) {
            events.add("onAdAwardSuccess " + adSlotId);
        }

        @Override
        public void onAdAwardFailed(String adSlotId, int errCode, String errMessage) {
            events.add("onAdAwardFailed " + adSlotId + " " + errCode);
        }
    };

    @Before
    public void initSdk() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // initDemoApp waits for the init result, and only a success lets ads be preloaded or
        // shown.
        assertTrue(KsyunAdSdkInitTest.InitResult.initDemoApp(activity, new KsyunAdSdkConfig()).startsWith("success"));
        KsyunAdSdk.getInstance().setAdListener(splashListener);
        KsyunAdSdk.getInstance().setRewardVideoAdListener(rewardListener);
    }

    @After
    public void reset() {
        // resetSdk on the singleton, so the next test's init is not refused as a repeat.
        KsyunAdSdk.getInstance().resetSdk(RuntimeEnvironment.getApplication());
    }

    @Test
    public void preloadMakesAdsLocalUntilTheCacheIsCleared() {
        KsyunAdSdk sdk = KsyunAdSdk.getInstance();
        // Before any preload no slot has an ad.
        assertFalse(sdk.hasAd("splash_001"));
        sdk.preloadAd(preloadListener);
        // Preload reports the ad info first, then each of the demo app's slots in order,
        // splash_001 then reward_001.
        assertEquals(Arrays.asList("onAdInfoSuccess", "onAdLoaded splash_001", "onAdLoaded reward_001"), events);
        assertTrue(sdk.hasAd("reward_001"));
        assertTrue(sdk.hasLocalAd("reward_001"));

        // Clearing the cache drops the local copy, while the SDK still knows the slot has an ad.
        sdk.clearCache();
        assertTrue(sdk.hasAd("reward_001"));
        assertFalse(sdk.hasLocalAd("reward_001"));
    }

    @Test
    public void preloadOfOneSlotChecksTheSlot() {
        // An unknown slot fails with 1010 and loads nothing.
        KsyunAdSdk.getInstance().preloadAd("no_such_slot", preloadListener);
        KsyunAdSdk.getInstance().preloadAd("reward_001", preloadListener);
        assertEquals(Arrays.asList("onAdInfoFailed 1010", "onAdInfoSuccess", "onAdLoaded reward_001"), events);
        assertTrue(KsyunAdSdk.getInstance().hasLocalAd("reward_001"));
        // Preloading one slot loads only that slot, so splash_001 stays without an ad.
        assertFalse(KsyunAdSdk.getInstance().hasAd("splash_001"));
    }

    /** Shows the slot's ad in AdProxyActivity, checks the plugin's image and presses Close. */
    private void showAndClose(String adSlotId) {
        KsyunAdSdk.getInstance().showAd(activity, adSlotId);
        // showAd starts AdProxyActivity from the caller's activity, seen here as the shadow's next
        // started intent.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdProxyActivity.class.getName(), shown.getComponent().getClassName());
        // Building the proxy from that intent makes it load the plugin screen, whose view is the
        // first child of content: an image, then a Close button.
        AdProxyActivity proxy = Robolectric.buildActivity(AdProxyActivity.class, shown).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) proxy.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) content.getChildAt(0);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        Button close = (Button) content.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        // Pressing Close finishes the proxy activity, which is when the splash slot reports its
        // close.
        close.performClick();
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void showAdHostsThePluginScreenAndReportsToTheListeners() {
        // Without a preload both shows fail with 1006 and start no activity.
        KsyunAdSdk.getInstance().showAd(activity, "splash_001");
        KsyunAdSdk.getInstance().showAd(activity, "reward_001");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The reward slot reports its failure through the reward listener, not the splash
        // listener.
        assertEquals(Arrays.asList("onShowFailed splash_001 1006", "onAdAwardFailed reward_001 1006"), events);
        events.clear();

        KsyunAdSdk.getInstance().preloadAd(preloadListener);
        // The preload's own reports are dropped so only the show reports are compared.
        events.clear();
        showAndClose("splash_001");
        showAndClose("reward_001");
        // The splash slot reports show and close; the reward slot reports only its award.
        assertEquals(Arrays.asList("onShowSuccess splash_001", "onAdClose splash_001", "onAdAwardSuccess reward_001"),
                events);

        events.clear();
        // After removeAllListener a show still runs its screen, but no callback reaches the test.
        KsyunAdSdk.getInstance().removeAllListener();
        showAndClose("splash_001");
        assertEquals(Arrays.asList(), events);
    }

    @Test
    public void aProxyScreenWithoutItsPluginScreenCloses() throws Exception {
        // A plugin class that doesn't exist makes the proxy finish during create.
        Intent intent = new Intent().putExtra(AdProxyActivity.KEY_PLUGIN_CLASS_NAME, "com.melsatix.ad.plugin.ui.NoSuchScreen");
        ActivityController<AdProxyActivity> ad = Robolectric.buildActivity(AdProxyActivity.class, intent).create();
        assertTrue(ad.get().isFinishing());
        ad.destroy();
        // restored in a new process, before the plugin is loaded
        for (String loaded : new String[]{"mPluginResources", "mPluginClassLoader"}) {
            // Each private field is nulled by reflection on the manager instance.
            Field field = KsyunPluginManager.class.getDeclaredField(loaded);
            field.setAccessible(true);
            field.set(KsyunPluginManager.getInstance(activity), null);
        }
        // A plugin screen that exists still can't be made now, so both proxy screens finish during
        // create.
        intent.putExtra(AdProxyActivity.KEY_PLUGIN_CLASS_NAME, "com.melsatix.ad.plugin.ui.AdScreen");
        ad = Robolectric.buildActivity(AdProxyActivity.class, intent).create();
        assertTrue(ad.get().isFinishing());
        ad.destroy();
        ActivityController<AdPermissionProxyActivity> permission =
                Robolectric.buildActivity(AdPermissionProxyActivity.class, intent).create();
        assertTrue(permission.get().isFinishing());
        permission.destroy();
    }

    @Test
    public void permissionScreenAsksAndFinishesOnTheAnswer() throws Exception {
        // Starts over so init runs again with a config that asks for permissions.
        KsyunAdSdk.getInstance().resetSdk(activity);
        KsyunAdSdkConfig config = new KsyunAdSdkConfig();
        config.setEnabeSdkRequestPermission(true);
        assertTrue(KsyunAdSdkInitTest.InitResult.initDemoApp(activity, config).startsWith("success"));
        // With that flag, init starts the permission proxy screen from the caller's activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdPermissionProxyActivity.class.getName(), started.getComponent().getClassName());

        AdPermissionProxyActivity proxy = Robolectric.buildActivity(AdPermissionProxyActivity.class, started).setup().get();
        // The screen asks for both permissions at once, in this order.
        String[] asked = shadowOf(proxy).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked));
        assertFalse(proxy.isFinishing());
        // Answering, here with both granted (0), finishes the screen.
        proxy.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void pluginServiceWritesTheStatisticsThatAreReadBack() throws Exception {
        // The service is created once and started with start id 1.
        ServiceController<AdProxyService> service = Robolectric.buildService(AdProxyService.class).create().startCommand(0, 1);
        Field plugin = AdProxyService.class.getDeclaredField("mPluginServiceInterface");
        plugin.setAccessible(true);
        Object first = plugin.get(service.get());
        service.startCommand(0, 2);
        // A second start, id 2, keeps the same plugin service object rather than making a new one.
        assertSame(first, plugin.get(service.get()));
        // One device-info line, which names Android.
        List<String> device = KsyunFileUtils.getDeviceInfoData(activity);
        assertEquals(1, device.size());
        assertTrue(device.get(0), device.get(0).contains("Android"));
        List<String> statis = KsyunFileUtils.getStatisInfoData(activity);
        // One statistics line per start; the second begins with its start id, 2.
        assertEquals(2, statis.size());
        assertTrue(statis.get(1), statis.get(1).startsWith("service start 2"));
    }
}
