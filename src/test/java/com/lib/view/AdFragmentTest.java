/*
 * Robolectric tests of AdFragment hosted the way HostActivity adds it, into android.R.id.content.
 * With a Play services package installed, the banner loads into the ad layout, the fragment
 * records its container id and no dialog appears. Destroying the host then leaves the banner with
 * no children. Without that package, an error dialog appears on resume and is not shown again
 * while it is up. After it is dismissed, the next resume shows it again.
 */
package com.lib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import com.adslibrary.R;
import com.lib.util.LibUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

	/** README's example. */
	public static class HostActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getFragmentManager().beginTransaction().add(android.R.id.content, new AdFragment()).commit();
		}
	}

	@Before
	public void noDialogYet() {
		// errorDialogShowing is static and outlives a single test, so it is reset before each
		// test. Otherwise a value left by an earlier test could change whether the error dialog
		// appears.
		ReflectionHelpers.setStaticField(LibUtil.class, "errorDialogShowing", false);
	}

	private static void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		// Installing a package under the Play services name is what these tests use to make Play
		// services present; the second test leaves it out.
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	@Test
	public void theBannerLoadsInTheHostAndGoesWithTheFragment() {
		installPlayServices();
		ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
		// Runs the queued main-thread work so the banner's child view exists before it is counted.
		ShadowLooper.idleMainLooper();
		assertEquals(android.R.id.content, AdFragment.getFragmentID());
		ViewGroup adLayout = (ViewGroup) host.get().findViewById(R.id.adLayout);
		ViewGroup banner = (ViewGroup) adLayout.getChildAt(0);
		assertEquals(1, banner.getChildCount());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// Drives the host through another pause and resume, then down to destroy, after which the
		// banner must hold no children.
		host.pause().resume().pause().stop().destroy();
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void withoutPlayServicesTheErrorDialogShowsOnceWhileItIsUp() {
		ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
		// setup already resumed once and showed the first dialog; this second resume must not add
		// another while that one is still showing.
		host.pause().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.dismiss();
		// The dismissal's queued callbacks are run before the next resume, which is then expected
		// to show a second dialog.
		ShadowLooper.idleMainLooper();
		host.pause().resume();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
