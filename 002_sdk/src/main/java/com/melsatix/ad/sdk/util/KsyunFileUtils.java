/*
 * Locates the plugin APK the SDK loads, and reads locally stored statistics files. fetchPlugin
 * either reuses a plugin already copied into the app's internal kscplugin folder or copies the one
 * bundled in the assets folder of the same name. It chooses between them by a three-digit version
 * parsed from the file names and reports the absolute path or an error code to a
 * FileOperationListener on the calling thread. getDeviceInfoData and getStatisInfoData resolve
 * text files under statis_folder, preferring external storage, and return their lines.
 */
package com.melsatix.ad.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class KsyunFileUtils {
    private static final String TAG = "KsyunFileUtils";
    private static final String FOLDER = "kscplugin";
    private static final String SUFFIX = ".apk";
    private static final String PREFIX = "ksc_plugin";
    private static final int BUF_SIZE = 8192;
    private static final String STATIS_FOLDER = "statis_folder";
    private static final String DEVICE_INFO = "device_info.txt";
    private static final String STATIS_INFO = "statis_info.txt";
    //当前构建类型
    private static final String BUILD_TYPE = KsyunSdkConstants.BUILD_TYPE_RELEASE;
    /**
     * fetchPlugin reports through this interface instead of a return value: onSuccess gets an
     * absolute plugin path, onFailure a code and message from KsyunSdkConstants.
     */
    public interface FileOperationListener{
        void onSuccess(String pluginPath);
        void onFailure(int errCode, String errMsg);
    }

    /**
     * 获取指定名称的缓存目录，外部存储不可用时使用内部存储
     * @param key 目录名
     * @return 目录路径，context为空时返回空串
     */
    private static String getBaseCacheDir(Context context, String key){
        String dir;
        if (null == context){
            Log.e(TAG, "getBaseCacheDir: context is null" );
            return "";
        }
        // Storage counts as available when external storage is mounted or is built in, that is,
        // not removable.
        boolean isSDAvailable = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) || !Environment.isExternalStorageRemovable();
        //若外部存储可用，则放到调用者的外部存储对应的文件夹中
        if(isSDAvailable) {
            try {
                // getExternalFilesDir can return null when that storage can't be used, so the
                // shared external root plus key is used instead; an exception from it falls back
                // the same way.
                if (null == context.getExternalFilesDir(key)){
                    dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + key;
                }else {
                    dir = context.getExternalFilesDir(key).getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + key;
            }
        }else{
            // Otherwise the folder sits under internal app storage, as <files dir>/statis_folder.
            dir = context.getFilesDir().getPath() + File.separator + key;
        }
        Log.d(TAG, "getBaseCacheDir: "+dir);
        return dir;
    }

    /**
     * Unlike getBaseCacheDir, this is always internal storage, and it does not create the folder.
     */
    private static String getPluginCacheDir(Context context){
        if (null == context){
            Log.e(TAG, "getPluginCacheDir: context is null" );
            return "";
        }
        //插件文件放在应用的内部存储中
        String dir = context.getFilesDir().getPath() + File.separator + FOLDER;
        Log.d(TAG, "getPluginCacheDir: "+dir);
        return dir;
    }

    private static String getPluginCachePath(Context context, String fileName){
        File dir = new File(getPluginCacheDir(context));
        if(!dir.exists()){
            // Creates only the kscplugin level; the result is not checked, so a failure shows up
            // as an IOException when copyAssetsFileToDest opens the file.
            dir.mkdir();
        }
        return dir.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * 获取插件文件
     * @param context
     * @param l 回调
     */
    public static void fetchPlugin(Context context, final FileOperationListener l){
        if(BUILD_TYPE.equals(KsyunSdkConstants.BUILD_TYPE_DEBUG) || BUILD_TYPE.equals(KsyunSdkConstants.BUILD_TYPE_TEST)) {
            copyAssetsFileToDest(context, l);
        }else{
            File dir = new File(getPluginCacheDir(context));
            if (!dir.exists()){
                boolean b = dir.mkdir();
                Log.d(TAG, "fetchPlugin: 创建插件文件夹"+b);
            }
            // listFiles returns null when the folder can't be read; that and an empty folder both
            // lead to copying from assets.
            File[] plugins = dir.listFiles();
            if (null == plugins || plugins.length <= 0){
                //将插件文件复制到私有目录中
                copyAssetsFileToDest(context, l);
            }else {
                File usePlugin = null;
                // Scanning from the end and stopping at the first hit takes the last matching
                // entry in listFiles order, which is not guaranteed to be sorted. A name matches
                // if both strings appear anywhere in it.
                for (int i=plugins.length-1; i>=0; i--) {
                    Log.d(TAG, "fetchPlugin: "+plugins[i].getName());
                    if (plugins[i].getName().contains(PREFIX) && plugins[i].getName().contains(SUFFIX)){
                        usePlugin = plugins[i];
                        break;
                    }
                }

                if (null != usePlugin){
                    //需要进一步比较assets中的插件和私有目录中的插件哪个高，
                    //若assets中的版本比私有目录中的版本高，则使用assets中的。
                    String assetTemp = getAssetPluginName(context);

                    // A cached plugin is not used on its own: with no plugin in assets the fetch
                    // fails.
                    if (TextUtils.isEmpty(assetTemp)){
                        Log.e(TAG, "can not find plugin from assets");
                        l.onFailure(KsyunSdkConstants.ERR_CODE_SDK_NOT_FIND_FILE_IN_ASSETS,
                                KsyunSdkConstants.ERR_MSG_SDK_NOT_FIND_FILE_IN_ASSETS);
                        return;
                    }

                    int assetVersion = getPluginVersion(assetTemp);
                    int cacheVersion = getPluginVersion(usePlugin.getName());
                    Log.d(TAG, "assets plugin version="+assetVersion);
                    Log.d(TAG, "plugin version="+cacheVersion);
                    // Only a strictly higher asset version replaces the cache, and equal versions
                    // keep the cached file. E.g. asset ksc_plugin_v103.apk against cached
                    // ksc_plugin_v102.apk gives 103 > 102, so the asset is copied.
                    if (assetVersion > cacheVersion){
                        Log.d(TAG, "使用assets中的插件");
                        copyAssetsFileToDest(context, l);
                    }else {
                        Log.d(TAG, "使用私有目录中的插件");
                        l.onSuccess(usePlugin.getAbsolutePath());
                    }
                }else {
                    // Files that are not plugins count as none: the plugin is copied from assets.
                    Log.e(TAG, "can not find plugin from private folder");
                    copyAssetsFileToDest(context, l);
                }
            }
        }
    }

    /**
     * Reads the three characters after the last "_v" as an int. For ksc_plugin_v102.apk,
     * lastIndexOf gives 10, the digits sit at 12 to 14, and the version is 102. A name without
     * "_v" starts reading at index 1 (-1 + 2). Non-digits, as "1.a" from _v1.apk, leave the
     * version at 0, below any numbered version.
     */
    private static int getPluginVersion(String pluginName){
        int version = 0;
        try {
            int startIndex = pluginName.lastIndexOf("_v")+2;
            int endIndex = startIndex + 3;
            String strVersion = pluginName.substring(startIndex, endIndex);
            version = Integer.valueOf(strVersion);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取插件文件的PackageInfo对象
     * @param context
     * @param pluginPath
     * @return
     */
    private static PackageInfo getPluginPackageInfo(Context context, String pluginPath){
        // Reads the APK's package info, including its activities and services, without installing
        // it. Parsing a plain path into a Uri and back yields the same string, and PackageManager
        // returns null if the archive can't be parsed.
        PackageManager pm = context.getPackageManager();
        Uri mUri = Uri.parse(pluginPath);
        String archiveFilePath = mUri.toString();
        return pm.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_ACTIVITIES|
                        PackageManager.GET_SERVICES);

    }

    /**
     * 获取assets目录下的插件文件名
     * @param context
     * @return
     */
    private static String getAssetPluginName(Context context) {
        String assetPluginName = "";
        try {
            // Each matching name overwrites the previous one, so the last match in list order
            // wins; an empty result means none was found or listing failed.
            String[] fileNames = context.getAssets().list(FOLDER);
            for (String name : fileNames) {
                Log.d(TAG, "getAssetPluginName: "+name);
                if (name.contains(PREFIX) && name.contains(SUFFIX)) {
                    assetPluginName = name;
                }
            }
        }catch (IOException ioe){
            ioe.printStackTrace();
        }
        return assetPluginName;
    }

    /**
     * 将assets中的插件文件复制到目标目录
     * @param context
     * @param l
     */
    private static void copyAssetsFileToDest(Context context, final FileOperationListener l){
        BufferedInputStream bis = null;
        OutputStream os = null;
        String destPath = null;

        try {
            Log.d(TAG, "copy assets 中的插件到指定目录");
            //检查assets中是不是有插件
            String pluginName = getAssetPluginName(context);
            if (TextUtils.isEmpty(pluginName)){
                Log.e(TAG, "can not find plugin from assets");
                l.onFailure(KsyunSdkConstants.ERR_CODE_SDK_NOT_FIND_FILE_IN_ASSETS,
                        KsyunSdkConstants.ERR_MSG_SDK_NOT_FIND_FILE_IN_ASSETS);
                return;
            }

            // The copy keeps the asset's file name, so getPluginVersion can still read its version
            // later; a file of the same name is overwritten.
            destPath = getPluginCachePath(context, pluginName);
            Log.d(TAG, "destPath: "+destPath);
            String from = FOLDER + File.separator + pluginName;
            Log.d(TAG, "copyAssetsFileToDest: "+from);
            bis = new BufferedInputStream(context.getAssets().open(from));
            os = new BufferedOutputStream(new FileOutputStream(destPath));
            byte[] data = new byte[BUF_SIZE];
            int count = -1;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = bis.read(data, 0, BUF_SIZE)) > 0) {
                os.write(data, 0, count);
            }
            // Both streams are closed before onSuccess, so the buffered bytes are on disk when the
            // listener loads the file.
            os.close();
            bis.close();

            //返回新文件的绝对路径
            l.onSuccess(destPath);
        }catch (java.io.IOException e){
            // os is non-null only after FileOutputStream opened destPath, so destPath is set
            // whenever the delete below runs.
            if (os != null){
                try {
                    os.close();
                }catch (IOException ex){
                    Log.e(TAG, "error in close stream", ex);
                    ex.printStackTrace();
                }
                // A partly written plugin is deleted, so no later fetch hands it out.
                new File(destPath).delete();
            }
            if (bis != null){
                try {
                    bis.close();
                }catch (IOException ex){
                    Log.e(TAG, "error in close stream", ex);
                    ex.printStackTrace();
                }
            }

            // Every IO failure, whether opening the asset or writing the copy, reports the same
            // file-IO code.
            l.onFailure(KsyunSdkConstants.ERR_CODE_SDK_FILE_IO_EXCEPTION,
                    KsyunSdkConstants.ERR_MSG_SDK_FILE_IO_EXCEPTION);
            e.printStackTrace();
        }
    }


    /**
     * 获取所有设备数据
     * @param context
     * @return
     */
    public static List<String> getDeviceInfoData(Context context){
        // With a null context getBaseCacheDir returns "", so the path becomes /device_info.txt; if
        // that can't be read, the result is an empty list.
        String deviceInfoPath = getBaseCacheDir(context, STATIS_FOLDER)+File.separator+DEVICE_INFO;
        return readDataFromFile(deviceInfoPath);
    }

    /**
     * 获取设备的统计信息
     * @param context
     * @return
     */
    public static List<String> getStatisInfoData(Context context){
        String statisInfoPath = getBaseCacheDir(context, STATIS_FOLDER)+File.separator+STATIS_INFO;
        return readDataFromFile(statisInfoPath);
    }

    /**
     * Returns the file's lines without line terminators. A missing or unreadable file yields an
     * empty list, and an error midway keeps the lines already read. The second close in finally
     * has no effect on an already closed reader.
     */
    public static List<String> readDataFromFile(String path){
        List<String> dataList = new ArrayList<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path));
            String line = null;
            while ((line = br.readLine()) != null){
                dataList.add(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (null != br){
                try {
                    br.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return dataList;
    }
}
