/*
 * Shows the app name, the version read from the package manager and a short description in one
 * text view built in code.
 */
package com.dralatro.livevoicechanger;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class aboutcls extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView text = new TextView(this);
		text.setText(getString(R.string.app_name) + " " + version + "\n\nRecord up to 20 seconds of your voice, then hear it with one of ten effects and save it.");
		setContentView(text);
	}
}
