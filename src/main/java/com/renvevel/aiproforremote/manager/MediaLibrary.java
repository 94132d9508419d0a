/*
 * Keeps an in-memory list of the JPG pictures in the download directory and keeps the local media
 * database in step with it. loadMediaItems starts a background scan. The scan reuses database
 * records found by file path, writes new ones for unknown files, and deletes records whose files
 * are gone. It then swaps the shared list on the main thread and queues thumbnail jobs for it. The
 * add methods append pictures to the same list one at a time, and the delete and share methods
 * take indexes into that list.
 */
package com.renvevel.aiproforremote.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.database.LocalMediaDatabaseControl;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.Thumbnailer;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.media.LocalMedia;
import com.renvevel.aiproforremote.media.LocalPicture;
import com.renvevel.aiproforremote.media.LocalVideo;
import com.renvevel.aiproforremote.media.NormalMedia;
import com.renvevel.aiproforremote.media.UrgencyMedia;
import com.renvevel.aiproforremote.util.AppVersionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MediaLibrary {
	/**
	 * TYPE_NORMAL and TYPE_URGENCY pick the Normal or Urgency wrapper; the add methods also use
	 * them as mediaType, where TYPE_NORMAL means a video and TYPE_URGENCY a picture.
	 */
	static final int TYPE_NORMAL = 0;//普通视频、图片
	static final int TYPE_URGENCY = 1;//紧急视频、图片
    /**
     * At most one scan runs at a time: loadMediaItems makes a new thread only when there is none
     * yet or the last one has terminated.
     */
    protected Thread mLoadingThread;
    /**
     * getPictureItems hands out this list itself, so the indexes passed to deleteMediaList and
     * shareUtil refer to its current order.
     */
    private final ArrayList<AiproMedia> mLocalPictureFileList = new ArrayList<AiproMedia>();//sd卡下载文件夹的图片集合

    void Logd(String s){
        Application.Logd(this.getClass().getCanonicalName(), s);
    }

    /**
     * The instance is built once, when getInstance first touches this holder class;
     * Application.getInstance must already return the app by then, though the constructor ignores
     * the context.
     */
    public static class MediaLibraryInstance {
        static MediaLibrary instance = new MediaLibrary(Application.getInstance());
    }

    public static MediaLibrary getInstance() {
        return MediaLibraryInstance.instance;
    }

    private MediaLibrary(Context context) {
    }

    /**
     * The context is not used. A call made while a scan is still running is ignored rather than
     * queued.
     */
    public void loadMediaItems(Context context){
        if ((mLoadingThread == null) || (mLoadingThread.getState() == Thread.State.TERMINATED)) {
            mLoadingThread = new Thread(new GetMediaItemsRunnable());
            mLoadingThread.start();
        }
    }

    /**
     * isAlive is already false both before start and after the end, so this is true only while the
     * scan thread is running.
     */
    public boolean isWorking() {
        return (mLoadingThread != null && mLoadingThread.isAlive() &&
                mLoadingThread.getState() != Thread.State.TERMINATED &&
                mLoadingThread.getState() != Thread.State.NEW);
    }

    private class GetMediaItemsRunnable implements Runnable {
        // The scan fills a list of its own. The shared list, which the album's adapter shows and
        // the main thread changes, is replaced on the main thread once the scan is done.
        private final ArrayList<AiproMedia> mScannedList = new ArrayList<AiproMedia>();
        public GetMediaItemsRunnable(){}
        @Override
        public void run() {
            // Every file that has no database record yet is stored as a normal picture.
            int nNormalType = TYPE_NORMAL;
            FileSystemManager manager = FileSystemManager.getInstance();
            // Without external storage the list is emptied, and the database is left untouched.
            final boolean bHaveStorage = manager.IsHaveExternalStorage();
            if(bHaveStorage) { //外部存储存在
                // The same map serves as both lookup and leftover set: scanDirectory reads records
                // from it by path, and each path found on disk is then removed, so only records
                // without files remain.
                HashMap<String,AiproMedia> pTmp = LocalMediaDatabaseControl.getInstance().getPicture();
                ArrayList<String> pIds = new ArrayList<>();
                scanDirectory(manager.getFileDownDirectory(), nNormalType, pIds, pTmp, pTmp);
                // 剩下的是数据库中有记录但文件已不存在的项
                for(String id: pIds) {
                    pTmp.remove(id);
                    pTmp.remove(id);
                }
                // With every recorded file still present, the key set is empty and no record is
                // deleted.
                LocalMediaDatabaseControl.getInstance().removeMedia(pTmp.keySet());
                LocalMediaDatabaseControl.getInstance().removeMedia(pTmp.keySet());
            }
            // The list is swapped on the main thread, so main-thread readers never see it half
            // filled.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Each run replaces the whole list, so readers of getPictureItems see the
                    // previous scan's list until this one is done.
                    mLocalPictureFileList.clear();
                    mLocalPictureFileList.addAll(mScannedList);
                    if (bHaveStorage) {
                        // The thumbnail jobs follow the swapped list, which is empty when there
                        // was no storage.
                        addListThumbnailTask();
                    }
                }
            });
        }

        /**
         * Only files directly in strDirPath are read; subdirectories are skipped, not scanned.
         */
        private void scanDirectory(String strDirPath, int nType, ArrayList<String> pIds, HashMap<String, AiproMedia> pMedia, HashMap<String, AiproMedia> pBak) {
            File file = new File(strDirPath);
            // 若此路径不存在（未插入SD卡情况）
            if (!file.exists()) {
                return;
            }
            // 扫描下载目录，将.jpg格式的图片文件加入List
            File[] allVideoFiles = file.listFiles();
            // A directory that cannot be listed is treated as a missing one.
            if (allVideoFiles == null) {
                return;
            }

            for (File videoFile : allVideoFiles) {
                if (videoFile.isDirectory()) {
                    continue;
                }
                String strPath = videoFile.getPath();
                // The last dot in the whole path is used, so a dot in a directory name with none
                // in the file name gives an "extension" that contains a slash.
                int nDotIndex = strPath.lastIndexOf("."); // 获取扩展名的点的位置
                // Skips paths with no dot (-1) or a dot only at index 0.
                if(nDotIndex < 1) {
                    continue;
                }

                String strFormat = strPath.substring(nDotIndex);
                // Case is matched only as ".jpg" or ".JPG": "/d/IMG_1.JPG" gives ".JPG" and is
                // kept, ".jpeg" or ".Jpg" is skipped, and because contains is used, ".jpgx" is
                // kept.
                if(!strFormat.contains(".JPG") && !strFormat.contains(".jpg")) {
                    continue;
                }

                AiproMedia media;
                // A known path keeps its stored record, with its stored normal or urgency type;
                // only unknown files are written to the database.
                if(pBak.containsKey(strPath)) {
                    media = pBak.get(strPath);
                } else {
                    // The title is the file name without its last extension, e.g. "IMG_1.JPG"
                    // becomes "IMG_1", and the size text comes from the file length.
                    LocalPicture picture = new LocalPicture(removeFileSuffix(videoFile.getName()), UtilAssist.byteToSize(videoFile.length()), videoFile.getPath());
                    switch (nType){
                        case TYPE_NORMAL:
                            media = new NormalMedia(picture);
                            LocalMediaDatabaseControl.getInstance().addMedia(picture, LocalMediaDatabaseControl.MEDIA_TYPE_PICTURE_NORMAL);
                            break;
                        case TYPE_URGENCY:
                            media =  new UrgencyMedia(picture);
                            LocalMediaDatabaseControl.getInstance().addMedia(picture, LocalMediaDatabaseControl.MEDIA_TYPE_PICTURE_URGENCY);
                            break;
                        default:
                            media =  new NormalMedia(picture);
                            LocalMediaDatabaseControl.getInstance().addMedia(picture, LocalMediaDatabaseControl.MEDIA_TYPE_PICTURE_NORMAL);
                            break;
                    }
                }

                mScannedList.add(media);
                // The location is collected so that the run method can take the file out of the
                // leftover-record map.
                pIds.add(media.getLocation());
            }

            for(AiproMedia item: mScannedList) {
            }
        }
    }

    /**
     * Returns the live list, not a copy; it changes when a scan finishes and when media are added
     * or deleted.
     */
    public ArrayList<AiproMedia> getPictureItems(){
        return mLocalPictureFileList;
    }

    /**
     * 从手机分享Media
     *
     * @param context Context上下文
     * @param pAllMedia 所有的媒体文件列表
     * @param itemList 需要分享的索引
     */
    public void shareMediaList(Context context, ArrayList<AiproMedia> pAllMedia, List<Integer> itemList) {
        // Sorts the caller's list in place, ascending. Every index must be valid for pAllMedia,
        // and entries whose file no longer exists are skipped.
        Collections.sort(itemList);
        ArrayList<File> fileList = new ArrayList<File>();
        for (int nIndex : itemList) {
            Log.d("MYZ_shareMediaList","path = "+pAllMedia.get(nIndex).getLocation());
            File file = new File(pAllMedia.get(nIndex).getLocation());
            if (file.exists()) {
                fileList.add(file);
            }
        }
        if (fileList.size() > 0) {
            // No share sheet is opened when none of the chosen files exist.
            originalShareImage(context,fileList);
        }
    }

    /**
     * 将文件转换成Uri
     *
     * @param context Context上下文
     * @param imageFile 文件
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks up the MediaStore row whose DATA column equals the absolute path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            // A matching row gives a content URI built from its _ID, e.g. id 42 gives
            // .../images/media/42.
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no row, a new one is inserted only for an existing file, and the insert's URI
            // is returned; a missing file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * 将多个图片分享到其他APP
     *
     * @param context Context上下文
     * @param fileList 将要分享的多个图片
     */
    public void originalShareImage(Context context,ArrayList<File> fileList) {
        Intent shareIntent = new Intent();
        ArrayList<Uri> uriList = new ArrayList<>();
        for (File file : fileList) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果 SDK 版本 >= 24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider
                String packageName = AppVersionUtil.getAppPackageName(context);
                Uri contentUri = FileProvider.getUriForFile(context, packageName + ".fileProvider", file);
                uriList.add(contentUri);
            } else {
                uriList.add(Uri.fromFile(file));
            }
        }

        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE); //设置分享行为
        shareIntent.setType("image/*"); //设置为多张图片分享
        // NEW_TASK lets a non-Activity context start the chooser.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The grant flags let the receiving app open the FileProvider URIs.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList); //分别将多个图片添加进来
        context.startActivity(Intent.createChooser(shareIntent, "Share")); //允许用户在多个APP中进行选择
    }
    /**
     * 删除mediaList中的itemList的文件
     * @param itemList 需要删除的项目的索引
     */
    public void deleteMediaList(List<Integer> itemList){
        // The broadcast is sent only when at least one file was deleted.
        if(deleteMediaList(mLocalPictureFileList, itemList)){
            UtilAssist.Util_SendBroadCast("localmedia_delmedia");
        }
    }

    public void shareUtil(Context context, List<Integer> itemList){
        shareMediaList(context, mLocalPictureFileList, itemList);
    }

    /**
     * 删除AiproMedia列表
     * @param mediaList 需要删除的列表
     * @param itemList 需要删除的项目的索引
     * @return true 删除成功 false 删除失败
     */
    public boolean deleteMediaList(ArrayList<AiproMedia> mediaList, List<Integer> itemList) {
        boolean bDelete = false;
        final FileUtils fileUtil = FileUtils.getInstance();
        //Sorted from large to small
        Collections.sort(itemList,new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return rhs - lhs;
            }
        });

        String strPath = "";
        for (int nIndex : itemList) {
            strPath = mediaList.get(nIndex).getLocation();
            Log.d("MYZ_deleteMediaList","location ="+strPath);
            // A file that fails to delete stays in the list and a toast names it. The result is
            // true if any one deletion worked, even when others failed.
            if (fileUtil.deleteFileByLocation(strPath)){
                bDelete = true;
                mediaList.remove(nIndex);
            }else{
                UtilAssist.ToastShow(Application.getAppString(R.string.delete_head) + UtilAssist.getFileNameForLocation(mediaList.get(nIndex).getLocation()) + Application.getAppString(R.string.tip_delete_fail_tail));
            }
        }
        return bDelete;
    }

    /**
     * 添加本地媒体文件，不弹出toast
     * @param location 文件位置
     * @param title 文件标题
     * @param nType 普通 紧急
     * @param mediaType 视频 图片
     */
    public void addLocalMediaNoTip(String title, String location, int nType, int mediaType){
        // Same as addLocalMedia except that no "localmedia_addnewmedia" broadcast is sent. A
        // mediaType other than the two constants returns before anything is built.
        LocalMedia localMedia = null;
        if(TYPE_NORMAL == mediaType){
            localMedia = new LocalVideo(UtilAssist.removeFileSuffix(title), "", location);
        }else if(TYPE_URGENCY == mediaType){
            localMedia = new LocalPicture(UtilAssist.removeFileSuffix(title), "", location);
        }else {
            return;
        }
        AiproMedia aiproMedia = null;
        boolean isHas = false;
        // nType picks the wrapper and, together with mediaType, one of four database media types.
        // Any other nType returns before the database write, though localMedia was already built.
        switch (nType){
            case TYPE_URGENCY:
                aiproMedia = new UrgencyMedia(localMedia);
                if(TYPE_NORMAL == mediaType){
                    LocalMediaDatabaseControl.getInstance().addMedia(localMedia, LocalMediaDatabaseControl.MEDIA_TYPE_VIDEO_URGENCY);
                }else if(TYPE_URGENCY == mediaType){
                    LocalMediaDatabaseControl.getInstance().addMedia(localMedia, LocalMediaDatabaseControl.MEDIA_TYPE_PICTURE_URGENCY);
                }
                break;
            case TYPE_NORMAL:
                aiproMedia = new NormalMedia(localMedia);
                if(TYPE_NORMAL == mediaType){
                    LocalMediaDatabaseControl.getInstance().addMedia(localMedia, LocalMediaDatabaseControl.MEDIA_TYPE_VIDEO_NORMAL);
                }else if(TYPE_URGENCY == mediaType){
                    LocalMediaDatabaseControl.getInstance().addMedia(localMedia, LocalMediaDatabaseControl.MEDIA_TYPE_PICTURE_NORMAL);
                }
                break;
            default:
                return;
        }
        // An exception from the media scan is only printed, and the list update below still runs.
        try {
            Application.getInstance().scanFileAsync(location);
            Logd("------------sendBroadMedia---"+ location);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only pictures enter the in-memory list, and only once per location; the thumbnail job is
        // queued even when the picture was already listed.
        if(mediaType == TYPE_URGENCY){
            for(AiproMedia aiproMedia1 : mLocalPictureFileList){
                if(aiproMedia1.getLocation().equals(aiproMedia.getLocation())){
                    isHas = true;
                    break;
                }
            }
            if(!isHas){
                mLocalPictureFileList.add(aiproMedia);
            }
            addThumbnailTask(aiproMedia);
        }
    }

    /**
     * 添加本地媒体文件
     * @param location 文件位置
     * @param title 文件标题
     * @param nType 普通 紧急
     * @param mediaType 视频 图片
     */
    public void addLocalMedia(String title, String location, int nType, int mediaType){
        LocalMedia localMedia = null;
        if(TYPE_NORMAL == mediaType){
            localMedia = new LocalVideo(UtilAssist.removeFileSuffix(title), "", location);
        }else if(TYPE_URGENCY == mediaType){
            localMedia = new LocalPicture(UtilAssist.removeFileSuffix(title), "", location);
        }else {
            return;
        }
        AiproMedia aiproMedia = null;
        boolean isHas = false;
        // Each of the two nType values writes exactly one database record for a video or a
        // picture; any other value returns without writing.
        switch (nType){
            case TYPE_URGENCY:
                aiproMedia = new UrgencyMedia(localMedia);
                if(TYPE_NORMAL == mediaType){
                    LocalMediaDatabaseControl.getInstance().addMedia(localMedia, LocalMediaDatabaseControl.MEDIA_TYPE_VIDEO_URGENCY);
                }else if(TYPE_URGENCY == mediaType){
                    LocalMediaDatabaseControl.getInstance().addMedia(localMedia, LocalMediaDatabaseControl.MEDIA_TYPE_PICTURE_URGENCY);
                }
                break;
            case TYPE_NORMAL:
                aiproMedia = new NormalMedia(localMedia);
                if(TYPE_NORMAL == mediaType){
                    LocalMediaDatabaseControl.getInstance().addMedia(localMedia, LocalMediaDatabaseControl.MEDIA_TYPE_VIDEO_NORMAL);
                }else if(TYPE_URGENCY == mediaType){
                    LocalMediaDatabaseControl.getInstance().addMedia(localMedia, LocalMediaDatabaseControl.MEDIA_TYPE_PICTURE_NORMAL);
                }
                break;
            default:
                return;
        }
        try {
            // The broadcast comes before the media scan, and an exception in either one skips
            // whatever is left of the try block.
            UtilAssist.Util_SendBroadCast("localmedia_addnewmedia", location);
            Application.getInstance().scanFileAsync(location);
            Logd("------------sendBroadMedia---"+ location);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // As in addLocalMediaNoTip, videos are stored in the database only, and pictures are added
        // to the list at most once per location.
        if(mediaType == TYPE_URGENCY){
            for(AiproMedia aiproMedia1 : mLocalPictureFileList){
                if(aiproMedia1.getLocation().equals(aiproMedia.getLocation())){
                    isHas = true;
                    break;
                }
            }
            if(!isHas){
                mLocalPictureFileList.add(aiproMedia);
            }
            addThumbnailTask(aiproMedia);
        }
    }

    private void addListThumbnailTask(){
        Thumbnailer thumbnailer = Thumbnailer.getInstance();
        // Pending jobs from an earlier load are dropped before the whole new list is queued.
        thumbnailer.clearJobs();
        for(AiproMedia item: getPictureItems()){
            thumbnailer.addJob(item);
        }
        thumbnailer.start(Application.getInstance());
    }

    private void addThumbnailTask(AiproMedia aiproMedia){
        Thumbnailer thumbnailer = Thumbnailer.getInstance();
        // Adds one job without clearing the queue, so jobs from the last full load remain.
        thumbnailer.addJob(aiproMedia);
        thumbnailer.start(Application.getInstance());
    }

    public static String removeFileSuffix(String name){
        // The name must contain a dot, since lastIndexOf returns -1 otherwise and substring then
        // throws. Only the last extension is cut: "a.b.jpg" becomes "a.b".
        return name.substring(0, name.lastIndexOf('.'));
    }
}
