/*
 * Backs a list of saved ("collected") media files, where each row is a map whose "fileName" entry
 * holds a full path. getView builds a fresh row for each position and restores that row's checkbox
 * state from SelectItem. It lights the collect icon when a Collect record in the local greenDAO
 * database matches the file's base name, ignoring case, and shows a cached thumbnail. Clicking a
 * row opens a picture or video player, chosen by index. The collect button and the confirmed
 * delete dialog both drop the row from datalist and its database record, then refresh the list.
 * datalist, SelectItem and collectDao are shared by getView and every listener.
 */
package com.renvevel.aiproforremote.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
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

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.PicturePlayerAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ThumbUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.TransferFileManager;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CollectAdapter extends ArrayAdapter<Map<String, Object>> {
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Set only by the four-argument constructor, which also hands this same list to ArrayAdapter,
	 * so removals here change what getItem and getCount see.
	 */
	public List<Map<String, Object>> datalist;
	/**
	 * Cleared to false by the row checkbox listener whenever a selected row is unchecked.
	 */
	public boolean selectAllBoolean=false;
	ThumbUtils thumbUtils;
	/**
	 * Media kind for the whole list: the download switch maps 0 to normal video, 1 to picture and
	 * 2 to emergency video; PreViewListener acts only on 0 and 1.
	 */
	private int index;
	private Context context;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private CollectDao collectDao;
	private SQLiteDatabase db;
	public CustomDialog.Builder gBuilder;
	public Dialog dialogHint;
	/**
	 * Reloaded in full from the database on every getView call.
	 */
	private List<Collect> collectList;
	public boolean showCheckBox=false;
	/**
	 * Full paths of checked rows. It lives on the adapter rather than in the row views, so getView
	 * can restore checks on views it inflates anew.
	 */
	public ArrayList<String> SelectItem;
	private int showCollect;
	/**
	 * Rebuilt on each video row click from the paths in datalist.
	 */
	public ArrayList<String> datalist2;
	public CollectAdapter(Context context) {
		super(context, 0);
		listContainer = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Builds the shared "download in progress" hint dialog once, then opens a writable database
	 * named "db". The DAO from that session backs every collect lookup and deletion in this
	 * adapter.
	 */
	public CollectAdapter(Context context, List<Map<String, Object>> list, int index,int showCollect) {
		super(context, 0, list);
		this.datalist = list;
		this.showCollect = showCollect;
		listContainer = LayoutInflater.from(context);
		this.context = context;
		this.index = index;
	    gBuilder = new CustomDialog.Builder(context);
		gBuilder.setTitle("下载提示")
		.setIcon(R.drawable.ic_launcher)
		.setMessage("正在进行后台下载...");
		dialogHint = gBuilder.create();
		
	
		db = new DaoMaster.DevOpenHelper(context, "db", null).getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();   
         SelectItem=new ArrayList<String>();
        
         thumbUtils=new ThumbUtils();
        

	}

	// 声明
	class Item {
		/**
		 * Row view references. getView fills a new Item on each call and tags the row with it.
		 */
		private TextView textView;
		private ImageButton previewBtn;
		private ImageButton downloadBtn;
		private ImageView thumbBtn;
		private ImageView delBtn;
		private ImageView collectBtn;
		private CheckBox cb_select;

	}
	/**
	 * Collapses a row from its measured height to zero over 300 ms, then hides it. For a 120-pixel
	 * row at interpolatedTime 0.25, the height is 120 - 30 = 90. The listener is empty, so no data
	 * is removed.
	 */
	public  void mulDeleteAnimation(final View view) {  
		  
	    if (view != null) {  
	  
	      final int originHeight = view.getMeasuredHeight();  
	  
	      Animation.AnimationListener listener = new Animation.AnimationListener() {  
	  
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
	  
	  
	  
	      Animation animation = new Animation() {  
	  
	        @Override  
	        protected void applyTransformation(float interpolatedTime, Transformation t) {  
	  
	          // On the last frame the view becomes GONE instead of getting height 0, so it takes
	          // no space even though its layout params keep the last height set.
	          if (interpolatedTime == 1) {  
	            view.setVisibility(View.GONE);  
	          } else {  
	  
	            ViewGroup.LayoutParams lp = view.getLayoutParams();  
	  
	            lp.height = originHeight  
	                - (int) ((originHeight) * interpolatedTime);  
	  
	            view.requestLayout();  
	          }  
	        }  
	  
	        // Returning true tells the framework this animation changes the view's bounds.
	        @Override  
	        public boolean willChangeBounds() {  
	          return true;  
	        }  
	      };  
	      animation.setAnimationListener(listener);  
	      
	      animation.setDuration(300);  
	      view.startAnimation(animation);  
	    }  
	  }  
	/**
	 * Ignores convertView and inflates a new row every time, so no state from a recycled row
	 * carries over. The cost is an inflate plus a full database load on each call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item;
			
			Map<String,Object> map=getItem(position);
		    collectList=collectDao.loadAll();
			item = new Item();
			convertView = listContainer.inflate(
					R.layout.preview_title_list_item, null);
			item.textView = (TextView) convertView
					.findViewById(R.id.preview_title);
			item.previewBtn = (ImageButton) convertView
					.findViewById(R.id.preview_preview_btn);
			item.downloadBtn = (ImageButton) convertView
					.findViewById(R.id.preview_download_btn);
			item.thumbBtn = (ImageView) convertView.findViewById(R.id.preview_thumb);
			item.delBtn = (ImageView) convertView.findViewById(R.id.preview_del_btn);
			item.collectBtn=(ImageView) convertView.findViewById(R.id.preview_collect_btn);
			item.cb_select=(CheckBox)convertView.findViewById(R.id.cb_select);
			convertView.setTag(item);
			
			if(showCheckBox){
				item.cb_select.setVisibility(View.VISIBLE);
			}else{
				item.cb_select.setVisibility(View.GONE);

			}
			
			item.collectBtn.setBackgroundResource(R.drawable.collect);
			item.downloadBtn.setVisibility(View.GONE);
			BaseApplication.Logd("yzy", "---------getView:" + position);
			// Keeps the text after the last '/', so "/sd/Aipro/A.JPG" gives "A.JPG". A name with
			// no '/' has lastIndexOf -1 and is kept whole.
			String downLoadName = map.get("fileName").toString().substring(map.get("fileName").toString().lastIndexOf("/") + 1, map.get("fileName").toString()
					.length());
			item.textView
					.setText(downLoadName);
			item.previewBtn
				.setOnClickListener(new PreViewListener(item.textView.getText()
						.toString(), position));
			item.downloadBtn.setOnClickListener(new DownloadListener(item.textView.getText().toString()));
			item.collectBtn.setOnClickListener(new CollectListener(map.get("fileName").toString(),position));
			item.delBtn.setOnClickListener(new DeleteListener(map.get("fileName").toString(),position,convertView));
			final String fileName =  map.get("fileName").toString();
			// Set before the setChecked calls below, which then also fire it. The contains checks
			// make those calls no-ops and keep duplicates out of SelectItem.
			item.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (SelectItem.contains(fileName) && isChecked==false) {
						SelectItem.remove(fileName);
						selectAllBoolean=false;
					}else if(!SelectItem.contains(fileName) && isChecked==true){
						SelectItem.add(fileName);
					}
				}
			});
			item.previewBtn.setVisibility(View.GONE);
			
			// Starts unchecked and checks only if the full path is in SelectItem.
			item.cb_select.setChecked(false);
			for(String sel_filename:SelectItem){
				BaseApplication.Logd("yzy", "---------SelectItem.lenght:" + SelectItem.size()+",sel_filename"+sel_filename);
				if (sel_filename.equals(fileName)) {
					item.cb_select.setChecked(true);
					break;
				}
			}
			
			
			
			// Compares base names in upper case, matching the uppercased names stored and deleted
			// through CollectListener and removeCollectDb. Without a break, several matches just
			// reapply the same drawable.
			for(Collect cl:collectList){
               if(cl.getName().toUpperCase().equals(downLoadName.toUpperCase())){
                   BaseApplication.Logd("yzy", "positon:" + position+" ,fileName:"+map.get("fileName").toString());
            	   item.collectBtn.setBackgroundResource(R.drawable.collect_sel);
              }
			}
				// A cache miss starts createThumb; a hit shows the cached bitmap.
				if(ThumbnailCache.getInstance().getThumbFromCache(map.get("fileName").toString())==null){
					 createThumb(fileName, index, position);
				}else if(ThumbnailCache.getInstance().getThumbFromCache(map.get("fileName").toString())!=null){
					BaseApplication.Logd("yzy", "-----------getView has Thumb--------");
					item.thumbBtn.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(map.get("fileName").toString()));
				}
				
				
			item.thumbBtn.setVisibility(View.VISIBLE);
			item.delBtn.setVisibility(View.VISIBLE);
			// 设置事件
			convertView.setOnClickListener(new PreViewListener(fileName, position));
		
		return convertView;
	}

	/**
	 * With index 1, opens PicturePlayerAct with the row position and IsCollect set to 1. With
	 * index 0, opens CloudLivePayerAct with the clicked path, its base name and every path in
	 * datalist in list order. Any other index does nothing.
	 */
	class PreViewListener implements View.OnClickListener {
		private int position;
		private String fileName;

		PreViewListener(String fileName, int position) {
			this.fileName = fileName;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (index == 1) {
				BaseApplication.Logd("yzy", " ----------- click  index 1---------");
				Intent intent = new Intent(context, PicturePlayerAct.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("PicIndexInList", position);
				intent.putExtra("IsCollect", 1);
				context.startActivity(intent);
			
			} else if(index ==0){
				Intent intent = new Intent(context, CloudLivePayerAct.class);
				datalist2=new ArrayList<String>();
				// Built at click time, so rows removed since getView are left out.
				for(Map<String,Object> map:datalist){
					datalist2.add((String) map.get("fileName"));
				}
				intent.putExtra("intent-extra_playurl", fileName);
				intent.putExtra("intent-extra_playfilename", fileName.substring(fileName.lastIndexOf("/")+1, fileName.length()));
				intent.putStringArrayListExtra("intent-extra_playurl_all", datalist2);
				intent.putExtra("intent-extra_islive", false);
				context.startActivity(intent);
			}
		}

	}
	
	
	/**
	 * Receives the base name shown in the row and only opens the confirmation dialog.
	 */
	class DownloadListener implements View.OnClickListener{
		private String fileName;
		DownloadListener(String fileName) {
			this.fileName = fileName;

		}
		@Override
		public void onClick(View v) {
			createCustomDialog(fileName);
		}
		
	}
	
	/**
	 * Un-collects a file. It looks up the record by uppercased base name, deletes the first match
	 * and removes the row at the position captured when getView built the row.
	 */
	class CollectListener implements View.OnClickListener {
		private String fileName;
        private int postion;
		CollectListener(String fileName,int position) {
			this.fileName = fileName;
			postion=position;

		}

		@Override
		public void onClick(View v) {
			ImageView im=(ImageView)v;
			
				Application.getInstance();
				// Replaces the stored path with its uppercased base name, the form collect records
				// are looked up by.
				fileName=fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()).toUpperCase();
				BaseApplication.Logd("yzy", "-------fileName disCollect " + fileName);
				int fileForm=0;
				if(fileName.contains(".jpg")){
					fileForm=1;
				}
				Collect col=new Collect(null,fileName,fileForm);
				QueryBuilder<Collect> qb = collectDao.queryBuilder().where(
						CollectDao.Properties.Name.eq(fileName));
				// The row leaves datalist only when a record was found; otherwise the click only
				// logs.
				if (qb.count() > 0) {
					collectDao.delete(qb.list().get(0));	
					datalist.remove(postion);
				} else {
					BaseApplication.Logd("yzy", "-----delete failture------");
				}
               // The icon is reset and the list refreshed in both branches.
               im.setBackgroundResource(R.drawable.collect);	
			   notifyDataSetChanged(); 
		}

	}
	
	/**
	 * Same lookup as CollectListener, without touching datalist. For example, "/x/y/b.mp4" becomes
	 * "B.MP4". A missing record is only logged.
	 */
	public void removeCollectDb(String fileName,int fileForm){
		

		fileName=fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()).toUpperCase();
		BaseApplication.Logd("yzy", "-------fileName disCollect " + fileName);
		Collect col=new Collect(null,fileName,fileForm);
		QueryBuilder<Collect> qb = collectDao.queryBuilder().where(
				CollectDao.Properties.Name.eq(fileName));
		if (qb.count() > 0) {
			collectDao.delete(qb.list().get(0));	
		} else {
			BaseApplication.Logd("yzy", "-----delete failture------");
		}
	
		
	}

	/**
	 * Only asks for confirmation. MyDialogInterface, given this row's view, path and position,
	 * performs the deletion.
	 */
	class DeleteListener implements View.OnClickListener {
		private String fileName;
		private int position;
		private View view;
		DeleteListener(String fileName, int position,View view) {
			this.fileName = fileName;
			this.position=position;
			this.view=view;
		}
		@Override
		public void onClick(View v) {
			CustomDialog.Builder gBuilder = new CustomDialog.Builder(context);
			gBuilder.setTitle(R.string.del)
			.setIcon(R.drawable.ic_launcher)
			.setMessage(R.string.tip_sure_del);
            gBuilder.setPositiveButton(R.string.confirm, new CollectAdapter.MyDialogInterface(view,fileName,position))
			.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			gBuilder.create().show();
		}

	}
	
	/**
	 * Runs when a download is confirmed. With external storage present, it makes sure the "Aipro/"
	 * folder exists and then checks the name against the files already in it. A new file is queued
	 * by index, but only while no transfer is running. Without storage, it shows a hint that a
	 * one-shot Timer dismisses after 2000 ms.
	 */
	class CustomDialogDownloadListener implements DialogInterface.OnClickListener {
		private String fileName;
        CustomDialog.Builder gBuilder;
        Dialog gDialogHint;
        
		CustomDialogDownloadListener(String fileName,CustomDialog.Builder builder, Dialog dialogHint){
			this.fileName = fileName;
			gBuilder = builder;
			gDialogHint = dialogHint;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			FileUtils fileUtils = FileUtils.getInstance();
			if (fileUtils.externalIsExist()) {
				File baseFile = new File(fileUtils.getSDPATH() + "Aipro/");
				if (!baseFile.exists()) {
					baseFile.mkdirs();
				}
				// Compares bare file names with the folder's entries, so fileName must be a base
				// name, as DownloadListener passes.
				Set<String> files=new HashSet<String>();
				File fBase[] = baseFile.listFiles();
				for (int j = 0; j < fBase.length; j++) {
					files.add(fBase[j].getName());
				}
				if(files.contains(fileName)){
					Application.getInstance().showToast("已下载过该文件");
				}else{
					// The hint is shown and the file queued only when TransferFileManager reports
					// no running transfer; otherwise a toast is shown and nothing is queued.
					if (TransferFileManager.getInstance().getTransferState() == false) {
			        	// 显示提示框
						gDialogHint.show();
						switch (index) {
						case 0:
							DeviceAllInfo.getInstance().addNormalVideo(fileName);
							break;
						case 1:
							DeviceAllInfo.getInstance().addPicture(fileName);
							break;
						case 2:
							DeviceAllInfo.getInstance().addEmergencyVideo(fileName);
							break;
						default:
							break; 
						}
					}else {
						Application.getInstance().showToast("当前有任务正在进行下载，请等当前任务结束,再按下载键进行下载");
						return; 
					}
					
				}		
			} else {
				
				CustomDialog.Builder builder2=new CustomDialog.Builder(context);	
				builder2.setTitle("下载提示")
				.setIcon(R.drawable.ic_launcher)
				.setMessage("没有SD卡无法进行下载");
				
				final Dialog dialogHint2 = builder2.create();
				dialogHint2.show();
				final Timer timer2 = new Timer();
		    	TimerTask task2 = new TimerTask() {
		    		@Override
		    		public void run() {
		    			// 隐藏提示框
		    			dialogHint2.dismiss();
		    			// Cancelling the Timer inside its own task ends its thread after the
		    			// single run.
		    			timer2.cancel();
		    		}
		    	};
		    	timer2.schedule(task2, 2000);
			}	
		}
		
	};
	
	
	/**
	 * Passes the constructor's shared gBuilder and dialogHint, so every confirmed download shows
	 * the same hint dialog instance.
	 */
	public void createCustomDialog(String fileName) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		
		Dialog dialog = builder
				.setTitle("确定下载？")
				.setMessage("您确定下载 " + fileName + "?")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new CustomDialogDownloadListener(fileName,gBuilder,dialogHint))
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter. On
	 * what == 1 it calls getView for the position in arg2 and then refreshes the list.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (1 == msg.what) {
				getView(msg.arg2, null, null);
				notifyDataSetChanged();
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Starts a thread that stores a null thumbnail for the URL in ThumbnailCache. It also fills a
	 * Message with what 1, the type in arg1 and the position in arg2.
	 */
	public void createThumb(final String Url, final int type, final int position) {
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ThumbnailCache.getInstance().addThumbToCache(Url,
									null);
							
							Message message = new Message();
							message.what = 1;
							message.arg1 = type;
							message.arg2 = position;
							message.obj = null;
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
		
	}
	
	/**
	 * On confirm, collapses the row as mulDeleteAnimation does. When the animation ends it deletes
	 * the file at the full path. Only if File.delete returns true are the row, at the position
	 * captured by getView, and its collect record removed and the list refreshed.
	 */
	class MyDialogInterface implements DialogInterface.OnClickListener  {
		private String fileName;
		private View view;
		private int position;
		public MyDialogInterface(View v,String fileName,int position) {
	         this.view=v;
	         this.fileName=fileName;
	         this.position=position;
	 }
		@Override
		public void onClick(DialogInterface dialog, int which) {

		       Animation.AnimationListener listener = new Animation.AnimationListener() {
		
		        @Override
		        public void onAnimationEnd(Animation animation) {
		          if(new File(fileName).delete()) {
		        		int fileForm=0;
						if(fileName.contains(".jpg")){
							fileForm=1;
						}
						datalist.remove(position);
						removeCollectDb(fileName, fileForm);
						notifyDataSetChanged();
			  }

		        }
		
		        @Override
		        public void onAnimationRepeat(Animation animation) {
		        }
		
		        @Override
		        public void onAnimationStart(Animation animation) {
		        }
		      };
		
		
		
		      // Height is read before animating, since the animation itself shrinks it; 100 pixels
		      // becomes 50 halfway through.
		      final int originHeight = view.getMeasuredHeight();  
		  
		      Animation animation = new Animation() {
		
		        @Override
		        protected void applyTransformation(float interpolatedTime, Transformation t) {
		
		          if (interpolatedTime == 1) {
		            view.setVisibility(View.GONE);
		          } else {
		
		            ViewGroup.LayoutParams lp = view.getLayoutParams();
		
		            lp.height = originHeight
		                - (int) ((originHeight) * interpolatedTime);
		
		            view.requestLayout();
		          }
		        }
		
		        @Override
		        public boolean willChangeBounds() {
		          return true;
		        }
		      };
		      animation.setAnimationListener(listener);
		      animation.setDuration(300);
		      view.startAnimation(animation);                        
	}

	}

	/**
	 * Counts datalist directly. With the four-argument constructor this is the same list
	 * ArrayAdapter holds.
	 */
	@Override
	public int getCount() {
		return datalist.size();
	}

}
