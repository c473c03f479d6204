/*
 * Robolectric tests of the ad SDK's init: argument checks, the failures when the plugin can't be
 * found in assets or its classes can't be loaded, an unknown app id, a repeated init, and reset.
 * Results arrive through InitResult, which queues each callback as text and waits up to ten
 * seconds for the next one, so a test can read several results in order. The SDK is a singleton,
 * so reset calls resetSdk after each test; the ads tests use InitResult.initDemoApp to get an
 * initialised SDK.
 */
package com.melsatix.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;

import com.melsatix.ad.sdk.service.AdProxyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KsyunAdSdkInitTest {

    /** Collects each init result as "success {...}" or "code message". */
    static class InitResult implements IKsyunAdInitResultListener {
        /**
         * Capacity 4: add throws IllegalStateException if a fifth result comes while four are
         * unread.
         */
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);

        @Override
        public void onSuccess(Map<String, String> initResult) {
            results.add("success " + initResult);
        }

        @Override
        public void onFailure(int errCode, String errMessage) {
            results.add(errCode + " " + errMessage);
        }

        String next() throws InterruptedException {
            // poll gives null after 10 seconds without a result, which then fails the caller's
            // equality check.
            return results.poll(10, TimeUnit.SECONDS);
        }

        /** Inits the SDK for the plugin's demo app and waits for the result. */
        static String initDemoApp(Activity activity, KsyunAdSdkConfig config) throws InterruptedException {
            InitResult listener = new InitResult();
            KsyunAdSdk.getInstance().init(activity, "demo_app", config, listener);
            return listener.next();
        }
    }

    @After
    public void reset() {
        KsyunAdSdk.getInstance().resetSdk(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initChecksItsArguments() throws Exception {
        InitResult listener = new InitResult();
        // A null activity is refused with 1000 before anything else.
        KsyunAdSdk.getInstance().init(null, "app", listener);
        assertEquals("1000 activity can not be null", listener.next());
        // An empty app id is refused with the same code, 1000.
        KsyunAdSdk.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "", listener);
        assertEquals("1000 appId can not be null", listener.next());
    }

    @Test
    public void preloadBeforeInitReports1002() {
        // A one-element array lets the anonymous listener hand out its result.
        String[] failure = new String[1];
        KsyunAdSdk.getInstance().preloadAd(new IKsyunAdPreloadListener() {
            @Override
            public void onAdInfoSuccess() {
            }

            @Override
            public void onAdInfoFailed(int errCode, String errMessage) {
                failure[0] = errCode + " " + errMessage;
            }

            @Override
            public void onAdLoaded(String adSlotId) {
            }
        });
        // Read right after the call, so the 1002 failure is expected to be reported on the calling
        // thread.
        assertEquals("1002 KsyunAdSdk is not initialized, please call init method first", failure[0]);
    }

    @Test
    public void initWithoutPluginInAssetsReports1003() throws Exception {
        final Context noPlugin = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                try {
                    // A newly made AssetManager takes the place of the app's, so the plugin is not
                    // found in assets.
                    return AssetManager.class.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        };
        // The SDK reaches assets through the application context, which this activity overrides.
        Activity activity = new Activity() {
            @Override
            public Context getApplicationContext() {
                return noPlugin;
            }
        };
        InitResult listener = new InitResult();
        KsyunAdSdk.getInstance().init(activity, "demo_app", listener);
        assertEquals("1003 can not find plugin from assets", listener.next());
        // a failed init may be tried again
        KsyunAdSdk.getInstance().init(activity, "demo_app", listener);
        // The second try fails the same way, so a failed init leaves the SDK uninitialised.
        assertEquals("1003 can not find plugin from assets", listener.next());
    }

    @Test
    public void initWithAPluginWhoseProxyDoesNotLoadReports1001() throws Exception {
        final Context noPluginClasses = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                // Returning itself keeps the class loader override when the SDK asks for the
                // application context again.
                return this;
            }

            @Override
            public ClassLoader getClassLoader() {
                // The platform class loader can't see the app's classes, so init reports 1001
                // although the plugin is found in assets.
                return ClassLoader.getPlatformClassLoader();
            }
        };
        Activity activity = new Activity() {
            @Override
            public Context getApplicationContext() {
                return noPluginClasses;
            }
        };
        InitResult listener = new InitResult();
        KsyunAdSdk.getInstance().init(activity, "demo_app", listener);
        assertEquals("1001 sdk plugin loaded failure", listener.next());
        // A second try fails the same way.
        KsyunAdSdk.getInstance().init(activity, "demo_app", listener);
        assertEquals("1001 sdk plugin loaded failure", listener.next());
    }

    @Test
    public void initLoadsThePluginAndStartsItsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The init result maps KeyAdSlots to the demo app's slots as a JSON array.
        assertEquals("success {KeyAdSlots=[\"splash_001\",\"reward_001\"]}",
                InitResult.initDemoApp(activity, new KsyunAdSdkConfig()));
        Intent service = null;
        // The service may be started a little after the result, so this polls up to 100 times,
        // sleeping 20 ms in the loop's update part.
        for (int i = 0; i < 100 && service == null; i++, Thread.sleep(20)) {
            service = shadowOf(app).getNextStartedService();
        }
        assertEquals(AdProxyService.class.getName(), service.getComponent().getClassName());
        assertEquals("1.0.5", KsyunAdSdk.getInstance().getSdkVersion());

        InitResult again = new InitResult();
        KsyunAdSdk.getInstance().init(activity, "demo_app", again);
        // A second init on an initialised SDK is refused with 1013.
        assertEquals("1013 KsyunAdSdk has initialized,do not try again", again.next());

        KsyunAdSdk.getInstance().resetSdk(app);
        // resetSdk stops the plugin service and clears the version, after which init succeeds
        // again.
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals("", KsyunAdSdk.getInstance().getSdkVersion());
        assertEquals("success {KeyAdSlots=[\"splash_001\",\"reward_001\"]}",
                InitResult.initDemoApp(activity, new KsyunAdSdkConfig()));
    }

    @Test
    public void initWithAnAppIdThePluginDoesNotKnowFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InitResult listener = new InitResult();
        // An unknown app id fails with 1009, leaves the version empty and starts no service.
        KsyunAdSdk.getInstance().init(activity, "no_such_app", listener);
        assertEquals("1009 app id is invalid: no_such_app", listener.next());
        assertEquals("", KsyunAdSdk.getInstance().getSdkVersion());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
