/*
 * Drives the ad mediation helper end to end under Robolectric against the local Backend. It checks
 * the play lists built from the online config, which network each show picks, the callbacks a game
 * receives and what analytics record. setUp resets the SDK singletons and clears the backend
 * before a fresh activity is put on Wi-Fi, so each test starts as if newly installed. Tests then
 * call init, which waits for the interstitial list, before any show. Play lists are read by
 * reflection, and idleFor advances the main looper's clock to run timed work such as banner
 * rotation and splash closing.
 */
package com.drateno.advert.helper;

import static com.drateno.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drateno.SdkTestSupport;
import com.drateno.advert.banner.Yodo1BannerAlign;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.plugin.dmp.drateno.db.Yodo1UtilDao;
import com.drateno.plugin.dmp.drateno.constants.AnalyticsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class Yodo1AdvertHelperTest {

    private Backend backend;
    private Activity activity;
    private Yodo1AdvertHelper helper;

    /**
     * events is the same list object the callbacks append to, so events.clear() also clears what
     * later callbacks are compared against.
     */
    private final SdkTestSupport.AdCallbacks callbacks = new SdkTestSupport.AdCallbacks();
    private final List<String> events = callbacks.events;

    @Before
    public void setUp() throws Exception {
        // clear comes after start so that backend.requests() begins empty for this test.
        backend = Backend.start();
        backend.clear();
        // The order matters: the config is reset before analytics and mediation, which read it,
        // and newMediation returns the helper that replaced the old singleton.
        SdkTestSupport.newOnlineConfig();
        SdkTestSupport.newAnalytics();
        helper = SdkTestSupport.newMediation();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity must exist first, because connect needs its ConnectivityManager; Wi-Fi is
        // chosen because, off Wi-Fi, videos load only when the game allows it.
        SdkTestSupport.connect(activity, ConnectivityManager.TYPE_WIFI);
    }

    @SuppressWarnings("unchecked")
    private List<String> playList(String name) throws Exception {
        // For example, playList("video") reads the field playlist_video; field.get returns the
        // helper's own list, so later calls see the helper's reorderings.
        Field field = Yodo1AdvertHelper.class.getDeclaredField("playlist_" + name);
        field.setAccessible(true);
        return (List<String>) field.get(helper);
    }

    /** Inits the mediation for the app and waits until it has built its interstitial list. */
    private void init(String appKey) throws Exception {
        helper.init(activity, appKey);
        // await keeps idling while the lambda returns null and stops at true; it gives up with
        // "timed out" after 500 rounds of 20 ms.
        await(() -> playList("interstitial").isEmpty() ? null : true);
    }

    private static void idleFor(long ms) {
        // Runs every main-looper message that falls due within ms of simulated time, such as a
        // banner switch or a splash close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void initBuildsTheListsFromTheConfigAndPreloads() throws Exception {
        init("demo_app_key");
        // The orders come from the demo app's config on the Backend; native has only partner.
        assertEquals(Arrays.asList("partner", "drateno"), playList("interstitial"));
        assertEquals(Arrays.asList("drateno", "partner"), playList("video"));
        assertEquals(Arrays.asList("drateno", "partner"), playList("banner"));
        assertEquals(Arrays.asList("partner"), playList("native"));
        // partner has no interstitial placement, so only drateno's loaded
        assertTrue(helper.interstitialAdIsLoaded(activity));
        assertTrue(helper.videoAdIsLoaded(activity));
        assertTrue(helper.nativeAdIsLoaded(activity));
        // bannerIsIsLoaded is asked per network name, so both banners must have loaded during
        // init.
        assertTrue(helper.bannerIsIsLoaded("drateno") && helper.bannerIsIsLoaded("partner"));
    }

    @Test
    public void interstitialFallsBackShowsAndReports() throws Exception {
        init("demo_app_key");
        // partner is first in the list but has nothing loaded, so the show falls through to
        // drateno.
        assertTrue(helper.showInterstitialAd(activity, callbacks));
        ViewGroup ad = SdkTestSupport.shownAd(activity);
        assertEquals("drateno Interstitial ad", SdkTestSupport.label(ad));
        // A click on the ad's root view counts as an ad click; close presses its second child.
        ad.performClick();
        SdkTestSupport.close(ad);
        assertEquals(Arrays.asList("onInterstitialShowSucceeded", "onInterstitialClicked", "onInterstitialClosed"), events);
        // Closing detaches the ad view from the activity.
        assertNull(ad.getParent());

        // the next show comes within the configured 30 s
        events.clear();
        assertFalse(helper.showInterstitialAd(activity, callbacks));
        // Both the return value and the callback report the refusal.
        assertEquals(Arrays.asList("onInterstitialShowFailed(ADVERT_ERROR_MISS_INTERVAL)"), events);
    }

    @Test
    public void showsReportTheMissingNetworkAndTheEmptyList() throws Exception {
        // Before init every list is empty, so these three shows report the empty list.
        assertFalse(helper.showVideoAd(activity, callbacks));
        assertFalse(helper.showNativeAd(activity, 0, 0, 10, 10, callbacks));
        assertFalse(helper.showSplashAd(activity, callbacks));
        SdkTestSupport.connect(activity, ConnectivityManager.TYPE_WIFI);
        // With no active network, interstitial and banner report ADVERT_ERROR_NETWORK rather than
        // the empty list, so for those two the network check comes before the list check.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(helper.showInterstitialAd(activity, callbacks));
        helper.ShowBanner(activity, callbacks);
        assertEquals(Arrays.asList("onVideoShowFailed(ADVERT_ERROR_NO_ADLIST)", "onNativeShowFailed(ADVERT_ERROR_NO_ADLIST)",
                "onSplashShowFailed(ADVERT_ERROR_NO_ADLIST)", "onInterstitialShowFailed(ADVERT_ERROR_NETWORK)",
                "onBannerShowFailed(ADVERT_ERROR_NETWORK)"), events);
    }

    /** Shows a video, lets it play ms and closes it; returns the network that showed it. */
    private String playVideo(long ms) throws Exception {
        // Each played video must start showing at once, or the assertion fails before any waiting.
        assertTrue(helper.showVideoAd(activity, callbacks));
        ViewGroup ad = SdkTestSupport.shownAd(activity);
        idleFor(ms);
        SdkTestSupport.close(ad);
        // The extra 500 ms lets the close callbacks arrive before the label is read.
        idleFor(500);
        // The label "drateno Video ad" splits to "drateno".
        return SdkTestSupport.label(ad).split(" ")[0];
    }

    @Test
    public void videoRewardsOnlyAPlayToItsEndAndSortsByShares() throws Exception {
        init("demo_app_key");
        // 3000 ms of play counts as finished, so the callback carries true.
        assertEquals("drateno", playVideo(3000));
        assertEquals(Arrays.asList("onVideoShow", "onVideoClosed(true)"), events);
        // drateno has had its 3/4 share of one play, partner not its 1/4
        assertEquals(Arrays.asList("partner", "drateno"), playList("video"));

        events.clear();
        assertEquals("partner", playVideo(3000));
        // partner reached its 1 show at most
        assertEquals(Arrays.asList("drateno"), playList("video"));

        events.clear();
        // Only 1000 ms of play is closed early and reported as onVideoClosed(false), yet the list
        // stays unchanged.
        assertEquals("drateno", playVideo(1000));
        assertEquals(Arrays.asList("onVideoShow", "onVideoClosed(false)"), events);
        assertEquals(Arrays.asList("drateno"), playList("video"));
    }

    @Test
    public void videoLoadsOffWifiOnlyWhenTheGameAllows() throws Exception {
        // Switching to mobile before init means the preloads happen off Wi-Fi.
        SdkTestSupport.connect(activity, ConnectivityManager.TYPE_MOBILE);
        init("demo_app_key");
        assertFalse(helper.videoAdIsLoaded(activity));
        // Only videos wait for Wi-Fi; the interstitial has loaded anyway.
        assertTrue(helper.interstitialAdIsLoaded(activity));
        Yodo1Advert.loadAdForTypeMobile = true;
        // The result of this call is ignored: it gives the helper a chance to load under the new
        // setting before the asserted call.
        helper.videoAdIsLoaded(activity);
        assertTrue(helper.videoAdIsLoaded(activity));
    }

    @Test
    public void bannerRotatesUntilHiddenAndGoesWhenRemoved() throws Exception {
        init("demo_app_key");
        // The alignment flags are OR-ed into one mask; top plus left must set both parent rules on
        // the banner's RelativeLayout params.
        helper.SetBannerAlign(activity, Yodo1BannerAlign.BannerAlignTop | Yodo1BannerAlign.BannerAlignLeft);
        helper.ShowBanner(activity, callbacks);
        // shownAd unwraps the RelativeLayout that holds a banner, so first is the banner view
        // itself.
        ViewGroup first = SdkTestSupport.shownAd(activity);
        assertEquals("drateno Banner ad", SdkTestSupport.label(first));
        int[] rules = ((RelativeLayout.LayoutParams) first.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);

        // the switching cycle shows the next in the list, which the shares have sorted again
        idleFor(20000);
        // Each switch detaches the banner it replaces.
        assertNull(first.getParent());
        assertEquals("drateno Banner ad", SdkTestSupport.label(SdkTestSupport.shownAd(activity)));
        idleFor(20000);
        ViewGroup second = SdkTestSupport.shownAd(activity);
        assertEquals("partner Banner ad", SdkTestSupport.label(second));
        // Three banners have shown in all: the first and one at each of the two switches.
        assertEquals(Arrays.asList("onBannerShow", "onBannerShow", "onBannerShow"), events);

        // Hiding detaches the current banner and stops the cycle, so 20 s later shownAd finds no
        // child (it returns null for an empty content view) and no callback is added.
        helper.HideBanner1(activity);
        assertNull(second.getParent());
        idleFor(20000);
        assertNull(SdkTestSupport.shownAd(activity));
        assertEquals(3, events.size());

        helper.RemoveBanner1(activity);
        // Removing unloads the banner, so the next ShowBanner fails as the fourth event.
        assertFalse(helper.bannerIsIsLoaded("drateno"));
        helper.ShowBanner(activity, callbacks);
        assertEquals("onBannerShowFailed(ADVERT_ERROR_LOADED_FAILED)", events.get(3));
    }

    @Test
    public void nativeAdShowsAtItsRectangle() throws Exception {
        init("demo_app_key");
        // The arguments x 10, y 20, width 300 and height 100 become leftMargin, topMargin, width
        // and height of the ad's FrameLayout params.
        assertTrue(helper.showNativeAd(activity, 10, 20, 300, 100, callbacks));
        ViewGroup ad = SdkTestSupport.shownAd(activity);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 100), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
        ad.performClick();
        SdkTestSupport.close(ad);
        assertEquals(Arrays.asList("onNativeShow", "onNativeClicked", "onNativeClosed"), events);
        // After closing, a native ad is ready again for the next show.
        assertTrue(helper.nativeAdIsLoaded(activity));

        // removeNativeAd takes the ad off the screen without a close press.
        helper.showNativeAd(activity, 0, 0, 10, 10, callbacks);
        helper.removeNativeAd(activity);
        assertNull(SdkTestSupport.shownAd(activity));
    }

    /** A launch of the game: a new process that starts the mediation from its Application. */
    private void launch() throws Exception {
        // Only the singletons are reset; shared preferences, and the counts saved in them, carry
        // over as they would between launches.
        SdkTestSupport.newOnlineConfig();
        helper = SdkTestSupport.newMediation();
        // The config is initialised from the application before the mediation's
        // onCreateApplication, the order in which a game's Application would start them.
        Yodo1OnlineConfig.getInstance().initConfig(activity.getApplication());
        helper.onCreateApplication(activity.getApplication());
    }

    @Test
    public void splashFollowsThePersistedCountsOnLaterLaunches() throws Exception {
        init("demo_app_key");
        launch();
        // The first launch after init has no splash list yet and fails with
        // ADVERT_ERROR_NO_ADLIST; the next launch has one.
        assertFalse(helper.showSplashAd(activity, callbacks));

        launch();
        assertEquals(Arrays.asList("drateno", "partner"), playList("splash"));
        assertTrue(helper.showSplashAd(activity, callbacks));
        assertEquals("drateno Splash ad", SdkTestSupport.label(SdkTestSupport.shownAd(activity)));
        // After 3 s the splash removes itself and reports onSplashClosed.
        idleFor(3000);
        assertNull(SdkTestSupport.shownAd(activity));

        // drateno has had more than its 2/3 of the one splash shown
        launch();
        assertEquals(Arrays.asList("partner", "drateno"), playList("splash"));
        assertEquals(Arrays.asList("onSplashShowFailed(ADVERT_ERROR_NO_ADLIST)", "onSplashShow", "onSplashClosed"), events);
    }

    @Test
    public void testModeShowsTheWindowAndPlaysTheHouseNetwork() throws Exception {
        // The test device's Android id, together with test_app_key, puts the mediation into test
        // mode.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
        init("test_app_key");
        AlertDialog window = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(window);
        // The test window opens during init and reports the empty test list.
        assertEquals("The test list is empty.", shadowOf(window).getMessage().toString());
        // In test mode the interstitial list holds only drateno.
        assertEquals(Arrays.asList("drateno"), playList("interstitial"));
        helper.showInterstitialAd(activity, callbacks);
        assertEquals("drateno Interstitial ad", SdkTestSupport.label(SdkTestSupport.shownAd(activity)));
    }

    @Test
    public void analyticsStartOnlyWithConsent() throws Exception {
        init("demo_app_key");
        Yodo1UtilDao rows = new Yodo1UtilDao(activity);
        // Without consent, init writes no analytics rows and sends no events.
        assertEquals(0, rows.getLines());
        assertTrue(backend.events().isEmpty());

        SdkTestSupport.newOnlineConfig();
        helper = SdkTestSupport.newMediation();
        // Consent is set on the fresh mediation before init, so analytics start this time.
        Yodo1Advert.getPrivacy().setHasUserConsent(true);
        // the servers refuse for now, so that the rows stay in the table
        backend.setRefusing(true);
        init("demo_app_key");
        // Waits until a request reaches the analytics log path, i.e. until an upload has been
        // tried.
        await(() -> backend.requests().stream().anyMatch(r -> r.startsWith("analytics.example /log/event")) ? true : null);
        // Every row's terminal data carries a session id.
        assertTrue(rows.queryAllAnalyticsInfo().get(0).getTerminal().contains("sessionid"));
        // partner's failed interstitial load is reported too
        AnalyticsInfo error = await(() -> {
            // Scans for an AdError row; returning null keeps await polling until the failed load
            // has been recorded.
            for (AnalyticsInfo row : rows.queryAllAnalyticsInfo()) {
                if ("AdError".equals(row.getEventid())) {
                    return row;
                }
            }
            return null;
        });
        // The event data is passed as the message, so a failure shows what was recorded.
        assertTrue(error.getEvent_data(), error.getEvent_data().contains("\"AdvertCode\":\"partner\""));
    }
}
