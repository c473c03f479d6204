package com.melsatix.ad.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KsyunAdSdkInitTest {

    /** Collects "code message" of each init failure. */
    static class InitResult implements IKsyunAdInitResultListener {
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
            return results.poll(10, TimeUnit.SECONDS);
        }
    }

    @After
    public void reset() {
        KsyunAdSdk.getInstance().resetSdk(Robolectric.buildActivity(Activity.class).get());
    }

    @Test
    public void initChecksItsArguments() throws Exception {
        InitResult listener = new InitResult();
        KsyunAdSdk.getInstance().init(null, "app", listener);
        assertEquals("1000 activity can not be null", listener.next());
        KsyunAdSdk.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "", listener);
        assertEquals("1000 appId can not be null", listener.next());
    }

    @Test
    public void preloadBeforeInitReports1002() {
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
        assertEquals("1002 KsyunAdSdk is not initialized, please call init method first", failure[0]);
    }

    @Test
    public void initWithoutPluginInAssetsReports1003() throws Exception {
        InitResult listener = new InitResult();
        KsyunAdSdk.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "app", listener);
        assertEquals("1003 can not find plugin from assets", listener.next());
    }
}
