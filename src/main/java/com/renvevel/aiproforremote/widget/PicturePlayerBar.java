/*
 * A bar of picture-player buttons whose clicks are routed to a PicturePlayerBarInterface, and
 * which shows or hides itself through AutoHideToolInterface. It builds on CustomGroupWidget
 * through the hooks it overrides. getViewsId names the layout, initMember creates the shared click
 * listener, findWidget looks up the title and buttons, and setBtnOnListener attaches the listener
 * to the back, previous, next and share buttons.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.AutoHideToolInterface;
import com.renvevel.aiproforremote.appinterface.PicturePlayerBarInterface;

public class PicturePlayerBar extends CustomGroupWidget implements
		AutoHideToolInterface {

	TextView mTitle;
	ImageButton mImageBtnBack;
	ToggleButton mToggleBtnMore;
	ImageButton mImageBtnPre;
	ImageButton mImageBtnNext;
	ImageButton mImageBtnShared;
	private PicturePlayerBarBtnListener mPicturePlayerBarBtnListener;

	@Override
	public void autoShow() {
		this.setVisibility(VISIBLE);
	}

	@Override
	public void autoHide() {
		// GONE takes the bar out of the layout, not just out of sight.
		this.setVisibility(GONE);
	}

	public PicturePlayerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void setBtnOnListener() {
		// Needs initMember to have run first, or a null listener is set.
		mImageBtnBack.setOnClickListener(mPicturePlayerBarBtnListener);
		mImageBtnPre.setOnClickListener(mPicturePlayerBarBtnListener);
		mImageBtnNext.setOnClickListener(mPicturePlayerBarBtnListener);
		mImageBtnShared.setOnClickListener(mPicturePlayerBarBtnListener);
	}

	/**
	 * Hides the previous and next buttons.
	 */
	public void setSimpleState(){
		mImageBtnPre.setVisibility(GONE);
		mImageBtnNext.setVisibility(GONE);
	}
	
	@Override
	protected void initMember() {
		mPicturePlayerBarBtnListener = new PicturePlayerBarBtnListener();
	}

	@Override
	protected void findWidget() {
		mTitle = (TextView) findViewById(R.id.pictureplayerbar_title);
		mImageBtnBack = (ImageButton) findViewById(R.id.pictureplayerbar_back);
		// Looked up, but this class gives it no listener.
		mToggleBtnMore = (ToggleButton) findViewById(R.id.pictureplayerbar_more);
		mImageBtnPre = (ImageButton) findViewById(R.id.pictureplayerbar_pre);
		mImageBtnNext = (ImageButton) findViewById(R.id.pictureplayerbar_next);
		mImageBtnShared = (ImageButton) findViewById(R.id.pictureplayerbar_shared);
	}

	@Override
	protected int getViewsId() {
		return R.layout.picture_player_bar;
	}

	class PicturePlayerBarBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Picks the callback by the clicked view's id. setResponseInterface must be called
			// before any click, because the interface is used without a null check.
			if (v.getId() == R.id.pictureplayerbar_back) {
				picturePlayerBarInterface.clickBack();
			} else if (v.getId() == R.id.pictureplayerbar_next) {
				picturePlayerBarInterface.clickNext();
			} else if (v.getId() == R.id.pictureplayerbar_pre) {
				picturePlayerBarInterface.clickPre();
			} else if (v.getId() == R.id.pictureplayerbar_shared) {
				picturePlayerBarInterface.clickShared();
			}
		}
	}

	PicturePlayerBarInterface picturePlayerBarInterface;

	public void setResponseInterface(
			PicturePlayerBarInterface picturePlayerBarInterface) {
		this.picturePlayerBarInterface = picturePlayerBarInterface;
	}

	@Override
	public Object getClassInstance() {
		return this;
	}

}
