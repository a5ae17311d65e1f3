/*
 * Returns the system's default WebView user agent string for the context.
 */
package cn.telmelia.sdk.utils;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentUtil {

    public static String getDefaultUserAgentString(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
