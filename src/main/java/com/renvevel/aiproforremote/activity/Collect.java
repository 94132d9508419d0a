package com.renvevel.aiproforremote.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.fragment.CollectLocalPicture;
import com.renvevel.aiproforremote.fragment.CollectLocalVideo;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

/**
 * The favourites screen: the collected local pictures (CollectLocalPicture) or videos
 * (CollectLocalVideo), switched by the two tabs of myRelativeLayout. Each switch builds the page
 * anew, so it shows the favourites as they are now.
 */
public class Collect extends BaseActivity implements TopFunctionBarInterface, View.OnClickListener {

	/** The tab bar; the pages read it when they are created. */
	public RelativeLayout myRelativeLayout;
	TopFunctionBar topFunctionBar;

	@Override
	protected int getContentViewId() {
		return R.layout.act_collect;
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_collect_topfunctionbar);
		myRelativeLayout = (RelativeLayout) findViewById(R.id.act_collect_tabs);
		findViewById(R.id.act_collect_btn_picture).setOnClickListener(this);
		findViewById(R.id.act_collect_btn_video).setOnClickListener(this);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		topFunctionBar.hideAllBtn();
		onClick(findViewById(R.id.act_collect_btn_picture));
	}

	@Override
	public void onClick(View v) {
		getSupportFragmentManager().beginTransaction().replace(R.id.act_collect_container,
				v.getId() == R.id.act_collect_btn_video ? new CollectLocalVideo() : new CollectLocalPicture()).commit();
	}

	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickMore(boolean bState) {
	}

	@Override
	public void onClickChooseBtn() {
	}

	@Override
	public void onClickFunctionBtn() {
	}
}
