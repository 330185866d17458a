/*
 * Lets the user walk folders on external storage and pick a sound file. show refills two parallel
 * lists, files and the names the adapter displays, for one folder, and keeps that folder in dir so
 * that the Back key and the ".." row can go up. A tap on a folder opens it and a tap on a file
 * returns its path.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses external storage for a sound file. Picking one returns RESULT_OK with its absolute path
 * in the "file_chooser" extra; leaving returns RESULT_CANCELED.
 */
public class FileChooserActivity extends BaseActivity {
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	private static final String[] SOUNDS = {".mp3", ".wav", ".amr", ".ogg", ".m4a", ".aac"};
	/**
	 * Top of the browsable tree; neither ".." nor Back goes above it.
	 */
	private final File root = Environment.getExternalStorageDirectory();
	private File dir;
	/**
	 * Parallel to names: names[i] is the label shown for files[i], so the two must always change
	 * together.
	 */
	private final List<File> files = new ArrayList<File>();
	private final List<String> names = new ArrayList<String>();
	/**
	 * Wraps names directly, so after the lists change it needs notifyDataSetChanged to redraw.
	 */
	private ArrayAdapter<String> adapter;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_list);
		title = (TextView) findViewById(R.id.main_head_title);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.pick_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position maps straight into files, which only holds because show fills
				// both lists in step.
				File f = files.get(position);
				if (f.isDirectory()) {
					show(f);
				} else {
					setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_CHOOSER, f.getAbsolutePath()));
					finish();
				}
			}
		});
		// Starts at the storage root, which sets dir before onKeyDown can read it.
		show(root);
	}

	/** Lists the folders and sound files of d, with ".." to go up while below the storage root. */
	private void show(File d) {
		dir = d;
		title.setText(d.getAbsolutePath());
		files.clear();
		names.clear();
		// Below the root, index 0 is ".." pointing to the parent folder.
		if (!d.equals(root)) {
			files.add(d.getParentFile());
			names.add("..");
		}
		// listFiles returns null for an unreadable folder, which leaves an empty list apart from
		// "..".
		File[] children = d.listFiles();
		if (children != null) {
			// Sorts by File's natural order, which compares path names.
			Arrays.sort(children);
			for (File f : children) {
				if (f.isHidden()) {
					continue;
				}
				if (f.isDirectory()) {
					files.add(f);
					names.add(f.getName() + "/");
				} else {
					for (String ext : SOUNDS) {
						// Lowercasing makes the match case-insensitive, so "Song.MP3" counts as a
						// sound file; other files are not listed.
						if (f.getName().toLowerCase().endsWith(ext)) {
							files.add(f);
							names.add(f.getName());
							break;
						}
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back climbs one folder at a time; at the root it falls through to the default, which
		// closes the activity without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK && !dir.equals(root)) {
			show(dir.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
