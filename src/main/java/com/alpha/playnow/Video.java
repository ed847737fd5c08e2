package com.alpha.playnow;

import java.io.File;
import java.util.Locale;

public class Video {
    private String path;
    private long duration;

    public Video(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return Util.getBasename(path);
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationString() {
        return formatTime(duration);
    }

    // The file's length in bytes and its last modification, read from the file itself.
    public long getSize() {
        return new File(path).length();
    }

    public long getDate() {
        return new File(path).lastModified();
    }

    // Milliseconds as m:ss, or h:mm:ss from an hour on.
    static String formatTime(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
