/*
 * Shows parking-video files from a dashcam as list rows and drives the download, favourite, delete
 * and playback actions on them. Each row displays the file's bare name, a thumbnail taken from
 * ThumbnailCache or fetched from the DVR's /thumb path, a download marker when a same-named file
 * sits in local storage, and a favourite marker from the greenDAO Collect table. Row and button
 * clicks go to listener classes that either toggle entries in SelectItem (checkbox mode) or open
 * confirmation dialogs that start DownloadTask, CameraDeleteFile or a playback activity. The list,
 * the selection, the local-name set mySet and the count label are shared by getView, the listeners
 * and notifyDataSetChanged. setTextView must be called before rows are drawn or the data changes,
 * because both write to that label.
 */
package com.renvevel.aiproforremote.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.PlaybackActivity;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.fragment.PreviewVideoTitle;
import com.renvevel.aiproforremote.function.DiskLruCache;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.NetImage;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.TransferFileManager;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.LockDialog;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.a_i_t.IPCamViewer.CameraDeleteFile;
import tw.com.a_i_t.IPCamViewer.DownloadTask;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class DvrParkingVideoAdapter extends ArrayAdapter<FileNode> {

	private LayoutInflater listContainer;
	private Context mcontext;
	/**
	 * The same list object is handed to the superclass, so removing entries here also changes what
	 * getItem and getCount see.
	 */
	public List<FileNode> dataList;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private CollectDao collectDao;
	private List<Collect> collectList;
	private int index;
	/**
	 * Entries ticked in checkbox mode, matched with contains and remove through FileNode equality;
	 * the listeners keep it free of duplicates.
	 */
	public ArrayList<FileNode> SelectItem;
	private TextView textView;
	public CustomDialog.Builder gBuilder;
	public ProgressDialog dialogHint;
	public ProgressDialog dialogHint2;
	private SQLiteDatabase db;
	private int showCollect;
	/**
	 * Progress counters for the loading dialog: the handler raises afterThread once per message
	 * and closes the dialog when it reaches beforeThread.
	 */
	volatile int beforeThread=0;
	volatile int afterThread=0;
	Handler handler;
	private NetImage netImage = new NetImage();
	public PreviewVideoTitle fragment;
	public boolean showCheckBox = false;
	public boolean selectAllBoolean = false;
	private boolean isFirstEnter = true;
	private AbsListView mListview;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Values for Message.what; the handler finds a row the same way for the video, emergency and
	 * parking values and ignores the picture value.
	 */
	private final int PICTURE_INDEX = 0;
	private final int VIDEO_INDEX = 1;
	private final int EMERGENCY_INDEX = 2;
	private final int PARKING_INDEX = 3;
	boolean allowCollect;
	LockDialog lDialog;


	/**
	 * Sets up only the inflater and context; dataList, SelectItem and the DAO objects stay null,
	 * so getCount and getView depend on the public fields being assigned first.
	 */
	public DvrParkingVideoAdapter(Context context){
		super(context, 0);
		listContainer = LayoutInflater.from(context);
		mcontext = context;
	}

	/**
	 * Opens the greenDAO database named "db" once per adapter, builds the empty selection, scans
	 * local files and prepares the thumbnail disk cache, the loading dialog and the handler that
	 * updates rows.
	 */
	public DvrParkingVideoAdapter(Context context, final List<FileNode> data,int inIndex,int type,boolean allowCollect,LockDialog lockDialog){
		super(context, 0, data);
		showCollect = type;
		listContainer = LayoutInflater.from(context);
		mcontext = context;
		this.index = inIndex;
		this. dataList = data;
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();
		SelectItem = new ArrayList<FileNode>();
		this.allowCollect = allowCollect;
		this.lDialog = lockDialog;

		// Filling mySet here, before any row is drawn, lets the first getView calls already show
		// the downloaded marker.
		searchLocalFile();

		try {
			String filePath = getDiskCacheDir(context,"bitmap")+"/";
			File dir = new File(filePath);
			if(dir.exists() == false){
				dir.mkdirs();
			}
			// One value per entry and a limit of 1024*1024*10 = 10,485,760 bytes; if opening
			// throws, mDiskLruCache stays null.
			mDiskLruCache = DiskLruCache.open(dir, getAppVersion(context), 1, 1024*1024*10);
		} catch (IOException e) {
			e.printStackTrace();
		}

		dialogHint2 = new ProgressDialog(context);
		dialogHint2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogHint2.setTitle("加载视频中...");
		dialogHint2.setCancelable(true);
		dialogHint2.setCanceledOnTouchOutside(false);
		dialogHint2.setIcon(R.drawable.ic_launcher);
		// Cancelling the loading dialog also closes the hosting screen, which needs the context
		// passed in to be an Activity or the cast throws.
		dialogHint2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d("yzy","---------onCancel-----");
				dialog.dismiss();
				((Activity)mcontext).finish();
			}
		});

		// A Handler built with no Looper argument binds to the looper of the constructing thread,
		// so the adapter must be created on the UI thread for these row updates to run there.
		handler = new Handler() {
			// 处理子线程给我们发送的消息。   
			@Override
			public void handleMessage(Message msg) {
				// Every message counts toward progress, including ones whose row is off screen;
				// the reset to zero prepares the counters for the next batch.
				dialogHint2.setProgress(++afterThread);
				if(beforeThread == afterThread){
					dialogHint2.dismiss();
					beforeThread=0;
					afterThread=0;
					
					loadingVideoThumb = false;
				}
				try {
					View v = null;
					if(msg.what == VIDEO_INDEX){
						// arg1 holds a data position; adding one and subtracting the first visible
						// position gives the child index, e.g. arg1 4 with first visible position
						// 2 gives child 3. A row not currently shown yields null and the message
						// only moves the progress.
						v = mListview.getChildAt(msg.arg1+1 - mListview.getFirstVisiblePosition());
					}else if(msg.what == EMERGENCY_INDEX){
						v = mListview.getChildAt(msg.arg1+1 - mListview.getFirstVisiblePosition());
					}else if(msg.what == PARKING_INDEX){
						v = mListview.getChildAt(msg.arg1+1 - mListview.getFirstVisiblePosition());
					}
					if(v == null){
						return;
					}
					Item m = (Item)v.getTag();
					// A null bitmap marks a failed fetch and is shown as a broken-image icon.
					if(msg.obj==null){
						m.thumbBtn.setImageResource(R.drawable.pic_broken);
					}else{
						m.thumbBtn.setImageBitmap((Bitmap)msg.obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};

	}


	/**
	 * Bare file names found in the local Aipro/ and Aipro/parking/ folders; getView compares each
	 * row's name against it.
	 */
	public Set<String> mySet = new HashSet<String>();

	DiskLruCache mDiskLruCache = null;


	/**
	 * Adds a name without rescanning the folders; it must be a bare file name, since getView looks
	 * up the part after the last slash.
	 */
	public void addLocalList(String path){
		mySet.add(path);
	}

	/**
	 * Rebuilds mySet from both folders, creating them first when absent. When external storage is
	 * missing the set is left as it was.
	 */
	public void searchLocalFile(){
		FileUtils fileUtils = FileUtils.getInstance();
		if(fileUtils.externalIsExist()){
			File fi = new File(fileUtils.getSDPATH()+"Aipro/");
			if(!fi.exists()){
				fi.mkdirs();
			}
			File parking_dir = new File(fileUtils.getSDPATH()+"Aipro/parking/");
			if(!parking_dir.exists()){
				parking_dir.mkdirs();
			}

			File[] filelist = fi.listFiles();
			File[] filelist2 = parking_dir.listFiles();
			mySet.clear();
			for(int x=0; x<filelist.length; x++){
				mySet.add(filelist[x].getName());
			}
			for(int x=0; x<filelist2.length; x++){
				mySet.add(filelist2[x].getName());
			}
		}
	}

	public void setTextView(TextView view){
		textView = view;
	}

	@Override
	public int getCount() {
		// Counts dataList directly, so it follows removals made in DeleteDialogListener at once.
		return dataList.size();
	}

	/**
	 * Shrinks a row's height linearly over 300 ms from its measured height, e.g. 120 px at
	 * interpolated time 0.25 becomes 120 - 30 = 90 px, and hides it at the end.
	 */
	public void mulDeleteAnimation(final View v){
		if(v != null) {
			final int originHeight = v.getMeasuredHeight();
			Animation.AnimationListener al = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			};
			Animation a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// The final frame uses GONE instead of a zero height so the row leaves the
					// layout; because getView inflates a fresh row each time, the shrunken params
					// are never reused.
					if (interpolatedTime == 1) {
						v.setVisibility(View.GONE);
					} else {
						ViewGroup.LayoutParams params = v.getLayoutParams();
						params.height = originHeight - (int)(originHeight*interpolatedTime);
						v.requestLayout();
					}
				}
				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			a.setAnimationListener(al);
			a.setDuration(300);
			v.startAnimation(a);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileNode item = getItem(position);
		// Drawing the last position shows the end-of-list toast, so it repeats whenever that row
		// is redrawn.
		if(position+1 == getCount()){
			Application.showToast(R.string.is_bottom);
		}
		// The whole Collect table is read again for every row so favourite markers reflect inserts
		// and deletes made by CollectListener.
		collectList = collectDao.loadAll();
		// convertView is ignored and a new row is inflated each time, so every row gets its own
		// Item holder and listeners bound to its position.
		convertView = listContainer.inflate(R.layout.preview_title_list_item, null);
		final Item m = new Item();
		m.textView = (TextView) convertView.findViewById(R.id.preview_title);
		m.previewBtn = (ImageButton) convertView.findViewById(R.id.preview_preview_btn);
		m.downloadBtn =(ImageButton) convertView.findViewById(R.id.preview_download_btn);
		m.thumbBtn = (ImageView) convertView.findViewById(R.id.preview_thumb);
		m.delBtn = (ImageView) convertView.findViewById(R.id.preview_del_btn);
		m.collectBtn = (ImageView) convertView.findViewById(R.id.preview_collect_btn);
		m.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
		convertView.setTag(m);
		m.thumbBtn.setTag(position);
		if (showCheckBox) {
			m.cb_select.setVisibility(View.VISIBLE);
		} else {
			m.cb_select.setVisibility(View.GONE);
		}
		m.collectBtn.setBackgroundResource(R.drawable.collect);
		BaseApplication.Logd("yzy","---------getView:"+position);
		// The favourite button is hidden, yet it still receives its background and click listener
		// below.
		m.collectBtn.setVisibility(View.INVISIBLE);
		m.textView.setText(item.mName.substring(item.mName.lastIndexOf("/") + 1));
		m.previewBtn.setOnClickListener(new PreViewListener(item.mName,position));
		m.downloadBtn.setOnClickListener(new DownloadListener(item.mName));
		m.collectBtn.setOnClickListener(new CollectListener(item.mName));
		m.delBtn.setOnClickListener(new DeleteListener(item.mName, position,convertView));
		final String url = item.mName;
		final String fileName = item.mName.substring(item.mName.lastIndexOf("/") + 1);
		// path of the file on the DVR, without the "/SD" prefix
		final String filePathINDVR = item.mName.replace("/SD", "");

		// Registered before the setChecked calls below, so restoring a ticked state also runs this
		// listener, which then only refreshes the count label; textView must already be set.
		m.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				// The paired conditions add only when missing and remove only when present;
				// unticking any row also clears selectAllBoolean.
				if (SelectItem.contains(getItem(position)) && !isChecked) {
					SelectItem.remove(getItem(position));
					selectAllBoolean = false;
				} else
				if (!SelectItem.contains(getItem(position)) && isChecked) {
					SelectItem.add(getItem(position));
				}
				textView.setText(mcontext.getString(R.string.video_number, getCount(),SelectItem.size()));
			}
		});
		m.previewBtn.setVisibility(View.GONE);
		m.downloadBtn.setBackgroundResource(R.drawable.download);
		m.cb_select.setChecked(false);
		// Matches the exact name, its all-lowercase form or its all-uppercase form, e.g.
		// "Park01.MOV" matches a local "PARK01.MOV" or "park01.mov" but not "park01.MOV".
		if(mySet.contains(fileName) || mySet.contains(fileName.toLowerCase(Locale.US)) || mySet.contains(fileName.toUpperCase(Locale.US))){
			m.downloadBtn.setBackgroundResource(R.drawable.download_sel);
		}

		// Selection is restored by comparing full DVR paths, because each row is rebuilt from
		// scratch.
		for (FileNode _item:SelectItem) {
			//遍历所有被选择项
			BaseApplication.Logd("yzy","---------SelectItem.lenght:"+SelectItem.size()+",sel_filename"+_item.mName);
			if (_item.mName.equals(url)) {
				m.cb_select.setChecked(true);
				break;
			}
		}
		// Favourites are matched by bare file name; the loop has no break, so every matching
		// record is checked.
		for (Collect t : collectList) {
			if (t.getName().equals(fileName)) {
				BaseApplication.Logd("yzy","positon:"+position+" ,fileName:"+item.mName);
				m.collectBtn.setBackgroundResource(R.drawable.collect_sel);
			}
		}
		BaseApplication.Logd("yzy","------------getView:"+position);
		m.textView.setVisibility(View.VISIBLE);
		m.thumbBtn.setVisibility(View.VISIBLE);
		// A lock icon stands in until a thumbnail is set.
		m.thumbBtn.setImageResource(R.drawable.icon_lock);
		// On a cache miss, each getView call starts its own thread; the thumbnail URL is the DVR
		// address plus "/thumb" plus the path without "/SD", e.g. "/SD/Parking/A.MOV" gives
		// ".../thumb/Parking/A.MOV".
		if (ThumbnailCache.getInstance().getThumbFromCache(item.mName) == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String thumbUrl = "http://" + Application.DVR_IP + "/thumb" + filePathINDVR;
					netImage.getImageSyn(thumbUrl, mcontext, item.mName, m.thumbBtn, false);
				}
			}).start();
		}else{
			if(ThumbnailCache.getInstance().getThumbFromCache(item.mName) != null) {
				BaseApplication.Logd("yzy2","-----------getView has Thumb--------"+url+", bitmap:"+ThumbnailCache.getInstance().getThumbFromCache(item.mName));
				m.thumbBtn.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(item.mName));
			}
		}

		// The preview button is hidden, so clicking the row is how users reach PreViewListener.
		convertView.setOnClickListener(new PreViewListener(url,position));
		return convertView;
	}

	/**
	 * Uses the external cache folder when storage is mounted or not removable, otherwise the
	 * parent of the internal cache folder, then appends uniqueName.
	 */
	public File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getParent();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * The version code is passed to the disk cache; a failed lookup falls back to 1.
	 */
	public int getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Reads the gBuilder and dialogHint fields when called, so DownloadListener must assign
	 * dialogHint beforehand; ".s_" is stripped only from the shown text.
	 */
	public void createCustomDialog(String fileName){

		new CustomDialog.Builder(mcontext)
				.setTitle(R.string.download)
				.setMessage(fileName.replace(".s_", ""))
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(R.string.confirm, new CustomDialogDownloadListener(fileName,gBuilder,dialogHint))
				.setNegativeButton(R.string.cancel2,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	/**
	 * On confirm, checks Aipro/parking for an existing copy, then whether TransferFileManager
	 * reports a transfer in progress, and only then starts one DownloadTask for this file.
	 */
	class CustomDialogDownloadListener implements DialogInterface.OnClickListener{
		private String fileName;
		CustomDialog.Builder gBuilder;
		ProgressDialog gDialogHint;
		CustomDialogDownloadListener(String file_name,CustomDialog.Builder Builder,ProgressDialog DialogHint){
			fileName = file_name;
			gBuilder = Builder;
			gDialogHint = DialogHint;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			FileUtils fileUtils = FileUtils.getInstance();
			if(fileUtils.externalIsExist()){
				File fi = new File(fileUtils.getSDPATH()+"Aipro/parking/");
				if(!fi.exists()){
					fi.mkdirs();
				}
				Set<String> localList = new HashSet<String>();
				File[] filelist = fi.listFiles();
				for(int x=0; x<filelist.length; x++){
					localList.add(filelist[x].getName());
				}
				
				// The existing-copy check uses the bare name as given, including any ".s_", with
				// the same three case variants as getView.
				final String name = fileName.substring(fileName.lastIndexOf("/") + 1);
				if(localList.contains(name) || localList.contains(name.toLowerCase(Locale.US)) || localList.contains(name.toUpperCase(Locale.US))){
					Application.getInstance().showToast(R.string.tip_has_downloaded);
					return;
				}

				if(!TransferFileManager.getInstance().getTransferState()){
					List<FileNode> downloadItems = new ArrayList<FileNode>();
					try {
						downloadItems.add(new FileNode(fileName));
					} catch (FileBrowserModel.ModelException e) {
						e.printStackTrace();
					}

					// Built from the DVR address and the full file path, with ".s_" removed before
					// it becomes a URL.
					String url = "http://"+Application.DVR_IP+fileName;
					url = url.replace(".s_", "");
					try {
						DownloadTask downloadTask = new DownloadTask(mcontext,downloadItems,null,3,true);
						downloadTask.setOnDataFinishedListener(new OnDataFinishedListener() {
							@Override
							public void onDataSuccessfully(Object object) {
							}
							@Override
							public void onDataFailed() {
							}
						});
						// The progress dialog is shown before execute so it is already visible
						// when the task starts.
						gDialogHint.show();
						downloadTask.execute(new URL(url));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}else{
					Application.getInstance().showToast("当前有任务正在进行下载，请等当前任务结束,再按下载键进行下载");
				}
			}else{
				// Without external storage a notice is shown and closed after 2000 ms; the timer
				// is cancelled in its task so its thread ends.
				CustomDialog.Builder builder = new CustomDialog.Builder(mcontext);
				builder.setTitle("下载提示");
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage("没有SD卡无法进行下载");
				final Dialog dialogHint = builder.create();
				dialogHint.show();
				final Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						dialogHint.dismiss();
						t.cancel();
					}
				}, 2000);
			}
		}
	}

	/**
	 * Every click replaces the shared dialogHint with a fresh non-cancelable horizontal progress
	 * dialog, then asks for confirmation.
	 */
	class DownloadListener implements View.OnClickListener{
		private String fileName;
		DownloadListener(String file_name){
			fileName = file_name;
		}
		@Override
		public void onClick(View inView) {
				dialogHint = new ProgressDialog(mcontext);
				dialogHint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialogHint.setCancelable(false);
				dialogHint.setCanceledOnTouchOutside(false);
				dialogHint.setIcon(R.drawable.ic_launcher);
				dialogHint.setTitle("下载");
				dialogHint.setMessage(fileName);
				createCustomDialog(fileName);
		}
	}
	/**
	 * Works in two modes: with checkboxes shown it toggles selection, otherwise it opens playback.
	 */
	class PreViewListener implements View.OnClickListener{
		private String fileName;
		private int mItemIndex;

		PreViewListener(String file_name,int itemindex){
			fileName = file_name;
			mItemIndex = itemindex;
		}

		@Override
		public void onClick(View inView) {
			if (showCheckBox) {
				// SelectItem is updated before setChecked, so the checkbox listener that
				// setChecked fires finds the list already matching and changes nothing.
				if (SelectItem.contains(getItem(mItemIndex))) {
					SelectItem.remove(getItem(mItemIndex));
					selectAllBoolean = false;
					CheckBox checkBoxView = (CheckBox)inView.findViewById(R.id.cb_select);
					checkBoxView.setChecked(false);
				} else {
					SelectItem.add(getItem(mItemIndex));
					CheckBox checkBoxView = (CheckBox)inView.findViewById(R.id.cb_select);
					checkBoxView.setChecked(true);
				}
				textView.setText(mcontext.getString(R.string.video_number, getCount(),SelectItem.size()));
				return;
			}

			Intent intent = null;
			// Platform MODEL[2] uses CloudLivePayerAct; any other platform uses PlaybackActivity.
			if (Application.getPlatform().equals(Application.MODEL[2])) {
				intent = new Intent(mcontext, CloudLivePayerAct.class);
			} else {
				intent = new Intent(mcontext, PlaybackActivity.class);
			}

			intent.putExtra("intent-extra_playurl", "http://" + Application.DVR_IP+ fileName);

			List<String> data = new ArrayList<String>();
			// URLs are listed in dataList order so the player gets every file in the same order as
			// the list rows.
			for(FileNode item : dataList){
				data.add("http://" + Application.DVR_IP + item.mName);
			}

			intent.putStringArrayListExtra("intent-extra_playurl_all",(ArrayList<String>)data);
			intent.putExtra("intent-extra_playfilename", fileName);
			intent.putExtra("intent-extra_islive", false);
			mcontext.startActivity(intent);
		}
	}

	/**
	 * Toggles a file's favourite record: removes it when one exists, otherwise inserts it at once
	 * if the file is already in Aipro/, or after a confirmed download.
	 */
	class CollectListener implements View.OnClickListener{
		private String fileName;
		CollectListener(String file_name){
			fileName = file_name;
		}
		@Override
		public void onClick(View inView) {
			final ImageView img_final = (ImageView) inView;
			Application application = Application.getInstance();
			int fileType;
			// The ".jpg" test is case-sensitive, so ".JPG" files are stored with type 0.
			if(fileName.contains(".jpg")){
				fileType = 1;
			}else{
				fileType = 0;
			}
			final Collect collect = new Collect(null,fileName.substring(fileName.lastIndexOf("/") + 1),fileType);
			// Records are keyed by bare file name, the same key getView uses for the marker.
			QueryBuilder<Collect> query = collectDao.queryBuilder().where(CollectDao.Properties.Name.eq(fileName.substring(fileName.lastIndexOf("/") + 1)));
			// The record is inserted once the file is local or its download is confirmed.
			if (query.list().size() == 0) {
				FileUtils fileUtils = FileUtils.getInstance();
				if(fileUtils.externalIsExist()){
					File fi = new File(fileUtils.getSDPATH()+"Aipro/");
					if(!fi.exists()){
						fi.mkdirs();
					}
					Set<String> localList = new HashSet<String>();
					File[] filelist = fi.listFiles();
					for(int x=0; x<filelist.length; x++){
						localList.add(filelist[x].getName());
					}
					String localName = fileName.substring(fileName.lastIndexOf("/") + 1);
					// Only Aipro/ is searched here, not Aipro/parking/, with the usual three case
					// variants.
					if(localList.contains(localName) || localList.contains(localName.toLowerCase(Locale.US)) || localList.contains(localName.toUpperCase(Locale.US))){
						collectDao.insert(collect);
						application.showToast(R.string.succeed_collect);
						img_final.setBackgroundResource(R.drawable.collect_sel);
						return;
					}
				}
				allowCollect = false;
				
				new CustomDialog.Builder(mcontext).setTitle(R.string.colletion).setMessage(fileName).setIcon(R.drawable.ic_launcher).setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The record is written when confirm is pressed, before the download has
						// finished.
						collectDao.insert(collect);
						List<FileNode> downloadItems = new ArrayList<FileNode>();
						try {
							downloadItems.add(new FileNode(fileName));
						} catch (FileBrowserModel.ModelException e) {
							e.printStackTrace();
						}
						String url = "http://"+Application.DVR_IP+fileName;
						try {
							DownloadTask downloadTask = new DownloadTask(mcontext,downloadItems,2,img_final,true,true);
							downloadTask.setOnDataFinishedListener(new OnDataFinishedListener() {
								@Override
								public void onDataSuccessfully(Object object) {
									Application.showToast(R.string.succeed_collect);
								}
								@Override
								public void onDataFailed() {
								}
							});
							downloadTask.execute(new URL(url));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel2,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();


			} else {
				// Deletes the first matching record; the query is run again to fetch it.
				collectDao.delete(query.list().get(0));
				img_final.setBackgroundResource(R.drawable.collect);
				application.showToast(R.string.cancel_collect);
			}
		};
	}

	/**
	 * Confirms deletion of a file together with its front/rear partner, then hands the row view
	 * and position to DeleteDialogListener.
	 */
	class DeleteListener implements View.OnClickListener{
		private View view;
		private String fileName;
		int postion;
		DeleteListener(String file_name,int position,View v){
			fileName = file_name;
			postion = position;
			view = v;
		}
		@Override
		public void onClick(View v) {
			// The last five characters are replaced, e.g. "/SD/P/ABC_0001F.MOV" is shown as
			// "/SD/P/ABC_0001 F & R.MOV"; a name shorter than five characters makes substring
			// throw.
			new CustomDialog.Builder(mcontext).setTitle(R.string.del).setMessage(fileName.substring(0,fileName.length()-5)+" F & R.MOV")
					.setIcon(R.drawable.ic_launcher).setPositiveButton(R.string.confirm,
					new DeleteDialogListener(view,fileName,postion)).setNegativeButton(R.string.cancel2,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}
	}

	/**
	 * Collapses the row first; only when the animation ends does it choose the files, send the
	 * delete to the DVR and drop them from the list.
	 */
	class DeleteDialogListener implements DialogInterface.OnClickListener{
		private View v;
		private String fileName;
		int postion;
		public DeleteDialogListener(View inV,String file_name,int position) {
			v = inV;
			fileName = file_name;
			postion = position;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Animation.AnimationListener al = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {

					// Partners share the bare name minus its last five characters, e.g.
					// "ABC_0001F.MOV" and "ABC_0001R.MOV" both give "ABC_0001"; only neighbouring
					// entries are compared.
					List<FileNode> items = new ArrayList<FileNode>();
					// index of the paired front/rear file deleted together with this one
					int pairIndex=postion;
					int length = dataList.size();
					// A one-item list has no neighbour, so only that file is sent.
					if(length==1){
						items.add(getItem(postion));
					}else{
						items.add(getItem(postion));
						if(postion==0){
							String fileName1 = getItem(postion).mName.substring(getItem(postion).mName.lastIndexOf("/") + 1);
							String fileName2 = getItem(postion+1).mName.substring(getItem(postion+1).mName.lastIndexOf("/") + 1);
							if (fileName1.substring(0, fileName1.length() - 5).equals(fileName2.substring(0, fileName2.length() - 5))) {
								items.add(getItem(postion+1));
								pairIndex=postion+1;
							}
						}else if(postion==(length-1)){
							String fileName2 = getItem(postion).mName.substring(getItem(postion).mName.lastIndexOf("/") + 1);
							String fileName1 = getItem(postion-1).mName.substring(getItem(postion-1).mName.lastIndexOf("/") + 1);
							if (fileName1.substring(0, fileName1.length() - 5).equals(fileName2.substring(0, fileName2.length() - 5))) {
								items.add(getItem(postion-1));
								pairIndex=postion-1;
							}
						}else{
							String fileName1 = getItem(postion-1).mName.substring(getItem(postion-1).mName.lastIndexOf("/") + 1);
							String fileName2 = getItem(postion).mName.substring(getItem(postion).mName.lastIndexOf("/") + 1);
							String fileName3 = getItem(postion+1).mName.substring(getItem(postion+1).mName.lastIndexOf("/") + 1);
							// The previous neighbour is tested first, so when both neighbours
							// match only the earlier one is deleted.
							if (fileName2.substring(0, fileName2.length() - 5).equals(fileName1.substring(0, fileName1.length() - 5))) {
								items.add(getItem(postion-1));
								pairIndex=postion-1;
							} else if(fileName2.substring(0, fileName2.length() - 5).equals(fileName3.substring(0, fileName3.length() - 5))){
								items.add(getItem(postion+1));
								pairIndex=postion+1;
							}
						}
					}

					// The delete request lists the clicked file first and then any partner.
					new CameraDeleteFile(mcontext,items,null).execute();
					// The clicked item is removed first, which shifts later items down by one. A
					// partner that sat after it (pairIndex > postion) is now at postion, while a
					// partner before it stays at postion - 1. For example, with a pair at 4 and 5
					// where 4 was clicked, index 4 is removed twice.
					dataList.remove(getItem(postion));
					if(pairIndex>postion){
						dataList.remove(getItem(postion));
					}else if(pairIndex<postion){
						dataList.remove(getItem(postion-1));
					}
					// Runs the override below, which also refreshes the count label.
					notifyDataSetChanged();
				}
			};
			collapse(v,al);
		}
		/**
		 * Same linear shrink as mulDeleteAnimation, but attaches the given listener so work can
		 * follow the animation's end.
		 */
		public void collapse(final View view, Animation.AnimationListener al) {
			final int originHeight = view.getMeasuredHeight();
			Animation a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					if (interpolatedTime == 1) {
						view.setVisibility(View.GONE);
					} else {
						ViewGroup.LayoutParams params = view.getLayoutParams();
						params.height = originHeight - (int) (originHeight * interpolatedTime);
						view.requestLayout();
					}
				}
				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			if(al != null) {
				a.setAnimationListener(al);
			}
			a.setDuration(300);
			view.startAnimation(a);
		}
	}

	/**
	 * Holder stored as the row's tag; the handler uses it to find thumbBtn for a row.
	 */
	public class Item {
		public ImageView thumbBtn;
		private ImageButton previewBtn;
		private ImageButton downloadBtn;
		private TextView textView;
		private ImageView delBtn;
		private ImageView collectBtn;
		private CheckBox cb_select;
	}


	/**
	 * Cleared by the handler once every counted thumbnail message has arrived.
	 */
	private volatile boolean loadingVideoThumb = false;

	/**
	 * Writes two lowercase hex digits per byte; masking with 0xFF makes negative bytes positive,
	 * e.g. -1 gives "ff" and 10 gives "0a".
	 */
	private  String byteToHexString(byte b[]) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1)sb.append('0');
			sb.append(hex);
		}
		return(sb.toString());
	}
	/**
	 * Returns the 32-character MD5 hex of the key's default-charset bytes, or the decimal hashCode
	 * if MD5 is unavailable.
	 */
	public String hasKeyForDisk(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = byteToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		textView.setText(mcontext.getString(R.string.video_number, getCount(),SelectItem.size()));
	}
}
