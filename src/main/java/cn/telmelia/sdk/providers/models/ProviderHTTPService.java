/*
 * Network operations a provider needs: fetching a feed response, calling URLs, downloading assets
 * and reporting ad events.
 */
package cn.telmelia.sdk.providers.models;

import cn.telmelia.sdk.events.enums.AdEvent;

public interface ProviderHTTPService<T, R> {

    R getFeedResponse(OfferRequest request, T data);

    void callUrl(String url);

    DownloadedInputStream download(String assetUrl);

    void reportAdEvent(AdEvent event, Ad ad);

}
