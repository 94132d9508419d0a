/*
 * Holds the app-wide state for remote devices: the device status list, the index of the current
 * device (kept in shared preferences), a network-linked flag that sends login or logout broadcasts
 * when set, and per-device GPS handler registrations. The singleton's constructor opens the local
 * greenDAO database and gets the file-upload DAO. showShareDialog asks for a description and
 * passes it to shareFile, which shows a progress dialog and counts the upload only while linked.
 */
package com.renvevel.aiproforremote.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.EditText;

import com.renvevel.aiproforcloud.networklibrary.DeviceStatusInfo;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.SharedPreferenceManager;
import com.renvevel.aiproforremote.function.UtilAssist;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.FileUploadDao;

import java.io.File;
import java.util.ArrayList;

public class RemoteManager {
    private static final String TAG = "AiproForCloud-RemoteManger";

    /**
     * setDeviceStatusInfoList stores the caller's list object itself, so later clears here also
     * empty the caller's list.
     */
    private ArrayList<DeviceStatusInfo> deviceStatusInfoList = new ArrayList<DeviceStatusInfo>();

    private static final int SIZE_ZERO = 0;
    private static final int DEFAULT_NO = -1;
    /**
     * Index into deviceStatusInfoList; DEFAULT_NO (-1) means no current device.
     */
    private int currentDeviceNo = DEFAULT_NO;

    // GPS的handler列表
    private ArrayList<HandlerWithDeviceId> GPSInfoHandlerWithDeviceIdList = new ArrayList<>();
    /**
     * Inner, non-static class, so each pair also holds a reference to this manager; removal
     * matches the handler by identity and the ID by equals.
     */
    public class HandlerWithDeviceId {
        String strDevID;
        Handler handler;
        public HandlerWithDeviceId(Handler handler, String deviecId) {
            this.handler = handler;
            this.strDevID = deviecId;
        }
    }

    // 是否打开转码相关文件成功
    protected boolean isOpenSubtitleFileSuccess;
    /**
     * Static counters, reset to 0 when the singleton is built. shareFile raises uploadTotalCount,
     * and this class only resets hasUploadCount.
     */
    public static int uploadTotalCount;
    public static int hasUploadCount;
    // 是否网络已连接
    private boolean isNetworkLinked;
    /**
     * Replaced by a new dialog on each shareFile call.
     */
    public ProgressDialog dialogHint;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private FileUploadDao fileUploadDao;
    /**
     * The instance, and with it the database, is opened on the first getInstance call, on whatever
     * thread makes it.
     */
    public static class RemoteManagerProduce {
        public final static RemoteManager instance = new RemoteManager();
    }

    private RemoteManager(){
        // Opens or creates the database file named "db", with no cursor factory; the session and
        // DAO below depend on it.
        db = new DaoMaster.DevOpenHelper(Application.getInstance(), "db", null).getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        fileUploadDao = daoSession.getFileUploadDao();
        uploadTotalCount = 0;
        hasUploadCount = 0;
    }

    public static RemoteManager getInstance() {
        return RemoteManagerProduce.instance;
    }

    public static void Logd(String s){
        Application.Logd(TAG, s);
    }

    public enum CallBackFail{
        // 连接网络
        FAILUE_FUNCTION_STARTNETWORK,
        // 关闭网络
        FAILUE_FUNCTION_CLOSENETWORK,
        // 取消报警
        FAILUE_FUNCTION_CANCELALARMINFO,
        // 获取设备状态
        FAILUE_FUNCTION_GETDEVICESTATUS,
        // 开始实时视频
        FAILUE_FUNCTION_START_REALTIMEMONITORVIDEOSTREAM,
        // 关闭实时视频
        FAILUE_FUNCTION_STOP_REALTIMEMONITORVIDEOSTREAM,
        // 下载视频
        FAILUE_FUNCTION_DOWNLOADVIDEO,
        // 上传文件
        FAILUE_FUNCTION_UPLOADFILE,
        // 打开GPS信息
        FAILUE_FUNCTION_OPENGPSINFO,
        // 关闭GPS信息
        FAILUE_FUNCTION_CLOSEGPSINFO,
        // 抓拍
        FAILUE_FUNCTION_SNAPSHOT
    }

     /**
     * 获取网络是否连接
     *
     * @return boolean 网络是否连接的标志
     */
    public boolean isNetworkLinked() {
        return isNetworkLinked;
    }

    /**
     * 获取设备状态信息列表
     *
     * @return ArrayList<DeviceStatusInfo> 存放所有的产品的状态
     */
    public ArrayList<DeviceStatusInfo> getDeviceStatusInfoList() {
        return deviceStatusInfoList;
    }

    public void setDeviceStatusInfoList(ArrayList<DeviceStatusInfo> deviceStatusInfoList) {
        this.deviceStatusInfoList = deviceStatusInfoList;
    }

    /**
     * 设置网络是否连接，并发送对应的广播
     *
     * @param isNetworkLinked boolean 网络是否连接的标志
     */
    public void setNetworkLinked(boolean isNetworkLinked) {
        // Sets the flag and sends a login or logout broadcast on every call, even when the value
        // is unchanged.
        Logd("150401 -- setNetworkLinked -- isNetworkLinked = " + isNetworkLinked);
        this.isNetworkLinked = isNetworkLinked;
        if(isNetworkLinked) {
            UtilAssist.Util_SendBroadCast("aiproforcloud_remote_login");
        } else {
            UtilAssist.Util_SendBroadCast("aiproforcloud_remote_logout");
            // Logging out empties the device list but leaves currentDeviceNo as it is;
            // getCurrentDeviceStatusInfo then returns null through its size check.
            deviceStatusInfoList.clear();
        }
    }

    /**
     * 清除所有设备信息
     */
    public void clearDeviceStatusInfo() {
        deviceStatusInfoList.clear();
    }

    /**
     * 获取当前正在操作的云产品序列id
     * @return int 当前正在操作的云产品序列id
     */
    public int getCurrentDeviceNo() {
        return currentDeviceNo;
    }

    /**
     * 设置当前正在操作的云产品序列id
     * @param currentDeviceNo 当前正在操作的云产品序列id
     */
    public void setCurrentDeviceNo(int currentDeviceNo) {
        // The value is not range-checked, and each call persists it and broadcasts, even for an
        // unchanged number.
        this.currentDeviceNo = currentDeviceNo;
        SharedPreferenceManager.getInstance().recordDefaultPlayProductNumber(currentDeviceNo);
        UtilAssist.Util_SendBroadCast("aiproforcloud_device_number_update");
    }

    /**
     * 初始化当前操作序列id，如果云产品列表为空，则设为DEFAULT_NO，当数据大小超过存储的数据，
     * 则将其设为第一位
     */
    public void initCurrentDeviceNo( ) {
        // Worked cases: stored 3 with 2 devices becomes 0; any stored value with no devices
        // becomes -1; stored 1 with 2 devices is kept without being persisted or broadcast; stored
        // -1 with devices stays -1.
        currentDeviceNo = SharedPreferenceManager.getInstance().getDefaultPlayProductNumber();
        if(getDeviceStatusInfoList().size() == 0){
            setCurrentDeviceNo(DEFAULT_NO);
        }else if(currentDeviceNo >= getDeviceStatusInfoList().size()){
            setCurrentDeviceNo(0);
        }
    }

    /**
     * 获取当前操作的云产品信息对象
     *
     * @return DeviceStatusInfo 当前操作的云产品信息对象
     */
    public DeviceStatusInfo getCurrentDeviceStatusInfo() {
        // Gives null when no device is chosen or the index is past the list's end, e.g. after the
        // list shrank.
        if((currentDeviceNo != DEFAULT_NO) && deviceStatusInfoList.size() > currentDeviceNo) {
            return deviceStatusInfoList.get(currentDeviceNo);
        }
        return null;
    }

     /**
     * 网络注销，清除设备状态列表，GPS的handler列表
     */
    public void netWorkLogout() {
        // Unlike setNetworkLinked(false), this leaves the flag unchanged, sends no broadcast, and
        // also drops the GPS handlers.
        deviceStatusInfoList.clear();
        GPSInfoHandlerWithDeviceIdList.clear();
    }

    /**
     * 添加GPS的handler的与它对应的产品ID
     * @param handler GPS的handler
     * @param deviecId 产品ID
     */
    public void addGPSInfoHandler(Handler handler, String deviecId) {
        // Duplicates are not checked, so adding the same pair twice keeps two entries.
        GPSInfoHandlerWithDeviceIdList.add(new HandlerWithDeviceId(handler, deviecId));
    }

    /**
     * 删除GPS的handler的与它对应的产品ID
     * @param handler GPS的handler
     * @param deviceId 产品ID
     */
    public void removeGPSInfoHandler(Handler handler, String deviceId) {
        for (HandlerWithDeviceId item : GPSInfoHandlerWithDeviceIdList) {
            if(item.handler == handler && item.strDevID.equals(deviceId)){
                // Only the first matching entry is removed. The break right after the removal
                // stops the for-each loop from going on over a changed list, which would throw
                // ConcurrentModificationException.
                GPSInfoHandlerWithDeviceIdList.remove(item);
                break;
            }
        }
    }

    /**
     * 清空全部的GPS的handler列表
     */
    public void removeGPSInfoHandlerAll() {
        GPSInfoHandlerWithDeviceIdList.clear();
    }

    /**
     * 添加新设备的信息
     * @param strDevID 产品ID
     */
    public void addDeviceStatusInfo(String strDevID) {
        // No duplicate-ID check is made.
        deviceStatusInfoList.add(new DeviceStatusInfo(strDevID));
    }

    /**
     * 删除指定位置的云产品信息
     * @param indexOf 指定位置
     */
    public void removeDeviceStatus(final int indexOf){
        // indexOf must be in range. The removal goes by ID, so with duplicate IDs the first entry
        // with that ID is removed, which may not be the one at indexOf.
        removeDeviceStatus(deviceStatusInfoList.get(indexOf).strDevID);
    }

    /**
     * 删除云产品信息
     * @param strDevID 指定产品ID
     */
    public void removeDeviceStatus(final String strDevID) {
        DeviceStatusInfo deviceStatusInfo = null;
        for (DeviceStatusInfo item : deviceStatusInfoList) {
            if(item.strDevID.equals(strDevID)){
                deviceStatusInfo = item;
                break;
            }
        }
        // An unknown ID leaves the list unchanged.
        if(deviceStatusInfo != null) {
            deviceStatusInfoList.remove(deviceStatusInfo);
        }
    }

    /**
     * 关闭网络
     */
    public void closeNetwork() {
        Logd("150401 -- closeNetwork");
    }

    /**
     * 显示设备
     */
    public void getDeviceStatus() {
        Logd("150401 -- getDeviceStatus");
    }

    /**
     * 显示车辆状态
     * @param strDevID 产品ID
     */
    public void getVehicleStatus(String strDevID) {
    }

    /**
     * 启动网络
     */
    public void startNetwork() {
    }


    /**
     * 实时监视视频流
     * @param DevID 设备ID
     * @param startOrStop 开始或停止
     */
    public void realtimeMonitorVideoStream(String DevID, int startOrStop) {
    }

    /**
     * 下载视频
     * @param strDevID 设备ID
     * @param nOffset 偏移
     * @param nStartOffset 开始偏移
     * @param nEndOffset 结束偏移
     * @param filename 视频名
     *
     */
    public void downloadVideo(String strDevID, int nOffset, int nStartOffset, int nEndOffset, String filename) {
    }
    /**
     * 取消报警
     * @param DevID 设备ID
     *
     */
    public void cancelAlarmInfo(String DevID, String strGuid) {
    }

    /**
     * 打开转码相关文件；文件不存在或存在时都标记为未成功
     * @param filePath String在外部存储器中，文件的路径
     *
     */
    protected void openSubtitleFile(String filePath, int index) {

        if(!new File(filePath).exists()) {
            isOpenSubtitleFileSuccess = false;
            return;
        }

        isOpenSubtitleFileSuccess = false;
        return;
    }

    /**
     * The context must be able to show a dialog. OK passes the typed text to shareFile, and Cancel
     * only closes the dialog.
     */
    public void showShareDialog(final ArrayList<String> filenames, final int fileType, final Context context) {
        final EditText et_share = new EditText(context);
        new AlertDialog.Builder(context).setTitle("分享描述")
                .setMessage("")
                .setView(et_share)
                .setPositiveButton(Application.getAppString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String input = et_share.getText().toString();
                Logd("shareMsg:" + input);
                shareFile(filenames, input, fileType, context);
                dialogInterface.dismiss();
            }
        })
                .setNegativeButton(Application.getAppString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        })
                .create()
                .show();
    }

    public void shareFile(final ArrayList<String> filenames, final String msg, final int fileType, final Context ctx) {
        {
        	// The dialog can be cancelled by the back key or a touch outside it.
        	dialogHint = new ProgressDialog(ctx);
        	dialogHint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialogHint.setCancelable(true);
            dialogHint.setCanceledOnTouchOutside(true);
            dialogHint.setIcon(R.drawable.ic_launcher);
            dialogHint.setTitle("分享到广场");
            // filenames must not be empty, since its first entry is shown as the message. The
            // dialog is shown whatever the network state, and closed again when it is not linked.
            dialogHint.setMessage(filenames.get(0));
            dialogHint.show();
        }
        if(isNetworkLinked){
            // The count grows by one per call, not per file.
            uploadTotalCount++;
            filenames.toString().replace("[", "").replace("]", "").replace(" ", "");
        }else{
            // With no network link, the dialog just shown is closed again and a toast is shown
            // instead.
            dialogHint.dismiss();
            Application.showToast(R.string.tip_not_linked);
        }
    }
}
