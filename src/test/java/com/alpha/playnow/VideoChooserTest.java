/*
 * Robolectric tests of the VideoChooser list, with helpers that CardActionsTest also uses.
 * addVideo puts a row into the media store, writes its file and returns the file's path; launch,
 * card and text start the activity and read the rows it shows. The tests check that only videos
 * whose files exist are listed, that thumbnails are loaded, shown and cleared on back, and the
 * order each sort key gives. Thumbnail state is static in ThumbLoader and Util, so it is reset
 * after each test.
 */
package com.alpha.playnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoChooserTest {
    // Puts a video of the given length into the media store and writes its file; returns its path.
    static String addVideo(String name, long duration, int bytes) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        Uri uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Writes the file itself, so the app finds it on disk; the byte count is the size the File
        // Size sort uses.
        try (OutputStream out = cr.openOutputStream(uri)) {
            out.write(new byte[bytes]);
        }
        // The DATA column is the file's path, which the app keys its rows and thumbnails by.
        try (Cursor c = cr.query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    static VideoChooser launch() {
        return Robolectric.buildActivity(VideoChooser.class).setup().get();
    }

    static View card(VideoChooser vc, int position) {
        // The laid-out child at that index, which matches the adapter position while every row is
        // on screen.
        return ((RecyclerView) vc.findViewById(R.id.lvFiles)).getChildAt(position);
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @After
    public void stopLoader() {
        ThumbLoader.mRun = false;
        Util.cleanThumbnails();
    }

    @Test
    public void launchListsTheVideosWhoseFilesExist() throws Exception {
        String clip = addVideo("clip.mp4", 7000, 10);
        String gone = addVideo("gone.mp4", 1000, 10);
        addVideo("long.mp4", 3723000, 20);
        // The file goes before launch while its media store row stays, and the list then shows 2
        // rows, not 3.
        assertTrue(new File(gone).delete());

        VideoChooser vc = launch();

        RecyclerView list = (RecyclerView) vc.findViewById(R.id.lvFiles);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(new File(clip).getName(), text(card(vc, 0), R.id.name));
        assertEquals("0:07", text(card(vc, 0), R.id.size));
        // 3723000 ms is 3723 s: 1 h, 2 min, 3 s.
        assertEquals("1:02:03", text(card(vc, 1), R.id.size));
        assertNotNull(card(vc, 0).findViewById(R.id.icon).getBackground());
        assertNotNull(vc.findViewById(R.id.adView));
        assertTrue(vc.getSupportActionBar().isShowing());
    }

    // Stands in for the device's media store, which serves thumbnails; the fake serves the rest.
    public static class ThumbnailProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets both fields before
         * the provider is used.
         */
        static FakeMediaProvider store;
        static File thumbnail;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return store.query(uri, projection, selection, args, sort);
        }

        @Override
        public String getType(Uri uri) {
            return store.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return store.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return store.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return store.update(uri, values, selection, args);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return store.openFile(uri, mode);
        }

        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts,
                CancellationSignal signal) throws java.io.FileNotFoundException {
            // Every thumbnail request gets the same PNG file, whatever video it asks for.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(thumbnail,
                    ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsAreLoadedShownAndClearedOnBack() throws Exception {
        // The fake store is made under the media authority, then ThumbnailProvider under the same
        // one; it hands every call but thumbnail files to the fake.
        ThumbnailProvider.store = Robolectric.buildContentProvider(FakeMediaProvider.class).create("media").get();
        Robolectric.buildContentProvider(ThumbnailProvider.class).create("media");
        ThumbnailProvider.thumbnail = File.createTempFile("thumb", ".png");
        try (OutputStream out = new FileOutputStream(ThumbnailProvider.thumbnail)) {
            // A blank 8 by 8 PNG, enough to decode into a Bitmap.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String other = addVideo("other.mp4", 8000, 10);
        String clip = addVideo("clip.mp4", 7000, 10);

        VideoChooser vc = launch();
        // Thumbnails load on ThumbLoader's thread, so the test waits up to 10 s for both.
        for (int i = 0; i < 100 && Util.thumbs.size() < 2; i++)
            Thread.sleep(100);
        assertTrue(Util.thumbs.containsKey(clip));
        assertTrue(Util.thumbs.containsKey(other));
        // Both paths have been taken off the queue.
        assertEquals(null, Util.getNextThumbFileName());

        Thread.sleep(700); // the list's timer refreshes it every 500 ms
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = (ImageView) card(vc, 0).findViewById(R.id.icon);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        // Sorting by name rebinds the rows; a video whose thumbnail is not loaded shows its icon.
        Util.thumbs.remove(clip);
        vc.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        photo = (ImageView) card(vc, 0).findViewById(R.id.icon);
        assertEquals(new File(clip).getName(), text(card(vc, 0), R.id.name));
        // With no thumbnail the row has no image and shows the file-type icon as its background.
        assertNull(photo.getDrawable());
        assertNotNull(photo.getBackground());
        // Once it is loaded, the thumbnail replaces the icon.
        Util.thumbs.put(clip, Util.thumbs.get(other));
        vc.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        photo = (ImageView) card(vc, 0).findViewById(R.id.icon);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        assertNull(photo.getBackground());

        // Back empties the thumbnails, clears ThumbLoader.mRun and finishes the activity.
        vc.onBackPressed();
        assertEquals(0, Util.thumbs.size());
        assertFalse(ThumbLoader.mRun);
        assertTrue(vc.isFinishing());
    }

    @Test
    public void sortOrdersByEachKey() throws Exception {
        String b = addVideo("b.mp4", 3000, 10);
        String a = addVideo("a.mp4", 9000, 30);
        String c = addVideo("c.mp4", 1000, 20);
        // By date a is oldest, c next and b newest; by size b is 10 bytes, c 20 and a 30; by
        // duration c, b, a.
        new File(a).setLastModified(1000000000000L);
        new File(b).setLastModified(1300000000000L);
        new File(c).setLastModified(1200000000000L);
        VideoChooser vc = launch();

        // One row per key in the dialog's order: name a to z, duration shortest first, date newest
        // first, size smallest first.
        String[][] expected = { {a, b, c}, {c, b, a}, {b, c, a}, {b, c, a} };
        for (int key = 0; key < 4; key++) {
            vc.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Sort Videos By", dialog.getTitle().toString());
            // The dialog lists Name, Duration, Date and File Size in that order, and the item
            // index picks the key.
            assertEquals(Arrays.asList("Name", "Duration", "Date", "File Size").get(key), dialog.getItems()[key].toString());
            dialog.clickOnItem(key);
            List<String> paths = new ArrayList<String>();
            for (Video v : vc.curFiles)
                paths.add(v.getPath());
            assertEquals(Arrays.asList(expected[key]), paths);
        }
    }
}
