package cn.telmelia.sdk.rendering.view;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.rendering.models.AdEventsListener;
import cn.telmelia.sdk.rendering.models.DismissingAdEventListener;
import cn.telmelia.sdk.rendering.models.DismissingAdEventWrapper;
import cn.telmelia.sdk.utils.FileUtils;

import java.io.File;

/**
 * Abstract class for the Ad activity.
 */
public abstract class AdActivity extends Activity {
    protected AdEventReportingViewContainer mAdEventReportingViewContainer;
    private Ad ad;
    protected AdType adType;

    /**
     * @param eventsListener listener for actual events happening in ads supply
     * @return true if the ad view was created and set as content, false if the activity was cancelled.
     */
    public boolean setAd(final Ad rtbAd, AdEventsListener eventsListener) {
        adType = rtbAd.getType();
        File creativeFile = null;
        // Only video, rewarded video and native ads need a readable creative file. Other types
        // reach createContentView with a null file.
        if (AdType.VIDEO.equals(rtbAd.getType())
                || AdType.REWARDED_VIDEO.equals(rtbAd.getType())
                || rtbAd.getType() == AdType.NATIVE) {
            creativeFile = getAdCreative(rtbAd);
            if (creativeFile == null) {
                cancel();
                return false;
            }
        }
        // Checked after the creative lookup, so a released activity is still cancelled rather than
        // given a view.
        if (ActivityUtil.activityReleased(this)) {
            Logger.e(adType + ", onAdReady ignored, ad activity released , ad= " + ad);
            cancel();
            return false;
        }
        // view creation in subclass
        mAdEventReportingViewContainer = createContentView(rtbAd, creativeFile, createActivityAdEventExecutor(eventsListener));
        // A subclass may return null to refuse the ad; the activity then finishes as cancelled.
        if (mAdEventReportingViewContainer == null) {
            Logger.e(adType + ", onAdReady ignored, ad activity implementation returned null adView "
                    + ", creativeFile=" + creativeFile + ", ad= " + rtbAd);
            cancel();
            return false;
        }
        // Assigned only once every check has passed, so ad stays unset on any rejected call.
        this.ad = rtbAd;
        Logger.i(adType + ", got ad = " + rtbAd);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(mAdEventReportingViewContainer);
        return true;
    }

    private void cancel() {
        // Result must be set before finish() so the launcher sees a cancelled result.
        setResult(RESULT_CANCELED);
        finish();
    }

    void fullScreen() {
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Below KitKat immersive flags do not exist, so only the fullscreen window flag and this
        // call apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With immersive sticky, a swipe shows the navigation bar briefly and it hides again
            // by itself.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            );
        }
    }

    File getAdCreative(Ad ad) {
        File creativeFile;
        Logger.i("got ad=" + ad);
        if (ad == null) {
            Logger.e(adType + ", got null banner ad, finishing activity");
            cancel();
            return null;
        }
        creativeFile = ad.getCreativeFile();
        if (!FileUtils.isFileReadable(creativeFile)) {
            Logger.e(adType + ", got banner ad with no creative file, ad=" + ad
                    + ", creativeFile=" + creativeFile);
            cancel();
            return null;
        }
        return creativeFile;
    }

    /**
     * @param eventsListener listener for actual events happening in ads supply
     * @return event wrapper that decorates event callbacks with cleanup on dismissing operations on this activity.
     */
    private DismissingAdEventWrapper createActivityAdEventExecutor(AdEventsListener eventsListener) {
        // A click on the ad or on the dismiss control always closes this activity.
        return new DismissingAdEventWrapper(eventsListener, new DismissingAdEventListener() {
            @Override
            public void onAdViewClicked() {
                finish();
            }

            @Override
            public void onDismissClicked() {
                finish();
            }
        });
    }

    /**
     * Create the ad container content based on the ad and ad activity.
     *
     * @param ad                       the rtb ad
     * @param creativeFile             the creative file
     * @param dismissingAdEventWrapper the ad event wrapper
     * @return the view to be shown in the ad activity
     */
    protected abstract AdEventReportingViewContainer createContentView(Ad ad,
                                                                       File creativeFile,
                                                                       DismissingAdEventWrapper dismissingAdEventWrapper);

    /**
     * disable back button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up, so the ad can be left only through its own
        // click or dismiss controls.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
