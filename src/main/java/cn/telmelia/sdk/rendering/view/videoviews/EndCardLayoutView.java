/*
 * Builds a black full-size frame holding a WebView for the end card markup and a padded close
 * image pinned top-left. Touches on the WebView are consumed, so links and scrolling in the page
 * do not act, and each finger lift calls onAdViewClicked. A dismiss tap goes to a listener set
 * later; with none set the tap does nothing. initEndCard loads the markup after construction.
 */
package cn.telmelia.sdk.rendering.view.videoviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.telmelia.sdk.R;
import cn.telmelia.sdk.rendering.models.AdEventsListener;
import cn.telmelia.sdk.utils.Constants;
import cn.telmelia.sdk.utils.GraphicUtils;

/**
 * The companion end card shown after the video: its HTML in a WebView, with a dismiss control. A
 * tap on the card is reported to the listener as an ad click.
 */
public class EndCardLayoutView extends FrameLayout {
    private static final int DISMISS_BUTTON_MARGIN = 15;

    private final AdEventsListener adEventsListener;
    private final WebView webView;
    private final ImageView dismissButton;
    private DismissButtonListener dismissButtonListener;

    @SuppressLint("ClickableViewAccessibility")
    public EndCardLayoutView(Context context, AdEventsListener adEventsListener) {
        super(context);
        this.adEventsListener = adEventsListener;
        setBackgroundColor(Color.BLACK);

        webView = new WebView(context);
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EndCardLayoutView.this.adEventsListener.onAdViewClicked();
                }
                // Returning true keeps every touch from the WebView, so only the click report
                // happens.
                return true;
            }
        });
        // Added before the button so the button draws above the WebView.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dismissButton = new ImageView(context);
        dismissButton.setImageResource(R.drawable.x_button);
        int size = GraphicUtils.getScaledPixels(context, Constants.SKIP_BUTTON_SIZE);
        int margin = GraphicUtils.getScaledPixels(context, DISMISS_BUTTON_MARGIN);
        // The touch target is the icon size plus a margin on each side, for example a 30 px icon
        // with 15 px margins gives a 60 px square; the padding below keeps the image itself at
        // icon size.
        LayoutParams params = new LayoutParams(size + 2 * margin, size + 2 * margin, Gravity.TOP | Gravity.LEFT);
        dismissButton.setPadding(margin, margin, margin, margin);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissButtonListener != null) {
                    dismissButtonListener.onDismissButtonClicked();
                }
            }
        });
        addView(dismissButton, params);
    }

    public void initEndCard(String html) {
        // With a null base URL the page loads as about:blank, so relative links in the markup have
        // no origin to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void setOnDismissClickListener(DismissButtonListener dismissButtonListener) {
        this.dismissButtonListener = dismissButtonListener;
    }

    public interface DismissButtonListener {
        void onDismissButtonClicked();
    }
}
