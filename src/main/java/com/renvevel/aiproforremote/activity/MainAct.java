/*
 * Hosts the app's main screen. A bottom navigation bar switches fragments through
 * MainFragmentManager, and a top function bar sends its callbacks to this activity. Setup is split
 * across initMember, findWidget, initWidget and initOther, which build the receivers, fragment
 * manager, timer and file database that later callbacks share. Broadcasts drive most of the work:
 * one receiver, registered in onResume and removed in onPause, parses record-file lists and UDP
 * checksum text, while another, registered in initMember and removed in onDestroy, relays
 * device-update progress to iCallbackUpdateComplete. listentHotSpot polls the ARP table until a
 * hotspot client IP is found, and onDestroy ends the whole process.
 */
package com.renvevel.aiproforremote.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.appinterface.BottomNavigationBarInterface;
import com.renvevel.aiproforremote.appinterface.ICallbackUpdateComplete;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.factory.MainFragmentFactory;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.FileDb;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.function.WifiAdmin2;
import com.renvevel.aiproforremote.manager.CommandSocket;
import com.renvevel.aiproforremote.manager.MainFragmentManager;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.renvevel.aiproforremote.util.StringUtil;
import com.renvevel.aiproforremote.widget.BottomNavigationBar;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.renvevel.aiproforremote.wifi.WifiApAdmin;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

public class MainAct extends BaseActivity implements TopFunctionBarInterface, BottomNavigationBarInterface,
        MainFragmentManagerInterface {

    /**
     * Created in initMember; initWidget binds it to the fragment container, and each bottom-bar
     * tap asks it to show the fragment chosen by a MainFragmentFactory constant.
     */
    public MainFragmentManager mainFragmentManager;

    /**
     * Static reference to the latest MainAct, set in onCreate and handed out by getAppContext; it
     * holds the activity itself, not the application context.
     */
    private static Context mContext;
    public static Boolean doHeart = true;
    private boolean isShow = true;
    /**
     * Time in milliseconds of the last back press that only showed the exit toast; it starts at 0,
     * so the first press always counts as the first of a pair.
     */
    private long firstTime = 0;

    /**
     * Tears down app-wide state in order: it stops the application's timers, turns the Wi-Fi
     * hotspot off through WifiApAdmin, then calls System.exit(0), which ends the whole process
     * rather than just this activity.
     */
    private void exit()
    {
        Application.getInstance().timerDestory();
        // 关闭 wifi 热点
        WifiApAdmin wifiAp = new WifiApAdmin(this);
        wifiAp.stratWifiAp(false, null);
        System.exit(0);
    }

    /**
     * 提示是否取消正在上传的文件
     */
    public void showCancelDialog() {
        // Builds and shows the dialog in one chain; the confirm listener and the cancel listener
        // below both only dismiss it.
        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setTitle("")
                .setMessage("是否取消正在上传的文件")
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int

                                    which) {

                                dialog.dismiss();

                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int
                                    which) {

                                dialog.dismiss();

                            }
                        })
                .create().show();

    }


    /**
     * Unregisters the receiver that onResume registered, so it receives only while the activity is
     * in the foreground; the two calls must stay paired, because unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        /*-----当不用的时候删除，WiFi监听广播 ----*/
        unregisterReceiver(broadcastReciverForMainAct);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //****强制应用只进行竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        /** 创建文件存储目录 */
        mContext = this;
        // The update folder is made under the path FileUtils reports as the SD root, and mkdirs
        // also creates any missing parent folders.
        File dir = new File(FileUtils.getInstance().getSDPATH() + "NCPBDVR/Update/");
        if(!dir.exists()){
            Log.i("APP_File", "Create File");
            dir.mkdirs();
            Log.i("APP_File", "make dirFinish");
        }


        /**
         *  通过 文件判断用户身份
         */

        String visitor_name = Application.getVisitor_Identity();
        // The visitor identity keeps the value Application already holds unless visitor.txt yields
        // a non-null value; the file is read twice, once to test and once to store.
        if(com.renvevel.aiproforremote.util.FileUtils.getFile("visitor.txt") != null)
        {
            visitor_name = com.renvevel.aiproforremote.util.FileUtils.getFile("visitor.txt");
            Application.setVisitor_Identity(visitor_name);
        }
        Log.i("APP_visitor","visitor onCreate = " + visitor_name);
        try
        {
            // Any exception while creating the Wi-Fi lock is only printed, and startup continues.
            WifiAdmin2.getInstance().creatWifiLock();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Two back presses within 2000 ms are needed to leave. With a press at 10000 ms, firstTime
     * becomes 10000 and a toast shows; a second press at 11500 ms gives 1500, which is not over
     * 2000, so finish runs, while one at 12500 ms gives 2500 and only shows the toast again.
     */
    @Override
    public void onBackPressed()
    {
        long secondTime = System.currentTimeMillis();
        if(secondTime - firstTime > 2000){
            /** 两次按键间隔大于2秒时只提示，否则退出 */
            Toast.makeText(MainAct.this, R.string.exit_app, Toast.LENGTH_SHORT).show();
            firstTime = secondTime;
        }else{
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logd("-----------onActivityResult------");
    }

    /**
     * Builds one filter from two IntentFilterFactory calls, passing the first call's filter into
     * the second, and registers the receiver with Application.BROADCAST_PERMISSION, so only
     * senders that hold that permission reach it.
     */
    protected void onResume() {
        /*--- 添加WiFi监听广播 ----*/
        IntentFilter intentFilter = IntentFilterFactory.getIntentFilter(IntentFilterFactory.INTENTFILTER_LOCALFILE_CHANGE);
        IntentFilterFactory.getIntentFilter(IntentFilterFactory.INTENTFILTER_RECORDFILE, intentFilter);
        registerReceiver(broadcastReciverForMainAct, intentFilter, Application.BROADCAST_PERMISSION, null);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Undoes what initMember set up: both receivers are unregistered and the hotspot timer is
     * cancelled when present. Then exit shuts the process down.
     */
    @Override
    protected void onDestroy() {
        Logd("-------MainAct is ondestory");
        unregisterReceiver(broadcastReceiverForUpdateDVR);
        Application.getInstance().unregisterReceiver(mHomeKeyEventReceiver);
        if (timerToGetHotWifiIP != null) {
            timerToGetHotWifiIP.cancel();
        }
        exit();
        super.onDestroy();
    }


    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and reads its reason extra to tell a home-key press
     * from a recent-apps press.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver()
    {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            //监测系统事件,获取Action
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
            {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY))
                {
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG))
                {
                }
            }
        }
    };

    /**
     * 初始化其他变量
     */
    protected void initMember() {

        // Creates both receivers first. broadcastReceiverForUpdateDVR is registered right here for
        // the update_device, push_loading and push_max_value actions, while
        // broadcastReciverForMainAct is only created here so that onResume can register it.
        broadcastReciverForMainAct = new BroadcastReceiverForMainAct();
        broadcastReceiverForUpdateDVR = new BroadcastReceiverForUpdateDVR();

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("update_device");
        intentFilter1.addAction("push_loading");
        intentFilter1.addAction("push_max_value");
        registerReceiver(broadcastReceiverForUpdateDVR, intentFilter1, Application.BROADCAST_PERMISSION, null);

        // The home-key receiver is registered on the Application context, not on this activity,
        // which is why onDestroy unregisters it through Application.getInstance().
        Application.getInstance().registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        /* 初始化 FragmetManager */
        mainFragmentManager = new MainFragmentManager(this);

        // A java.util.Timer cannot be reused after cancel, so this one instance serves a single
        // listentHotSpot run; once the poll finds an IP or onDestroy cancels it, scheduling on it
        // again throws IllegalStateException.
        timerToGetHotWifiIP = new Timer();

        // Used by BroadcastReceiverForMainAct to look up record files whose paths contain photo or
        // share.
        fileDb = new FileDb(this, false);

        CommandSocket.getInstance().init();
        super.initMember();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.act_main;
    }

    /**
     * 查找控件
     */
    @Override
    protected void findWidget() {
        // Passing this activity to setResponse routes the top bar's callbacks to this activity's
        // TopFunctionBarInterface methods.
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.act_main_bottomnavigationbar);
        ((TopFunctionBar) findViewById(R.id.act_main_topfunctionbar)).setResponse(this);

    }

    /**
     * 初始化控件
     */
    @Override
    protected void initWidget() {

        Logd("++++++ DBG 初始化 MainAct Fragment ++++++ ："+ 1);
        // Relies on bottomNavigationBar from findWidget and mainFragmentManager from initMember;
        // the remote fragment is shown first to match the button that initOther marks as selected.
        bottomNavigationBar.setResponse(this);
        mainFragmentManager.SetFragmentManager(getSupportFragmentManager(), R.id.act_main_fragment_container);
        mainFragmentManager.addFragment(MainFragmentFactory.REMOTE_FRAGEMENT);
    }

    /**
     * 初始化其他
     */
    protected void initOther() {
        // Marks the remote tab as the starting button, matching the fragment that initWidget adds.
        bottomNavigationBar.setInitBtn(R.id.fragment_item_remote);
        super.initOther();

        if (!Application.isSTA) {
            Logd("-----MainAct  isSTA  true");
        } else {
            Logd("-----MainAct  isSTA  false");
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1500);
        }
    }

    /**
     * 获取当前连接热点的IP
     */
    public void listentHotSpot() {
        // Polls every 4000 ms, starting at once, on the Timer's background thread; each run reads
        // the ARP table and uses only the last IP in the list.
        timerToGetHotWifiIP.schedule(new TimerTask() {
            @Override
            public void run() {
                ArrayList<String> ipList = getConnectedHotIP();
                // An unreadable ARP table gives no rows, so this poll finds no usable IP.
                if (ipList.isEmpty()) return;
                if (ipList.get(ipList.size() - 1).length() > 7) {
                    TimerTask timerTaskDelay = new TimerTask() {
                        @Override
                        public void run() {

                        }
                    };
                    Timer timerDelay = new Timer();
                    timerDelay.schedule(timerTaskDelay, 1500);
                    Log("usable IP:", ipList.get(ipList.size() - 1));
                    // On success the IP is stored as Application.DVR_IP before RemoteManager
                    // starts networking, and the poll timer is then cancelled so no later run
                    // overwrites it.
                    Application.DVR_IP = ipList.get(ipList.size() - 1);
                    RemoteManager.getInstance().startNetwork();
                    timerToGetHotWifiIP.cancel();
                } else {
                    Log("unusable IP:", ipList.get(ipList.size() - 1));
                }

            }
        }, 0, 4000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Set from outside this class; the update receiver forwards completion, progress and maximum
     * values to it and skips it while it is null.
     */
    public ICallbackUpdateComplete iCallbackUpdateComplete;

    @Override
    public void onClickBack() {
        Log.e("onClickBack", "onClickBack");
        finish();
    }

    @Override
    public void onClickMore(boolean bState) {
    }

    @Override
    public void setTitle(String title) {

    }

    /**
     * 广播接收者用于更新MainAct
     */
    BroadcastReceiverForMainAct broadcastReciverForMainAct;
    BroadcastReceiverForUpdateDVR broadcastReceiverForUpdateDVR;
    BottomNavigationBar bottomNavigationBar;

    /**
     * Handles the three actions registered in initMember; progress and maximum values arrive in
     * the key_int extra and default to 0 when it is absent.
     */
    public class BroadcastReceiverForUpdateDVR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_device")) {
                // iCallbackUpdateComplete is told only when something has set it.
                if (iCallbackUpdateComplete != null) iCallbackUpdateComplete.callback();
                // After the callback is told, both update folders are deleted recursively, and
                // AmbaDeviceCommand.CompleteUpdate runs 2000 ms later on a new Timer thread, not
                // on the main thread.
                FileUtils fileUtils = new FileUtils();
                File updateFileList = new File(fileUtils.getSDPATH() + "Aipro/update/");
                fileUtils.RecursionDeleteFile(updateFileList);
                File update2 = new File(fileUtils.getSDPATH() + "Aipro/update2/");
                fileUtils.RecursionDeleteFile(update2);
                Timer timerTask = new Timer();
                timerTask.schedule(new TimerTask() {
                                       @Override
                                       public void run() {
                                           AmbaDeviceCommand.CompleteUpdate();
                                       }
                                   }, 2000);
            } else if (intent.getAction().equals("push_loading")) {
                int progress = intent.getIntExtra("key_int", 0);
                if (iCallbackUpdateComplete != null) iCallbackUpdateComplete.SetProgress(progress);

            } else if (intent.getAction().equals("push_max_value")) {
                int maxValue = intent.getIntExtra("key_int", 0);
                if (iCallbackUpdateComplete != null) iCallbackUpdateComplete.SetMaxValue(maxValue);
            }


        }


    }

    /**
     * 点击选择按钮
     */
    @Override
    public void onClickChooseBtn() {

    }

    /**
     * 点击other按钮
     */
    @Override
    public void onClickFunctionBtn() {
        // Unlike onClickBack, which finishes this activity, the function button opens LinkAct on
        // top of it.
        startActivity(new Intent(this, LinkAct.class));
    }

    /**
     * 获取已连接热点设备的IP列表
     */
    private ArrayList<String> getConnectedHotIP() {
        // Reads /proc/net/arp line by line and splits each line on runs of spaces; the first field
        // is taken as the IP and the fourth as the MAC, and rows with fewer than four fields are
        // skipped.
        ArrayList<String> connectedIP = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                Logd(" hot wifi :line:" + line);
                String[] splitted = line.split(" +");

                if ((splitted != null) && (splitted.length >= 4)) {
                    // Basic sanity check
                    String ip = splitted[0];
                    String mac = splitted[3];
                    Logd("hotIP:" + ip);
                    if (!mac.isEmpty()) {
                        Logd("Mac:" + mac);
                        String[] macArr = mac.split(":");

                        // A MAC is dropped only when its first three groups are all "00":
                        // "00:00:00:00:00:00" is dropped, while "00:1a:00:00:00:00" is kept
                        // because its second group differs.
                        if (!macArr[0].equals("00")
                                || !macArr[1].equals("00")
                                || !macArr[2].equals("00")) {
                            connectedIP.add(ip);
                        }
                    } else {

                        // A row whose fourth field is empty still contributes its IP.
                        connectedIP.add(ip);
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return connectedIP;
    }


    public class BroadcastReceiverForMainAct extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logd("---------BroadcastReceiverForMainAct---" + intent.getAction());
            // Branches on the action string; the udpRcvMsg and get_recordfile_success branches are
            // the ones that run code.
            if (intent.getAction().equals("search_completely")) {
                /*--------搜索完成 ------*/

            } else if (intent.getAction().equals("udpRcvMsg")) {
                // The text from the udpRcvMsg extra is held in a Message with what set to 1 and
                // read back through toString for parsing.
                Message msg = new Message();
                msg.obj = (intent.getStringExtra("udpRcvMsg"));
                msg.what = 1;
                /*获取CheckSum值*/
                String udpText = msg.obj.toString();
                // The UDP text must contain "CHKSUM=", or chksumParts[1] throws. The value runs to the
                // next line separator with blanks removed, so "A=1\nCHKSUM= 1F\n" gives "1F".
                String[] chksumParts = udpText.split("CHKSUM=");
                /*解析UDP发送过来的CHKSUM*/
                String[] chksumLines = chksumParts[1].split(System.getProperty("line.separator"));
                chksumLines[0] = StringUtil.replaceBlank(chksumLines[0]);
                Logd("DBG CHKSUM : "+chksumLines[0] );

            } else if (intent.getAction().equals("localmedia_addnewmedia")) {
                /*------LocalMedia增加新的Item ----*/

            } else if (intent.getAction().equals("thumbnail_completely")) {
                /*------通知MainAct 接收完成 ----*/
            } else if (intent.getAction().equals("get_recordfile_success")) {
                // Every record file is parsed, but only paths containing track change the GPS
                // list; paths containing photo or share are also passed to fileDb for a local
                // lookup.
                String filePath = intent.getStringExtra("key_string");
                parseRecordFile(filePath);
                if (filePath.contains("photo") || filePath.contains("share")) {
                    fileDb.queryLocalDb(filePath);
                }
            }
        }
    }

    /*--------解析录像记录文件并将其转换成链表----*/
    public void parseRecordFile(String filePath) {

        // When ReadTxtFile gives null, nothing is parsed and the GPS list keeps its old contents.
        String fileText = UtilAssist.ReadTxtFile(filePath);
        BaseApplication.Logd("------------解析txt文件 ", filePath);
        if (fileText != null) {
            String fileContentArray[] = fileText.split("\n");
            /*--------先解析 事件录像组文件 ----*/
            if (filePath.contains("track")) {
                // The GPS list is cleared first so it holds only this file's entries. For
                // "a\r\nb\r\nc" the loop adds c, b and then a, each with its \r removed; for
                // "a\nb\n\nc" the empty line is skipped.
                FileList.getInstance().clearGpsList();
                BaseApplication.Logd("--------fileContentArray.length:",fileContentArray.length+"");
                /*--- 这里翻转录像链表顺序 实现最后一个文件解析到链表的第一项*/
                for (int i = fileContentArray.length - 1; i >= 0; i--) {
                    String gPSFileName = fileContentArray[i];
                    if (!gPSFileName.equals("")) {
                        Map<String, Object> videoListMap = new HashMap<String, Object>();
                        gPSFileName = gPSFileName.replace("\r","");
                        videoListMap.put("fileName", gPSFileName);
                        FileList.getInstance().addGpsListItem(videoListMap);
                    }
                }
            }
        }
    }

    /**
     * Returns whatever onCreate last stored, so it is null until a MainAct has been created.
     */
    public static Context getAppContext() {
        return mContext;

    }
    /**
     * 检测权限
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first permission that is not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    /**
     * 获取应用详情界面意图
     */
    private void getAppDetailSettingIntent(Context context) {
        // Opens the system details page for this app, using a package-scheme URI built from
        // getPackageName(); FLAG_ACTIVITY_NEW_TASK starts that page in its own task.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(localIntent);
    }
    @Override
    public void onClickNavigationBtn(int action) {
        Logd("++++++ DBG onClickNavigationBtn ++++++");
        // Maps each bottom-bar button id to a fragment constant; an id matching no case leaves the
        // shown fragment unchanged.
        switch (action) {
            case R.id.fragment_item_remote:
                Logd("++++++ DBG 摄像机 ++++++");
                mainFragmentManager.addFragment(MainFragmentFactory.REMOTE_FRAGEMENT);
                break;
            case R.id.fragment_item_brower:
                Logd("++++++ DBG 20702新增功能页 ++++++");
                mainFragmentManager.addFragment(MainFragmentFactory.PRO_FILE_FRAGMENT);
                break;
            case R.id.fragment_item_file:
                Logd("++++++ DBG 相册 ++++++");
                try {
                    // Both storage permissions are checked only below API 19. On such a device, if
                    // either is missing, a prompt shows and the app's settings page opens instead
                    // of the album; from API 19 up the album opens directly. Any exception is
                    // printed.
                    if (Build.VERSION.SDK_INT<19){
                        String[] strings = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (checkPermissionAllGranted(strings)) {
                            mainFragmentManager.addFragment(MainFragmentFactory.FILE_FRAGEMENT);
                        } else {
                            Application.showToast(R.string.permission_prompt);
                            getAppDetailSettingIntent(this);
                        }
                    }else{
                        mainFragmentManager.addFragment(MainFragmentFactory.FILE_FRAGEMENT);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.fragment_item_setting:
                Logd("++++++ DBG 设置 ++++++");
                mainFragmentManager.addFragment(MainFragmentFactory.SETTING_FRAGEMENT);
                break;
        }
    }

    private Handler handler = new Handler();
    /**
     * Reposts itself every 5000 ms before doing its work, so the loop goes on even when a request
     * is skipped; it sends the EV query only while isConnectedDVR is true and commandGetEV returns
     * a URL.
     */
    private Runnable task = new Runnable() {
        public void run() {
            handler.postDelayed(this, 5000); // 设置循环时间
            URL url = CameraCommand.commandGetEV();
            if (WifiAdmin2.getInstance().isConnectedDVR(MainAct.this) && url != null) {
                AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
            }
        }
    };

    /**
     * Built once, when the activity object is created: the host comes from the aipro.download.host
     * system property, with a default, followed by /download/flv/ and the logged-in user id at
     * that moment.
     */
    String urlBase = "http://" + System.getProperty("aipro.download.host", "download-host.example") + "/download/flv/"+ UserInfoRecord.getInstance().getLoginUserId() +"/";

    /*-----检查 当前连接到 DVR的最新的 IP ---*/
    Timer timerToGetHotWifiIP;

    /*------本地 txt数据文件数据库  ------*/
    FileDb fileDb;
}
