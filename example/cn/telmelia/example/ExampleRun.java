/*
 * One test drives the whole flow. It starts AdServer and registers the advertising-id service
 * through Device, then launches ExampleActivity with the server URL, ad type and publisher id as
 * extras. Next it waits for the advertising id, loads an ad and waits until the load ends. If the
 * host started an activity, that activity is played through Device. Finally it prints what the
 * server recorded, and the finally block stops the server whatever happened.
 */
package cn.telmelia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.GoogleAdId;
import cn.telmelia.sdk.rendering.view.VideoActivityMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.AdServer;

/**
 * Runs the example host app under Robolectric against the stub ad server, with Device playing the
 * device. The ad type comes from -Dad.type (default VIDEO), the publisher id from -Dpublisher.id
 * (default 1001);
 * -Dvideo.skip=true taps a video's skip button once it shows; -Dsdk.log=true also prints the SDK's
 * log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (Boolean.getBoolean("sdk.log")) {
            ShadowLog.stream = System.out;
        }
        AdType adType = AdType.getByName(System.getProperty("ad.type", "VIDEO"));
        // The server is created before the try, and the finally block stops it even when a step
        // below throws.
        AdServer server = new AdServer(0).start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            Device.installPlayServices(application);
            Intent intent = new Intent(application, ExampleActivity.class)
                    .putExtra(ExampleActivity.EXTRA_SERVER_URL, server.url())
                    .putExtra(ExampleActivity.EXTRA_AD_TYPE, adType.name())
                    .putExtra(ExampleActivity.EXTRA_PUBLISHER_ID, System.getProperty("publisher.id", "1001"));
            ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            // Pumps the main looper for up to 3 s of real time, without moving its clock, until
            // the advertising id is non-empty.
            Device.pump(() -> !GoogleAdId.getGoogleAdId().isEmpty(), 3000);
            print("advertising id: " + GoogleAdId.getGoogleAdId());

            host.loadAd();
            // Waits up to 20 s for either onAdLoaded or onAdFailedToLoad.
            Device.pump(host::isLoadFinished, 20000);
            // Null when the load started no activity from the host, such as a failed load or a
            // non-video type; then nothing is played.
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null) {
                playVideo(started);
            }
            // Gives requests still under way half a second to reach the server before its hits are
            // printed.
            Thread.sleep(500);
            print("server recorded " + server.hits());
        } finally {
            server.stop();
        }
    }

    private void playVideo(Intent intent) {
        boolean skip = Boolean.getBoolean("video.skip");
        // With skip the video lasts 20 s, so the countdown ends well before the video does;
        // otherwise it lasts 4 s so that playback finishes quickly.
        VideoActivityMediaPlayer player = Device.launch(VideoActivityMediaPlayer.class, intent, skip ? 20000 : 4000);
        View videoAdView = Device.contentOf(player);
        WebView endCard = Device.find(videoAdView, WebView.class);
        // The end card's visibility is read from the WebView's parent, not from the WebView
        // itself.
        View endCardLayout = endCard == null ? null : (View) endCard.getParent();
        View skipButton = Device.skipButton(videoAdView);
        print(skipButton == null ? "playing the video, no skip button" : "playing the video, skip button hidden during the countdown");
        if (skip && skipButton != null) {
            // Moves the clock until the skip button becomes visible, for at most 10 s of real
            // time.
            Device.play(() -> skipButton.getVisibility() == View.VISIBLE, 10000);
            print("countdown over, tapping the skip button");
            skipButton.performClick();
        }
        // Plays on until the activity is finishing or the end card shows, for at most 30 s of real
        // time.
        Device.play(() -> player.isFinishing() || (endCardLayout != null && endCardLayout.getVisibility() == View.VISIBLE), 30000);
        if (endCardLayout != null && endCardLayout.getVisibility() == View.VISIBLE) {
            print("end card shown: " + shadowOf(endCard).getLastLoadDataWithBaseURL().data);
            print("tapping the end card");
            // Only an ACTION_UP event at (1,1) is sent, with no matching down event.
            endCard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            // A one-element array lets the lambda store the intent it found, because the lambda
            // cannot assign a local variable.
            Intent[] browser = new Intent[1];
            Device.pump(() -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 3000);
            print("browser intent: " + (browser[0] == null ? "none" : browser[0].getAction() + " " + browser[0].getData()));
        }
        print("ad activity finishing: " + player.isFinishing());
    }

    private static void print(String line) {
        System.out.println("[device] " + line);
    }
}
