// Stand-in for the ads SDK's banner view: an empty view that loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	// ad unit
	public void a(String adUnitId) {
	}

	// ad size
	public void a(c_2 size) {
	}

	// load
	public void a(b_2 request) {
	}

	// pause
	public void b() {
	}

	// resume
	public void c() {
	}

	// destroy
	public void a() {
	}
}
