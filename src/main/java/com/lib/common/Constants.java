/*
 * Holds shared string keys and the log tag passed to the library's logging calls.
 */
package com.lib.common;

public class Constants {
	public static final String SHARED_PREF_NAME = "com.adslibrary";
	public static final String AD_SDK = "AD_SDK";
	public static final String TAG = "adsLibrary";
}
