/*
 * Stores and reads JSON text under a key, as the file "<key>.json" in the app's private files
 * directory. Both methods log I/O errors instead of throwing them, so a failed write is only
 * logged, and a failed or missing read yields an empty string.
 */
package com.drateno.onlineconfig;

import android.content.Context;

import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1CommonUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps JSON in the app's private files, one file a key.
 */
public class JsonCacheUtils {

    private static File file(Context context, String key) {
        return new File(context.getFilesDir(), key + ".json");
    }

    public static void writeJson(Context context, JSONObject json, String key) {
        // Replaces any earlier JSON for the key. try-with-resources closes the stream even when
        // the write fails.
        try (FileOutputStream out = new FileOutputStream(file(context, key))) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            YLog.e("JsonCacheUtils: " + key + " not written: " + e);
        }
    }

    /** The key's JSON text, "" when there is none. */
    public static String readJson(Context context, String key) {
        File file = file(context, key);
        // A key that was never written gives "" rather than null, so callers can test the result
        // with isEmpty.
        if (!file.exists()) {
            return "";
        }
        try {
            // readBytes closes the stream, and the text is decoded as UTF-8, the same encoding
            // writeJson uses.
            return new String(Yodo1CommonUtils.readBytes(new FileInputStream(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            YLog.e("JsonCacheUtils: " + key + " not read: " + e);
            return "";
        }
    }
}
