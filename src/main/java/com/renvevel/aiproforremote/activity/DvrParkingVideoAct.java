/*
 * Gives the DvrFileListAct camera list its parking-video variant, with its own category and
 * download folder. Selection state lives in a DvrParkingVideoAdapter, which newAdapter builds and
 * stores. newAdapter must therefore run before the four accessors at the end, which all read
 * parkingAdapter.
 */
package com.renvevel.aiproforremote.activity;

import android.app.ProgressDialog;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvevel.aiproforremote.adapter.DvrParkingVideoAdapter;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.widget.LockDialog;

import java.util.ArrayList;
import java.util.Set;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * The camera's parking-monitor videos, downloaded into Aipro/parking/.
 */
public class DvrParkingVideoAct extends DvrFileListAct {
	/**
	 * Kind index handed to the adapter, where the normal-video screen passes 1.
	 */
	private final int PARKING_INDEX = 3;
	private DvrParkingVideoAdapter parkingAdapter;

	@Override
	protected ArrayAdapter<FileNode> newAdapter(int showCollect, TextView counter) {
		parkingAdapter = new DvrParkingVideoAdapter(this, list, PARKING_INDEX, showCollect, true, new LockDialog(this));
		parkingAdapter.setTextView(counter);
		return parkingAdapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.Parking_monitor;
	}

	@Override
	protected String getCategory() {
		// Camera folder category that the base lists, kept apart from "Normal" and "Photo".
		return "Parking";
	}

	@Override
	protected String getDownDirectory() {
		// The only screen of the three that downloads into its own parking folder instead of the
		// shared one.
		return FileSystemManager.getInstance().getParkingFileDownDirectory();
	}

	@Override
	protected ArrayList<FileNode> selectItem() {
		return parkingAdapter.SelectItem;
	}

	@Override
	protected Set<String> mySet() {
		return parkingAdapter.mySet;
	}

	@Override
	protected void setShowCheckBox(boolean show) {
		parkingAdapter.showCheckBox = show;
	}

	@Override
	protected ProgressDialog dialogHint() {
		return parkingAdapter.dialogHint;
	}
}
