/*
 * Shows AiproMedia items as grid cells and keeps a multi-select state over them. getView binds the
 * title, the picture or a default image, an optional symbol and a selection mark, and records the
 * locations of items with no picture in brokenPicList. Selected items are held as positions in
 * mListSelMediaItem. mIsOptionState marks selection mode and mAllSelect forces every mark on.
 * onItemLongClick enters selection mode, onItemClick toggles items only inside it, and clearSelect
 * or removing the last selected item leaves it. Each change calls notifyDataSetChanged so visible
 * cells redraw from this state.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.media.AiproMedia;

import java.util.ArrayList;
import java.util.List;

public class MediaDisplayAdapter extends ArrayAdapter<AiproMedia> {

	private static final String TAG = "Aipro-MediaDisplayAdapter";
	private void Logd(String msg) {
		Application.Logd(TAG, msg);
	}
	
	/**
	 * Locations of items drawn with the default picture because getPicture returned null; each
	 * location is added once.
	 */
	public ArrayList<String> brokenPicList;

	private LayoutInflater minflater;

	/**
	 * True while selection mode is on; onItemClick toggles items only when it is set.
	 */
	public boolean mIsOptionState;
	/**
	 * When true, getView shows the selection mark on every cell whatever mListSelMediaItem holds.
	 */
	public boolean mAllSelect;
	/**
	 * Holds adapter positions, not item references.
	 */
	public List<Integer> mListSelMediaItem;

	
	
	public MediaDisplayAdapter(Context context) {
		super(context, 0);
		minflater = LayoutInflater.from(context);
		mListSelMediaItem = new ArrayList<Integer>();
		brokenPicList=new ArrayList<String>();
	}

	public MediaDisplayAdapter(Context context, List<AiproMedia> list) {
		super(context, 0, list);
		minflater = LayoutInflater.from(context);
		mListSelMediaItem = new ArrayList<Integer>();
		brokenPicList=new ArrayList<String>();
	}

	class ViewHolder {
		public TextView text;
		public ImageView image;
		public ImageView imageSysmbol;
		public ImageView imageSel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end gets no view.
		if (position >= getCount()) {
			return null;
		}
		
		ViewHolder holder;
		AiproMedia item;

		// Children are looked up only for a fresh cell; a recycled cell reuses the holder stored
		// in its tag.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.gridview_adapter_layout,
					null);

			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.gridviewlayout_text);
			holder.image = (ImageView) convertView
					.findViewById(R.id.gridviewlayout_image);
			holder.imageSel = (ImageView) convertView
					.findViewById(R.id.gridviewlayout_selimage);
			holder.imageSysmbol = (ImageView) convertView
					.findViewById(R.id.gridviewlayout_selsymbol);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		item = getItem(position);
		holder.text.setText(item.getTitle());

		Bitmap bp = item.getPicture();
		// With no picture the cell falls back to the default resource, and the contains check
		// keeps repeated redraws from adding the same location twice.
		if (bp == null) {
			holder.image.setImageResource(item.getDefaultPictureResID());
			if(!brokenPicList.contains(item.getLocation())){
				brokenPicList.add(item.getLocation());
			}
		} else {
			holder.image.setImageBitmap(bp);
		}

		if (item.isHaveExpandPicture()) {
			holder.imageSysmbol.setImageResource(item.getExpandPictureResID());
			holder.imageSysmbol.setVisibility(View.VISIBLE);
		} else {
			holder.imageSysmbol.setVisibility(View.GONE);
		}

		if (mAllSelect) {
			holder.imageSel.setVisibility(View.VISIBLE);
		} else {
			// Outside selection mode no mark shows, even if positions are still in the list.
			if (mIsOptionState && mListSelMediaItem.contains(position)) {
				holder.imageSel.setVisibility(View.VISIBLE);
			} else {
				holder.imageSel.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public void removeFromTitle(String segment) {
		// Only the first item whose title equals segment is removed; the break stops the loop
		// there because remove shifts the later items down.
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getTitle().equals(segment)) {
				this.remove(this.getItem(i));
				break;
			}
		}
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	public enum Select_State {
		SELECT_STATE_OPEN, SELECT_STATE_ON, SELECT_STATE_CLOSE, SELECT_STATE_OFF
	}

	/**
	 * Outside selection mode a long click enters it with index selected and returns OPEN. Inside
	 * it, the click toggles index and returns ON if an item was added or others remain, or CLOSE
	 * once the last one is removed and the mode ends.
	 */
	public Select_State onItemLongClick(View view, int index) {
		ViewHolder holder;
		if (mIsOptionState) {
			// Any toggle drops the all-select flag so the marks follow the list again. After
			// setAllSelect the list already holds every position, so removing one leaves the rest
			// marked.
			if (mAllSelect) {
				mAllSelect = false;
			}

			if (mListSelMediaItem.contains(index)) {
				// Removes by list slot: with list [4, 0] and index 0, indexOf gives 1, so the
				// entry 0 goes. Passing the int directly would remove slot 0, which holds the
				// value 4.
				mListSelMediaItem.remove(mListSelMediaItem.indexOf(index));
				// view must be a cell built by getView so that its tag is a ViewHolder.
				holder = (ViewHolder) view.getTag();
				holder.imageSel.setVisibility(View.GONE);
				notifyDataSetChanged();
			} else {
				holder = (ViewHolder) view.getTag();
				holder.imageSel.setVisibility(View.VISIBLE);
				mListSelMediaItem.add(index);
				notifyDataSetChanged();
				return Select_State.SELECT_STATE_ON;
			}

			if (mListSelMediaItem.size() == 0) {
				mIsOptionState = false;

				return Select_State.SELECT_STATE_CLOSE;
			} else {
				return Select_State.SELECT_STATE_ON;
			}
		} else {
			mIsOptionState = true;
			holder = (ViewHolder) view.getTag();
			holder.imageSel.setVisibility(View.VISIBLE);
			mListSelMediaItem.add(index);
			notifyDataSetChanged();
			return Select_State.SELECT_STATE_OPEN;
		}
	}

	/**
	 * Toggles exactly as onItemLongClick does, but outside selection mode it changes nothing and
	 * returns OFF.
	 */
	public Select_State onItemClick(View view, int index) {
		ViewHolder holder;
		if (mIsOptionState) {
			if (mAllSelect) {
				mAllSelect = false;
			}

			if (mListSelMediaItem.contains(index)) {
				mListSelMediaItem.remove(mListSelMediaItem.indexOf(index));
				holder = (ViewHolder) view.getTag();
				holder.imageSel.setVisibility(View.GONE);
				notifyDataSetChanged();
			} else {
				holder = (ViewHolder) view.getTag();
				holder.imageSel.setVisibility(View.VISIBLE);
				mListSelMediaItem.add(index);
				notifyDataSetChanged();
				
				return Select_State.SELECT_STATE_ON;
			}

			if (mListSelMediaItem.size() == 0) {
				mIsOptionState = false;

				return Select_State.SELECT_STATE_CLOSE;
			} else {
				return Select_State.SELECT_STATE_ON;
			}
		} else {
			return Select_State.SELECT_STATE_OFF;
		}
	}

	/* 得到当前选择列表 */
	public List<Integer> getSelectItemList() {
		// Returns the live list, so a caller that changes it changes the selection.
		return mListSelMediaItem;
	}

	/* 得到当前选择数量 */
	public int getSelectItemNum() {
		return mListSelMediaItem.size();
	}

	/* 清除当前选择数据 */
	public void clearSelect() {
		// Does nothing outside selection mode, even when setAllSelect has set the all-select flag.
		if (mIsOptionState) {
			mAllSelect = false;
			mIsOptionState = false;
			mListSelMediaItem.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * true 为全部加入选择列表<br>
	 * false 为全部清除选择列表
	 */
	public boolean setAllSelect() {
		// Each call flips the state. The first call fills the list with 0 to getCount()-1 (3 items
		// give [0, 1, 2]) and returns true; the next call clears it and returns false. Neither
		// call changes mIsOptionState.
		if (mAllSelect) {
			mAllSelect = false;
			mListSelMediaItem.clear();
			notifyDataSetChanged();
			notifyDataSetInvalidated();
			return false;
		} else {
			mAllSelect = true;
			mListSelMediaItem.clear();
			for (int i = 0; i < this.getCount(); i++) {
				mListSelMediaItem.add(i);
			}
			notifyDataSetChanged();
			notifyDataSetInvalidated();
			return true;
		}
	}

	/**
	 * When getPosition finds the item, it is removed and reinserted at the same position so its
	 * cell is rebuilt; an item not in the list is ignored.
	 */
	public synchronized void update(AiproMedia media) {
		int position = getPosition(media);
		if (position != -1) {
			remove(media);
			insert(media, position);

			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		// IDs are positions, so an item's ID changes when an earlier item is removed.
		return position;
	}
}
