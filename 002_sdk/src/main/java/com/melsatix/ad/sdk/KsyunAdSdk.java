/*
 * Acts as a singleton front for the ad API and forwards each call to a plugin object that
 * implements the same interface. An init call checks its arguments and the two state flags, then
 * starts a new thread that fetches the plugin file through KsyunFileUtils, loads it with
 * KsyunPluginManager to get the proxy, and initializes that proxy. A successful init marks the SDK
 * initialized and starts AdProxyService. Every other call checks the initialized flag and the
 * proxy, and reports problems through logs or the caller's listener. resetSdk clears this state so
 * that init can run again.
 */
package com.melsatix.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.melsatix.ad.sdk.plugin.KsyunPluginManager;
import com.melsatix.ad.sdk.service.AdProxyService;
import com.melsatix.ad.sdk.util.KsyunFileUtils;
import com.melsatix.ad.sdk.util.KsyunSdkConstants;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK入口类说明</br>
 * SDK入口类，中转类，所有API通过该类转向真正实现动作类</br>
 * 使用方法:  通过单例模式获取实例，</br>{@link KsyunAdSdk#getInstance()}</br>
 * 1、初始化</br>
 * {@link KsyunAdSdk#init(Activity, String, IKsyunAdInitResultListener)}</br>
 * 2、显示开屏</br>
 * {@link KsyunAdSdk#showAd(Activity, String)}</br>
 * 3、预加载下一个开屏广告</br>
 * {@link KsyunAdSdk#preloadAd(String, IKsyunAdPreloadListener)}</br>
 * 4、设置广告流程监听</br>
 * {@link KsyunAdSdk#setAdListener(IKsyunAdListener)}</br>
 * 5、移除广告流程监听</br>
 * {@link KsyunAdSdk#removeAdListener()}</br>
 * 6、获取SDK版本号</br>
 * {@link KsyunAdSdk#getSdkVersion()}</br>
 */

public class KsyunAdSdk implements IKsyunAdApi {

    /**
     * Created eagerly when the class loads; together with the private constructor, getInstance
     * always returns this one object.
     */
    private static KsyunAdSdk mInstance = new KsyunAdSdk();
    /**
     * Set by loadPlugin on the init thread and read by every forwarding method. It stays null
     * until a plugin is loaded and becomes null again after resetSdk.
     */
    private IKsyunAdApi mPluginSdkProxy;
    /**
     * True only after the plugin reports init success. mIsInitializing is true from the start of
     * an init until it fails or the plugin reports a result.
     */
    private AtomicBoolean mHasInitialized = new AtomicBoolean(false);
    private AtomicBoolean mIsInitializing = new AtomicBoolean(false);

    /**
     * Default config for the init overloads that take none; nothing in this class fills it, so
     * they pass an empty map to the plugin.
     */
    private KsyunAdSdkConfig mSdkConfig = new KsyunAdSdkConfig();

    public static KsyunAdSdk getInstance(){
        return mInstance;
    }

    private KsyunAdSdk(){}

    /**
     * SDK初始化
     * @param activity Activity
     * @param appId APPID,注册时分配
     * @param listener IKsyunAdInitResultListener
     */
    @Override
    public synchronized void init(final Activity activity,
                                  final String appId,
                                  final IKsyunAdInitResultListener listener) {
        // The call chain is init(a, id, l) to init(a, id, mSdkConfig, l) to init(a, id, "",
        // mSdkConfig, l), so all overloads meet in the five-argument version.
        init(activity, appId, getDefaultSdkConfig(), listener);
    }

    @Override
    public void init(Activity activity, String appId, String channelId, IKsyunAdInitResultListener listener) {
        // Keeps the given channel and adds the default config.
        init(activity, appId, channelId, getDefaultSdkConfig(), listener);
    }

    @Override
    public void init(Activity activity, String appId, KsyunAdSdkConfig sdkConfig, IKsyunAdInitResultListener listener) {
        // An empty channel id stands for "no channel" when only a config is given.
        init(activity, appId, "", sdkConfig, listener);
    }

    @Override
    public void init(final Activity activity,
                     final String appId,
                     final String channelId,
                     final KsyunAdSdkConfig sdkConfig,
                     final IKsyunAdInitResultListener iKsyunAdInitResultListener){
        // The listener must be non-null. Each early failure here calls it straight away on the
        // caller's thread, before any background work starts.
        if (activity == null){
            iKsyunAdInitResultListener.onFailure(KsyunSdkConstants.ERR_CODE_PARAM_INVALID,"activity can not be null");
            return;
        }
        if (TextUtils.isEmpty(appId)){
            iKsyunAdInitResultListener.onFailure(KsyunSdkConstants.ERR_CODE_PARAM_INVALID,"appId can not be null");
            return;
        }
        // Once a plugin init has succeeded, every later init fails with ERR_CODE_SDK_ALREADY_INIT
        // until resetSdk clears the flag.
        if (mHasInitialized.get()){
            Log.w("ad_trace","KsyunAdSdk has initialized,do not try again");
            iKsyunAdInitResultListener.onFailure(KsyunSdkConstants.ERR_CODE_SDK_ALREADY_INIT,
                    "KsyunAdSdk has initialized,do not try again");
            return;
        }
        // While an init is in progress, a further call returns without ever calling its listener.
        // The flag is set here, so two calls in quick succession cannot both start an init.
        if (!mIsInitializing.compareAndSet(false, true)) {
            Log.w("ad_trace", "KsyunAdSdk is initializing,please wait");
            return;
        }


        // Fetching and loading run off the caller's thread. Later callbacks come on whatever
        // thread fetchPlugin or the plugin uses, which need not be the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The in-progress flag, set by the check above, is cleared again by every failure
                // and by the success or failure callback in initProxy.
                initPlugin(activity,appId,channelId,sdkConfig,iKsyunAdInitResultListener);
            }
        }).start();

    }

    private KsyunAdSdkConfig getDefaultSdkConfig() {
        return mSdkConfig;
    }

    private void initPlugin(final Activity activity,
                            final String appId,
                            final String channelId,
                            final KsyunAdSdkConfig sdkConfig,
                            @NonNull final IKsyunAdInitResultListener iKsyunAdInitResultListener){
        // The flow continues only through this listener: on success the plugin is loaded and then
        // initialized, and on failure the caller's listener gets fetchPlugin's own error code.
        KsyunFileUtils.fetchPlugin(activity.getApplicationContext(), new KsyunFileUtils.FileOperationListener() {
            @Override
            public void onSuccess(String fileFullName) {
                Log.d("ad_trace", "init: " + fileFullName);
                // Must run before initProxy, because initProxy decides between success and failure
                // by reading the mPluginSdkProxy that this call sets.
                loadPlugin(activity.getApplicationContext(),fileFullName);
                initProxy(activity,appId,channelId,sdkConfig,iKsyunAdInitResultListener);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Clearing the in-progress flag lets init be retried.
                mIsInitializing.compareAndSet(true, false);
                iKsyunAdInitResultListener.onFailure(errorCode,message);
            }
        });
    }

    /**
     * Loads the plugin described by the fetched file and keeps the proxy the manager then hands
     * out. That proxy may be null, and initProxy handles that case.
     */
    private  void loadPlugin(Context context,String fileFullName){
        KsyunPluginManager.getInstance(context).loadPluginInfo(fileFullName);
        mPluginSdkProxy = KsyunPluginManager.getInstance(context).getPluginSdkProxy();
    }

    private void initProxy(final Activity activity,
                           final String appId,
                           final String channelId,
                           final KsyunAdSdkConfig sdkConfig,
                           @NonNull final IKsyunAdInitResultListener iKsyunAdInitResultListener){
        // A null proxy ends init with ERR_CODE_INIT_PLUGIN_LOAD_FAILURE, after the in-progress
        // flag is cleared.
        if (mPluginSdkProxy != null){
            Log.d("GetThread","sdk init"+ Thread.currentThread().getName() + " " + Thread.currentThread().getId() + " is main thread:"+isMainThread());
            // The caller's listener is wrapped so that the flags change before the caller hears
            // the result.
            mPluginSdkProxy.init(activity, appId, channelId, sdkConfig, new IKsyunAdInitResultListener() {
                @Override
                public void onSuccess(Map<String, String> extraInfo) {
                    // The flags are updated before the caller's onSuccess runs, so code in that
                    // callback already sees the SDK as initialized. The service starts only after
                    // the caller has been told.
                    mIsInitializing.compareAndSet(true, false);
                    mHasInitialized.compareAndSet(false, true);
                    iKsyunAdInitResultListener.onSuccess(extraInfo);
                    startService(activity.getApplicationContext());
                }

                @Override
                public void onFailure(int status, String desc) {
                    mIsInitializing.compareAndSet(true, false);
                    iKsyunAdInitResultListener.onFailure(status,desc);
                }
            });
        }else {
            mIsInitializing.compareAndSet(true, false);
            iKsyunAdInitResultListener.onFailure(KsyunSdkConstants.ERR_CODE_INIT_PLUGIN_LOAD_FAILURE,
                    "sdk plugin loaded failure");
        }
    }

    /**
     * 加载广告，并展示广告
     * @param activity Activity
     * @param adSlotId 广告位ID
     */
    @Override
    public synchronized void showAd(final Activity activity, final String adSlotId) {
        // Bad arguments are only logged here; showAd has no listener to report to.
        if (activity == null){
            Log.e("ad_trace","activity can not be null");
            return;
        }
        if (TextUtils.isEmpty(adSlotId)){
            Log.e("ad_trace","adSlotId can not be null");
            return;
        }
        // This check only logs and does not return. If the proxy is already loaded, for example
        // while the plugin init is still pending, the ad is still handed to it.
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy != null){
            mPluginSdkProxy.showAd(activity,adSlotId);
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
        }
    }

    @Override
    public synchronized void preloadAd(String adSlotId, IKsyunAdPreloadListener listener) {
        // Unlike showAd, this returns early when not initialized. In this overload the listener is
        // never called, not even on failure.
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            return;
        }

        if (mPluginSdkProxy != null){
            mPluginSdkProxy.preloadAd(adSlotId, listener);
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
        }
    }

    /**
     * The call is on the main thread exactly when the current thread is the one that owns the main
     * Looper.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 加载开屏广告,加载下一个开屏
     * @param listener 监听广告加载回调
     */
    @Override
    public synchronized void preloadAd(@NonNull IKsyunAdPreloadListener listener) {
        // This overload reports each failure through the listener's onAdInfoFailed, with a code
        // that tells "not initialized" apart from "plugin missing".
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            listener.onAdInfoFailed(KsyunSdkConstants.ERR_CODE_SDK_NOT_INITIALIZED,
                    "KsyunAdSdk is not initialized, please call init method first");
            return;
        }

        if (mPluginSdkProxy != null){
            Log.d("GetThread","sdk preloadAd" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + " is main thread:"+isMainThread());
            mPluginSdkProxy.preloadAd(listener);
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
            listener.onAdInfoFailed(KsyunSdkConstants.ERR_CODE_INIT_PLUGIN_LOAD_FAILURE,
                    "sdk plugin loaded failure");
        }
    }


    @Override
    public boolean hasAd(String adSlotId) {
        // A false result covers an empty slot id, an uninitialized SDK, a missing proxy, or no ad
        // from the plugin. Callers cannot tell these apart from the return value.
        if (TextUtils.isEmpty(adSlotId)){
            Log.e("ad_trace","adSlotId can not be null");
            return false;
        }
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            return false;
        }

        if (mPluginSdkProxy != null){
            return mPluginSdkProxy.hasAd(adSlotId);
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
            return false;
        }
    }

    @Override
    public boolean hasLocalAd(String adSlotId) {
        if (TextUtils.isEmpty(adSlotId)){
            Log.e("ad_trace","adSlotId can not be null");
            return false;
        }
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            return false;
        }

        if (mPluginSdkProxy != null){
            return mPluginSdkProxy.hasLocalAd(adSlotId);
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
            return false;
        }
    }

    /**
     * 设置激励视频广告监听器
     * @param adListener 广告监听器
     */
    @Override
    public synchronized void setRewardVideoAdListener(@NonNull IKsyunRewardVideoAdListener adListener) {
        // The not-initialized report does not return, so a loaded proxy still receives the
        // listener after onAdAwardFailed has been called.
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            adListener.onAdAwardFailed("",
                    KsyunSdkConstants.ERR_CODE_SDK_NOT_INITIALIZED,"KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy != null){
            mPluginSdkProxy.setRewardVideoAdListener(adListener);
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
            adListener.onAdAwardFailed("",
                    KsyunSdkConstants.ERR_CODE_INIT_PLUGIN_LOAD_FAILURE,"sdk plugin loaded failure");
        }
    }

    @Override
    public void setAdListener(@NonNull IKsyunAdListener adListener) {
        // As in setRewardVideoAdListener, the failure goes to onShowFailed with an empty slot id,
        // and forwarding still goes ahead when the proxy exists.
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            adListener.onShowFailed("",
                    KsyunSdkConstants.ERR_CODE_SDK_NOT_INITIALIZED,"KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy != null){
            mPluginSdkProxy.setAdListener(adListener);
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
            adListener.onShowFailed("",
                    KsyunSdkConstants.ERR_CODE_INIT_PLUGIN_LOAD_FAILURE,"sdk plugin loaded failure");
        }
    }

    /**
     * 移除广告监听器
     */
    @Override
    public void removeAdListener() {
       // The remove methods only log problems; they forward whenever a proxy exists, whatever the
       // initialized flag says.
       if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy != null){
            mPluginSdkProxy.removeAdListener();
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
        }
    }

    @Override
    public void removeRewardVideoAdListener() {
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy != null){
            mPluginSdkProxy.removeRewardVideoAdListener();
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
        }
    }

    @Override
    public void removeAllListener() {
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy != null){
            mPluginSdkProxy.removeAllListener();
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
        }
    }

    /**
     * 获取SDK版本
     */
    @Override
    public synchronized String getSdkVersion() {
        // An empty string means no version is available: either the SDK is not initialized or the
        // plugin is missing.
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            return "";
        }

        if (mPluginSdkProxy != null){
            return mPluginSdkProxy.getSdkVersion();
        }
        Log.e("ad_trace","sdk plugin loaded failure");
        return "";
    }

    @Override
    public void clearCache() {
        // Has no initialized check, so the cache can be cleared whenever a proxy has been loaded.
        if (mPluginSdkProxy != null){
            mPluginSdkProxy.clearCache();
        }else {
            Log.e("ad_trace","sdk plugin mPluginSdkProxy == null ");
        }
    }

    @Override
    public void onResume(Activity activity) {
        // The lifecycle calls are forwarded whenever a proxy exists; when the SDK is not
        // initialized they only log.
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy != null) {
            mPluginSdkProxy.onResume(activity);
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy != null) {
            mPluginSdkProxy.onPause(activity);
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (!mHasInitialized.get()){
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
        }

        if (mPluginSdkProxy != null) {
            mPluginSdkProxy.onDestroy(activity);
        }else {
            Log.e("ad_trace","sdk plugin loaded failure");
        }
    }
    /**
     * Uses an explicit component intent for AdProxyService. Only resetSdk calls this, to undo the
     * startService done after a successful init.
     */
    private synchronized void stopService(Context context){
            Intent intent = new Intent();
            intent.setClass(context,AdProxyService.class);
            context.stopService(intent);
    }

    /**
     * Called only from the success callback in initProxy, with the application context of the
     * Activity passed to init.
     */
    private synchronized void startService(Context context){
            Intent intent = new Intent();
            intent.setClass(context,AdProxyService.class);
            context.startService(intent);
    }
    public synchronized void resetSdk(Context activity){
        // The plugin's listeners are removed while the SDK and its proxy are still there.
        removeAllListener();
        // With both flags cleared and the proxy dropped, a new init is accepted. Until it loads a
        // plugin, the forwarding methods log the plugin failure.
        mHasInitialized.compareAndSet(true, false);
        mIsInitializing.compareAndSet(true, false);
        mPluginSdkProxy = null;
        stopService(activity);
    }
}
