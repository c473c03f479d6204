/*
 * Plain holder for one ad network's config: its code, display ratio and maximum show count, all
 * kept as unparsed strings with no validation.
 */
package com.drateno.advert.onlineconfig;

/**
 * 广告控制类
 */

public class AdsConfigEntity {

    /**
     * 广告标识
     */
    private String advertCode;
    /**
     * 显示该广告的比例
     */
    private String ratio;
    /**
     * 最大展示次数
     */
    private String maxShowTimes;

    public String getAdvertCode() {
        return advertCode;
    }

    public void setAdvertCode(String advertCode) {
        this.advertCode = advertCode;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getMaxShowTimes() {
        return maxShowTimes;
    }

    public void setMaxShowTimes(String maxShowTimes) {
        this.maxShowTimes = maxShowTimes;
    }

    @Override
    public String toString() {
        // Prints under the label AdControl rather than the class name, with each field quoted, so
        // a null field shows as 'null'.
        return "AdControl{" +
                "advertCode='" + advertCode + '\'' +
                ", ratio='" + ratio + '\'' +
                ", maxShowTimes='" + maxShowTimes + '\'' +
                '}';
    }
}
