/*
 * Sends one GET request, on a background thread, to the URL given to setUrl and ignores the
 * answer.
 */
package com.dralatro.livevoicechanger;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class SetupPingTask extends AsyncTask<Void, Void, Void> {

	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Asking for the response code is what makes the request actually go out.
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			// the answer and any failure are ignored
		}
		return null;
	}
}
