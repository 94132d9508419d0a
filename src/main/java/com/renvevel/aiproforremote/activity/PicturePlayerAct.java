/*
 * Builds the list of pictures once, in initMember, before any widget exists. initWidget then feeds
 * that list to a PicPlayListAdapter on the pager and opens the requested index. The bar's title
 * follows the page: it is set once directly, then by a page-change listener. Bar clicks step the
 * pager or share the current picture's file.
 */
package com.renvevel.aiproforremote.activity;

import androidx.viewpager.widget.ViewPager;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.PicturePlayerBarInterface;
import com.renvevel.aiproforremote.function.CollectUtils;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.media.LocalPicture;
import com.renvevel.aiproforremote.media.NormalMedia;
import com.renvevel.aiproforremote.widget.PagerViewEx;
import com.renvevel.aiproforremote.widget.PicPlayListAdapter;
import com.renvevel.aiproforremote.widget.PicturePlayerBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Full-screen local pictures, paged, under a PicturePlayerBar. It opens at "PicIndexInList" of
 * the album (MediaLibrary's pictures) or, with "IsCollect" 1, of the collected pictures in the
 * order the favourites screen lists them.
 */
public class PicturePlayerAct extends BaseActivity implements PicturePlayerBarInterface {

	PagerViewEx mPager;
	PicturePlayerBar mPicturePlayerBar;
	List<AiproMedia> mPicList;

	@Override
	protected int getContentViewId() {
		return R.layout.act_picture_player;
	}

	@Override
	protected void initMember() {
		if (getIntent().getIntExtra("IsCollect", 0) == 1) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// Fills list with every local .JPG as a map; CollectUtils then keeps the collected
			// ones.
			FileUtils.getInstance().getLocalFile(list, ".JPG");
			mPicList = new ArrayList<AiproMedia>();
			for (Map<String, Object> map : CollectUtils.getCollectData(this, list)) {
				// Each kept map's "fileName" is a full path; only its last name part, without
				// suffix, becomes the title.
				String path = map.get("fileName").toString();
				mPicList.add(new NormalMedia(new LocalPicture(MediaLibrary.removeFileSuffix(new File(path).getName()), "", path)));
			}
		} else {
			// Uses the library's own list, not a filtered copy.
			mPicList = MediaLibrary.getInstance().getPictureItems();
		}
	}

	@Override
	protected void findWidget() {
		mPager = (PagerViewEx) findViewById(R.id.act_pictureplayer_pager);
		mPicturePlayerBar = (PicturePlayerBar) findViewById(R.id.act_pictureplayer_bar);
	}

	@Override
	protected void initWidget() {
		mPicturePlayerBar.setResponseInterface(this);
		if (mPicList.size() == 1) {
			// With a single picture, the bar is switched to its simple state.
			mPicturePlayerBar.setSimpleState();
		}
		PicPlayListAdapter adapter = new PicPlayListAdapter(this);
		adapter.setLists(mPicList);
		mPager.setAdapter(adapter);
		// ViewPager clamps an index outside the list to the nearest page.
		mPager.setCurrentItem(getIntent().getIntExtra("PicIndexInList", 0));
		// Set by hand because the listener is added after setCurrentItem, so it misses the opening
		// page.
		mPicturePlayerBar.setTitle(mPicList.get(mPager.getCurrentItem()).getTitle());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mPicturePlayerBar.setTitle(mPicList.get(position).getTitle());
			}
		});
	}

	@Override
	public void clickBack() {
		finish();
	}

	@Override
	public void clickNext() {
		// At the last page ViewPager clamps the index, and the page stays put.
		mPager.setCurrentItem(mPager.getCurrentItem() + 1);
	}

	@Override
	public void clickPre() {
		// At page 0 the -1 index clamps back to 0.
		mPager.setCurrentItem(mPager.getCurrentItem() - 1);
	}

	@Override
	public void clickShared() {
		new ShareSdkUtils(this).toShareImage(Application.getAppString(R.string.picture_share),
				mPicList.get(mPager.getCurrentItem()).getLocation());
	}
}
