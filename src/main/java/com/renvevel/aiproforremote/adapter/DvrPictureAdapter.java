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
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.PreviewPicture;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.fragment.PreviewEmergencyTitle;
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

public class DvrPictureAdapter extends ArrayAdapter<FileNode>{
	private Context context;
	String DVRPath;
	
	private int index;//选中的是照片集 0，还是视频集 1
	/**
	 * A click on a row outside selection mode opens PreviewPicture only when index equals
	 * PICTURE_INDEX.
	 */
	private final int PICTURE_INDEX = 0;
	private final int VIDEO_INDEX = 1;
	private final int EMERGENCY_INDEX = 2;
	
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private LayoutInflater listContainer;//视图容器
	/**
	 * This is the same list handed to the ArrayAdapter superclass, so getItem and the removals in
	 * DeleteDialogListener act on one backing list, and getCount reads its size.
	 */
	public List<FileNode> dataList;
	/**
	 * Holds the FileNode objects returned by getItem for ticked rows; the checkbox listener and
	 * PreViewListener add and remove entries, and the count line shows its size.
	 */
	public ArrayList<FileNode> SelectItem;
	public CustomDialog.Builder gBuilder;
	public ProgressDialog dialogHint;
	public ProgressDialog dialogHint2;
	private DaoSession daoSession;
	private CollectDao collectDao;
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private List<Collect> collectList;
	private TextView textView;
	/**
	 * When true, getView shows checkboxes and a click on the row toggles selection instead of
	 * opening a preview.
	 */
	public boolean showCheckBox = false;
	/**
	 * Cleared whenever a single item is unticked, by either the checkbox or a row click.
	 */
	public boolean selectAllBoolean = false;
	private NetImage netImage = new NetImage();
	private boolean isFirstEnter = true;
	DiskLruCache mDiskLruCache = null;
	private volatile boolean loadingVideoThumb=false;
	
	volatile int beforeThread=0;
	volatile int afterThread=0;
	/**
	 * Bare file names of the local copies in Aipro/ and Aipro/emer/. getView tests a row's name as
	 * given, lower-cased and upper-cased against this set to show the downloaded icon.
	 */
	public Set<String> mySet = new HashSet<String>();
	public PreviewVideoTitle fragment;
	public PreviewEmergencyTitle fragEmergencyTitle;
	/**
	 * Sets only the inflater and the context. dataList, collectDao, SelectItem and the disk cache
	 * stay null with this constructor.
	 */
	public DvrPictureAdapter(Context context) {
		super(context, 0);
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.context=context;
	}
	private int showCollect;
	boolean allowCollect;
	LockDialog lDialog;

	Handler handler;
	/**
	 * Keeps the caller's list as dataList and opens the writable "db" database through DaoMaster
	 * to obtain collectDao. It then fills mySet from local storage and opens the bitmap disk
	 * cache.
	 */
	public DvrPictureAdapter(Context context, List<FileNode> List, int index, int showCollect, boolean allowCollect, LockDialog lDialog) {
		super(context, 0, List);
		this.showCollect = showCollect;
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.context=context;
		this.index=index;
		dataList = List;
		db = new DaoMaster.DevOpenHelper(context,"db",null).getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();
		SelectItem = new ArrayList<FileNode>();
		this.allowCollect = allowCollect;
		this.lDialog = lDialog;
		searchLocalFile();
		
		try {
            File cacheDir = getDiskCacheDir(context, "bitmap");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The cache is versioned with getAppVersion, holds one value per entry and is capped
            // at 10 * 1024 * 1024 = 10485760 bytes. If open throws, mDiskLruCache stays null.
            mDiskLruCache = DiskLruCache.open(cacheDir, getAppVersion(context), 1, 10 * 1024 * 1024);

        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	/**
	 * Registers a just-saved file's name so later getView calls mark it as downloaded without
	 * rescanning the folders.
	 */
	public void addLocalList(String fileName){
		mySet.add(fileName);
	}

	/**
	 * Rebuilds mySet from scratch. It creates Aipro/ and Aipro/emer/ under the SD path when they
	 * are absent, clears the set, and adds every file name from both folders. When external
	 * storage is missing, the set is left unchanged.
	 */
	public void searchLocalFile() {
		FileUtils mFileUtils = FileUtils.getInstance();
		if(mFileUtils.externalIsExist()){
			File sdfiles = new File(mFileUtils.getSDPATH()+"Aipro/");
			if(!sdfiles.exists()){sdfiles.mkdirs();}
			File emerfiles=new File(mFileUtils.getSDPATH()+"Aipro/emer/");
			if(!emerfiles.exists()){emerfiles.mkdirs();}
			File[] files=sdfiles.listFiles();
			File[] emergencyFiles=emerfiles.listFiles();
			mySet.clear();
			for(int i= 0 ;i <files.length ;i++){
				mySet.add(files[i].getName());
			}
			for(int i= 0 ;i <emergencyFiles.length ;i++){
				mySet.add(emergencyFiles[i].getName());
			}
		}
	}
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/**
	 * Reads dataList directly, so removals from it take effect on screen once notifyDataSetChanged
	 * runs.
	 */
	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Shrinks a view from its measured height to zero over 300 ms and then hides it. The listener
	 * does nothing, and a null view is ignored.
	 */
	public void mulDeleteAnimation(final View view) {
		if (view != null) {
			final int originHeight = view.getMeasuredHeight();
			Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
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
			Animation mAnimation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
												   Transformation t) {
					// On the final frame the view is set to GONE rather than left at height 0.
					// Before that the height scales linearly: a 120 px row at interpolatedTime
					// 0.25 becomes 120 - 30 = 90 px.
					if (interpolatedTime == 1) {
						view.setVisibility(View.GONE);
					} else {
						view.getLayoutParams().height = originHeight
								- (int) (originHeight * interpolatedTime);
						view.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			mAnimation.setAnimationListener(mAnimationListener);
			mAnimation.setDuration(300);
			view.startAnimation(mAnimation);
		}
	}
	/**
	 * Holder for one row's child views, stored as the row's tag. getView still creates a new
	 * holder on every call.
	 */
	public class Item {
		private TextView textView;
		private ImageButton previewBtn;//预览
		private ImageButton downloadBtn;//下载
		public ImageView thumbBtn;//缩略图
		private ImageView delBtn;//删除
		private ImageView collectBtn;//收藏
		private CheckBox cb_select;
	}
	/**
	 * Inflates a fresh row on every call, ignoring convertView, and reloads the whole Collect
	 * table each time to decide the collect icon.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileNode map = getItem(position);
		// Reaching the last row shows the is_bottom toast: with 5 rows, it fires when position 4
		// is bound.
		if(position + 1 == getCount()){
			Application.showToast(R.string.is_bottom);
		}
		collectList = collectDao.loadAll();
		View view = listContainer.inflate(R.layout.preview_title_list_item, null);
		final Item item = new Item();
		
		item.textView = (TextView) view.findViewById(R.id.preview_title);
		item.previewBtn = (ImageButton) view.findViewById(R.id.preview_preview_btn);		
		item.downloadBtn = (ImageButton) view.findViewById(R.id.preview_download_btn);		
		item.thumbBtn = (ImageView) view.findViewById(R.id.preview_thumb);
		item.delBtn = (ImageView) view.findViewById(R.id.preview_del_btn);
		item.collectBtn = (ImageView) view.findViewById(R.id.preview_collect_btn);
		item.cb_select = (CheckBox) view.findViewById(R.id.cb_select);
		view.setTag(item);
		item.thumbBtn.setTag(position);
		if(showCheckBox){
			item.cb_select.setVisibility(View.VISIBLE);
		}
		else{
			item.cb_select.setVisibility(View.GONE);
		}
		item.collectBtn.setBackgroundResource(R.drawable.collect);
		BaseApplication.Logd("yzy", "---------getView:"+position);
			// Drops the directory part and every lower-case ".jpg": /SD/Photo/A001.jpg shows as
			// A001, while an upper-case .JPG suffix is kept.
			item.textView.setText(map.mName.substring(map.mName.lastIndexOf("/")+1).replace(".jpg", ""));
			//预览
			item.previewBtn.setOnClickListener(new PreViewListener(map.mName, position, map.mName.substring(0,map.mName.lastIndexOf("/")+1)));
			//下载
			item.downloadBtn.setOnClickListener(new DownloadListener(map.mName));
			//收藏
			item.collectBtn.setOnClickListener(new CollectListener(map.mName));
			//删除
			item.delBtn.setOnClickListener(new DeleteListener(map.mName, position, view));
			// The full remote path, used to match this row against SelectItem.
			String filePath = map.mName;
			final String fileName = map.mName.substring(map.mName.lastIndexOf("/")+1);
			map.mName.substring(map.mName.indexOf("/SD")+1,map.mName.lastIndexOf("/")+1);
			// This is a field, so it holds the directory of the row bound most recently. It is
			// read right after this into this row's click listener.
			DVRPath = map.mName.substring(0,map.mName.lastIndexOf("/")+1);

			// Keeps SelectItem in step with the box. Unticking removes the node and clears
			// selectAllBoolean; ticking adds it if it is absent. The listener is attached before
			// the state is restored below, so the restoring setChecked(true) also fires it; the
			// contains checks reduce that call to a count refresh.
			item.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (SelectItem.contains(getItem(position)) && !isChecked) {
						SelectItem.remove(getItem(position));
						selectAllBoolean = false;
					} else if (!SelectItem.contains(getItem(position)) && isChecked) {
						SelectItem.add(getItem(position));
					}
					textView.setText(context.getString(R.string.photo_number, getCount(),SelectItem.size()));
				}
			});
			item.previewBtn.setVisibility(View.GONE);
			item.downloadBtn.setBackgroundResource(R.drawable.download);
			item.cb_select.setChecked(false);
			item.thumbBtn.setImageResource(R.drawable.default_icon);
			// A row counts as downloaded when mySet holds its bare name as given, lower-cased or
			// upper-cased under Locale.US. Other mixed-case spellings do not match.
			if(mySet.contains(fileName)||mySet.contains(fileName.toLowerCase(Locale.US))||mySet.contains(fileName.toUpperCase(Locale.US))){
				item.downloadBtn.setBackgroundResource(R.drawable.download_sel);
			}
			// Matches on the full remote path, so a ticked row shows as ticked again after it is
			// re-inflated.
			for(FileNode s:SelectItem) {
				BaseApplication.Logd("yzy", "---------SelectItem.lenght:"+SelectItem.size()+",sel_filename"+s.mName);
				if(s.mName.equals(filePath)){
					item.cb_select.setChecked(true);
					break;
				}
			}
			// Collect records store bare file names, so this compares fileName rather than the
			// full path. Every record is scanned, with no early exit.
			for(Collect collect:collectList){
				if (collect.getName().equals(fileName)) {
					BaseApplication.Logd("yzy", "positon:"+position+" ,fileName:"+map.mName);
					item.collectBtn.setBackgroundResource(R.drawable.collect_sel);
				}
			}

		BaseApplication.Logd("yzy", "------------getView:"+position);
		if (ThumbnailCache.getInstance().getThumbFromCache(map.mName)==null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String path = "http://" + Application.DVR_IP + map.mName;
					netImage.getImageSyn(path, context, map.mName, item.thumbBtn, false);
				}
			}).start();

		} else if (ThumbnailCache.getInstance().getThumbFromCache(map.mName)!= null) {
			BaseApplication.Logd("yzy2", "-----------getView has Thumb--------" + filePath + ", bitmap:" + ThumbnailCache.getInstance().getThumbFromCache(map.mName));
			item.thumbBtn.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(map.mName));
		}
		
		// The row click passes the displayed title (the name without its directory and .jpg) as
		// fileName, together with the current DVRPath.
		view.setOnClickListener(new PreViewListener(item.textView.getText().toString(),position,DVRPath));
		
		return view;
	}
	
	
	
	/**
	 * In selection mode, toggles the row's entry in SelectItem and the checkbox found under the
	 * clicked view. Otherwise, for the picture set only, it starts PreviewPicture for result with
	 * request code 1, passing the file_name and file_path extras.
	 */
	class PreViewListener implements View.OnClickListener{

		private String fileName;
		private String dirName;
		private int mItemIndex;
		
		PreViewListener(String fileName,int index, String dirName){
			this.mItemIndex = index;
			this.fileName = fileName;
			this.dirName = dirName;
		}
		@Override
		public void onClick(View v) {
			if(showCheckBox){
			if (SelectItem.contains(getItem(mItemIndex))) {
				SelectItem.remove(getItem(mItemIndex));
				selectAllBoolean = false;
				 CheckBox cb_select= (CheckBox) v.findViewById(R.id.cb_select);
				cb_select.setChecked(false);
			} else {
				SelectItem.add(getItem(mItemIndex));
				CheckBox cb_select= (CheckBox) v.findViewById(R.id.cb_select);
				cb_select.setChecked(true);
			}
			textView.setText(context.getString(R.string.photo_number, getCount(),SelectItem.size()));
			}else {
				if(DvrPictureAdapter.this.index == PICTURE_INDEX){
					// A name with no cached thumbnail is registered with DeviceAllInfo before the
					// preview starts.
					if(ThumbnailCache.getInstance().getThumbFromCache(fileName)==null)
						DeviceAllInfo.getInstance().addThumb(fileName);
					Intent intent=new Intent(context,PreviewPicture.class);
					intent.putExtra("file_name", fileName);
					intent.putExtra("file_path", dirName);
					((Activity)DvrPictureAdapter.this.context).startActivityForResult(intent, 1);
				}
			}
		}		
	}
	/**
	 * Only opens the confirmation dialog; nothing downloads until the user confirms.
	 */
	class DownloadListener implements View.OnClickListener{
		private String fileName;
		DownloadListener(String filename){
			this.fileName = filename;
		}

		@Override
		public void onClick(View v) {
			createCustomDialog(fileName);
		}
		
	}
	/**
	 * The dialog shows the full remote path. Confirm runs CustomDialogDownloadListener and cancel
	 * only dismisses. gBuilder and dialogHint are passed as their current field values.
	 */
	public void createCustomDialog(String fileName){
		new CustomDialog.Builder(context)
		.setTitle(R.string.download)
		.setMessage(fileName)
		.setIcon(R.drawable.ic_launcher)
		.setPositiveButton(R.string.confirm,new CustomDialogDownloadListener(fileName,gBuilder,dialogHint))
		.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		}).create().show();
	}
	//Custom Dialog Confirm Listener
	class CustomDialogDownloadListener implements DialogInterface.OnClickListener{ 	  
        private String fileName;
		CustomDialog.Builder gBuilder;
		ProgressDialog gDialogHint;
		CustomDialogDownloadListener(String fileName,CustomDialog.Builder builder,ProgressDialog dialogHint){
			this.fileName = fileName;
			this.gBuilder = builder;
			this.gDialogHint = dialogHint;
		}
        /**
         * Rescans Aipro/ rather than relying on the field mySet. A file already present under one
         * of the three case forms shows tip_has_downloaded. Otherwise a DownloadTask is started,
         * unless a transfer is reported as running. Without external storage, a message dialog
         * appears instead.
         */
        public void onClick(DialogInterface dialog, int id) {	
			FileUtils fSpDirUtils = FileUtils.getInstance();
			if(fSpDirUtils.externalIsExist()){
				File sdfiles = new File(fSpDirUtils.getSDPATH()+"Aipro/");
				if(!sdfiles.exists()){sdfiles.mkdirs();}
				// This local set shadows the field, so the adapter's mySet is not updated here.
				Set<String> mySet = new HashSet<String>();  
				File[] files=sdfiles.listFiles();  
				for(int i= 0 ;i <files.length ;i++){  
					mySet.add(files[i].getName());
				}
				//Locale定义语言:Locale.US代表英语
				if(mySet.contains(fileName.substring(fileName.lastIndexOf("/")+1)) || mySet.contains(fileName.substring(fileName.lastIndexOf("/")+1).toLowerCase(Locale.US)) || mySet.contains(fileName.substring(fileName.lastIndexOf("/")+1).toUpperCase(Locale.US))){
					Application.getInstance();
					Application.showToast(R.string.tip_has_downloaded);
				} else {
					// A new task starts only when getTransferState returns false; otherwise the
					// toast below is shown.
					if(!TransferFileManager.getInstance().getTransferState()){
						List<FileNode> urls = new ArrayList<FileNode>();
						try {
							// If FileNode rejects the path, the exception is printed and the task
							// is still created, with an empty list.
							urls.add(new FileNode(fileName));
						} catch (FileBrowserModel.ModelException e1) {
							e1.printStackTrace();
						}
						String file = "http://" + Application.DVR_IP + fileName;
						try {												
							// Passes the argument 1, no view and the full http URL of the file.
							DownloadTask mDownloadTask = new DownloadTask(context, urls, 1, null,
									false, true);
							mDownloadTask.setOnDataFinishedListener(new OnDataFinishedListener() {
								@Override
								public void onDataSuccessfully(Object obj) {
								}
								@Override
								public void onDataFailed() {
								}
							});
							mDownloadTask.execute(new URL(file));
							
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} else {
						Application.getInstance();
						Application.showToast("当前有任务正在进行下载，请等当前任务结束,再按下载键进行下载");
					}						
				}
			}else{
				final CustomDialog.Builder gBuilder = new CustomDialog.Builder(context);
				gBuilder.setTitle("下载提示");
				gBuilder.setIcon(R.drawable.ic_launcher);
				gBuilder.setMessage("没有SD卡无法进行下载");
				final Dialog dialogHint = gBuilder.create();
				dialogHint.show();
				// The timer's single task closes the dialog after 2000 ms and then cancels the
				// timer, which ends its thread.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {				
					@Override
					public void run() {
						dialogHint.dismiss();					
						timer.cancel();
					}
				}, 2000);
			}						
        }  		
	}
	/**
	 * Toggles a Collect record keyed by the bare file name, with type 1 for names containing .jpg
	 * and 0 otherwise.
	 */
	class CollectListener implements View.OnClickListener{

		private String fileName;
		CollectListener(String fileName){
			this.fileName = fileName;
		}
		@Override
		public void onClick(View v) {
			final ImageView img_final = (ImageView)v; 
			Application.getInstance();
			int type;//1，图片 0，其他
			if(fileName.contains(".jpg")) {
				type=1;
			} else {
				type=0;
			}
			Collect collect = new Collect(null,fileName.substring(fileName.lastIndexOf("/")+1), type);
			// With no record yet, a file already in Aipro/ is collected at once, and any other
			// file goes through a confirmation that inserts the record and downloads the file.
			// With an existing record, it is deleted and the icon is reset.
			QueryBuilder<Collect> qb = collectDao.queryBuilder();
			qb.where(CollectDao.Properties.Name.eq(fileName.substring(fileName.lastIndexOf("/")+1)));
			if(qb.list().size() == 0){				
				FileUtils mFileUtils = FileUtils.getInstance();
				if(mFileUtils.externalIsExist()){
					File sdfiles = new File(mFileUtils.getSDPATH()+"Aipro/");
					if(!sdfiles.exists()){sdfiles.mkdirs();}
					Set<String> mySet = new HashSet<String>();  
					File[] files=sdfiles.listFiles();  
					for(int i= 0 ;i <files.length ;i++){  
						mySet.add(files[i].getName());
					}
					// local files are stored under their bare name, without the DVR path
					String localName = fileName.substring(fileName.lastIndexOf("/")+1);
					// A local copy exists, so the record is inserted without a download, and
					// return skips the dialog.
					if(mySet.contains(localName) || mySet.contains(localName.toLowerCase(Locale.US)) || mySet.contains(localName.toUpperCase(Locale.US))){
						collectDao.insert(collect);
						Application.getInstance();
						Application.showToast(R.string.succeed_collect);
						img_final.setBackgroundResource(R.drawable.collect_sel);
						return;
					}
				}
				allowCollect = false;
				new CustomDialog.Builder(context)
				.setTitle(R.string.colletion)
				.setMessage(fileName)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The record is inserted before the download starts, so getView marks the
						// row as collected whatever the download result.
						collectDao.insert(collect);
						List<FileNode> urls = new ArrayList<FileNode>();
						try {
							urls.add(new FileNode(fileName));
						} catch (FileBrowserModel.ModelException e) {
							e.printStackTrace();
						}
						String file = "http://" + Application.DVR_IP + fileName;
						try {												
							// Hands DownloadTask the argument 2 and the clicked icon. The success
							// callback only shows succeed_collect.
							DownloadTask mDownloadTask = new DownloadTask(context, urls, 2, img_final,
									false, true);	
							mDownloadTask.setOnDataFinishedListener(new OnDataFinishedListener() {
								@Override
								public void onDataSuccessfully(Object obj) {
									Application.showToast(R.string.succeed_collect);
								}
								@Override
								public void onDataFailed() {
								}
							});
							mDownloadTask.execute(new URL(file));
							
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {				
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();			
					}
				}).create().show();	
			} else {
				// Deletes the first matching record. Records are inserted only after this query
				// comes back empty.
				collectDao.delete(qb.list().get(0));
				img_final.setBackgroundResource(R.drawable.collect);				
				Application.showToast(R.string.cancel_collect);
			}
		}	
	}
	//删除
	class DeleteListener implements View.OnClickListener{
		private String fileName;
		private View view;
		int postion;
 
		DeleteListener(String fileName, int position, View v){
			this.fileName = fileName;
			this.postion = position;
			this.view = v;
		}
		@Override
		public void onClick(View v) {
			// Removes the last five characters of the path and appends " F & R.JPG": /x/A001F.JPG
			// is shown as /x/A001 F & R.JPG.
			new CustomDialog.Builder(context)
			.setTitle(R.string.del)
			.setMessage(fileName.substring(0,fileName.length()-5) + " F & R.JPG")
			.setIcon(R.drawable.ic_launcher)
			.setPositiveButton(R.string.confirm,new DeleteDialogListener(view, fileName, postion))
			.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();	
			
		}
		
	}	
	//Delete Dialog Listener
	class DeleteDialogListener implements android.content.DialogInterface.OnClickListener{
		private View v;
		int postion;
		private String fileName;
		/**
		 * The same shrinking animation as mulDeleteAnimation, but with an optional listener.
		 * onClick relies on its end callback to do the deletion.
		 */
		public void collapse(final View v,Animation.AnimationListener animationListener) {
            final int initialHeight = v.getMeasuredHeight();
            Animation anim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime,
                                    Transformation t) {
                             if ( interpolatedTime == 1 ) {
                                     v.setVisibility(View.GONE);
                             }else {
                                     v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                                     v.requestLayout();
                             }
                    }

                    @Override
                    public boolean willChangeBounds() {
                             return true;
                    }
             };
            if ( animationListener!= null ) {
                     anim.setAnimationListener(animationListener);
             }
           
            anim.setDuration(300);
            v.startAnimation(anim);
     }
		 
		public DeleteDialogListener(View v, String fileName, int position) {
			this.v = v;
			this.fileName = fileName;
			this.postion = position;
		}
 
		/**
		 * Nothing is deleted until the row has finished collapsing. The end callback then works
		 * out whether an adjacent row belongs with this one and removes both.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {	
			Animation.AnimationListener l = new Animation.AnimationListener() {				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					 List<FileNode> urls = new ArrayList<FileNode>();
					 int size = dataList.size();
					 // pairIndex ends up as postion+1 when the next row is the partner and
					 // postion-1 when the previous one is, which tells the removal below which
					 // neighbour to drop from dataList.
					 int pairIndex = postion;
					 if (dataList.size() == 1) { 						 
						 urls.add(getItem(pairIndex));
						 pairIndex += 0;
						 
					 } else {
						 // Two rows pair up when their bare names are equal after the last five
						 // characters are dropped: A001F.JPG and A001R.JPG both give A001.
						 urls.add(getItem(pairIndex));
						 if (postion == 0) {
							String currentName = getItem(postion).mName.substring(getItem(postion).mName.lastIndexOf("/")+1);
							String nextName = getItem(postion + 1).mName.substring(getItem(postion + 1).mName.lastIndexOf("/")+1);
							if (currentName.substring(0,currentName.length()-5).equals(nextName.substring(0, nextName.length()-5))) {
								urls.add(getItem(postion + 1));
								pairIndex += 1;
							} 
						 } else if (postion == size - 1) {
							String currentName = getItem(postion).mName.substring(getItem(postion).mName.lastIndexOf("/")+1);
							String previousName = getItem(postion - 1).mName.substring(getItem(postion - 1).mName.lastIndexOf("/")+1);
							if (currentName.substring(0,currentName.length()-5).equals(previousName.substring(0, previousName.length()-5))) {
								urls.add(getItem(postion - 1));
								pairIndex -= 1;
							} 
						 } else {
							String preName = getItem(postion - 1).mName.substring(getItem(postion - 1).mName.lastIndexOf("/")+1);	
							String middleName = getItem(postion).mName.substring(getItem(postion).mName.lastIndexOf("/")+1);	
							String nextName = getItem(postion + 1).mName.substring(getItem(postion + 1).mName.lastIndexOf("/")+1);
							// The previous row is checked first, so when both neighbours match,
							// only the previous one is deleted along with this row.
							if (middleName.substring(0,middleName.length()-5).equals(preName.substring(0,preName.length()-5))) {
								urls.add(getItem(postion - 1));
								pairIndex -= 1;
							} else if (middleName.substring(0,middleName.length()-5).equals(nextName.substring(0, nextName.length() -5))) {
								urls.add(getItem(postion + 1));
								pairIndex +=1;
							} 
						 }
					 }
					 // Sends the delete request for the one or two nodes in urls. dataList is
					 // changed right away, without waiting for the result.
					 CameraDeleteFile task = new CameraDeleteFile(context, urls, null);
					 task.execute();
					  // Removing the clicked row shifts later rows down by one, so a following
					  // partner now sits at postion. With [A001F, A001R, B002F] and postion 0, the
					  // first removal leaves [A001R, B002F], and getItem(0) then removes A001R.
					  dataList.remove(getItem(postion));
					  if (pairIndex > postion) {
						  dataList.remove(getItem(postion));
					  } else if (pairIndex < postion) {
						  dataList.remove(getItem(postion - 1));
					  }
					 // Also refreshes the count line through the override below.
					 notifyDataSetChanged();
				}
			};
			collapse(v, l);
		}
 
	}
	/**
	 * Uses the external cache directory when storage is mounted or not removable; otherwise it
	 * uses the parent of the internal cache directory. uniqueName is appended as a subfolder.
	 */
	public File getDiskCacheDir(Context context, String uniqueName) {
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable() ? context.getExternalCacheDir().getPath() : context.getCacheDir().getParent();
		return new File(cachePath + File.separator + uniqueName);
	}
	/**
	 * Returns the package versionCode, or 1 when the package lookup fails. The constructor passes
	 * this value to DiskLruCache.open.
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
	 * Writes two lowercase hex digits per byte. Masking with 0xFF stops sign extension, so byte -1
	 * gives ff and byte 10 gives 0a.
	 */
	private String byteToHexString(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i=0; i<bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				stringBuilder.append('0');
			}
			stringBuilder.append(hex);
		}
		return stringBuilder.toString();
	}
	/**
	 * Builds a key from the 32-digit lowercase hex MD5 of the string's bytes in the default
	 * charset. If MD5 is unavailable, it falls back to the decimal String.hashCode.
	 */
	public String hasKeyForDisk(String imageUrl) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(imageUrl.getBytes());
			cacheKey = byteToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(imageUrl.hashCode());
		}
		return cacheKey;
	}
	/**
	 * Every data change also rewrites the count line with the total and selected row counts.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		textView.setText(context.getString(R.string.photo_number, getCount(),SelectItem.size()));
	}
}
