/*
 * Non-cancelable dialog that previews a media file with a MediaPlayer drawn on a SurfaceView,
 * while a background MediaObserver moves a seek bar every 200 ms. The player field mp is shared by
 * the UI thread and the observer thread. close() is synchronized, releases the player and sets mp
 * to null, and every other use of mp checks for null first. Play closes the preview and offers the
 * file to other apps through a chooser, while Cancel or the back key end the preview.
 */
package com.alpha.playnow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class PreviewDialog extends Dialog
        implements View.OnClickListener ,
        OnSeekBarChangeListener,SurfaceHolder.Callback {
    public Button close;
    public Activity c;
    MediaPlayer mp;
    SurfaceView surfaceView;
    String path;
    SeekBar progress;
    private MediaObserver observer = null;
    public PreviewDialog(final Activity a,String path) {
        super(a);
        this.path=path;
        c = a;
        setContentView(R.layout.preview);
        findViewById(R.id.butPlay).setOnClickListener(this);
        findViewById(R.id.butCancel).setOnClickListener(this);
        progress = findViewById(R.id.progress);
        progress.setOnSeekBarChangeListener(this);
        setCancelable(false);
        setTitle(Util.getBasename(path));
        mp = new MediaPlayer();
        // Setting the seek bar maximum to the duration in milliseconds lets bar values go straight
        // to seekTo and setProgress without scaling.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progress.setMax(mp.getDuration());
                mp.start();
            }
        });
        // If the source cannot be set or prepared, the player is released and mp is left null, and
        // the dialog still opens.
        try {mp.setDataSource(path); mp.prepare();}catch (Exception e) { e.printStackTrace(); mp.release(); mp=null;}
        // With the dialog not cancelable, this listener is what lets the back key end the preview;
        // returning true stops the default handling.
        setOnKeyListener(new OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean result = false;
                switch(keyCode){
                    case KeyEvent.KEYCODE_BACK:
                        result = true;
                        close();
                        break;
                }
                return result;
            }});
        surfaceView= findViewById(R.id.surfaceview);
        surfaceView.getHolder().addCallback(this);
        observer = new MediaObserver();
        new Thread(observer).start();
    }


    void checkResume(String path) {
        SharedPreferences prefs = c.getSharedPreferences(Player.PREF_POSITIONS, Context.MODE_PRIVATE);
        prefs.getInt(path,0);
    }

    synchronized void close() {
        // Ends the progress observer thread as well
        if (observer != null) {
            observer.stop();
        }
        if (mp != null) {
            mp.stop();
            mp.release();
            mp=null;
        }
        this.dismiss();
    }
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The player draws only once it has the holder's surface, so the display is attached
        // whenever the surface is created or changes.
        if(mp!=null) mp.setDisplay(surfaceView.getHolder());
        Log.i("surfaceChanged","surfaceChanged");
    }
    public void surfaceCreated(SurfaceHolder holder) {
        if(mp!=null) mp.setDisplay(surfaceView.getHolder());
        Log.i("surfaceCreated","surfaceCreated");
    }
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,    boolean fromUser) {
        // Only user drags seek; the observer's setProgress calls arrive with fromUser false, so
        // they do not loop back into seekTo.
        if (fromUser && mp!=null) {
            mp.seekTo(progress);
        }
    }

    private class MediaObserver implements Runnable {
        /**
         * An AtomicBoolean makes a stop set on the UI thread visible to the observer thread.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);
        public void stop() {
            stop.set(true);
        }
        @Override
        public void run() {
            while (!stop.get()) {
                try { Thread.sleep(200);} catch (InterruptedException e) { e.printStackTrace(); }
                try {if (mp!=null && mp.isPlaying()) progress.setProgress(mp.getCurrentPosition());}catch (Exception e) {e.printStackTrace(); }
            }
            // When the loop ends, the observer closes the dialog itself; if close() already ran,
            // the null checks make this second call skip the player.
            close();
        }
    }

    private void resume() {
        // Starts Player with RESUME true, which makes Player seek to the position saved for this
        // path.
        Intent intent = new Intent(c.getBaseContext(),Player.class);
        intent.putExtra("VIDEO_PATH",path);
        intent.putExtra("RESUME",true);
        c.startActivity(intent);
    }

    private void playFromStart() {
        Intent intent = new Intent(c.getBaseContext(),Player.class);
        intent.putExtra("VIDEO_PATH",path);
        intent.putExtra("RESUME",false);
        c.startActivity(intent);
    }
    private void play()  {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(path));
            // setDataAndType replaces the data set by the constructor with a file Uri and a video
            // wildcard type, and the chooser lets the user pick any matching app.
            intent.setDataAndType(Uri.fromFile(new File(path )),"video/*");
            c.startActivity(Intent.createChooser(intent, "Play using"));
        }catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butPlay:
                close();
                dismiss();
                play();
                break;
            case R.id.butCancel:
                // Stopping the observer is enough to release the player, because its loop exits
                // within about 200 ms and then calls close().
                observer.stop();
                dismiss();
                break;
            default:
                break;
        }
    }
}
