/*
 * Places a standard-size AdMob banner into the hosting fragment's ad layout and ties the banner to
 * the fragment's lifecycle. onAttach keeps the activity. onActivityCreated uses that activity to
 * find the layout, build the AdView and request an ad. onResume, onPause and onDestroy forward to
 * that AdView, so onActivityCreated must run before any of them.
 */
package com.lib.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.adslibrary.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lib.common.Constants;
import com.lib.util.MyLibLogger;
import com.lib.view.AdFragment;

/**
 * Shows an AdMob banner in the fragment's admain layout once the fragment's views exist, and
 * pauses, resumes and destroys it with the fragment.
 */
public class AdMobBannerAdAdapter implements IFragmentAdapter {

	private Activity mActivity;
	private AdView mAdView;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		MyLibLogger.i(Constants.TAG, "admob banner onActivityCreated");
		// The fragment's container is found by AdFragment's static id, then the ad layout inside
		// it. The fragment's views must therefore already be attached to the activity.
		ViewGroup layout = (ViewGroup) mActivity.findViewById(AdFragment.getFragmentID())
				.findViewById(R.id.adLayout);
		mAdView = new AdView(mActivity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(mActivity.getResources().getString(R.string.banner_ad_admob_unit_id));
		layout.addView(mAdView);
		// The size and unit id are set and the view is added to the layout before the ad request
		// is made.
		mAdView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {
		mAdView.resume();
	}

	@Override
	public void onPause() {
		mAdView.pause();
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroyView() {

	}

	@Override
	public void onDestroy() {
		mAdView.destroy();
	}

	@Override
	public void onDetach() {
		mActivity = null;
	}
}
