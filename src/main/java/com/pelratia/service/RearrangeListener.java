/*
 * Callback told that an item moved from position from to position to.
 */
package com.pelratia.service;

public interface RearrangeListener{
	public void onRearrange(int from, int to);
	
}
