/*
 * Robolectric tests of the Player activity. start(Intent) builds and sets up the activity, and
 * start(boolean) passes PATH as VIDEO_PATH together with the RESUME flag. positions() opens the
 * preferences file named Player.PREF_POSITIONS, where Player stores each path's position. The
 * tests cover playback, the controls that a touch shows and their buttons, auto-hiding, saving the
 * position on back, resuming and the end of the video, and finishing when no path is given.
 */
package com.alpha.playnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static final String PATH = "/sdcard/Movies/clip.mp4";

    static Player start(Intent intent) {
        return Robolectric.buildActivity(Player.class, intent).setup().get();
    }

    static Player start(boolean resume) {
        return start(new Intent(RuntimeEnvironment.getApplication(), Player.class)
                .putExtra("VIDEO_PATH", PATH).putExtra("RESUME", resume));
    }

    static SharedPreferences positions() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Player.PREF_POSITIONS, Context.MODE_PRIVATE);
    }

    static VideoView video(Player player) {
        return player.findViewById(R.id.video_player_view);
    }

    /**
     * Resource id the button's drawable was loaded from, so the play and pause icons can be told
     * apart.
     */
    static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsShowsControlsOnTouchAndStoresThePositionOnBack() {
        Player player = start(false);
        VideoView view = video(player);
        ShadowVideoView video = shadowOf(view);
        // With a 60000 ms duration the controls' end time reads 1:00.
        video.setDuration(60000);
        assertEquals(PATH, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        long now = SystemClock.uptimeMillis();
        // A touch anywhere on the activity brings up the VideoControllerView in the surface
        // container.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = player.findViewById(R.id.videoSurfaceContainer);
        ImageButton pause = container.findViewById(R.id.pause);
        SeekBar progress = container.findViewById(R.id.mediacontroller_progress);
        assertEquals(android.R.drawable.ic_media_pause, icon(pause));
        assertEquals("1:00", ((TextView) container.findViewById(R.id.time)).getText().toString());

        pause.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(android.R.drawable.ic_media_play, icon(pause));
        pause.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(android.R.drawable.ic_media_pause, icon(pause));

        // The seek bar's key step is a twentieth of its max, 60000 / 20 = 3000, and the bar's
        // listener seeks the video there.
        progress.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(3000, view.getCurrentPosition());
        container.findViewById(R.id.orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        // Four seconds pass the controls' 3000 ms timeout, so hider has detached them and their
        // buttons can't be found.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertNull(container.findViewById(R.id.pause));

        player.onBackPressed();
        // Back stores the 3000 ms position under the video's path.
        assertEquals(3000, positions().getInt(PATH, -1));
        assertTrue(player.isFinishing());
    }

    @Test
    public void resumeSeeksToTheStoredPositionAndTheEndIsStoredAsZero() {
        // A stored 4000 is ignored unless RESUME is true.
        positions().edit().putInt(PATH, 4000).commit();
        assertEquals(0, video(start(false)).getCurrentPosition());

        Player player = start(true);
        assertEquals(4000, video(player).getCurrentPosition());
        // With the duration set to 4000 the stored 4000 is the end, so back saves 0 instead.
        shadowOf(video(player)).setDuration(4000);
        player.onBackPressed();
        assertEquals(0, positions().getInt(PATH, -1));
    }

    @Test
    public void withoutAPathItFinishes() {
        // Without a VIDEO_PATH extra the activity finishes at once.
        assertTrue(start(new Intent(RuntimeEnvironment.getApplication(), Player.class)).isFinishing());
    }
}
