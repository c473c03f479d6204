package com.melsatix.ad.sdk.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.melsatix.ad.sdk.IKsyunAdApi;
import com.melsatix.ad.sdk.PluginActivityInterface;
import com.melsatix.ad.sdk.PluginServiceInterface;
import com.melsatix.ad.sdk.R;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KsyunPluginManager {

    private static final String SDK_PROXY_CLASS     = "com.melsatix.ad.plugin.KsyunAdSdkProxy";
    private static final String SERVICE_NAME        = "com.melsatix.ad.plugin.service.PluginService";
    private static final String PLUGIN_PACKAGE      = "com.melsatix.ad.plugin";
    private static final String PLUGIN_MIPMAP       = "com.melsatix.ad.plugin.R$mipmap";
    public static final String SDK_PROXY_GET_INSTANCE_METHOD = "getInstance";
    private static final String DEX = "dex";



    private static Context mApplicationContext = null;
    private String mDexOutputPath;
    private DexClassLoader mPluginClassLoader;
    private Resources mPluginResources;
    private PackageInfo mPackageInfo;
    private AssetManager mAssetManager;

    private static KsyunPluginManager mInstance = new KsyunPluginManager();

    private KsyunPluginManager() {

    }

    public static KsyunPluginManager getInstance(Context context) {

        mApplicationContext = context.getApplicationContext();
        return mInstance;
    }

    public Resources getPluginResource() {
        return mPluginResources;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    public DexClassLoader getPluginClassLoader() {
        return mPluginClassLoader;
    }

    public void loadPluginInfo(String pluginPath) {
        getPluginPackageInfo(pluginPath);
        getPluginDexClassLoader(pluginPath);
        getPluginResource(pluginPath);
    }

    private void getPluginPackageInfo(String plugin_path) {
        PackageManager pm = mApplicationContext.getPackageManager();
        mPackageInfo = pm.getPackageArchiveInfo(plugin_path, PackageManager.GET_ACTIVITIES + PackageManager.GET_SERVICES);
    }

    private void getPluginResource(String pluginPath) {
        try {
            // addAssetPath is not public API, so it is called reflectively
            AssetManager asset = AssetManager.class.newInstance();
            Method method = asset.getClass().getMethod("addAssetPath", String.class);
            method.invoke(asset, pluginPath);
            mAssetManager = asset;

            Resources appResources = mApplicationContext.getResources();

            mPluginResources = new Resources(asset, appResources.getDisplayMetrics(),
                    appResources.getConfiguration());

        } catch (Exception e) {
            Log.e("ad_trace", "AssetManager addAssetPath method is not found");
            e.printStackTrace();
        }

    }

    private void getPluginDexClassLoader(String pluginPath) {

        File outputDir = mApplicationContext.getDir(DEX, Context.MODE_PRIVATE);
        mDexOutputPath = outputDir.getAbsolutePath();
        mPluginClassLoader = new DexClassLoader(pluginPath, mDexOutputPath,
            null, mApplicationContext.getClassLoader());
    }


    public IKsyunAdApi getPluginSdkProxy() {
        IKsyunAdApi ad = null;
        try {
            if (null != mPluginClassLoader) {
                Class<?> clazz = mPluginClassLoader.loadClass(SDK_PROXY_CLASS);
                Method method = clazz.getMethod(SDK_PROXY_GET_INSTANCE_METHOD);
                ad = (IKsyunAdApi) method.invoke(null);
            }
        } catch (ClassNotFoundException e) {
            Log.e("ad_trace", "getPluginSdkProxy caused ClassNotFoundException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("ad_trace", "getPluginSdkProxy caused IllegalAccessException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return ad;
    }


    public Drawable getPluginDrawable(String drawable_name) {

        try {
            Class<?> clazz = mPluginClassLoader.loadClass(PLUGIN_MIPMAP);

            Field field = clazz.getDeclaredField(drawable_name);
            int icon = field.getInt(R.id.class);
            return getPluginResource().getDrawable(icon);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }


    public PluginActivityInterface getPluginActivityInterface(String activity_name) {

        PluginActivityInterface activity = null;

        try {
            if (null != mPluginClassLoader) {
                Class<?> clazz = mPluginClassLoader.loadClass(activity_name);

                activity = (PluginActivityInterface) clazz.newInstance();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return activity;
    }


    public PluginServiceInterface getPluginServiceInterface() {

        PluginServiceInterface service = null;

        try {

            if (null != mPluginClassLoader) {
                Class<?> clazz = mPluginClassLoader.loadClass(SERVICE_NAME);

                service = (PluginServiceInterface) clazz.newInstance();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return service;
    }
}
