/*
 * Hosts a video ad. createContentView builds a VideoAdView from the ad's VAST model and creative
 * file, registers this activity as its event listener and, when the model carries an HTML end
 * card, adds a hidden end card layer on top. Playback callbacks drive VAST tracking: a background
 * timer polls the player position every 250 ms and fires the start and quartile URLs in order,
 * while completion, skip and error fire their own URL lists. After skip or completion the end card
 * is shown if it exists, otherwise dismissal is requested. Pause and resume stop and restart the
 * timer, and finish and onDestroy release the player.
 */
package cn.telmelia.sdk.rendering.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.rendering.models.AdEventsListener;
import cn.telmelia.sdk.rendering.models.DismissingAdEventWrapper;
import cn.telmelia.sdk.rendering.models.VideoAdEventWrapper;
import cn.telmelia.sdk.rendering.vast.model.EndCardModel;
import cn.telmelia.sdk.rendering.vast.model.VASTAdEvent;
import cn.telmelia.sdk.rendering.vast.model.VASTModel;
import cn.telmelia.sdk.rendering.vast.processor.HttpTools;
import cn.telmelia.sdk.rendering.view.videoviews.EndCardLayoutView;
import cn.telmelia.sdk.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivityMediaPlayer extends AdActivity implements VideoAdView.VideoEventsListener {

    private final static String TAG = VideoActivityMediaPlayer.class.getSimpleName();
    /**
     * Polling period of the quartile timer, so a quartile boundary is reported at most about a
     * quarter second after it is crossed.
     */
    private static final long QUARTILE_TIMER_INTERVAL = 250; // 0.25 sec
    private static final long VIDEO_PROGRESS_TIMER_INTERVAL = QUARTILE_TIMER_INTERVAL;

    private VideoAdView _videoAdView;
    private EndCardLayoutView _endCardLayout = null;
    private EndCardModel _endCardDataModel = null;

    private Timer mTrackingEventTimer;

    /**
     * Guards the COMPLETE event so it fires once, and stops startQuartileTimer from restarting
     * tracking once the video has ended.
     */
    private boolean _hasVideoCompleted = false;
    /**
     * Set by onVideoError so that a completion callback arriving after an error does not report
     * COMPLETE.
     */
    private boolean mIsPlayBackError = false;
    /**
     * Index of the next progress event to fire: 0 start, 1 first quartile, 2 midpoint, 3 third
     * quartile. It is never reset, so pausing and resuming continues tracking from where it
     * stopped.
     */
    private int mQuartile = 0;

    private VASTModel _vastModel = null;
    private Map<VASTAdEvent, List<String>> _trackingEventMap;
    private AdEventsListener _adEventsListener;
    /**
     * Same object as the listener passed to setAd, kept under its video type so completion and
     * reward callbacks can be sent.
     */
    private VideoAdEventWrapper mAdEventExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is recreating this activity from saved state; instead
        // of rebuilding the ad it closes itself.
        if (savedInstanceState != null) {
            finish();
        }
    }

    @Override
    public void onVideoSkipButtonPressed() {
        // SKIP is reported before stopping, and stopPlayback clears the prepared flag, so a later
        // onResume cannot restart the video behind the end card.
        processEvent(VASTAdEvent.SKIP);
        _videoAdView.stopPlayback();
        if (_endCardLayout != null) {
            showEndCard();
        } else {
            _adEventsListener.onDismissClicked();
        }
    }

    private void showEndCard() {
        _endCardLayout.setVisibility(View.VISIBLE);
        if (_endCardDataModel != null) {
            // The end card impression URL is fired on every call, right after the card is made
            // visible.
            fireUrl(_endCardDataModel.getImpressionUrl());
        } else {
            Logger.e("could not send end card impression. some error with end card model");
        }
    }

    @Override
    public void onVideoClicked(boolean isCompleted) {
        _adEventsListener.onAdViewClicked();
    }

    @Override
    public void onVideoCompleted() {
        Logger.d("entered onCOMPLETION -- (MediaPlayer callback)");
        mAdEventExecutor.onVideoCompleted();
        // Rewarded ads get the reward on every completion callback, independent of the error flag
        // and of whether COMPLETE was already sent.
        if (AdType.REWARDED_VIDEO.equals(adType)) {
            mAdEventExecutor.onRewardGained();
        }
        if (!mIsPlayBackError && !_hasVideoCompleted) {
            _hasVideoCompleted = true;
            processEvent(VASTAdEvent.COMPLETE);
        }

        if (_endCardLayout != null) {
            showEndCard();
        } else {
            if (_adEventsListener != null) {
                _adEventsListener.onDismissClicked();
            }
        }
    }

    @Override
    public void onVideoError(Throwable t) {
        // Setting the flag first keeps a later onVideoCompleted from reporting COMPLETE.
        mIsPlayBackError = true;
        Logger.e("entered onError -- (MediaPlayer callback)");
        Logger.e("shutting down activity. error:  " + t.getMessage());
        processErrorEvent();
        finish();
    }

    @Override
    public void onVideoPrepared() {
        if (_videoAdView != null) {
            // VideoAdView calls this each time preparation and a surface change have both
            // happened, so returning to the screen also restarts playback and the timer through
            // here.
            _videoAdView.startPlayback();
            startVideoTimers();
        }
    }

    @Override
    public boolean setAd(Ad ad, AdEventsListener adEventsListener) {
        // The listener must be a VideoAdEventWrapper; otherwise this cast throws
        // ClassCastException before the base class sees the ad.
        mAdEventExecutor = (VideoAdEventWrapper) adEventsListener;

        return super.setAd(ad, adEventsListener);
    }

    @Override
    public void finish() {
        // The timer is stopped first so no tracking URL fires after the activity closes; the
        // player release is posted by VideoAdView and tolerates being requested twice.
        stopVideoTimers();
        if (_adEventsListener != null) {
            _videoAdView.cleanUpMediaPlayer();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopVideoTimers();
        if (_adEventsListener != null) {
            _videoAdView.cleanUpMediaPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses only when the surface and player are ready and playing; stopping the timer keeps
        // quartiles from advancing while paused.
        if (_videoAdView != null && _videoAdView.getIsPlayerReady() && _videoAdView.isPlayerPlaying()) {
            _videoAdView.pausePlayback();
        }

        stopVideoTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts only when already prepared with a live surface; if the surface is being
        // recreated, surfaceChanged triggers onVideoPrepared instead.
        if (_videoAdView != null && _videoAdView.getIsPlayerReady() && !_videoAdView.isPlayerPlaying()) {
            _videoAdView.startPlayback();
            startVideoTimers();
        }
    }

    @Override
    protected AdEventReportingViewContainer createContentView(Ad ad, File creativeFile, DismissingAdEventWrapper adEventExecutor) {
        _vastModel = ad.getVastModel();

        _adEventsListener = adEventExecutor;

        // setVideoUri and setVideoEventsListener must come before init: init throws without the
        // listener and reads the URI for the media player.
        _videoAdView = new VideoAdView(this, ad, _vastModel, adEventExecutor);
        _videoAdView.setVideoUri(Uri.fromFile(creativeFile));
        _videoAdView.setVideoEventsListener(this);
        _videoAdView.init();
        // processEvent looks events up in this map; events absent from it fire nothing.
        _trackingEventMap = _vastModel.getTrackingUrls();

        _endCardDataModel = _vastModel.getEndCardDetails();
        // An end card is built only when the model exists and has non-empty HTML; otherwise
        // _endCardLayout stays null and skip or completion request dismissal.
        if (_endCardDataModel != null && !StringUtils.isEmpty(_endCardDataModel.getHtmlResource())) {
            createEndCard();
        }

        return _videoAdView;
    }

    private void createEndCard() {
        _endCardLayout = new EndCardLayoutView(this, _adEventsListener);
        _endCardLayout.initEndCard(_endCardDataModel.getHtmlResource());
        _endCardLayout.setOnDismissClickListener(new EndCardLayoutView.DismissButtonListener() {
            @Override
            public void onDismissButtonClicked() {
                _adEventsListener.onDismissClicked();
            }
        });

        // Added over the video and hidden until showEndCard makes it visible.
        _videoAdView.addView(_endCardLayout);
        _endCardLayout.setVisibility(View.GONE);
    }

    private void fireUrls(List<String> urls) {
        Logger.d("entered fireUrls");
        // A null list, meaning the event has no tracking URLs, is logged and ignored.
        if (urls != null) {
            for (String url : urls) {
                fireUrl(url);
            }
        } else {
            Logger.d("\turl list is null");
        }
    }

    private void fireUrl(String url) {
        HttpTools.httpGetURL(url);
        Logger.v("\tfiring url:" + url);
    }

    private void processErrorEvent() {
        Logger.d("entered processErrorEvent");

        List<String> errorUrls = _vastModel.getErrorUrl();
        fireUrls(errorUrls);
    }

    private void processEvent(final VASTAdEvent eventName) {
        Logger.i("entered Processing Event: " + eventName);
        List<String> urls = _trackingEventMap.get(eventName);
        fireUrls(urls);
    }

    /**
     * Starts the timer that will fire percentage events
     */
    private void startQuartileTimer() {
        Logger.d("entered startQuartileTimer");
        // Cancelling any existing timer first keeps a resume from running two timers at once.
        stopQuartileTimer();

        // Once the video has completed, quartile tracking is never restarted.
        if (_hasVideoCompleted) {
            Logger.d("ending quartileTimer becuase the video has been replayed");
            return;
        }

        // Duration is read once when the timer starts; a duration of 0 makes the division below
        // throw, which is caught and cancels the task.
        final int videoDuration = _videoAdView.getPlayerDuration();

        mTrackingEventTimer = new Timer();

        mTrackingEventTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int percentage;
                try {
                    int curPos = _videoAdView.getPlayerCurrentPosition();

                    // A position of 0 means playback has not advanced yet, so START waits for the
                    // first nonzero position.
                    if (curPos == 0) {
                        return;
                    }

                    // Integer percentage, e.g. 5100 ms into a 20000 ms video gives 510000 / 20000
                    // = 25, which meets mQuartile 1 (25%) and fires FIRST_QUARTILE.
                    percentage = (curPos * 100) / videoDuration;
                } catch (Exception e) {
                    // Exceptions from reading the position, such as after the player was released,
                    // cancel only this task.
                    Logger.w("mediaPlayer.getCurrentPosition exception: " + e.getMessage());
                    cancel();
                    return;
                }

                // At most one event fires per tick, so a jump past several boundaries emits them
                // in order over successive ticks.
                if (percentage >= mQuartile * 25) {
                    if (mQuartile == 0) {
                        Logger.i("Video at start: (" + percentage + "%)");
                        processEvent(VASTAdEvent.START);
                    } else if (mQuartile == 1) {
                        Logger.i("Video at first quartile: (" + percentage + "%)");
                        processEvent(VASTAdEvent.FIRST_QUARTILE);
                    } else if (mQuartile == 2) {
                        Logger.i("Video at midpoint: (" + percentage + "%)");
                        processEvent(VASTAdEvent.MID_POINT);
                    } else if (mQuartile == 3) {
                        Logger.i("Video at third quartile: (" + percentage + "%)");
                        processEvent(VASTAdEvent.THIRD_QUARTILE);
                        // After the third quartile the timer has nothing left to report; COMPLETE
                        // comes from onVideoCompleted.
                        stopQuartileTimer();
                    }

                    mQuartile++;
                }
            }
        }, 0, VIDEO_PROGRESS_TIMER_INTERVAL);
    }

    private void stopVideoTimers() {
        stopQuartileTimer();
    }

    private void startVideoTimers() {
        startQuartileTimer();
    }

    /**
     * Synchronized because it is called from the UI thread and from the timer thread after the
     * third quartile.
     */
    private synchronized void stopQuartileTimer() {
        if (mTrackingEventTimer != null) {
            mTrackingEventTimer.cancel();
            mTrackingEventTimer = null;
        }
    }
}
