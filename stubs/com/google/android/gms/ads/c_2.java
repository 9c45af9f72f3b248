// Stand-in for the ads SDK's ad size; g is the banner size that main asks for.
package com.google.android.gms.ads;

public class c_2 {

	public static final c_2 g = new c_2();
}
