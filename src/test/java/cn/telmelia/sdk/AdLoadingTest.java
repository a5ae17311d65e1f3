/*
 * Drives the SDK end to end against the stub ad server from the base class, recording listener
 * calls in a Recorder and reading back the JSON bid requests the server received. Tests start with
 * the SDK already initialized as publisher 1001 and application test-app, as the first test
 * checks. Most tests use a fresh placement from newPlacement, so an ad cached by one test cannot
 * serve another.
 */
package cn.telmelia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.telmelia.example.Device;
import cn.telmelia.sdk.events.enums.AdContentType;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.AdSize;
import cn.telmelia.sdk.providers.ApplicationId;
import cn.telmelia.sdk.providers.GoogleAdId;
import cn.telmelia.sdk.providers.PublisherId;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.providers.models.NativeAdProvider;
import cn.telmelia.sdk.providers.models.NativeAdRequest;
import cn.telmelia.sdk.providers.models.WebViewAd;
import cn.telmelia.sdk.rendering.view.AdRequester;
import cn.telmelia.sdk.rendering.view.VideoActivityMediaPlayer;
import cn.telmelia.sdk.sainterface.TelmeLia;

import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * Initializing, loading banner, interstitial and native ads, the cache, and the failures, through
 * the provider that a host gets and the stub ad server.
 */
public class AdLoadingTest extends SdkTestBase {
    /**
     * A failed load must report through both callbacks, in this order, with code 3; a successful
     * one must call onAdReady and then onAdLoaded.
     */
    private static final List<String> FAILED = Arrays.asList("onError 3", "onAdFailedToLoad 3");
    private static final List<String> LOADED = Arrays.asList("onAdReady", "onAdLoaded");

    /**
     * A 300 by 250 request, whose size the bid impression's banner w and h must echo.
     */
    private static AdRequest banner(String placementId) {
        return new AdRequest(placementId, new AdSize("300", "250"), AdContentType.ALL);
    }

    @Test
    public void initializeStoresIdsAndSendsTheAdvertisingId() throws Exception {
        assertTrue(TelmeLia.isInitialized());
        assertEquals("1001", PublisherId.get());
        assertEquals("test-app", ApplicationId.get());
        // Waits up to 5 seconds for the asynchronous advertising id lookup that initialize
        // started, so the bid is not built before the id is known.
        Device.pump(() -> playServicesId.equals(GoogleAdId.getGoogleAdId()), 5000);

        load(AdType.BANNER, banner(newPlacement()));

        // Reads the single bid request this load sent; the app id is checked as text and the
        // publisher id as a long equal to the 1001 given at init.
        JSONObject bid = new JSONObject(server.bidRequests().get(0));
        assertEquals(playServicesId, bid.getJSONObject("device").getString("ifa"));
        assertEquals("test-app", bid.getJSONObject("app").getString("id"));
        assertEquals(1001, bid.getJSONObject("app").getJSONObject("publisher").getLong("id"));
    }

    @Test
    public void loadBeforeInitializeDoesNothing() {
        // Clearing the static instance makes isInitialized false while the stored ids stay.
        ReflectionHelpers.setStaticField(TelmeLia.class, "sInstance", null);
        Recorder recorder = new Recorder();
        new AdRequester<VideoActivityMediaPlayer>(host, VideoActivityMediaPlayer.class, AdType.BANNER) {
        }.loadAd(banner(newPlacement()), recorder);
        // Pumps for 500 ms on a condition that never holds, giving queued callbacks and requests
        // time to appear before asserting there were none.
        Device.pump(() -> false, 500);

        assertTrue(recorder.calls.isEmpty());
        assertTrue(server.bidRequests().isEmpty());
    }

    @Test
    public void nonNumericPublisherIdFailsTheLoad() {
        // Re-initializing with a publisher id that is not a decimal long makes the load fail
        // before any bid is sent.
        TelmeLia.initialize(host, "pub-abc", "test-app");

        assertEquals(FAILED, load(AdType.BANNER, banner(newPlacement())).calls);
        assertTrue(server.bidRequests().isEmpty());
    }

    @Test
    public void bannerLoadsMarkupOfTheRequestedSize() throws Exception {
        Recorder recorder = load(AdType.BANNER, banner(newPlacement()));

        assertEquals(LOADED, recorder.calls);
        assertTrue(recorder.ad instanceof WebViewAd);
        assertTrue(recorder.ad.getContent().contains("Banner 300x250"));
        JSONObject impression = lastBidImpression();
        assertEquals("300", impression.getJSONObject("banner").getString("w"));
        assertEquals("250", impression.getJSONObject("banner").getString("h"));
        // Banner loads send instl 0, interstitial loads 1.
        assertEquals(0, impression.getInt("instl"));
    }

    @Test
    public void interstitialLoadsItsMarkup() throws Exception {
        Recorder recorder = load(AdType.INTERSTITIAL, banner(newPlacement()));

        assertEquals(LOADED, recorder.calls);
        assertTrue(recorder.ad.getContent().contains("Interstitial ad"));
        assertEquals(1, lastBidImpression().getInt("instl"));
    }

    @Test
    public void playableContentListsItsBattrAndIsNeverInterstitial() throws Exception {
        // An INTERSTITIAL load with PLAYABLE content still sends instl 0, so the content type
        // decides instl here.
        load(AdType.INTERSTITIAL, new AdRequest(newPlacement(), new AdSize("320", "480"), AdContentType.PLAYABLE));

        JSONObject impression = lastBidImpression();
        assertEquals(0, impression.getInt("instl"));
        // Compared as exact JSON text, so both the order and the string quoting of the values
        // matter.
        assertEquals("[\"3\",\"8\",\"9\",\"14\"]", impression.getJSONObject("banner").getJSONArray("battr").toString());
    }

    @Test
    public void customCountryReplacesTheDeviceCountry() throws Exception {
        TelmeLia.getInstance().setCustomCountry("DE");
        try {
            load(AdType.BANNER, banner(newPlacement()));
        } finally {
            // Reset in finally because the instance is static and shared with later tests; the
            // empty string means no custom country.
            TelmeLia.getInstance().setCustomCountry("");
        }
        JSONObject bid = new JSONObject(server.bidRequests().get(0));
        assertEquals("DE", bid.getJSONObject("device").getJSONObject("geo").getString("country"));
    }

    @Test
    public void nativeLoadsTextsAndDownloadsImageAndIcon() throws Exception {
        String placementId = newPlacement();
        NativeAdRequest request = new NativeAdRequest.Builder(new FrameLayout(host), placementId).build();
        Recorder recorder = load(AdType.NATIVE, request);

        assertEquals(LOADED, recorder.calls);
        NativeAdProvider ad = (NativeAdProvider) recorder.ad;
        assertTrue(ad.getTitle().startsWith("Stub ad"));
        assertEquals("Install", ad.getCallToActionText());
        assertTrue(ad.getDescription().length() > 0);
        assertPng(ad.getCreativeFile());
        assertPng(ad.getIconFile());
        // The stub's asset names carry into the stored file names, which tells the creative apart
        // from the icon.
        assertTrue(ad.getCreativeFile().getName().contains("main.png"));
        assertTrue(ad.getIconFile().getName().contains("icon.png"));
    }

    /**
     * Checks only the first four bytes, the start of the PNG signature; a file shorter than that
     * is padded with zero bytes and fails.
     */
    private static void assertPng(File file) throws Exception {
        byte[] header = Arrays.copyOf(Files.readAllBytes(file.toPath()), 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, header);
    }

    @Test
    public void secondRequestIsServedFromTheCache() {
        String placementId = newPlacement();
        Recorder first = load(AdType.BANNER, banner(placementId));
        Recorder second = load(AdType.BANNER, banner(placementId));

        assertEquals(LOADED, second.calls);
        // The same Ad instance and a single bid request show that the second load came from the
        // cache.
        assertSame(first.ad, second.ad);
        assertEquals(1, server.bidRequests().size());
    }

    @Test
    public void adPastItsCacheTimeIsFetchedAnew() {
        String placementId = newPlacement();
        Recorder first = load(AdType.BANNER, banner(placementId));
        // Backdates fetchedTimestamp to the max cache time plus 1 ms ago, so the cached ad is just
        // past expiry; with a 30 minute limit it would look 30 minutes and 1 ms old.
        ReflectionHelpers.setField(first.ad, "fetchedTimestamp", System.currentTimeMillis() - first.ad.getMaxCacheTime() - 1);

        Recorder second = load(AdType.BANNER, banner(placementId));

        assertEquals(LOADED, second.calls);
        assertNotSame(first.ad, second.ad);
        assertEquals(2, server.bidRequests().size());
    }

    @Test
    public void adShownPastItsMaxShowTimeIsFetchedAnew() {
        String placementId = newPlacement();
        Recorder first = load(AdType.BANNER, banner(placementId));
        long shownFor = first.ad.getMaxShowTime() + 1;
        // Both calls span from 1000 to 1000 plus the max show time plus 1 ms, a visible period one
        // millisecond over the limit, so the ad must not be reused.
        first.events.onImpression(1000, 1000 + shownFor);
        first.events.onNoLongerVisible(1000, 1000 + shownFor);

        Recorder second = load(AdType.BANNER, banner(placementId));

        assertNotSame(first.ad, second.ad);
        assertEquals(2, server.bidRequests().size());
    }

    @Test
    public void failedLoadsEndInOnAdFailedToLoad() {
        // Each case changes the stub's answer and uses a new placement, so no cached ad can hide
        // the failure; every case must give the same two calls.
        server.refuseBids();
        assertEquals("no fill", FAILED, load(AdType.BANNER, banner(newPlacement())).calls);
        server.answerBidsWith(500, "{\"id\":\"x\"}");
        assertEquals("server error", FAILED, load(AdType.BANNER, banner(newPlacement())).calls);
        server.answerBidsWith(200, "{}");
        assertEquals("empty response", FAILED, load(AdType.BANNER, banner(newPlacement())).calls);
        server.answerBidsWith(200, "<html>not json</html>");
        assertEquals("malformed response", FAILED, load(AdType.BANNER, banner(newPlacement())).calls);
        server.answerBidsWith(200, "{\"id\":\"x\",\"seatbid\":[]}");
        assertEquals("no bid", FAILED, load(AdType.BANNER, banner(newPlacement())).calls);
        server.answerBidsWith(200, "{\"id\":\"x\",\"seatbid\":[{\"bid\":[{\"id\":\"b\",\"adm\":\"\","
                + "\"ext\":{\"eventsUrls\":{\"impression\":\"\",\"click\":\"\"}}}]}]}");
        assertEquals("no markup", FAILED, load(AdType.BANNER, banner(newPlacement())).calls);
        // An adm of an empty JSON object parses but holds no native assets, so the native load
        // fails.
        server.answerBidsWith(200, "{\"id\":\"x\",\"seatbid\":[{\"bid\":[{\"id\":\"b\",\"adm\":\"{}\"}]}]}");
        assertEquals("native without assets", FAILED,
                load(AdType.NATIVE, new NativeAdRequest.Builder(new FrameLayout(host), newPlacement()).build()).calls);
        // Stopped last, since no later case could reach the server.
        server.stop();
        assertEquals("server down", FAILED, load(AdType.BANNER, banner(newPlacement())).calls);
    }
}
