/*
 * Gives the DvrFileListAct camera list its photo variant. The adapter's data-set observer mirrors
 * list into FileList's shared image list, so the preview screen pages through the same order. When
 * the preview reports a deletion, onActivityResult removes that row and notifies the adapter,
 * which rebuilds the mirror again.
 */
package com.renvevel.aiproforremote.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvevel.aiproforremote.adapter.DvrPictureAdapter;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.widget.LockDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * The camera's photos, downloaded into Aipro/. A row opens PreviewPicture (request 1), which pages
 * through FileList's image list, kept here in the list's order; its result 200 names the position
 * it deleted on the camera.
 */
public class DvrPictureAct extends DvrFileListAct {
	private final int PICTURE_INDEX = 0;
	private DvrPictureAdapter pictureAdapter;

	@Override
	protected ArrayAdapter<FileNode> newAdapter(int showCollect, TextView counter) {
		pictureAdapter = new DvrPictureAdapter(this, list, PICTURE_INDEX, showCollect, true, new LockDialog(this));
		pictureAdapter.setTextView(counter);
		// Every notifyDataSetChanged on the adapter fires this, rebuilding FileList's image list
		// from list so positions match row for row.
		pictureAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				List<Map<String, Object>> imageList = FileList.getInstance().getImageList();
				// Cleared first so that a rebuild never appends duplicates onto the previous
				// contents.
				imageList.clear();
				for (FileNode node : list) {
					Map<String, Object> item = new HashMap<String, Object>();
					// Keeps only the bare name: "/SD/Photo/A.JPG" gives "A.JPG", and a name
					// without '/' gives lastIndexOf -1 + 1 = 0, the whole name.
					item.put("fileName", node.mName.substring(node.mName.lastIndexOf("/") + 1));
					imageList.add(item);
				}
			}
		});
		return pictureAdapter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 200) {
			// The int overload removes by position; an "index" extra that is missing gives 0, the
			// first row.
			list.remove(data.getIntExtra("index", 0));
			// Besides redrawing, this runs the observer above, so FileList's image list shrinks to
			// match.
			pictureAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getTitleId() {
		return R.string.album_photo;
	}

	@Override
	protected String getCategory() {
		return "Photo";
	}

	@Override
	protected String getDownDirectory() {
		return FileSystemManager.getInstance().getFileDownDirectory();
	}

	@Override
	protected ArrayList<FileNode> selectItem() {
		return pictureAdapter.SelectItem;
	}

	@Override
	protected Set<String> mySet() {
		return pictureAdapter.mySet;
	}

	@Override
	protected void setShowCheckBox(boolean show) {
		pictureAdapter.showCheckBox = show;
	}

	@Override
	protected ProgressDialog dialogHint() {
		return pictureAdapter.dialogHint;
	}
}
