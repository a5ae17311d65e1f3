/*
 * Gathers the device values once in the constructor and keeps them in fields, which most getters
 * return. The hardware, model, brand, OS version and language getters read Build and Locale anew
 * on each call instead. The Geo object is built once, from the network country.
 */
package cn.telmelia.sdk.providers.aitype;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.telmelia.sdk.providers.models.DeviceConfiguration;
import cn.telmelia.sdk.utils.GraphicUtils;

import java.util.Locale;

/**
 * Holds the values for the request's device object, read once from Build, the display, the
 * connectivity service and the device configuration.
 */
class DeviceData {
    // OpenRTB device types
    private static final int DEVICE_TYPE_PHONE = 4;
    /**
     * Chosen when the screen size class is LARGE or above.
     */
    private static final int DEVICE_TYPE_TABLET = 5;
    // OpenRTB connection types
    private static final int CONNECTION_UNKNOWN = 0;
    private static final int CONNECTION_ETHERNET = 1;
    private static final int CONNECTION_WIFI = 2;
    private static final int CONNECTION_CELLULAR = 3;

    private final int deviceType;
    private final int connectionType;
    private final int screenWidth;
    private final int screenHeight;
    private final String simCountry;
    private final String carrier;
    private final float screenDensity;
    private final Geo geo;

    DeviceData(Context context, DeviceConfiguration deviceConfiguration) {
        // The mask keeps only the size bits; SMALL and NORMAL fall below SCREENLAYOUT_SIZE_LARGE
        // and map to phone, while LARGE and XLARGE map to tablet.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        deviceType = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DEVICE_TYPE_TABLET : DEVICE_TYPE_PHONE;
        connectionType = readConnectionType(context);
        int[] screenDimens = GraphicUtils.getScreenDimens(context);
        screenWidth = GraphicUtils.getWidth(screenDimens);
        screenHeight = GraphicUtils.getHeight(screenDimens);
        simCountry = deviceConfiguration.getSimCountry(context);
        carrier = deviceConfiguration.getSimOperatorName(context);
        screenDensity = deviceConfiguration.getDensity(context);
        geo = new Geo(deviceConfiguration.getNetworkCountry(context));
    }

    private static int readConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both give CONNECTION_UNKNOWN.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return CONNECTION_UNKNOWN;
        }
        // Any other network type, such as Bluetooth, falls to CONNECTION_UNKNOWN.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return CONNECTION_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return CONNECTION_CELLULAR;
            default:
                return CONNECTION_UNKNOWN;
        }
    }

    int getDeviceType() {
        return deviceType;
    }

    int getConnectionType() {
        return connectionType;
    }

    int getScreenWidth() {
        return screenWidth;
    }

    int getScreenHeight() {
        return screenHeight;
    }

    String getSimCountry() {
        return simCountry;
    }

    String getHwv() {
        // Unlike the stored fields, the Build values are read on every call.
        return Build.HARDWARE;
    }

    String getCarrier() {
        return carrier;
    }

    String getLanguage() {
        // Reads the default locale at call time, so a locale change after construction shows up
        // here, e.g. "en".
        return Locale.getDefault().getLanguage();
    }

    String getModel() {
        return Build.MODEL;
    }

    String getOs() {
        return "Android";
    }

    String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    float getScreenDensity() {
        return screenDensity;
    }

    String getBrand() {
        return Build.MANUFACTURER;
    }

    Geo getGeo() {
        return geo;
    }
}
