/*
 * Robolectric tests of the operator utilities, which read the SIM's subscriber id through a
 * shadowed TelephonyManager and give defaults when the app may not read the phone state.
 */
package com.drateno.sdk.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.drateno.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class Yodo1OperatorUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's telephony service, through which the tests set the ids and the
     * permission the utilities see.
     */
    private final ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    @Test
    public void theSimIsKnownByItsSubscriberId() {
        phone.setDeviceId("356938035643809");
        phone.setSubscriberId("460011234567890");
        assertEquals("460011234567890", Yodo1OperatorUtils.getIMSI(app));
        // The provider name expected is the subscriber id's first five digits, and that prefix
        // gives the unicom channel.
        assertEquals("46001", Yodo1OperatorUtils.getProvidersName(app));
        assertEquals(Yodo1OperatorUtils.CHANNEL_ID_unicom, Yodo1OperatorUtils.getOperatorType(app));
    }

    @Test
    public void anAppThatMayNotReadTheSimGetsTheDefaults() throws Exception {
        phone.setSubscriberId("460011234567890");
        phone.setReadPhoneStatePermission(false);
        // Without the permission the subscriber id set above is not read: the default channel, a
        // null provider name and an empty IMSI.
        assertEquals(Yodo1OperatorUtils.CHANNEL_ID_default, Yodo1OperatorUtils.getOperatorType(app));
        assertNull(Yodo1OperatorUtils.getProvidersName(app));
        assertEquals("", Yodo1OperatorUtils.getIMSI(app));
        SdkTestSupport.connect(app, ConnectivityManager.TYPE_MOBILE);
        // A mobile connection made through the test support is expected to report as 2g.
        assertEquals("2g", Yodo1OperatorUtils.getNetWorkType(app));
    }
}
