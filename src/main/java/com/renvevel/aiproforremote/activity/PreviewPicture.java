/*
 * Shows a swipeable full-screen gallery of the images in the shared FileList image list, opening
 * at the file named in the launching intent. Each page loads from the local cache directory when
 * its name is in fileSet; otherwise it shows any cached thumbnail and starts a DownloadTask from
 * the camera over HTTP. A completion broadcast then adds the name to fileSet and swaps the full
 * bitmap into the page whose view id equals its list position. The download button copies the
 * cached file into the download directory. The collect button toggles a greenDAO Collect row, and
 * delete removes the file on the camera and returns the index to the caller. fileName,
 * mCurPicItem, fileSet and mySet are shared by the page listener, the buttons and the receivers,
 * and always describe the page currently shown.
 */
package com.renvevel.aiproforremote.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.HackyViewPager;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.com.a_i_t.IPCamViewer.CameraDeleteFile;
import tw.com.a_i_t.IPCamViewer.DownloadTask;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

import uk.co.senab.photoview.PhotoView;

public class PreviewPicture extends BaseActivity implements TopFunctionBarInterface {

    /**
     * Camera directory, concatenated directly before fileName for both the delete path and the
     * download URL, so it must carry its own separators.
     */
    String DVRPath;
    TopFunctionBar topFunctionBar;
    TextView tv_filename;
    Button bt_collect;
    private String fileName;
    private ImageButton backBtn;
    ProgressBar PB_loading;
    /**
     * Exact-case names of files already in the local cache; created only when external storage
     * exists, and extended by the download receiver.
     */
    Set<String> fileSet;

    FileUtils myFileUtils;
    private  int countBroadcast=0;

    PictureViewPageAdapter pageAdapter;
    HackyViewPager picturePage;

    private  Button downloadBtn;
    private  ProgressDialog progressDialog;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private  List<Collect> collectList;
    private  CollectDao collectDao;
    /**
     * After confirmation this deletes the file on the camera and drops its entry from the shared
     * list. It then finishes with result code 200 and an "index" extra, so the caller can remove
     * the same position from its own copy.
     */
    public void clickDel(View view) {
        CustomDialog.Builder customBuilder  = new CustomDialog.Builder(this);
        customBuilder.setTitle(Application.getAppString(R.string.del))
                .setMessage(Application.getAppString(R.string.tip_sure_del))
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(Application.getAppString(R.string.confirm), (dialog, which) -> {
                    List<FileNode> fileNodeList = new ArrayList<>();
                    try {
                        // If FileNode rejects the path, the list stays empty and CameraDeleteFile
                        // still runs with it.
                        FileNode fileNode = new FileNode(DVRPath+fileName);
                        fileNodeList.add(fileNode);
                    } catch (FileBrowserModel.ModelException e) {
                        e.printStackTrace();
                    }
                    CameraDeleteFile cameraDeleteFile =
                            new CameraDeleteFile(PreviewPicture.this,fileNodeList,null);
                    cameraDeleteFile.execute();
                    // remove(Object) drops the first map equal to the one at mCurPicItem, which is
                    // that entry unless an earlier map has identical contents.
                    FileList.getInstance().getImageList().remove(FileList.getInstance().getImageList().get(mCurPicItem));
                    Intent intent = new Intent();
                    intent.putExtra("index",mCurPicItem);
                    setResult(200,intent);
                    finish();
                })

                .setNegativeButton(R.string.cancel2,
                        (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    //切换当前图片的收藏状态
    public void clickCollect(View view) {
        // A null id lets the DAO assign the key on insert.
        Collect collect=new Collect(null,fileName,1);
        QueryBuilder<Collect> queryBuilder=collectDao.queryBuilder().where(CollectDao.Properties.Name.eq(fileName));
        // The query is re-run by each list() call, so the else branch queries the database three
        // times.
        if (queryBuilder.list().size()==0){
            collectDao.insert(collect);
            //更新数据
            collectList.add(collect);
            view.setBackgroundResource(R.drawable.collect_sel);
            Application.showToast(R.string.succeed_collect);
        }else {
            // Only the first row with this name is deleted. The DAO session hands out one object
            // per row, the one collectList holds.
            collectList.remove(queryBuilder.list().get(0));
            collectDao.delete(queryBuilder.list().get(0));
            view.setBackgroundResource(R.drawable.collect);
            Application.showToast(R.string.cancel_collect);
        }
        // The cached copy is copied to the download directory on both collect and un-collect, and
        // any failure is only logged.
        try {
            moveFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * copyFile takes the target first and the source second. Both paths are the current fileName
     * appended to the FileSystemManager directories. Callers treat a false result as "already
     * downloaded".
     */
    public boolean moveFile() throws IOException {
        String fromFile= FileSystemManager.getInstance().getFileDownCacheDirectory() +fileName;
        String toFile= FileSystemManager.getInstance().getFileDownDirectory() +fileName;
        Logd("toFile:"+toFile+" ;fromFile:"+fromFile);
        return FileUtils.getInstance().copyFile(new File(toFile),new File(fromFile));
    }

    public void clickShared(View view) {
        ShareSdkUtils shareSdkUtils=new ShareSdkUtils(this);

        // Shares the cached copy, so the image must already be in the download cache directory.
        shareSdkUtils.toShareImage("",  "行车图片分享", FileSystemManager.getInstance().getFileDownCacheDirectory() +fileName, false, null,null);
    }

    /**
     * On a successful copy it records the upper-cased name in mySet, so swiping away and back
     * still shows the downloaded icon.
     */
    class MyButtonListener implements View.OnClickListener{
        public void onClick(View v){
            try {
                if (moveFile()){
                    Application.showToast(R.string.download_succeed);
                    mySet.add(fileName.toUpperCase());
                    downloadBtn.setBackgroundResource(R.drawable.download_sel);
                }else {
                    Application.showToast(R.string.tip_has_downloaded);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.showToast(R.string.tip_try_again_later);
            }
        }
    }
    /**
     * Performs the same copy and toasts as MyButtonListener, but leaves mySet and the button icon
     * unchanged. moveFile reads the activity's current fileName.
     */
    class AlertDialogDownloadListener implements DialogInterface.OnClickListener{
        private String fileName;
        ProgressDialog gDialogHint;
        AlertDialogDownloadListener(String fileName,ProgressDialog gDialogHint){
            this.fileName = fileName;
            this.gDialogHint = gDialogHint;
        }
        public void onClick(DialogInterface dialog,int which){
            try {
                if (moveFile()){
                    Application.showToast(R.string.download_succeed);
                }else {
                    Application.showToast(R.string.tip_has_downloaded);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Application.showToast(R.string.tip_try_again_later);
            }
        }
    }

    //下载完成后更新缓存列表和图片显示
    class BroadcastReceiverForFileToPreview extends BroadcastReceiver {
        /**
         * Only the add-new-media action updates pages, and both it and the failure action dismiss
         * the progress dialog.
         */
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("localmedia_addnewmedia_NoUpload")) {
                String fileNmae = intent.getStringExtra("key_string");
                BaseApplication.Logd("yzy","下载完！dismiss:"+fileNmae);
                Map<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("fileName", fileNmae);
                // Adding the name here makes later page selections and re-instantiations load the
                // full file instead of downloading again.
                fileSet.add(fileNmae);
                // indexOf relies on HashMap equality, so it matches only list maps whose sole
                // entry is this fileName. With a list of [{fileName:a.jpg},{fileName:b.jpg}],
                // receiving b.jpg gives pos 1; any extra key in the list maps gives -1.
                int pos = FileList.getInstance().getImageList().indexOf(itemMap);
                Logd("-------------pos:"+pos);
                if (mCurPicItem==pos){PB_loading.setVisibility(View.GONE);}
                // Pages carry their list position as view id. A page is found only while it is
                // instantiated, and an id of -1 finds nothing.
                PhotoView image = (PhotoView) picturePage.findViewById(pos);
                if(image != null){
                    try {
                        Logd("---------------find file pos-----------");
                        image.invalidate();
                        image.setImageBitmap(UtilAssist.getLoacalBitmap(FileSystemManager.getInstance().getFileDownCacheDirectory() +fileNmae));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Logd("-------------image is null-------");
                }
                dismissProgressDialog();
            }else if (intent.getAction().equals("File_Transfer_Fail")) {
                BaseApplication.Logd("yzy","下载失败！dismiss");
                dismissProgressDialog();
            }
        }
    }

    /**
     * Progress and max updates are ignored once the dialog has been dismissed, because dismissal
     * clears the field.
     */
    public void updateProgressDialog(int downloadnum) {
        if (progressDialog != null) {
            progressDialog.setProgress(downloadnum);
        }
    }

    public void setMaxProgressDialog(int max) {
        if (progressDialog != null) {
            progressDialog.setMax(max);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    class BroadcastReceiverForFileToPreviewDownloadProgress extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("file_downloading")) {
                // A missing extra passes -1 straight to the dialog.
                int downloadnum = intent.getIntExtra("key_int", -1);
                updateProgressDialog(downloadnum);
            }
        }
    }

    class BroadcastReceiverForFileToPreviewDownloadSize extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("file_download_size")) {
                int size = intent.getIntExtra("key_int", -1);
                setMaxProgressDialog(size);
            }
        }
    }

    BroadcastReceiverForFileToPreview CacheReceiver = new BroadcastReceiverForFileToPreview();
    BroadcastReceiverForFileToPreviewDownloadProgress receiverDownloading = new BroadcastReceiverForFileToPreviewDownloadProgress();
    BroadcastReceiverForFileToPreviewDownloadSize receiverDoanloadSize = new BroadcastReceiverForFileToPreviewDownloadSize();
    /**
     * Unregisters the four receivers registered in onResume.
     */
    protected void onStop() {
        unregisterReceiver(CacheReceiver);
        unregisterReceiver(receiverDownloading);
        unregisterReceiver(receiverDoanloadSize);
        unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    /**
     * Every receiver is registered with Application.BROADCAST_PERMISSION, so only senders holding
     * that permission reach it.
     */
    protected void onResume() {
        IntentFilter intentFilter = IntentFilterFactory.getIntentFilter(IntentFilterFactory.INTENTFILTER_LOCALFILEUPDATE);
        intentFilter.addAction("File_Transfer_Fail");
        registerReceiver(CacheReceiver,intentFilter,Application.BROADCAST_PERMISSION,null);

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("file_downloading");
        registerReceiver(receiverDownloading,intentFilter1,Application.BROADCAST_PERMISSION,null);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("file_download_size");
        registerReceiver(receiverDoanloadSize,intentFilter2,Application.BROADCAST_PERMISSION,null);

        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("com.renvevel.aiproforremote.image.success");
        registerReceiver(broadcastReceiver,intentFilter3,Application.BROADCAST_PERMISSION,null);

        super.onResume();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    /**
     * tv_filename is filled from fileName here, so initMember must already have run.
     */
    @Override
    protected void findWidget() {
        picturePage = (HackyViewPager)findViewById(R.id.act_cloud_picture_player_picturepage);
        topFunctionBar = (TopFunctionBar)findViewById(R.id.act_main_topfunctionbar);
        downloadBtn = (Button) findViewById(R.id.preview_pricture_bar_download_btn);
        PB_loading = (ProgressBar) findViewById(R.id.PB_loading);
        tv_filename = (TextView) findViewById(R.id.tv_filename);
        bt_collect = (Button) findViewById(R.id.bt_collect);
        tv_filename.setText(fileName);
        super.findWidget();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Current item in picture page
    // This variable is used to track page scrolling.
    int mCurPicItem = 0;

    @Override
    protected void initMember() {
        // Appends ".jpg" when ".JPG" appears nowhere in the name, in any case: "IMG001" becomes
        // "IMG001.jpg", while "a.JPG" stays as it is.
        fileName=getIntent().getStringExtra("file_name");
        if (!fileName.toUpperCase().contains(".JPG")){
            fileName +=".jpg";
        }
        DVRPath=getIntent().getStringExtra("file_path");
        Logd("---------fileName:" + fileName);
        setTitle(R.string.preview_pic);

        pageAdapter = new PictureViewPageAdapter(this);

        super.initMember();
    }

    @Override
    protected void initOther() {
        myFileUtils=FileUtils.getInstance();
        // Builds fileSet from the cache directory and hides the loading spinner only when the
        // current file is already cached.
        if(myFileUtils.externalIsExist()){
            File cacheList = new File(myFileUtils.getSDPATH() +"Aipro/cache/");
            if(!cacheList.exists()){
                cacheList.mkdirs();
            }
            fileSet = new HashSet<String>();
            File[] files = cacheList.listFiles();
            for(int i = 0;i<files.length;i++){
                fileSet.add(files[i].getName());
            }
            if(fileSet.contains(fileName)){
                PB_loading.setVisibility(View.GONE);
            }else{
                PB_loading.setVisibility(View.VISIBLE);
            }
        }
        // mySet holds upper-cased names of entries in the Aipro directory, so the download check
        // ignores case.
        FileUtils fileUtils =FileUtils.getInstance();
        if(fileUtils.externalIsExist()){
            File fp = new File(fileUtils.getSDPATH() +"Aipro/");
            if(!fp.exists()){
                fp.mkdirs();
            }
            File[] files = fp.listFiles();
            for(int i = 0;i<files.length;i++){
                mySet.add(files[i].getName().toUpperCase());
            }
        }
            // An already downloaded file also hides the spinner, even when it is not in the cache.
            if (mySet.contains(fileName.toUpperCase())) {
                downloadBtn.setBackgroundResource(R.drawable.download_sel);
                PB_loading.setVisibility(View.GONE);
            }else{
                downloadBtn.setBackgroundResource(R.drawable.download);
            }

          // Opens the "db" database and loads every Collect row into collectList, which
          // clickCollect keeps in step with inserts and deletes.
          db=new DaoMaster.DevOpenHelper(this,"db",null).getWritableDatabase();
           daoMaster=new DaoMaster(db);
           daoSession=daoMaster.newSession();
           collectDao=daoSession.getCollectDao();
           //得到所有的 收藏列表。用于更新数据
           collectList=collectDao.loadAll();
        // The loop never breaks; any row with a matching name selects the icon.
        for (Collect collect:collectList) {
            if (collect.getName().equals(fileName)){
                bt_collect.setBackgroundResource(R.drawable.collect_sel);
            }
        }
    }

    Set<String> mySet = new HashSet<String>();
    @Override
    protected void initWidget() {
        // A linear search sets mCurPicItem to the first list entry whose name equals
        // this.fileName; with no match it stays 0. The loop variable shadows the field.
        downloadBtn.setOnClickListener(new MyButtonListener());
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("fileName", fileName);
        int index=0;
        for (Map<String, Object> map:FileList.getInstance().getImageList()) {
            String fileName=(String)map.get("fileName");
            if (fileName.equals(this.fileName)){
                mCurPicItem=index;
                break;
            }
            index ++;
        }
        Logd("--------mCurPicItem:"+mCurPicItem);
        // With a limit of 1, at most three pages exist at once, so the download receiver can
        // update only the current page and its neighbours.
        picturePage.setOffscreenPageLimit(1);
        picturePage.setAdapter(pageAdapter);
        picturePage.setCurrentItem(mCurPicItem);
        // Swiping re-derives fileName and refreshes the name label, collect icon, download icon
        // and spinner for the new page.
        picturePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logd("--------------onPageSelected--------"+position);
                mCurPicItem = position;
                fileName = FileList.getInstance().getImageList().get(position).get("fileName").toString();
                tv_filename.setText(fileName);
                // The icon is reset first, because the loop below only ever sets the selected
                // state.
                bt_collect.setBackgroundResource(R.drawable.collect);
                //根据收藏列表更新收藏按钮
                for (Collect collect:collectList) {
                    if (collect.getName().equals(fileName)){
                        bt_collect.setBackgroundResource(R.drawable.collect_sel);
                    }
                }
                if(mySet.contains(fileName.toUpperCase())){
                    downloadBtn.setBackgroundResource(R.drawable.download_sel);
                }else{
                    downloadBtn.setBackgroundResource(R.drawable.download);
                }
                // fileSet is matched by exact case, unlike mySet.
                if(fileSet.contains(fileName)){
                    PB_loading.setVisibility(View.GONE);
                }else{
                    PB_loading.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        topFunctionBar.setResponse( this);
        super.initWidget();
    }
    /**
     * getCount reads the shared list on every call, so the pager always reflects that list's
     * current size.
     */
    public class PictureViewPageAdapter extends PagerAdapter {

        Context mcontext;
        public PictureViewPageAdapter(Context context){
            mcontext = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * PagerAdapter's ViewGroup overload delegates to this View overload, so this override is
         * the one the pager reaches.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            Logd("150402 -- instantiateItem -- position = " + position);

            return initData(container,position);
        }

        /**
         * Each time an uncached page is instantiated, a new download starts. Swiping back and
         * forth before the completion broadcast arrives can start repeat downloads of the same
         * file.
         */
        private Object initData(View container,final int position){
            final String fileName = FileList.getInstance().getImageList().get(position).get("fileName").toString();
            PhotoView image = new PhotoView(PreviewPicture.this);
            // This id is what the download receiver looks up with findViewById(pos).
            image.setId(position);
            if(fileSet.contains(fileName)){
                image.setImageBitmap(UtilAssist.getLoacalBitmap(FileSystemManager.getInstance().getFileDownCacheDirectory() +fileName));
            }else{
                Bitmap bitmapInCache = ThumbnailCache.getInstance().getThumbFromCache(fileName);
                if(bitmapInCache != null){

                    image.setImageBitmap(bitmapInCache);
                }
                List<FileNode> nodeSet = new ArrayList<FileNode>();
                try {
                    nodeSet.add(new FileNode(fileName));
                } catch (FileBrowserModel.ModelException e) {
                    e.printStackTrace();
                }
                String url = "http://" + Application.DVR_IP+DVRPath+fileName;
                DownloadTask downloadTask = null;
                try {
                    downloadTask = new DownloadTask(mcontext, nodeSet, 1, null, true, false);
                    // Both callbacks are empty; completion reaches the page only through the
                    // broadcasts handled above.
                    downloadTask.setOnDataFinishedListener(new OnDataFinishedListener() {
                        @Override
                        public void onDataFailed() {

                        }

                        @Override
                        public void onDataSuccessfully(Object result) {

                        }
                    });
                    downloadTask.execute(new URL(url));

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }
            // The image is centred inside a full-size RelativeLayout, and that layout is the key
            // object for the page. isViewFromObject compares it by identity, and destroyItem
            // removes it from the pager.
            RelativeLayout layout = new RelativeLayout(mcontext);
            RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            RelativeLayout.LayoutParams lpParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lpParent.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(image, lpParent);
            ((ViewPager)container).addView(layout, 0, rl_params);
            return layout;
        }
        @Override
        public int getCount() {
            return FileList.getInstance().getImageList().size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.preview_picture;
    }

    @Override
    public void onClickMore(boolean isMore) {

    }

    @Override
    public void onClickChooseBtn() {

    }

    @Override
    public void onClickFunctionBtn() {

    }

    /**
     * Finishing without setResult returns RESULT_CANCELED, so the caller keeps its list as it was.
     */
    @Override
    public void onClickBack() {
        finish();
    }

    @Override
    public Object getClassInstance() {
        return this;
    }
}
