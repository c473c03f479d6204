/*
 * Receives an SDK request's answer as a Yodo1SDKResponse once it completes.
 */
package com.drateno.android.ops.net;

public interface Yodo1RequestListener {

    void onYodo1RequestComplete(Yodo1SDKResponse responseObject);
}
