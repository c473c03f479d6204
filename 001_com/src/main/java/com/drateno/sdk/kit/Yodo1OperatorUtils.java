/*
 * Reads telephony and connectivity facts for reporting: an operator prefix from the subscriber id,
 * a channel number, a tablet check, the network kind as text or number, device and subscriber ids,
 * and a local IP address. Most lookups fetch TelephonyManager from the context and store it in the
 * shared static field, and getProvidersName also stores the subscriber id in IMSI, so these fields
 * hold whatever the last call read. A missing read permission is handled by catching
 * SecurityException and falling back to null, an empty string, or a slow or default result.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Yodo1OperatorUtils {
    private static final String TAG = "Yodo1OperatorUtils";
    /**
     * 适配m1等手机 不接入渠道
     */
    public static final int CHANNEL_ID_default = 0;
    /**
     * 移动渠道
     */
    public static final int CHANNEL_ID_cmcc = 1;
    /**
     * 电信渠道
     */
    public static final int CHANNEL_ID_telecom = 2;
    /**
     * 联通渠道
     */
    public static final int CHANNEL_ID_unicom = 4;
    /**
     * IMSI
     */
    private static String IMSI = "";
    /**
     * 手机管理器
     */
    private static TelephonyManager telephonyManager;

    /**
     * Returns null when there is no subscriber id or no SIM, or the app may not read it.
     */
    public static String getProvidersName(Context context) {
        String ProvidersName = null;
        // 返回唯一的用户ID;就是这张卡的编号神马的
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            IMSI = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            IMSI = null;
        }
        Log.i(TAG, "IMSI == " + IMSI);
        // IMSI的前5位为MCC+MNC，用于区分运营商
        if (IMSI != null && (IMSI.length() >= 1)
                && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            // Returns only the leading five characters, the MCC+MNC part; with no SIM or no id the
            // result stays null.
            ProvidersName = IMSI.substring(0, 5);
        }
        return ProvidersName;
    }

    /**
     * 判断是否是平板设备
     *
     * @param context
     * @return
     */
    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout; LARGE and XLARGE screens count as tablets, NORMAL
        // and SMALL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取运营商类型
     *
     * @param context
     * @return
     */
    public static int getOperatorType(Context context) {
        // Tablets report channel 0 without reading the SIM.
        if(isTablet(context)) {
            return CHANNEL_ID_default;
        } else {
            String IMSI = "";
            int channelID = CHANNEL_ID_default;
            // The local IMSI and telephonyManager hide the static fields, so this method leaves
            // them unchanged.
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // An app that may not read the subscriber id keeps CHANNEL_ID_default, as getIMEI
            // gives "" then.
            try {
                IMSI = telephonyManager.getSubscriberId();
            } catch (SecurityException e) {
                IMSI = "";
            }
            if(IMSI != null && IMSI.length() >= 1 && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                // Prefix groups are checked in turn: 46000, 46002, 46007 or 46020 give channel 1;
                // 46001 or 46006 give 4; 46003, 46005 or 46011 give 2; any other id keeps 0.
                // Example: an id starting 46006 fails the first group and matches the second, so 4
                // is returned.
                if(!IMSI.startsWith("46000") && !IMSI.startsWith("46002") && !IMSI.startsWith("46007") && !IMSI.startsWith("46020")) {
                    if(!IMSI.startsWith("46001") && !IMSI.startsWith("46006")) {
                        if(IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
                            channelID = CHANNEL_ID_telecom;
                        }
                    } else {
                        channelID = CHANNEL_ID_unicom;
                    }
                } else {
                    channelID = CHANNEL_ID_cmcc;
                }
            }

            return channelID;
        }
    }

    public static String getNetWorkType(Context context) {
        String mNetWorkType = "";
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active connected network the result is NETWORKTYPE_INVALID; a connected type
        // other than WIFI or MOBILE leaves the empty string.
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                mNetWorkType = "wifi";
            } else if (type.equalsIgnoreCase("MOBILE")) {
                // A mobile link with a default proxy host is reported as wap; otherwise
                // isFastMobileNetwork picks 3g or 2g.
                String proxyHost = Proxy.getDefaultHost();
                mNetWorkType = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(context) ? "3g"
                        : "2g") : "wap";
            }
        } else {
            mNetWorkType = "NETWORKTYPE_INVALID"; // 没有网络请求
        }
        return mNetWorkType;
    }

    public static int getNetworkType(Context context) {
        int mNetWorkType = 0;
        // Maps the text from getNetWorkType to a number: wifi 100, 2g 2, 3g 3; wap, the empty
        // string and NETWORKTYPE_INVALID fall to 0.
        String net = getNetWorkType(context);
        switch (net) {
            case "wifi":
                mNetWorkType = 100;
                break;
            case "2g":
                mNetWorkType = 2;
                break;
            case "3g":
                mNetWorkType = 3;
                break;
            case "4g":
                mNetWorkType = 4;
                break;
            case "5g":
                mNetWorkType = 5;
                break;
            default:
                mNetWorkType = 0;
                break;
        }

        return mNetWorkType;
    }

    /**
     * LTE and the HSPA/EVDO family count as fast, so they are reported as "3g". Unlisted types are
     * slow, and so is a type the app may not read.
     */
    private static boolean isFastMobileNetwork(Context context) {
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType;
        try {
            networkType = telephonyManager.getNetworkType();
        } catch (SecurityException e) {
            networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false; // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false; // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true; // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true; // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true; // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true; // ~ 400-7000 kbps
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true; // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true; // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true; // ~ 10-20 Mbps
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false; // ~25 kbps
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true; // ~ 10+ Mbps
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    /**
     * 获取设备的IMEI
     */
    public static String getIMEI(Context context) {
        // Stays null only when no TelephonyManager is available; every other failing case gives an
        // empty string.
        String imei = null;
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            try {
                imei = telephonyManager.getDeviceId();
                // Empty, "0" and fifteen zeros are treated as no id, so callers see an empty
                // string rather than a placeholder.
                if (TextUtils.isEmpty(imei) || "0".equals(imei)
                        || "000000000000000".equals(imei)) {
                    imei = "";
                }
                YLog.d("Android Q 适配无法获取IMEI");
            } catch (SecurityException e) {
                // Without permission to read the id the result is also empty.
                imei = "";
            }
        }
        return imei;
    }

    /**
     * 获取IMSI
     *
     * @return
     */
    public static String getIMSI(Context context) {
        // Returned as null only when no TelephonyManager is available.
        String imsi = null;
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Same blanking rules as getIMEI, applied to the subscriber id.
        if (telephonyManager != null) {
            try {
                imsi = telephonyManager.getSubscriberId();
                if (TextUtils.isEmpty(imsi) || "0".equals(imsi)
                        || "000000000000000".equals(imsi)) {
                    imsi = "";
                }
                YLog.d("Android Q 适配无法获取IMSI");
            } catch (SecurityException e) {
                imsi = "";
            }
        }
        return imsi;
    }

    /**
     * 获取设备ip地址
     */
    public static String getHostIp() {
        try {
            Enumeration<NetworkInterface> en;
            en = NetworkInterface.getNetworkInterfaces();
            // Walks every interface and returns the first address that is not loopback, in the
            // order the system lists them; it may be IPv4 or IPv6.
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> ipAddr = intf.getInetAddresses();
                while (ipAddr.hasMoreElements()) {
                    InetAddress inetAddress = ipAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A socket error or any other exception gives null, as does a device with only
            // loopback addresses.
            return null;
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
