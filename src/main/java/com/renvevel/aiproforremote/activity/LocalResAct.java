/*
 * Hosts one local-album page chosen by the "type" extra, set up under a TopFunctionBar. All of
 * that bar's buttons are hidden, and on the picture page its text is hidden too. For videos, the
 * choose button toggles the fragment adapter's check-box mode, the bottom function bar and the
 * button label together.
 */
package com.renvevel.aiproforremote.activity;

import android.view.View;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.factory.MainFragmentFactory;
import com.renvevel.aiproforremote.fragment.LocalVedioFragment;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

/**
 * A list of the local album, opened from FileResFragment: "type" 1 shows the pictures
 * (LocalPictureFragment), 2 the videos (LocalVedioFragment, which reads "isUrgent" from this
 * intent). For videos the choose button turns the check boxes and the function bar on and off.
 */
public class LocalResAct extends BaseActivity implements TopFunctionBarInterface {

	TopFunctionBar topFunctionBar;
	MainFragment mFragment;

	@Override
	protected int getContentViewId() {
		return R.layout.act_local_res;
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_localres_topfunctionbar);
	}

	@Override
	protected void initWidget() {
		// A missing extra defaults to 1, the picture page.
		int type = getIntent().getIntExtra("type", 1);
		// Any value other than 1, not only 2, picks the video fragment.
		mFragment = MainFragmentFactory.getFunctionItem(type == 1 ? MainFragmentFactory.PIC_FRAGEMENT : MainFragmentFactory.RES_Video_Fragment);
		getSupportFragmentManager().beginTransaction().replace(R.id.act_localres_container, mFragment).commit();
		topFunctionBar.setResponse(this);
		topFunctionBar.SetTitle(mFragment.getTitle());
		topFunctionBar.hideAllBtn();
		if (type == 1) {
			// The picture page hides the button text, the label that onClickChooseBtn would
			// toggle.
			topFunctionBar.hideBtnText();
		}
	}

	@Override
	public void onClickChooseBtn() {
		// Valid only while mFragment is the video fragment, that is, when type was not 1.
		LocalVedioFragment fragment = (LocalVedioFragment) mFragment;
		fragment.adapter.showCheckBox = !fragment.adapter.showCheckBox;
		fragment.rl_functionBar.setVisibility(fragment.adapter.showCheckBox ? View.VISIBLE : View.GONE);
		topFunctionBar.setBtnTextString(getString(fragment.adapter.showCheckBox ? R.string.cancel2 : R.string.chose));
		if (!fragment.adapter.showCheckBox) {
			// Leaving choose mode drops the selection, so hidden check boxes leave nothing
			// selected behind.
			fragment.adapter.SelectItem.clear();
		}
		// Redraws the rows so check boxes appear or vanish with the new mode.
		fragment.adapter.notifyDataSetChanged();
	}

	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickMore(boolean bState) {
	}

	@Override
	public void onClickFunctionBtn() {
	}
}
