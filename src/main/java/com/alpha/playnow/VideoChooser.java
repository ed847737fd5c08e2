/*
 * Lists the device's videos from the media store in a RecyclerView and runs per-video actions
 * (preview, sort, rename, delete, share, play) on them. onCreate calls showFiles, which queries
 * the store with getVideoList and passes the result to setFolder, which keeps only files that
 * exist on disk in curFiles and builds the adapter over that list. Every action mutates curFiles
 * in place and then notifies the adapter. While the activity is resumed, a timer posts
 * refreshFiles to the main thread every 500 ms so that newly loaded thumbnails are redrawn.
 */
package com.alpha.playnow;

import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class VideoChooser extends ActionBarActivity {
	public static final String TAG = "FileHider";

	/**
	 * Backing list shared with the adapter, so adapter positions index straight into it. Sort,
	 * rename and delete change it in place and must notify the adapter afterwards.
	 */
	ArrayList<Video> curFiles = new ArrayList<Video>();
	RecyclerView fileView;
	FileListAdapter adapter;
	App application;
	/**
	 * A new timer is created in each onResume, because a java.util.Timer cannot schedule tasks
	 * again once it has been cancelled in onPause.
	 */
	Timer timer;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// show the app icon
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);

		fileView = (RecyclerView) findViewById(R.id.lvFiles);
		// improve performance by setting it non changing
		fileView.setHasFixedSize(true);
		// add layout manager
		fileView.setLayoutManager(new LinearLayoutManager(this));
		fileView.addOnItemTouchListener(new RecyclerItemClickListener(this,
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// A tap opens a preview rather than playing the video; playing goes
						// through the item menu instead.
						preview(curFiles.get(position).getPath());
					}
				}));

		application = (App) getApplication();
		new ThumbLoader(this);
		showFiles();

		// Created on the main thread, so runnables posted by refreshFiles run there. It is set
		// only after showFiles, but the timer that uses it starts in onResume, which comes after
		// onCreate.
		handler = new Handler();
		loadAd();
	}

	void loadAd() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_chooser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_sort)
			showSort();
		return super.onOptionsItemSelected(item);
	}

	void refreshFiles() {

		// The timer fires on a background thread, so the adapter is only notified from the
		// handler's thread. The flag is cleared only once it is seen set, just before the refresh,
		// so a thumbnail loaded at any time is shown by this tick or the next.
		handler.post(new Runnable() {
			public void run() {
				// If the flag is set while Util.thumbs is still empty, it stays set until a
				// thumbnail appears.
				if (adapter != null && Util.thumbs.size() > 0
						&& ThumbLoader.thumbLoaded) {
					ThumbLoader.thumbLoaded = false;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		timer = new Timer();
		// First run after 500 ms, then every 500 ms, on the timer's own thread rather than the UI
		// thread.
		timer.schedule(new TimerTask() {
			public void run() {
				refreshFiles();
			}
		}, 500, 500);
		if (adView != null)
			adView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
		if (adView != null)
			adView.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling. It clears the thumbnail cache and sets
		// ThumbLoader.mRun to false.
		Util.cleanThumbnails();
		ThumbLoader.mRun = false;
	}

	void showFiles() {
		setFolder(getVideoList());

	}

	/**
	 * Projection order fixes the column indexes: 0 is the file path and 1 is the duration in the
	 * store's units. With no selection and no sort order, every external video row is returned in
	 * the store's order. loadInBackground runs synchronously on the calling thread, which is the
	 * UI thread when called from onCreate. A null cursor gives an empty list.
	 */
	public ArrayList<Video> getVideoList() {
		ArrayList<Video> al = new ArrayList<Video>();

		// which video properties are we querying

		CursorLoader cursorLoader = new CursorLoader(this,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DURATION }, null, null, null);
		Cursor c = cursorLoader.loadInBackground();

		if (c != null) {
			while (c.moveToNext()) {
				al.add(new Video(c.getString(0), c.getLong(1)));
				Log.i("VIDEO " + c.getString(0), c.getLong(1) + "");
			}
			c.close();
		} else
			Log.i("No VIDEO", "Cursor null");

		return al;
	}

	/**
	 * Store rows whose path is no longer on disk are dropped. Each kept path is also registered
	 * through Util.addNewFile. A new adapter is built on every call.
	 */
	void setFolder(ArrayList<Video> list) {
		curFiles.clear();

		for (Video file : list) {
			if (new File(file.getPath()).exists()) {
				curFiles.add(file);
				Util.addNewFile(file.getPath());
			}
		}

		adapter = new FileListAdapter(curFiles, this);
		fileView.setAdapter(adapter);
	}

	AdView adView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null)
			adView.destroy();
	}

	void preview(String path) {
		PreviewDialog preview = new PreviewDialog(this, path);
		preview.show();
	}

	void selectFile(String path) {
		Intent intent = new Intent(getBaseContext(), Player.class);
		intent.putExtra("VIDEO_PATH", path);
		startActivity(intent);
	}

	/**
	 * The key comes from the sort dialog labels. Name, Duration and File Size sort ascending; Date
	 * is compared v2 against v1, so it sorts descending (dates 100 and 200 put 200 first). Any
	 * other string falls back to Name.
	 */
	public class VideoComparator implements Comparator<Video> {
		String type = "Name";

		public VideoComparator(String type) {
			this.type = type;
		}

		@Override
		public int compare(Video v1, Video v2) {

			return type.equals("Name") ? v1.getName().compareTo(v2.getName())
					: type.equals("Duration") ? Long.valueOf(v1.getDuration())
							.compareTo(v2.getDuration()) : type
							.equals("File Size") ? Long.valueOf(v1.getSize())
							.compareTo(v2.getSize()) : type.equals("Date") ? Long
							.valueOf(v2.getDate()).compareTo(v1.getDate()) : v1
							.getName().compareTo(v2.getName());
		}
	}

	/**
	 * Sorts the shared list in place, so notifying the adapter is enough to redraw it.
	 */
	void sort(CharSequence how) {
		Collections.sort(curFiles, new VideoComparator(how.toString()));
		fileView.getAdapter().notifyDataSetChanged();
		Log.i(TAG, "Sort by " + how);
	}

	/**
	 * Requests a scan through MediaScannerConnection and also broadcasts the scan intent. The
	 * completion callback only logs.
	 */
	public void reScan(String path) {
		MediaScannerConnection.scanFile(this, new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("onScanCompleted", path);
					}
				});
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.fromFile(new File(path))));
	}

	/**
	 * pos is captured when the dialog opens, and only the positive button deletes.
	 */
	void askDelete(final int pos) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					delete(pos);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete Video ?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("Cancel", dialogClickListener).show();
	}

	void renameVideo(final int pos, final String nameNew) {
		final Video v = curFiles.get(pos);
		File f = new File(v.getPath());
		// The new name is resolved in the same folder. On failure nothing is changed and only a
		// toast is shown.
		if (!f.renameTo(new File(f.getParent(), nameNew))) {
			Toast.makeText(this, "Rename failed", Toast.LENGTH_LONG).show();
			return;
		}
		// The old path, which is now missing, and the new path are both rescanned so the store can
		// drop the old entry and add the new one.
		reScan(v.getPath());
		reScan(new File(f.getParent(), nameNew).getAbsolutePath());
		Log.i(TAG, "rename " + new File(f.getParent(), nameNew).getAbsolutePath());
		// The Video object is updated in place, so the list order and position stay the same.
		v.setPath(new File(f.getParent(), nameNew).getAbsolutePath());
		fileView.getAdapter().notifyDataSetChanged();
	}

	void rename(final int pos) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			Toast.makeText(this,
					"Rename option available only on Android Lillipop and above!",
					Toast.LENGTH_LONG).show();
			return;
		}
		final Video v = curFiles.get(pos);
		final String name = new File(v.getPath()).getName();
		// position of the extension; names without one keep the whole name
		final int dot = name.lastIndexOf('.') < 0 ? name.length() : name
				.lastIndexOf('.');
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter Name");
		final EditText input = new EditText(this);
		alert.setView(input);
		// The field is prefilled without the extension. For "clip.mp4", dot is 4 and the field
		// shows "clip"; entering "trip" renames the file to "trip.mp4". For "clip", which has no
		// dot, dot is 4 and no extension is appended.
		input.setText(name.subSequence(0, dot));
		alert.setPositiveButton("RENAME",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						// Only a completely empty entry is rejected; the text is not trimmed.
						if (!TextUtils.isEmpty(value)) {
							renameVideo(pos, value + name.substring(dot));
						} else
							Toast.makeText(VideoChooser.this, "Invalid Name",
									Toast.LENGTH_LONG).show();
					}
				});

		alert.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		alert.show();
	}

	void delete(int pos) {
		Video v = curFiles.get(pos);
		File f = new File(v.getPath());
		// A failed delete is reported only if the file still exists. A file that was already gone
		// counts as deleted and is removed from the list.
		if (!f.delete() && f.exists()) {
			Toast.makeText(this, "Delete failed", Toast.LENGTH_LONG).show();
			return;
		}
		curFiles.remove(pos);
		fileView.getAdapter().notifyDataSetChanged();
		reScan(v.getPath());
	}

	void share(int pos) {
		Video v = curFiles.get(pos);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(v.getPath())));

		startActivity(Intent.createChooser(intent, "Share via"));
		Log.i(TAG, "share" + v.getName());
	}

	void play(int pos) {
		Video v = curFiles.get(pos);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v
					.getPath()));
			// setDataAndType replaces the data set by the constructor with a file URI and adds the
			// video MIME type. Any exception while starting the chooser is ignored.
			intent.setDataAndType(Uri.fromFile(new File(v.getPath())),
					"video/*");
			startActivity(Intent.createChooser(intent, "Play using"));
		} catch (Exception e) {
		}

	}

	/**
	 * Unrecognised ids do nothing.
	 */
	void menuItemClicked(int id, int pos) {
		if (id == R.id.menu_Delete)
			askDelete(pos);
		else if (id == R.id.menu_Rename)
			rename(pos);
		else if (id == R.id.menu_Play)
			play(pos);
		else if (id == R.id.menu_Share)
			share(pos);
	}

	void showSort() {
		// These labels are also the comparator keys, so they must match the strings tested in
		// VideoComparator.
		final CharSequence[] items = { "Name", "Duration", "Date", "File Size" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sort Videos By");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				sort(items[item]);
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void menuItemClicked(View v, int id) {
		// Converts the row view into its adapter position before dispatching to the position-based
		// overload.
		int itemPosition = fileView.getChildPosition(v);
		menuItemClicked(id, itemPosition);
	}
}
