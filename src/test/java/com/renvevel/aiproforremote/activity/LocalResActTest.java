/*
 * Drives the local album screen, LocalResAct, with Robolectric. open builds it for pictures (type
 * 1) or for one of three video folders (type 2 with isUrgent). The helpers find a file's row,
 * build a row view, confirm a dialog and read what a share sends. Each test puts files with
 * LocalAlbum.put, opens the screen, acts on rows and checks the activities started, the toasts and
 * the files left on disk. Shares are checked by content: served asks the content resolver for a
 * URI's name and size, and file gives the same "name:size" text for a file on disk, so equal
 * strings mean the URI serves that file.
 */
package com.renvevel.aiproforremote.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvevel.aiproforremote.LocalAlbum;
import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.widget.VideoViewer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LocalResActTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
	}

	/**
	 * Only a positive isUrgent goes into the intent, so 0 leaves the extra out. The wait looks for
	 * the picture grid for type 1 and the video grid for any other type, and returns once that
	 * grid is in the layout.
	 */
	static LocalResAct open(int type, int isUrgent) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalResAct.class).putExtra("type", type);
		if (isUrgent > 0)
			intent.putExtra("isUrgent", isUrgent);
		LocalResAct act = Robolectric.buildActivity(LocalResAct.class, intent).setup().get();
		StandIns.waitFor("the list", () -> act.findViewById(type == 1 ? R.id.filelistview_gridview : R.id.gv_pic) != null);
		return act;
	}

	/**
	 * Adapter items are AiproMedia in the picture list and plain path strings in the video list,
	 * so each is turned into a path and compared with the file's path. A result of -1 means the
	 * file is not listed, which the tests use to check that a row is gone.
	 */
	static int position(GridView grid, File file) {
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			String path = item instanceof AiproMedia ? ((AiproMedia) item).getLocation() : (String) item;
			if (path.equals(file.getPath()))
				return i;
		}
		return -1;
	}

	/**
	 * Passing null as the recycled view makes the adapter inflate and bind a fresh row that is not
	 * attached to the grid, so finding and clicking views in it runs the adapter's listeners
	 * without scrolling the grid.
	 */
	static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	/**
	 * Takes the most recent dialog the shadows recorded, so it must be called right after the
	 * action that shows the dialog.
	 */
	static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_custom_positive).performClick();
		StandIns.waitFor("the dialog closes", () -> !dialog.isShowing());
	}

	/** Name and size of the file behind a shared content URI, as the app's FileProvider tells them. */
	static String served(Uri uri) {
		// The scheme check rejects file URIs. The first row of the query holds the display name
		// and size, giving for example "a.JPG:2048" for a 2048-byte a.JPG.
		assertEquals("content", uri.getScheme());
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + ":" + c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
		}
	}

	static String file(File f) {
		return f.getName() + ":" + f.length();
	}

	/**
	 * Shares go through a chooser, so the activity started next must be ACTION_CHOOSER, and the
	 * send intent is read from its EXTRA_INTENT.
	 */
	static Intent shared(Activity act) {
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void pictureListShowsThumbnailsOpensFullScreenAndPages() throws Exception {
		// Two pictures are needed so that the full-screen player has a neighbour to page to.
		File a = LocalAlbum.put("", ".JPG"), b = LocalAlbum.put("", ".JPG");
		LocalResAct act = open(1, 0);
		GridView grid = act.findViewById(R.id.filelistview_gridview);
		// The wait also requires a's decoded picture, so the cell built next already shows a
		// bitmap thumbnail.
		StandIns.waitFor("both pictures with thumbnails", () -> position(grid, a) >= 0 && position(grid, b) >= 0
				&& ((AiproMedia) grid.getAdapter().getItem(position(grid, a))).getPicture() != null);
		int pos = position(grid, a);
		ImageView thumb = cell(grid, pos).findViewById(R.id.gridviewlayout_image);
		assertTrue(thumb.getDrawable() instanceof BitmapDrawable);

		// The click must start PicturePlayerAct on the clicked index, and its title is the file
		// name without the ".JPG" extension.
		grid.performItemClick(cell(grid, pos), pos, pos);
		Intent full = shadowOf(act).getNextStartedActivity();
		assertEquals(PicturePlayerAct.class.getName(), full.getComponent().getClassName());
		PicturePlayerAct player = Robolectric.buildActivity(PicturePlayerAct.class, full).setup().get();
		ViewPager pager = player.findViewById(R.id.act_pictureplayer_pager);
		assertEquals(pos, pager.getCurrentItem());
		assertEquals(a.getName().replace(".JPG", ""),
				((TextView) player.findViewById(R.id.pictureplayerbar_title)).getText().toString());
		// Pages towards a neighbour that exists. At pos 0 of 2 pictures, other is 1 and next is
		// pressed; at pos 1 of 2, other is 0 and previous is pressed.
		int other = pos + 1 < pager.getAdapter().getCount() ? pos + 1 : pos - 1;
		player.findViewById(other > pos ? R.id.pictureplayerbar_next : R.id.pictureplayerbar_pre).performClick();
		assertEquals(other, pager.getCurrentItem());
		assertEquals(((AiproMedia) grid.getAdapter().getItem(other)).getTitle(),
				((TextView) player.findViewById(R.id.pictureplayerbar_title)).getText().toString());

		// Sharing from the player sends the picture now shown, so the served file must be the one
		// at other, not the one first clicked.
		player.findViewById(R.id.pictureplayerbar_shared).performClick();
		Intent send = shared(player);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File shown = new File(((AiproMedia) grid.getAdapter().getItem(other)).getLocation());
		assertEquals(file(shown), served(send.getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	@Test
	public void selectedPicturesAreSharedAloneOrTogetherAndDeleted() throws Exception {
		File a = LocalAlbum.put("", ".JPG"), b = LocalAlbum.put("", ".JPG");
		LocalResAct act = open(1, 0);
		GridView grid = act.findViewById(R.id.filelistview_gridview);
		StandIns.waitFor("both pictures listed", () -> position(grid, a) >= 0 && position(grid, b) >= 0);
		// A long click on a's row selects it. With one picture selected, share sends a single
		// stream with ACTION_SEND.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, position(grid, a)), position(grid, a), 0);

		act.findViewById(R.id.filelistview_btn_share).performClick();
		Intent one = shared(act);
		assertEquals(Intent.ACTION_SEND, one.getAction());
		assertEquals(file(a), served(one.getParcelableExtra(Intent.EXTRA_STREAM)));

		// Once a selection exists, a plain click adds b to it, and two selected pictures switch
		// the share to ACTION_SEND_MULTIPLE.
		grid.performItemClick(cell(grid, position(grid, b)), position(grid, b), 0);
		act.findViewById(R.id.filelistview_btn_share).performClick();
		Intent both = shared(act);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, both.getAction());
		ArrayList<Uri> uris = both.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		// The URIs are compared as sets because the test does not fix the order of the two
		// streams.
		assertEquals(new HashSet<>(Arrays.asList(file(a), file(b))), new HashSet<>(Arrays.asList(served(uris.get(0)), served(uris.get(1)))));

		// After the dialog is confirmed, delete removes both selected pictures. The files go at
		// once, and the rows go once the list is rebuilt.
		act.findViewById(R.id.filelistview_btn_delete).performClick();
		confirm();
		assertFalse(a.exists());
		assertFalse(b.exists());
		StandIns.waitFor("both pictures gone", () -> position(grid, a) < 0 && position(grid, b) < 0);
	}

	@Test
	public void eachVideoListShowsItsFolderWithThumbnails() throws Exception {
		File normal = LocalAlbum.put("", ".MOV"), event = LocalAlbum.put("emer/", ".MOV"), parking = LocalAlbum.put("parking/", ".MOV");
		File[] files = { normal, event, parking };
		// isUrgent 0, 1 and 2 pick the normal, "emer/" and "parking/" folders, in the same order
		// as files. Each pass expects its own file listed and the other two absent.
		for (int isUrgent = 0; isUrgent < 3; isUrgent++) {
			GridView grid = open(2, isUrgent).findViewById(R.id.gv_pic);
			for (int i = 0; i < 3; i++)
				assertEquals(i == isUrgent, position(grid, files[i]) >= 0);
			int pos = position(grid, files[isUrgent]);
			// Only visible rows have child views, so the grid is scrolled to the row and its child
			// is found at pos minus the first visible position. Until the row is laid out, the
			// wait keeps polling.
			grid.setSelection(pos);
			StandIns.waitFor("the thumbnail", () -> {
				View row = grid.getChildAt(pos - grid.getFirstVisiblePosition());
				if (row == null)
					return false;
				ImageView thumb = row.findViewById(R.id.lvlayout_item_resourcelist_imageview);
				// The thumbnail counts as loaded once its bitmap is 180 pixels wide.
				return thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 180;
			});
		}
	}

	@Test
	public void videoPlaysSharesAndIsDeleted() throws Exception {
		File video = LocalAlbum.put("", ".MOV"), second = LocalAlbum.put("", ".MOV");
		LocalResAct act = open(2, 0);
		GridView grid = act.findViewById(R.id.gv_pic);
		int pos = position(grid, video);
		// Clicking the row's image, not the row, starts the player for that video.
		cell(grid, pos).findViewById(R.id.lvlayout_item_resourcelist_imageview).performClick();
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(CloudLivePayerAct.class.getName(), play.getComponent().getClassName());
		// Robolectric's media player shadow needs media info for a data source. This registers a
		// 5000 ms duration and no preparation delay, so the player can prepare and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		CloudLivePayerAct player = Robolectric.buildActivity(CloudLivePayerAct.class, play).setup().get();
		StandIns.waitFor("the video plays", () -> ((VideoViewer) player.findViewById(R.id.player_surface)).isPlaying());

		act.findViewById(R.id.topfunctionbar_btn_register).performClick();
		((CheckBox) cell(grid, pos).findViewById(R.id.cb_select)).setChecked(true);
		// With network capabilities that lack NET_CAPABILITY_VALIDATED, sharing must start nothing
		// and must show the connect-to-network toast.
		ConnectivityManager cm = act.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
		act.findViewById(R.id.local_share_video).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(act.getString(R.string.please_connect_available_network), ShadowToast.getTextOfLatestToast());
		NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
		shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "other.app";
		target.activityInfo.name = "other.app.Share";
		shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), target);
		act.findViewById(R.id.local_share_video).performClick();
		assertEquals(file(video), served(shared(act).getParcelableExtra(Intent.EXTRA_STREAM)));
		((CheckBox) cell(grid, position(grid, second)).findViewById(R.id.cb_select)).setChecked(true);
		act.findViewById(R.id.local_share_video).performClick();
		StandIns.waitFor("the one-video tip", () -> "分享最多只能选择一个视频".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(act).getNextStartedActivity());

		// After confirmation, the delete button removes every checked video, both files from disk
		// and the first one's row from the list.
		act.findViewById(R.id.local_checkboxDel).performClick();
		confirm();
		assertFalse(video.exists() || second.exists());
		assertEquals(-1, position(grid, video));
	}
}
