package cn.telmelia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.GoogleAdId;
import cn.telmelia.sdk.rendering.view.VideoActivityMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdServer;
import stubs.PlayServicesAdIdService;

/**
 * Runs the example host app under Robolectric against the stub ad server, with Robolectric also
 * playing the device: it launches the activities that the SDK starts, gives the media player its
 * media info, calls the surface callbacks, draws a frame and moves the clock. The ad type comes
 * from -Dad.type (default VIDEO), the publisher id from -Dpublisher.id (default 1001);
 * -Dsdk.log=true also prints the SDK's log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private static final int VIDEO_DURATION_MILLIS = 4000;

    @Test
    public void run() throws Exception {
        AdType adType = AdType.getByName(System.getProperty("ad.type", "VIDEO"));
        if (Boolean.getBoolean("sdk.log")) {
            ShadowLog.stream = System.out;
        }
        AdServer server = new AdServer(0).start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            PlayServicesAdIdService playServices = new PlayServicesAdIdService();
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(PlayServicesAdIdService.ACTION).setPackage(PlayServicesAdIdService.PACKAGE),
                    new ComponentName(PlayServicesAdIdService.PACKAGE, "AdvertisingIdService"), playServices);
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(VIDEO_DURATION_MILLIS, 0));

            Intent intent = new Intent(application, ExampleActivity.class)
                    .putExtra(ExampleActivity.EXTRA_SERVER_URL, server.url())
                    .putExtra(ExampleActivity.EXTRA_AD_TYPE, adType.name())
                    .putExtra(ExampleActivity.EXTRA_PUBLISHER_ID, System.getProperty("publisher.id", "1001"));
            ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            pump(() -> !GoogleAdId.getGoogleAdId().isEmpty(), 3000);
            print("advertising id: " + GoogleAdId.getGoogleAdId());

            host.loadAd();
            pump(host::isLoadFinished, 20000);
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null) {
                playVideo(started);
            }
            Thread.sleep(500);
            print("server recorded " + server.hits());
        } finally {
            server.stop();
        }
    }

    private void playVideo(Intent intent) {
        ShadowChoreographer.setPaused(true);
        VideoActivityMediaPlayer player = Robolectric.buildActivity(VideoActivityMediaPlayer.class, intent).setup().get();
        ReflectionHelpers.callInstanceMethod(player.getWindow().getDecorView().getParent(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup videoAdView = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView surfaceView = find(videoAdView, SurfaceView.class);
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
            callback.surfaceChanged(surfaceView.getHolder(), PixelFormat.RGBA_8888, videoAdView.getWidth(), videoAdView.getHeight());
        }
        videoAdView.draw(new Canvas(Bitmap.createBitmap(videoAdView.getWidth(), videoAdView.getHeight(), Bitmap.Config.ARGB_8888)));
        print("playing the video");
        long end = System.currentTimeMillis() + 30000;
        while (!player.isFinishing() && find(videoAdView, WebView.class) != null
                && find(videoAdView, WebView.class).getParent() instanceof View
                && ((View) find(videoAdView, WebView.class).getParent()).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            sleep(300);
        }
        WebView endCard = find(videoAdView, WebView.class);
        if (endCard != null && !player.isFinishing()) {
            print("end card shown: " + shadowOf(endCard).getLastLoadDataWithBaseURL().data);
            print("tapping the end card");
            endCard.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            Intent[] browser = new Intent[1];
            pump(() -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 3000);
            print("browser intent: " + (browser[0] == null ? "none" : browser[0].getAction() + " " + browser[0].getData()));
        }
        print("ad activity finishing: " + player.isFinishing());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pump(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void print(String line) {
        System.out.println("[device] " + line);
    }
}
