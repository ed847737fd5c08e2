/*
 * Full-screen activity that plays the file named by the VIDEO_PATH extra in a VideoView and
 * exposes that view to a VideoControllerView through the MediaPlayerControl methods, most of which
 * delegate directly. When the RESUME extra is true, the position saved for that path in the
 * "positions" preferences is loaded before playback and sought to right after start. Pressing back
 * stores the current position under the path, so the next resumed launch continues from there.
 */
package com.alpha.playnow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

public class Player extends Activity implements VideoControllerView.MediaPlayerControl {
	SurfaceView sur_View;
	private VideoControllerView controller;
    public static final String PREF_POSITIONS = "positions";
	VideoView video_player_view;
	DisplayMetrics dm;
	String path = null;
	int resumePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play);

		// Makes the hardware volume keys adjust the music stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Bundle extras = getIntent().getExtras();
		if (extras == null || extras.getString("VIDEO_PATH")== null ) {
			// finish() does not end onCreate, so the else branch is what keeps init from running
			// without a path.
			finish();
		}else {
			if(extras.getBoolean("RESUME")) {
				// Must run before init, because init reads resumePosition to decide whether to
				// seek.
				setResumePos(extras.getString("VIDEO_PATH"));
			}
			init(extras.getString("VIDEO_PATH"));
		}
	}


	public void init(String path) {
		Log.i("Playing",path);
		this.path=path;
		video_player_view = findViewById(R.id.video_player_view);
		controller = new VideoControllerView(this);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;

		video_player_view.setMinimumWidth(width);
		video_player_view.setMinimumHeight(height);
		controller.setMediaPlayer(this);

		controller.setAnchorView(findViewById(R.id.videoSurfaceContainer));
		video_player_view.setVideoPath(path);
		video_player_view.start();

		// A stored 0 or an absent key means play from the beginning.
		if(resumePosition > 0) {
			Log.i("Resumed to","pos "+resumePosition);
			video_player_view.seekTo(resumePosition);
		}
	}

    void setResumePos(String path){
		// See if we have saved location
		SharedPreferences prefs = this.getSharedPreferences(PREF_POSITIONS, Context.MODE_PRIVATE);
		// Positions are milliseconds keyed by the full path; an unknown path yields 0.
		resumePosition = prefs.getInt(path,0);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(video_player_view!=null && video_player_view.isPlaying()) {
			video_player_view.pause();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		int position=controller.mPlayer.getCurrentPosition();
		int duration=controller.mPlayer.getDuration();
		Editor editor = getSharedPreferences(PREF_POSITIONS, Context.MODE_PRIVATE).edit();
		// A position at or past the duration stores 0, so a finished video restarts next time; for
		// example 90000 of 90000 ms saves 0, while 45000 saves 45000.
		editor.putInt(path, (position >= duration)? 0:position);
		// commit writes synchronously, so the value is stored before the activity finishes.
		editor.commit();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		controller.show();
		// Any touch only reveals the controller; returning false leaves the event unconsumed.
		return false;
	}

	// The following are used for the Media Controller
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		// No buffering progress is tracked, so the controller always sees 0.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return video_player_view.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return video_player_view.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return video_player_view.isPlaying();
	}

	@Override
	public void pause() {
		video_player_view.pause();
	}

	@Override
	public void seekTo(int pos) {
		video_player_view.seekTo(pos);
	}

	@Override
	public void start() {
		video_player_view.start();
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void toggleOrientation() {
		int currentOrientation=getResources().getConfiguration().orientation;

		// Any orientation other than portrait, including undefined or square, switches to
		// portrait.
		if(currentOrientation==Configuration.ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("onConfigurationCh","onConfigurationCh");
	}
}
