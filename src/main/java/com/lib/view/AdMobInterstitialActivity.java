/*
 * Loads an AdMob interstitial using the unit id from resources and shows it from the load callback
 * as soon as it arrives. Only onCreate does any work; the other lifecycle hooks are empty. Load
 * failures are logged with their error code.
 */
package com.lib.view;

import android.app.Activity;

import com.adslibrary.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lib.common.Constants;
import com.lib.util.MyLibLogger;

public class AdMobInterstitialActivity implements IInterstitialActivity{
    /**
     * Assigned in onCreate and read back by the listener, so a later onCreate replaces the ad the
     * listener acts on.
     */
    private InterstitialAd mInterstitial;

    @Override
    public void onCreate(final Activity activity) {
    	MyLibLogger.i(Constants.TAG, "admob inter oncreate");
    	// Create the interstitial.
        mInterstitial = new InterstitialAd(activity);
        // The ad unit id must be set before loadAd is called.
        mInterstitial.setAdUnitId(activity.getResources().getString(R.string.inter_ad_admob_unit_id));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Show the interstitial as soon as it has loaded.
        mInterstitial.setAdListener(new AdListener() {
        	@Override
            public void onAdLoaded() {
				MyLibLogger.i(Constants.TAG, "admob inter ad loaded");
				// Checks the loaded state again before calling show, since show only displays an
				// ad that has loaded.
				if (mInterstitial.isLoaded()) {
					mInterstitial.show();
				}
        	}
        	
        	@Override
        	public void onAdFailedToLoad(int errorCode) {
        	    super.onAdFailedToLoad(errorCode);
        	    MyLibLogger.e(Constants.TAG, "admob inter ad failed: ", errorCode);
        	}
        	
        	@Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
        // Begin loading the interstitial.
        mInterstitial.loadAd(adRequest);
    }

    @Override
    public void onStart(Activity activity) {
    	
    }
    
    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

}
