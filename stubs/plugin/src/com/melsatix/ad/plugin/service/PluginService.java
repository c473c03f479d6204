package com.melsatix.ad.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.melsatix.ad.sdk.PluginServiceInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Part of the plugin stand-in: each start writes the device's data and adds a line of statistics
 * in the statis_folder that the shell's KsyunFileUtils reads.
 */
public class PluginService implements PluginServiceInterface {

    private Service mProxy;

    @Override
    public void setProxy(Service proxyService) {
        mProxy = proxyService;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File dir = mProxy.getExternalFilesDir("statis_folder");
        if (dir == null) {
            dir = new File(mProxy.getFilesDir(), "statis_folder");
        }
        dir.mkdirs();
        try {
            write(new File(dir, "device_info.txt"), false, Build.MODEL + " Android " + Build.VERSION.RELEASE);
            write(new File(dir, "statis_info.txt"), true, "service start " + startId + " at " + System.currentTimeMillis());
        } catch (IOException e) {
            Log.e("ad_plugin", "statistics not written", e);
        }
        return Service.START_STICKY;
    }

    private static void write(File file, boolean append, String line) throws IOException {
        FileWriter writer = new FileWriter(file, append);
        writer.write(line + "\n");
        writer.close();
    }

    @Override
    public void onDestroy() {
    }
}
