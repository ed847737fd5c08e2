/*
 * Background thread, started by the constructor, that repeatedly takes the next file name from
 * Util, finds that file's MediaStore row id, asks MediaStore for its mini video thumbnail and
 * stores the bitmap in Util.thumbs under that name, where FileListAdapter reads it. When no name
 * is pending, it sleeps two seconds and asks again. The loop runs until the static mRun flag is
 * false, and thumbnail work is skipped while less than 5 MB of heap headroom remains.
 */
package com.alpha.playnow;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

public class ThumbLoader implements Runnable {

    public static boolean mRun = true;
    public static boolean thumbLoaded=false;
    public static final float BYTES_IN_MB = 1024.0f*1024.0f;
    Context context;
    final int THUMBSIZE=64;
    public ThumbLoader(Context context) {
        this.context=context;
        ThumbLoader.mRun=true;
        Thread t= new Thread(this);
        t.start();
    }
    @Override
    public void run() {
        while(mRun) {
            String name=Util.getNextThumbFileName();
            if(name!=null) {
                Bitmap b=getThumbnail(name);
                if (b != null) {
                    Util.thumbs.put(name, b);
                    // Set after the first stored bitmap and never cleared here.
                    thumbLoaded=true;
                }
            }else {
                try {Thread.sleep(2000);} catch (Exception e) {}
            }
        }
    }
    public static String getMimeType(String url) {
        String type = null;
        try {
            File file = new File(url);
            type = URLConnection.guessContentTypeFromName(file.getName());
        } catch (Exception e) {
        }
        // Returns null when the name has no recognized extension, otherwise the type in lower
        // case.
        return type == null ? null : type.toLowerCase();
    }
    public Uri getMediaUri(String path) {
        String mime = getMimeType(path);
        Uri uri = null;
        if (mime != null) {
            // The prefix picks the external video, audio or image table; other types get null, and
            // then no query is made.
            if (mime.startsWith("video")) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (mime.startsWith("audio")) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if (mime.startsWith("image")) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
        }
        return uri;
    }
    int getMediaId(String path,Context context) {
        int id=-1;
        final String[] FIELDS = {MediaStore.Images.Media._ID};
        String sw = MediaStore.Images.Media.DATA + " = ?";
        final Uri uri = getMediaUri(path);
        if (uri!=null) {
            Cursor ca=context.getContentResolver().query(uri, FIELDS, sw, new String[]{path}, null);
            if (ca != null)
            {
                // The first row whose DATA column matches the full path gives the id; -1 means no
                // match or no table for the type.
                if (ca.moveToFirst()) {
                    id=ca.getInt(0);
                }
                ca.close();
            }
        }
        return id;
    }
    public static float megabytesFree() {
        Runtime rt = Runtime.getRuntime();
        float mbUsed = rt.totalMemory() / BYTES_IN_MB;
        // Free memory is the heap limit minus the heap already reserved; for example a 256 MB
        // limit with 252 MB reserved gives 4 MB, which is below the 5 MB cutoff.
        return megabytesAvailable() - mbUsed;
    }

    public static float megabytesAvailable() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory() / BYTES_IN_MB;
    }
    Bitmap getThumbnail(String path) {
        Bitmap bitmap=null;
        if (megabytesFree() < 5.0f) {
            return null;
        }
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPurgeable = true;
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),getMediaId(path,context), MediaStore.Video.Thumbnails.MINI_KIND, op);
        }catch (Exception e ) {}
        return bitmap;
    }
}
