package cn.telmelia.sdk.rendering.view;

import android.os.Looper;
import android.os.Message;

import cn.telmelia.sdk.providers.StaticInnerHandlerWrapper;

/**
 * While started, checks the container's visibility again on a period, so that the impression time
 * grows without a redraw. Each visible check starts the next one; stop ends the cycle.
 */
class AdViewHandler extends StaticInnerHandlerWrapper<AdEventReportingViewContainer> {
    private static final int MSG_CHECK_VISIBILITY = 1;
    private static final long CHECK_INTERVAL_MILLIS = 500;

    AdViewHandler(AdEventReportingViewContainer container) {
        super(container, Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AdEventReportingViewContainer container = getOuterInstance();
        if (container != null && msg.what == MSG_CHECK_VISIBILITY) {
            container.checkVisibility();
        }
    }

    void start() {
        if (!hasMessages(MSG_CHECK_VISIBILITY)) {
            sendEmptyMessageDelayed(MSG_CHECK_VISIBILITY, CHECK_INTERVAL_MILLIS);
        }
    }

    void stop() {
        removeMessages(MSG_CHECK_VISIBILITY);
    }
}
