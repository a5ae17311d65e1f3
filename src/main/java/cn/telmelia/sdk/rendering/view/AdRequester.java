/*
 * Loads an ad for a host activity and shows it in a separate ad activity of the given class.
 * loadAd passes the request to a provider, which answers through onAdReady or onError; onAdReady
 * checks the ad and keeps it together with its events listener. show registers application-wide
 * lifecycle callbacks and starts the ad activity. When an AdActivity resumes, it receives the
 * stored ad with a wrapper that unregisters the callbacks on click or dismiss. If no ad has been
 * accepted yet, the ad activity is finished at once. After the host is found released or loading
 * fails, later calls return early.
 */
package cn.telmelia.sdk.rendering.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.providers.AdsProvider;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.providers.models.AdManager;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.providers.models.AdRequestCallback;
import cn.telmelia.sdk.rendering.models.AdEventsListener;
import cn.telmelia.sdk.rendering.models.DismissingAdEventListener;
import cn.telmelia.sdk.rendering.models.DismissingAdEventWrapper;
import cn.telmelia.sdk.rendering.models.VideoAdEventWrapper;
import cn.telmelia.sdk.sainterface.TelmeLia;
import cn.telmelia.sdk.utils.FileUtils;

import java.io.File;

/**
 * Abstract class for ads requester to launch ad activity in host activity.
 *
 * @param <T> the ad activity class launched to show the ad
 */
public abstract class AdRequester<T extends AdActivity> implements AdRequestCallback, AdManager {

    /**
     * The activity class that show starts; the ad is handed only to resumed instances of
     * AdActivity.
     */
    private final Class<T> tClass;
    private final AdType adType;
    private Ad ad;
    /**
     * Set to null once the host is found released or after a load error; loadAd and show then
     * return early.
     */
    private Activity hostingActivity;
    private AdEventsListener adEventsListener;
    /**
     * Non-null from show until released; onActivityPaused and the dismiss listener unregister it
     * but leave the field set, so releaseLifecycleCallbacks may unregister it again.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    private String requestTag;

    /**
     * Instantiates a new Ad requester.
     *
     * @param hostingActivity the host activity
     * @param tClass   the ad activity class
     * @param adType   the ad type
     */
    public AdRequester(Activity hostingActivity, Class<T> tClass, AdType adType) {
        this.hostingActivity = hostingActivity;
        this.tClass = tClass;
        this.adType = adType;
    }

    @Override
    public void loadAd(AdRequest request, AdListener listener) {
        // Returns without calling the listener when the SDK is not initialized.
        if (!TelmeLia.isInitialized()) return;
        if (hostingActivity == null || ActivityUtil.activityReleased(hostingActivity)) {
            Logger.e(adType + ", loadAd called after host activity was released"
                    + ", ignoring show");
            hostingActivity = null;
            return;
        }
        // The provider is chosen by placement id, and it reports results through this object's
        // callback methods.
        AdsProvider provider = ViewAdProviders.get(hostingActivity,
                request.getPlacementId());
        provider.handleAdRequest(hostingActivity, adType,
                request, this, requestTag, listener);
    }

    @Override
    public boolean onAdReady(Ad rtbAd, AdEventsListener adEventsListener) {
        File creativeFile = null;
        if (rtbAd == null) {
            Logger.e(adType + " getAdCreative got null ad");
            cancel();
            return false;
        }
        // validate interstitial web content
        if (adType == AdType.INTERSTITIAL && TextUtils.isEmpty(rtbAd.getContent())) {
            Logger.e(adType + ", onAdReady ignored, got invalid ad response"
                    + ", adType=" + adType
                    + ", ad= " + ad);
            cancel();
            return false;
        }
        // validate internal video and native rendering
        if (AdType.VIDEO.equals(adType) || AdType.REWARDED_VIDEO.equals(adType) || adType == AdType.NATIVE) {
            creativeFile = getAdCreative(rtbAd);
            if (creativeFile == null) {
                cancel();
                return false;
            }
        }
        // validate android activity
        if (ActivityUtil.activityReleased(hostingActivity)) {
            Logger.e(adType + ", onAdReady ignored, host activity released "
                    + ", ad= " + ad);
            cancel();
            return false;
        }
        // The ad and listener are stored only after every check passes, so a rejected ad leaves
        // any earlier one in place.
        ad = rtbAd;
        this.adEventsListener = adEventsListener;
        Logger.i(adType + ", got ad = " + rtbAd);
        return true;
    }

    /**
     * This only releases the lifecycle callbacks; the stored ad and the host reference are left as
     * they are.
     */
    private void cancel() {
        releaseLifecycleCallbacks();
    }

    private File getAdCreative(Ad ad) {
        File creativeFile = ad.getCreativeFile();
        if (!FileUtils.isFileReadable(creativeFile)) {
            Logger.e(adType + " getAdCreative - no creative file"
                    + ", ad=" + ad
                    + ", creativeFile=" + creativeFile);
            return null;
        }
        return creativeFile;
    }

    @Override
    public void onError(int error) {
        Logger.e(adType + ", ad loading failed, error code=" + error);
        onAdLoadingFailed();
    }

    private void onAdLoadingFailed() {
        if (hostingActivity != null) {
            releaseLifecycleCallbacks();
            hostingActivity = null;
        }
    }

    /**
     * Unregistering needs the host's Application; when the host is already null, the field is
     * cleared without unregistering.
     */
    private void releaseLifecycleCallbacks() {
        if (activityLifecycleCallbacks != null) {
            if (hostingActivity != null) {
                hostingActivity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
            activityLifecycleCallbacks = null;
        }
    }

    @Override
    public void show() {
        if (hostingActivity == null || ActivityUtil.activityReleased(hostingActivity)) {
            Logger.e(adType + ", show called after host activity was released"
                    + ", ignoring show");
            hostingActivity = null;
            return;
        }
        // Registered before startActivity so the ad activity's first resume is observed; those of
        // an earlier show are released first.
        releaseLifecycleCallbacks();
        activityLifecycleCallbacks = createLifecycleCallbacks();
        hostingActivity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // The intent carries no ad data; the ad reaches the new activity through the lifecycle
        // callback.
        Intent intent = new Intent(hostingActivity, tClass);
        hostingActivity.startActivity(intent);
    }

    private Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // providing a cleanup callback for additional
                // clean up when the ad is dismissed
                DismissingAdEventListener dismissingAdEventListener = new DismissingAdEventListener() {
                    @Override
                    public void onAdViewClicked() {
                        unregisterLifecycleCallback();
                    }

                    @Override
                    public void onDismissClicked() {
                        unregisterLifecycleCallback();
                    }

                    private void unregisterLifecycleCallback() {
                        // The field is read at click time, so whatever callbacks are current then
                        // get unregistered.
                        activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                    }

                };

                // if the launched activity is ad activity then let's show the ad
                if (activity instanceof AdActivity) {
                    AdActivity adActivity = (AdActivity) activity;
                    // A missing ad or listener means no onAdReady call has succeeded yet, so the
                    // ad activity is closed at once.
                    if (ad == null) {
                        activity.finish();
                    }
                    else if (adEventsListener == null) {
                        activity.finish();
                    }
                    else if (activity instanceof VideoActivityMediaPlayer) {
                        adActivity.setAd(ad,
                                new VideoAdEventWrapper(adEventsListener, dismissingAdEventListener) {
                                });
                    } else {
                        adActivity.setAd(ad,
                                new DismissingAdEventWrapper(adEventsListener, dismissingAdEventListener));
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pausing the ad activity ends the observation, so the ad is handed over only on
                // the first resume after show.
                if (activity instanceof AdActivity) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
    }

    /**
     * Sets request tag.
     * @param tag tag for the ad request
     */
    public void setRequestTag(String tag) {
        // Passed to the provider on each later loadAd call; null until set.
        requestTag = tag;
    }
}
