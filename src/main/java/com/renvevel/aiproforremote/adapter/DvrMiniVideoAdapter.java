/*
 * Backs a list of recorder video files held as FileNode entries, building one row per file with
 * its name, thumbnail and download, collect, delete and selection controls. Rows consult two side
 * stores: mySet, the names of files already copied under the Aipro folders on external storage,
 * and the Collect table reached through a greenDAO session opened in the constructor. Video
 * thumbnails come from ThumbnailCache or from a background fetch against the recorder's HTTP
 * server. Button taps open confirm dialogs whose listeners start a DownloadTask, a
 * CameraDeleteFile task or a collect insert, while selection mode edits SelectItem and refreshes
 * the counter text view given through setTextView.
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

/**
 * Each row is inflated anew in getView and tagged with an Item holder, which the message handler
 * reads back to place fetched thumbnails into rows that are still on screen.
 */
public class DvrMiniVideoAdapter extends ArrayAdapter<FileNode> {

	/**
	 * Used both for inflating dialogs and as an Activity in the loading dialog's cancel handler,
	 * so the adapter must be built from an Activity context.
	 */
	private Context mcontext;

	private LayoutInflater listContainer;

	private TextView textView;

	public PreviewVideoTitle fragment;

	public ProgressDialog dialogHint;

	public CustomDialog.Builder gBuilder;
	
	/**
	 * The same list handed to the ArrayAdapter super constructor; removing from it in the delete
	 * flow changes what getItem returns before notifyDataSetChanged runs.
	 */
	public List<FileNode> dataList;
	
	private List<Collect> collectList;
	
	/**
	 * When true, getView shows each row's check box and row taps toggle selection instead of
	 * starting playback.
	 */
	public boolean showCheckBox = false;
	
	public PreviewEmergencyTitle fragEmergencyTitle;
	
	/**
	 * Cleared whenever an item is deselected, by a check box or by a row tap; this class never
	 * sets it back to true.
	 */
	public boolean selectAllBoolean = false;
	
	//存放被选中项的集合
	public ArrayList<FileNode> SelectItem;

	/**
	 * Tab kind compared against PICTURE_INDEX, VIDEO_INDEX and EMERGENCY_INDEX; only VIDEO_INDEX
	 * gets thumbnails and playback here.
	 */
	private int index;
	
	private int showCollect;

	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private CollectDao collectDao;
	private SQLiteDatabase db;
	
	private NetImage netImage = new NetImage();
	
	private boolean isFirstEnter = true;
	
    /**
     * Stays null if opening the disk cache throws an IOException in the constructor.
     */
    DiskLruCache mDiskLruCache = null;
    
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    
    /** 正在加载视频缩略图 */
    private volatile boolean loadingVideoThumb = false;

    /** 加载画面对话框 */
 	public ProgressDialog dialogHint2;
 	
 	/**
 	 * Read by the handler to map a message's position to a child row, so it must be assigned
 	 * before any thumbnail message arrives.
 	 */
 	AbsListView Listview;
 	
    final private int PICTURE_INDEX = 0;
    final private int VIDEO_INDEX = 1;
    final private int EMERGENCY_INDEX = 2;
    
	/**
	 * The handler increments afterThread for every message and, when it reaches beforeThread,
	 * dismisses the progress dialog and resets both counters to zero.
	 */
	volatile int beforeThread = 0;
	volatile int afterThread = 0;
 	
	/**
	 * Holds plain file names, not paths, so getView and the download check match on the name after
	 * the last slash.
	 */
	public Set<String> mySet = new HashSet<String>();
	
	/** 允许收藏 */
    boolean allowCollect;
    
    LockDialog lDialog;

	/**
	 * Leaves dataList, SelectItem and the DAO unset, so getCount and getView need the six-argument
	 * constructor.
	 */
	public DvrMiniVideoAdapter(Context context){
		super(context, 0);
		listContainer = LayoutInflater.from(context);
		mcontext = context;
	}
    /**
     * The added name is lost on the next searchLocalFile call, because that method clears the set
     * before refilling it.
     */
    public void addLocalList(String filename){
    	mySet.add(filename);
    }
	/**
	 * Does nothing when external storage is missing, leaving mySet as it was.
	 */
	public void searchLocalFile(){
		final FileUtils fu = FileUtils.getInstance();
		if (fu.externalIsExist()) {
			// Both folders are created first so that listFiles below runs on existing directories.
			File destDir = new File(fu.getSDPATH() + "Aipro/");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			File destDir2 = new File(fu.getSDPATH() + "Aipro/emer/");
			if (!destDir2.exists()) {   
				destDir2.mkdirs();
			}
			File[] files = destDir.listFiles();
			File[] files2 = destDir2.listFiles();
			// Clearing happens only after both listings succeed, so the set ends up as the union
			// of names in Aipro/ and Aipro/emer/.
			mySet.clear();
			for (int i = 0; i < files.length; i++) {
				mySet.add(files[i].getName());
			}
			for (int i = 0; i < files2.length; i++) {
				mySet.add(files2[i].getName());
			}
		}
	}
	
	/**
	 * Opens the database, loads the local file names, opens the disk cache and builds the loading
	 * dialog and the thumbnail handler, in that order.
	 */
	public DvrMiniVideoAdapter(Context context, List<FileNode> list,int Index,int showCollect,boolean allowcollect,LockDialog mlDialog){
		super(context, 0, list);
		
		this.showCollect = showCollect;
		listContainer = LayoutInflater.from(context);
		mcontext = context;
		index = Index;
		dataList = list;
		

		// Every instance opens its own helper on the database named "db"; the Collect DAO used by
		// getView and CollectListener comes from this session.
		DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "db", null);
		db = devOpenHelper.getWritableDatabase();
		
		daoMaster = new DaoMaster(db);	
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();
		SelectItem = new ArrayList<FileNode>();
		
		
		this.allowCollect = allowcollect;
		lDialog = mlDialog;
		// Runs before any row is built, so the download icons in the first getView pass already
		// reflect files on external storage.
		searchLocalFile();
		try {
			File cacheDir = getDiskCacheDir(context, "bitmap");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// One value per key with a size cap of 10 * 1024 * 1024 = 10485760 bytes, keyed to the
			// versionCode from getAppVersion.
			mDiskLruCache = DiskLruCache.open(cacheDir, getAppVersion(context), 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Horizontal-style progress dialog whose progress the handler advances by one per finished
		// message.
		dialogHint2 = new ProgressDialog(context);	
		dialogHint2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//水平风格
		dialogHint2.setTitle("加载视频中...");
		dialogHint2.setCancelable(true);
		dialogHint2.setCanceledOnTouchOutside(false);
		dialogHint2.setIcon(R.drawable.ic_launcher);
		// Cancelling the dialog also finishes the host Activity, so backing out of a load leaves
		// the screen.
		dialogHint2.setOnCancelListener(new DialogInterface.OnCancelListener() {	
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d("yzy", "---------onCancel-----");
				dialog.dismiss();
				((Activity) mcontext).finish();
			}
		});
		// Created on the constructing thread, so handleMessage runs there and may touch views;
		// msg.what selects the tab, arg1 the adapter position and obj the Bitmap or null.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				// Counted before the view lookup, so progress still advances for rows that have
				// scrolled away.
				afterThread++;

					try {
						dialogHint2.setProgress(afterThread);
						if (beforeThread == afterThread) {
							dialogHint2.dismiss();
							beforeThread = afterThread = 0;
							loadingVideoThumb = false;
						}

						View v = null;
						
						// Both branches pick the child at adapter position plus one, less the
						// first visible position; for arg1 = 5 with the fourth child (position 3)
						// first visible, child index 3 is used.
						if (msg.what == VIDEO_INDEX) {
							int firstVisiblePosition = Listview.getFirstVisiblePosition();
		    				 v = Listview.getChildAt(msg.arg1 + 1 - firstVisiblePosition);	    				
						}else if(msg.what == EMERGENCY_INDEX){
							int firstVisiblePosition = Listview.getFirstVisiblePosition();
							v = Listview.getChildAt(msg.arg1+1 - firstVisiblePosition);
						}
					
						// A null child means the row is off screen, so the bitmap is dropped; for
						// PICTURE_INDEX no child is looked up at all.
						if (v == null) {
							return;
						}
						
						// A null bitmap shows the broken-picture icon instead of leaving the
						// placeholder.
						Item shareItem = (Item) v.getTag();
						if (msg.obj == null) {
							shareItem.thumbBtn.setImageResource(R.drawable.pic_broken);
						} else {
							shareItem.thumbBtn.setImageBitmap((Bitmap) msg.obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				super.handleMessage(msg);
			}

		};
	}
	/**
	 * 设置textview
	 * @param tv 组件
	 */
	public void setTextView(TextView tv){
		textView = tv;
	}

	/**
	 * 获取适配器中item的数量
	 */
	public int getCount() {
		// Counts dataList directly rather than the super adapter's copy, which are the same list
		// here.
		return dataList.size();
	}

	/**
	 * 删除效果
	 * @param v 组件
	 */
	public void mulDeleteAnimation(final View v) {
		// Shrinks the row's height linearly over 300 ms, then hides it; for a 120-pixel row at
		// half time the height is 120 - 60 = 60.
		if (v != null) {

			// Measured once before the animation starts so each frame scales from the full height,
			// not from the shrinking one.
			final int originHeight = v.getMeasuredHeight();

			Animation.AnimationListener al = new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {

				}
			};

			// At interpolatedTime 1 the view is set GONE instead of given zero height, so the list
			// skips it in layout.
			Animation ra = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,Transformation t) {
					if (interpolatedTime == 1) {
						v.setVisibility(View.GONE);
					} else {
						ViewGroup.LayoutParams lp = v.getLayoutParams();
						lp.height = originHeight	- (int) (originHeight * interpolatedTime);
						v.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			ra.setAnimationListener(al);
			ra.setDuration(300);
			v.startAnimation(ra);
		}
	}

	Handler handler;
	
	/**
	 * Builds a new row for every call, ignoring convertView, and reloads the whole Collect table
	 * each time so collect icons match the database.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final FileNode map = getItem(position);
		// A toast is shown whenever the last row is bound, which can repeat as the user scrolls
		// back and forth.
		if(position+1==getCount()) {
			Application.showToast(R.string.is_bottom);	
		}
		
		collectList = collectDao.loadAll();
		convertView = listContainer.inflate(R.layout.preview_title_list_item,null);
		final Item shareItem = new Item();
		shareItem.textView = (TextView) convertView.findViewById(R.id.preview_title);
		shareItem.previewBtn = (ImageButton) convertView.findViewById(R.id.preview_preview_btn);
		shareItem.downloadBtn = (ImageButton) convertView.findViewById(R.id.preview_download_btn);
		shareItem.thumbBtn = (ImageView) convertView.findViewById(R.id.preview_thumb);
		shareItem.delBtn = (ImageView) convertView.findViewById(R.id.preview_del_btn);
		shareItem.collectBtn = (ImageView) convertView.findViewById(R.id.preview_collect_btn);
		shareItem.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);

		convertView.setTag(shareItem);
		// The thumbnail carries its row position as a tag, separate from the Item holder tag on
		// the row view.
		shareItem.thumbBtn.setTag(position);
		if(showCheckBox){
		 shareItem.cb_select.setVisibility(View.VISIBLE);
		}else{
		 shareItem.cb_select.setVisibility(View.GONE);	
		} 
		shareItem.collectBtn.setBackgroundResource(R.drawable.collect);

		BaseApplication.Logd("yzy", "---------getView:" + position);
		
		// Shows only the part after the last slash with ".mp4" removed; "/SD/Normal/CLIP001.mp4"
		// becomes "CLIP001".
		shareItem.textView.setText(map.mName.substring(map.mName.lastIndexOf("/") + 1).replace(".mp4", ""));
		shareItem.downloadBtn.setOnClickListener(new DownloadListener(map.mName));
		shareItem.collectBtn.setOnClickListener(new CollectListener(map.mName));
		shareItem.delBtn.setOnClickListener(new DeleteListener(map.mName,position,convertView));
		
		// shareURL keeps the full recorder path, fileName the part after the last slash and
		// filePathINDVR the path with each "/SD" removed, used for the thumbnail URL.
		final String shareURL = map.mName;
		final String fileName = map.mName.substring(map.mName.lastIndexOf("/") + 1);
		final String filePathINDVR = map.mName.replace("/SD",""); 
		
		// setChecked only notifies on a real change; restoring the checked state of an item
		// already in SelectItem falls through both branches and just refreshes the counter.
		shareItem.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (SelectItem.contains(getItem(position)) && !isChecked) {
					SelectItem.remove(getItem(position));
					selectAllBoolean = false;
				} else if (!SelectItem.contains(getItem(position)) && isChecked) {
					SelectItem.add(getItem(position));
				}
				textView.setText(mcontext.getString(R.string.video_number,getCount(), SelectItem.size()));
			}
		});
		
		shareItem.previewBtn.setVisibility(View.GONE);
		shareItem.downloadBtn.setBackgroundResource(R.drawable.download);
		// The name is tried as is, in lower case and in upper case, so "clip001.MOV" on disk does
		// not match "CLIP001.mov" from the recorder, but "CLIP001.MOV" does.
		if (mySet.contains(fileName)||mySet.contains(fileName.toLowerCase(Locale.US))||mySet.contains(fileName.toUpperCase(Locale.US))) {    
			shareItem.downloadBtn.setBackgroundResource(R.drawable.download_sel);
		}
		
		// Reset first, then set true only if the item equals an entry of SelectItem, so selection
		// survives the fresh inflation.
		shareItem.cb_select.setChecked(false);
		for(FileNode sel_filename : SelectItem){
			BaseApplication.Logd("yzy", "---------SelectItem.lenght:" + SelectItem.size() + ",sel_filename" + sel_filename);
			if(sel_filename.equals(getItem(position))){
				shareItem.cb_select.setChecked(true);
				break;
			}
		}
		// Collect rows store bare file names, which is why fileName and not the full path is
		// compared.
		for (Collect collect : collectList) {
			if (collect.getName().equals(fileName)) {
				BaseApplication.Logd("yzy", "positon:" + position + " ,fileName:"
						+ map.mName);
				shareItem.collectBtn.setBackgroundResource(R.drawable.collect_sel);
			}
		}
		
		BaseApplication.Logd("yzy", "------------getView:" + position);		
		shareItem.textView.setVisibility(View.VISIBLE);
		// The placeholder icon is set before the fetch, so a row shows it until a thumbnail
		// arrives.
		if (index == VIDEO_INDEX) {
			shareItem.thumbBtn.setVisibility(View.VISIBLE);
			shareItem.thumbBtn.setImageResource(R.drawable.icon_video);
			if (ThumbnailCache.getInstance().getThumbFromCache(map.mName) == null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						String thumbPathINDVR = "http://" + Application.DVR_IP + "/thumb" + filePathINDVR;
						netImage.getImageSyn(thumbPathINDVR, mcontext, map.mName, shareItem.thumbBtn, false);
					}
				}).start();
			} else {
				if (ThumbnailCache.getInstance().getThumbFromCache(map.mName) != null) {
					BaseApplication.Logd("yzy2", "-----------getView has Thumb--------" + shareURL + ", bitmap:"+ ThumbnailCache.getInstance().getThumbFromCache(map.mName));
					shareItem.thumbBtn.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(map.mName));
				}
			}
		} 
		
		// 监听事件
		convertView.setOnClickListener(new PreViewListener(shareURL,position));
		// Row taps go to PreViewListener, which either toggles selection or starts playback
		// depending on showCheckBox.
		return convertView;
	}

	/**
	 * The dialog text drops every ".s_" from the name, while the confirm listener still gets the
	 * unchanged name.
	 */
	public void createCustomDialog(String fileName,View v) {
		String tempFileName = fileName.replace(".s_","");
		CustomDialog.Builder builder = new CustomDialog.Builder(mcontext)
				.setTitle(R.string.download)
				.setMessage(tempFileName)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(R.string.confirm,new CustomDialogDownloadListener(fileName,v,dialogHint))
				.setNegativeButton(R.string.cancel2,new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog delDialog = builder.create();
		delDialog.show();
	}
	
	
	
	/**
	 * On confirm, collapses the row and, when the animation ends, deletes the file and its paired
	 * neighbour on the recorder and drops both from dataList.
	 */
	class DeleteDialogListener implements DialogInterface.OnClickListener{
		private View v;
		private String fileName;
		int postion;
		public DeleteDialogListener(View v, String fileName, int position) {
			this.v = v;
			this.fileName = fileName;
			postion = position;
		}
		@Override
		public void onClick(DialogInterface dialog,int which) {
			Animation.AnimationListener al = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// pairIndex starts at the tapped position and moves to a neighbour only
						// when that neighbour's name matches with its last five characters cut
						// off; "CLIP001F.MOV" and "CLIP001R.MOV" both reduce to "CLIP001".
						List<FileNode> list = new ArrayList<FileNode>();
						int size = dataList.size();
						// 与当前文件成对的前/后录文件的位置，没有则等于当前位置
						int pairIndex = postion;
						// A single-item list has no neighbour to test, so only the item itself is
						// deleted.
						if(dataList.size()==1){
						  list.add(getItem(pairIndex));
							}else{
								list.add(getItem(pairIndex));
								// The first row can only pair with the next one; on no match
								// pairIndex goes back to the tapped position.
								if(pairIndex==0){
									String destFile = getItem(pairIndex).mName.substring(getItem(pairIndex).mName.lastIndexOf("/") + 1);
									pairIndex += 1;
									String destFile1 = getItem(pairIndex).mName.substring(getItem(pairIndex).mName.lastIndexOf("/") + 1);
									if(destFile.substring(0,(destFile.length()-5)).equals(destFile1.substring(0,(destFile1.length()-5)))){
									list.add(getItem(pairIndex));
									}else{
										pairIndex =pairIndex-1;
									}
								}else if(pairIndex==size-1){
									// The last row can only pair with the previous one, with the
									// same roll-back when the names differ.
									String destFile = getItem(pairIndex).mName.substring(getItem(pairIndex).mName.lastIndexOf("/") + 1);
									pairIndex -= 1;								
									String destFile1 = getItem(pairIndex).mName.substring(getItem(pairIndex).mName.lastIndexOf("/") + 1);								
									if(destFile.substring(0,(destFile.length()-5)).equals(destFile1.substring(0,(destFile1.length()-5)))){
										list.add(getItem(pairIndex));
										}else{
											pairIndex =pairIndex+1;
										}
								}else{
									// Middle rows test the previous neighbour first, so when both
									// neighbours match, the previous one is taken and the next is
									// kept.
									String destFile = getItem(pairIndex-1).mName.substring(getItem(pairIndex-1).mName.lastIndexOf("/") + 1);
									String destFile2 = getItem(pairIndex).mName.substring(getItem(pairIndex).mName.lastIndexOf("/") + 1);	
									String destFile1 = getItem(pairIndex+1).mName.substring(getItem(pairIndex+1).mName.lastIndexOf("/") + 1);
									if(destFile2.substring(0, (destFile2.length()-5)).equals(destFile.substring(0, (destFile.length()-5)))){
										list.add(getItem(pairIndex-1));
										pairIndex=pairIndex-1;
									}else if(destFile2.substring(0, (destFile2.length()-5)).equals(destFile1.substring(0, (destFile1.length()-5)))){
										list.add(getItem(pairIndex+1));
										pairIndex=pairIndex+1;
									}
								}
							}
						// CameraDeleteFile gets one or two nodes; its null third argument is
						// passed as is.
						new CameraDeleteFile(mcontext,list,null).execute();
						// After the tapped item is removed, a later pair has shifted into the same
						// index, hence getItem(postion) again, while an earlier pair stays at
						// postion - 1; for [A, B1, B2, C] with position 1, B1 then B2 are removed,
						// leaving [A, C].
						dataList.remove(getItem(postion));
						if(pairIndex>postion){
							dataList.remove(getItem(postion));
						}else if(pairIndex<postion){
							dataList.remove(getItem(postion-1));
						}
						notifyDataSetChanged();
					}
				};
			collapse(v, al);
		}
		
		
		/**
		 * Same height collapse as mulDeleteAnimation, but with the listener optional so a caller
		 * can chain work to the end of the animation.
		 */
		public void collapse(final View v, Animation.AnimationListener al) {
	        final int originHeight = v.getMeasuredHeight();

	        Animation ra = new Animation() {

	            @Override
	            protected void applyTransformation(float interpolatedTime, Transformation t) {
	                if (interpolatedTime == 1) {
	                    v.setVisibility(View.GONE);
	                } else {
	                    ViewGroup.LayoutParams lp = v.getLayoutParams();
	                    lp.height = originHeight - (int) (originHeight * interpolatedTime);
	                    v.requestLayout();
	                }
	            }

	            @Override
	            public boolean willChangeBounds() {
	                return true;
	            }
	        };
	        if (al!=null) {
	            ra.setAnimationListener(al);
	        }
	        ra.setDuration(300);
	        v.startAnimation(ra);
	    }
	}

	
	/**
	 * Holds the full recorder path of one row and opens the download confirm dialog for it.
	 */
	class DownloadListener implements View.OnClickListener {

		private  String fileName;
		
		DownloadListener(String filename){
			fileName = filename;
		}
		@Override
		public void onClick(View v) {
			createCustomDialog(fileName,v);
		}
	}
	
	/**
	 * Keeps the row view and position so the confirm listener can animate and remove the right
	 * row.
	 */
	class DeleteListener implements View.OnClickListener{
		
		private String fileName;
		private View view;
		int postion;
		
		DeleteListener(String filename,int position,View v){
			fileName = filename;
			postion = position;
			view = v;
		}
		@Override
		public void onClick(View v) {
			
			// The message cuts the last five characters of the full path and appends " F & R.MOV",
			// naming both files of the pair.
			CustomDialog.Builder builder = new CustomDialog.Builder(mcontext)
					.setTitle(R.string.del)
					.setMessage(fileName.substring(0,(fileName.length()-5))+" F & R.MOV")
					.setIcon(R.drawable.ic_launcher)
					.setPositiveButton(R.string.confirm,new DeleteDialogListener(view,fileName,postion))
					.setNegativeButton(R.string.cancel2,new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Dialog delDialog = builder.create();
			delDialog.show();
		}
		
	}
	
	
	// 监听事件
	class PreViewListener implements View.OnClickListener {
		
		/**
		 * The stored index is resolved through getItem at tap time, so it reflects dataList as it
		 * stands then.
		 */
		private String fileName;
		private int mItemIndex;

		PreViewListener(String filename,int itemIndex) {
			fileName = filename;
			mItemIndex = itemIndex;
		}

		public void onClick(View view) {
			// In selection mode the row toggles both SelectItem and its own check box; setting the
			// box fires the box's listener, which finds the list already updated.
			if(showCheckBox){
				if(SelectItem.contains(getItem(mItemIndex))){
					SelectItem.remove(getItem(mItemIndex));
					selectAllBoolean = false;
					((CheckBox)view.findViewById(R.id.cb_select)).setChecked(false);
				}else{
					SelectItem.add(getItem(mItemIndex));
					((CheckBox)view.findViewById(R.id.cb_select)).setChecked(true);
				}
				textView.setText(mcontext.getString(R.string.video_number, getCount(),SelectItem.size()));
				
			}else{
				// Outside selection mode only the video tab starts playback; other tabs do nothing
				// on row tap.
				if(index == VIDEO_INDEX){
					Intent mIntent;
					// The platform value chosen by Application decides which playback Activity
					// receives the intent.
					if(Application.getPlatform().equals(Application.MODEL[2])){
						mIntent = new Intent(mcontext,CloudLivePayerAct.class);
					}else{
						mIntent = new Intent(mcontext,PlaybackActivity.class);
					}
					mIntent.putExtra("intent-extra_playurl","http://" + Application.DVR_IP + fileName);
					// Every file in dataList is passed as a full URL, with the tapped file's URL
					// and path sent separately.
					List<String> playListURL = new ArrayList<String>();
					for(FileNode play : dataList){
						playListURL.add("http://" + Application.DVR_IP + play.mName);
					}
					mIntent.putStringArrayListExtra("intent-extra_playurl_all",(ArrayList<String>) playListURL);
					mIntent.putExtra("intent-extra_playfilename",fileName);
					mIntent.putExtra("intent-extra_islive",false);
					mcontext.startActivity(mIntent);			
				}
			}
		}
	}

	/**
	 * Row view holder set as the row's tag in getView and read back by the thumbnail handler.
	 */
	public class Item {
		private TextView textView;
		private ImageButton previewBtn;
		private ImageButton downloadBtn;
		private ImageView collectBtn;
		private ImageView delBtn;
		public ImageView thumbBtn;
		private CheckBox cb_select;
	}

	// 收藏效果
	class CollectListener implements View.OnClickListener {

		/**
		 * Full recorder path; the Collect table stores only the part after the last slash.
		 */
		private String fileName;

		CollectListener(String filename) {
			fileName = filename;
		}

		@Override
		public void onClick(View view) {
				final ImageView img_final = (ImageView) view;

				// Type 1 when the path contains ".jpg" anywhere, otherwise 0.
				int fileType;
				if (fileName.contains(".jpg")) {
					fileType = 1;
				} else {
					fileType = 0;
				}
				
				
				Application.getInstance();
				Collect collect = new Collect(null, fileName.substring(fileName
						.lastIndexOf("/") + 1), fileType);
				// A matching row means the file is collected, so this tap removes it; no match
				// means this tap adds it.
				QueryBuilder<Collect> qb = collectDao.queryBuilder();
				qb = qb.where(CollectDao.Properties.Name.eq(fileName.substring(fileName
						.lastIndexOf("/") + 1)));
				if (qb.list().size() == 0) {
					final FileUtils fu = FileUtils.getInstance();
						if (fu.externalIsExist()) {
							File destDir = new File(fu.getSDPATH() + "Aipro/");
							if (!destDir.exists()) {
								destDir.mkdirs();
							}
							// Lists only Aipro/, not the emer folder, and builds a local set
							// distinct from the mySet field.
							Set<String> mySet = new HashSet<String>();
							File[] files = destDir.listFiles();
							for (int i = 0; i < files.length; i++) {
								mySet.add(files[i].getName());
							}
							String localName = fileName.substring(fileName.lastIndexOf("/") + 1);
							// A file already on external storage is recorded right away without
							// download or dialog, using the same three-case name test as getView.
							if (mySet.contains(localName) || mySet.contains(localName.toLowerCase(Locale.US))|| mySet.contains(localName.toUpperCase(Locale.US))) {
								collectDao.insert(collect);
								Application.getInstance().showToast(R.string.succeed_collect);
								img_final.setBackgroundResource(R.drawable.collect_sel);
								return;
							}
						}
					// Without a local copy the user confirms, then the record is inserted and the
					// file downloaded.
					allowCollect = false;
					CustomDialog.Builder builder = new CustomDialog.Builder(mcontext)
							.setTitle(R.string.colletion)
							.setMessage(fileName)
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											// The record is inserted before the download starts,
											// so the collect icon state does not depend on the
											// download succeeding.
											collectDao.insert(collect);
											List<FileNode> list = new ArrayList<FileNode>();
											try {

												list.add(new FileNode(fileName));
											} catch (FileBrowserModel.ModelException e) {
												e.printStackTrace();
											}

											String shareURL = "http://" + Application.DVR_IP + fileName;
											URL url;
											try {
												url = new URL(shareURL);
												// Unlike the download button, this passes 2 as the
												// third argument and the collect icon as the view.
												DownloadTask task = new DownloadTask(mcontext,list,2,img_final,false,true);
												task.setOnDataFinishedListener(new OnDataFinishedListener(){
													
													@Override
													public void onDataSuccessfully(Object object) {
														Application.getInstance().showToast(R.string.succeed_collect);
													}	
													@Override
													public void onDataFailed() {
														
													}
												});
												task.execute(url);
											} catch (MalformedURLException e) {
												e.printStackTrace();
											}
											dialog.dismiss();
										}
							}).setNegativeButton(R.string.cancel2,	new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
							});
					Dialog delDialog = builder.create();
					delDialog.show();
				} else {
					// Deletes only the first matching record, in case several share the same name.
					collectDao.delete(qb.list().get(0));
					img_final.setBackgroundResource(R.drawable.collect);
					Application.getInstance().showToast(R.string.cancel_collect);
				}
		}
	}

	/**
	 * Uses the external cache directory when storage is mounted or built in; otherwise the parent
	 * of the internal cache directory, which is the app's data folder.
	 */
	public File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getParent();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * 根据当前应用版本号获取版本号
	 */
	public int getAppVersion(Context context) {
		// versionCode of the running package, with 1 returned if the package lookup fails.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * 根据key值算出存储到磁盘中的文件名
	 */
	public String hasKeyForDisk(String key) {
		String cacheKey;
		try {
			// MD5 of the key's bytes in the platform default charset, turned into 32 hex
			// characters; if MD5 is unavailable the decimal hashCode is used instead.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = byteToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}
	
	
	private String byteToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns a negative byte into 0 to 255, and one-digit results get a
			// leading zero: byte -1 gives "ff", byte 10 gives "0a".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	
	/**
	 * Runs on the download dialog's confirm and starts a transfer only when external storage
	 * exists, the file is not yet local and no other transfer is running.
	 */
	class CustomDialogDownloadListener implements DialogInterface.OnClickListener{

		private String fileName;
		
		View view;
		CustomDialog.Builder gBuilder;
		ProgressDialog gDialogHint;
		
		CustomDialogDownloadListener(String fileName ,final View v,ProgressDialog dialogHint){
			this.fileName = fileName;
			this.view = v;
			gDialogHint = dialogHint;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			final FileUtils fu = FileUtils.getInstance();
			// Without external storage a notice dialog is shown and closed by a Timer after 2000
			// ms, with the Timer cancelled in the same task.
			if (!fu.externalIsExist()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mcontext);
				builder.setTitle("下载提示");
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage("没有SD卡无法进行下载");
				final Dialog dialogHint = builder.create();
				dialogHint.show();
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialogHint.dismiss();
						timer.cancel();
					}
				}, 2000);
			} else {
				// Checks Aipro/ only, with the same three-case name match as getView.
				File destDir = new File(fu.getSDPATH() + "Aipro/");
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				Set<String> mySet = new HashSet<String>();
				File[] files = destDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					mySet.add(files[i].getName());
				}
				
				String destFile = fileName.substring(fileName.lastIndexOf("/")+1);
				if (mySet.contains(destFile) || mySet.contains(destFile.toLowerCase(Locale.US))|| mySet.contains(destFile.toUpperCase(Locale.US))) {
					Application.getInstance().showToast(R.string.tip_has_downloaded);
				} else {
					TransferFileManager tm = TransferFileManager.getInstance();
					// Only one transfer runs at a time; when the manager reports one in progress,
					// a toast asks the user to wait.
					if (!tm.getTransferState()) {
						List<FileNode> list = new ArrayList<FileNode>();
						try {
							list.add(new FileNode(fileName));
						} catch (FileBrowserModel.ModelException e) {
							e.printStackTrace();
						}
						// The URL drops ".s_" from the path, while the FileNode handed to
						// DownloadTask keeps the original name.
						String shareURL = "http://" + Application.DVR_IP +fileName.replace(".s_","");
						
						URL url;
						try {
							url = new URL(shareURL);
							// Passes 1 as the third argument and the tapped download button as the
							// view.
							DownloadTask task = new DownloadTask(mcontext,list, 1, view,false,true);
							task.setOnDataFinishedListener(new OnDataFinishedListener() {
								
								@Override
								public void onDataSuccessfully(Object object) {
								}
								
								@Override
								public void onDataFailed() {
									
								}
							});
							task.execute(url);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} else {
						Application.getInstance().showToast("当前有任务正在进行下载，请等当前任务结束,再按下载键进行下载");
					}
				}
			}
		}
	}
	
	/**  刷新数据文件 */
	@Override
	public void notifyDataSetChanged() {
		// Needs setTextView to have been called, since the counter text is rewritten on every data
		// change, including the delete flow above.
		super.notifyDataSetChanged();
		// The video_number string gets the total count and then the number selected.
		textView.setText(mcontext.getString(R.string.video_number, getCount(), SelectItem.size()));
	}
	
}
