/*
 * Lifecycle hooks an interstitial provider implements, each receiving the host activity.
 */
package com.lib.view;

import android.app.Activity;

public interface IInterstitialActivity {

	void onCreate(Activity activity);
	void onStart(Activity activity);
	void onResume(Activity activity);
	void onPause(Activity activity);
    void onStop(Activity activity);
	void onDestroy(Activity activity);
}
