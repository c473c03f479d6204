package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the support library's ActivityCompat, which is served only as an AAR: the two
 * members that the project calls, handed on to the platform.
 */
public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
