/*
 * These overrides give CustomGroupWidget the layout and the button hookup, and this class listens
 * to all four buttons. A click first updates the selection and then reports the id. setResponse
 * must be called before any click, or the report fails on a null interface.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.BottomNavigationBarInterface;

/**
 * The main screen's bottom bar: four page buttons. A click marks the button and reports its id
 * through BottomNavigationBarInterface.
 */
public class BottomNavigationBar extends CustomGroupWidget implements View.OnClickListener {

	/**
	 * setInitBtn and setBtnOnListener both walk this array, so a new button needs an entry here.
	 */
	private static final int[] BTN_IDS = { R.id.fragment_item_remote, R.id.fragment_item_brower,
			R.id.fragment_item_file, R.id.fragment_item_setting };

	private BottomNavigationBarInterface bottomNavigationBarInterface;

	public BottomNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResponse(BottomNavigationBarInterface bottomNavigationBarInterface) {
		this.bottomNavigationBarInterface = bottomNavigationBarInterface;
	}

	/** Marks the button of this id as the selected one. */
	public void setInitBtn(int id) {
		for (int btnId : BTN_IDS) {
			// Exactly the matching button is selected; an id that is not in the array clears every
			// button.
			findViewById(btnId).setSelected(btnId == id);
		}
	}

	@Override
	public void onClick(View v) {
		setInitBtn(v.getId());
		bottomNavigationBarInterface.onClickNavigationBtn(v.getId());
	}

	@Override
	protected void findWidget() {
	}

	@Override
	protected void setBtnOnListener() {
		for (int btnId : BTN_IDS) {
			findViewById(btnId).setOnClickListener(this);
		}
	}

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected int getViewsId() {
		return R.layout.bottom_navigation_bar;
	}
}
