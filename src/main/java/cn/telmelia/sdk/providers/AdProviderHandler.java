/*
 * Runs on the main looper and guards each fetch with a timeout. AdsProvider calls onCalledFetch
 * when a fetch starts and onFetchDone when a result exists. A timeout message that fires ends a
 * fetch by feeding a null offer into onAdResponse. The done message delivers the result to
 * notifyAdRequestListener.
 */
package cn.telmelia.sdk.providers;

import android.os.Looper;
import android.os.Message;

import cn.telmelia.sdk.providers.models.FetchAdResult;
import cn.telmelia.sdk.providers.models.OfferRequest;

class AdProviderHandler extends StaticInnerHandlerWrapper<AdsProvider> {
    private static final int MSG_CANCEL_REQUEST_TIMEOUT = 1;
    private static final int MSG_ON_FETCH_DONE = 2;

    AdProviderHandler(AdsProvider outerInstance, Looper looper) {
        super(outerInstance, looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AdsProvider adsProvider = getOuterInstance();
        // When getOuterInstance yields null, the message is dropped.
        if (adsProvider != null) {
            switch (msg.what) {
                case MSG_CANCEL_REQUEST_TIMEOUT:
                    OfferRequest offerRequest = (OfferRequest) msg.obj;
                    adsProvider.onAdResponse(null, offerRequest);
                    break;

                case MSG_ON_FETCH_DONE:
                    adsProvider.notifyAdRequestListener((FetchAdResult) msg.obj);
                    break;
            }
        }
    }

    void onCalledFetch(OfferRequest offerRequest) {
        removeMessages(MSG_CANCEL_REQUEST_TIMEOUT);
        // Only one timeout is pending at a time, and a new fetch replaces the previous one's. It
        // fires after 60 * 1000 ms, which is 60 seconds.
        sendMessageDelayed(obtainMessage(MSG_CANCEL_REQUEST_TIMEOUT, offerRequest), 60 * 1000);
    }

    void onFetchDone(FetchAdResult fetchAdResult) {
        // Clears the timeout so that a finished fetch is not failed later. It also clears any
        // undelivered earlier result, so only the latest one is delivered.
        removeMessages(MSG_CANCEL_REQUEST_TIMEOUT);
        removeMessages(MSG_ON_FETCH_DONE);
        sendMessage(obtainMessage(MSG_ON_FETCH_DONE, fetchAdResult));
    }

    /**
     * A queued result message stays in place.
     */
    public void cancelAll() {
        removeMessages(MSG_CANCEL_REQUEST_TIMEOUT);
    }
}
