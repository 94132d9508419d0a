package com.renvevel.aiproforremote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Page of the camera's event videos as a pull-to-refresh list.
 * PreviewAdapter.setFragmentEmergency(this) reads its rows through myPullRefreshListView; nothing
 * in the app opens this page yet.
 */
public class PreviewEmergencyTitle extends Fragment {
	public PullToRefreshListView myPullRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myPullRefreshListView = new PullToRefreshListView(getActivity());
		return myPullRefreshListView;
	}
}
