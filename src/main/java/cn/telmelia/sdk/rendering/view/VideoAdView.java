/*
 * Plays a video creative on a SurfaceView inside a full-size RelativeLayout and overlays a
 * countdown progress view, an optional skip button and an info button that opens a privacy page.
 * init, which needs the URI and VideoEventsListener set first, builds the views and starts
 * asynchronous preparation of a MediaPlayer. onVideoPrepared is announced only once the player is
 * prepared and the surface has changed, whichever comes last. Completion and errors are forwarded
 * to the listener and the player is then released on the UI thread. Video size and configuration
 * changes resize the surface to fit the view while keeping the aspect ratio.
 */
package cn.telmelia.sdk.rendering.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.telmelia.sdk.R;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.providers.models.Ad;
import cn.telmelia.sdk.rendering.models.AdEventsListener;
import cn.telmelia.sdk.rendering.vast.model.VASTModel;
import cn.telmelia.sdk.rendering.view.videoviews.ProgressView;
import cn.telmelia.sdk.utils.Constants;
import cn.telmelia.sdk.utils.GraphicUtils;

import java.io.IOException;

public class VideoAdView extends AdEventReportingViewContainer implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener{
    private Uri _videoUri;
    private MediaPlayer _mediaPlayer;
    private final AdEventsListener _adEventsListener;
    /**
     * Set by onPrepared and cleared by stopPlayback; together with _surfaceReady it decides
     * whether playback may start.
     */
    private boolean _isMediaPlayerPrepared = false;
    /**
     * True from surfaceChanged until surfaceDestroyed.
     */
    private boolean _surfaceReady;
    private SurfaceHolder _holder;
    private SurfaceView _surfaceView;
    private VideoEventsListener _videoEventsListener;
    /**
     * Video dimensions reported by the player for setVideoSurfaceDimensions; both stay 0 until
     * onVideoSizeChanged runs.
     */
    private int _videoHeight;
    private int _videoWidth;
    private RelativeLayout _parentLayout;
    private final VASTModel _vastModel;
    private final Ad _ad;
    private View _skipButton;
    /**
     * Set after completion and passed to the listener on surface clicks.
     */
    private boolean _isVideoCompleted = false;
    private RelativeLayout _progressSkipLayout;
    private ProgressView _progressView;
    /**
     * Margin in unscaled units, converted to pixels through GraphicUtils.getScaledPixels wherever
     * it is used.
     */
    private final static int BUTTONS_MARGIN = 15;
    /**
     * Callbacks from the view to its host; onVideoPrepared can fire more than once, once per
     * surface change after preparation.
     */
    interface VideoEventsListener {
        void onVideoSkipButtonPressed();
        void onVideoClicked(boolean isCompleted);
        void onVideoCompleted();
        void onVideoError(Throwable throwable);
        void onVideoPrepared();
    }

    public VideoAdView(Context context, Ad ad, VASTModel vast, AdEventsListener adEventsListener) {
        super(context);
        _vastModel = vast;
        _adEventsListener = adEventsListener;
        _ad = ad;
        this.setAdEventExecutor(adEventsListener);
    }

    public void init() {
        // Checked first because initMediaPlayer reports setDataSource failures through the
        // listener and the surface click handler calls it.
        if (_videoEventsListener == null) {
            throw new IllegalStateException("can not initialize VideoView if listener is not set! use VideoAdView.VideoEventsListener interface");
        }
        Context context = getContext();
        _parentLayout = new RelativeLayout(context);
        FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // _parentLayout must be attached before the surface view and the progress and skip layout
        // are added to it.
        this.addView(_parentLayout, parentLayoutParams);
        this.setBackgroundColor(Color.BLACK);
        initVideoSurfaceView();
        // Preparation starts here, before the skip and info views exist; its result arrives later
        // through the player's listeners.
        initMediaPlayer();
        _progressSkipLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams progressSkipParams = new RelativeLayout.LayoutParams(GraphicUtils.getScaledPixels(context, Constants.PROGRESS_VIEW_SIZE), GraphicUtils.getScaledPixels(context, Constants.PROGRESS_VIEW_SIZE));
        progressSkipParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        progressSkipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int margin = GraphicUtils.getScaledPixels(context, BUTTONS_MARGIN);
        progressSkipParams.topMargin = margin;
        progressSkipParams.rightMargin = margin;
        progressSkipParams.leftMargin = margin;
        _parentLayout.addView(_progressSkipLayout, progressSkipParams);
        initProgressView();
        // Rewarded ads get no skip button, so _skipButton stays null and the end of the countdown
        // only hides the progress view.
        if (!AdType.REWARDED_VIDEO.equals(_ad.getType()))
            initSkipButton();
        // The info button is added to this container rather than _parentLayout, so it sits above
        // the video layer in the top-right corner.
        initInfoButton();
        this.setKeepScreenOn(true);
    }

    private void initVideoSurfaceView(){
        _surfaceView = new SurfaceView(getContext());
        SurfaceHolder holder = _surfaceView.getHolder();
        // Registering this view as holder callback drives _surfaceReady and attaches the player
        // display in surfaceChanged.
        holder.addCallback(this);
        _surfaceView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                _videoEventsListener.onVideoClicked(_isVideoCompleted);
            }
        });
        RelativeLayout.LayoutParams videoSurfaceViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoSurfaceViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _parentLayout.addView(_surfaceView, videoSurfaceViewParams);

    }

    private void initMediaPlayer(){
        _mediaPlayer = new MediaPlayer();
        _mediaPlayer.setOnCompletionListener(this);
        _mediaPlayer.setOnPreparedListener(this);
        _mediaPlayer.setOnVideoSizeChangedListener(this);
        _mediaPlayer.setOnErrorListener(this);
        try {
            // On a data source failure the listener is told first, then the player is released and
            // left null, so prepareAsync is not reached and the null checks in startPlayback,
            // pausePlayback and cleanup skip it.
            _mediaPlayer.setDataSource(getContext(), _videoUri);
        } catch (IOException e) {
            _videoEventsListener.onVideoError(e);
            _mediaPlayer.reset();
            _mediaPlayer.release();
            _mediaPlayer = null;
            e.printStackTrace();
            return;
        }
        _mediaPlayer.prepareAsync();
    }

    private void initProgressView() {
        Context context = getContext();
        _progressView = new ProgressView(context, Constants.PROGRESS_VIEW_SIZE);
        RelativeLayout.LayoutParams progressbarParams = new RelativeLayout.LayoutParams(GraphicUtils.getScaledPixels(context, Constants.PROGRESS_VIEW_SIZE), GraphicUtils.getScaledPixels(context, Constants.PROGRESS_VIEW_SIZE));
        progressbarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _progressSkipLayout.addView(_progressView, progressbarParams);
        // When the countdown animation ends, the skip button appears in the same corner and the
        // progress view is hidden.
        _progressView.setOnAnimationEndListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // show skip icon once progress bar is completed
                if (_skipButton != null) {
                    _skipButton.setVisibility(View.VISIBLE);
                }
                _progressView.setVisibility(View.GONE);
            }
        });
        long skipButtonShowUpMillisDelay;
        // Rewarded ads count down the whole video duration; others use the VAST skip offset.
        if (AdType.REWARDED_VIDEO.equals(_ad.getType())) {
            skipButtonShowUpMillisDelay = _vastModel.getDurationMillis();
        } else {
            skipButtonShowUpMillisDelay = _vastModel.getSkipOffset();
            // Without a skip offset in the VAST model, the default of 5000 ms is used.
            if (skipButtonShowUpMillisDelay == VASTModel.NO_SKIP_OFFSET) {
                skipButtonShowUpMillisDelay = VASTModel.SKIP_OFFSET_DEFAULT;
            }
        }
        // A delay of -1 skips setAnimationDuration, leaving the progress view's duration as it
        // was.
        if (skipButtonShowUpMillisDelay != -1)
            _progressView.setAnimationDuration(skipButtonShowUpMillisDelay);
    }

    private void initSkipButton() {
        Context context = getContext();

        int skipButtonSize = GraphicUtils.getScaledPixels(context, Constants.SKIP_BUTTON_SIZE);
        int margin = GraphicUtils.getScaledPixels(context, BUTTONS_MARGIN);
        // The clickable wrapper is the icon plus a margin on each side, e.g. a 30 px icon with 15
        // px margins gives a 60 px square, widening the touch area around the centered image.
        int relayoutSize = skipButtonSize + 2 * margin;

        ImageView btnDismiss = new ImageView(context);
        RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(skipButtonSize, skipButtonSize);
        lpButton.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnDismiss.setLayoutParams(lpButton);

        _skipButton = new RelativeLayout(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(relayoutSize, relayoutSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        _skipButton.setLayoutParams(params);
        ((RelativeLayout) _skipButton).addView(btnDismiss);
        btnDismiss.setImageResource(R.drawable.x_button);
        // Added after the progress view so it lies above it in the same corner; it stays hidden
        // until the countdown ends.
        _progressSkipLayout.addView(_skipButton, params);
        _skipButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                _videoEventsListener.onVideoSkipButtonPressed();
            }
        });
        _skipButton.setVisibility(View.GONE);
    }

    private void initInfoButton(){
        Context context = getContext();
        ImageView infoButton = new ImageView(context);
        infoButton.setAdjustViewBounds(true);
        infoButton.setScaleType(ImageView.ScaleType.FIT_XY);
        infoButton.setImageResource(R.drawable.info_button);
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(GraphicUtils.getScaledPixels(context, Constants.INFO_BUTTON_SIZE), GraphicUtils.getScaledPixels(context, Constants.INFO_BUTTON_SIZE));
        parms.gravity = Gravity.TOP | Gravity.RIGHT;
        parms.topMargin = GraphicUtils.getScaledPixels(context,20);
        parms.leftMargin = GraphicUtils.getScaledPixels(context,20);
        parms.rightMargin = GraphicUtils.getScaledPixels(context,20);
        this.addView(infoButton, parms);
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.privacy-host.example/en/privacy.html"));
                context.startActivity(intent);
            }
        });
    }

    public void setVideoUri(Uri videoUri) {
        this._videoUri = videoUri;
    }

    public void setVideoEventsListener(VideoEventsListener videoEventsListener) {
        this._videoEventsListener = videoEventsListener;
    }

    /**
     * The listener is notified before cleanup, so it can still stop the timer or show the end card
     * while the player exists; the release itself is posted.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (_videoEventsListener != null) {
            _videoEventsListener.onVideoCompleted();
        }
        _isVideoCompleted = true;
        cleanUpMediaPlayer();
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        Logger.i("PLAYER: onPreapared.  caller thread id = " + Thread.currentThread().getId());
        // Playback is announced only if the surface is also ready; otherwise surfaceChanged will
        // announce it later.
        _isMediaPlayerPrepared = true;

        if (_surfaceReady && (_videoEventsListener != null)) {
            _videoEventsListener.onVideoPrepared();
        }
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        this._videoWidth = width;
        this._videoHeight = height;

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        // Before the first layout the view has no size, so sizing waits for the next global layout
        // pass.
        if (viewWidth == 0 || viewHeight == 0) {
            _surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final int newViewWidth = getWidth();
                    final int newViewHeight = getHeight();

                    // Remove the listener so it runs only once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // removeOnGlobalLayoutListener exists from API 16 on; older versions only
                        // have the deprecated removeGlobalOnLayoutListener.
                        _surfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        _surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Posting defers the layout parameter change until after the current layout
                    // pass.
                    _surfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            setVideoSurfaceDimensions(newViewWidth, newViewHeight);
                        }
                    });
                }
            });
        } else {
            _surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    setVideoSurfaceDimensions(viewWidth, viewHeight);
                }
            });
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e("PLAYER: entered onError -- (MediaPlayer callback)");
        Logger.e("sending error to activity due to Media Player errors: WHAT:" + what + ": EXTRA:" + extra + ":");

        // Cleanup is posted, so the listener call below runs before the player is actually
        // released.
        cleanUpMediaPlayer();
        if (_videoEventsListener != null) {
            _videoEventsListener.onVideoError(new Throwable("MediaPlayer error WHAT: " + what + " EXTRA: " + extra));
        }
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called
        // afterwards.
        return true;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Logger.i("PLAYER: surface created");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.i("PLAYER: surface changed");
        this._holder = holder;
        // The player may already be released after an error or completion, so the display is
        // attached only when it exists.
        if (_mediaPlayer != null) {
            _mediaPlayer.setDisplay(holder);
        }

        this._surfaceReady = true;

        // Fires on every surface change after preparation, which is how playback resumes when the
        // surface is recreated.
        if ((_isMediaPlayerPrepared) && (_videoEventsListener != null)) {
            _videoEventsListener.onVideoPrepared();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        _surfaceReady = false;
        Logger.i("PLAYER: surface destroyed");
        if (holder.equals(_holder)) {
            // The display is detached only while playing; pausePlayback then pauses a running
            // video because its surface is gone.
            if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
                _mediaPlayer.setDisplay(null);
            }
            _holder = null;
        }
        pausePlayback();
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-measure the surface shortly after the configuration change.
        _surfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVideoSurfaceDimensions(getWidth(), getHeight());
            }
        }, 10);
    }

    private synchronized void setVideoSurfaceDimensions(float viewWidth, float viewHeight) {
        Logger.i("BBBB: calculating: _videoWidth = " + _videoWidth + ", _videoHeight = " + _videoHeight + ". viewWidth = " + viewWidth + ", viewHeight = " + viewHeight);
        Pair<Integer, Integer> dimens = calculateAspectRatioFit(_videoWidth, _videoHeight, viewWidth, viewHeight);
        // Both the layout size and the holder's fixed buffer size are set, so the drawn area and
        // the surface buffer match.
        _surfaceView.getLayoutParams().width = Math.round(dimens.first);
        _surfaceView.getLayoutParams().height = Math.round(dimens.second);
        _surfaceView.getHolder().setFixedSize(dimens.first, dimens.second);
        _surfaceView.invalidate();
    }

    private Pair<Integer, Integer> calculateAspectRatioFit(float srcWidth, float srcHeight, float maxWidth, float maxHeight) {
        // The smaller scale factor keeps the video inside the view: a 1280x720 video in a
        // 1080x1920 view uses min(0.84375, 2.667) = 0.84375, giving 1080x608 with black bars above
        // and below.
        float ratio = Math.min(maxWidth / srcWidth, maxHeight / srcHeight);

        int width = Math.round(srcWidth * ratio);
        int height = Math.round(srcHeight * ratio);

        return new Pair<Integer, Integer>(width, height);
    }

    public void startPlayback() {
        // Each start also calls startAnimation on the progress view, tying the skip countdown to
        // playback starts.
        if (_isMediaPlayerPrepared && _mediaPlayer != null && !_mediaPlayer.isPlaying()) {
            _mediaPlayer.start();
            _progressView.startAnimation();
        }
    }

    public void pausePlayback() {
        if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
            _mediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
            _mediaPlayer.stop();
            // Clearing the prepared flag makes startPlayback a no-op and getIsPlayerReady false
            // for a stopped player.
            _isMediaPlayerPrepared = false;
        }
    }

    public void cleanUpMediaPlayer() {
        // Release runs later on the UI thread through the surface view's queue; repeated calls do
        // no harm because the task checks for null and clears the field.
        _surfaceView.post(new Runnable() {
            @Override
            public void run() {
                setKeepScreenOn(false);
                // cleanup the media player resources
                if (_mediaPlayer != null) {
                    if (_mediaPlayer.isPlaying()) {
                        _mediaPlayer.stop();
                    }
                    // reset returns the player to its idle state before release frees its
                    // resources.
                    _mediaPlayer.reset();
                    _mediaPlayer.release();
                    _mediaPlayer = null;
                }
            }
        });
    }

    public int getPlayerDuration() {
        // Dereferences the player directly, so calling after release throws; the activity's
        // quartile timer catches this and cancels itself.
        return _mediaPlayer.getDuration();
    }

    public boolean getIsPlayerReady() {
        // Ready means prepared with a live surface; the activity's onPause and onResume use this
        // to decide whether to pause or restart.
        return this._isMediaPlayerPrepared && this._surfaceReady;
    }

    public boolean isPlayerPlaying() {
        return _mediaPlayer != null && _mediaPlayer.isPlaying();
    }

    public int getPlayerCurrentPosition() {
        return _mediaPlayer.getCurrentPosition();
    }
}
