/*
 * Lists the event video files stored on the connected camera and lets the user refresh, select,
 * download and delete them. initOther registers the broadcast receivers, asks the camera to enter
 * playback, then getData fetches the file list in two chained DownloadFileListTask requests that
 * fill the shared list the adapter displays. Broadcasts sent from elsewhere then drive the
 * download progress dialog, row thumbnails, download and collect marks, and list refreshes.
 * MyHandler shows or hides the loading spinner and reports a refresh timeout. onDestroy sends the
 * playback exit request and unregisters every receiver registered here.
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
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevel.aiproforremote.adapter.DvrEmergencyVideoAdapter;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.ambajson.AmbaJsonCommand;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.ManagerHandler;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.LockDialog;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.CameraDeleteFile;
import tw.com.a_i_t.IPCamViewer.DownloadFileListTask;
import tw.com.a_i_t.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * Selection mode is shared with the adapter: its showCheckBox, SelectItem and selectAllBoolean
 * fields are toggled and read here by the choose, select-all, download and delete actions.
 */
public class DvrEmergenVideoAct extends BaseActivity implements TopFunctionBarInterface, View.OnClickListener {
	public PullToRefreshListView myPullRefreshListView;
    public RelativeLayout relativeLayout;
	public Button selectAllBtn;
	public Button deleteBtn;
    public DvrEmergencyVideoAdapter adapter=null;
	/**
	 * Holds the FileNode entries from both list requests; the same instance is handed to the
	 * adapter in initWidget, so changes here appear once the adapter is notified.
	 */
	public List<FileNode> list;
	private Context mContext;
	/**
	 * True while a pull-to-refresh is running; broadcastReceiver uses it to cancel the timeout
	 * message and end the refresh animation once, then clears it.
	 */
	private boolean flag=false;
    /**
     * Read from the launching intent, 0 when the extra is absent, and passed to the adapter
     * constructor.
     */
    private int showCollect = 0;
    private final int EMERGENCY_INDEX = 2;
    public boolean allowCollect = true;
    private volatile boolean loadingVideoThumb = false;
    @SuppressWarnings("unused")
    private boolean isFirstEnter = true;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    public LockDialog lDialog;

    private TopFunctionBar topFunctionBar; //标题段
    private ProgressBar video_loading_progress;
    private TextView videoAmount;

    private ImageView back, download, delete, choose;
    private View divide;
    
    private MyHandler myHandler;
    /**
     * Kept so onDestroy can cancel it; the second list task started from its callback is not
     * stored.
     */
    private DownloadFileListTask frontTask = null;
    
    BroadcastReceiverForFileToPreview receiver = new BroadcastReceiverForFileToPreview();
    BroadcastReceiverForFileToPreviewDownloadProgress receiverDownloading = new 
    		BroadcastReceiverForFileToPreviewDownloadProgress();
    BroadcastReceiverForFileToPreviewDownloadSize receiverDoanloadSize = 
    		new BroadcastReceiverForFileToPreviewDownloadSize();
    
	/**
	 * Registers all five receivers with BROADCAST_PERMISSION, so only senders holding that
	 * permission reach them; onDestroy unregisters exactly these five.
	 */
	public void mRegisterReceiver(){
		IntentFilter filter = IntentFilterFactory.getIntentFilter(IntentFilterFactory.INTENTFILTER_LOCALFILEUPDATE);
		// The factory filter supplies the local-media actions that
		// BroadcastReceiverForFileToPreview tests for; download failure and record-file actions
		// are added to it.
		filter.addAction("File_Transfer_Fail");
		// recordfLie
		filter.addAction("get_recordfile_success");
		registerReceiver(receiver, filter, Application.BROADCAST_PERMISSION, null);
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("file_downloading");
    	registerReceiver(receiverDownloading, filter2, Application.BROADCAST_PERMISSION, null);
    	
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("file_download_size");
		registerReceiver(receiverDoanloadSize, filter3, Application.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter = new IntentFilter();//更新界面时，需要的广播接受者
		intentFilter.addAction("com.renvevel.aiproforremot.fragment.event");
		registerReceiver(broadcastReceiver, intentFilter, Application.BROADCAST_PERMISSION, null);
		
		IntentFilter filterFileToImage = new IntentFilter();//更新界面时，需要的广播接受者
		filterFileToImage.addAction("com.renvevel.aiproforremote.image.success");
		registerReceiver(broadcastReceiverThumb, filterFileToImage, Application.BROADCAST_PERMISSION, null);
	}
    
    /**
     * Handles a finished download or collect, a transfer failure and a fetched record file. Each
     * of the first two ends by dismissing the download dialog.
     */
    class BroadcastReceiverForFileToPreview extends BroadcastReceiver {
    	@Override
      public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals("localmedia_addnewmedia_collect")
          		|| intent.getAction().equals("localmedia_addnewmedia")) {
        	  	BaseApplication.Logd("yzy", "下载完！dismiss");
        	  	// Reduces the local path to its upper-cased bare name, for example "/dir/abc.mp4"
        	  	// becomes "ABC.MP4", so it can be matched against upper-cased list names.
        	  	String localFileName = intent.getStringExtra("key_string");
        	  	int lastIndexOfSep = localFileName.lastIndexOf('/');
			    String fileName = localFileName.substring(lastIndexOfSep + 1).toUpperCase();
			    adapter.addLocalList(fileName);
			    if(adapter!=null){
				    Map<String, Object> item = new HashMap<String, Object>();
				    item.put("fileName", fileName);
				    adapter.addLocalList(fileName);
				    
				    int index = -1;
				    // Picks the first entry whose upper-cased name contains the file name, so a
				    // device path with folders still matches. With no match index stays -1,
				    // becomes 0 below, and the row update is skipped by the index > 0 test.
				    for (int i = 0; i < list.size(); i++) {
		        		String name = list.get(i).mName.toUpperCase();
		        		if(name.contains(fileName))
		        		{
		        			index = i;
		        			break;
		        		}
		        	}
				    // Adapter row i sits at list view position i + 1, behind the pull-to-refresh
				    // header, hence the shift.
				    index = index + 1;
				    
				    int wantedPosition = index; // Whatever position you're looking for
				    int firstPosition = myPullRefreshListView.getRefreshableView().getFirstVisiblePosition();
				    
				    // Only visible rows have child views. For example, with the match at list
				    // index 4 the position is 5, and with first visible position 3 child 2 is
				    // updated. Off-screen rows give null and are left to the adapter on redraw.
				    View v = myPullRefreshListView.getRefreshableView().getChildAt(wantedPosition - firstPosition);
				    if(v != null && index > 0){
					    if(intent.getAction().equals("localmedia_addnewmedia")){
					    	ImageButton download_btn = (ImageButton) v.findViewById(R.id.preview_download_btn);
					    	download_btn.setBackgroundResource(R.drawable.download_sel);
					    }else if(intent.getAction().equals("localmedia_addnewmedia_collect")){
					    	ImageButton collect_btn = (ImageButton) v.findViewById(R.id.preview_collect_btn);
					    	collect_btn.setBackgroundResource(R.drawable.collect_sel);
					    }
				    }
			    }
			    // The dialog is dismissed whether or not a visible row was found.
			    dialogDismiss();
    	  	} else if (intent.getAction().equals("File_Transfer_Fail")) {
    	  		BaseApplication.Logd("yzy", "下载失败！dismiss");
    	  		dialogDismiss();
    	  	} else if (intent.getAction().equals("get_recordfile_success")) {
				String RecordFile = intent.getStringExtra("key_string");
				BaseApplication.Logd("150208 -- recordFile -- ", RecordFile);
				parseRecordFile(RecordFile);
    	  	}
    	}
    }
    
    class BroadcastReceiverForFileToPreviewDownloadProgress extends BroadcastReceiver {
    	@Override
      public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals("file_downloading")) {
        	  // -1 is used when the intent carries no count.
        	  int currentCount = intent.getIntExtra("key_int", -1);
        	  dialogUpdate(currentCount);
    	  	}
    	}
  	}
    
    class BroadcastReceiverForFileToPreviewDownloadSize extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals("file_download_size")) {
        	  int size = intent.getIntExtra("key_int", -1);
        	  dialogSetMax(size);
    	  	}
    	}
  	}
    
    // 刷新缩略图
    private BroadcastReceiver broadcastReceiverThumb = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				BaseApplication.Logd("yzy","----------PreviewPicture---broadcastReceiverThumb --------intent.getaction=" 
					+intent.getAction()+"intentExtra"+intent.getStringExtra("key_string"));
				
				// Unlike the download receiver, this lookup is an exact, case-sensitive match on
				// the full mName.
				String keyString = intent.getStringExtra("key_string");
				int findIndex = -1;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).mName.equals(keyString)) {
						findIndex = i;
						break;
					}
				}
				Logd("-----------PreviewPicture---broadcastReceiverThumb :" + keyString + ",index:"+findIndex);
					
				ListView listView = myPullRefreshListView.getRefreshableView();
				// Uses the same header offset of one as the download receiver; a missing row or an
				// unmatched name returns without change.
				View view = listView.getChildAt(findIndex + 1 - myPullRefreshListView.getRefreshableView().getFirstVisiblePosition());
			    if (view == null || findIndex < 0){
		           return;
			    }
	
				DvrEmergencyVideoAdapter.Item item = (DvrEmergencyVideoAdapter.Item) view.getTag();
				Bitmap thumb = ThumbnailCache.getInstance().getThumbFromCache(keyString);
	
					// A cache miss shows the broken-picture image rather than leaving the old
					// thumbnail.
					if(thumb == null){
						item.thumbBtn.setImageResource(R.drawable.pic_broken);
						return;
					} 
					item.thumbBtn.setImageBitmap(thumb);
			}catch(Exception e){
				
			}
		}
	};

    // 列表数据更新后刷新界面
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseApplication.Logd("yzy","----------PreviewVideo---BroadcastReceiver event--------intent.getaction=" 
				+intent.getAction());
			// Only a refresh started by the pull gesture is ended here; the adapter is notified in
			// every case.
			if (flag) {
				myHandler.removeMessages(1);
				myPullRefreshListView.onRefreshComplete();
				flag = false;
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
    public void onResume() {
    	BaseApplication.Logd("PreviewVideoTitle", "onResume");
    	super.onResume();
    }
	
	@Override
    protected void findWidget() {
		mContext = this;
		relativeLayout = (RelativeLayout)findViewById(R.id.preview_functionBar);

        topFunctionBar = (TopFunctionBar) findViewById(R.id.act_res_topfunctionbar);
        topFunctionBar.getChooseAll().setOnClickListener(this);

        video_loading_progress = (ProgressBar) findViewById(R.id.video_loading);

		myPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_video_list);
		
		list = new ArrayList<FileNode>();
		
		videoAmount = (TextView) findViewById(R.id.tv_video_number);

		selectAllBtn = (Button) findViewById(R.id.select_all_btn);
		selectAllBtn.setOnClickListener(this);
		
		deleteBtn = (Button) findViewById(R.id.iv_checkboxDel);
		deleteBtn.setOnClickListener(this);
		
		back = (ImageView) findViewById(R.id.ic_back);
		download = (ImageView) findViewById(R.id.ic_download);
		delete = (ImageView) findViewById(R.id.ic_delete);
		choose = (ImageView) findViewById(R.id.ic_choose);
		divide = findViewById(R.id.divider_vertical);
    }

    @Override
    protected void initWidget() {
    	topFunctionBar.setResponse(this);
    	topFunctionBar.SetTitle(Application.getAppString(R.string.event));
    	lDialog = new LockDialog(this);
    	showCollect = getIntent().getIntExtra("showCollect", 0);
    	// The adapter receives the list instance itself, so getData and the delete path change
    	// what it shows directly.
    	adapter = new DvrEmergencyVideoAdapter(this, list, EMERGENCY_INDEX, showCollect, allowCollect, lDialog);
    	
    	myHandler = new MyHandler();
    	ManagerHandler.getManagerHandler().addHanlder(myHandler);
        myPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        		// Marks a user refresh so that the list-update broadcast can end it.
        		flag = true;

        		
        		String label = DateUtils.formatDateTime(DvrEmergenVideoAct.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
                // Update the LastUpdatedLabel
        		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            	try {
            		// The list is emptied before getData, so the two new responses are not
            		// appended to the old entries.
            		list.clear();
            		adapter.notifyDataSetChanged();
					getData();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
            	
            	// Arms a 10000 ms timeout; a successful second response or an update broadcast
            	// during the refresh removes it, otherwise MyHandler shows the failure toast and
            	// ends the refresh.
            	myHandler.sendEmptyMessageDelayed(1, 10000);
            	// Shows the loading spinner; message 1112 from getData's callbacks hides it again.
            	myHandler.sendEmptyMessage(1111);
            }
        });
        myPullRefreshListView.setAdapter(adapter);
        adapter.setTextView(videoAmount);
        
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_animation);
        LayoutAnimationController controller = new LayoutAnimationController(anim);
        // Each row's animation starts half an animation duration after the previous row's.
        controller.setDelay(.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        myPullRefreshListView.setLayoutAnimation(controller);
        
        DeviceAllInfo.getInstance().pathTransform("event.txt");

        BaseApplication.Logd("PreviewVideoTitle", "onCreateView");
        
        back.setOnClickListener(this);
        download.setOnClickListener(this);
        delete.setOnClickListener(this);
        choose.setOnClickListener(this);        
    }

	@Override
	protected void initOther() {
		
		// Receivers are registered before any request is sent, so no list or download broadcast
		// arrives before they are in place.
		mRegisterReceiver();
		
		// Enters camera playback, paired with the exit request in onDestroy; the request is sent
		// only when a URL is returned.
		URL urlEvent = CameraCommand.setPlaybackEnter();
		if (urlEvent != null)
			new CameraCommand.SendRequest(false).execute(urlEvent);
		
		try {
			// Blocks the calling thread for 500 ms after the asynchronous playback request and
			// before the list request.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
    	try {
    		myHandler.sendEmptyMessage(1111);
    		getData();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
    	
	}
	
	/**
	 * 请求两次文件列表，合并后排序并刷新列表
	 * @throws MalformedURLException 
	 */
    private void getData() throws MalformedURLException
    {
    	frontTask = new DownloadFileListTask("Emergency",0,this);// EMERGENCY
    	frontTask.setOnDataFinishedListener(new OnDataFinishedListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onDataSuccessfully(Object data)
			{
				// The callback data is cast to List<FileNode> without a check.
				list.addAll((List<FileNode>) data);
				adapter.notifyDataSetChanged();
				Logd("-----------listdata:"+list.toString());
				DownloadFileListTask rearTask = new DownloadFileListTask("Emergency", 0, mContext);
				rearTask.setOnDataFinishedListener(new OnDataFinishedListener()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void onDataSuccessfully(Object data)
					{
						list.addAll((List<FileNode>) data);
						// Orders the merged entries by FileNode's natural ordering.
						Collections.sort(list);
						Logd("-----------listdata:"+list.toString());
						// Cancels the pending refresh timeout before the list is shown as
						// complete.
						myHandler.removeMessages(1);
						adapter.notifyDataSetChanged();
						// Hides the loading spinner started with message 1111.
						myHandler.sendEmptyMessage(1112);
						myPullRefreshListView.onRefreshComplete();
						flag = false;
					}

					@Override
					public void onDataFailed()
					{
						// The front files already listed are shown, and the loading ends.
						Collections.sort(list);
						adapter.notifyDataSetChanged();
						myHandler.sendEmptyMessage(1112);
						myPullRefreshListView.onRefreshComplete();
						flag = false;
					}
				});
				try {
					rearTask.execute(new FileBrowser(new URL("http://" + Application.DVR_IP + "/cgi-bin/Config.cgi"),
							16, true));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDataFailed()
			{
				// The loading ends on the initial load as after a user refresh.
				myHandler.sendEmptyMessage(1112);
				myPullRefreshListView.onRefreshComplete();
				flag = false;
			}
		});
		frontTask.execute(new FileBrowser(new URL("http://" + Application.DVR_IP + "/cgi-bin/Config.cgi"),
		    		16));
    }
    
    /**
     * 取消下载dialog
     */
    public void dialogDismiss(){
    	// Called when a download or collect completes or fails; it also lets the adapter accept
    	// another collect through allowCollect.
    	lDialog.dismiss();
		allowCollect = true;
		// Clearing dialogHint makes dialogUpdate and dialogSetMax ignore later progress
		// broadcasts.
		if (null != adapter && null != adapter.dialogHint) {
			adapter.dialogHint.dismiss();
			adapter.dialogHint = null;
		}
    }
    
    /**
     * 更新下载进度
     * @param currentCount
     */
    public void dialogUpdate(int currentCount){
    	// Progress broadcasts that arrive before the adapter opens its dialog, or after it is
    	// dismissed, are dropped.
    	if(null != adapter && null != adapter.dialogHint){
    		adapter.dialogHint.setProgress(currentCount);
    	}
    }
    
    private void dialogSetMax(int size){
    	if(null != adapter && null != adapter.dialogHint){
    		adapter.dialogHint.setMax(size);
    	}
    }
    
    /**
     * Rebuilds FileList's emergency list from a downloaded text file with one file name per line,
     * then broadcasts the event action handled by broadcastReceiver, which redraws the list.
     */
    public void parseRecordFile(String RecordFile)
    {
    	String recordName = "";
		String content = UtilAssist.ReadTxtFile(RecordFile);
		BaseApplication.Logd("------------解析txt文件 ", RecordFile);
		// A file that cannot be read leaves the emergency list unchanged and sends no broadcast.
		if (content != null) {
			String[] endContent = content.split("\n");
			// Only a path containing "event" is parsed; other record files are ignored.
			if (RecordFile.contains("event")) {
				// Cleared first so that parsing the same file twice does not duplicate entries.
				FileList.getInstance().clearEmergList();
				for (String line : endContent) {
					// Empty lines are skipped, so blank lines in the file add no items.
					if(!line.equals(""))
					{
						Map<String, Object> item = new HashMap<String, Object>();
						recordName = line.replace("\r", "");// 去掉行尾的 0x0D
						item.put("fileName", recordName);
						FileList.getInstance().addEmergListItem(item);
					}
				}
				UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremot.fragment.event");
			}
		}
    }
    
    @Override
    public void onDestroy() {
    	// Stops the first list request if it is still running; its callbacks would otherwise touch
    	// this activity after it is gone.
    	if (frontTask != null)
    		frontTask.cancel(true);
    	// Leaves playback mode entered in initOther, then restarts camera recording.
    	URL urlEnd = CameraCommand.setPlaybackExit();
		if (null != urlEnd)
			new CameraCommand.SendRequest(false).execute(urlEnd);

		AmbaDeviceCommand.startRecord();

    	// Empties the shared emergency list so another screen does not see these entries.
    	FileList.getInstance().getEmergList().clear();
		Application.getInstance().deleteLastActivity();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(receiver);
		unregisterReceiver(receiverDownloading);
		unregisterReceiver(receiverDoanloadSize);
		unregisterReceiver(broadcastReceiverThumb);
		BaseApplication.Logd("Preview", "onDestroy");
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
		this.finish();
	}

	@Override
	public void onClickMore(boolean hasLock) {
	}

	@Override
	public Object getClassInstance() {
		return this;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.ic_back:
			case R.id.preview_back_btn:
				// In selection mode, back leaves selection mode and resets the counter instead of
				// closing the screen.
				if(adapter.showCheckBox){
					choose.setVisibility(View.GONE);
					divide.setVisibility(View.GONE);
					adapter.SelectItem.clear();
					//恢复数字
					videoAmount.setText(getString(R.string.video_number, list.size(), 0));
					chooseItem();
					
				}else{
					this.finish();
				}
				break;

			// The top bar's choose-all button, the select-all button and the choose icon all
			// toggle select-all.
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
				clickDownload(download);
			break;

			case R.id.tv_choose:
				chooseItem();
				break;
			
		}
	}
	
	/**
	 * Mirrors the back-button branch of onClick, so system back also leaves selection mode first.
	 */
	public void onBackPressed(){
		if(adapter.showCheckBox){
			choose.setVisibility(View.GONE);
			divide.setVisibility(View.GONE);
			adapter.SelectItem.clear();
			//恢复数字
			videoAmount.setText(getString(R.string.video_number, list.size(), 0));
			chooseItem();
		}else{
			this.finish();
		}
	}
	
	//点击删除
	public void deleteMul() {
		Application.getInstance();
		
		//点击删除的时候，判断此时是否出现了cancel和选择全部
		if (choose.getVisibility() == View.GONE) {
			//没有出现则出现cancel和全部选择
			choose.setVisibility(View.VISIBLE);
			divide.setVisibility(View.VISIBLE);
			chooseItem();
			return;
		}
		
		if (!adapter.showCheckBox || adapter.SelectItem.size() < 1) {
			Application.showToast(Application.getAppString(R.string.tip_chose_file));
			return;
		}

		IsSureDel(adapter.SelectItem, AmbaJsonCommand.EVENT_DIRECTORY, 2);
		return;
	}
	
	/**
	 * On confirm, removes the selected files and their partners from the list at once and hands
	 * them to CameraDeleteFile with a progress dialog; cancel only closes the dialog.
	 */
	public void IsSureDel(final ArrayList<FileNode> fileNames, final String dvrDir, final int type) {
		new CustomDialog.Builder(DvrEmergenVideoAct.this)
		.setTitle(Application.getAppString(R.string.del))
		.setMessage(Application.getAppString(R.string.tip_sure_del))
		.setIcon(R.drawable.ic_launcher)
		.setPositiveButton(Application.getAppString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				// The selection is copied because SelectItem is cleared below; the device is
				// asked to delete rListfile, the selection with its front/rear partners.
				final List<FileNode> fileNameList = new ArrayList<FileNode>();
				fileNameList.addAll(fileNames);

				ProgressDialog mProgressDialog = new ProgressDialog(DvrEmergenVideoAct.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMax(fileNameList.size());
				mProgressDialog.setProgress(0);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				
				mProgressDialog.setTitle(R.string.delete_head);
				mProgressDialog.setMessage(Application.getAppString(R.string.tip_wait));
				mProgressDialog.show();	
				
                /* 要从列表中移除的项 */
            	List<FileNode> rListfile = new ArrayList<FileNode>();
            	
	             // 查找要删除项的索引
	         	String recordNameSlect = "";
	         	String recordNameSelf = "";
	         	
	         	int selectedCount = fileNames.size();
	         	int entries = list.size();
	             // Compares every selected file with every list entry, so the cost grows as
	             // selected count times list size.
	             for (int i = 0; i < selectedCount; i++) {
	             	for (int j = 0; j < entries; j++)
	             	{
	             		recordNameSlect = fileNames.get(i).mName;
	             		recordNameSlect = recordNameSlect.substring(recordNameSlect.lastIndexOf("/") + 1);
	             		recordNameSelf = list.get(j).mName;
	             		recordNameSelf = recordNameSelf.substring(recordNameSelf.lastIndexOf("/") + 1);
	             		
	             		// Names are compared without their last five characters, so "ABCDEF.MP4"
	             		// and "ABCDEX.MP4" both reduce to "ABCDE" and match.
	             		if(recordNameSlect.substring(0, recordNameSlect.length() - 5).equals(recordNameSelf.substring(0, recordNameSelf.length() - 5)))
	             		{
	             			// Guards against adding an entry twice when several selected files
	             			// share the same base.
	             			if(!rListfile.contains(list.get(j)))
	             			{
	             				rListfile.add(list.get(j));
	             			}
	             		}
	             	}
	             }
		            
		        /*
		  		* 2，更新播放列表 
		  		*/
			    adapter.dataList.removeAll(rListfile);
			    adapter.SelectItem.clear();
			    adapter.notifyDataSetChanged();
	  			//删除远端的视频
				new CameraDeleteFile(DvrEmergenVideoAct.this, rListfile, mProgressDialog).execute();
			}
		})
		.setNegativeButton(Application.getAppString(R.string.cancel2), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
			}
		}).create().show();
	}
		
		
	public void clickDel(View v) {
		deleteMul();
	}
	
	//点击下载
	public void clickDownload(View v){
		//识别是否有可下载的文件
		if(choose.getVisibility() == View.GONE){
			choose.setVisibility(View.VISIBLE);
			divide.setVisibility(View.VISIBLE);
			chooseItem();
			return;
		}
		
		if (adapter.SelectItem.size() == 0) {
			Application.showToast(Application.getAppString(R.string.tip_chose_file));
			return;
		}
		
		// Resets the shared download counter before a new batch.
		AiproInternet.downloadCount = 0;
		final AsyncHttpClient client = new SyncHttpClient();
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(adapter.SelectItem.size());
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Application.getAppString(R.string.cancel2), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Cancel aborts the client's requests, stops the current file download and clears
				// the showing flag.
				client.cancelAllRequests(true);
				AiproInternet.cancelFileDownLoad();
				AiproInternet.setIsShowing(false);
			}
		});
		
		int downCount = 0;
		String fileName;
		// Counts selected files whose bare name is absent from the adapter's local set in its
		// original, lower or upper case. For example, with 3 selected and 1 already local,
		// downCount is 2.
		for(FileNode i:adapter.SelectItem)
        {
			fileName = i.mName.substring(i.mName.lastIndexOf("/") + 1);
			if (!adapter.mySet.contains(fileName) && !adapter.mySet.contains(fileName.toLowerCase(Locale.US))
        			&& !adapter.mySet.contains(fileName.toUpperCase(Locale.US))) {
				downCount++;
			}
        }
		
		AiproInternet.setIsShowing(true);
		if(downCount == 0){
			// When every selected file is already local, nothing is downloaded and only this toast
			// appears.
			Application.showToast("All selected items have been downloaded");
		} else {
			for(FileNode i:adapter.SelectItem){
				fileName = i.mName.substring(i.mName.lastIndexOf("/") + 1);
				if (!adapter.mySet.contains(fileName) && !adapter.mySet.contains(fileName.toLowerCase(Locale.US))
	        			&& !adapter.mySet.contains(fileName.toUpperCase(Locale.US))) {
					// Each pending file is downloaded into the emergency download directory, with
					// downCount passed as the batch total.
					AiproInternet.DownloadFile(client,dialog,i.mName,downCount,
							FileSystemManager.getInstance().getEmerFileDownDirectory(), DvrEmergenVideoAct.this,false);
				}
			}
		}
		
		//隐藏下载删除按钮，不可看到
		choose.setVisibility(View.GONE);
		divide.setVisibility(View.GONE);
		adapter.SelectItem.clear();
		adapter.selectAllBoolean = false;
		//恢复数字
		videoAmount.setText(getString(R.string.video_number, list.size(), 0));
		
		chooseItem();
	}
	
	/**
	 * Toggles the bottom bar, the top bar's button text and choose-all visibility together with
	 * the adapter's checkbox mode.
	 */
	public void chooseItem() {
		// 隐藏按键的部分
		if(relativeLayout.getVisibility() == View.GONE){
			relativeLayout.setVisibility(View.VISIBLE);
			topFunctionBar.setBtnTextString(Application.getAppString(R.string.cancel2));
			topFunctionBar.getChooseAll().setVisibility(View.VISIBLE);
		} else if (relativeLayout.getVisibility() == View.VISIBLE) {
			relativeLayout.setVisibility(View.GONE);
			topFunctionBar.setBtnTextString(Application.getAppString(R.string.chose));
			topFunctionBar.getChooseAll().setVisibility(View.GONE);
			// Leaving selection mode drops the current selection.
			adapter.SelectItem.clear();
		}

		adapter.showCheckBox = !adapter.showCheckBox;
		// Invalidated rather than changed, so the rows are rebuilt with or without checkboxes.
		adapter.notifyDataSetInvalidated();
	}

	public void selectAll(){
		// Each call flips the state: turning on adds every adapter item not already selected, and
		// turning off clears the selection.
		adapter.selectAllBoolean = !adapter.selectAllBoolean;
		if (adapter.selectAllBoolean != false) 
		{
	        int count = adapter.getCount();
	          
	  		FileNode item=null;
	        for (int i = 0; i < count; i++) {
	        	item = adapter.getItem(i);
	        	
	        	if (!adapter.SelectItem.contains(item)) 
	        	{
                    adapter.SelectItem.add(item);
                }
	        }
		    adapter.notifyDataSetChanged();
		    Log.d("MYZ","---selectitem---is enter------"+adapter.SelectItem.size());
        }
		else
        {
            adapter.SelectItem.clear();
            adapter.notifyDataSetChanged();
        }
	}

	@Override
	protected int getContentViewId() {
		return R.layout.video_title_list;
	}
	
	/**
	 * Bound to the looper of the thread that creates it in initWidget; handles the refresh timeout
	 * (1) and shows (1111) or hides (1112) the loading spinner.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Fires when no list response or update broadcast removed it within 10000 ms of a pull
			// refresh.
			case 1: //刷新超时
				Toast.makeText(Application.getInstance(), Application.getAppString(R.string.tip_refresh_failure), Toast.LENGTH_SHORT).show();
				myPullRefreshListView.onRefreshComplete();
		        flag = false;
				break;
			case 1111://进度
				if(video_loading_progress != null)video_loading_progress.setVisibility(View.VISIBLE);
				break;
			case 1112://进度
				if(video_loading_progress != null)video_loading_progress.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
}
