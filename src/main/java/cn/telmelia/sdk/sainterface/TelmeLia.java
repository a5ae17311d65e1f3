package cn.telmelia.sdk.sainterface;

import android.content.Context;

import cn.telmelia.sdk.providers.ApplicationId;
import cn.telmelia.sdk.providers.GoogleAdId;
import cn.telmelia.sdk.providers.PublisherId;

/**
 * The SDK's start. A host calls initialize once, before loading any ad.
 */
public class TelmeLia {
    private static TelmeLia sInstance;

    private String customCountry = "";

    private TelmeLia() {
    }

    /**
     * Stores the publisher and application ids and starts the advertising id lookup.
     */
    public static void initialize(Context context, String publisherId, String appId) {
        PublisherId.init(publisherId);
        ApplicationId.init(appId);
        GoogleAdId.init(context.getApplicationContext());
        sInstance = new TelmeLia();
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static TelmeLia getInstance() {
        return sInstance;
    }

    /**
     * Empty unless set; a custom country is sent instead of the device's network country.
     */
    public String getCustomCountry() {
        return customCountry;
    }

    public void setCustomCountry(String customCountry) {
        this.customCountry = customCountry == null ? "" : customCountry;
    }
}
