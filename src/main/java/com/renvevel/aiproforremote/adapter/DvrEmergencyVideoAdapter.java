/*
 * Lists camera video files in rows, each with a thumbnail fetched over HTTP from
 * Application.DVR_IP, and lets the user download, favourite, delete or multi-select them. The
 * constructor opens the greenDAO Collect table, scans the local Aipro/ and Aipro/emer/ folders
 * into mySet, opens a disk cache and builds the thumbnail progress dialog and its handler. getView
 * builds each row from the shared dataList, mySet, SelectItem and the Collect records, and
 * attaches the listener classes for row clicks, downloads, favourites and deletes. Deletes
 * collapse the row, send the file and any same-prefix neighbour to CameraDeleteFile, then trim
 * dataList and refresh. setTextView must be called before rows are shown or notifyDataSetChanged
 * runs, since both write the "video_number" counter into that TextView.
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

public class DvrEmergencyVideoAdapter extends ArrayAdapter<FileNode> {
    /**
     * Reloaded from the CollectDao on every getView call; rows are matched to records by bare file
     * name, not full path.
     */
    private List<Collect>collectList;   //收藏列表
    public PreviewEmergencyTitle fragEmergencyTitle;
    public PreviewVideoTitle fragment;
    public CustomDialog.Builder gBuilder;
    public ProgressDialog   dialogHint;     //提示框
    /**
     * Compared by the handler: afterThread grows by one per handled message, and when it equals
     * beforeThread the loading dialog closes and both counters reset to zero.
     */
    volatile  int beforeThread=0;
    volatile int afterThread=0;
    private NetImage  netImage=new NetImage();  
    Handler handler;
    private Context mcontext;               //上下文对象
    public boolean showCheckBox=false;
    public boolean selectAllBoolean=false;
    /**
     * Nodes ticked in selection mode; getView re-ticks a row whose node name equals one here, and
     * its size is the second number in the counter text.
     */
    public ArrayList<FileNode> SelectItem;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private AbsListView mListview;
    private boolean isFirstEnter=true;
    LockDialog lDialog;
    private int showCollect;
    private int index;
    private LayoutInflater listContainer;
    /**
     * Same list object given to the ArrayAdapter super constructor, so removals from it also
     * change what getItem and the base adapter see.
     */
    public List<FileNode>dataList;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private CollectDao collectDao;
    public ProgressDialog dialogHint2;  //下载的时候下载的进度
    private TextView textView;
    boolean allowCollect;   //私有属性，是否可以收藏
    DiskLruCache mDiskLruCache = null; 
    private volatile boolean  loadingVideoThumb=false; 
    private final int PICTURE_INDEX=0;
    private final int VIDEO_INDEX=1;
    private final  int EMERGENCY_INDEX=2;
    /**
     * Bare names of files found in the local Aipro/ and Aipro/emer/ folders; getView shows the
     * "downloaded" icon for any row whose name is in here.
     */
    public Set<String>mySet=new HashSet<String>();
    public DvrEmergencyVideoAdapter(Context context) {
        // Sets only the inflater and context; dataList, the DAO, SelectItem, the dialog and the
        // handler stay null, so getCount and getView need the other constructor.
        super(context, 0);  
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        mcontext=context;
    }

    public DvrEmergencyVideoAdapter(Context context, List<FileNode> data, int index, int showCollect, boolean allowCollect,LockDialog lDialog) {
        super(context, 0, data);  
        this.showCollect = showCollect;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        mcontext=context;
        this.index = index;
        this.dataList = data;
        // Opens the writable greenDAO database named "db" and derives the session and CollectDao
        // used by getView and CollectListener.
        db= new DaoMaster.DevOpenHelper(context,"db", null).getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        collectDao = daoSession.getCollectDao();
        SelectItem=new ArrayList<FileNode>();
        this.allowCollect=allowCollect;
        this.lDialog = lDialog;
        // Runs before any row is drawn so mySet already holds local names when getView first
        // checks it.
        searchLocalFile();
        
        try {
			File cacheDir = getDiskCacheDir(context, "bitmap");
			 if (!cacheDir.exists()) {  
		            cacheDir.mkdirs();  
		        }  
			// Disk cache in the "bitmap" folder, one value per entry, capped at 10 * 1024 * 1024 =
			// 10485760 bytes; on IOException mDiskLruCache stays null.
			mDiskLruCache =DiskLruCache.open(cacheDir, getAppVersion(context), 1, 10 * 1024 * 1024); 
		} catch (IOException e) {			
			e.printStackTrace();
		}  
      	dialogHint2 = new ProgressDialog(context);
		dialogHint2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogHint2.setTitle("加载视频中...");
		dialogHint2.setCancelable(true);// 可以用“返回键”取消
		dialogHint2.setCanceledOnTouchOutside(false);
		dialogHint2.setIcon(R.drawable.ic_launcher);
		dialogHint2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling with the back key also finishes the host screen, which needs mcontext
				// to be an Activity or the cast throws.
				Log.d("trace","---------onCancel-----");
				dialog.dismiss();
				((Activity)mcontext).finish();
			}
		});
      	// The no-argument Handler binds to the Looper of the constructing thread, so the adapter
      	// must be built on a thread that has one, normally the main thread.
      	handler=new  Handler(){ 
      	    @Override  
      	    public void handleMessage(Message msg) { 
      	    View v=null; 
      	  // Each message counts as one finished load; the progress bar shows how many have
      	  // arrived.
      	  afterThread++;
      	  dialogHint2.setProgress(afterThread);
      	  if(beforeThread==afterThread)  {
      		 dialogHint2.dismiss();
      		 beforeThread=0;
      		 afterThread=0;
      		 loadingVideoThumb=false;
      	  } 
      	  	  try{ 
      		// Turns the item position in arg1 into a child index of the visible list: arg1 4 with
      		// first visible position 2 gives child 4 + 1 - 2 = 3.
      		if(msg.what ==VIDEO_INDEX) {//视频索引 
          		 v = mListview.getChildAt(msg.arg1+1-DvrEmergencyVideoAdapter.this.mListview.getFirstVisiblePosition()); 	
      	
      	          }else if(msg.what == EMERGENCY_INDEX){//紧急视频索引
      	         v = mListview.getChildAt(msg.arg1+1-DvrEmergencyVideoAdapter.this.mListview.getFirstVisiblePosition()); 		
      	        }
      	    	 // A row scrolled out of view has no child, so the image is dropped and counting
      	    	 // has already happened above.
      	    	 if(v == null)
      	        return;
      		 Item item=(Item)v.getTag();
      		  // A null bitmap means the load failed, so the broken-picture icon is shown instead.
      		  if(msg.obj==null){
      			item.thumbBtn.setImageResource(R.drawable.pic_broken);
      		   }else{
      		item.thumbBtn.setImageBitmap((Bitmap) msg.obj);
      		   }
      		  }catch(Exception e){
      			  e.printStackTrace();
      		  } 
      	       super.handleMessage(msg);
      	      
      	    }
          };	
    }
    /**
     * Lets callers mark a name as downloaded so later getView calls show the downloaded icon
     * without rescanning the folders.
     */
    public void  addLocalList(String  sel_filename){
    	mySet.add(sel_filename);
    }
    /**
     * Rebuilds mySet from both local folders, creating either folder first if missing so listFiles
     * has a directory to read.
     */
    public void searchLocalFile() {
    	FileUtils fileUtils = FileUtils.getInstance();
    	if (fileUtils.externalIsExist()) {
    		File dir = new File(fileUtils.getSDPATH() + "Aipro/");
    		if (!dir.exists()) {
    			dir.mkdirs();
    		}
    		 File emer_dir = new File(fileUtils.getSDPATH() + "Aipro/emer/");
    		      if(!emer_dir.exists()) {
    		    	  emer_dir.mkdirs();
    		      }
    		File[] files = dir.listFiles();
    		File[] file2 = emer_dir.listFiles();
    		// Cleared only inside the storage check, so without external storage the previous
    		// names remain.
    		mySet.clear();
    		for (int i=0; i<files.length; i++){
    			mySet.add(files[i].getName());
    		}
    		   for (int i=0; i<file2.length; i++){
      			mySet.add(file2[i].getName());
      		}
    	}
    }
    public void  setTextView(TextView tv){
        this.textView=tv;
    }
    @Override
    public int getCount() {
        // Counts dataList directly, so it must be non-null and stay the same list the base adapter
        // holds.
        return this.dataList.size();
    }
    /**
     * Shrinks a view's height linearly to zero over 300 ms and hides it on the last frame; a
     * 120-pixel row at interpolatedTime 0.25 becomes 120 - 30 = 90.
     */
    public void mulDeleteAnimation( final View view) {
        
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

            Animation animation = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime,
                        Transformation t) {
                    // Setting GONE on the final frame stops the row taking space once its height
                    // reaches zero.
                    if (interpolatedTime == 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.height = originHeight
                                - (int) (originHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setAnimationListener(mAnimationListener);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }
  /**
   * Builds one row per call; most per-row state comes from dataList, mySet, SelectItem and the
   * Collect table rather than from a reused view.
   */
  @Override
  public View getView(final int position, View convertView,ViewGroup parentView) {
	 
      final FileNode map = getItem(position);
        // Reaching the last row pops the "is bottom" toast each time it is drawn.
        if(position + 1 == getCount()) {
            Application.showToast(R.string.is_bottom);
        } 
     collectList= collectDao.loadAll();
     
     // A fresh row is inflated every call and convertView is ignored, so each row gets its own
     // holder and listeners at the cost of inflation per bind.
     convertView = listContainer.inflate(R.layout.preview_title_list_item, null); 
     final Item item = new  Item();
     item.textView = (TextView) convertView.findViewById(R.id.preview_title);
    
     item.previewBtn = (ImageButton) convertView.findViewById(R.id.preview_preview_btn);    
     item.downloadBtn= (ImageButton) convertView.findViewById(R.id.preview_download_btn);
     item.thumbBtn = (ImageView)convertView.findViewById(R.id.preview_thumb); 
     item.delBtn = (ImageView)convertView.findViewById(R.id.preview_del_btn); 
     item.collectBtn = (ImageView)convertView.findViewById(R.id.preview_collect_btn); 
     item.cb_select=(CheckBox)convertView.findViewById(R.id.cb_select);
     convertView.setTag(item); 
     // The thumbnail view carries its row position as a tag.
     item.thumbBtn.setTag(position);
    
	if(showCheckBox){
		item.cb_select.setVisibility(View.VISIBLE);
	}else{
		item.cb_select.setVisibility(View.GONE);
		
	}
     item.collectBtn.setBackgroundResource(R.drawable.collect);
       
     BaseApplication.Logd("trace", "---------getView:"+position); 
      	// The favourite button is hidden, although its background is still set below to reflect
      	// the Collect table.
      	item.collectBtn.setVisibility(View.INVISIBLE);
		 item.textView.setText(map.mName.substring(map.mName.lastIndexOf("/")+1));
	  item.previewBtn.setOnClickListener(new PreViewListener(map.mName,position));  
	  item.downloadBtn.setOnClickListener(new DownloadListener(map.mName));
	  item.collectBtn.setOnClickListener(new CollectListener(map.mName));
	  item.delBtn.setOnClickListener(new DeleteListener(map.mName,position,convertView));
	 
	  // For mName "/SD/Emer/A.MOV", fileName is "A.MOV" and filePathINDVR is "/Emer/A.MOV"; a name
	  // with no slash keeps its whole text since lastIndexOf returns -1.
	  final String newName = map.mName;
	  final String fileName=newName.substring(map.mName.lastIndexOf("/")+1);
	  final String filePathINDVR=newName.replace("/SD", "");
	  
	  // The contains checks keep SelectItem free of duplicates; unticking also clears
	  // selectAllBoolean, and every change rewrites the counter through textView.
	  item.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		  @Override 
		  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		   if(SelectItem.contains(getItem(position))&&!isChecked)
		     {  
		     SelectItem.remove(getItem(position));
		     selectAllBoolean=false;
		     }else if(!SelectItem.contains(getItem(position))&&isChecked){ 
		      SelectItem.add(getItem(position));
		   
		   }		    
		   textView.setText(mcontext.getString(R.string.video_number,
				          getCount(),SelectItem.size()));	 
				  
		  }
	  });
	  
	  // The preview button is hidden; previewing goes through the whole-row click set at the end.
	  item.previewBtn.setVisibility(View.GONE);
	  item.downloadBtn.setBackgroundResource(R.drawable.download);
	 
	  item.cb_select.setChecked(false);
	  // Matches the local name exactly, all lower case or all upper case, so "a.mov" on disk marks
	  // the row "A.MOV" as downloaded.
	  if(mySet.contains(fileName)||mySet.contains(fileName.toLowerCase(Locale.US))||mySet.contains(fileName.toUpperCase(Locale.US))){
     item.downloadBtn.setBackgroundResource(R.drawable.download_sel);
    }
	  // Ticking here fires the checkbox listener, which finds the node already selected and only
	  // refreshes the counter.
	  for(FileNode sel_file:SelectItem){ 
		  BaseApplication.Logd("trace", "---------SelectItem.lenght:"+SelectItem.size()+",sel_filename"+sel_file.mName); 
		  if(sel_file.mName.equals(newName)){
			  item.cb_select.setChecked(true);
			  break;
		  }
	  }
	  
		  // There is no break, so every matching record sets the selected favourite icon.
		  for(Collect col:collectList){
			  if(col.getName().equals(fileName)){
			  BaseApplication.Logd("trace", "positon:"+position+" ,fileName:"+map.mName); 
			  item.collectBtn.setBackgroundResource(R.drawable.collect_sel);
		  }
	  }

      BaseApplication.Logd("trace", "------------getView:"+position); 
	        item.textView.setVisibility(View.VISIBLE); 
	        item.thumbBtn.setVisibility(View.VISIBLE);  
	        // The lock icon stays as a placeholder until a cached or freshly loaded thumbnail
	        // replaces it.
	        item.thumbBtn.setImageResource(R.drawable.icon_lock);
	        
	    	if(ThumbnailCache.getInstance().getThumbFromCache( map.mName)==null){
	    		// 缓存中没有缩略图时，在后台线程从记录仪加载
	    		new Thread(new Runnable(){
					@Override
					public void run() {
						  String   thumb="http://" + Application.DVR_IP+"/thumb"+filePathINDVR;
						netImage.getImageSyn(thumb,mcontext,map.mName,item.thumbBtn,false);
					}
	    		}).start();
			}else if (null!=ThumbnailCache.getInstance().getThumbFromCache( map.mName)){
				BaseApplication.Logd("trace2","-----------getView has Thumb--------"+newName+", bitmap:"+ThumbnailCache.getInstance().getThumbFromCache( map.mName));
				item.thumbBtn.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache( map.mName));
			}
      
       // The row click either toggles selection or opens the player, depending on showCheckBox.
       convertView.setOnClickListener(new PreViewListener(newName,position));  
       return convertView;  
       
  }

/**
 * Handles both row clicks and preview clicks for one list position.
 */
class PreViewListener implements View.OnClickListener {
        private int mItemIndex;
        private String fileName;
        public PreViewListener(String fileName,int position) {
            this.fileName=fileName;
            mItemIndex=position;
        }
        public void onClick(View v) {
        	// In selection mode a click only toggles membership and the checkbox, then returns
        	// without starting playback.
        	if(showCheckBox==true){
        		if(SelectItem.contains(getItem(mItemIndex)))
				{  
        		 SelectItem.remove(getItem(mItemIndex));
				 selectAllBoolean=false;
				 // v is the row view, so findViewById reaches its checkbox; SelectItem is updated
				 // first, so the checkbox listener only refreshes the counter.
				 CheckBox cb=(CheckBox)v.findViewById(R.id.cb_select);
				 cb.setChecked(false);
				}else{
				SelectItem.add(getItem(mItemIndex));
				CheckBox cb2=(CheckBox)v.findViewById(R.id.cb_select);
				cb2.setChecked(true);}
				textView.setText(mcontext.getString(R.string.video_number,
				           getCount(),SelectItem.size()));
				 return;
        	}
        
        	 
            Intent intent = null;
            // The platform stored at MODEL[2] plays with CloudLivePayerAct; every other platform
            // uses PlaybackActivity.
            if(Application.getPlatform().equals(Application.MODEL[2]))
                intent = new Intent(mcontext, CloudLivePayerAct.class);
            else
                intent = new Intent(mcontext, PlaybackActivity.class);
            // The player gets this file's URL, the URLs of every node in dataList order, the file
            // name and a non-live flag.
            intent.putExtra("intent-extra_playurl", "http://" + Application.DVR_IP + fileName);
            ArrayList<String>list=new  ArrayList<String>();
            for(FileNode  filenode:dataList){
            	String  uriStr="http://" + Application.DVR_IP + filenode.mName;
            	 list.add(uriStr);
            }
            intent.putStringArrayListExtra("intent-extra_playurl_all", list);
            intent.putExtra("intent-extra_playfilename", fileName);
            intent.putExtra("intent-extra_islive", false);; 
            mcontext.startActivity(intent);
        }
    }



    /**
     * Asks to confirm a download; the dialogHint field is read at this moment, so it must already
     * hold the progress dialog the download should show.
     */
    public void createCustomDialog( String fileName) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mcontext);
        builder.setTitle(R.string.download);
        // Every ".s_" in the name is removed from the text shown, matching the URL built on
        // confirm.
        builder.setMessage(fileName.replace(".s_", ""));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(R.string.confirm, new CustomDialogDownloadListener(fileName, gBuilder, dialogHint));
        builder.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {  // "取消"
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    class DownloadListener implements View.OnClickListener {
        private String fileName;
        public DownloadListener(String fileName) {
            this.fileName=fileName;
        }
        @Override
        public void onClick(View v) {
        	  // A new progress dialog is built on each click, before createCustomDialog captures
        	  // it, and it cannot be cancelled by the user.
        	  dialogHint = new ProgressDialog(mcontext);
        	  dialogHint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    //下载动画
        	  dialogHint.setCancelable(false);
        	  dialogHint.setCanceledOnTouchOutside(false);
        	  dialogHint.setIcon(R.drawable.ic_launcher);
        	  dialogHint.setTitle("下载");   // "下载"
        	  dialogHint.setMessage(fileName);
        	  createCustomDialog(fileName);
        }
        
    }

    class CustomDialogDownloadListener implements DialogInterface.OnClickListener {
        private String fileName;
        CustomDialog.Builder gBuilder;
        ProgressDialog gDialogHint;
        CustomDialogDownloadListener(String fileName, CustomDialog.Builder builder, ProgressDialog dialogHint){
            this.fileName=fileName;
            this.gBuilder = builder;
            this.gDialogHint = dialogHint;
        }
        /**
         * Downloads into Aipro/emer/ only when external storage exists, the file is not already
         * there in any of the three name cases, and no transfer is running.
         */
        @Override
        public void onClick(DialogInterface dialog_outter, int which) {
         	FileUtils fileUtils = FileUtils.getInstance();
         	if (fileUtils.externalIsExist()) {    		
         		File dir = new File(fileUtils.getSDPATH() + "Aipro/emer/");
         		if (!dir.exists()) {
         			dir.mkdirs();
         		}
         		Set<String> fileSet = new HashSet<String>();
         		File[] files = dir.listFiles();
         		for (int i=0; i<files.length; i++){
         			fileSet.add(files[i].getName());
         		}
         		// Compares the bare name against exact, lower and upper case forms, as getView
         		// does with mySet.
         		String cur_file_name=fileName.substring(fileName.lastIndexOf("/")+1);
         		if(!fileSet.contains(cur_file_name)&&!fileSet.contains(cur_file_name.toLowerCase(Locale.US))&&!fileSet.contains(cur_file_name.toUpperCase(Locale.US))){
	                if (!TransferFileManager.getInstance().getTransferState()){
	                        List<FileNode> nodeList = new ArrayList<FileNode>();
	                        try {
	                            nodeList.add(new FileNode(fileName));
	                        } catch (FileBrowserModel.ModelException e) {
	                            e.printStackTrace();
	                        }

	     
	                        String thumb = "http://" + Application.DVR_IP +fileName.replace(".s_", "");
	                        
	                        DownloadTask task = null;
	                        try {
	                                task = new DownloadTask(mcontext, nodeList, 1, null, true,true);

	                                task.setOnDataFinishedListener(new OnDataFinishedListener() {                
	                                public void onDataSuccessfully(Object result) {
	                                }
	                                public void onDataFailed(){
	                                }
	                            });
	                            
	                            // The progress dialog is shown before the task starts so it is
	                            // visible for the whole transfer.
	                            gDialogHint.show();
	                            task.execute(new URL(thumb));
	                           
	                            
	                        } catch (MalformedURLException e) {
	                            e.printStackTrace();
	                        }                 
	                    }else{
	                    	Application.getInstance().showToast("当前有任务正在进行下载，请等当前任务结束,再按下载键进行下载");
	                    }
         		} else {
         			Application.getInstance().showToast(R.string.tip_has_downloaded);
         		}

         	} else {
         		
         		CustomDialog.Builder builder = new CustomDialog.Builder(mcontext);
         		builder.setTitle("下载提示");
         		builder.setIcon(R.drawable.ic_launcher);
         		builder.setMessage("没有SD卡无法进行下载");
         		final Dialog d = builder.create();
         		d.show();
         		
         		// Without external storage a notice appears and a Timer closes it after 2000 ms,
         		// then cancels itself so its thread ends.
         		final Timer timer = new Timer();
         		timer.schedule(new TimerTask(){
         			public void run() {
         				d.dismiss();         
         				timer.cancel();
         			}
         		}, 2000);
         		
         	}
        }
        
    }

    /**
     * Toggles a favourite, keyed by bare file name in the Collect table.
     */
    class CollectListener implements View.OnClickListener {
        private String fileName;
        public CollectListener( String collectPath) {
            this.fileName = collectPath;
        }
        @Override
        public void onClick(View v) {
        	final ImageView img_final=(ImageView)v;
        	Application app=Application.getInstance();
        	// Type 1 is stored for names containing ".jpg", type 0 for everything else.
        	int type=fileName.contains(".jpg")?1:0;  //1表示图片，0表示视频
        	final Collect col=new Collect(null,fileName.substring(fileName.lastIndexOf("/")+1),type);
        	QueryBuilder<Collect> qb=collectDao.queryBuilder();
        	qb=qb.where(CollectDao.Properties.Name.eq(fileName.substring(fileName.lastIndexOf("/")+1)));
        	// No record yet means adding a favourite; otherwise the else branch removes one.
        	if(qb.list().size()==0){
	        		FileUtils fileUtils = FileUtils.getInstance();
	            	if (fileUtils.externalIsExist()) {
	            		File dir = new File(fileUtils.getSDPATH() + "Aipro/");
	            		if (!dir.exists()) {
	            			dir.mkdirs();
	            		}
	            		Set<String> fileSet = new HashSet<String>();
	            		File[] files = dir.listFiles();
	            		for (int i=0; i<files.length; i++){
	            			fileSet.add(files[i].getName());
	            		}
	            		String localName = fileName.substring(fileName.lastIndexOf("/")+1);
	            		// A copy already present in Aipro/ in any of the three name cases is
	            		// recorded at once with no download or dialog.
	            		if(fileSet.contains(localName)||fileSet.contains(localName.toLowerCase(Locale.US))||fileSet.contains(localName.toUpperCase(Locale.US))){
	            			collectDao.insert(col);  //收藏功能
	                		app.showToast(R.string.succeed_collect);
	                		img_final.setBackgroundResource(R.drawable.collect_sel);
	                		return;
	            		}
	            	}
	            	// Reaching here means no local copy, so the user must confirm a download
	            	// before the favourite is kept.
	            	allowCollect=false;
	            	final CustomDialog.Builder builder = new CustomDialog.Builder(mcontext);
	            	builder.setTitle(R.string.colletion);
	            	builder.setMessage(fileName);
	            	builder.setIcon(R.drawable.ic_launcher);
	            	builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {  
	            	    public void onClick(DialogInterface dialog, int which) {
	            	        // The record is inserted before the download starts, so the favourite
	            	        // exists even if the transfer later fails.
	            	        collectDao.insert(col);
	            	        List<FileNode> nodeList = new  ArrayList<FileNode>();
	            	        try {
	            	            nodeList.add(new FileNode(fileName));
	            	        } catch (FileBrowserModel.ModelException e) {
	            	            e.printStackTrace();
	            	        }
	             
	            	        String thumb = "http://" + Application.DVR_IP +fileName;
	                        
	            	        DownloadTask task = null;
	            	        try {
	                            
	            	            // This task gets the image view as well, and a success callback
	            	            // repeats the "collected" toast.
	            	            task = new DownloadTask(mcontext, nodeList, 2, img_final, true,true);

	            	            task.setOnDataFinishedListener(new OnDataFinishedListener() {                
	            	                public void onDataSuccessfully(Object result) {
	            	                    Application.showToast(R.string.succeed_collect);
	            	                }
	                                    
	            	                public void onDataFailed() {
	                                         
	            	                }
	            	            });
	                            
	            	            task.execute(new URL(thumb));
	       					
	            	        } catch (MalformedURLException e) {
	            	            e.printStackTrace();
	            	        } 
	            	        dialog.dismiss();
						
	            	    }	
	            	});
	            	builder.setNegativeButton(R.string.cancel2,
	            	        new android.content.DialogInterface.OnClickListener() {
	            	            public void onClick(DialogInterface dialog, int which) {
	            	                dialog.dismiss();
	            	            }
	            	        });
	            	builder.create().show();
        	 }else{
        		 // Only the first matching record is deleted; any further duplicates would remain.
        		 collectDao.delete(qb.list().get(0));
        		 app.showToast(R.string.cancel_collect);
        		 img_final.setBackgroundResource(R.drawable.collect);
        	 }
        }
    }

    /**
     * Opens the delete confirmation for one row, keeping the row view so it can be collapsed.
     */
    class DeleteListener implements View.OnClickListener {
        private String fileName;
        int postion;
        private  View  view;
        public DeleteListener(String fileName,int postion,   View view) {
            this.fileName=fileName;
            this.postion=postion;
            this.view=view;
        }
        @Override
        public void onClick(View v) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(mcontext);
            builder.setTitle(R.string.del);
            // Drops the last five characters and appends " F & R.MOV"; "/SD/Emer/ABC_F.MOV" shows
            // as "/SD/Emer/ABC_ F & R.MOV". Names shorter than five characters throw.
            String regexFile=fileName.substring(0, fileName.length()-5);
            builder.setMessage(regexFile+" F & R.MOV");
            builder.setIcon(R.drawable.ic_launcher);
            builder.setPositiveButton(R.string.confirm, new DeleteDialogListener(view, this.fileName,postion));
            builder.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    
    /**
     * On confirm, collapses the row, then deletes the file and any same-prefix neighbour on the
     * camera and from dataList.
     */
    class DeleteDialogListener implements DialogInterface.OnClickListener {
        private String fileName;
        private View v;
        int postion; 
        public DeleteDialogListener(View view,String fileName,int postion) {
            this.v = view;
            this.fileName=fileName;
            this.postion=postion;
        }
        /**
         * Same height-collapse as mulDeleteAnimation, but with a caller-supplied listener so work
         * can run when the row is fully gone.
         */
        public void  collapse(final View view,Animation.AnimationListener l) {

            final int originHeight = view.getMeasuredHeight();

            Animation mAnimation = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime,
                        Transformation t) {
                    if (interpolatedTime == 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.height = originHeight
                                - (int) (originHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            if(null!=l){
                mAnimation.setAnimationListener(l);
               
            }
            // 300 ms matches mulDeleteAnimation.
            mAnimation.setDuration(300);
            view.startAnimation(mAnimation);
        }
       
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                   
                }
                
                // The deletion runs only after the collapse finishes, so the row is hidden before
                // dataList shrinks.
                @Override
                public void onAnimationEnd(Animation animation) {
                	// 与当前文件同名的前/后路文件位置，没有则为当前位置
                	int  pairIndex=postion;
                	List<FileNode> nodeList = new  ArrayList<FileNode>();
                	// With one item there is no neighbour to check.
                	if(dataList.size()==1){
                		 
                             nodeList.add(getItem(postion));
                	}else{
                		//删除对象判断
                		 nodeList.add(getItem(postion));
                		// Position 0 can only pair with the next item.
                		if(postion==0){
                 		   String  currentName= getItem(postion).mName.substring(getItem(postion).mName.lastIndexOf("/")+1);
                 		   String next=getItem(postion+1).mName.substring(getItem(postion+1).mName.lastIndexOf("/")+1);
                 		   // Names are compared without their last five characters: "X_F.MOV" and
                 		   // "X_R.MOV" both give "X_", so they pair.
                 		   if(currentName.substring(0,currentName.length()-5).equals(next.substring(0,next.length()-5))){
                 			   nodeList.add(getItem(postion+1));
                 			   pairIndex=postion+1;
                 			  
                 		   }
                	  }else if(postion==dataList.size()-1){
	                	  String  currentName= getItem(postion).mName.substring(getItem(postion).mName.lastIndexOf("/")+1);
	              	      String  before=getItem(postion-1).mName.substring(getItem(postion-1).mName.lastIndexOf("/")+1);
	                	  if(currentName.substring(0,currentName.length()-5).equals(before.substring(0,before.length()-5))){
	                		  nodeList.add(getItem(postion-1));
	                		  pairIndex=postion-1;
	                	  }
                	
                	  }else{
                		 // In the middle the previous item is checked first, and the next one only
                		 // if the previous does not match.
                		 String before=getItem(postion-1).mName.substring(getItem(postion-1).mName.lastIndexOf("/")+1);
                		 String  currentName= getItem(postion).mName.substring(getItem(postion).mName.lastIndexOf("/")+1);
                		 String  next=getItem(postion+1).mName.substring(getItem(postion+1).mName.lastIndexOf("/")+1);
              		if(currentName.substring(0,currentName.length()-5).equals(before.substring(0,before.length()-5))){
                 			   nodeList.add(getItem(postion-1));
                 			  pairIndex=postion-1;
                 		}else if(currentName.substring(0,currentName.length()-5).equals(next.substring(0,next.length()-5))){
                 			   nodeList.add(getItem(postion+1));
                 			  pairIndex=postion+1;
                 		   }
                	  }
                	}
                      // Sends the chosen node or pair to the camera for deletion.
                      CameraDeleteFile FileDelete = new CameraDeleteFile(mcontext, nodeList, null);
                      FileDelete.execute();
                      // Removes the current item first; a pair after it has then shifted into the
                      // same index, so getItem(postion) again. For pair 3 and 4, both removals
                      // read index 3.
                      dataList.remove(getItem(postion));
                      if(pairIndex>postion)
                    	  dataList.remove(getItem(postion));
                      else if(pairIndex<postion)
                    	  dataList.remove(getItem(postion-1));
                    	  
                      // Refreshes rows and the counter text through the override below.
                      notifyDataSetChanged();
                     
                }
            };
            collapse(v,mAnimationListener);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every refresh rewrites the counter with the total count and the selection size, so
        // textView must be set first.
        this.textView.setText(mcontext.getString(R.string.video_number, getCount(), this.SelectItem.size()));
    }

    
    
    /**
     * Row holder stored as the row view's tag; the handler reads thumbBtn from it.
     */
    public class Item{
        public ImageView thumbBtn;
        private ImageView delBtn,collectBtn; 
        private ImageButton       previewBtn,downloadBtn;
        private TextView            textView;
        private CheckBox cb_select;
    }
    
    //硬盘缓存的路径
    public   File getDiskCacheDir(Context context, String uniqueName) {  
        String cachePath;  
        // Uses the external cache when storage is mounted or not removable, otherwise the parent
        // folder of the internal cache, then appends uniqueName.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())  
                || !Environment.isExternalStorageRemovable()) {  
            cachePath = context.getExternalCacheDir().getPath();  
        } else {  
            cachePath = context.getCacheDir().getParent();  
        }  
        return new File(cachePath + File.separator + uniqueName);  
    } 
    /**
     * Returns the package versionCode, or 1 if the package lookup fails; the constructor passes it
     * to DiskLruCache.open.
     */
    public  int getAppVersion(Context context) {  
        try {  
            PackageInfo info = context.getPackageManager().getPackageInfo(  
                    context.getPackageName(), 0);  
            return info.versionCode;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return 1;  
    }  
    //字节数组转十六进制字符串
   private String byteToHexString(byte[] bytes) {  
        // Each byte becomes two lowercase hex digits: 0x0A gives "a", padded to "0a", and byte -1
        // masks to 255, "ff".
        StringBuilder sb = new StringBuilder();  
        for (int i = 0; i < bytes.length; i++) {  
            String hex = Integer.toHexString(0xFF & bytes[i]);  
            if (hex.length() == 1) {  
                sb.append('0');  
            }  
            sb.append(hex);  
        }  
        return sb.toString();  
    }  
       //生成磁盘缓存用的 MD5 键
      public String hasKeyForDisk(String key) {  
        // Returns the MD5 of the key's default-charset bytes as 32 hex characters, or the key's
        // hashCode as decimal text if MD5 is unavailable.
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
}
