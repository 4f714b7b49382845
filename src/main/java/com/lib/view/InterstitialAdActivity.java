/*
 * A borderless host activity that starts an AdMob interstitial load and then finishes itself at
 * once; the ad is shown later from the load callback.
 */
package com.lib.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.lib.common.Constants;
import com.lib.util.MyLibLogger;

public class InterstitialAdActivity extends Activity {
	IInterstitialActivity mInterstitialActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These two flags let touches outside the window pass to the windows behind it and report
		// outside touches to this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
				 WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		showAdMob();
	}
	
	private void showAdMob() {
		MyLibLogger.i(Constants.TAG, "InterstitialAdActivity showAdMob ");
		mInterstitialActivity = new AdMobInterstitialActivity();
		mInterstitialActivity.onCreate(this);
		// The overridden finish calls onDestroy on the provider, and the activity's own onDestroy
		// calls it again later.
		finish();
	}
	
    @Override
    protected void onDestroy() {
    	mInterstitialActivity.onDestroy(this);
    	super.onDestroy();
    }
    
    @Override
    public void finish() {
    	mInterstitialActivity.onDestroy(this);
    	super.finish();
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
