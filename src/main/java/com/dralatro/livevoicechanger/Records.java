/*
 * Lists the .wav files in the recordings folder, sorted by name, and plays the one tapped. A
 * single MediaPlayer serves every tap for the life of the activity and is released when the
 * activity is destroyed.
 */
package com.dralatro.livevoicechanger;

import android.app.ListActivity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Records extends ListActivity {

	private MediaPlayer player = new MediaPlayer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> names = new ArrayList<String>();
		// list() gives null when the folder is missing or unreadable, and the list then stays
		// empty.
		String[] files = new File(AppPaths.recordDir).list();
		if (files != null) {
			for (String name : files) {
				if (name.endsWith(".wav")) {
					names.add(name);
				}
			}
		}
		Collections.sort(names);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// reset puts the player back in its idle state, the only state in which setDataSource
			// is allowed, so a later tap can replace the file that is playing.
			player.reset();
			player.setDataSource(AppPaths.recordDir + l.getItemAtPosition(position));
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		player.release();
	}
}
