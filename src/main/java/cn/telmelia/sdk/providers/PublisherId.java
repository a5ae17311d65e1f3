/*
 * Holds the publisher id from the latest init call in a static instance. get checks it on every
 * call: it logs an error and returns null if init never ran or if the id fails
 * NumericUtils.isStringLong.
 */
package cn.telmelia.sdk.providers;

import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.utils.NumericUtils;

public class PublisherId {

    private static PublisherId sInstance;
    private final String publisherId;

    private PublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public static void init(String publisherId) {
        // Each call replaces the previously stored id.
        sInstance = new PublisherId(publisherId);
    }

    public static String get() {
        if (sInstance == null) {
            Logger.e("Publisher id not configured, " +
                    "please make sure to include " +
                    "TelmeLia.initialize(this, \"YOUR_PUBLISHER_ID_HERE\"," +
                    "\"YOUR_APP_ID_HERE\") in MainActivity");
            return null;
        } else if (!NumericUtils.isStringLong(sInstance.getPublisherId())) {
            Logger.e("Publisher id must be numeric");
            return null;
        } else {
            return sInstance.getPublisherId();
        }
    }

    private String getPublisherId() {
        return publisherId;
    }
}
