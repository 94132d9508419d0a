package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvevel.aiproforremote.activity.PicturePlayerAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.FileListInterface;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.media.AiproMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the downloaded pictures (MediaLibrary's list through a MediaDisplayAdapter) with a
 * function bar. A long press starts the selection; a click then toggles an item, or, outside the
 * selection, opens the picture full screen. Bar buttons report their type (0 delete, 1 share to
 * plaza, 3 info, 4 share) with the selected positions to the FileListInterface.
 */
public class FileListView extends CustomGroupWidget {

	public MediaDisplayAdapter mPictureAdapter;
	GridView mGridView;
	FileListInterface mFileListInterface;

	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getViewsId() {
		return R.layout.view_file_list;
	}

	@Override
	protected void findWidget() {
		mGridView = (GridView) findViewById(R.id.filelistview_gridview);
	}

	@Override
	protected void initWidget() {
		mPictureAdapter = new MediaDisplayAdapter(getContext(), MediaLibrary.getInstance().getPictureItems());
		mGridView.setAdapter(mPictureAdapter);
	}

	@Override
	protected void setBtnOnListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mPictureAdapter.onItemClick(view, position) == MediaDisplayAdapter.Select_State.SELECT_STATE_OFF) {
					Intent intent = new Intent(getContext(), PicturePlayerAct.class);
					intent.putExtra("PicIndexInList", position);
					getContext().startActivity(intent);
				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mPictureAdapter.onItemLongClick(view, position);
				return true;
			}
		});
		setFunctionBtn(R.id.filelistview_btn_delete, 0);
		setFunctionBtn(R.id.filelistview_btn_share_plaza, 1);
		setFunctionBtn(R.id.filelistview_btn_info, 3);
		setFunctionBtn(R.id.filelistview_btn_share, 4);
	}

	void setFunctionBtn(int id, final int typeIndex) {
		findViewById(id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPictureAdapter.getSelectItemNum() < 1) {
					Application.showToast(R.string.tip_chose_file);
				} else if (mFileListInterface != null) {
					mFileListInterface.clickFunctionBarItem(typeIndex, mPictureAdapter.getSelectItemList());
				}
			}
		});
	}

	public void setResponse(FileListInterface fileListInterface) {
		mFileListInterface = fileListInterface;
	}

	/** Redraws the grid after MediaLibrary's list changed. */
	public void UpdateAdapter() {
		mPictureAdapter.notifyDataSetChanged();
	}

	/** The selected media, in the order they were selected. */
	public List<AiproMedia> getMediaList() {
		List<AiproMedia> list = new ArrayList<AiproMedia>();
		for (int position : mPictureAdapter.getSelectItemList()) {
			list.add(mPictureAdapter.getItem(position));
		}
		return list;
	}

	@Override
	public Object getClassInstance() {
		return this;
	}
}
