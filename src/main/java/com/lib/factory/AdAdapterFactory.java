/*
 * Supplies the fragment ad adapter: each call builds a new AdMob banner adapter, logs its class
 * name and returns it.
 */
package com.lib.factory;

import com.lib.adapters.AdMobBannerAdAdapter;
import com.lib.adapters.IFragmentAdapter;
import com.lib.common.Constants;
import com.lib.util.MyLibLogger;

public class AdAdapterFactory {
	public static IFragmentAdapter getAdAdapterInstance() {
		IFragmentAdapter adapter = new AdMobBannerAdAdapter();
		MyLibLogger.i(Constants.TAG, "ad factory ", adapter.getClass().getName());
		return adapter;
	}
}
