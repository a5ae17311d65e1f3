/*
 * Gives each Robolectric test a running stub ad server, an SDK initialized against it with a host
 * activity, and a Recorder that logs host callbacks as strings. startHostAndServer runs before
 * each test and does its steps in a set order: it starts the server, points ApplicationUrls at its
 * url, installs play services, builds the activity, and only then initializes TelmeLia, so the SDK
 * starts out with the custom url already set. stopServer shuts the server down after each test.
 * Tests then load ads and check the Recorder's calls against the server's recorded bids and hits.
 */
package cn.telmelia.sdk;

import android.app.Activity;

import cn.telmelia.example.Device;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.providers.models.AdRequestCallback;
import cn.telmelia.sdk.rendering.models.AdEventsListener;
import cn.telmelia.sdk.rendering.view.AdListener;
import cn.telmelia.sdk.rendering.view.ViewAdProviders;
import cn.telmelia.sdk.sainterface.TelmeLia;
import cn.telmelia.sdk.utils.ApplicationUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/**
 * A host activity on an initialized SDK, pointed at a fresh stub ad server. Each test uses new
 * placements, since providers and their caches live as long as the process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AdServer server;
    protected Activity host;
    protected String playServicesId;

    @Before
    public void startHostAndServer() {
        // Port 0 makes the system pick a free port, and url() reports the port actually bound, so
        // every test gets its own server without clashes.
        server = new AdServer(0).start();
        ApplicationUrls.setCustomUrl(server.url());
        playServicesId = Device.installPlayServices(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Called last, so the custom url and the play services install are both in place before
        // the SDK is initialized.
        TelmeLia.initialize(host, "1001", "test-app");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static String newPlacement() {
        // A random UUID suffix gives each call a placement that no earlier test used, so no
        // provider or cached ad kept for a placement is shared between tests.
        return "placement-" + UUID.randomUUID();
    }

    /**
     * Requests an ad the way a host does, through the provider kept for the placement.
     */
    protected Recorder load(AdType adType, AdRequest request) {
        Recorder recorder = new Recorder();
        // The recorder is passed twice, once in the request callback slot and once in the listener
        // slot; the null between them is an argument this helper never fills.
        ViewAdProviders.get(host, request.getPlacementId()).handleAdRequest(host, adType, request, recorder, null, recorder);
        Device.pump(recorder::finished, 15000);
        return recorder;
    }

    protected JSONObject lastBidImpression() throws Exception {
        List<String> bids = server.bidRequests();
        // Reads imp[0] of the newest bid body; if no bid was recorded yet, bids.get(-1) throws
        // IndexOutOfBoundsException.
        return new JSONObject(bids.get(bids.size() - 1)).getJSONArray("imp").getJSONObject(0);
    }

    /**
     * Records every callback that a host gets, in order.
     */
    public static class Recorder extends AdListener implements AdRequestCallback {
        /**
         * A synchronized list and the volatile fields below make values written by one thread
         * visible to the thread that polls finished and reads them.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        public volatile Ad ad;
        public volatile AdEventsListener events;

        public boolean finished() {
            // Only onAdLoaded or a failure with code 3 ends a wait. For the failing loads the
            // tests expect "onError 4" followed by "onAdFailedToLoad 3", so it is the second call
            // that ends the wait.
            return calls.contains("onAdLoaded") || calls.contains("onAdFailedToLoad 3");
        }

        @Override
        public boolean onAdReady(Ad ad, AdEventsListener adEventsListener) {
            calls.add("onAdReady");
            this.ad = ad;
            this.events = adEventsListener;
            return true;
        }

        @Override
        public void onError(int errorCode) {
            calls.add("onError " + errorCode);
        }

        @Override
        public void onAdLoaded() {
            calls.add("onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            calls.add("onAdFailedToLoad " + errorCode);
        }

        @Override
        public void onAdOpened() {
            calls.add("onAdOpened");
        }

        @Override
        public void onAdClosed() {
            calls.add("onAdClosed");
        }

        @Override
        public void onAdImpression() {
            calls.add("onAdImpression");
        }

        @Override
        public void onVideoCompleted() {
            calls.add("onVideoCompleted");
        }

        @Override
        public void onVideoRewarded() {
            calls.add("onVideoRewarded");
        }
    }
}
