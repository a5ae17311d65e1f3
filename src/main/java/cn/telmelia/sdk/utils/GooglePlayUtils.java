/*
 * Opens a URL in whatever app handles a view intent, and reports failure to the user with a toast
 * instead of throwing.
 */
package cn.telmelia.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.telmelia.sdk.logs.Logger;

public class GooglePlayUtils {
    private static final int NO_REQUEST_CODE = -5693;

    public static void openBrowserForURL(Context context, String urlString) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlString));
            // Needed when the context is not an Activity, since such a context cannot otherwise
            // start an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception e) {
            Logger.e("browserUtil: error opening browser for url " + urlString + e.getMessage());
            // Showing the toast can fail too, so its error is caught and printed and does not
            // escape the method.
            try {
                Toast.makeText(context, "Sorry, there was an error trying to open this link", Toast.LENGTH_LONG).show();
            } catch(Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }
}
