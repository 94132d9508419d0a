package com.renvevel.aiproforremote.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's pages. initMember() runs once in onCreate; onCreateView inflates
 * getLayoutViewId() into mView, then runs findWidget(), initWidget() and initOther().
 * MainFragmentManager calls showFragment() and hideFragment() as it switches pages.
 */
public abstract class MainFragment extends Fragment {

	protected View mView;
	private String title = "";

	public MainFragment() {
	}

	public MainFragment(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public abstract int getLayoutViewId();

	/** 初始化成员变量 */
	public abstract void initMember();

	/** 初始化控件 */
	public abstract void findWidget();

	/** 初始化控件内容 */
	public abstract void initWidget();

	/** 控件事件程序 */
	public abstract void initOther();

	public void showFragment() {
	}

	public void hideFragment() {
	}

	/** Returns true when the page used the back key itself. */
	public boolean onBack() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMember();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(getLayoutViewId(), container, false);
		findWidget();
		initWidget();
		initOther();
		return mView;
	}

	public void Logd(String message) {
		BaseApplication.Logd(getClass().getCanonicalName(), message);
	}
}
