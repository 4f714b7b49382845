/*
 * Static helpers for showing ads. One launches the interstitial activity only when some network
 * reports a connected state, and otherwise shows a toast. The other checks Google Play services
 * and shows the error dialog at most once at a time, guarded by a shared static flag.
 */
package com.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lib.common.Constants;
import com.lib.view.InterstitialAdActivity;

public class LibUtil {
	/**
	 * Shared across calls: it is set when the Play services error dialog is shown and cleared when
	 * that dialog is dismissed, so repeated checks do not stack dialogs.
	 */
	private static boolean errorDialogShowing = false;

	public static void displayInterstitialAd(Context context) {
		MyLibLogger.i(Constants.TAG, "displayInterstitialAd called ");
		boolean isNetAvail = isConnectingToInternet(context);
		if (isNetAvail) {
			Intent intent = new Intent(context, InterstitialAdActivity.class);
			// NEW_TASK is needed because the passed context may not be an Activity, and Android
			// refuses to start an activity from a non-Activity context without it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "Internet not connected!", Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isConnectingToInternet(Context context) {
		boolean isConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				// Returns true at the first network in the CONNECTED state; a null or empty array
				// leaves the result false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						isConnected = true;
						break;
					}
				}
			}
		}
		return isConnected;
	}

	public static void checkGoogleplayVersion(Activity context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		MyLibLogger.d(Constants.TAG, "GoogleplayVersion resultCode: ", resultCode);
		if (resultCode != ConnectionResult.SUCCESS) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, context, 1);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					errorDialogShowing = false;
				}
			});

			// While a dialog is still up, a newly built one is dropped rather than shown; the
			// dismiss listener above resets the flag.
			if (!errorDialogShowing) {
				errorDialogShowing = true;
				dialog.show();
			}
		}
	}
}
