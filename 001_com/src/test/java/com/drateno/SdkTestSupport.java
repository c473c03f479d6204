package com.drateno;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drateno.onlineconfig.Yodo1OnlineConfig;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the 001_com tests share: a fresh start of the SDK's singletons in each test, and waiting
 * for answers that reach the main thread.
 */
public class SdkTestSupport {

    /** Sets a static field, as a new run of the app finds it. */
    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Forgets the online config of an earlier test. */
    public static void newOnlineConfig() throws Exception {
        setStatic(Yodo1OnlineConfig.class, "instance", null);
        setStatic(Yodo1OnlineConfig.class, "time", 0L);
        Yodo1OnlineConfig.getInstance().setBuildCode(Yodo1OnlineConfig.ENV_BUILD_PRODUCTION);
    }

    /** Runs the main thread's messages until check gives a value, which it returns. */
    public static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
