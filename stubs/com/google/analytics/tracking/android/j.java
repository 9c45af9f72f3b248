// Stand-in for the analytics SDK's tracker: activity start and stop are not reported anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class j {

	private static j instance = new j();

	public static j a() {
		return instance;
	}

	public void a(Activity activity) {
	}

	public void b(Activity activity) {
	}
}
