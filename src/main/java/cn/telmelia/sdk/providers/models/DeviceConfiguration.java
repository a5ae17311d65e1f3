/*
 * Supplies device values, each read through an Android Context: device id, SIM and network country
 * and operator names, user agent and display density.
 */
package cn.telmelia.sdk.providers.models;

import android.content.Context;

/**
 * Device values sent with ad requests.
 */
public interface DeviceConfiguration {
    String getDeviceId(Context context);

    String getSimCountry(Context context);

    String getNetworkCountry(Context context);

    String getNetworkOperatorName(Context context);

    String getSimOperatorName(Context context);

    String getUserAgent(Context context);

    float getDensity(Context context);
}
