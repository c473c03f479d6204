/*
 * Reads the app's own package name and version name from its Context.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.content.pm.PackageManager;

public class SysUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The app's versionName, "" where it has none. */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data. versionName can be null when the manifest
            // sets none.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
