/*
 * Two shared folder paths on external storage: the recordings folder and its sounds subfolder.
 */
package com.dralatro.livevoicechanger;

import android.os.Environment;

public class AppPaths {

	public static String recordDir = Environment.getExternalStorageDirectory().getPath() + "/AppMaker/LiveVoiceChanger/";

	public static String soundDir = recordDir + "sounds/";
}
