/*
 * Backs the picture, video and emergency-video lists of files on the remote device, building one
 * row per file map with a name, thumbnail, download, delete, collect and selection controls. The
 * constructor's flag picks the mode. The mode decides which device directory a row refers to,
 * where its thumbnail comes from and which DeviceAllInfo queue a download or collect request
 * joins. Picture thumbnails come from ThumbnailCache or are queued with DeviceAllInfo. Video
 * thumbnails are looked up in ThumbnailCache, then in a disk cache keyed by the MD5 of the rtsp
 * URL; otherwise worker threads produce them and a Handler paints the matching visible row. Scroll
 * listeners installed by setFragmentVideo or setFragmentEmergency drive those loads, while
 * deletes, collects and selections update dataList, a greenDAO Collect table and SelectItem.
 */
package com.renvevel.aiproforremote.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.renvevel.aiproforremote.activity.PreviewPicture;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.ambajson.AmbaJsonCommand;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.fragment.PreviewEmergencyTitle;
import com.renvevel.aiproforremote.fragment.PreviewVideoTitle;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.DiskLruCache;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.CommandControl;
import com.renvevel.aiproforremote.manager.TransferFileManager;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewAdapter extends ArrayAdapter<Map<String, Object>> {

	/**
	 * Label that notifyDataSetChanged rewrites with the file count; setTextView must be called
	 * before the first notifyDataSetChanged, which dereferences it.
	 */
	private TextView textView;
	/**
	 * Counts thumbnail worker threads started since the progress dialog was last dismissed; it is
	 * the dialog's max, and the handler resets it together with afterThread once both match.
	 */
	volatile int beforeThread = 0;
	/**
	 * Counts worker results the handler has received; when it reaches beforeThread the dialog
	 * closes and both return to 0. Example: three workers started give max 3, and the third
	 * message dismisses the dialog.
	 */
	volatile int afterThread = 0;
	/**
	 * Multi-select mode: shows each row's checkbox and makes row and preview clicks do nothing.
	 */
	public boolean showCheckBox = false;
	/**
	 * Cleared whenever a checked row is unchecked.
	 */
	public boolean selectAllBoolean = false;
	/**
	 * Shared by both scroll listeners, so only the first onScroll reporting more than two visible
	 * rows starts a thumbnail load.
	 */
	private boolean isFirstEnter = true;
	DiskLruCache mDiskLruCache = null;
    /**
     * True from the moment a worker thread is started until the handler sees every worker finish;
     * while true, idle-scroll events start no new load.
     */
    private volatile boolean loadingVideoThumb = false;
    public ProgressDialog dialogHint;
    public ProgressDialog dialogHint2;
    public AlertDialog.Builder gBuilder;
    private int showCollect;
	Handler handler;
    private final int PICTURE_INDEX = 0;
    private final int VIDEO_INDEX = 1;
    private final int EMERGENCY_INDEX = 2;
    /**
     * Mode chosen by the constructor flag: PICTURE_INDEX, VIDEO_INDEX or EMERGENCY_INDEX; clicks,
     * deletes, downloads, collects and thumbnail loading all branch on it.
     */
    private int index;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private CollectDao collectDao;
    private List<Collect> collectList;
    public List<Map<String, Object>> dataList;
    /**
     * File names of checked rows; getView restores each checkbox from it because rows are rebuilt
     * on every call, and the checkbox listener keeps each name in at most once.
     */
    public ArrayList<String> SelectItem;
	boolean allowCollect;
	LockDialog lDialog;
	
	public PreviewVideoTitle fragment ;
	public PreviewEmergencyTitle fragEmergencyTitle ;
	public void setTextView(TextView tv) {
		this.textView = tv;
	}

	/**
	 * Only sets the inflater and context; dataList, the DAO, the disk cache and the handler stay
	 * null, so getCount and getView need the list constructor.
	 */
	public PreviewAdapter(Context context) {
		super(context, 0);
		
		this.listContainer = LayoutInflater.from(context);
		this.context = context;


		
	}

	/**
	 * Installs the emergency list's scroll listener; it must come before EMERGENCY_INDEX
	 * thumbnails load, since loadVideoThumb and the handler read fragEmergencyTitle.
	 */
	public void setFragmentEmergency(PreviewEmergencyTitle fragmentEmergencyTitle){

		this.fragEmergencyTitle = fragmentEmergencyTitle;
		this.fragEmergencyTitle.myPullRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        //当不滚动时
				if(scrollState == SCROLL_STATE_IDLE){
                    // A load already in flight is left to finish, which keeps beforeThread and
                    // afterThread counting a single batch.
                    if(loadingVideoThumb == false){
						loadVideoThumb(mFirstVisibleItem, mVisibleItemCount,EMERGENCY_INDEX);
						BaseApplication.Logd("loadVideoThumb", "-------loadVideoThumb---------");
					}
				}
		    }
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	// Remembered so the idle-state callback can load the range last seen while
		    	// scrolling.
		    	mFirstVisibleItem = firstVisibleItem;
				mVisibleItemCount = visibleItemCount;
		        BaseApplication.Logd("loading",mFirstVisibleItem + "---------------" + mVisibleItemCount);
	            // isFirstEnter is shared, so this fires once per adapter, whichever list scrolls
	            // first.
	            if (isFirstEnter && visibleItemCount > 2) {
	            	loadVideoThumb(mFirstVisibleItem, mVisibleItemCount,EMERGENCY_INDEX);
					isFirstEnter = false;
					BaseApplication.Logd("loading","------------loading--------");
	            }
		    }
		});

	}

	/**
	 * Same listener as setFragmentEmergency but loads VIDEO_INDEX thumbnails through fragment;
	 * both write the same mFirstVisibleItem, mVisibleItemCount and isFirstEnter.
	 */
	public void setFragmentVideo(PreviewVideoTitle fragment) {
		this.fragment = fragment;
		this.fragment.myPullRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        //当不滚动时
				if(scrollState == SCROLL_STATE_IDLE){
					if(loadingVideoThumb == false){
						loadVideoThumb(mFirstVisibleItem, mVisibleItemCount,VIDEO_INDEX);
						BaseApplication.Logd("loadVideoThumb", "-------loadVideoThumb---------");
					}
				}
		    }
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	mFirstVisibleItem = firstVisibleItem;
				mVisibleItemCount = visibleItemCount;
				BaseApplication.Logd("loading",mFirstVisibleItem + "---------------" + mVisibleItemCount);
				if (isFirstEnter && visibleItemCount > 2) {
					loadVideoThumb(mFirstVisibleItem, mVisibleItemCount,VIDEO_INDEX);
					isFirstEnter = false;
					BaseApplication.Logd("loading","------------loading--------");
	            }
		    }
		});
	}

	/**
	 * list becomes both the ArrayAdapter's items and dataList, so removing a map from dataList
	 * removes its row. Opens the local database for Collect records, the bitmap disk cache and the
	 * loading dialog, and builds the handler on the constructing thread's looper.
	 */
	public PreviewAdapter(Context context, List<Map<String, Object>> list, int flag, int showCollect, boolean allowCollect, LockDialog lDialog) {
        super(context, 0, list);

        this.showCollect = showCollect;
        this.listContainer = LayoutInflater.from(context);
        this.context = context;
        this.index = flag;
        this.dataList = list;
        // Writable database named db holding the Collect table behind the collect marks.
        db = new DaoMaster.DevOpenHelper(context,"db",null).getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        collectDao = daoSession.getCollectDao();
        SelectItem = new ArrayList<String>();
        this.allowCollect=allowCollect;
        this.lDialog=lDialog;

        try{
            File cacheDir = getDiskCacheDir(context,"bitmap");
            if(!cacheDir.exists()){
                cacheDir.mkdirs();
            }
           // Disk cache versioned by the app versionCode, with one value per entry and a size
           // limit of 10*1024*1024 = 10,485,760 bytes; if opening throws, mDiskLruCache stays
           // null.
           mDiskLruCache = DiskLruCache.open(cacheDir,getAppVersion(context),1,10*1024*1024);
        }catch (IOException e){
            e.printStackTrace();
        }

		// Horizontal dialog whose max grows with each worker started and whose progress grows with
		// each result received.
		dialogHint2 = new ProgressDialog(context);
		dialogHint2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogHint2.setTitle("加载视频中...");
		dialogHint2.setCancelable(false);
		dialogHint2.setCanceledOnTouchOutside(false);
		dialogHint2.setIcon(R.drawable.ic_launcher);


		handler = new Handler() {
			@Override
			public void handleMessage(Message msg){
				// Counted before the view lookup, so a result for a row scrolled out of view,
				// which returns early, still counts towards closing the dialog.
				afterThread ++;
				dialogHint2.setProgress(afterThread);
				if (beforeThread == afterThread) {
					dialogHint2.dismiss();
					beforeThread = 0;
					afterThread = 0;
					loadingVideoThumb = false;
				}
				try {
					Bitmap bitmap = (Bitmap)msg.obj;
					View vItem = null;
					// Maps adapter position to a child of the visible list: child index is arg1 +
					// 1 minus the first visible position, e.g. position 5 with first visible 3
					// gives child 3; rows off screen give null.
					if (msg.what == VIDEO_INDEX) {
						vItem = fragment.myPullRefreshListView.getRefreshableView().
								getChildAt(msg.arg1 + 1 -  fragment.myPullRefreshListView.getRefreshableView().getFirstVisiblePosition());
					} else if(msg.what == EMERGENCY_INDEX){
						vItem = fragEmergencyTitle.myPullRefreshListView.getRefreshableView().
								getChildAt(msg.arg1 + 1 -  fragEmergencyTitle.myPullRefreshListView.getRefreshableView().getFirstVisiblePosition());
					}
					if (vItem == null){
						return;
					}

					// Every row built by getView carries its Item as its tag.
					Item convertViews = (Item)vItem.getTag();

					// A worker that produced no bitmap sends null, and the row then shows the
					// broken-picture image.
					if (msg.obj == null) {
						convertViews.thumbBtn.setImageResource(R.drawable.pic_broken);
					} else {
						convertViews.thumbBtn.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public int getCount() {
		// Counts dataList, the same list handed to ArrayAdapter.
		return dataList.size();
	}

	private int mFirstVisibleItem;
	private int mVisibleItemCount;


	private LayoutInflater listContainer;
	private Context context;

	/**
	 * Shrinks view over 300 ms from its measured height to zero and then hides it; e.g. a
	 * 200-pixel row is 150 pixels at interpolated time 0.25. The listener does nothing.
	 */
	public void mulDeleteAnimation(final View view) {
		if (view != null) {
			final int originHeight = view.getMeasuredHeight();
			Animation.AnimationListener animationListener = new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}

			};
			Animation anim = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					// At the end the view becomes GONE rather than being left at height 0.
					if (interpolatedTime == 1) {
						view.setVisibility(View.GONE);
					} else {
						ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
						layoutParams.height = originHeight
								- (int) (originHeight * interpolatedTime);
						view.requestLayout();
					}
				};

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			anim.setAnimationListener(animationListener);
			anim.setDuration(300);
			view.startAnimation(anim);
		}
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PreviewAdapter.Item listItemView;
		final Map<String, Object> map = this.getItem(position);
		// Reloaded on every call, so a collect toggled elsewhere shows on the next rebuild.
		collectList = collectDao.loadAll();
		convertView = listContainer.inflate(R.layout.preview_title_list_item, null);
		listItemView = new PreviewAdapter.Item();
		listItemView.textView = (TextView) convertView.findViewById(R.id.preview_title);
		listItemView.previewBtn = (ImageButton) convertView.findViewById(R.id.preview_preview_btn);
		listItemView.downloadBtn = (ImageButton) convertView.findViewById(R.id.preview_download_btn);
		listItemView.thumbBtn = (ImageView)convertView.findViewById(R.id.preview_thumb);
		listItemView.delBtn = (ImageView)convertView.findViewById(R.id.preview_del_btn);
		listItemView.collectBtn = (ImageView)convertView.findViewById(R.id.preview_collect_btn);
		listItemView.cb_select = (CheckBox)convertView.findViewById(R.id.cb_select);
		convertView.setTag(listItemView);
		// Integer tag matched by findViewWithTag(position) in loadVideoThumb.
		listItemView.thumbBtn.setTag(position);

		if(showCheckBox){
			listItemView.cb_select.setVisibility(View.VISIBLE);

        }else{
			listItemView.cb_select.setVisibility(View.GONE);
        }
		listItemView.collectBtn.setBackgroundResource(R.drawable.collect);
		BaseApplication.Logd("yzy", "---------getView:" + position);
		listItemView.textView.setText(map.get("fileName").toString());
		listItemView.previewBtn.setOnClickListener(new PreViewListener(listItemView.textView.getText().toString()));
		listItemView.downloadBtn.setOnClickListener(new DownloadListener(listItemView.textView.getText().toString()));
		listItemView.collectBtn.setOnClickListener(new CollectListener(map.get("fileName").toString()));
			listItemView.delBtn.setOnClickListener(new DeleteListener(map.get("fileName").toString(), position,convertView));

		final String fileName = map.get("fileName").toString();
		listItemView.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Both contains checks keep SelectItem free of duplicates: checking an already
					// listed name, as happens when the loop below restores the box, adds nothing.
					if (SelectItem.contains(fileName) && isChecked == false) {
						SelectItem.remove(fileName);
						selectAllBoolean = false;
					}
					else if (!SelectItem.contains(fileName) && isChecked == true) {
							SelectItem.add(fileName);
					}
			}
		});
		listItemView.previewBtn.setVisibility(View.GONE);
		// The listener is already attached, so the reset and the restore below run through it; the
		// contains checks keep them from changing SelectItem.
		listItemView.cb_select.setChecked(false);
		for (String sel_fileName : SelectItem) {
			BaseApplication.Logd("yzy", "---------SelectItem.lenght:" + SelectItem.size() + ",sel_filename" +  sel_fileName);
			if (sel_fileName.equals(fileName)) {
				listItemView.cb_select.setChecked(true);
				break;
			}
		}
		// No break: every Collect with this name sets the selected icon, which gives the same
		// result as one match.
		for (Collect file : collectList) {
			if (file.getName().equals(map.get("fileName").toString())) {
				BaseApplication.Logd("yzy", "positon:" + position + " ,fileName:" + map.get("fileName").toString());
				listItemView.collectBtn.setBackgroundResource(R.drawable.collect_sel);
			}
		}
        BaseApplication.Logd("yzy","------------getView:" + position);
		if (index == PICTURE_INDEX) {
			// A picture thumbnail is requested only while no file transfer is running, no command
			// is being sent and the row is at position 10 or later.
			if (ThumbnailCache.getInstance().getThumbFromCache(map.get("fileName").toString()) == null && !TransferFileManager.getInstance().getTransferState()) {
				if(!CommandControl.getInstance().getMsgSending() && position >= 10) {
					DeviceAllInfo.getInstance().addThumb(map.get("fileName").toString());
					BaseApplication.Logd("yzy","--------getView start download thumb:" + map.get("fileName").toString());
				}

			}
			else if (ThumbnailCache.getInstance().getThumbFromCache(map.get("fileName").toString()) != null) {
				BaseApplication.Logd("yzy2", "-----------getView has Thumb--------" + fileName + ", bitmap:" + ThumbnailCache.getInstance().getThumbFromCache(map.get("fileName").toString()));
				listItemView.thumbBtn.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(map.get("fileName").toString()));
			}

			listItemView.thumbBtn.setVisibility(View.VISIBLE);
			listItemView.delBtn.setVisibility(View.VISIBLE);
		} else {
			listItemView.textView.setVisibility(View.VISIBLE);
			if(index == VIDEO_INDEX){
				listItemView.thumbBtn.setVisibility(View.VISIBLE);

				// Same rtsp URL that loadVideoThumb builds, so both look up the same
				// ThumbnailCache entry and MD5 disk key.
				String url = "rtsp://" + Application.DVR_IP + AmbaJsonCommand.SHARE_DIRECTORY + "/" + map.get("fileName").toString();
				if((ThumbnailCache.getInstance().getThumbFromCache(url) != null)){
					listItemView.thumbBtn.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(url));
				}else{
					try{
						// On a memory miss the disk cache is read synchronously here; with no
						// entry the row keeps what the layout shows until loadVideoThumb fills it.
						String key = hasKeyForDisk(url);
						DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
						if (null != snapshot){
							InputStream in = snapshot.getInputStream(0);
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							in.close();
							listItemView.thumbBtn.setImageBitmap(bitmap);
						}

					}catch (IOException e){
						e.printStackTrace();
					}

				}
			} else  if(index == EMERGENCY_INDEX){
				listItemView.thumbBtn.setVisibility(View.VISIBLE);
				// Same lookup as the video branch, but under EVENT_DIRECTORY.
				String url = "rtsp://" + Application.DVR_IP + AmbaJsonCommand.EVENT_DIRECTORY + "/" + map.get("fileName").toString();
				if((ThumbnailCache.getInstance().getThumbFromCache(url) != null)){
					listItemView.thumbBtn.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(url));
				}else{
					try{
						String key = hasKeyForDisk(url);
						DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
						if (null != snapshot){
							InputStream in = snapshot.getInputStream(0);
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							in.close();
							listItemView.thumbBtn.setImageBitmap(bitmap);
						}

					}catch (IOException e){
						e.printStackTrace();
					}

				}
			}

		}

		// A row click runs the same action as the preview button, which is hidden above.
		convertView.setOnClickListener(new PreViewListener(listItemView.textView.getText().toString()));

		return convertView;
	}
	
	

	/**
	 * Holds one row's views; it is set as the row's tag so the handler can reach thumbBtn.
	 */
	class Item {
		private TextView textView;
		private ImageButton previewBtn, downloadBtn;
		private ImageView delBtn;
		private ImageView collectBtn;
		private ImageView thumbBtn;
		private CheckBox cb_select;
	}

	class PreViewListener implements View.OnClickListener {
		private String fileName;

		PreViewListener(String url_name) {
			this.fileName = url_name;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			Log.e("MYZ-url","点击了示例用户 ");
			if(showCheckBox){
				return ;
			}

			if (index == PICTURE_INDEX) {
				if (ThumbnailCache.getInstance().getThumbFromCache(fileName) == null) {
					DeviceAllInfo.getInstance().addThumb(fileName);
				}
                intent = new Intent(context, PreviewPicture.class);
    			intent.putExtra("file_name", fileName);
    			intent.putExtra("file_path", AmbaJsonCommand.DEAFAULT_DIRECTORY + "/");
    			context.startActivity(intent);
			} else if(index == VIDEO_INDEX){
			    intent = new Intent(context, CloudLivePayerAct.class);
				String url = "rtsp://" + Application.DVR_IP + AmbaJsonCommand.SHARE_DIRECTORY + "/" + fileName;
			    intent.putExtra("intent-extra_playurl", url);
			    intent.putExtra("intent-extra_playfilename", Application.getAppString(R.string.aipro_title_view));
				intent.putExtra("intent-extra_islive", false);
			    context.startActivity(intent);
				Log.e("MYZ-url","url = "+url );
				}
		  }

	}

	class DownloadListener implements View.OnClickListener {
		private String fileName;

		DownloadListener(String url_name) {
			this.fileName = url_name;
		}

		@Override
		public void onClick(View v) {
			dialogHint = new ProgressDialog(context);
			dialogHint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialogHint.setCancelable(false);
			dialogHint.setCanceledOnTouchOutside(false);
			dialogHint.setIcon(R.drawable.ic_launcher);
			dialogHint.setTitle("下载");
			dialogHint.setMessage(fileName);
			createAlertDialog(fileName);
		}
		
	}

	    /**
	     * The positive button passes the name and the current dialogHint to
	     * AlertDialogDownloadListener; the negative button only dismisses.
	     */
	    public void createAlertDialog(String fileName) {
	        new AlertDialog.Builder(context)
	        .setTitle("确定下载？")
	        .setMessage("您确定下载 " + fileName + "?")
	        .setIcon(R.drawable.ic_launcher)
	        .setPositiveButton("确定", new AlertDialogDownloadListener(fileName, gBuilder, dialogHint))
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        })
	        .create()
	        .show();
	    }
	    
	  class AlertDialogDownloadListener implements DialogInterface.OnClickListener {
	        private String fileName;
	        AlertDialog.Builder gBuilder;
	        ProgressDialog gDialogHint;

	        AlertDialogDownloadListener(String name, AlertDialog.Builder Builder, ProgressDialog dialoghint) {
	            this.fileName = name;
	            this.gBuilder = Builder;
	            this.gDialogHint = dialoghint;
	        }

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
				FileUtils fu = FileUtils.getInstance();
				File Adir;
	            if (fu.externalIsExist()) {
					Adir = new File(fu.getSDPATH() + "Aipro/");
					if (!Adir.exists()) {
						Adir.mkdirs();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("下载提示");
					builder.setIcon(R.drawable.ic_launcher);
					builder.setMessage("没有SD卡无法进行下载");
					final Dialog dialogHint = builder.create();
					dialogHint.show();
					final Timer timer = new Timer();
					// Timer runs the dismiss after 2000 ms and then cancels itself so its thread
					// ends.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							dialogHint.dismiss();
							timer.cancel();
						}
					}, 2 * 1000);
					return ;
				}
				 // 获取SD 下指定文件夹内容
				Set<String> sdDir = new HashSet<String>();
				File[] files = Adir.listFiles();
				for(int i = 0; i < files.length; i++){
					sdDir.add(files[i].getName());
				}
				// Example: IMG.JPG on the card matches fileName img.jpg through toUpperCase, but a
				// mixed-case name such as Img.jpg matches none of the three checks.
				if (sdDir.contains(fileName) || sdDir.contains(fileName.toLowerCase(Locale.US)) || sdDir.contains(fileName.toUpperCase(Locale.US))) {
					Application.getInstance();
					Application.showToast("已下载过该文件");
					return;
				}
				if (TransferFileManager.getInstance().getTransferState()==false) {
					// Shown before the file is queued.
					gDialogHint.show();
					switch (index) {
						case PICTURE_INDEX:
							DeviceAllInfo.getInstance().addPicture(fileName);
							break;
						case VIDEO_INDEX:
							DeviceAllInfo.getInstance().addNormalVideo(fileName);
							break;
						case EMERGENCY_INDEX:
							DeviceAllInfo.getInstance().addEmergencyVideo(fileName);
							break;
					}
				}else{
					Application.getInstance();
					Application.showToast("当前有任务正在进行下载，请等当前任务结束,再按下载键进行下载");
				}

	        }
	    }
	    
		class DeleteListener implements View.OnClickListener {
			private String fileName;
			private View view;
			int postion;

			DeleteListener(String fileName,int id,View view) {
				this.fileName = fileName;
				this.postion = id;
				this.view = view;
			}

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
				.setTitle("确定删除？")
				.setMessage("您确定删除 " + fileName + "?")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DeleteDialogListener(view,fileName,postion))
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        })
		        .create()
		        .show();
			}

		}
		class DeleteDialogListener implements DialogInterface.OnClickListener{
			private View v;
			private String fileName;
			int postion;
            public  DeleteDialogListener(View view,String fileName,int id) {
				this.v = view;
				this.fileName = fileName;
				this.postion = id;
			}

			/**
			 * Runs the delete once the collapse animation ends, so the row shrinks away before the
			 * list changes. It sends deleteFile for the mode's directory, removes the map at the
			 * captured position, and notifyDataSetChanged updates the count label.
			 */
			Animation.AnimationListener al = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					switch (index) {
					case PICTURE_INDEX:
			              AmbaDeviceCommand.deleteFile(AmbaJsonCommand.DEAFAULT_DIRECTORY+ "/" + fileName );
			              // getItem uses the position captured when the row was built;
			              // remove(Object) drops that map from dataList, which the adapter shares.
			              dataList.remove(getItem(postion));
						  BaseApplication.Logd("PreviewAdatper",PreviewAdapter.this.toString());
			               notifyDataSetChanged();
			              break;
	            	      case VIDEO_INDEX:
		            	   AmbaDeviceCommand.deleteFile(AmbaJsonCommand.SHARE_DIRECTORY + "/" + fileName);
		            	   dataList.remove(getItem(postion));
		            	   notifyDataSetChanged();
		                   break;
	            	      case EMERGENCY_INDEX:
	            	  AmbaDeviceCommand.deleteFile(AmbaJsonCommand.EVENT_DIRECTORY + "/" + fileName);
	            	  dataList.remove(getItem(postion));
	            	  notifyDataSetChanged();
	                  break;
					}

				}
			};
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only animates; the delete itself waits for onAnimationEnd.
				collapse(v,al);
			}
			
		    /**
		     * Same linear 300 ms shrink as mulDeleteAnimation, but with the caller's listener; a
		     * null listener is not set.
		     */
		    public void collapse(final View v,Animation.AnimationListener al) {  
		        final int initialHeight = v.getMeasuredHeight();  
		  
		        Animation anim = new Animation() {  
		            @Override  
		            protected void applyTransformation(float interpolatedTime,  
		                    Transformation t) {  
		                if (interpolatedTime == 1) {  
		                    v.setVisibility(View.GONE);  
		                }else {  
		                    v.getLayoutParams().height = initialHeight  
		                            - (int) (initialHeight * interpolatedTime);  
		                    v.requestLayout();  
		                }  
		            }  
		  
		            @Override  
		            public boolean willChangeBounds() {  
		                return true;  
		            }  
		        };
		        
		        if(al!=null){  
		            anim.setAnimationListener(al);  
		        }  
		        anim.setDuration(300);  
		        v.startAnimation(anim);
		    }  
		    
		}

		class CollectListener implements View.OnClickListener {
			private String fileName;

			CollectListener(String url_name) {
				this.fileName = url_name;
			}

			@Override
			public void onClick(View v) {
				ImageView view_collect = (ImageView) v;
                Application.getInstance();
				// isPic is 1 when the name contains .jpg, e.g. a.jpg gives 1 and a.mp4 gives 0.
				int isPic = fileName.contains(".jpg") ? 1 : 0;
                Collect news = new Collect(null, fileName, isPic);
                QueryBuilder<Collect> tmpQuer = collectDao.queryBuilder().where(CollectDao.Properties.Name.eq(fileName));
                List<Collect> col_list = tmpQuer.list();
                // The name lookup decides the toggle; when undoing, only the first match is
                // deleted.
                if (col_list.size() == 0) {
                    collectDao.insert(news);
                    view_collect.setBackgroundResource(R.drawable.collect_sel);
				FileUtils fu = FileUtils.getInstance();
				if (fu.externalIsExist()) {
					 File Adir = new File(fu.getSDPATH() + "Aipro/");
					if (!Adir.exists()) {
							Adir.mkdirs();
					}
						Set<String> sdDir = new HashSet<String>();
						File[] files = Adir.listFiles();
						for(int i = 0; i < files.length; i++){
							sdDir.add(files[i].getName());
						}
					if (sdDir.contains(fileName)
							|| sdDir.contains(fileName.toLowerCase(Locale.US))
							|| sdDir.contains(fileName.toUpperCase(Locale.US))) {
						Application.getInstance();
						Application.showToast( "收藏成功");
						return;
					}
				}
				// Also reached when there is no external storage, so the download is still queued
				// then.
				allowCollect=false;

         				dialogHint = new ProgressDialog(context);
    					dialogHint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    				    dialogHint.setCancelable(false);
    				 	dialogHint.setCanceledOnTouchOutside(false);
    					dialogHint.setIcon(R.drawable.ic_launcher);
    	     			dialogHint.setTitle("收藏");
    	     			dialogHint.setMessage(fileName);
    	     			dialogHint.show();

					switch (index) {
					case PICTURE_INDEX:
						DeviceAllInfo.getInstance().addPicture(fileName);
						break;
					case VIDEO_INDEX:
						DeviceAllInfo.getInstance().addNormalVideo(fileName);
						break;
					case EMERGENCY_INDEX:
						DeviceAllInfo.getInstance().addEmergencyVideo(fileName);
						break;
					}
				} else {
					collectDao.delete(col_list.get(0));
					view_collect.setBackgroundResource(R.drawable.collect);
					Application.showToast("已取消收藏");
				}
			}
		}
    private synchronized Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind){

        return null;
    }

	/**
	 * Walks the visible range plus the row before it: from is first minus 1 unless first is 0, and
	 * the loop stops before first+count-1 or getCount. Example: first 4, count 6 visits 3 to 8;
	 * first 0, count 5 visits 0 to 3. Each row is filled from ThumbnailCache, else from the disk
	 * cache, else by a worker.
	 */
	public void loadVideoThumb(int mFirstVisibleItem,int mVisibleItemCount,final int index){
		// Stays null for PICTURE_INDEX; the scroll listeners only pass VIDEO_INDEX or
		// EMERGENCY_INDEX.
		String prefix = null;
		if(index == VIDEO_INDEX){
			prefix = AmbaJsonCommand.SHARE_DIRECTORY;
		}
		else if(index == EMERGENCY_INDEX){
			prefix = AmbaJsonCommand.EVENT_DIRECTORY;
		}
		int from = mFirstVisibleItem;
		if(mFirstVisibleItem != 0){
			from -= 1;
		}
		for(int i = from; i < mFirstVisibleItem + mVisibleItemCount - 1 && i < getCount();i++){
			final int position = i;
			Map<String, Object> map = this.getItem(position);
			final String name = "rtsp://" + Application.DVR_IP + prefix + "/" + map.get("fileName").toString();
			if(ThumbnailCache.getInstance().getThumbFromCache(name) == null){
				try{
					String key = hasKeyForDisk(name);
					DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
					if(null != snapshot){
						InputStream in = snapshot.getInputStream(0);
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						ImageView background = null;
						if(index == VIDEO_INDEX){
							// Rows are found by the Integer position tag on their thumbnail; a row
							// not currently built gives null and is skipped.
							background = (ImageView) fragment.myPullRefreshListView.findViewWithTag(position);
						}
						else if(index == EMERGENCY_INDEX){
							background = (ImageView) fragEmergencyTitle.myPullRefreshListView.findViewWithTag(position);
						}
						if(background != null){
							background.setImageBitmap(bitmap);
						}
					}else{
						// Set before the thread starts, so idle scroll events during the batch
						// start nothing new.
						loadingVideoThumb = true;
						beforeThread ++;
						// Max grows with each worker, while the handler's afterThread count drives
						// the progress.
						dialogHint2.setMax(beforeThread);
						dialogHint2.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								Bitmap bitmap = getVideoThumbnail(name, 180, 120, 3);
								Message msg = new Message();
								try{
									// The key is computed again on the worker from the same URL,
									// so it matches the lookup key.
									String key = hasKeyForDisk(name);
									// only cache a thumbnail that was actually produced
									if(bitmap != null){
										DiskLruCache.Editor editor = mDiskLruCache.edit(key);
										if(editor != null){
											OutputStream outputStream = editor.newOutputStream(0);
											bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
											editor.commit();
										}
									}
									// Forces buffered cache operations to disk after each worker,
									// whether or not an entry was written.
									mDiskLruCache.flush();
								}catch (IOException e){
									e.printStackTrace();
								}
								if(index == VIDEO_INDEX){
									msg.what = VIDEO_INDEX;
								}
								else if(index == EMERGENCY_INDEX){
									msg.what = EMERGENCY_INDEX;
								}
								// Position and mode let the handler find the row; the bitmap may
								// be null.
								msg.arg1 = position;
								msg.obj = bitmap;
								handler.sendMessage(msg);
							}
						}).start();

					}
				}catch (IOException e){
					e.printStackTrace();
				}
			}else{
				ImageView background = null;
				if(index == VIDEO_INDEX){
					background = (ImageView) fragment.myPullRefreshListView.findViewWithTag(position);
				}
				else if(index == EMERGENCY_INDEX){
					background = (ImageView) fragEmergencyTitle.myPullRefreshListView.findViewWithTag(position);
				}
				if(background != null){
					// A cached bitmap goes straight to the visible row, with no worker or dialog.
					background.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache("rtsp://" + Application.DVR_IP + prefix + "/" + map.get("fileName").toString()));
				}
			}
		}
	}

	/**
	 * Uses the external cache when storage is mounted or not removable, otherwise the parent of
	 * the internal cache directory; uniqueName bitmap gives a bitmap folder under that path.
	 */
	public File getDiskCacheDir(Context context,String uniqueName){
		String cachePath;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()){
			cachePath = context.getExternalCacheDir().getPath();
		}else{
			cachePath = context.getCacheDir().getParent();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Returns versionCode, or 1 when the package cannot be found; the constructor passes it to
	 * DiskLruCache.open as the cache version.
	 */
	public int getAppVersion(Context context){
		try{
			return context.getPackageManager().
					getPackageInfo(context.getPackageName(),0).versionCode;
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return 1;
	}

	private String byteToHexString(byte[] bytes){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < bytes.length; i ++){
			// Masks with 0xFF so negative bytes print as unsigned, and pads single digits to two:
			// -1 gives ff, 10 gives 0a.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if(hex.length() == 1){
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Key is the 32-character lowercase hex MD5 of the URL's bytes in the platform charset, or the
	 * URL's decimal hashCode if MD5 is unavailable.
	 */
	public String hasKeyForDisk(String imgUrl){
		String cacheKey;
		try{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(imgUrl.getBytes());
			cacheKey = byteToHexString(digest.digest());
		}catch (NoSuchAlgorithmException e){
			cacheKey = String.valueOf(imgUrl.hashCode());
		}
		return cacheKey;
	}

	@Override
	public void notifyDataSetChanged() {
		// Requires setTextView first; refreshes the count label after every data change, including
		// deletes.
		super.notifyDataSetChanged();
		textView.setText("当前文件数量为:"+ this.getCount());
	}
	
	
	
}
