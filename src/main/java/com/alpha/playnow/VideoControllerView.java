/*
 * Playback controls that drive whatever MediaPlayerControl setMediaPlayer hands in. The
 * play/pause, rewind, fast-forward and orientation buttons, and the seek bar, all act on that
 * player, and each button click ends by calling show() so the hide countdown starts over. show()
 * lays the view over the bottom of the anchor, starts the once-a-second updater that refreshes the
 * bar and times, and schedules hider; hide() stops the updater and detaches the view.
 * setMediaPlayer must come before any show() or click, since updateButtons and every listener call
 * mPlayer without a null check. Dragging the seek bar cancels the pending hide, and releasing it
 * re-arms the hide through show().
 */
package com.alpha.playnow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

// Playback controls shown over the bottom of the player: play/pause, rewind, fast-forward, a seek
// bar with the current and total time, and an orientation toggle.
public class VideoControllerView extends FrameLayout {
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleOrientation();
    }

    /**
     * SHOW_TIMEOUT is how many milliseconds the controls stay up after the last show(); SKIP_MS is
     * how far rewind and fast-forward jump.
     */
    static final int SHOW_TIMEOUT = 3000;
    static final int SKIP_MS = 5000;

    /**
     * Null until setMediaPlayer; each listener below dereferences it directly.
     */
    MediaPlayerControl mPlayer;
    private ViewGroup anchor;
    private final ImageButton pauseButton;
    private final Button orientationButton;
    private final SeekBar progress;
    private final TextView currentTime;
    private final TextView endTime;

    /**
     * Posted by show() with SHOW_TIMEOUT delay; show() removes it before posting it again, so each
     * call restarts a full 3000 ms countdown.
     */
    private final Runnable hider = new Runnable() {
        public void run() {
            hide();
        }
    };
    // Keeps the seek bar and times following the playback while the controls show.
    private final Runnable updater = new Runnable() {
        public void run() {
            // Reschedules itself only while the view is attached, so the chain ends on its own
            // once the controls are removed; hide() also cancels it straight away.
            setProgress();
            if (getParent() != null)
                postDelayed(this, 1000);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        // Inflated into this frame itself, so the findViewById calls below find the layout's
        // buttons, bar and labels as children of this view.
        LayoutInflater.from(context).inflate(R.layout.media_controller, this);
        pauseButton = findViewById(R.id.pause);
        orientationButton = findViewById(R.id.orientation);
        progress = findViewById(R.id.mediacontroller_progress);
        currentTime = findViewById(R.id.time_current);
        endTime = findViewById(R.id.time);
        pauseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doPauseResume();
                show();
            }
        });
        findViewById(R.id.rew).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Rewind is clamped at the start: from 3000 ms it seeks to max(0, -2000) = 0.
                if (mPlayer.canSeekBackward())
                    mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() - SKIP_MS));
                show();
            }
        });
        findViewById(R.id.ffwd).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Fast-forward is clamped at the end: at 58000 of 60000 ms it seeks to min(60000,
                // 63000) = 60000.
                if (mPlayer.canSeekForward())
                    mPlayer.seekTo(Math.min(mPlayer.getDuration(), mPlayer.getCurrentPosition() + SKIP_MS));
                show();
            }
        });
        orientationButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mPlayer.toggleOrientation();
                show();
            }
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // setProgress() below also moves the bar, which reports here with fromUser false; the
            // check keeps every once-a-second refresh from seeking the player to where it already
            // is.
            public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
                if (fromUser) {
                    mPlayer.seekTo(pos);
                    currentTime.setText(Video.formatTime(pos));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // While a finger is on the bar the pending hide is cancelled, so the controls
                // don't vanish mid-drag.
                removeCallbacks(hider);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar restarts the hide countdown.
                show();
            }
        });
    }

    // Set before the controls are shown: they all drive this player.
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        // Brings the pause icon and orientation label in line with the new player's state.
        updateButtons();
    }

    // The controls are laid over the bottom of this view when shown.
    public void setAnchorView(ViewGroup view) {
        anchor = view;
    }

    // Shows the controls, and hides them again after SHOW_TIMEOUT ms.
    public void show() {
        // A view can have only one parent, so it is added to the anchor only when not already
        // attached; without an anchor the timers still run but nothing is shown.
        if (anchor != null && getParent() == null)
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        updateButtons();
        // Removing first keeps one updater chain running; repeated show() calls would otherwise
        // stack chains that each refresh once a second.
        removeCallbacks(updater);
        post(updater);
        removeCallbacks(hider);
        postDelayed(hider, SHOW_TIMEOUT);
    }

    public void hide() {
        removeCallbacks(updater);
        if (anchor != null)
            anchor.removeView(this);
    }

    private void doPauseResume() {
        // When the player is playing but canPause() is false, the tap changes nothing.
        if (mPlayer.isPlaying()) {
            if (mPlayer.canPause())
                mPlayer.pause();
        } else
            mPlayer.start();
        updateButtons();
    }

    private void updateButtons() {
        pauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        // The label names the action the button takes next, from the player's full-screen state.
        orientationButton.setText(mPlayer.isFullScreen() ? "Exit" : "Rotate");
    }

    private void setProgress() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // A negative duration gives a max of 0; with 60000 the bar spans 0 to 60000 ms.
        progress.setMax(Math.max(duration, 0));
        progress.setProgress(position);
        // The buffer percentage is turned into milliseconds on the same scale: 50 % of 60000 gives
        // a secondary progress of 30000.
        progress.setSecondaryProgress(mPlayer.getBufferPercentage() * duration / 100);
        currentTime.setText(Video.formatTime(position));
        endTime.setText(Video.formatTime(duration));
    }
}
