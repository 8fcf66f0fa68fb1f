/*
 * Plays a list of audio files passed in the launching intent, one track at a time, with
 * play/pause, previous, next and a seekbar. onCreate reads the list and the start index, builds a
 * MediaPlayer and starts the chosen track. onNext and onPrev swap in a fresh player for the
 * neighbouring track, and track completion chains into onNext. mPlaybackState is shared state:
 * togglePlayback, the seekbar listener, onError and onPause read and change it, and
 * updatePlayButton shows it on the button. Two java.util.Timer instances run off the main thread
 * and post their work through mHandler: one refreshes the seekbar every second, the other hides
 * the controls after five seconds.
 */
package com.valrinor.filemanager.viewer.audio;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ads.InterstitialAdManager;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerActivity extends BaseActivity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Obtained in onCreate; Back only finishes the activity through this manager's ad callbacks.
     */
    public InterstitialAdManager interstitialAdManager;
    /**
     * Shows the interstitial and finishes the activity from onAdClose, so the screen stays open
     * until the ad closes; with no manager it returns and nothing is finished.
     */
    private void finishActivity() {
        if (interstitialAdManager == null) {
            return;
        }
        interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdClose() {
                AudioPlayerActivity.this.finish();
            }

            @Override
            public void onPreloadAd() {
                // Asks the manager to load the next ad when the ad layer requests it.
                interstitialAdManager.preloadAd();
            }
        });
    }

    private void loadMediaData() {
        // Looks up the current track in MediaStore by exact file path (the DATA column equal to
        // the path); only the first matching row is used.
        String musicPath = data.get(currentPosition).getPath();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = this.getContentResolver().query(musicUri,
                new String[]{
                        android.provider.MediaStore.Audio.AudioColumns._ID,
                        android.provider.MediaStore.Audio.AudioColumns.TITLE,
                        android.provider.MediaStore.Audio.AudioColumns.ARTIST,
                        android.provider.MediaStore.Audio.AudioColumns.ALBUM_ID
                },
                MediaStore.Audio.Media.DATA + "=? ",
                new String[]{musicPath}, null);
        // When the query returns null or no row matches, the title, artist and cover keep whatever
        // they showed before.
        if (musicCursor != null) {
            if (musicCursor.moveToFirst()) {
                AppLogger.log("MediaData : \n"
                        + DatabaseUtils.dumpCurrentRowToString(musicCursor));
                long albumId = (musicCursor.getLong(musicCursor.getColumnIndex(AudioColumns.ALBUM_ID)));
                Uri coverUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                AppLogger.log("Cover URI : " + coverUri.toString());
                // Glide decodes the cover asynchronously into mCoverArt and shows the
                // ic_songs_play placeholder until the bitmap is ready.
                Glide.with(this)
                        .asBitmap()
                        .load(coverUri)
                        .placeholder(R.drawable.ic_songs_play)
                        .into(mCoverArt);
                mTitle.setText(musicCursor.getString(musicCursor.getColumnIndex(AudioColumns.TITLE)));
                mArtist.setText(musicCursor.getString(musicCursor.getColumnIndex(AudioColumns.ARTIST)));
            }
            // Closed here whether or not moveToFirst found a row.
            musicCursor.close();
        }
    }

    private void setCoverArtStatus(final String type) {
    }
    private void setTitleSong() {
    }

    private void updateControllersVisibility(final boolean show) {
    }

    /**
     * Update the state of play button with the current states of playback. Also, sets correct
     * visibility of play (a big triangle), buffer and pause (two small bars) button.
     */
    private void updatePlayButton(final PlaybackState state) {
        AppLogger.log("Controls: PlayBackState: " + state);
        switch (state) {
            case PLAYING: {
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_pause_max));
                break;
            }
            case PAUSED: {
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_play_max));
                break;
            }
            case BUFFERING: {
               // This only hides the button; the IDLE case below does not make it visible again,
               // so a button hidden here stays hidden until PLAYING or PAUSED.
               mPlayPause.setVisibility(View.INVISIBLE);
                break;
            }
            case IDLE: {
                // Swaps the icon back to play without touching visibility.
                mPlayPause.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_play_max));
                break;
            }
            default: {
                break;
            }
        }
    }

    private void updateSeekbar(final int position, final int duration) {
        // Position and duration are in milliseconds and the seekbar range is the track length, so
        // progress maps one-to-one to a seek target.
        mSeekbar.setProgress(position);
        mSeekbar.setMax(duration);
        mStartText.setText(Utils.formatMillis(position));
        mEndText.setText(Utils.formatMillis(duration));
    }

    /**
     * Toggles playback when the play/pause button is clicked.
     */
    private void togglePlayback() {
        // The controllers timer is cancelled first: pausing leaves it stopped so the controls stay
        // up, while resuming from PAUSED starts it again.
        stopControllersTimer();
        switch (mPlaybackState) {
            case PLAYING:
                mPlaybackState = PlaybackState.PAUSED;
                // The seekbar timer keeps running while paused and just reports the unchanged
                // position.
                mMediaPlayer.pause();
                break;
            // IDLE is entered from onError, after the player was stopped, or from a track change
            // that could not load. The player is reset, the current track's path is set and
            // prepared again, and playback starts from 0; a track that still can't be read stays
            // IDLE.
            case IDLE:
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(data.get(currentPosition).path);
                    mMediaPlayer.prepare();
                } catch (IOException e) {
                    AppLogger.logException(e);
                    break;
                }
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
                mPlaybackState = PlaybackState.PLAYING;
                restartTrickplayTimer();
                break;
            case PAUSED:
                // Resumes from the paused position; pause keeps the player prepared, so no prepare
                // is needed.
                mMediaPlayer.start();
                mPlaybackState = PlaybackState.PLAYING;
                startControllersTimer();
                restartTrickplayTimer();
                break;
            default:
                break;
        }
        updatePlayButton(mPlaybackState);
    }

    public View mControllers;

    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    public TextView mStartText, mEndText, mTitle, mArtist;

    public SeekBar mSeekbar;

    public ImageView mPlayPause, mPrev, mNext, mCoverArt;

    /**
     * Set to PLAYING before each load attempt, and lowered to IDLE on failure or to PAUSED on
     * pause or at the end of the list.
     */
    public PlaybackState mPlaybackState;

    /**
     * Replaced by a new instance on each track change, so its listeners must be registered again
     * on the new one.
     */
    public MediaPlayer mMediaPlayer;

    /**
     * Index into data of the loaded track; onNext and onPrev keep it in 0..data.size()-1.
     */
    public int currentPosition;

    /**
     * Drives UpdateSeekbarTask; onPause cancels it and sets it to null.
     */
    public Timer mSeekbarTimer;

    public Timer mControllersTimer;

    /**
     * Created while the activity is constructed, so it posts to the main thread; the timer tasks
     * use it to reach the views and the player from there.
     */
    public final Handler mHandler = new Handler();

    /**
     * Track length in milliseconds, written only in onPrepared and read by the seekbar updates.
     */
    public int mDuration;
    public Toolbar toolbar;

    /**
     * Playlist from the intent extra "data"; its order decides what next and previous play.
     */
    public List<FileInfo> data;

    /**
     * Moves on to the next track when the current one has finished.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        // Stops seekbar polling before onNext releases or rewinds the player.
        stopTrickplayTimer();
        AppLogger.log("setOnCompletionListener()");
        // Passing false suppresses the end-of-list toast, so when the last track finishes it is
        // rewound to 0 and paused without a message.
        onNext(false);
    }

    /*
     * Android lifecycle and callbacks
     */

    @Override
    @SuppressLint("NewApi")
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The action bar is shown again in either orientation.
        getSupportActionBar().show();

        // Landscape goes fullscreen with low-profile system bars; portrait reverses both flags and
        // restores normal system UI.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player_newstyle);
        // Reuses an existing ad manager if there is one, otherwise creates it with this activity
        // as context; ads are initialised in both cases.
        interstitialAdManager = InterstitialAdManager.getInstance();
        if (interstitialAdManager == null) {
            interstitialAdManager = InterstitialAdManager.getInstance(this);
        }
        interstitialAdManager.initAd();

        // The intent must carry a serializable list under "data"; the position defaults to 0 when
        // it is missing.
        data = (List<FileInfo>) getIntent().getExtras().getSerializable("data");
        currentPosition = getIntent().getExtras().getInt("position", 0);
        setupActionBar();
        mControllers = findViewById(R.id.controller);
        mStartText = (TextView) findViewById(R.id.startText);
        mEndText = (TextView) findViewById(R.id.endText);
        mSeekbar = (SeekBar) findViewById(R.id.seekBar1);
        mPlayPause = (ImageView) findViewById(R.id.action_toggle_playpause);
        mPrev = (ImageView) findViewById(R.id.action_prev);
        mNext = (ImageView) findViewById(R.id.action_next);
        mCoverArt = (ImageView) findViewById(R.id.album_cover);
        mTitle = (TextView) findViewById(R.id.song_title);
        mArtist = (TextView) findViewById(R.id.song_artist);

        // Initialize the media player
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Must run after the findViewById calls, because it attaches listeners to the seekbar and
        // buttons as well as to the player.
        setupControlsCallbacks();
        // Set before the attempt so that a failed load can move it to IDLE through onError.
        mPlaybackState = PlaybackState.PLAYING;
        try {
            mMediaPlayer.setDataSource(data.get(currentPosition).getPath());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            // A load failure takes the same path as a player error, with what and extra both 0:
            // toast, stop, IDLE, play icon.
            onError(mMediaPlayer, 0, 0);
        }
        startControllersTimer();
        loadMediaData();
        updatePlayButton(mPlaybackState);
    }

    @Override
    public void onDestroy() {
        AppLogger.log("onDestroy() is called");
        if (mControllersTimer != null) {
            stopControllersTimer();
        }
        stopTrickplayTimer();
        // Drops any seekbar or hide-controls runnables the timers already posted, so none of them
        // runs after the player below is released.
        mHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        Toast.makeText(this, R.string.message_can_not_play_this_song, Toast.LENGTH_SHORT).show();
        // Stopping leaves the player in the stopped state, from which only togglePlayback's
        // reset-and-prepare path plays again.
        mMediaPlayer.stop();
        mPlaybackState = PlaybackState.IDLE;
        updatePlayButton(mPlaybackState);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button finishes right away, without the interstitial that Back goes through.
            ActivityCompat.finishAfterTransition(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Playback does not continue in the background. On return the state is PAUSED (IDLE stays
     * IDLE) and the user must tap play.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLogger.log("onPause() was called");
        if (mSeekbarTimer != null) {
            mSeekbarTimer.cancel();
            mSeekbarTimer = null;
        }
        if (mControllersTimer != null) {
            mControllersTimer.cancel();
        }
        // pause is skipped in IDLE because a stopped player cannot be paused.
        if (mPlaybackState != PlaybackState.IDLE) {
            mMediaPlayer.pause();
            mPlaybackState = PlaybackState.PAUSED;
        }
        updatePlayButton(mPlaybackState);
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        AppLogger.log("onPrepared is reached");
        // The duration in milliseconds sets the seekbar range and the end label before seekbar
        // polling is restarted.
        mDuration = mp.getDuration();
        mEndText.setText(Utils.formatMillis(mDuration));
        mSeekbar.setMax(mDuration);
        restartTrickplayTimer();
    }

    @Override
    public void onStart() {
        AppLogger.log("onStart was called");
        super.onStart();
    }

    @Override
    public void onStop() {
        AppLogger.log("onStop() was called");
        super.onStop();
    }

    /**
     * Restarts the TrickPlay Timer
     */
    private void restartTrickplayTimer() {
        // The old timer is cancelled first so that two tasks never update the seekbar at once.
        stopTrickplayTimer();
        mSeekbarTimer = new Timer();
        // The first refresh comes after 100 ms and then every 1000 ms, so updates land at 0.1 s,
        // 1.1 s, 2.1 s and so on.
        mSeekbarTimer.scheduleAtFixedRate(new UpdateSeekbarTask(), 100, 1000);
        AppLogger.log("Restarted TrickPlay Timer");
    }

    /**
     * Getting activity_audio_player_newstyle to go with an ActionBar
     */
    private void setupActionBar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setTitleSong();
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar shows only the Up arrow, with no title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    /**
     * Registering all callbacks attached to the media player for errors,
     * preparation completion, etc.
     */
    private void setupControlsCallbacks() {
        // Registers on whichever instance mMediaPlayer holds now; onNext and onPrev call this
        // again after building a new player, and the button listeners are replaced rather than
        // added twice.
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        
        /*
        When the progress level has changed, update the progress and time text,
        progress change was initiated by user, reset the seekbar
        hide/reset touch timer, so that the controllers fade away some time later.
         */
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress,
                                          final boolean fromUser) {
                // Runs for both user drags and timer updates, so the elapsed label follows the
                // thumb in either case.
                mStartText.setText(Utils.formatMillis(progress));
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // While the user drags, polling is stopped and the player paused, so timer updates
                // don't pull the thumb back to the old position.
                stopTrickplayTimer();
                mMediaPlayer.pause();
                stopControllersTimer();
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // PLAYING resumes at the dropped position; PAUSED or BUFFERING only seek and stay
                // paused; IDLE does nothing because a stopped player cannot seek.
                if (mPlaybackState == PlaybackState.PLAYING) {
                    play(seekBar.getProgress());
                } else if (mPlaybackState != PlaybackState.IDLE) {
                    mMediaPlayer.seekTo(seekBar.getProgress());
                }
                // The controls stay up for another five seconds after the drag ends.
                startControllersTimer();
            }
        });

        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                togglePlayback();
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onNext(true);
            }
        });
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onPrev(true);
            }
        });
    }

    private void onNext(boolean showMessage) {
        FileInfo mFileInfo;
        // Advances only when not on the last item; for example, with 3 tracks, positions 0 and 1
        // advance and position 2 takes the else branch.
        if (currentPosition < data.size() - 1) {
            mFileInfo = data.get(currentPosition + 1);
            currentPosition += 1;
            // A released player can't be reused, so a fresh one is built and its listeners are
            // registered again before it loads.
            mMediaPlayer.release();
            setTitleSong();
            mPlaybackState = PlaybackState.PLAYING;
            try {
                mMediaPlayer = new MediaPlayer();
                setupControlsCallbacks();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setDataSource(mFileInfo.getPath());
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                AppLogger.logException(e);
                // The new player stays unprepared; a later tap on play resets it and tries the
                // same path again.
                mPlaybackState = PlaybackState.IDLE;
            }
            startControllersTimer();
            restartTrickplayTimer();
            loadMediaData();
            updatePlayButton(mPlaybackState);
        } else {
            // At the end of the list the current track is rewound and paused instead of wrapping
            // around.
            mMediaPlayer.seekTo(0);
            mMediaPlayer.pause();
            mPlaybackState = PlaybackState.PAUSED;
            updatePlayButton(mPlaybackState);
            // A single-track list or an automatic call (showMessage false) gets no toast.
            if (data.size() > 1 && showMessage) {
                Toast.makeText(this, R.string.message_last_item_music, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onPrev(boolean showMessage) {
        FileInfo mFileInfo;
        // Mirrors onNext: moves back one while currentPosition is above 0, and at 0 rewinds and
        // pauses.
        if (currentPosition > 0) {
            mFileInfo = data.get(currentPosition - 1);
            currentPosition -= 1;
            // Same replace-and-register-again sequence as in onNext.
            mMediaPlayer.release();
            setTitleSong();
            mPlaybackState = PlaybackState.PLAYING;
            try {
                mMediaPlayer = new MediaPlayer();
                setupControlsCallbacks();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setDataSource(mFileInfo.getPath());
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                AppLogger.logException(e);
                mPlaybackState = PlaybackState.IDLE;
            }
            startControllersTimer();
            restartTrickplayTimer();
            loadMediaData();
            updatePlayButton(mPlaybackState);
        } else {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.pause();
            mPlaybackState = PlaybackState.PAUSED;
            updatePlayButton(mPlaybackState);
            if (data.size() > 1 && showMessage) {
                Toast.makeText(this, R.string.message_first_item_music, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Seeks, starts, and restarts both timers; used when a drag ends while PLAYING.
     */
    private void play(final int position) {
        AppLogger.log("play : " + position);
        startControllersTimer();
        mMediaPlayer.seekTo(position);
        mMediaPlayer.start();
        restartTrickplayTimer();
    }

    /**
     * Restarts the timer after which the controllers are hidden.
     */
    private void startControllersTimer() {
        if (mControllersTimer != null) {
            mControllersTimer.cancel();
        }
        // A cancelled Timer cannot take new tasks, so a new one is made each time; the hide task
        // fires once, 5000 ms later.
        mControllersTimer = new Timer();
        mControllersTimer.schedule(new HideControllersTask(), 5000);
    }

    private void stopControllersTimer() {
        if (mControllersTimer != null) {
            // Cancels without clearing the field; startControllersTimer replaces it later.
            mControllersTimer.cancel();
        }
    }

    /**
     * Stops TrickPlay Timer for the media player
     */
    private void stopTrickplayTimer() {
        AppLogger.log("Stopped TrickPlay Timer");
        // The field keeps the cancelled timer, and restartTrickplayTimer replaces it.
        if (mSeekbarTimer != null) {
            mSeekbarTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so finishing waits for the interstitial's onAdClose.
        finishActivity();
    }

    /**
     * This TimerTask is used to fade away the controllers
     */
    public class HideControllersTask extends TimerTask {

        private HideControllersTask() {
        }

        @Override
        public void run() {

            // The TimerTask runs on the timer's own thread, so the view update is posted to the
            // main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateControllersVisibility(false);
                }
            });
        }
    }

    /**
     * The timer task that keeps the seekbar in step with the playback position.
     */
    public class UpdateSeekbarTask extends TimerTask {

        private UpdateSeekbarTask() {
        }

        @Override
        public void run() {
            // Reading the player and updating the seekbar happen on the main thread through
            // mHandler, not on the timer thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This local is the playback position in milliseconds and shadows the
                    // activity's track index of the same name.
                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    updateSeekbar(currentPosition, mDuration);
                }
            });
        }
    }

}
