/*
 * Feeds an AitypeAdEventsListener its view callbacks by hand and checks which AdEvents reach its
 * event lambda and which host calls the Recorder logs. The listener wraps a fixed banner
 * WebViewAd; events collects every event passed to the lambda, and interactionData holds the
 * accumulated show time. JUnit builds a new instance for each test, so each test starts with empty
 * lists and zero time.
 */
package cn.telmelia.sdk.providers.aitype;

import static org.junit.Assert.assertEquals;

import cn.telmelia.sdk.SdkTestBase.Recorder;
import cn.telmelia.sdk.events.enums.AdEvent;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.models.AdInteractionData;
import cn.telmelia.sdk.providers.models.Offer;
import cn.telmelia.sdk.providers.models.WebViewAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the view callbacks of a shown ad become ad events and host callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdEventsRulesTest {
    private final List<AdEvent> events = new ArrayList<>();
    private final Recorder host = new Recorder();
    private final AdInteractionData interactionData = new AdInteractionData();
    private final AitypeAdEventsListener listener = new AitypeAdEventsListener(AdType.BANNER, "tag",
            (adType, requestTag, event, ad, data) -> events.add(event),
            new WebViewAd("placement", new Offer(AdType.BANNER, "offer", "creative", "<p>ad</p>", "http://ads.test/imp",
                    "http://ads.test/click", "", "", "", "", "", ""), 320, 50, null, null),
            interactionData, host);

    @Test
    public void shownIsReportedOnceAndOnlyPastTheMinimumTime() {
        // With 1000 as the first argument, 2000 reports nothing while 2001 reports SHOWN, so the
        // boundary is strict; the 9000 call after that adds nothing because SHOWN is sent only
        // once.
        listener.onImpression(1000, 2000);
        assertEquals(Collections.emptyList(), events);

        listener.onImpression(1000, 2001);
        listener.onImpression(1000, 9000);
        assertEquals(Collections.singletonList(AdEvent.SHOWN), events);
        assertEquals(Collections.singletonList("onAdImpression"), host.calls);
    }

    @Test
    public void clicksAndDismissesCountOnlyWhileTheAdShows() {
        // Before any impression, none of these three calls reaches either the events or the host.
        listener.onAdViewClicked();
        listener.onDismissClicked();
        listener.onVideoCompleted();
        assertEquals(Collections.emptyList(), events);

        // This call reports no SHOWN, since 1500 is not past the limit, yet afterwards the ad
        // counts as showing, so every later call is passed on.
        listener.onImpression(1000, 1500);
        listener.onAdViewClicked();
        listener.onVideoCompleted();
        listener.onVideoRewarded();
        listener.onDismissClicked();
        assertEquals(Arrays.asList(AdEvent.CLICKED, AdEvent.VIDEO_COMPLETED, AdEvent.VIDEO_REWARDED,
                AdEvent.USER_DISMISSED_BY_CLOSE_BUTTON), events);
        assertEquals(Arrays.asList("onAdOpened", "onVideoCompleted", "onVideoRewarded", "onAdClosed"), host.calls);
    }

    @Test
    public void eachVisibleSpanAddsToTheShowTimeOnce() {
        listener.onImpression(1000, 3000);
        listener.onNoLongerVisible(1000, 3000);
        listener.onNoLongerVisible(1000, 3000);
        listener.onImpression(5000, 6000);
        listener.onNoLongerVisible(5000, 6500);

        // Trace: the first span adds 3000 - 1000 = 2000, the repeated onNoLongerVisible adds
        // nothing, and the second span adds 6500 - 5000 = 1500, giving 3500. The three
        // onNoLongerVisible calls give only two AD_BECAME_INVISIBLE events, and the second
        // onImpression sends no second SHOWN.
        assertEquals(3500, interactionData.getAccumulatedImpressionTime());
        assertEquals(Arrays.asList(AdEvent.SHOWN, AdEvent.AD_BECAME_INVISIBLE, AdEvent.AD_BECAME_INVISIBLE), events);
    }
}
