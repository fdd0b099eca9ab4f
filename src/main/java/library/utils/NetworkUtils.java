/*
 * Stateless checks of the device's active network: a null check of the connectivity service,
 * whether the network is connected, and a speed verdict from the connection type and mobile
 * subtype.
 */
package library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's active connection and whether it is fast enough for the start-up requests.
 */
public final class NetworkUtils {

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null both when the service is missing and when no network is active, so callers check
        // only one case.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** Wi-Fi and Ethernet are fast; mobile is fast from 3G on. */
    public static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        }
        // Every other type, such as Bluetooth, counts as slow.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // TYPE_MOBILE with EDGE gives false, with LTE it falls to the default and gives true; any
        // subtype missing from this list also counts as fast.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
