package com.renvevel.aiproforremote.app;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.renvevel.aiproforremote.appinterface.OnGetClassObjectInt;

/**
 * Base of the app's screens. onCreate sets the layout of getContentViewId(), then runs
 * initMember(), findWidget(), initWidget() and initOther(), and puts the screen on the
 * application's activity stack until it is destroyed.
 */
public abstract class BaseActivity extends FragmentActivity implements OnGetClassObjectInt {

	protected abstract int getContentViewId();

	/** 初始化成员变量 */
	protected void initMember() {
	}

	/** 初始化控件 */
	protected void findWidget() {
	}

	/** 初始化控件内容 */
	protected void initWidget() {
	}

	/** 控件事件程序 */
	protected void initOther() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseApplication) getApplication()).addActivity(this);
		setContentView(getContentViewId());
		initMember();
		findWidget();
		initWidget();
		initOther();
	}

	@Override
	protected void onDestroy() {
		((BaseApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	@Override
	public Object getClassInstance() {
		return this;
	}

	public void Logd(String msg) {
		BaseApplication.Logd(getClassInstance().getClass().getCanonicalName(), msg);
	}

	public void Log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
