/*
 * Shows the host Activity's local MP4 videos in a grid and lets the user select, delete, share and
 * play them. initMember opens the greenDAO database and creates the empty path list. initOther
 * fills that list from FileUtils according to the intent's isUrgent extra and binds it to
 * ChildAdapter, so the button handlers that read adapter.SelectItem depend on initOther having
 * run. Deleting removes the matching Collect record and then the file. Thumbnails come from
 * ThumbnailCache or from a worker thread that posts a Message to the handler, which finds the
 * visible cell by position and sets its image.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.util.AppVersionUtil;
import com.renvevel.aiproforremote.util.thumbnail.Thumbnail;
import com.renvevel.aiproforremote.widget.CustomDialog;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 相册本地视频
 */
public class LocalVedioFragment extends MainFragment {
    /**
     * Created in initOther; its SelectItem list holds the full paths of checked videos and is what
     * delete, share and select-all act on.
     */
    public ChildAdapter adapter;
    public GridView fileListView;
    public LinearLayout rl_functionBar;
    // 功能按钮
    public Button bt_del, bt_upload, bt_share, bt_selectAll;
    /**
     * Full file paths; the same list object is given to ChildAdapter and the player intent, so
     * removing a path here and calling notifyDataSetChanged updates the grid.
     */
    ArrayList<String> listData;
    private ThumbnailCache thumbnailCache;
    /**
     * One-shot flag: once the grid's margins have been changed by the touch listener it stays
     * true, so the layout params are replaced only once.
     */
    public boolean hasChangeMargin = false;


    /**
     * The fragment title comes from the video string resource and is passed to MainFragment.
     */
    public LocalVedioFragment() {
        super(Application.getAppString(R.string.video));
    }

    public void Logd(String text) {
        Application.Logd(getClass().getCanonicalName(), text);
    }


    /**
     * With nothing selected only a toast is shown; otherwise the confirm dialog does the actual
     * deletion.
     */
    public void clickDel(View view) {
        if (adapter.SelectItem.size() < 1) {
            Application.showToast(Application.getAppString(R.string.tip_chose_file));
            return;
        }
        createBuilder();
    }

    //分享视频
    public void clickShareVideo(View view) {
        // Zero selected gives the choose-file toast, exactly one goes through the network check to
        // the system chooser, and two or more give share_tip; for example three checked videos
        // only show share_tip.
        if(adapter.SelectItem.size() < 1) {
            Application.showToast(Application.getAppString(R.string.tip_chose_file));
        } else if(adapter.SelectItem.size() == 1) {
            // requireNonNull throws if the fragment is no longer attached to a context.
            if(isNetSystemUsable(Objects.requireNonNull(getContext()))){
                final File videoFile = new File(adapter.SelectItem.get(0));
                shareVideo(getContext(), videoFile, "Share");
            }
            else{
                Toast.makeText(getContext(),Objects.requireNonNull(getContext()).getResources().getString(R.string.please_connect_available_network),Toast.LENGTH_SHORT).show();
            }
        } else {
            Application.showToast(R.string.share_tip);
        }
    }

    private static final String TYPE_VIDEO = "video/*";
    public static void shareVideo(Context context, File file, String shareTitle){
        shareFile(context, file, TYPE_VIDEO, shareTitle);
    }
    private static void shareFile(Context context, File file, String shareType, String shareTitle){
        //分享功能
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        Uri uri ;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            //SDK>=24 使用 FileProvider 获取 Uri
            uri = FileProvider.getUriForFile(context, AppVersionUtil.getAppPackageName(context)+".fileProvider",file);
            // The grant flags let the receiving app open the content Uri without holding storage
            // permission itself.
            textIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            textIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else{
            //SDK<24 直接使用文件 Uri
            uri = Uri.fromFile(file);
        }
        textIntent.putExtra(Intent.EXTRA_STREAM, uri);
        textIntent.setType(shareType);
        Intent chooser = Intent.createChooser(textIntent, shareTitle);
        // The chooser is only started when some activity handles ACTION_SEND for this type;
        // otherwise nothing happens and no message is shown.
        if (textIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }

    //检查设备网络连接是否可用
    public static boolean isNetSystemUsable(Context context) {
        // Returns true only on API 23 and later when the active network reports
        // NET_CAPABILITY_VALIDATED; on older devices it stays false, so clickShareVideo shows the
        // connect-network toast there.
        boolean isNetUsable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nc != null) {
                isNetUsable = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }

        return isNetUsable;
    }

    //获取视频文件在媒体库中对应的 Uri
    private static Uri getVideoContentUri(Context context, File imageFile) {
        // The Uri is resolved in three steps: an existing MediaStore row matched on the DATA path,
        // then a newly inserted row, then a FileProvider Uri.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=?",
                new String[] { filePath }, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));// 按照特定ID查找
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id);
            }
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            // insert registers the path with MediaStore and can return null, which drops to the
            // FileProvider step below.
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        if(uri == null){
            //媒体库中无法获取时改用 FileProvider
            uri = FileProvider.getUriForFile(context, AppVersionUtil.getAppPackageName(context)+".fileProvider",imageFile);
        }
        return uri;
    }

    /**
     * Set up in initMember; collectDao is the only one read elsewhere, by removeCollectDb.
     */
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private CollectDao collectDao;
    public void removeCollectDb(String resource,int state){
        try {
            // The key is the last path segment upper-cased, e.g. "/sdcard/Aipro/ab.mp4" gives
            // "AB.MP4", compared against the Name property of Collect.
            String name =resource.substring(resource.lastIndexOf("/") + 1).toUpperCase();
            BaseApplication.Logd("yzy", "-------fileName disCollect " + name);
            Collect collect = new Collect(null, name,state);
            QueryBuilder<Collect> builder= collectDao.queryBuilder().where(CollectDao.Properties.Name.eq(name));
            // Only the first record with that name is deleted; any further records with the same
            // name stay. Exceptions are printed and swallowed so deleting the file still goes
            // ahead.
            if(builder.count()>0){
                collectDao.delete(builder.list().get(0));
            }else{
                BaseApplication.Logd("yzy","-----delete failture------");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.Logd("yzy","-----removeCollectDb failture------");
    }

    /**
     * Builds the delete confirmation; nothing is removed until the positive button is pressed.
     */
    public void createBuilder() {
        CustomDialog.Builder builder = new CustomDialog.Builder(
                getActivity());
        builder.setTitle(Application
                .getAppString(R.string.del));
        builder.setMessage(Application
                .getAppString(R.string.tip_sure_del));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(
                Application.getAppString(R.string.confirm),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // For each selected path the Collect record is removed first and the file
                        // second; the path leaves listData only when File.delete succeeds, so
                        // files that could not be deleted stay in the grid.
                        for (String file : adapter.SelectItem) {
                            removeCollectDb(file,0);
                            if (new File(file).delete()) {
                                listData.remove(file);
                            }
                        }
                        // The selection is cleared even for files that failed to delete, so they
                        // show up unchecked afterwards.
                        adapter.SelectItem.clear();
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                Application.getAppString(R.string.cancel2),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    public void clickUpload(View view) { }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_local_video;
    }

    @Override
    public void initMember() {
        // Opens or creates the greenDAO database named "db"; greenDAO's DevOpenHelper drops and
        // recreates its tables when the schema version goes up.
        db = new DaoMaster.DevOpenHelper(getActivity(), "db", null).getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        collectDao = daoSession.getCollectDao();
        listData = new ArrayList<String>();
        thumbnailCache = ThumbnailCache.getInstance();
    }

    @Override
    public void findWidget() {
        // mView is the view inflated from getLayoutViewId by MainFragment.
        fileListView = (GridView) mView.findViewById(R.id.gv_pic);
        rl_functionBar=(LinearLayout)mView.findViewById(R.id.rl_functionBar);
        bt_del = (Button) mView.findViewById(R.id.local_checkboxDel);
        bt_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickDel(v);
            }
        });

        bt_upload = (Button) mView
                .findViewById(R.id.local_checkboxUpload);
        bt_upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickUpload(v);
            }
        });

        bt_share = (Button) mView
                .findViewById(R.id.local_share);
        bt_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享功能
                if (adapter.SelectItem.size() < 1) {
                    Application.showToast("请选择文件！");
                }else if (adapter.SelectItem.size() > 1){
                    Application.showToast("分享最多只能选择一个视频");
                }else {
                    RemoteManager.getInstance().showShareDialog(adapter.SelectItem,2,getActivity());
                }
            }
        });
        // A second share button routed to clickShareVideo through a method reference.
        mView.findViewById(R.id.local_share_video).setOnClickListener(this::clickShareVideo);

        bt_selectAll = (Button) mView
                .findViewById(R.id.local_select_all_btn);
        bt_selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips selectAllBoolean: when true, every item not yet selected is
                // added, so with 5 items and 2 checked only 3 are added; when false the selection
                // is cleared.
                int f_count = adapter.getCount();
                adapter.selectAllBoolean = !adapter.selectAllBoolean;
                if (adapter.selectAllBoolean) {
                    for (int i = 0; i < f_count; i++) {
                        String filename = adapter.getItem(i);
                        if (!adapter.SelectItem.contains(filename)) {
                            adapter.SelectItem.add(filename);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.SelectItem.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // 紧急视频隐藏分享和上传
        int isUrgent =getActivity().getIntent().getIntExtra("isUrgent", 0);
        if (isUrgent == 1) {
            bt_share.setVisibility(View.GONE);
            bt_upload.setVisibility(View.GONE);
        }

        // While dragging, once the last item is visible and the function bar is shown, the grid
        // gets new MATCH_PARENT params with margins 0,10,0,400 in pixels so the last row is not
        // covered by the bar; the new params replace the old ones, including any layout rules they
        // had.
        fileListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(!hasChangeMargin) {
                        if(fileListView.getLastVisiblePosition() == fileListView.getCount() - 1) {
                            if(rl_functionBar.getVisibility() == View.VISIBLE) {
                                Log.d("scroll view", "change!!");
                                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                relativeParams.setMargins(0,10,0,400);

                                fileListView.setLayoutParams(relativeParams);
                                hasChangeMargin = true;
                            }
                        }
                    }
                }
                // Returning false leaves the event to the GridView, so scrolling still works.
                return false;
            }
        });


    }

    @Override
    public void initWidget() {
    }

    /**
     * Both overrides only log and then delegate to MainFragment.
     */
    public void showFragment(){
        Logd("150123 - showFragment -- 1");
        super.showFragment() ;
    }

    public void hideFragment(){
        Logd("150123 - hideFragment -- 1");
        super.hideFragment() ;
    }

    @Override
    public void initOther() {
        // 按 isUrgent 加载普通、紧急或停车视频
        int isUrgent = getActivity().getIntent().getIntExtra("isUrgent", 0);
        if (isUrgent == 0) {
            FileUtils.getInstance().getLocalFile(listData, ".MP4");
        } else if (isUrgent == 1) {
            FileUtils.getInstance().getLocalUrgentVideo(listData, ".MP4");
        } else if (isUrgent == 2) {
            FileUtils.getInstance().getParkingVideo(listData, ".MP4");
        }
        Logd("LHP SearchFile ListDate : " + listData);
        // The adapter is created here, so the buttons set up in findWidget assume this step has
        // already run.
        adapter = new ChildAdapter(getActivity(), listData);
        fileListView.setAdapter(adapter);
    }

    /**
     * ArrayAdapter over the fragment's listData. SelectItem holds the checked paths without
     * duplicates, and showCheckBox decides whether the boxes are visible. mCount counts
     * back-to-back getView calls for position 0.
     */
    public class ChildAdapter extends ArrayAdapter<String> {
        int mCount = 0;
        public boolean showCheckBox = false;
        public boolean selectAllBoolean = false;
        public ArrayList<String> SelectItem = new ArrayList<String>();
        String filename;
        public ChildAdapter(Context context, List<String> data) {
            super(context, 0, data);
        }

        public int getCount() {
            return super.getCount();
        }

        /**
         * A fresh view is inflated on every call (convertView is not reused), and its ViewHolder
         * is stored as the tag so the handler can reach the widgets later.
         */
        public View getView(final int ChildPosition, View convertView,
                            ViewGroup parent) {
            Logd("150326 -- getView -- ChildPosition = " + ChildPosition);
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_video_list, null);

            ViewHolder holder = new ViewHolder();
            holder.tv_resouce_name = (TextView) view
                    .findViewById(R.id.lvlayout_item_resourcelist_name);
            holder.iv_resource_picture = (ImageView) view
                    .findViewById(R.id.lvlayout_item_resourcelist_imageview);
            view.setTag(holder);
            holder.cb_select = (CheckBox) view.findViewById(R.id.cb_select);
            Logd("150326 -- getView2 -- ChildPosition = " + ChildPosition);
            final String fileName =getItem(ChildPosition);
            // The box is reset before the listener is attached, so the reset cannot change
            // SelectItem; the loop below then checks it again, and the listener sees the path
            // already present and changes nothing.
            holder.cb_select.setChecked(false);
            if (showCheckBox) {
                holder.cb_select.setVisibility(View.VISIBLE);
            } else {
                holder.cb_select.setVisibility(View.GONE);
            }
            holder.cb_select
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked) {
                            // Unchecking removes the path and clears selectAllBoolean, so the next
                            // select-all click adds everything again instead of clearing.
                            if (SelectItem.contains(fileName)
                                    && !isChecked) {
                                SelectItem.remove(fileName);
                                selectAllBoolean = false;
                            } else if (!SelectItem
                                    .contains(fileName)
                                    && isChecked) {
                                SelectItem.add(fileName);
                            }
                        }
                    });

            for (String sel_filename : SelectItem) {
                BaseApplication.Logd("yzy", "---------SelectItem.lenght:"+SelectItem.size()+",sel_filename"+sel_filename);
                if (sel_filename.equals(fileName)) {
                    holder.cb_select.setChecked(true);
                    break;
                }
            }
            Logd("---------------getItem(position)"+getItem(ChildPosition));
            // The label is the text after the last slash, e.g. "/sdcard/Aipro/a.MP4" shows
            // "a.MP4".
            filename = getItem(ChildPosition).substring(getItem(ChildPosition).lastIndexOf("/")+1);
            Logd("thumb     "+filename);
            holder.tv_resouce_name.setText(filename);
            holder.tv_resouce_name.setVisibility(View.VISIBLE);
            // Tapping the thumbnail opens CloudLivePayerAct as a local, non-live player with this
            // path, its file name and the full listData as the playlist.
            holder.iv_resource_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CloudLivePayerAct.class);
                    String url = getItem(ChildPosition);
                    intent.putExtra("intent-extra_playurl",url);
                    intent.putExtra("intent-extra_playfilename",url.substring(url.lastIndexOf("/") + 1));
                    intent.putStringArrayListExtra("intent-extra_playurl_all",listData);
                    System.out.println("url : "+url);
                    intent.putExtra("intent-extra_islive",false);
                    intent.putExtra("NTENT_EXTRA_ISLOCAL", true);
                    getActivity().startActivity(intent);
                }
            });

            //position 0 被重复调用 getView 时不再新开线程加载缩略图
            if (ChildPosition == 0) {
                mCount++;
            } else {
                mCount = 0;
            }

            if (mCount > 1) {
                Logd("<getView> drop !!!");
                if (ThumbnailCache.getInstance().getThumbFromCache(fileName) != null) {
                    holder.iv_resource_picture.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(fileName));
                } else {
                    holder.iv_resource_picture.setImageResource(R.drawable.icon_video);
                }
                return view;
            }
            //新线程显示
            try {
                // On a cache hit the bitmap is set directly; a miss starts one worker thread for
                // this view.
                if(ThumbnailCache.getInstance().getThumbFromCache(fileName) != null){
                    holder.iv_resource_picture.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(fileName));
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The worker posts what=1 with the position in arg1, the bitmap
                            // (possibly null) in obj and the file name in the data bundle; a
                            // non-null bitmap is cached first, so later views hit the cache.
                            Bitmap bitmap = getVideoThumbnail(getItem(ChildPosition), 180, 120,MediaStore.Images.Thumbnails.MICRO_KIND);
                            if (bitmap != null) {
                                ThumbnailCache.getInstance().addThumbToCache(fileName, bitmap);
                            }
                            Logd("---------getview   -new thread show bitmap------------position:"+ChildPosition);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = ChildPosition;
                            msg.obj = bitmap;
                            Bundle data = new Bundle();
                            data.putString("filename",fileName);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructed the fragment.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (1 == msg.what) {
                try {
                    // Adapter position is turned into a child index by subtracting the first
                    // visible position, e.g. arg1 7 with first visible 4 gives child 3; a cell
                    // scrolled off screen gives null and the message is dropped.
                    View view = fileListView.getChildAt(msg.arg1 - fileListView.getFirstVisiblePosition());
                    if (view == null) {
                        Logd("----handleMessage---view is null,msg.arg1="+msg.arg1);
                        return;
                    }

                    ViewHolder holder = (ViewHolder)view.getTag();
                    // Without a bitmap the image is filled by Thumbnail.setAllVideoThumbnail from
                    // the "Aipro/" folder under the SD path; if that throws, the broken-picture
                    // icon is shown.
                    if (msg.obj == null) {
                        try{
                            String filename = msg.getData().getString("filename");
                            Logd("++++++ LHP filename ++++++ ："+filename);
                            Thumbnail.setAllVideoThumbnail(holder.iv_resource_picture, FileUtils.getInstance().getSDPATH()+"Aipro/", filename);
                        }catch(Exception e){
                            holder.iv_resource_picture.setImageResource(R.drawable.pic_broken);
                        }
                    } else {
                        holder.iv_resource_picture.setImageBitmap((Bitmap)msg.obj);
                    }
                } catch (Exception e ) {
                    e.printStackTrace();
                }
                // Only messages with what equal to 1 reach the superclass handler.
                super.handleMessage(msg);
            }

        }

    };

    /**
     * 获取视频缩略图，目前始终返回 null
     *
     * videoPath 视频的路径
     * width 指定输出视频缩略图的宽度
     * height 指定输出视频缩略图的高度度
     * kind 参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     */
    private synchronized Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // The thumbnail path is cut at the first dot in the whole path, not at the extension, so
        // "/sdcard/v1.MP4" becomes "/sdcard/v1_thumb.jpg"; synchronized makes the worker threads
        // run this one at a time.
        int iIndex = videoPath.indexOf(".");
        StringBuffer sbThPicPath = new StringBuffer(videoPath.substring(0, iIndex));
        sbThPicPath.append("_thumb.jpg");

        FileUtils.getInstance();
        BaseApplication.Logd("yzy", "---bitmap  is null---");
        Logd("++++++ LHP 相册本地视频获取缩略图 ++++++");
        return null;
    }


    /**
     * Attached to each grid cell as its tag so the handler can reach the image view of a visible
     * cell.
     */
    class ViewHolder {
        public TextView tv_resouce_name;
        public ImageView iv_resource_picture;
        public CheckBox cb_select;
        public String id = "";
    }
}
