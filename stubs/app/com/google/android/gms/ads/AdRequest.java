/*
 * Stand-in for AdMob (com.google.android.gms.ads.AdRequest): an empty request. Not Google's code.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
