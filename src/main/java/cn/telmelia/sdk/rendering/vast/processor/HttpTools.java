/*
 * Sends a fire-and-forget HTTP GET for a non-empty URL on a new background thread and ignores the
 * response; a null or empty URL is only logged.
 */
package cn.telmelia.sdk.rendering.vast.processor;

import android.text.TextUtils;
import android.util.Log;

import cn.telmelia.sdk.connection.HttpConnectionHandler;

public class HttpTools {

    private static final String TAG = HttpTools.class.getName();

    /**
     * Sends a GET request to the given URL on a background thread.
     */
    public static void httpGetURL(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // Each call starts its own thread, so the caller never blocks and nothing waits for or
            // reports the request's outcome.
            new Thread() {
                @Override
                public void run() {
                    HttpConnectionHandler.getRequest(url);
                }
            }.start();
        } else {
            Log.w(TAG, "url is null or empty");
        }
    }
}
