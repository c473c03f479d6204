package com.drateno.advert;

/**
 * 广告通用错误码常量
 */
public interface Yodo1AdConst {
    /**
     * 广告事件：广告关闭
     */
    int ADVERT_EVENT_CLOSE = 0;

    /**
     * 广告事件：点击广告
     */
    int ADVERT_EVENT_CLICK = 2;
    /**
     * 广告事件：广告加载成功
     */
    int ADVERT_EVENT_LOADED = 3;
    /**
     * 广告事件：广告播放开始
     */
    int ADVERT_EVENT_DISPLAY = 4;

    /**
     * 广告事件：广告播放完成
     */
    int ADVERT_EVENT_FINISH = 5;

    /**
     * 广告事件：广告播放成功，显示回调
     */
    int ADVERT_EVENT_DISPLAYSUCCESS = 6;

    /**
     * 广告错误：普通错误
     */
    int ADVERT_ERROR_COMMON = 0;
    /**
     * 广告错误：不支持的方法
     */
    int ADVERT_ERROR_NO_SUPPORT = 1;
    /**
     * 广告错误：加载失败
     */
    int ADVERT_ERROR_LOADED_FAILED = 2;
    /**
     * 广告错误：没有广告
     */
    int ADVERT_ERROR_NO_AD = 3;
    /**
     * 广告错误：广告展示失败
     */
    int ADVERT_ERROR_DISPLAY_FAILED = 4;

    /**
     * 广告错误：广告Id传空
     */
    int ADVERT_ERROR_ID_NULL = 5;
    /**
     * 广告错误：异常
     */
    int ADVERT_ERROR_UNITE_EXCEPTION = 6;


}
