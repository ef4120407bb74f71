/*
 * Plays the app controller's current media source in an ExoPlayer view, times actual viewing with
 * the controller's shared stopwatch, and on stop writes the resume position and watched seconds to
 * the controller's SQLite store. onCreate finishes at once unless the controller supplies the
 * video file, database, stopwatch and timer, then loads or restores the start state and shows
 * viewing stats. The player is built in onStart or onResume and released in onStop or onPause,
 * depending on SDK level, and updateStartPosition captures its window, position and play state
 * before each release. Player state changes pause or resume the stopwatch, and timer ticks move a
 * text overlay carrying the token ID to random spots on screen.
 */
package in.gartatix.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;

import in.gartatix.app.GartatixAppController;
import in.gartatix.vidlist.CContentFile;
import in.gartatix.vidlist.CWatchData;

import java.util.Locale;
import java.util.Random;

public class VideoViewActivity2 extends Activity implements Player.EventListener, PlaybackPreparer,
                                                            CCustomTimer.TickListener{
    private static final String TAG = "VideoViewActivity2-h";

    PlayerView mPlayerView;

    // Saved instance state keys.
    private static final String KEY_WINDOW = "keywin";
    private static final String VIDEOPOS = "vidpos";
    private static final String VIDEOPLAYING = "vidplaying";

    SimpleExoPlayer mPlayer;

    /**
     * Resume state, filled from saved state or the database, refreshed by updateStartPosition and
     * consumed by initializePlayer.
     */
    boolean startAutoPlay;
    int startWindow;
    long startPosition;
    CContentFile mVideoFile;

    TextView mToast;
    GartatixAppController mHac;

    /**
     * True from onPause until the next onResume; onTick skips the overlay while it is set.
     */
    boolean mPausePopup;

    Random mRandom  = new Random();
    Handler mHandler  = new Handler();

    /**
     * Screen size in pixels, used as bounds for the overlay; showPopupToast needs each above 80
     * because Random.nextInt requires a positive bound.
     */
    int mPixelWidth  = 240;
    int mPixelHeight = 240;

    /**
     * Index into mSpeedList; 6 selects "1.0x". It is replaced in onCreate by the stored profile
     * value.
     */
    int mPlayBackSpeed = 6;
    /**
     * Labels are parsed as floats after removing "x", so every entry must keep the number-then-x
     * form.
     */
    final CharSequence[] mSpeedList = new CharSequence[] {
        "0.4x", "0.5x", "0.6x", "0.7x",
        "0.8x", "0.9x", "1.0x", "1.1x",
        "1.2x", "1.3x", "1.4x", "1.5x",
        "1.6x", "1.7x", "1.8x", "1.9x",
        "2.0x",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHac = GartatixAppController.getInstance();
        mVideoFile = mHac.getCurrentVideoFile();


        // Every later step dereferences these, so the activity closes before inflating any view if
        // one is missing.
        if (mVideoFile == null || mHac.getSqlite() == null || mHac.getStopWatch() == null ||
                mHac.getTimer() == null) {
            Log.d(TAG, "premature finish...");
            finish();
            return;
        }
        setContentView(R.layout.activity_videoview2);

        mToast = findViewById(R.id.tvToast);
        mPlayerView = findViewById(R.id.vvMain2);
        mPlayerView.requestFocus();

        // A tap flips playWhenReady; onPlayerStateChanged then pauses or resumes the stopwatch to
        // match.
        mPlayerView.getVideoSurfaceView().setOnClickListener(v -> {
                Log.e(TAG, "clicked!");

                // This is on click handler
                if (mPlayer.getPlayWhenReady()) mPlayer.setPlayWhenReady(false);
                else mPlayer.setPlayWhenReady(true);
        });

        mPlayerView.getVideoSurfaceView().setOnLongClickListener(v -> {
            // This is long click handler
            showPlayBackSpeedDialog();
            return true;
        });

        CProfileManager profile = new CProfileManager(this);
        mPlayBackSpeed = profile.getPlaybackSpeed();

        // A null bundle means a fresh launch: the position comes from the database and startWindow
        // keeps its default 0, so initializePlayer still seeks.
        if (savedInstanceState == null) {
            CWatchData watchData = mHac.getSqlite().getWatchData(mVideoFile.get_videoGUID(),
                                        mVideoFile.get_package(), mVideoFile.get_videoName(),
                                        mVideoFile.get_videoDuration());

            startPosition = watchData.get_lastPlayPos();
            // Seconds are shown as rounded minutes, e.g. 150 s of watch time becomes 3; with a
            // 3600 s quota and 1500 s watched, the balance reads 35 of 60.
            String info = String.format(Locale.ENGLISH,
                    "%s%n%nViewed %d times, %d minutes watched.%s%s", mVideoFile.get_videoName(),
                                    watchData.get_views(),
                                    Math.round(watchData.get_watchTime() / 60f),
                                    (mVideoFile.is_showExpiry())?
                                            String.format(Locale.ENGLISH,
                                                    "%n%nPackage expires in %d days",
                                                    mVideoFile.get_packageExpiry()) : "",
                                    (mVideoFile.get_watchTimeQuotaSeconds() > 0) ?
                                            String.format(Locale.ENGLISH,
                                                    "%n%nBalance watch miniutes %d of %d allowed.",
                                                    Math.round((mVideoFile.get_watchTimeQuotaSeconds() -
                                                            watchData.get_watchTime()) / 60f),
                                                    Math.round(mVideoFile.get_watchTimeQuotaSeconds() / 60f)) : ""
                    );

            // Counter divisor is 1 when is_isSystemTimerFast() is true and 2 otherwise; it is set
            // only for interstitial-enabled files.
            if (mVideoFile.is_showInterstitial())
                mHac.getTimer().set_divideByCounter((mVideoFile.is_isSystemTimerFast())? 1 : 2);

            Toast.makeText(this, info, Toast.LENGTH_LONG).show();

            startAutoPlay = true;
        } else {
            startPosition  = savedInstanceState.getLong(VIDEOPOS, 0);
            startWindow    = savedInstanceState.getInt(KEY_WINDOW, 0);
            startAutoPlay  = savedInstanceState.getBoolean(VIDEOPLAYING, true);
        }
        mToast.setTextColor(mVideoFile.get_popUpColor());
        mToast.setTypeface(null, Typeface.BOLD);
        String s  = mVideoFile.get_popupText();
        // Popup text "abc" with token "T1" gives "abc(T1)"; null or empty text leaves just the
        // token ID.
        String msg = (s != null && !s.isEmpty()) ?
                String.format("%s(%s)", s, mVideoFile.get_tokenID()) : mVideoFile.get_tokenID();
        mToast.setText(msg);

        // Shows the overlay once immediately instead of waiting for the first timer tick.
        showPopupToast();
    }

    /**
     * Index 6 gives "1.0x", then "1.0", then speed 1.0f; mPlayer must already exist.
     */
    void setPlayBackSpeed() {
        PlaybackParameters param = new PlaybackParameters(Float.parseFloat(mSpeedList[mPlayBackSpeed]
                                                    .toString().replace("x", "")));
        mPlayer.setPlaybackParameters(param);
    }
    void showPlayBackSpeedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Playback Speed");
        // The choice is stored in the profile before being applied, so the next launch starts at
        // this speed.
        builder.setSingleChoiceItems(mSpeedList, mPlayBackSpeed, (dialog, which) -> {
                mPlayBackSpeed = which;
                CProfileManager profile = new CProfileManager(VideoViewActivity2.this);
                profile.setPlaybackSpeed(mPlayBackSpeed);
            setPlayBackSpeed();
            dialog.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pulls live values from the player when one exists; otherwise the values captured at the
        // last release are saved.
        updateStartPosition();
        outState.putBoolean(VIDEOPLAYING, startAutoPlay);
        outState.putInt(KEY_WINDOW, startWindow);
        outState.putLong(VIDEOPOS, startPosition);
        Log.d(TAG, "startPositionUpdate " + startPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady,int playbackState) {
        // After finish() the code falls through to the else branch, so the stopwatch is still
        // paused.
        if (playbackState == Player.STATE_ENDED) {
            finish();
        }
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                mHac.getStopWatch().resume();
                Log.d(TAG, "playing");
            } else {
                // Ready but paused.
                mHac.getStopWatch().pause();
                Log.d(TAG, "paused");
            }
        } else {
            // Buffering, idle or ended.
            mHac.getStopWatch().pause();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        if (mPlayer.getPlayerError() != null) {
            // The user has performed a seek whilst in the error state. Update the resume position so
            // that if the user then retries, playback resumes from the position to which they seeked.
            updateStartPosition();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.d(TAG, e.getMessage());
    }

    @Override
    public void preparePlayback() {
        initializePlayer();
    }

    private void initializePlayer() {
        // A player is built only after a release; later calls such as a retry via preparePlayback
        // reuse it but still seek and re-prepare.
        if (mPlayer == null) {
            mPlayer = new SimpleExoPlayer.Builder(this).build();
            mPlayer.addListener(this);
            mPlayer.setPlayWhenReady(startAutoPlay);

            SurfaceView surfaceView = (SurfaceView) mPlayerView.getVideoSurfaceView();
            // A secure surface keeps the video out of screenshots and off non-secure displays.
            if (surfaceView != null) surfaceView.setSecure(true);
            mPlayerView.setPlayer(mPlayer);
            mPlayerView.setPlaybackPreparer(this);
            mPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

            Toast.makeText(this, mVideoFile.get_videoName(), Toast.LENGTH_LONG).show();

            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Pixels equal dp times dpi over 160, e.g. 360 dp at 480 dpi gives 1080 px.
            mPixelWidth = (config.screenWidthDp * dm.densityDpi) / 160;
            mPixelHeight = (config.screenHeightDp * dm.densityDpi) / 160;
        }
        // startWindow is INDEX_UNSET only after clearStartPosition; then prepare resets to the
        // default position instead of seeking.
        boolean haveStartPosition = startWindow != C.INDEX_UNSET;
        if (haveStartPosition) mPlayer.seekTo(startWindow, startPosition);
        setPlayBackSpeed();
        mPlayer.prepare(mHac.getMediaSource(), !haveStartPosition, false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Drops the old player and resume state so the next initializePlayer starts from the
        // default position.
        releasePlayer();
        clearStartPosition();
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop; at 23 and below from onResume to
        // onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
            if (mPlayerView != null) mPlayerView.onResume();
        }

        // Registered under TAG so onStop can remove this listener by the same key.
        mHac.getTimer().setTickListener(this, TAG);
        mHac.getStopWatch().start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the activity when USB debugging is turned on in global settings.
        if (1 == Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0)) {
            Toast.makeText(this, "Please restart this app.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Also covers newer SDKs where the player was released without a following onStart, such
        // as after onNewIntent.
        if ((Util.SDK_INT <= 23 || mPlayer == null)) {
            initializePlayer();
            if (mPlayerView != null) mPlayerView.onResume();
        }
        mPausePopup = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (mPlayerView != null) mPlayerView.onPause();
            releasePlayer();
        }
        mPausePopup = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (mPlayerView != null) mPlayerView.onPause();
            releasePlayer();
        }
        mHac.getTimer().removeTickListener(TAG);
        // startPosition is in milliseconds; only positions past 30 s are stored, rewound 10 s,
        // e.g. 95,000 becomes 85,000.
        if (startPosition > 30_000)
            mHac.getSqlite().savePlayPos((int)(startPosition - 10_000), mVideoFile.get_videoGUID());
        mHac.getStopWatch().stop();
        float playbackRate = Float.parseFloat(mSpeedList[mPlayBackSpeed].toString().replace("x", ""));

        // Elapsed seconds are scaled by the current speed and capped, e.g. 100 s at 1.5x gives
        // 150, and a duration of 120 gives 120.
        int seconds = (int) (mHac.getStopWatch().getElapsedTimeSecs() * playbackRate);
        int finalSecs = Math.min(seconds, mVideoFile.get_videoDuration());
        mHac.getSqlite().savePlaySeconds(finalSecs, mVideoFile.get_videoGUID(),
                mVideoFile.get_package());

        Log.d(TAG, "Activity Stopped!");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the overlay bounds in step with rotation and resizing.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mPixelWidth = (newConfig.screenWidthDp * dm.densityDpi) / 160;
        mPixelHeight = (newConfig.screenHeightDp * dm.densityDpi) / 160;
    }

    /**
     * Setting mPlayer to null makes the next initializePlayer build a fresh player.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            updateStartPosition();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void updateStartPosition() {
        if (mPlayer != null) {
            // Autoplay resumes only if the player was ready and set to play; a negative content
            // position is clamped to 0.
            startAutoPlay = mPlayer.getPlaybackState() == Player.STATE_READY &&
                                                        mPlayer.getPlayWhenReady();
            startWindow = mPlayer.getCurrentWindowIndex();
            startPosition = Math.max(0, mPlayer.getContentPosition());
        }
    }

    private void clearStartPosition() {
        startAutoPlay = true;
        // These unset markers make initializePlayer skip the seek and reset the position on
        // prepare.
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    @Override
    public void onTick() {
        if (mPausePopup) return;
        showPopupToast();
    }

    void showPopupToast() {
        // Posting to mHandler runs the view changes on the main thread, where the activity's
        // Handler was created, whoever calls this.
        mHandler.post(() -> {
            // x falls between 40 and mPixelWidth - 41, e.g. 40 to 1039 for 1080 px, and the width
            // then reaches the right edge.
            int x = mRandom.nextInt(mPixelWidth - 80) + 40;
            mToast.setX(x);
            mToast.setY(mRandom.nextInt(mPixelHeight - 80) + 40);
            if (mPixelWidth > x) mToast.setWidth(mPixelWidth - x);
            mToast.setVisibility(View.VISIBLE);
            // Each shown overlay hides itself after 6 seconds.
            mToast.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mToast.setVisibility(View.GONE);
                }
            }, 6_000);
        });
    }
}
