/*
 * Hosts a banner ad as a fragment by passing each lifecycle callback on to an adapter obtained
 * from AdAdapterFactory in onAttach. The adapter must exist before any later callback, since
 * onCreate through onDetach call it directly. onResume also runs the Play services check before
 * the adapter resumes. The id of the most recently created fragment is kept in a static field,
 * which getFragmentID reads.
 */
package com.lib.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adslibrary.R;
import com.lib.adapters.IFragmentAdapter;
import com.lib.common.Constants;
import com.lib.factory.AdAdapterFactory;
import com.lib.util.LibUtil;
import com.lib.util.MyLibLogger;

public class AdFragment extends Fragment {

	private IFragmentAdapter mFragmentAdapter;
	/**
	 * Static, so it is shared by all instances and holds the id of the latest AdFragment to run
	 * onCreate; it stays 0 until the first onCreate.
	 */
	private static int mFragmentID = 0;
	

	/**
	 * @return Get fragment id.
	 */
	public static int getFragmentID() { return mFragmentID; }
	
	@Override
	public void onAttach(Activity activity) {
		MyLibLogger.i(Constants.TAG, "AdFragment onAttach ");
		// Creates a new adapter on every attach, before super.onAttach, so it is ready for each
		// callback that follows.
		mFragmentAdapter = AdAdapterFactory.getAdAdapterInstance();
		mFragmentAdapter.onAttach(activity);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getId() gives the layout android:id or the container view id the fragment was added
		// with.
		mFragmentID = getId();
		MyLibLogger.i(Constants.TAG, "AdFragment onCreate ");
		mFragmentAdapter.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		MyLibLogger.i(Constants.TAG, "AdFragment onCreateView ");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.admain, container, false);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		MyLibLogger.i(Constants.TAG, "AdFragment onActivityCreated ");
		mFragmentAdapter.onActivityCreated(bundle);
		super.onActivityCreated(bundle);
	}

	@Override
	public void onStart() {
		MyLibLogger.i(Constants.TAG, "AdFragment onStart");
		mFragmentAdapter.onStart();
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLibLogger.i(Constants.TAG, "AdFragment onResume ");
		// Runs the Play services check before the adapter resumes; getActivity() is available here
		// because the fragment is attached.
		LibUtil.checkGoogleplayVersion(getActivity());
		mFragmentAdapter.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		MyLibLogger.i(Constants.TAG, "AdFragment onPause");
		mFragmentAdapter.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		MyLibLogger.i(Constants.TAG, "AdFragment onStop");
		mFragmentAdapter.onStop();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLibLogger.i(Constants.TAG, "AdFragment onDestroyView");
		mFragmentAdapter.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLibLogger.i(Constants.TAG, "AdFragment onDestroy");
		mFragmentAdapter.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLibLogger.i(Constants.TAG, "AdFragment onDetach");
		mFragmentAdapter.onDetach();
		super.onDetach();
	}

}
