package com.renvevel.aiproforremote.manager;

import android.util.SparseArray;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.factory.MainFragmentFactory;

/**
 * Shows the main screen's pages in one container. Each index's page is made once by
 * MainFragmentFactory and kept; showing it hides the page shown before.
 */
public class MainFragmentManager {

	private MainFragmentManagerInterface mainFragmentManagerInterface;
	private FragmentManager fragmentManager;
	private int containerViewId;
	private SparseArray<MainFragment> fragments = new SparseArray<MainFragment>();
	private MainFragment curFragment;

	public MainFragmentManager(MainFragmentManagerInterface mainFragmentManagerInterface) {
		this.mainFragmentManagerInterface = mainFragmentManagerInterface;
	}

	public void SetFragmentManager(FragmentManager fragmentManager, int containerViewId) {
		this.fragmentManager = fragmentManager;
		this.containerViewId = containerViewId;
	}

	/**
	 * Shows the page of MainFragmentFactory's index; an index without a page is ignored.
	 */
	public void addFragment(int index) {
		MainFragment fragment = fragments.get(index);
		if (fragment == null) {
			fragment = MainFragmentFactory.getFunctionItem(index);
			if (fragment == null) {
				return;
			}
			fragments.put(index, fragment);
		}
		if (fragment == curFragment) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (curFragment != null) {
			curFragment.hideFragment();
			transaction.hide(curFragment);
		}
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(containerViewId, fragment);
		}
		// Now, so the page is attached to the activity when showFragment runs.
		transaction.commitNow();
		curFragment = fragment;
		fragment.showFragment();
		mainFragmentManagerInterface.setTitle(fragment.getTitle());
	}
}
