/*
 * Base container view that reports visibility-based impressions to an events listener. On each
 * draw it checks that the window is visible, the view has been attached and the view is larger
 * than the configured minimum size. While all of that holds, onImpression receives the span's
 * start time and the current time, and the handler is started. Hiding, detaching or shrinking the
 * view ends the span: onNoLongerVisible is reported, the start time is reset and the handler is
 * stopped.
 */
package cn.telmelia.sdk.rendering.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import cn.telmelia.sdk.rendering.models.AdEventsListener;

/**
 * Parent class for event reporting views that wraps ad views.
 * Keeps track of event reporting happening within a ad view.
 * Includes logic for visibility events happening in ad view.
 */
abstract class AdEventReportingViewContainer extends FrameLayout {
    /**
     * Start of the current visible span in epoch milliseconds; 0 means no span is open, and the
     * next visible check sets it.
     */
    private long lastImpressionStartTimestamp;
    /**
     * Time of the latest visible check; it is kept after a span ends and passed again with the
     * next onNoLongerVisible.
     */
    private long lastImpressionTimestamp;

    private AdEventsListener eventExecutor;
    private AdViewHandler handler;
    /**
     * The size thresholds are exclusive: with the default 0, the view must be at least 1 pixel
     * wide and tall to count as visible.
     */
    private int minVisibleWidth;
    private int minVisibleHeight;

    public AdEventReportingViewContainer(Context context) {
        super(context);
        handler = new AdViewHandler(this);
        init();
    }

    private void init() {
        setWillNotDraw(false); // draw event will not be called. Must explicitly enable
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            checkVisibility();
            super.onDraw(canvas);
        }
    }

    /**
     * This runs on every draw, so a visible view reports onImpression again and again with the
     * same start time and a growing end time. eventExecutor must be set before the first visible
     * draw.
     */
    void checkVisibility() {
        if (getWindowVisibility() != View.VISIBLE
                || getWindowAttachCount() <= 0
                || getWidth() <= minVisibleWidth
                || getHeight() <= minVisibleHeight
                ) {
            onNoLongerVisible();
        } else {
            if (lastImpressionStartTimestamp == 0) {
                lastImpressionStartTimestamp = System.currentTimeMillis();
            }
            // view is visible
            lastImpressionTimestamp = System.currentTimeMillis();
            eventExecutor.onImpression(lastImpressionStartTimestamp, lastImpressionTimestamp);
            handler.start();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only non-visible values end the span; setting VISIBLE waits for the next draw before
        // anything is reported.
        if (visibility != View.VISIBLE) {
            onNoLongerVisible();
        }
    }

    private void onNoLongerVisible() {
        if (eventExecutor != null) {
            eventExecutor.onNoLongerVisible(lastImpressionStartTimestamp, lastImpressionTimestamp);
        }
        // reset impression start
        lastImpressionStartTimestamp = 0;
        handler.stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onNoLongerVisible();
    }

    public void setMinVisibleWidth(int minVisibleWidth) {
        this.minVisibleWidth = minVisibleWidth;
    }

    public void setMinVisibleHeight(int minVisibleHeight) {
        this.minVisibleHeight = minVisibleHeight;
    }

    public void setAdEventExecutor(AdEventsListener eventExecutor) {
        this.eventExecutor = eventExecutor;
    }
}
