/*
 * Enumerates the four ad SDK choices as constants for the library.
 */
package com.lib.common;

public enum AdSDK {
	AMAZON, MOPUB, ADMOB, MOBFOX
}
