package cn.telmelia.sdk.providers.models;

import cn.telmelia.sdk.rendering.view.AdListener;

/**
 * Loads an ad, then shows it.
 */
public interface AdManager {
    void loadAd(AdRequest request, AdListener listener);

    void show();
}
