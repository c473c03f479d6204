/*
 * Shared constants: build-type names compared with KsyunFileUtils.BUILD_TYPE, numeric error codes
 * and messages passed to listeners and forwarded to Unity as code/message JSON, and the map key
 * for ad slots in the init result.
 */
package com.melsatix.ad.sdk.util;

public class KsyunSdkConstants {

    public static final String BUILD_TYPE_DEBUG = "debug";
    /**
     * fetchPlugin treats this value like debug: both always copy the plugin from assets.
     */
    public static final String BUILD_TYPE_TEST = "sdkTestRelease";
    public static final String BUILD_TYPE_ONESTEP = "oneStep";
    public static final String BUILD_TYPE_RELEASE = "release";

    public static final String TAG = "ad_trace";

    /* 错误码 */
    public static final int ERR_CODE_PARAM_SUCCESS = 1;//成功
    public static final int ERR_CODE_PARAM_INVALID = 1000;//参数不合法
    public static final int ERR_CODE_INIT_PLUGIN_LOAD_FAILURE = 1001;//插件加载失败
    public static final int ERR_CODE_SDK_NOT_INITIALIZED = 1002;//SDK未初始化
    public static final int ERR_CODE_SDK_HTTP_REQUEST_FAILURE = 1003;//SDK请求https失败
    public static final int ERR_CODE_NO_MATCHED_AD_SLOT = 1004;//广告位不存在
    public static final int ERR_CODE_GET_AD_SLOT_LIST_FAILURE = 1005;//获取广告位列表失败
    public static final int ERR_CODE_NO_CORRESPOND_AD_EXIST = 1006;//请求广告失败
    public static final int ERR_CODE_PROXY_ACTIVITY_NOT_FOUND = 1007;//没有在manifest中注册ProxyActivity容器
    public static final int ERR_CODE_SERVER_BUSY = 1008;//服务器正忙
    public static final int ERR_CODE_APPID_INVALID = 1009;//应用不存在或无效
    public static final int ERR_CODE_AD_SLOT_ID_INVALID = 1010;//广告位不存在或无效
    public static final int ERR_CODE_APP_ID_NO_AD_SLOT = 1011;//广告应用不存在广告位
    public static final int ERR_CODE_SDK_ALREADY_INIT = 1013; //SDK重复初始化
    public static final int ERR_CODE_SERVER_INTERNAL_ERROR = 1100;//服务器内部错误
    public static final int ERR_CODE_SERVER_ERR_SYSTEM = 1200;//系统错误
    public static final int ERR_CODE_UNKNOWN = 2000;//错误码未定义

    /**
     * The plugin-file codes reuse values from the list above: 1003, 1004 and 1005 are also the
     * HTTPS request, ad-slot and slot-list codes. A receiver that must tell them apart has to
     * check the message as well.
     */
    public static final int ERR_CODE_SDK_NOT_FIND_FILE_IN_ASSETS = 1003;
    public static final String ERR_MSG_SDK_NOT_FIND_FILE_IN_ASSETS = "can not find plugin from assets";

    public static final int ERR_CODE_SDK_FILE_IO_EXCEPTION = 1004;
    public static final String ERR_MSG_SDK_FILE_IO_EXCEPTION = "sdk file io exception";

    public static final int ERR_CODE_SDK_NOT_FIND_FILE_IN_PRIVATE_FOLDER = 1005;
    public static final String ERR_MSG_SDK_NOT_FIND_FILE_IN_PRIVATE_FOLDER = "can not find plugin from private folder";

    /**
     * KsyunAdSdkUnityMethods.onInitSuccess looks this key up in the init result map and inserts
     * its value unquoted into the adSlots JSON.
     */
    public static final String KEY_INIT_RESULT_AD_SLOTS = "KeyAdSlots";

}
