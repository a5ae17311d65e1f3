/*
 * Fetches the device advertising id once on a background thread and keeps it in shared preferences
 * and in a volatile static field that getGoogleAdId reads. Callers get an empty string until a
 * lookup succeeds. init starts a single-thread scheduled executor and submits the lookup to it. It
 * also schedules a task that cancels the lookup's future and shuts the executor down five seconds
 * later.
 */
package cn.telmelia.sdk.providers;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.utils.Constants;
import cn.telmelia.sdk.utils.GoogleIdClient;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GoogleAdId {

    /**
     * Volatile because the executor thread writes it and callers read it from other threads. It
     * stays empty until a lookup succeeds.
     */
    private static volatile String googleAdId = "";

    public static void init(final Context context) {

        final SharedPreferences sp =
                context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);

        final ScheduledExecutorService es = Executors.newSingleThreadScheduledExecutor();

        final Future<?> future = es.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final String gaid = GoogleIdClient.getAdvertisingIdInfo(context).getId();
                    sp.edit().putString(Constants.SHARED_PREF_GOOGLE_AD_ID_KEY, gaid).apply();
                    // The field is set only after the id has been queued for storage in
                    // preferences.
                    googleAdId = gaid;
                    Logger.i("Google Ad: Id found. is = " + googleAdId);
                } catch (Exception e) {
                    // On any failure the field keeps its previous value, which is empty unless an
                    // earlier init succeeded.
                    Logger.e("Google Ad: could not retrieve Google Ad Id");
                    e.printStackTrace();
                }
            }
        });

        // Give up on the lookup after a timeout and release the executor
        es.schedule(new Runnable() {
            @Override
            public void run() {
                future.cancel(true);
                // The check skips a second shutdown call.
                if (!es.isShutdown()) {
                    es.shutdown();
                }
            }
        }, 5L, TimeUnit.SECONDS);
    }

    public static String getGoogleAdId() {
        return googleAdId;
    }
}
