/*
 * Gives the DvrFileListAct camera list its normal-video variant. Each hook returns this screen's
 * title, the camera category, the download folder, or a piece of the selection state held by a
 * DvrMiniVideoAdapter. newAdapter has to run before selectItem, mySet, setShowCheckBox or
 * dialogHint, because all four read videoAdapter, which it assigns.
 */
package com.renvevel.aiproforremote.activity;

import android.app.ProgressDialog;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvevel.aiproforremote.adapter.DvrMiniVideoAdapter;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.widget.LockDialog;

import java.util.ArrayList;
import java.util.Set;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * The camera's normal videos, downloaded into Aipro/. The adapter plays a row and shows its
 * thumbnail only with index 1.
 */
public class DvrMiniVideoAct extends DvrFileListAct {
	/**
	 * Kind index handed to the adapter; the parking and picture screens pass 3 and 0.
	 */
	private final int VIDEO_INDEX = 1;
	private DvrMiniVideoAdapter videoAdapter;

	@Override
	protected ArrayAdapter<FileNode> newAdapter(int showCollect, TextView counter) {
		// Built over the base class's list, so the adapter and the base work on one list of
		// FileNodes.
		videoAdapter = new DvrMiniVideoAdapter(this, list, VIDEO_INDEX, showCollect, true, new LockDialog(this));
		videoAdapter.setTextView(counter);
		return videoAdapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.video;
	}

	@Override
	protected String getCategory() {
		return "Normal";
	}

	@Override
	protected String getDownDirectory() {
		return FileSystemManager.getInstance().getFileDownDirectory();
	}

	@Override
	protected ArrayList<FileNode> selectItem() {
		// The adapter's own SelectItem list itself, so the base sees every row the adapter marks.
		return videoAdapter.SelectItem;
	}

	@Override
	protected Set<String> mySet() {
		return videoAdapter.mySet;
	}

	@Override
	protected void setShowCheckBox(boolean show) {
		videoAdapter.showCheckBox = show;
	}

	@Override
	protected ProgressDialog dialogHint() {
		return videoAdapter.dialogHint;
	}
}
