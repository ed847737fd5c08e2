package com.alpha.playnow;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Util {
    // Thumbnails by path: ThumbLoader's thread fills it, the list reads it on the UI thread.
    public static final Map<String, Bitmap> thumbs = new ConcurrentHashMap<String, Bitmap>();
    // Paths waiting for ThumbLoader, in the order they were listed.
    private static final LinkedHashSet<String> newFiles = new LinkedHashSet<String>();

    public static synchronized void addNewFile(String path) {
        newFiles.add(path);
    }

    // The next waiting path, taken off the queue, or null when none waits.
    public static synchronized String getNextThumbFileName() {
        Iterator<String> it = newFiles.iterator();
        if (!it.hasNext())
            return null;
        String path = it.next();
        it.remove();
        return path;
    }

    public static synchronized void cleanThumbnails() {
        thumbs.clear();
        newFiles.clear();
    }

    public static String getBasename(String path) {
        return new File(path).getName();
    }

    // The icon a file shows while it has no thumbnail.
    public static int getIcon(String path) {
        String type = ThumbLoader.getMimeType(path);
        return type != null && type.startsWith("video") ? R.drawable.ic_video : R.drawable.ic_file;
    }
}
