/*
 * Drives video ads end to end against the stub server: it loads them through a provider, or shows
 * them through an AdRequester whose start intent the test captures and launches as
 * VideoActivityMediaPlayer itself. show sets the recorder, player and video view that the playback
 * tests read afterwards. trackingHits turns the server's /track/ hits into bare event names, and
 * waitForHit polls until one appears. The checks cover media file choice, failing VAST, quartile
 * and end card tracking, skip and reward rules, a single impression, and the click-through.
 */
package cn.telmelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.telmelia.example.Device;
import cn.telmelia.sdk.events.enums.AdContentType;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.AdSize;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.rendering.view.AdRequester;
import cn.telmelia.sdk.rendering.view.VideoActivityMediaPlayer;
import cn.telmelia.sdk.rendering.view.ViewAdProviders;
import cn.telmelia.sdk.rendering.view.videoviews.EndCardLayoutView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A video ad loaded through a VAST wrapper, shown full screen by AdRequester in
 * VideoActivityMediaPlayer, with its tracking, end card, reward, impression and click.
 */
public class VideoAdTest extends SdkTestBase {
    private Recorder recorder;
    private VideoActivityMediaPlayer player;
    private View videoAdView;

    private static AdRequest videoRequest() {
        return new AdRequest(newPlacement(), new AdSize("1080", "1920"), AdContentType.ALL);
    }

    private void show(AdType adType, int videoMillis) {
        recorder = new Recorder();
        // An anonymous subclass with an empty body is enough to get a requester bound to the
        // player class and the given ad type.
        AdRequester<VideoActivityMediaPlayer> requester =
                new AdRequester<VideoActivityMediaPlayer>(host, VideoActivityMediaPlayer.class, adType) {
                };
        requester.loadAd(videoRequest(), recorder);
        Device.pump(recorder::finished, 15000);
        requester.show();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the host's shadow and launched by hand with videoMillis.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivityMediaPlayer.class.getName(), started.getComponent().getClassName());
        player = Device.launch(VideoActivityMediaPlayer.class, started, videoMillis);
        videoAdView = Device.contentOf(player);
    }

    private List<String> trackingHits() {
        List<String> events = new ArrayList<>();
        for (String hit : server.hits()) {
            if (hit.startsWith("/track/")) {
                // For example, /track/midpoint?ad=cr-3 gives midpoint. This relies on every stub
                // tracking url carrying a ?ad= query.
                events.add(hit.substring("/track/".length(), hit.indexOf('?')));
            }
        }
        return events;
    }

    private void waitForHit(String event) {
        // Tracking hits reach the server on its own threads, so the test polls with a 3000 limit
        // rather than reading the hits once.
        Device.pump(() -> trackingHits().contains(event), 3000);
    }

    @Test
    public void videoLoadsThroughTheWrapperWithTheClosestMediaFile() throws Exception {
        Recorder loaded = load(AdType.VIDEO, videoRequest());

        assertEquals(Arrays.asList("onAdReady", "onAdLoaded"), loaded.calls);
        // the Robolectric screen, 320 x 470, is closest in area to the 640 x 360 file
        assertTrue(loaded.ad.getCreativeFile().getName().endsWith("video-640x360.mp4"));
        // 8192 is the size of every video body the stub serves, so this checks that the whole
        // picked file was downloaded.
        assertEquals(8192, loaded.ad.getCreativeFile().length());
        assertTrue(loaded.ad.getImpressionUrl().startsWith(server.url() + "/event/impression"));
        // A plain VIDEO request sends an empty videotype, while the rewarded test expects
        // "rewarded" here, which is how the two types differ in the bid.
        assertEquals("", lastBidImpression().getJSONObject("video").getJSONObject("ext").getString("videotype"));
    }

    @Test
    public void vastWithoutUsableMediaFailsTheLoad() {
        // The VAST's only media file is flash, so no media file is usable; the parser tests expect
        // code 5 for this case.
        String vast = "<VAST version='2.0'><Ad><InLine><Impression>" + server.url() + "/event/impression</Impression>"
                + "<Creatives><Creative><Linear><MediaFiles><MediaFile type='application/x-shockwave-flash' "
                + "width='640' height='360'>" + server.url() + "/creative/v.swf</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // The canned answer stays in force for the rest of the test, so the second request below
        // also gets this failing bid.
        server.answerBidsWith(200, "{\"id\":\"x\",\"seatbid\":[{\"bid\":[{\"id\":\"b\",\"adm\":\"" + vast + "\","
                + "\"ext\":{\"eventsUrls\":{\"impression\":\"\",\"click\":\"\"}}}]}]}");

        assertEquals(Arrays.asList("onError 4", "onAdFailedToLoad 3"), load(AdType.VIDEO, videoRequest()).calls);

        // a host may pass its application context: the failure still reaches it
        Recorder recorder = new Recorder();
        AdRequest request = videoRequest();
        // The same failing load, but with the application context as the first argument instead of
        // the activity; both callbacks must still reach the recorder.
        ViewAdProviders.get(host, request.getPlacementId()).handleAdRequest(
                RuntimeEnvironment.getApplication(), AdType.VIDEO, request, recorder, null, recorder);
        Device.pump(recorder::finished, 15000);
        assertEquals(Arrays.asList("onError 4", "onAdFailedToLoad 3"), recorder.calls);
    }

    @Test
    public void videoPlaysWithTrackingThenEndCardAndCloses() {
        show(AdType.VIDEO, 4000);
        // Keeps the last ImageView child of the video view; if there is none, infoButton stays
        // null and performClick throws.
        ImageView infoButton = null;
        for (int i = 0; i < ((ViewGroup) videoAdView).getChildCount(); i++) {
            if (((ViewGroup) videoAdView).getChildAt(i) instanceof ImageView) {
                infoButton = (ImageView) ((ViewGroup) videoAdView).getChildAt(i);
            }
        }
        infoButton.performClick();
        assertEquals("http://www.privacy-host.example/en/privacy.html",
                shadowOf(player).getNextStartedActivity().getDataString());

        // With 4000 given to the player, the end card only appears once playback has run to its
        // end.
        EndCardLayoutView endCard = Device.find(videoAdView, EndCardLayoutView.class);
        Device.play(() -> endCard.getVisibility() == View.VISIBLE, 15000);
        waitForHit("endcard");

        List<String> hits = trackingHits();
        // The stub's wrapper carries no tracking events, so each event here comes only from the
        // inline VAST, and at least four hits must exist before this check.
        assertEquals(Arrays.asList("start", "firstQuartile", "midpoint", "thirdQuartile"), hits.subList(0, 4));
        // complete and the end card's view are fired together, each on its own thread
        assertEquals(new HashSet<>(Arrays.asList("complete", "endcard")), new HashSet<>(hits.subList(4, hits.size())));
        // The stub's companion HTML reads "End card for" plus the ad id, so this shows the end
        // card's WebView was loaded from the companion.
        assertTrue(shadowOf(Device.find(endCard, WebView.class)).getLastLoadDataWithBaseURL().data.contains("End card"));
        assertTrue(recorder.calls.contains("onVideoCompleted"));
        assertFalse(recorder.calls.contains("onVideoRewarded"));

        Device.find(endCard, ImageView.class).performClick();
        // A condition that is never true just lets the 200 limit pass, giving the close callback
        // time to arrive.
        Device.pump(() -> false, 200);
        assertTrue(recorder.calls.contains("onAdClosed"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void skipButtonShowsAfterTheCountdownAndSkips() {
        // A bid without skipafter gets the stub's default of 5, which becomes skipoffset 5 * 1000
        // = 5000 for a non-rewarded ad. Both the 20000 passed to the player and the 10000 wait
        // below are longer than that countdown.
        show(AdType.VIDEO, 20000);
        View skipButton = Device.skipButton(videoAdView);
        assertEquals(View.GONE, skipButton.getVisibility());

        Device.play(() -> skipButton.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, skipButton.getVisibility());
        skipButton.performClick();
        waitForHit("skip");

        assertTrue(trackingHits().contains("skip"));
        assertFalse(trackingHits().contains("complete"));
        // A skip ends playback without tracking complete, and the end card is shown instead.
        assertEquals(View.VISIBLE, Device.find(videoAdView, EndCardLayoutView.class).getVisibility());
    }

    @Test
    public void rewardedVideoHasNoSkipButtonAndRewardsOnCompletion() throws Exception {
        show(AdType.REWARDED_VIDEO, 4000);
        // "rewarded" in the bid makes the stub leave skipoffset out of the Linear, so no skip
        // button is found in the view.
        assertEquals("rewarded", lastBidImpression().getJSONObject("video").getJSONObject("ext").getString("videotype"));
        assertEquals(null, Device.skipButton(videoAdView));

        EndCardLayoutView endCard = Device.find(videoAdView, EndCardLayoutView.class);
        Device.play(() -> endCard.getVisibility() == View.VISIBLE, 15000);

        assertTrue(recorder.calls.contains("onVideoCompleted"));
        assertTrue(recorder.calls.contains("onVideoRewarded"));
    }

    @Test
    public void impressionIsReportedOnceAfterTheMinimumTimeAndAClickOpensTheAd() {
        show(AdType.VIDEO, 20000);
        assertFalse(recorder.calls.contains("onAdImpression"));

        Device.play(() -> recorder.calls.contains("onAdImpression"), 5000);
        // Plays 1500 more with a condition that is never true, so a duplicate impression would
        // have time to appear before the counts below.
        Device.play(() -> false, 1500);
        // The ad is cr-1 because each test starts a new server whose counter begins at 0 and is
        // incremented before its first use.
        Device.pump(() -> server.hits().contains("/event/impression?ad=cr-1"), 3000);

        assertEquals(1, recorder.calls.stream().filter("onAdImpression"::equals).count());
        assertEquals(1, server.hits().stream().filter(hit -> hit.startsWith("/event/impression")).count());

        // The browser intent is read from the application's started activities, not from the
        // player's.
        Device.find(videoAdView, android.view.SurfaceView.class).performClick();
        Intent[] browser = new Intent[1];
        // A one-element array lets the lambda keep the intent it found; the wait ends as soon as
        // one is recorded.
        Device.pump(() -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 3000);

        assertNotNull(browser[0]);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // The intent opens the stub's ClickThrough url for this ad directly, as an ACTION_VIEW
        // intent.
        assertEquals(server.url() + "/event/click?ad=cr-1", browser[0].getDataString());
        assertTrue(recorder.calls.contains("onAdOpened"));
        assertTrue(player.isFinishing());
    }
}
