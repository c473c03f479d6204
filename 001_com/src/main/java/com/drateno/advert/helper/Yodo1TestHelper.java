/*
 * Shows the config server's test list in a dialog on the caller's activity, one "key: value" line
 * for each entry.
 */
package com.drateno.advert.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.drateno.onlineconfig.Yodo1OnlineConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The test window, shown on a test device: the test list that the config server gave.
 */
public class Yodo1TestHelper {

    public static void showTestWindow(Activity activity) {
        StringBuilder text = new StringBuilder();
        try {
            JSONObject testList = Yodo1OnlineConfig.getInstance().getJsonTestData();
            // A null test list gives a null iterator, so the loop runs zero times and the dialog
            // says the list is empty.
            for (Iterator<String> keys = testList == null ? null : testList.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                text.append(key).append(": ").append(testList.get(key)).append('\n');
            }
        } catch (JSONException e) {
            // A JSON failure shows its message in place of the rest of the list, after any lines
            // already read.
            text.append(e.getMessage());
        }
        // trim removes the newline after the last entry.
        new AlertDialog.Builder(activity)
                .setTitle("Drateno test mode")
                .setMessage(text.length() == 0 ? "The test list is empty." : text.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
