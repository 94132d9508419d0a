/*
 * Checks that reading favourites opens no database it leaves open, and that the favourite button
 * on the picture preview adds and then removes a picture from the favourites screen. openedSince
 * compares the process's open SQLite databases against an earlier snapshot. favourites builds the
 * favourites activity and reads the file names out of its picture page, so it reflects what the
 * screen would list.
 */
package com.renvevel.aiproforremote.function;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.renvevel.aiproforremote.LocalAlbum;
import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.Collect;
import com.renvevel.aiproforremote.activity.PreviewPicture;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.fragment.CollectLocalPicture;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CollectUtilsTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	/** The favourites screen's picture page: the local pictures it keeps. */
	static List<String> favourites() {
		// setup() runs the activity through its lifecycle so that its fragment has loaded its list
		// before the list is read.
		Collect act = Robolectric.buildActivity(Collect.class).setup().get();
		CollectLocalPicture page = (CollectLocalPicture) act.getSupportFragmentManager().findFragmentById(R.id.act_collect_container);
		List<String> names = new ArrayList<>();
		for (Map<String, Object> item : page.list) {
			names.add(item.get("fileName").toString());
		}
		return names;
	}

	/** The databases the process holds open that it did not hold in before. */
	@SuppressWarnings("unchecked")
	static List<SQLiteDatabase> openedSince(List<SQLiteDatabase> before) throws Exception {
		// getActiveDatabases is a hidden static method of SQLiteDatabase, so it is reached by
		// reflection. invoke is passed null because no instance is needed.
		Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
		active.setAccessible(true);
		List<SQLiteDatabase> open = (List<SQLiteDatabase>) active.invoke(null);
		// Removing the snapshot leaves only databases opened since it was taken. Passing an empty
		// list therefore returns every open database.
		open.removeAll(before);
		return open;
	}

	@Test
	public void readingFavouritesLeavesNoDatabaseOpen() throws Exception {
		// Snapshot of what is already open, so that databases held by earlier setup do not count
		// against the call under test.
		List<SQLiteDatabase> before = openedSince(Collections.emptyList());
		CollectUtils.getCollectData(Application.getInstance(), new ArrayList<>());
		assertEquals(Collections.emptyList(), openedSince(before));
	}

	@Test
	public void pictureMarkedInPreviewIsAFavouriteUntilUnmarked() throws Exception {
		StandIns.up();
		String dir = FileSystemManager.getInstance().getFileDownDirectory();
		// The picture is written under cache/ and a second, unmarked picture is added beside it.
		// The expected favourite is the download-folder path of the marked file only.
		LocalAlbum.jpg(dir + "cache/t4fav.jpg");
		LocalAlbum.jpg(dir + "T4OTHER.JPG");
		PreviewPicture preview = Robolectric.buildActivity(PreviewPicture.class,
				new Intent().putExtra("file_name", "t4fav.jpg").putExtra("file_path", "/DCIM/PHOTO/")).setup().get();

		// The first click marks the previewed picture; the second click on the same button unmarks
		// it.
		preview.findViewById(R.id.bt_collect).performClick();
		assertEquals(Arrays.asList(dir + "t4fav.jpg"), favourites());

		preview.findViewById(R.id.bt_collect).performClick();
		assertEquals(Collections.emptyList(), favourites());
	}
}
