/*
 * Sets up the SDK from the launch intent in onCreate and then loads one ad on demand through
 * loadAd. onCreate must run first, because loadAd reads the adType field that onCreate fills.
 * Video types go through an AdRequester, and the shared listener calls show on it once the ad has
 * loaded. Native and every other type go through ViewAdProviders with the shared callback and the
 * same listener. Either listener outcome sets loadFinished, which a caller polls through
 * isLoadFinished to learn that the load has ended.
 */
package cn.telmelia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.telmelia.sdk.events.enums.AdContentType;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.AdSize;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.providers.models.AdRequestCallback;
import cn.telmelia.sdk.providers.models.NativeAdProvider;
import cn.telmelia.sdk.providers.models.NativeAdRequest;
import cn.telmelia.sdk.rendering.models.AdEventsListener;
import cn.telmelia.sdk.rendering.view.AdListener;
import cn.telmelia.sdk.rendering.view.AdRequester;
import cn.telmelia.sdk.rendering.view.VideoActivityMediaPlayer;
import cn.telmelia.sdk.rendering.view.ViewAdProviders;
import cn.telmelia.sdk.sainterface.TelmeLia;
import cn.telmelia.sdk.utils.ApplicationUrls;

import java.io.File;

/**
 * The example host app: it points the SDK at the ad server, initializes it, loads one ad of the
 * type it is given, shows a video type full screen and prints every callback.
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_SERVER_URL = "serverUrl";
    public static final String EXTRA_AD_TYPE = "adType";
    public static final String EXTRA_PUBLISHER_ID = "publisherId";
    /**
     * Fixed for the example, and passed to initialize along with the publisher id that the intent
     * carries.
     */
    private static final String APP_ID = "example-app";

    private AdType adType;
    private AdRequester<VideoActivityMediaPlayer> videoRequester;
    /**
     * Volatile so that a write made from whichever thread runs the listener is seen by a caller
     * polling isLoadFinished on another thread.
     */
    private volatile boolean loadFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initialize, with whatever URL the intent carries; getStringExtra gives null
        // when the extra is absent.
        ApplicationUrls.setCustomUrl(getIntent().getStringExtra(EXTRA_SERVER_URL));
        // Resolved once here; loadAd and every branch in it read this field without resolving it
        // again.
        adType = AdType.getByName(getIntent().getStringExtra(EXTRA_AD_TYPE));
        TelmeLia.initialize(this, getIntent().getStringExtra(EXTRA_PUBLISHER_ID), APP_ID);
    }

    /**
     * Loads one ad of the type given to the activity; a video type is shown once it has loaded.
     */
    public void loadAd() {
        // The placement id is derived from the type, so REWARDED_VIDEO gives
        // "example-rewarded_video".
        String placementId = "example-" + adType.name().toLowerCase();
        if (adType == AdType.VIDEO || adType == AdType.REWARDED_VIDEO) {
            // Kept in a field so that onAdLoaded can call show on this same requester after the
            // load completes.
            videoRequester = new AdRequester<VideoActivityMediaPlayer>(this, VideoActivityMediaPlayer.class, adType) {
            };
            // Only the listener is passed here; nothing is shown until onAdLoaded fires.
            videoRequester.loadAd(new AdRequest(placementId, new AdSize("1080", "1920"), AdContentType.ALL), listener);
        } else if (adType == AdType.NATIVE) {
            // The native request is built on a fresh FrameLayout that is not attached to this
            // activity's layout.
            NativeAdRequest request = new NativeAdRequest.Builder(new FrameLayout(this), placementId).build();
            ViewAdProviders.get(this, placementId).handleAdRequest(this, adType, request, callback, null, listener);
        } else {
            // BANNER asks for 320 by 50, and every other non-video, non-native type asks for 1080
            // by 1920.
            AdSize size = adType == AdType.BANNER ? new AdSize("320", "50") : new AdSize("1080", "1920");
            AdRequest request = new AdRequest(placementId, size, AdContentType.ALL);
            ViewAdProviders.get(this, placementId).handleAdRequest(this, adType, request, callback, null, listener);
        }
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    /**
     * Prints the ad's fields; native ads print their assets, and every other ad prints its content
     * markup.
     */
    private final AdRequestCallback callback = new AdRequestCallback() {
        @Override
        public boolean onAdReady(Ad ad, AdEventsListener adEventsListener) {
            print("onAdReady " + ad.getType());
            if (ad instanceof NativeAdProvider) {
                NativeAdProvider nativeAd = (NativeAdProvider) ad;
                print("  title: " + nativeAd.getTitle());
                print("  description: " + nativeAd.getDescription());
                print("  call to action: " + nativeAd.getCallToActionText());
                print("  main image: " + describe(nativeAd.getCreativeFile()));
                print("  icon: " + describe(nativeAd.getIconFile()));
            } else {
                print("  content: " + ad.getContent());
            }
            return true;
        }

        @Override
        public void onError(int errorCode) {
            print("onError " + errorCode);
        }
    };

    /**
     * Of its callbacks, only onAdLoaded and onAdFailedToLoad set loadFinished; the rest just
     * print.
     */
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() {
            print("onAdLoaded");
            loadFinished = true;
            // Non-null only after loadAd took the video path, so for other types a load only
            // prints.
            if (videoRequester != null) {
                videoRequester.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            print("onAdFailedToLoad " + errorCode);
            loadFinished = true;
        }

        @Override
        public void onAdOpened() {
            print("onAdOpened");
        }

        @Override
        public void onAdClosed() {
            print("onAdClosed");
        }

        @Override
        public void onAdImpression() {
            print("onAdImpression");
        }

        @Override
        public void onVideoCompleted() {
            print("onVideoCompleted");
        }

        @Override
        public void onVideoRewarded() {
            print("onVideoRewarded");
        }
    };

    private static String describe(File file) {
        // A null file prints "none"; otherwise the path and size are printed, e.g. "/cache/a.png
        // (2048 bytes)", and File.length gives 0 for a missing file.
        return file == null ? "none" : file + " (" + file.length() + " bytes)";
    }

    private static void print(String line) {
        // The "[host]" prefix sets these lines apart from the "[device]" lines that ExampleRun
        // prints.
        System.out.println("[host] " + line);
    }
}
