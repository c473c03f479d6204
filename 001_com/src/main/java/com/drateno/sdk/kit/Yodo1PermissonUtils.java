/*
 * Checks runtime permissions and asks for phone-state and external-storage-write together.
 * hasPermission with one name asks the PackageManager about the package that
 * SysUtils.getPackageName returns, while the array form uses checkSelfPermission and stops at the
 * first missing grant.
 */
package com.drateno.sdk.kit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class Yodo1PermissonUtils {

    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    private static String[] permissions = {READ_PHONE_STATE, "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Passed to requestPermissions; the activity gets the same code back in its permission-result
     * callback.
     */
    private static int requestCode = 10086;

    /**
     * 获取权限
     *
     * @param ctx
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context ctx, String permission) {
        PackageManager pm = ctx.getPackageManager();
        int res = pm.checkPermission(permission, SysUtils.getPackageName(ctx));
        return PackageManager.PERMISSION_GRANTED == res;
    }

    /**
     * 请求权限
     *
     * @param activity activity
     */
    public static void requestPermisson(Activity activity) {
        // Below API 23 nothing is requested; from 23 on both permissions are requested together if
        // either is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断版本是否大于等于23
            boolean result = hasPermission(activity, permissions);
            // 判断是否被允许,通过checkSelfPermission来判断
            if (!result) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }

        }
    }

    /**
     * 判断权限
     *
     * @param cxt
     * @param permissions
     * @return
     */
    public static boolean hasPermission(Context cxt, String[] permissions) {
        // An empty array returns true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(cxt, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取mainfest是否允许
     *
     * @param cxt
     * @param permissions
     * @return
     */
    public static boolean hasPermissionForManifest(Context cxt, String[] permissions) {
        for (String permission : permissions) {
            // Asks the PackageManager about the context's own package; as in the loop above, the
            // first missing grant gives false and an empty array gives true.
            if (PackageManager.PERMISSION_GRANTED != cxt.getPackageManager().checkPermission(permission, cxt.getPackageName())) {
                return false;
            }
        }
        return true;
    }
}
