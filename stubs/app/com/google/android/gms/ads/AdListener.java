/*
 * Stand-in for AdMob (com.google.android.gms.ads.AdListener): the callbacks the project
 * overrides. Not Google's code.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
