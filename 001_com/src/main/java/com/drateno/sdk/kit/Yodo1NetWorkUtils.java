/*
 * Reports whether the device has a connected network and of which type. Both public methods ask
 * the system ConnectivityManager through one helper, which yields null when the service or an
 * active network is missing.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Yodo1NetWorkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /** The ConnectivityManager.TYPE_ of the active network, -1 without one. */
    public static int getConnectedType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is active but not yet connected also gives -1, the same as having none.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
