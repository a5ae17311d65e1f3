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

import cn.telmelia.sdk.rendering.view.videoviews.ProgressView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.PlayServicesAdIdService;

/**
 * The device's part under Robolectric, for the example and the tests: Google Play services, the
 * window manager, the surface, the media player's media info, drawing and the clock.
 */
public final class Device {
    private Device() {
    }

    /**
     * Registers the Play-services stand-in for the intent that the SDK binds; returns its id.
     */
    public static String installPlayServices(Application application) {
        PlayServicesAdIdService playServices = new PlayServicesAdIdService();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayServicesAdIdService.ACTION).setPackage(PlayServicesAdIdService.PACKAGE),
                new ComponentName(PlayServicesAdIdService.PACKAGE, "AdvertisingIdService"), playServices);
        return playServices.getId();
    }

    /**
     * Launches an activity that the SDK started, with its window shown and laid out, its surfaces
     * created and one frame drawn; a video in it lasts videoMillis. Frames then run only as the
     * clock moves.
     */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent, int videoMillis) {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(videoMillis, 0));
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View content = contentOf(activity);
        SurfaceView surfaceView = find(content, SurfaceView.class);
        if (surfaceView != null) {
            for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surfaceView.getHolder());
                callback.surfaceChanged(surfaceView.getHolder(), PixelFormat.RGBA_8888, content.getWidth(), content.getHeight());
            }
        }
        content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    public static View contentOf(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Runs the main looper, without moving its clock, until done or the timeout.
     */
    public static void pump(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass, on the main looper's clock and for the SDK's timer threads alike, until done
     * or the timeout.
     */
    public static void play(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            sleep(270);
        }
    }

    /**
     * The video's skip button, beside the countdown, or null when it has none.
     */
    public static View skipButton(View videoAdView) {
        ViewGroup countdownAndSkip = (ViewGroup) find(videoAdView, ProgressView.class).getParent();
        return countdownAndSkip.getChildCount() > 1 ? countdownAndSkip.getChildAt(1) : null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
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

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
