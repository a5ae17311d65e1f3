/*
 * Holds the app id in a process-wide instance. init stores or replaces it, and get returns it.
 * Until init has run, get logs an error and returns null.
 */
package cn.telmelia.sdk.providers;

import cn.telmelia.sdk.logs.Logger;

public class ApplicationId {
    private static ApplicationId sInstance;

    private final String appId;

    private ApplicationId(String appId) {
        this.appId = appId;
    }

    public static void init(String appId) {
        sInstance = new ApplicationId(appId);
    }

    public static String get() {
        if (sInstance == null) {
            Logger.e("Application id not configured, please make sure to include TelmeLia.initialize(this, \"YOUR_PUBLISHER_ID_HERE\",\"YOUR_APP_ID_HERE\") in MainActivity");
            return null;
        } else {
            return sInstance.getAppId();
        }
    }

    private String getAppId() {
        return appId;
    }
}
