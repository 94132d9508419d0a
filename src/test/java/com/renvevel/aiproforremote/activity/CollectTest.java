/*
 * Tests of the favourites screen Collect, which is filled from greenDAO Collect records in the
 * database named "db" and from FileList's shared image and video lists. The tests seed those lists
 * and insert records through their own DevOpenHelper, then build Collect and look for rows with
 * position(). position() compares each Map row's "fileName" against a File path and returns an
 * index that excludes the pull header, so callers add getHeaderViewsCount() back before calling
 * adapter methods. Marking and unmarking are checked three ways: in the rows, in the record count,
 * and in the files on disk.
 */
package com.renvevel.aiproforremote.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevel.aiproforremote.LocalAlbum;
import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
	}

	/**
	 * The id has to name a PullToRefreshListView, because the assignment casts the found view.
	 */
	static PullToRefreshListView list(Collect fav, int id) {
		return fav.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	static int position(ListView list, File file) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Map && ((Map<String, Object>) item).get("fileName").equals(file.getPath()))
				return i - list.getHeaderViewsCount();
		}
		return -1;
	}

	@Test
	public void markedFilesShowOnFavouritesOpenAndUnmark() throws Exception {
		// a camera photo marked in its viewer, whose page is already in the cache
		String name = LocalAlbum.put("cache/", ".JPG").getName();
		// The shared image list is emptied and given only this name, so the viewer has exactly one
		// page to show.
		List<Map<String, Object>> images = FileList.getInstance().getImageList();
		images.clear();
		images.add(Collections.singletonMap("fileName", name));
		PreviewPicture preview = Robolectric.buildActivity(PreviewPicture.class, new Intent(RuntimeEnvironment.getApplication(),
				PreviewPicture.class).putExtra("file_name", name).putExtra("file_path", "/SD/Photo/")).setup().get();
		// Marking here is expected to leave the photo in the download directory, which the next
		// two lines check.
		preview.findViewById(R.id.bt_collect).performClick();
		File picture = new File(FileSystemManager.getInstance().getFileDownDirectory() + name);
		assertTrue(picture.exists());
		// a video marked in a camera list: its record goes by the bare name
		File video = LocalAlbum.put("", ".MOV");
		// A second DAO on the same database name inserts the video's record directly; a null id
		// lets greenDAO assign the key.
		CollectDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "db", null)
				.getWritableDatabase()).newSession().getCollectDao();
		dao.insert(new de.greenrobot.daoexample.Collect(null, video.getName(), 0));

		Collect fav = Robolectric.buildActivity(Collect.class).setup().get();
		PullToRefreshListView pictures = list(fav, R.id.pull_refresh_picture_list);
		// The picture list is already filled when setup() returns, without a pull-to-refresh.
		assertFalse(pictures.isRefreshing());
		ListView rows = pictures.getRefreshableView();
		int pos = position(rows, picture);
		assertEquals(0, pos);
		// Exactly one data row: the adapter count minus the header and footer views.
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

		// the only favourite picture, full screen: one page, no paging buttons
		View row = rows.getAdapter().getView(pos + rows.getHeaderViewsCount(), null, rows);
		row.performClick();
		Intent full = shadowOf(fav).getNextStartedActivity();
		// The extra IsCollect = 1 tells the picture player that it was opened from favourites.
		assertEquals(1, full.getIntExtra("IsCollect", 0));
		PicturePlayerAct player = Robolectric.buildActivity(PicturePlayerAct.class, full).setup().get();
		ViewPager pager = player.findViewById(R.id.act_pictureplayer_pager);
		assertEquals(1, pager.getChildCount());
		assertEquals(View.GONE, player.findViewById(R.id.pictureplayerbar_next).getVisibility());

		// Unmarking from the row removes the row and the record, but the downloaded file stays on
		// disk.
		row.findViewById(R.id.preview_collect_btn).performClick();
		assertEquals(-1, position(rows, picture));
		assertEquals(0, dao.queryBuilder().where(CollectDao.Properties.Name.eq(name)).count());
		assertTrue(picture.exists());

		fav.findViewById(R.id.act_collect_btn_video).performClick();
		// The video page's list exists only some time after the tab click, hence the wait.
		StandIns.waitFor("the video page", () -> fav.findViewById(R.id.pull_refresh_video_list) != null);
		assertEquals(0, position(list(fav, R.id.pull_refresh_video_list).getRefreshableView(), video));
	}

	/** Opened to show the camera's favourites, the video page refills its rows when the video broadcast comes. */
	@Test
	public void videoBroadcastShowsTheCamerasMarkedVideos() throws Exception {
		// A nanoTime-derived number makes the name differ from run to run; this is a camera path,
		// and no file is written for it.
		File video = new File("/SD/Normal/2031_0101_" + System.nanoTime() % 1000000 + "F.MOV");
		new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "db", null).getWritableDatabase())
				.newSession().getCollectDao().insert(new de.greenrobot.daoexample.Collect(null, video.getName(), 0));
		List<Map<String, Object>> videos = FileList.getInstance().getVideoList();
		videos.clear();
		// A mutable HashMap copy, unlike the immutable singletonMap used in the first test.
		videos.add(new HashMap<String, Object>(Collections.singletonMap("fileName", video.getPath())));
		// The extra showCollect = 1 opens the screen on the camera's favourites.
		Collect fav = Robolectric.buildActivity(Collect.class, new Intent(RuntimeEnvironment.getApplication(), Collect.class)
				.putExtra("showCollect", 1)).setup().get();
		fav.findViewById(R.id.act_collect_btn_video).performClick();
		StandIns.waitFor("the video page", () -> fav.findViewById(R.id.pull_refresh_video_list) != null);
		ListView rows = list(fav, R.id.pull_refresh_video_list).getRefreshableView();
		// Before the broadcast arrives, the marked video is not listed.
		assertEquals(-1, position(rows, video));
		// The action string has to match the one the screen registers, character for character.
		fav.sendBroadcast(new Intent("com.renvevel.aiproforremot.fragment.video"));
		// Delivers the broadcast to the receiver on the main thread before the row check.
		ShadowLooper.idleMainLooper();
		assertEquals(0, position(rows, video));
	}
}
