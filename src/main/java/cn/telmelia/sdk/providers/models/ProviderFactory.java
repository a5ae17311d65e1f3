/*
 * Creates an ads provider for a given context and placement id.
 */
package cn.telmelia.sdk.providers.models;

import android.content.Context;

import cn.telmelia.sdk.providers.AdsProvider;

public interface ProviderFactory {
    AdsProvider createAdProvider(Context context, String placementId);
}
