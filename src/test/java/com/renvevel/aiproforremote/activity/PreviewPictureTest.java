/*
 * Opens the camera's photos full screen in PreviewPicture from the DVR page's photo list, using
 * the camera card and list helpers of DvrFilesTest. The tests check paging, saving, sharing,
 * deleting and the favourite mark. view clicks a row and builds the viewer from the intent that
 * the list started for a result, and opened keeps that intent so a test can hand the viewer's
 * result back to the list. shown, name, button and held read a page's image, the file name in a
 * path, the view with a given label, and whether the process has a file open.
 */
package com.renvevel.aiproforremote.activity;

import static com.renvevel.aiproforremote.StandIns.waitFor;
import static com.renvevel.aiproforremote.activity.DvrFilesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The camera's photos full screen, opened from the photo list of the album's DVR page. */
@RunWith(RobolectricTestRunner.class)
public class PreviewPictureTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Rule
	public final TestRule card = cameraCard();

	/**
	 * Static so that the delete test can pass the same intent to receiveResult after the viewer is
	 * destroyed.
	 */
	static ShadowActivity.IntentForResult opened;

	static ActivityController<PreviewPicture> view(Activity photos, String path) throws Exception {
		row(photos, path).performClick();
		opened = shadowOf(photos).getNextStartedActivityForResult();
		// The list starts the viewer with request code 1. Its result comes back only when a test
		// calls receiveResult.
		assertEquals(1, opened.requestCode);
		return Robolectric.buildActivity(PreviewPicture.class, opened.intent).setup();
	}

	/** The page shows the full picture fetched from the camera (thumbnails are smaller). */
	static boolean shown(PreviewPicture viewer, int page) {
		// The page index is used as a view id, so page 0 is found by id 0 inside the pager. A page
		// not built yet gives null and counts as not shown.
		ImageView image = (ImageView) viewer.picturePage.findViewById(page);
		return image != null && image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320;
	}

	static String name(String path) {
		// Keeps the part after the last slash. A path with no slash comes back whole, since
		// lastIndexOf returns -1.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	static View button(View root, int text) {
		// Searches depth-first in child order, and the first match wins. Button is a TextView, so
		// labelled buttons are found by their text.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(root.getContext().getString(text)))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = button(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Whether the process holds the file open (Linux lists its descriptors in /proc/self/fd). */
	static boolean held(File file) throws IOException {
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds)
				try {
					// Each descriptor is a symbolic link to the file it has open, and it is
					// compared with the canonical path so that links and relative paths still
					// match. A descriptor that closes while being listed throws, and is skipped.
					if (Files.readSymbolicLink(fd).equals(file.getCanonicalFile().toPath()))
						return true;
				} catch (IOException gone) {
				}
		}
		return false;
	}

	@Test
	public void photosOpenFullScreenPageAndOneIsSavedAndShared() throws Exception {
		Activity photos = open(R.id.lv_item_Picture);
		String first = list(photos).get(0).mName, second = list(photos).get(1).mName;
		PreviewPicture viewer = view(photos, first).get();
		TextView title = (TextView) viewer.findViewById(R.id.tv_filename);
		waitFor("the first photo", () -> shown(viewer, 0) && viewer.findViewById(R.id.PB_loading).getVisibility() == View.GONE);
		assertEquals(name(first), title.getText().toString());
		// Once the photo is shown, its cache copy must no longer be open.
		assertFalse(held(new File(FileSystemManager.getInstance().getFileDownCacheDirectory(), name(first))));

		viewer.picturePage.setCurrentItem(1);
		waitFor("the second photo", () -> shown(viewer, 1));
		assertEquals(name(second), title.getText().toString());

		View save = viewer.findViewById(R.id.preview_pricture_bar_download_btn);
		save.performClick();
		File saved = new File(FileSystemManager.getInstance().getFileDownDirectory(), name(second));
		// The card's copy is named by the camera path past its first four characters, under SD.
		// The saved file must match it byte for byte.
		byte[] camera = Files.readAllBytes(new File(SD, second.substring(4)).toPath());
		assertArrayEquals(camera, Files.readAllBytes(saved.toPath()));
		// After a successful save, the save button's background turns to the selected download
		// image.
		assertEquals(R.drawable.download_sel, background(save));

		button(viewer.getWindow().getDecorView(), R.string.dvr_share).performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared copy sits in the download cache directory and holds the same bytes as the
		// card.
		assertEquals(name(second), shared.getLastPathSegment());
		assertArrayEquals(camera, Files.readAllBytes(
				new File(FileSystemManager.getInstance().getFileDownCacheDirectory(), name(second)).toPath()));
	}

	@Test
	public void deletingTheViewedPhotoDeletesItOnTheCameraAndDropsItsRow() throws Exception {
		String front = newPair(3);
		Activity photos = open(R.id.lv_item_Picture);
		ActivityController<PreviewPicture> controller = view(photos, front);
		PreviewPicture viewer = controller.get();
		button(viewer.getWindow().getDecorView(), R.string.del).performClick();
		// Deleting finishes the viewer with result code 200. Robolectric delivers no result by
		// itself, so the test passes it to the list, which must drop the front row and keep its
		// partner.
		confirm();
		assertTrue(viewer.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(200, shadowOf(viewer).getResultCode());
		shadowOf(photos).receiveResult(opened.intent, 200, shadowOf(viewer).getResultIntent());
		assertFalse(names(photos).contains(front));
		assertTrue(names(photos).contains(partner(front)));
		waitFor("the file goes from the card", () -> !new File(SD, front.substring(4)).exists());
	}

	@Test
	public void savingAPhotoThatNeverArrivedLeavesNoEmptyFile() throws Exception {
		String front = newPair(3);
		Activity photos = open(R.id.lv_item_Picture);
		// The card file is removed after the list is shown, so the download fails. The save must
		// leave no file and keep the unselected background.
		new File(SD, front.substring(4)).delete();
		PreviewPicture viewer = view(photos, front).get();
		View save = viewer.findViewById(R.id.preview_pricture_bar_download_btn);
		save.performClick();
		assertFalse(new File(FileSystemManager.getInstance().getFileDownDirectory(), name(front)).exists());
		assertEquals(R.drawable.download, background(save));
	}

	@Test
	public void unmarkedFavouriteStaysUnmarkedAfterPaging() throws Exception {
		Activity photos = open(R.id.lv_item_Picture);
		PreviewPicture viewer = view(photos, list(photos).get(0).mName).get();
		View collect = viewer.findViewById(R.id.bt_collect);
		collect.performClick();
		assertEquals(R.drawable.collect_sel, background(collect));
		// The second click clears the mark, and paging away and back must not bring it back.
		collect.performClick();
		viewer.picturePage.setCurrentItem(1);
		viewer.picturePage.setCurrentItem(0);
		assertEquals(R.drawable.collect, background(collect));
	}
}
