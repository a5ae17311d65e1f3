/*
 * Reads identifying and carrier data from the device. The user agent and Android ID are fetched
 * once and cached in static fields, but a null result counts as not cached, so it is fetched again
 * on the next call. The telephony lookups query TelephonyManager on each call and return null when
 * the service is absent or a call throws, so callers must accept null.
 */
package cn.telmelia.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.telmelia.sdk.logs.Logger;

import java.util.Locale;

public class DeviceDataUtil {
    private static String sUserAgent;
    private static String sDeviceId;


    public static String getUserAgent(Context context) {
        if (sUserAgent == null) {
            sUserAgent = UserAgentUtil.getDefaultUserAgentString(context);
        }

        return sUserAgent;
    }

    public static String getDeviceId(Context context) {
        if (sDeviceId == null) {
            sDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return sDeviceId;
    }


    /**
     * Exceptions are logged and turned into null rather than passed on, the same contract as
     * getSimOperatorName.
     */
    public static String getNetworkOperatorName(final Context context) {
        try {
            final TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tele== null ? null : tele.getNetworkOperatorName();
        }
        catch (Exception ex) {
            Logger.e("error getting network operator: " + ex.getMessage());
            return null;
        }
    }

    public static String getSimOperatorName(final Context context) {
        try {
            final TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tele== null ? null : tele.getSimOperatorName();
        }
        catch (Exception ex) {
            Logger.e("error getting sim operator: " + ex.getMessage());
            return null;
        }
    }

    @SuppressWarnings("unused")
    public static String getSimCountry(final Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return null;
            final String countryCode = tm.getSimCountryIso();
            // Only two-letter ISO codes are accepted, and they are uppercased with Locale.US so
            // the result does not depend on the device locale; for example, "us" becomes "US",
            // while an empty string gives null.
            if (countryCode != null && countryCode.length() == 2) return countryCode.toUpperCase(Locale.US);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @SuppressWarnings("unused")
    public static String getNetworkCountry(final Context context){
        try{
            final TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm==null) return null;
            // CDMA phones get null without the network country being read.
            if(tm.getPhoneType()==TelephonyManager.PHONE_TYPE_CDMA) return null;
            final String countryCode=tm.getNetworkCountryIso();
            if(countryCode!=null && countryCode.length()==2) return countryCode.toUpperCase(Locale.US);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
