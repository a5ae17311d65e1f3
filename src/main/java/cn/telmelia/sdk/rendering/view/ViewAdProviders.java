package cn.telmelia.sdk.rendering.view;

import android.app.Activity;

import cn.telmelia.sdk.providers.AdProviderFactory;
import cn.telmelia.sdk.providers.AdsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * One provider per placement, kept for the process, so that its ad cache serves the next request.
 */
public class ViewAdProviders {
    private static final Map<String, AdsProvider> providers = new HashMap<>();

    public static synchronized AdsProvider get(Activity activity, String placementId) {
        AdsProvider provider = providers.get(placementId);
        if (provider == null) {
            provider = new AdProviderFactory().createAdProvider(activity.getApplicationContext(), placementId);
            providers.put(placementId, provider);
        }
        return provider;
    }
}
