/*
 * Robolectric tests of LibUtil.displayInterstitialAd called on the application context, with and
 * without a connected network. With a network, the call starts InterstitialAdActivity. That
 * activity is finishing right after setup, yet an ad dialog appears once the main looper runs.
 * Without a network, no activity starts and a toast reports the missing connection.
 */
package com.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.lib.view.InterstitialAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibUtilTest {

	@Test
	public void withANetworkTheInterstitialLoadsAndShows() {
		Context app = RuntimeEnvironment.getApplication();
		LibUtil.displayInterstitialAd(app);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());

		InterstitialAdActivity activity = Robolectric.buildActivity(InterstitialAdActivity.class, started).setup().get();
		// The activity finishes during setup, but the dialog it arranged is still expected to show
		// afterwards.
		assertTrue(activity.isFinishing());
		// Runs the work queued on the main looper so the ad dialog is shown before it is looked
		// up.
		ShadowLooper.idleMainLooper();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		assertEquals("Ad", ((TextView) ad.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void withoutANetworkItShowsTheToast() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network type the connectivity shadow reports is replaced by a disconnected entry.
		// Whichever type LibUtil checks, it sees no connection.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
		LibUtil.displayInterstitialAd(app);

		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("Internet not connected!", ShadowToast.getTextOfLatestToast());
	}
}
