/*
 * Base FrameLayout for compound widgets. Both constructors run the same hook sequence: read
 * attributes, set up members, inflate the layout id from getViewsId as the only child, find child
 * views, init widgets, then attach listeners. Subclasses override these hooks. The hooks run
 * inside this constructor, before any subclass field initializers run, so fields set in those
 * initializers are not yet assigned when the hooks execute.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.OnGetClassObjectInt;

public abstract class CustomGroupWidget extends FrameLayout implements OnGetClassObjectInt {
	abstract protected int getViewsId();
	abstract protected void findWidget();
	Context context;
	
	protected void initAttributeSet(Context context, AttributeSet attrs) {}
	protected void initMember() {}
	protected void initWidget() {}
	protected void setBtnOnListener() {}
	
	/**
	 * Tags the log line with the canonical class name of the object returned by getClassInstance.
	 */
	public void Logd(String log) {
		Application.Logd(getClassInstance().getClass().getCanonicalName(), log);
	}
	
	/**
	 * Uses the same tag as Logd and also writes through Application.Logd.
	 */
	public void Loge(String log) {
		Application.Logd(getClassInstance().getClass().getCanonicalName(), log);
	}
	
	// 构造函数
	public CustomGroupWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		initAttributeSet(context, attrs);
		initMember();		
		setViews(getViewsId());
		findWidget();
		initWidget();
		setBtnOnListener();
	}
	
	/**
	 * Runs the same hooks as the XML constructor, with no attributes.
	 */
	public CustomGroupWidget(Context context) {
		super(context);
		
		this.context = context;
		initAttributeSet(context, null);
		initMember();
		setViews(getViewsId());
		findWidget();
		initWidget();
		setBtnOnListener();
	}
	
	/**
	 * Inflating with a null root drops the XML root's layout params, so addView gives the child
	 * FrameLayout default params.
	 */
	void setViews(int id) {
		LayoutInflater li = LayoutInflater.from(getContext());
		View v = li.inflate(id, null);		
		addView(v);
	}
}
