/*
 * Handles HTTP traffic for this ad source. getFeedResponse posts the request JSON to a path chosen
 * by ad type and returns the parsed response or null. reportAdEvent and callUrl fire GET requests
 * to tracking URLs, and download fetches a creative as a stream together with its length. Every
 * method except callUrl catches its own failures, logs them and returns null or nothing.
 */
package cn.telmelia.sdk.providers.aitype;

import cn.telmelia.sdk.connection.HttpConnectionHandler;
import cn.telmelia.sdk.connection.Response;
import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.DownloadedInputStream;
import cn.telmelia.sdk.providers.models.OfferRequest;
import cn.telmelia.sdk.providers.models.ProviderHTTPService;
import cn.telmelia.sdk.utils.ApplicationUrls;

import java.io.InputStream;

import org.json.JSONObject;

public class AitypeHTTPService implements ProviderHTTPService<JSONObject, JSONObject> {

    @Override
    public JSONObject getFeedResponse(OfferRequest offerRequest, JSONObject requestJson) {
        try {
            Logger.i("sending feed request:");
            // toString(5) pretty-prints the JSON with an indent of five spaces. It can throw
            // JSONException, which the catch below handles.
            Logger.i(requestJson.toString(5));

            String requestUrl = ApplicationUrls.getServerUrl();
            // Banner and interstitial both post to the banner path, and video and rewarded video
            // share the video path. Any other type posts to the bare server URL, for example the
            // server URL plus "/api/bid/native" for native.
            switch (offerRequest.getAdType()) {
                case BANNER:
                    requestUrl += "/api/bid/banner";
                    break;
                case INTERSTITIAL:
                    requestUrl += "/api/bid/banner";
                    break;
                case NATIVE:
                    requestUrl += "/api/bid/native";
                    break;
                case VIDEO:
                case REWARDED_VIDEO:
                    requestUrl += "/api/bid/video";
                    break;
                default:
                    break;
            }
            Logger.i("request URL = " + requestUrl);
            Response<String> response = HttpConnectionHandler.postRequest(requestJson.toString(), requestUrl);
            Logger.i("response code = " + response.getResponseCode());

            // A non-successful response returns null without logging its body.
            if (!response.isSuccessful()) {
                return null;
            }
            // A body that is not a JSON object makes the constructor throw, and the catch below
            // then returns null.
            JSONObject serverResponse = new JSONObject(response.body());
            if (serverResponse == null) {
                Logger.e("error fetching add from remote: response body is null");
                return null;
            }
            Logger.i("********** answer received:");
            Logger.i(serverResponse.toString(5));
            // The response is rejected only when it has neither "id" nor "seatbid". A body such as
            // {"id":"x"} passes here, and the response factory then returns null for it because
            // seatbid is missing.
            if (!serverResponse.has("id") && !serverResponse.has("seatbid")) {
                Logger.e("got empty result, response=" + serverResponse);
                return null;
            }
            return serverResponse;
        } catch (Throwable t) {
            Logger.e("error fetching ad from remote: " + t.getMessage());
            return null;
        }
    }

    @Override
    public void reportAdEvent(AdEvent adEvent, Ad ad) {
        try {
            switch (adEvent) {
                case SHOWN:
                    HttpConnectionHandler.getRequest(ad.getImpressionUrl());
                    Logger.i("fireing adEvent = " + adEvent + ", url = " + ad.getImpressionUrl());
                    break;
                case CLICKED:
                    Logger.i("fireing adEvent = " + adEvent + ", url = " + ad.getClickUrl());
                    HttpConnectionHandler.getRequest(ad.getClickUrl());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void callUrl(String url) {
        Logger.i("callUrl:  firing url = " + url);
        Response<String> response = HttpConnectionHandler.getRequest(url);
        if (response.isSuccessful()) {
            Logger.i("callUrl was successful, code = " + response.getResponseCode());
        } else {
            Logger.i("callUrl failed, reason = " + response.getResponseCode());
        }
    }

    @Override
    public DownloadedInputStream download(String creativeUrl) {
        try {
            Response<InputStream> response = HttpConnectionHandler.download(creativeUrl);

            if (!response.isSuccessful()) {
                Logger.e("got unsuccessful response for creative, url=" + creativeUrl);
                return null;
            }

            if (response.body() == null) {
                Logger.e("got response with no body for creative, url=" + creativeUrl);
                return null;
            }

            long fileSize = response.getContentLength();
            // Any length of 0 or less counts as empty, and the body stream is closed before
            // returning null.
            if (fileSize <= 0) {
                Logger.e("got response with empty body for creative, bodySize=" + fileSize + ", url=" + creativeUrl);
                response.body().close();
                return null;
            }

            return new DownloadedInputStream(response.body(), fileSize);
        } catch (Throwable t) {
            Logger.e("exception trying to download creative from url=" + creativeUrl, t);
            return null;
        }
    }
}
