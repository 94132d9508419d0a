/*
 * Lists one category of the camera's files and acts on them in batches; subclasses supply the
 * adapter, title, category and download folder, and reach the adapter's selection, local-name set,
 * checkbox mode and progress dialog. initOther registers the broadcast receiver, sends the
 * playback-enter command, waits half a second and calls getData, which fetches the front list and,
 * only after that succeeds, the rear list, merging both into list before loaded refreshes the
 * view. The receiver then follows download, collect and thumbnail broadcasts to update visible
 * rows. onDestroy cancels pending work, sends playback exit, calls AmbaDeviceCommand.startRecord
 * and unregisters the receiver.
 */
package com.renvevel.aiproforremote.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.CameraDeleteFile;
import tw.com.a_i_t.IPCamViewer.DownloadFileListTask;
import tw.com.a_i_t.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * The screen of DvrEmergenVideoAct (layout video_title_list) shared by the camera's normal-video,
 * parking-video and photo lists: playback mode while open, the file list asked twice of
 * Config.cgi and merged, pull-to-refresh, multi-select, batch download and delete. Each list gives
 * its adapter, title, file-list category and download folder.
 */
public abstract class DvrFileListAct extends BaseActivity implements TopFunctionBarInterface, View.OnClickListener {
	public PullToRefreshListView myPullRefreshListView;
	public RelativeLayout relativeLayout;
	/**
	 * getData only appends to it, a refresh clears it first, and deleteMul removes rows from it;
	 * the receiver matches broadcast file names against it.
	 */
	public List<FileNode> list;
	private ArrayAdapter<FileNode> adapter;
	/**
	 * Selection-mode flag, flipped only by chooseItem, which passes each new value on to
	 * setShowCheckBox.
	 */
	private boolean showCheckBox = false;

	private TopFunctionBar topFunctionBar;
	private ProgressBar video_loading_progress;
	private TextView videoAmount;
	private ImageView choose;
	private View divide;
	/**
	 * Kept so onDestroy can cancel them; rearTask stays null until the first front list has
	 * arrived.
	 */
	private DownloadFileListTask frontTask, rearTask;
	private final Handler handler = new Handler();

	/** Builds this list's adapter over list and hands it the counter view. */
	protected abstract ArrayAdapter<FileNode> newAdapter(int showCollect, TextView counter);

	protected abstract int getTitleId();

	/** Category of the camera's file list. */
	protected abstract String getCategory();

	/** Folder the batch download writes into, ending in "/". */
	protected abstract String getDownDirectory();

	/** The adapter's selection, its local names and its checkbox mode. */
	protected abstract ArrayList<FileNode> selectItem();

	/**
	 * Names of files already on the phone; the receiver adds upper-case names, and clickDownload
	 * checks three casings against it.
	 */
	protected abstract Set<String> mySet();

	protected abstract void setShowCheckBox(boolean show);

	/** The adapter's download progress dialog; null when it has none. */
	protected abstract ProgressDialog dialogHint();

	/** Ends a refresh that got no answer in 10 s. */
	private final Runnable refreshTimeout = new Runnable() {
		// Posted only by a pull-to-refresh and removed by loaded and onDestroy; if the list
		// arrives after it has fired, loaded still fills the view.
		@Override
		public void run() {
			Application.showToast(Application.getAppString(R.string.tip_refresh_failure));
			myPullRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * A single download's progress in the adapter's dialog, closed when the file is done or failed;
	 * a downloaded or collected file's row marked; a row's thumbnail painted.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ProgressDialog progress = dialogHint();
			// Size and progress broadcasts only drive the dialog and return before any row lookup;
			// a missing key_int extra reads as -1.
			if (action.equals("file_download_size") || action.equals("file_downloading")) {
				if (progress != null && action.equals("file_download_size")) {
					progress.setMax(intent.getIntExtra("key_int", -1));
				} else if (progress != null) {
					progress.setProgress(intent.getIntExtra("key_int", -1));
				}
				return;
			}
			boolean thumb = action.equals("com.renvevel.aiproforremote.image.success");
			// Every action except a thumbnail closes the dialog, so finished, collected and failed
			// transfers all end it.
			if (!thumb && progress != null) {
				progress.dismiss();
			}
			// A failed transfer marks no row and adds no name to mySet.
			if (action.equals("File_Transfer_Fail")) {
				return;
			}
			String key = intent.getStringExtra("key_string");
			// key_string is a path, and only the part after the last '/' is compared:
			// "a/b/FILE0001.MOV" gives "FILE0001.MOV".
			String fileName = key.substring(key.lastIndexOf('/') + 1);
			if (!thumb) {
				// Downloaded and collected files alike are recorded in upper case, so a later
				// clickDownload skips both.
				mySet().add(fileName.toUpperCase(Locale.US));
			}
			int index = -1;
			// Takes the first row whose bare name matches, ignoring case; index stays -1 when no
			// row matches.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).mName.substring(list.get(i).mName.lastIndexOf('/') + 1).equalsIgnoreCase(fileName)) {
					index = i;
					break;
				}
			}
			ListView listView = myPullRefreshListView.getRefreshableView();
			// The list's first child is the pull-to-refresh header, so row i is child
			// i + 1 - first visible position; a row off screen is left to its next bind.
			View v = index < 0 ? null : listView.getChildAt(index + 1 - listView.getFirstVisiblePosition());
			// Null when no row matched or the row is scrolled out of view, since getChildAt
			// returns null outside the child range.
			if (v == null) {
				return;
			}
			if (thumb) {
				Bitmap bitmap = ThumbnailCache.getInstance().getThumbFromCache(key);
				ImageView thumbBtn = (ImageView) v.findViewById(R.id.preview_thumb);
				// A thumbnail that is not in the cache is shown as the broken-picture image.
				if (bitmap == null) {
					thumbBtn.setImageResource(R.drawable.pic_broken);
				} else {
					thumbBtn.setImageBitmap(bitmap);
				}
			} else if (action.equals("localmedia_addnewmedia")) {
				// A finished download marks the row's download button; any other action that
				// reaches here is a collect and marks the collect button.
				v.findViewById(R.id.preview_download_btn).setBackgroundResource(R.drawable.download_sel);
			} else {
				v.findViewById(R.id.preview_collect_btn).setBackgroundResource(R.drawable.collect_sel);
			}
		}
	};

	@Override
	protected void findWidget() {
		relativeLayout = (RelativeLayout) findViewById(R.id.preview_functionBar);
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_res_topfunctionbar);
		topFunctionBar.getChooseAll().setOnClickListener(this);
		video_loading_progress = (ProgressBar) findViewById(R.id.video_loading);
		myPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_video_list);
		// Must exist before initWidget calls newAdapter, which builds the adapter over this list.
		list = new ArrayList<FileNode>();
		videoAmount = (TextView) findViewById(R.id.tv_video_number);
		findViewById(R.id.select_all_btn).setOnClickListener(this);
		findViewById(R.id.iv_checkboxDel).setOnClickListener(this);
		findViewById(R.id.ic_back).setOnClickListener(this);
		findViewById(R.id.ic_download).setOnClickListener(this);
		findViewById(R.id.ic_delete).setOnClickListener(this);
		choose = (ImageView) findViewById(R.id.ic_choose);
		choose.setOnClickListener(this);
		divide = findViewById(R.id.divider_vertical);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		topFunctionBar.SetTitle(Application.getAppString(getTitleId()));
		// showCollect comes from the starting intent and is 0 when the extra is absent.
		adapter = newAdapter(getIntent().getIntExtra("showCollect", 0), videoAmount);
		myPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(DvrFileListAct.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Cleared before fetching because getData only appends; without this each pull
				// would duplicate every row.
				list.clear();
				adapter.notifyDataSetChanged();
				video_loading_progress.setVisibility(View.VISIBLE);
				getData();
				// The 10 s timeout is posted after getData starts and is cleared by loaded once
				// both answers are in.
				handler.postDelayed(refreshTimeout, 10000);
			}
		});
		myPullRefreshListView.setAdapter(adapter);
		LayoutAnimationController controller =
				new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.scale_animation));
		// Each row's animation starts half an animation duration after the previous row's.
		controller.setDelay(.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		myPullRefreshListView.setLayoutAnimation(controller);
	}

	@Override
	protected void initOther() {
		IntentFilter filter = new IntentFilter("localmedia_addnewmedia");
		filter.addAction("localmedia_addnewmedia_collect");
		filter.addAction("com.renvevel.aiproforremote.image.success");
		filter.addAction("file_download_size");
		filter.addAction("file_downloading");
		filter.addAction("File_Transfer_Fail");
		// Registered with the app's broadcast permission, so only senders holding it reach the
		// receiver; onDestroy unregisters it.
		registerReceiver(receiver, filter, Application.BROADCAST_PERMISSION, null);

		URL urlEnter = CameraCommand.setPlaybackEnter();
		if (urlEnter != null)
			new CameraCommand.SendRequest(false).execute(urlEnter);
		// As DvrEmergenVideoAct: half a second for the camera to enter playback before listing.
		try {
			// Sleeps on the calling thread; an interrupt only prints the trace, and listing goes
			// ahead.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		video_loading_progress.setVisibility(View.VISIBLE);
		getData();
	}

	/**
	 * 请求两次文件列表，合并后排序并刷新列表: the second FileBrowser is made with true (the rear
	 * camera's files). list changes only once both have answered, then the adapter is told.
	 */
	private void getData() {
		try {
			// If this URL cannot be built, the trace is printed, no task starts and loaded is
			// never called, so the spinner stays visible.
			final URL cgiUrl = new URL("http://" + Application.DVR_IP + "/cgi-bin/Config.cgi");
			frontTask = new DownloadFileListTask(getCategory(), 0, this);
			frontTask.setOnDataFinishedListener(new OnDataFinishedListener() {
				@Override
				public void onDataSuccessfully(final Object frontFiles) {
					// The rear list is asked for only after the front one succeeds, so a front
					// failure skips it entirely.
					rearTask = new DownloadFileListTask(getCategory(), 0, DvrFileListAct.this);
					rearTask.setOnDataFinishedListener(new OnDataFinishedListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onDataSuccessfully(Object data) {
							// Front files join list only here or in onDataFailed below, so list
							// stays as it was until the second answer arrives.
							list.addAll((List<FileNode>) frontFiles);
							list.addAll((List<FileNode>) data);
							// Collections.sort needs FileNode to be Comparable; the merged front
							// and rear files end up in that natural order.
							Collections.sort(list);
							loaded();
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onDataFailed() {
							// A rear failure still shows the front files.
							list.addAll((List<FileNode>) frontFiles);
							Collections.sort(list);
							loaded();
						}
					});
					rearTask.execute(new FileBrowser(cgiUrl, 16, true));
				}

				@Override
				public void onDataFailed() {
					// A front failure shows list unchanged: empty on a first load or after a
					// refresh has cleared it.
					loaded();
				}
			});
			frontTask.execute(new FileBrowser(cgiUrl, 16));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/** Shows the list as it now is, hides the spinner and ends a pending refresh. */
	private void loaded() {
		// Removing the timeout first keeps it from firing a failure toast after a successful load.
		handler.removeCallbacks(refreshTimeout);
		adapter.notifyDataSetChanged();
		video_loading_progress.setVisibility(View.GONE);
		myPullRefreshListView.onRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(refreshTimeout);
		if (frontTask != null)
			frontTask.cancel(true);
		if (rearTask != null)
			rearTask.cancel(true);
		URL urlEnd = CameraCommand.setPlaybackExit();
		if (null != urlEnd)
			new CameraCommand.SendRequest(false).execute(urlEnd);
		AmbaDeviceCommand.startRecord();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClickFunctionBtn() {
	}

	@Override
	public void onClickChooseBtn() {
		chooseItem();
	}

	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickMore(boolean hasLock) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ic_back:
				onBackPressed();
				break;
			case R.id.topfunctionbar_btn_choose_all:
			case R.id.select_all_btn:
			case R.id.ic_choose:
				selectAll();
				break;
			case R.id.iv_checkboxDel:
			case R.id.ic_delete:
				deleteMul();
				break;
			case R.id.ic_download:
				clickDownload();
				break;
		}
	}

	/** In selection mode Back leaves the selection instead of closing the screen. */
	@Override
	public void onBackPressed() {
		if (showCheckBox) {
			chooseItem();
		} else {
			finish();
		}
	}

	/** Enters or leaves selection mode; leaving clears the selection. */
	public void chooseItem() {
		// Each call flips the mode and shows or hides the function bar, choose icon, divider and
		// choose-all button together.
		showCheckBox = !showCheckBox;
		int visibility = showCheckBox ? View.VISIBLE : View.GONE;
		relativeLayout.setVisibility(visibility);
		choose.setVisibility(visibility);
		divide.setVisibility(visibility);
		topFunctionBar.getChooseAll().setVisibility(visibility);
		topFunctionBar.setBtnTextString(Application.getAppString(showCheckBox ? R.string.cancel2 : R.string.chose));
		// Leaving clears the selection so a later download or delete cannot act on rows chosen
		// earlier.
		if (!showCheckBox) {
			selectItem().clear();
		}
		setShowCheckBox(showCheckBox);
		adapter.notifyDataSetChanged();
	}

	/** Selects every row, or clears the selection when every row is already selected. */
	public void selectAll() {
		ArrayList<FileNode> selected = selectItem();
		// Counts are compared, not contents: with 4 rows and 4 selected it clears; with 3 selected
		// it adds the one missing row.
		if (selected.size() == adapter.getCount()) {
			selected.clear();
		} else {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (!selected.contains(adapter.getItem(i))) {
					selected.add(adapter.getItem(i));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** The first press enters selection mode; then deletes the selected files on the camera. */
	public void deleteMul() {
		if (!showCheckBox) {
			chooseItem();
			return;
		}
		if (selectItem().size() < 1) {
			Application.showToast(Application.getAppString(R.string.tip_chose_file));
			return;
		}
		new CustomDialog.Builder(this)
				.setTitle(Application.getAppString(R.string.del))
				.setMessage(Application.getAppString(R.string.tip_sure_del))
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each selected file goes with its front/rear partner, whose bare name
						// differs only in the last five characters ("…F.MOV" / "…R.MOV").
						List<FileNode> files = new ArrayList<FileNode>();
						for (FileNode selected : selectItem()) {
							String pair = pairName(selected);
							for (FileNode node : list) {
								// Matching by pairName also picks the selected file itself;
								// files.contains keeps a node from being listed twice when both
								// partners were chosen.
								if (pairName(node).equals(pair) && !files.contains(node)) {
									files.add(node);
								}
							}
						}
						ProgressDialog progressDialog = new ProgressDialog(DvrFileListAct.this);
						progressDialog.setCancelable(false);
						// The maximum counts the partners too, so two selected front files that
						// each have a rear partner give 4.
						progressDialog.setMax(files.size());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setTitle(R.string.delete_head);
						progressDialog.setMessage(Application.getAppString(R.string.tip_wait));
						progressDialog.show();
						// Rows leave list and the selection is cleared before CameraDeleteFile
						// runs, so the view drops them at once.
						list.removeAll(files);
						selectItem().clear();
						adapter.notifyDataSetChanged();
						new CameraDeleteFile(DvrFileListAct.this, files, progressDialog).execute();
					}
				})
				.setNegativeButton(R.string.cancel2, null)
				.create().show();
	}

	/**
	 * Drops the last five characters of the bare name: "FILE0001F.MOV" and "FILE0001R.MOV" both
	 * give "FILE0001"; names must be at least five characters long.
	 */
	private static String pairName(FileNode node) {
		String name = node.mName.substring(node.mName.lastIndexOf('/') + 1);
		return name.substring(0, name.length() - 5);
	}

	/** The first press enters selection mode; then downloads the selected files not yet local. */
	public void clickDownload() {
		if (!showCheckBox) {
			chooseItem();
			return;
		}
		if (selectItem().size() == 0) {
			Application.showToast(Application.getAppString(R.string.tip_chose_file));
			return;
		}
		AiproInternet.downloadCount = 0;
		// One SyncHttpClient is shared by every download of the batch, so the dialog's cancel
		// button can stop them all with cancelAllRequests.
		final AsyncHttpClient client = new SyncHttpClient();
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Application.getAppString(R.string.cancel2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						client.cancelAllRequests(true);
						AiproInternet.cancelFileDownLoad();
						AiproInternet.setIsShowing(false);
					}
				});
		List<FileNode> files = new ArrayList<FileNode>();
		for (FileNode node : selectItem()) {
			String fileName = node.mName.substring(node.mName.lastIndexOf('/') + 1);
			// A file counts as local when mySet holds its name as is, in lower case or in upper
			// case; the receiver stores upper case.
			if (!mySet().contains(fileName) && !mySet().contains(fileName.toLowerCase(Locale.US))
					&& !mySet().contains(fileName.toUpperCase(Locale.US))) {
				files.add(node);
			}
		}
		AiproInternet.setIsShowing(true);
		// When every selected file is already local, only this toast appears and no download
		// starts.
		if (files.isEmpty()) {
			Application.showToast("All selected items have been downloaded");
		}
		for (FileNode node : files) {
			// Each call gets the same dialog, client and batch size files.size().
			AiproInternet.DownloadFile(client, dialog, node.mName, files.size(), getDownDirectory(), this, false);
		}
		// Leaves selection mode, which also clears the selection, once every download call has
		// been made.
		chooseItem();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.video_title_list;
	}
}
