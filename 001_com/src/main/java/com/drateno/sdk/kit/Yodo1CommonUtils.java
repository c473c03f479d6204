/*
 * Small helpers shared across the SDK: manifest meta-data, the clock, lenient number parsing, gzip
 * compression and reading a stream to its end.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class Yodo1CommonUtils {

    /**
     * The application's meta-data value for the key as text, "" when there is none.
     */
    public static String getMetedataStr(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Meta-data values may be numbers or booleans, so String.valueOf renders them as text;
            // for example, an integer 5 becomes "5".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            YLog.d("getMetedataStr: " + e.getMessage());
        }
        return "";
    }

    /** Milliseconds since 1970-01-01 UTC. */
    public static long getUTCTime() {
        return System.currentTimeMillis();
    }

    /** The number the text holds, 0 when it holds none. */
    public static long getLongValues(String value) {
        try {
            // For example, "30000" gives 30000, while "30 s", "", a number out of the long range
            // or null give 0, because parseLong throws NumberFormatException for each of them.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static byte[] gzipCompress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // The text is encoded as UTF-8, and the gzip stream is closed before the bytes are taken,
        // because close writes the gzip trailer that the output needs.
        gzip.write(text.getBytes("UTF-8"));
        gzip.close();
        return out.toByteArray();
    }

    /** Reads the stream to its end, and closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the stream even when reading fails, so callers never close it themselves.
            in.close();
        }
    }
}
