package com.lib.adapters;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lifecycle calls an ad implementation receives from AdFragment, in the fragment's order.
 */
public interface IFragmentAdapter {

	void onAttach(Activity activity);
	void onCreate(Bundle savedInstanceState);
	void onActivityCreated(Bundle bundle);
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroyView();
	void onDestroy();
	void onDetach();
}
