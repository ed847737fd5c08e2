/*
 * Robolectric tests of what a row of VideoChooser's list does: a tap opens a PreviewDialog that
 * plays and seeks, and the row's menu deletes, renames, plays or shares the video. The helpers
 * drive the UI the way a user would: tap() sends a down and an up motion event to the list at a
 * view's centre, pick() opens the row's popup menu and clicks one of its items, and chosen()
 * checks a chooser intent and unwraps the intent it carries. Videos are put into the media store
 * with VideoChooserTest's helpers before launch(). Thumbnail state in ThumbLoader and Util is
 * static, so it is reset after each test.
 */
package com.alpha.playnow;

import static com.alpha.playnow.VideoChooserTest.addVideo;
import static com.alpha.playnow.VideoChooserTest.card;
import static com.alpha.playnow.VideoChooserTest.launch;
import static com.alpha.playnow.VideoChooserTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardActionsTest {
    /**
     * Util's maps and ThumbLoader.mRun are static and outlive the activity, so they are reset here
     * to keep one test's thumbnails and queue from reaching the next.
     */
    @After
    public void stopLoader() {
        ThumbLoader.mRun = false;
        Util.cleanThumbnails();
    }

    // A finger's tap at the middle of the view, sent to the list as the screen would.
    static void tap(VideoChooser vc, View view) {
        View list = vc.findViewById(R.id.lvFiles);
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Coordinates are made relative to the list, which is what its touch listener gets: a view
        // at window x 100 and 40 wide, in a list at x 20, gives x = 100 - 20 + 20 = 100.
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one spot make a single tap, which
        // RecyclerItemClickListener's gesture detector reports through onSingleTapUp.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click handlers post their work to the main looper, so it is run before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Opens the card's menu with its button and picks the item at that place.
    static void pick(VideoChooser vc, int position, int item) {
        card(vc, position).findViewById(R.id.Menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu is shown as a new window, so the last view the window manager holds is
        // that menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(vc.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        // The item index serves as both the child and the list position; pick(vc, 0, 1), for
        // example, chooses the second entry.
        menu.performItemClick(menu.getChildAt(item), item, menu.getItemIdAtPosition(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null when there is
     * none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    static Intent chosen(VideoChooser vc, String title) {
        // The app wraps its intent in a chooser; the title tells which action it came from, and
        // the real intent travels as EXTRA_INTENT.
        Intent chooser = shadowOf(vc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void tapOpensPreviewThatPlaysSeeksAndOffersPlayers() throws Exception {
        addVideo("first.mp4", 5000, 10);
        String clip = addVideo("clip.mp4", 60000, 10);
        // Gives the shadow player a 60000 ms duration for the clip, so the preview can prepare it
        // and size its seek bar.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoChooser vc = launch();

        // The menu button is clickable, so RecyclerItemClickListener ignores a tap on it and no
        // preview opens.
        tap(vc, card(vc, 0).findViewById(R.id.Menu));
        assertNull(ShadowDialog.getLatestDialog());
        tap(vc, card(vc, 1));
        PreviewDialog preview = (PreviewDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertEquals(new File(clip).getName(), shadowOf(preview).getTitle().toString());
        assertEquals(60000, preview.progress.getMax());
        assertTrue(preview.mp.isPlaying());

        // Advancing the looper by 2 s moves the player on, but the preview's seek bar is moved by
        // another thread, so the test polls for up to 5 s of real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 50 && preview.progress.getProgress() < 2000; i++)
            Thread.sleep(100); // the dialog's observer thread moves the seek bar
        assertTrue(preview.progress.getProgress() >= 2000);
        int before = preview.mp.getCurrentPosition();
        // A right-arrow key moves a seek bar by its key increment, by default a twentieth of its
        // max: 60000 / 20 = 3000 ms, at least the 2500 checked below.
        preview.progress.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.mp.getCurrentPosition() >= before + 2500);

        preview.findViewById(R.id.butPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Play closes the preview and offers the same Play using chooser as the row's menu.
        assertFalse(preview.isShowing());
        Intent view = chosen(vc, "Play using");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.fromFile(new File(clip)), view.getData());
    }

    @Test
    public void cancelBackAndAnUnknownFileCloseThePreview() throws Exception {
        addVideo("clip.mp4", 60000, 10);
        // A device's player refuses stop() on a player that never got prepared.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        VideoChooser vc = launch();

        // Cancel closes the first preview; the card is then tapped again to open a new one for the
        // back key.
        tap(vc, card(vc, 0));
        PreviewDialog preview = (PreviewDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.findViewById(R.id.butCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preview.isShowing());

        tap(vc, card(vc, 0));
        preview = (PreviewDialog) ShadowDialog.getLatestDialog();
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preview.isShowing());
        // Neither cancel nor back starts another activity.
        assertNull(shadowOf(vc).getNextStartedActivity());
    }

    @Test
    public void deleteAsksAndOnlyYesDeletes() throws Exception {
        String clip = addVideo("clip.mp4", 7000, 10);
        String other = addVideo("other.mp4", 7000, 10);
        VideoChooser vc = launch();

        // Menu item 0 is delete; it asks first instead of deleting right away.
        pick(vc, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Video ?", shadowOf(ask).getMessage().toString());
        // No leaves the file and both rows in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(clip).exists());
        assertEquals(2, vc.adapter.getItemCount());

        pick(vc, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(clip).exists());
        assertEquals(1, vc.adapter.getItemCount());
        assertEquals(new File(other).getName(), text(card(vc, 0), R.id.name));
        // The media scanner is told about the deleted path so the media store can drop it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip));
    }

    /**
     * Picks menu item 1, rename; the dialog's own view is an EditText that opens holding expected,
     * the current name without its extension, and then gets typed and confirmed.
     */
    static void rename(VideoChooser vc, int position, String expected, String typed) {
        pick(vc, position, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter Name", shadowOf(ask).getTitle().toString());
        EditText input = (EditText) shadowOf(ask).getView();
        assertEquals(expected, input.getText().toString());
        input.setText(typed);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesAnEmptyName() throws Exception {
        String clip = addVideo("clip.mp4", 7000, 10);
        String base = new File(clip).getName().replace(".mp4", "");
        VideoChooser vc = launch();

        // An empty name is refused with a toast and the file stays where it was.
        rename(vc, 0, base, "");
        assertEquals("Invalid Name", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(clip).exists());

        // The .mp4 extension is kept, so typing holiday gives holiday.mp4, and both the old and
        // new paths go to the media scanner.
        rename(vc, 0, base, "holiday");
        File renamed = new File(new File(clip).getParent(), "holiday.mp4");
        assertFalse(new File(clip).exists());
        assertTrue(renamed.exists());
        assertEquals("holiday.mp4", text(card(vc, 0), R.id.name));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(renamed.getAbsolutePath()));

        // A name with a slash points into a folder that doesn't exist; the rename fails with a
        // toast and the row keeps its path.
        rename(vc, 0, "holiday", "missing/folder");
        assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
        assertTrue(renamed.exists());
        assertEquals(renamed.getAbsolutePath(), vc.curFiles.get(0).getPath());

        // A file without an extension keeps none: noext renamed to plain gives plain.
        assertTrue(renamed.renameTo(new File(renamed.getParent(), "noext")));
        vc.curFiles.get(0).setPath(new File(renamed.getParent(), "noext").getPath());
        rename(vc, 0, "noext", "plain");
        assertTrue(new File(renamed.getParent(), "plain").exists());
    }

    @Test
    public void playAndShareOfferChoosers() throws Exception {
        String clip = addVideo("clip.mp4", 7000, 10);
        VideoChooser vc = launch();

        // Items 2 and 3 are play and share; each goes through a chooser with its own title.
        pick(vc, 0, 2);
        Intent view = chosen(vc, "Play using");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.fromFile(new File(clip)), view.getData());

        pick(vc, 0, 3);
        Intent send = chosen(vc, "Share via");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(clip)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
