/*
 * Asks for a name and moves the file at path into the recordings folder as that name plus ext. The
 * dialog stays open until a name that is not blank is given.
 */
package com.dralatro.livevoicechanger.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dralatro.livevoicechanger.AppPaths;

import java.io.File;

public class SaveDialog {

	private Activity activity;
	private String path;
	private String ext;

	public SaveDialog(Activity activity, String path, String ext) {
		this.activity = activity;
		this.path = path;
		this.ext = ext;
	}

	public void show() {
		final EditText nameText = new EditText(activity);
		// A null listener here still makes the dialog create the Save button, which gets its real
		// listener once the dialog is shown.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Save as").setView(nameText).setPositiveButton("Save", null).create();
		dialog.show();
		// Set after show, so that an empty name leaves the dialog open
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so a name of only spaces counts as empty; for
				// example, "mine" with ext ".wav" becomes mine.wav.
				String name = nameText.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(activity, "Please enter a name", Toast.LENGTH_SHORT).show();
					return;
				}
				new File(path).renameTo(new File(AppPaths.recordDir + name + ext));
				Toast.makeText(activity, "Saved as " + name + ext, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
}
