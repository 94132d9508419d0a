/*
 * A pager adapter that shows each AiproMedia in its list as a zoomable picture, decoded from the
 * local file at the item's location and centered in a full-size layout. setLists must supply the
 * list before paging; getCount reports 0 while it is null. Each page is a new RelativeLayout,
 * added to the pager here and removed again in destroyItem.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.polites.android.GestureImageByFile;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PicPlayListAdapter extends PagerAdapter {
	private static final String TAG = "Aipro-PicPlayListAdapter";

	private Context mContext;

	public PicPlayListAdapter(Context context) {
		mContext = context;
	}

	private void Logd(String msg){
		Application.Logd(TAG, msg);
	}
	
	List<AiproMedia> mPicItemList = null;

	public void setLists(List<AiproMedia> list) {
		mPicItemList = list;
	}

	@Override
	public int getCount() {
		return (mPicItemList == null) ? 0 : mPicItemList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page's root layout itself.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Wraps the position into the list, so 7 with 5 items gives 2. An empty or null list
		// throws here, and the check below only catches negative results.
		position = position % mPicItemList.size();
		
		if (position < 0 || position >= mPicItemList.size())
			return null;

		String url = mPicItemList.get(position).getLocation();
		PhotoView photoView = new PhotoView(mContext);
		// The location is a URI string whose path part names the local file to decode.
		photoView.setImageBitmap(UtilAssist.getLoacalBitmap(Uri.parse(url).getPath()));

		Logd("1499 - imageView.height = " + photoView.getHeight() + "imageView.width = " + photoView.getWidth());
		
		RelativeLayout root = new RelativeLayout(mContext);
		{
			RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpImageView.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The photo is centered at its own size while the root fills the page; the root is
			// inserted as child 0 of the pager.
			root.addView(photoView, lpImageView);
			((ViewPager) container).addView(root, 0, lpRoot);
		}
		
		return root;
	}

	class ViewThread{
		GestureImageByFile mView = null;
		String mPath;
		
		ViewThread(GestureImageByFile view, String path){
			mView = view;
			mPath = path;
			

			Runnable run = new Runnable() {
				@Override
				public void run() {
					mView.setImagePath(Uri.parse(mPath).getPath());
				}
			};

			Thread thread = new Thread(run);
			thread.start();
		}
	}
	
	
}
