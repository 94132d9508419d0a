/*
 * Acts as the app's process-wide object: initMember builds the manager singletons, handlers and
 * receiver, and static fields such as DVR_IP and DEFAULT_H264_URL hold shared device state.
 * Started activities are counted, so a heartbeat service runs while any activity is visible, and
 * the device is sent a Wi-Fi-off request when the last one stops. A permission-guarded receiver
 * turns download broadcasts into a progress dialog and file-database rows, and the bind broadcast
 * starts a firmware check against the server. A session timer triggers a fresh login once the
 * stored login time passes its expiry, and a hotspot poller reads the ARP table to find the
 * device's address.
 */
package com.renvevel.aiproforremote.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.renvevel.aiproforcloud.httpreturn.NormalReturn;
import com.renvevel.aiproforcloud.jsonobject.UserLoginAddress;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.FileDb;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.GsonDeal;
import com.renvevel.aiproforremote.function.SettingWifiSSIDOrPasswordTrace;
import com.renvevel.aiproforremote.function.SharedPreferencesDeal;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.function.networkStatus;
import com.renvevel.aiproforremote.manager.DeviceLinkManager;
import com.renvevel.aiproforremote.manager.DeviceWifiManager;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.manager.TransferFileManager;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.renvevel.aiproforremote.service.HeartbeatService;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

public class Application extends BaseApplication {

	public final static String[] MODEL = { "2k", "4k", "bdvrs" };
	public static String moboplayerVersion = "";
	public static String ConnectTip = "连接设备中，请稍候...";
	/**
	 * Device address used to build command and stream URLs. A system property of that name
	 * overrides the default, and listentHotSpot may replace it at run time with an address read
	 * from the ARP table.
	 */
	public static String DVR_IP = System.getProperty("aipro.dvr.ip", "192.72.1.1");
	public static String CUR_SN = ""; 
	public static String CUR_PIC = ""; 
	public static String DVR_VER = "2.7";
	public static String FwVer = ""; 
	public static boolean isSTA = true;
	public static boolean isConnect = false;
	public static String mRecordStatus = "";
	public static boolean isUpdateUploadFileList = false;
	/**
	 * Counts hotspot polls that found no usable address while DVR_IP was still 192.168.42.1. It is
	 * only ever incremented.
	 */
	public static int HotSpotConnectNum = 0;
	public static Handler GpsHandler;
	public static boolean bTest;

	public final static int TOAST_MSG = -1;
	public final static int TOAST_MSG_LONG = -2;

	public final static String STRING_KEY = "string_key";
	/**
	 * The receivers of the app's own broadcasts take them only from senders holding this
	 * signature permission (the manifest's), so other apps cannot send them.
	 */
	public final static String BROADCAST_PERMISSION = "com.renvevel.aiproforremote.ait.permission.APP_BROADCAST";

	/**
	 * Set in initMember. Every static helper that reads app or toastHandler throws a null pointer
	 * exception if called before then.
	 */
	static Application app;
	static ToastHandler toastHandler;

	DeviceAllInfo deviceAllInfo;
	public MediaLibrary mediaLibrary;
	DeviceLinkState deviceLinkState;
	DeviceLinkManager deviceLinkManager;
	FileSystemManager fileSystemManager;
	TransferFileManager transferFileManager;

	UserInfoRecord userInfoRecord;
	RemoteManager remoteManager;
	FileDb fileDb;
	ProgressDialog pictureSaveProgressDialog;
	Timer timer;
	Timer timerToGetHotWifiIP;
	public static final String DEFAULT_MJPEG_PUSH_URL = "/cgi-bin/liveMJPEG";
	public static final String DEFAULT_MJPEG_PULL_URL = "/cgi-bin/staticMJPEG";
	public static final String DEFAULT_RTSP_H264_URL = "/liveRTSP/v1";
	public static final String DEFAULT_RTSP_H264_AAC_URL = "/liveRTSP/av2";
	public static final String DEFAULT_RTSP_H264_PCM_URL = "/liveRTSP/av4";
	public static final String DEFAULT_RTSP_MJPEG_AAC_URL = "/liveRTSP/av1";

	/**
	 * Built once, when the class loads, from the DVR_IP value at that moment, so later changes to
	 * DVR_IP do not reach it. GetRTPS_AV1 overwrites it with the camera's own address and stream
	 * path.
	 */
	public static String DEFAULT_H264_URL = "rtsp://" + DVR_IP + DEFAULT_RTSP_H264_PCM_URL;
	
	
	private Intent mHeartbeatIntent;
	public static final String EXCEPTIONDIRECTORY = "/AiproException";

	private static String mPlatform;
	
	private static String modelString;

	@Override
	void initMember() {
		Logd("-----------application oncreate!-----");
		app = this;
		// Gives the preferences helper its context first, so the no-argument getInstance calls
		// that follow have it.
		SharedPreferencesDealRemote.getInstance(this);
		this.deviceLinkState = DeviceLinkState.getInstance();
		// Restores the last saved firmware string, so getDvrVersion has a value before the device
		// reports one.
		FwVer = SharedPreferencesDealRemote.getInstance().getKeyValue("cur_ver", "");

		this.deviceAllInfo = DeviceAllInfo.getInstance();
		this.fileSystemManager = FileSystemManager.getInstance();
		this.transferFileManager = TransferFileManager.getInstance();
		this.mediaLibrary = MediaLibrary.getInstance();
		this.deviceLinkManager = DeviceLinkManager.getInstance();

		this.toastHandler = new ToastHandler();
		this.loginHandler = new AutoLoginHandler();
		this.fileDb = new FileDb(this, false);
		// The receiver must exist before initReceiver registers it.
		this.br_app = new BroadCastApplication();
		initReceiver();

		remoteManager = RemoteManager.getInstance();
		userInfoRecord = UserInfoRecord.getInstance();
		userInfoRecord.init();
		timerInit();
		timerToGetHotWifiIP = new Timer();
		// Queries the camera's preview stream setting in the background; the reply sets
		// DEFAULT_H264_URL.
		new GetRTPS_AV1().execute();
		super.initMember();
	}

	@Override
	void init() {
		fileSystemManager.init();
		super.init();
	}
	
	/**
	 * Number of activities between onStart and onStop, counted by the lifecycle callbacks below,
	 * which run on the main thread.
	 */
	private int mActivityCount = 0;
	public int getActivityCount() {
		return mActivityCount;
	}

	@Override
	public void onCreate() {
		FileUtils.setContext(this);

		super.onCreate();

		// Moving between activities starts the next one before the previous one stops, so the
		// count only reaches zero when the app leaves the screen. The 0-to-1 step starts the
		// heartbeat service and the 1-to-0 step stops it.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {	
				mActivityCount++;
				if (mActivityCount == 1) {
					//切换至前台
					mHeartbeatIntent = new Intent(app, HeartbeatService.class);
					startService(mHeartbeatIntent);
					
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				mActivityCount--;
				if (mActivityCount == 0) {
					//切换至后台
					stopService(mHeartbeatIntent);
					
					// With no visible activity left, the device is asked to turn its Wi-Fi off.
					// The request runs asynchronously and its outcome is only logged, so nothing
					// waits for the device.
					final String url = "http://" + DVR_IP + CameraCommand.CGI_PATH
							+ "?action=set&property=WiFi&value=off";

					final OkHttpClient client = new OkHttpClient();
					
					Request request = new Request.Builder()
							.url(url)
							.build();
					
					client.newCall(request).enqueue(new okhttp3.Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							Log.d("wifi_off", "onFailure: " + e.toString());
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							Log.d("wifi_off", "onResponse: " + response.body().string());
						}
					});
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static Application getInstance() {
		return app;
	}

	public static void setPlatform(String platform) {
		mPlatform = platform;
	}
	
	public static String getPlatform() {
		return mPlatform;
	}
	
	public static String getModelString() {
		return modelString;
	}

	public static void setModelString(String s) {
		modelString = s;
	}
	
	public static String getAppString(int id) {
		return app.getResources().getString(id);
	}

	/**
	 * Returns the top of the last activity's visible window frame, the space taken by the status
	 * bar, or 0 when no activity is recorded.
	 */
	public int getNotificationHeight() {
		if (getLastActivity() != null) {
			Rect rect = new Rect();
			getLastActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			return rect.top;
		} else
			return 0;
	}

	/** 判断当前界面的身份 */
	String visitor = "Customer";

	/**
	 * Reads the identity through the live instance, so initMember must have run first.
	 */
	public static String getVisitor_Identity() {
		return app.visitor;
	}

	public static void setVisitor_Identity(String v) {
		app.visitor = v;
	}

	@Override
	public void addFirstActivity() {
		DeviceWifiManager.getInstance().onResume();
	}

	@Override
	public void callActivityEmpty() {
		DeviceWifiManager.getInstance().onPause();
		SettingWifiSSIDOrPasswordTrace.getInstance().clearState();
	}

	/**
	 * Decodes three kinds of message. A what of -1 shows the bundled text briefly, -2 shows it for
	 * longer, and any other what is taken as a string resource id. App resource ids are positive,
	 * so they never clash with the two negative codes. Background threads can post toasts through
	 * it.
	 */
	class ToastHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TOAST_MSG) {
				Toast.makeText(app, msg.getData().getString(STRING_KEY), Toast.LENGTH_SHORT).show();
			} else if (msg.what == TOAST_MSG_LONG) {
				Toast.makeText(app, msg.getData().getString(STRING_KEY), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(app, getAppString(msg.what), Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Sends the resource id itself as the message code; for example showToast(R.string.x) makes
	 * handleMessage look up that string.
	 */
	public static void showToast(int string) {
		toastHandler.sendEmptyMessage(string);
	}

	public static void showNetWorkConnectToast() {
		Message msg = toastHandler.obtainMessage();
		msg.what = TOAST_MSG;
		Bundle b = new Bundle();
		b.putString(STRING_KEY, "数据加载中...");
		msg.setData(b);
		toastHandler.sendMessage(msg);
	}

	public static void showToast(String string) {
		Message msg = toastHandler.obtainMessage();
		msg.what = TOAST_MSG;
		Bundle b = new Bundle();
		b.putString(STRING_KEY, string);
		msg.setData(b);
		toastHandler.sendMessage(msg);
	}

	public static void showToastLong(String string) {
		Message msg = toastHandler.obtainMessage();
		msg.what = TOAST_MSG_LONG;
		Bundle b = new Bundle();
		b.putString(STRING_KEY, string);
		msg.setData(b);
		toastHandler.sendMessage(msg);
	}

	BroadCastApplication br_app;

	/**
	 * Lists the actions onReceive handles. An action left out here never reaches it, even if
	 * onReceive has a branch for it.
	 */
	public void initReceiver() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("TAKE_PHOTO_OVER");
		filter.addAction("localmedia_addnewmedia");
		filter.addAction("localmedia_addnewmedia_NoUpload");
		filter.addAction("file_downloading");
		filter.addAction("file_download_size");
		filter.addAction("thumbnail_completely");
		filter.addAction("bind_device");
		filter.addAction("start_download");

		filter.addAction("video_complete");
		filter.addAction("File_Transfer_Fail");

		registerReceiver(br_app, filter, BROADCAST_PERMISSION, null);
	}
	
	public static void showNoDataToast() {
		Message msg = toastHandler.obtainMessage();
		msg.what = TOAST_MSG;
		Bundle b = new Bundle();
		b.putString(STRING_KEY, "暂无数据");
		msg.setData(b);
		toastHandler.sendMessage(msg);
	}
	

	class BroadCastApplication extends BroadcastReceiver {

		/**
		 * Opens the progress dialog only when the last activity exists, is not finishing and has a
		 * name containing .MainAct, and no dialog is already open. Otherwise nothing happens, and
		 * later progress broadcasts find the field null and are ignored. The placeholder maximum
		 * of 200000 stays until a file_download_size broadcast sets the real size.
		 */
		private void createDialog(String strFileName, String strDialogTitle) {

			Logd("--------" + strFileName);
			// 仅在主界面上显示下载进度对话框
			if ((getLastActivity() != null) && pictureSaveProgressDialog == null && (!getLastActivity().isFinishing()) && getLastActivityName().contains(".MainAct")) {

				Logd("----getLastActivity-:" + getLastActivityName());

				if (pictureSaveProgressDialog != null) {
					pictureSaveProgressDialog.dismiss();
				}
				pictureSaveProgressDialog = new ProgressDialog(getLastActivity());

				pictureSaveProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pictureSaveProgressDialog.setCancelable(false);
				pictureSaveProgressDialog.setCanceledOnTouchOutside(false);
				pictureSaveProgressDialog.setIcon(R.drawable.ic_launcher);
				pictureSaveProgressDialog.setTitle(strDialogTitle);
				pictureSaveProgressDialog.setMessage(strFileName);
				pictureSaveProgressDialog.show();
				pictureSaveProgressDialog.setMax(200000);
				pictureSaveProgressDialog.setProgress(0);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Logd("-------------BroadCastApplication:" + intent.getAction());

			// A finished photo with a non-empty name is handled only while download_by_takePhoto
			// is on (default true). Only the part after the last slash is kept: "/DCIM/A.JPG"
			// becomes "A.JPG", which labels the dialog and is added to the device's picture list.
			if (intent.getAction().equals("TAKE_PHOTO_OVER")) {
				Logd("---------------TAKE_PHOTO_OVER--- " + intent.getStringExtra("key_string"));
				if (SharedPreferencesDealRemote.getInstance().getKeyValue("download_by_takePhoto", true)) {
					if (!intent.getStringExtra("key_string").equals("")) {
						String s;
						s = intent.getStringExtra("key_string");
						s = s.substring(s.lastIndexOf('/') + 1);
						createDialog(s, "下载刚才拍摄的照片");
						deviceAllInfo.addPicture(s);
					}
				}
			} else if (intent.getAction().equals("video_complete")) {
				// Same handling as photos, but the name is added to the normal video list.
				Logd("---------------video generate--- " + intent.getStringExtra("key_string"));
				if (SharedPreferencesDealRemote.getInstance().getKeyValue("download_by_takePhoto", true)) {
					if (!intent.getStringExtra("key_string").equals("")) {
						String s;
						s = intent.getStringExtra("key_string");
						s = s.substring(s.lastIndexOf('/') + 1);
						createDialog(s, "下载刚才拍摄的微视频");
						deviceAllInfo.addNormalVideo(s);
					}
				}
			} else if (intent.getAction().equals("start_download")) {
				// Unlike the two branches above, this one checks neither the download setting nor
				// an empty name.
				String s = intent.getStringExtra("key_string");
				String m = "下载断开DVR后的新文件";
				createDialog(s.substring(s.lastIndexOf('/') + 1), m);
			} else if (intent.getAction().equals("localmedia_addnewmedia") || intent.getAction().equals("localmedia_addnewmedia_NoUpload")) {
				// A locally saved file closes the progress dialog. Its name after the last slash
				// is upper-cased and stored as a downloaded row, so "/x/a.jpg" is stored as
				// "A.JPG".
				if (pictureSaveProgressDialog != null) {
					pictureSaveProgressDialog.dismiss();
					pictureSaveProgressDialog = null;
				}
				String s = intent.getStringExtra("key_string");
				Logd("-------Application-----BROADCAST_LOCALMEDIA_ADDNEWMEDIA----" + s);
				de.greenrobot.daoexample.File f = new de.greenrobot.daoexample.File();
				f.setFileName(s.substring(s.lastIndexOf('/') + 1, s.length()).toUpperCase());
				f.setIsDownload(true);
				fileDb.insert(f);

				if (s.toUpperCase().contains(".JPG")) {
					Logd("-------Application-----insert file--" + s.substring(s.lastIndexOf('/') + 1, s.length()));
					if (!intent.getAction().equals("localmedia_addnewmedia_NoUpload")) {
						SharedPreferencesDealRemote.getInstance().getKeyValue("upload_auto", true);
					}
				}
			} else if (intent.getAction().equals("file_download_size")) {
				if (pictureSaveProgressDialog != null) {
					Logd("---------BROADCAST_DOWNLOAD_SIZE:" + intent.getIntExtra("key_int", -1));
					// A missing extra gives -1 as the maximum.
					pictureSaveProgressDialog.setMax(intent.getIntExtra("key_int", -1));
				}
			} else if (intent.getAction().equals("file_downloading")) {
				if (pictureSaveProgressDialog != null) {
					pictureSaveProgressDialog.setProgress(intent.getIntExtra("key_int", -1));
				}
			} else if (intent.getAction().equals("File_Transfer_Fail")) {
				// A failed transfer only closes the dialog; no database row is written.
				if (Application.this.pictureSaveProgressDialog != null) {
					Application.this.pictureSaveProgressDialog.dismiss();
					Application.this.pictureSaveProgressDialog = null;
				}
			} else if (intent.getAction().equals("bind_device")) {
				Logd("---------BROADCAST_BIND_DEVICE-----");
				// Binding a device runs an automatic firmware check, which shows no toasts for its
				// early exits. While the download setting is on, it also converts the two path
				// lists.
				getDvrVersion(false);
				if (SharedPreferencesDealRemote.getInstance().getKeyValue("download_by_takePhoto", true)) {
					DeviceAllInfo.getInstance().pathTransform("photo.txt");
					DeviceAllInfo.getInstance().pathTransform("share.txt");
				}
			}
		}
	}

	/**
	 * Broadcasts a media-scanner request for the file so that it shows up in the media store.
	 */
	public void scanFileAsync(String filePath) {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new java.io.File(filePath)));
		app.sendBroadcast(scanIntent);
	}

	/**
	 * Reads the kernel ARP table and returns, in file order, the first field of every row that
	 * splits into at least four space-separated fields. Rows whose MAC begins with 00:00:00 are
	 * dropped. The header line also has enough fields, so its first word is returned too;
	 * listentHotSpot's length test allows for that. If an exception occurs, the rows read so far
	 * are returned.
	 */
	private ArrayList<String> getConnectedHotIP() {
		ArrayList<String> connectedIP = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = reader.readLine()) != null) {
				Logd(" hot wifi :" + "line:" + line);
				String[] splitted = line.split(" +");
				if ((splitted != null) && (splitted.length >= 4)) {
					// Basic sanity check
					String IP = splitted[0];
					String Mac = splitted[3];
					Logd("hotIP:" + IP);
					if (!Mac.isEmpty()) {
						Logd("Mac:" + Mac);
						String[] macParts = Mac.split(":");
						if (macParts[0].equals("00") && macParts[1].equals("00")
								&& macParts[2].equals("00")) { // special MAC, not a connected device
							continue;
						}
					}
					connectedIP.add(IP);
				}
			}

			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return connectedIP;
	}

	public void listentHotSpot() {
		timerToGetHotWifiIP = new Timer();

		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				Logd("---start listenhotSpot--:" + DVR_IP);
				ArrayList<String> allIP = getConnectedHotIP();
				// An unreadable ARP table gives no rows; an empty entry then reads as no device, as
				// the header row alone does.
				if (allIP.isEmpty()) allIP.add("");
				SharedPreferencesDealRemote.getInstance().getKeyValue("sta_ip", "");

				if ((allIP.get(allIP.size() - 1).length() <= 7)
						 && DVR_IP.equals("192.168.42.1")
				) {
					BaseApplication.Logd("unusable IP:", allIP.get(allIP.size() - 1));
					HotSpotConnectNum++;
				} else {
					// Clears the tip 1500 ms later, then broadcasts hotspotconnect.
					class ClearTipTask extends TimerTask {
						@Override
						public void run() {
							try {
								app.ConnectTip = "";
							} catch (Exception e) {
							}
							UtilAssist.Util_SendBroadCast("hotspotconnect");
						}
					}
					try {
						if (allIP.get(allIP.size() - 1).length() > 7) {
							SharedPreferencesDealRemote.getInstance().setKeyValue("sta_ip", allIP.get(allIP.size() - 1));
						}
						app.ConnectTip = "热点连接成功！";
					} catch (Exception e) {
					}
					
					TimerTask t = new ClearTipTask();
					new Timer().schedule(t, 1500);

					BaseApplication.Logd("usable IP:", allIP.get(allIP.size() - 1) + "," + DVR_IP);
					if(DVR_IP.equals("192.168.42.1")){
						DVR_IP = allIP.get(allIP.size() - 1);
					}

					RemoteManager.getInstance().startNetwork();
					timerToGetHotWifiIP.cancel();
				}

			}
		};
		timerToGetHotWifiIP.schedule(task, 0, 3000);
	}

	/**
	 * Chains two requests. The first looks up the login location, and only when its ret is 1 is
	 * "country,province,city" sent as a login-history record. Failures of either request are only
	 * logged.
	 */
	public void addUserLoginInfo() {
		AiproInternet.requestUserLoginAddress(new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logd("获取地址失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				UserLoginAddress info = GsonDeal.jsonObjectFromString(responseString, UserLoginAddress.class);
				if (info.getRet() == 1) {

					AiproInternet.userLoginHistory(info.getCountry() + "," + info.getProvince() + "," + info.getCity(), new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							Logd("-----userLoginHistory  onFailure:" + responseString);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							Logd("-----userLoginHistory  onSuccess:" + responseString);
						}
					});
				}
			}
		});
	}

	AutoLoginHandler loginHandler;

	/**
	 * Code posted by the session timer; AutoLoginHandler ignores the code and acts on any message.
	 */
	int LoginMessageWhat = 88;

	/**
	 * Moves the session check off the Timer thread onto this handler's looper.
	 */
	class AutoLoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			IsSessionUseble();
			super.handleMessage(msg);
		}
	}

	/**
	 * Creates the session timer only when none exists, so repeated calls do not stack timers;
	 * timerDestory resets it. Times are in seconds. Example: an expiry of 3600 and a login 1000 s
	 * ago give plusTime 1000, so the first run comes after 2600 s and then every 3600 s. A login
	 * older than the expiry runs at once. With no login time, plusTime of 0 or less, or plusTime
	 * exactly equal to the expiry, nothing is scheduled.
	 */
	public void timerInit() {
		if (timer == null) {
			timer = new Timer();
			TimerTask task = new TimerTask() { // loginTime或sessionTime的时间片，确保session永远保持有效性
				public void run() {
					Logd("-----session TimerTask run----");
					long curTime = System.currentTimeMillis() / 1000;
					long logintime = UserInfoRecord.getInstance().getLoginTime();
					long plusTime = curTime - logintime;

					if (plusTime >= UserInfoRecord.getInstance().getLoginExpires() && logintime > 0) { // 在应用开启下，若登陆到达过期时间，监听并自动登陆获取新session
						Logd("logintime:" + logintime + "; plus:" + String.valueOf(plusTime));
						loginHandler.sendEmptyMessage(Application.this.LoginMessageWhat);
					}
				}
			};

			long curTime = System.currentTimeMillis() / 1000;
			long logintime = UserInfoRecord.getInstance().getLoginTime();
			long plusTime = curTime - logintime;
			Logd("plusTime:" + plusTime);
			if ((logintime > 0) && (plusTime > 0) && (UserInfoRecord.getInstance().getLoginExpires() - plusTime) > 0) {
				Logd("------schedule 1:" + String.valueOf(UserInfoRecord.getInstance().getLoginExpires() - plusTime));
				timer.schedule(task, (UserInfoRecord.getInstance().getLoginExpires() - plusTime) * 1000, UserInfoRecord.getInstance().getLoginExpires() * 1000); // 第一次在计算的时间点执行，之后的更新时间片为过期时间
			} else if ((logintime > 0) && (plusTime > 0) && (UserInfoRecord.getInstance().getLoginExpires() - plusTime) < 0) {
				timer.schedule(task, 0, UserInfoRecord.getInstance().getLoginExpires() * 1000); // 第一次立即执行，之后的更新时间片为过期时间
				Logd("------schedule 2");
			}
		}
	}

	/**
	 * Any successful reply leads to autoLogin; when the session is still valid, the logout is
	 * recorded first. A network failure does nothing until the next timer tick.
	 */
	public void IsSessionUseble() {
		AiproInternet.IsUsebleOfSession(new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// 网络错误

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				NormalReturn rInfo = GsonDeal.jsonObjectFromString(responseString, NormalReturn.class);
				if (rInfo.isSuccess()) {
					// 通知服务器退出登陆记录
					AiproInternet.userLogoutHistory(new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

						}
					});

					autoLogin();
				} else {
					autoLogin();
				}
			}
		});
	}

	/**
	 * Logs in again with the stored name and password. On failure the user is put into the
	 * logged-out state and aiproforcloud_logout_timeout is broadcast. On success, and only when
	 * data equals the expected success text, the JSESSIONID value is taken between the first '='
	 * and the first ';'. "JSESSIONID=AB12; Path=/" yields AB12. The login time is then reset to
	 * now, which restarts the expiry the session timer measures.
	 */
	public void autoLogin() {
		Logd("getLoginUserName():" + UserInfoRecord.getInstance().getLoginUserName());
		AiproInternet.userLogin(UserInfoRecord.getInstance().getLoginUserName(), UserInfoRecord.getInstance().getLoginUserPassword(), new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logd("自动登陆失败！");
				UserInfoRecord.getInstance().toLogoutState();
				RemoteManager.getInstance().netWorkLogout();
				UtilAssist.Util_SendBroadCast("aiproforcloud_logout_timeout");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("自动登陆succeed！");
				// 加入登陆历史记录
				addUserLoginInfo();

				NormalReturn nr = GsonDeal.jsonObjectFromString(responseString, NormalReturn.class);

				if ((nr.getData() != null && nr.getData().equals("登录成功"))) {
					// 获取head，遍历查找，截取获取的JSESSIONID赋值
					for (int i = 0; i < headers.length; i++) {
						Header h[] = headers.clone();
						Log.d("yzy", "head:" + h[i].getName());

						if (h[i].getName().equals("Set-Cookie") && h[i].getValue().indexOf("JSESSIONID=") != -1) {
							String str = h[i].getValue();
							// sessionId
							UserInfoRecord.getInstance().setSessionId(str.substring(str.indexOf("=") + 1, str.indexOf(";")));

						}
					}

					long curTime = new Date().getTime() / 1000;
					UserInfoRecord.getInstance().setLoginTime(curTime); // 登陆记录

				}
			}
		});
	}

	public void timerDestory() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Compares the saved firmware string FwVer with the server's list and offers an update.
	 * bManual controls only the toasts: manual checks report every early exit, while automatic
	 * ones stay silent except for the server-failure toast. FwVer must be non-empty and contain
	 * one of the two accepted prefixes, or no request is made.
	 */
	public void getDvrVersion(final boolean bManual) {
		if (FwVer.isEmpty()) {
			if (bManual) {
				showToast("请连接DVR以便正确获取当前固件版本号");
			}
			Logd("请连接DVR以便正确获取当前固件版本号");
			return;
		} else if ((!FwVer.contains("397.")) && (!FwVer.contains("591A.")) ) { 
			if (bManual) {
					showToast("当前产品号不对，无法更新");
				}
			return;
		}
		AiproInternet.getDvrVersion(new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				Application.showToast("获取服务器最新固件版本号失败，请切换网络到我的栏目进行检查更新");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject result = new JSONObject(responseString);
					if (result.getBoolean("success")) {

						// Keeps the part after the last dot, so "A.B.123" gives "123", which picks
						// the product name below.
						String reallyVer = FwVer.substring(FwVer.lastIndexOf(".") + 1, FwVer.length());
						String product = "";

						// parse M17W product or M17W-costdown
						if (FwVer.contains("397.")) {
							if (reallyVer.equals("15090216")) {
								product = "M17W";
							} else if (reallyVer.equals("15090217") || reallyVer.equals("15091511")) {
								product = "M17W-costdown";
							}

							// Versions not named above are classed by parity. Example: 15102115
							// is odd, so it is "M17W".
							if (product.isEmpty() && !reallyVer.isEmpty()) {
								if ((Long.valueOf(reallyVer).longValue() % 2) == 0) {
									product = "M17W-costdown";
								} else {
									product = "M17W";
								}
							}
						} else if (FwVer.contains("591A.")) {
							product = "591A";
						}

						String verStr = "";
						JSONArray data = result.getJSONArray("data");

						// Only the first entry whose product matches is used. If its version
						// equals FwVer, its suffix is stored as newest_ver and the check ends; any
						// other version becomes the update target. With no matching entry, verStr
						// stays empty and no update is offered.
						if (result.getJSONArray("data") != null && result.getJSONArray("data").length() > 0) {
							for (int i = 0; i < result.getJSONArray("data").length(); i++) {
								String curBol = data.getJSONObject(i).getString("product");
								String b2Str = data.getJSONObject(i).getString("version");

								if (!curBol.isEmpty() && curBol.equals(product)) {

									if (FwVer.equals(b2Str)) {

										if (bManual) {
											showToast("当前已是最新版本");
										}
										Logd("当前已是最新版本");
										SharedPreferencesDealRemote.getInstance().setKeyValue("newest_ver",
												b2Str.substring(b2Str.lastIndexOf(".") + 1, b2Str.length()));
										return;
									} else {
										verStr = b2Str;
										break;
									}
								}
							}
						}

						if (verStr.isEmpty()) {
							Logd("获取版本信息为空");
							return;
						}
						// Like reallyVer, newest_ver keeps only the suffix after the last dot.
						SharedPreferencesDealRemote.getInstance().setKeyValue("newest_ver",
								verStr.substring(verStr.lastIndexOf(".") + 1, verStr.length()));

						networkStatus netStatus = new networkStatus();
						String str = "";
						if (netStatus.getNetStatus() != 1) { // 1: wifi
							str = "您当前的网络不在wifi中,确定下载？";
						} else {
							str = "您当前的网络在wifi中,确定下载？";
						}

						final String finalVerStr = verStr;
						final String finalProduct = product;
						new CustomDialog.Builder(getLastActivity()).setTitle("检查到有新的固件版本").setMessage(str).setIcon(R.drawable.ic_launcher)

								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// The non-cancellable progress dialog goes to
										// UpdateDvrDownload; this code never dismisses it.
										final ProgressDialog cancelProgressD = new ProgressDialog(getLastActivity());

										cancelProgressD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										cancelProgressD.setCancelable(false);

										cancelProgressD.setCanceledOnTouchOutside(false);
										cancelProgressD.setTitle("更新");
										cancelProgressD.setMessage("下载更新包...");

										cancelProgressD.show();

										AiproInternet.UpdateDvrDownload(cancelProgressD, finalVerStr, finalProduct);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();

					} else {
						Logd("----noSucceed---");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		});
	}

	/**
	 * Reads the camera's preview stream setting and picks the matching RTSP path. onPreExecute
	 * gets the camera IP on the main thread, doInBackground sends the query, and onPostExecute
	 * maps the reply.
	 */
	private class GetRTPS_AV1 extends AsyncTask<URL, Integer, String> {
		String CamIp;

		@Override
		protected void onPreExecute() {
			// Get Camera IP
			CamIp = CameraCommand.getCameraIp();
			Log.d("Get Camera IP", "IP=" + CamIp);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {
			URL url = CameraCommand.commandQueryAV1Url();
			String result = null;
			if (url != null)
				result = CameraCommand.sendRequest(url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			WifiManager mWifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			// Check whether Wi-Fi is connected
			DhcpInfo mDhcpInfo = mWifiManager.getDhcpInfo();
			// Skips mapping only when there is neither a Wi-Fi gateway nor a camera IP.
			if ((mDhcpInfo == null || mDhcpInfo.gateway == 0) && CamIp == null) {
				Log.d("yzy", "----dhcpInfo=null");
			} else {
				if (result != null) {
					Log.d("yzy", "--------result:" + result);
					try {
						// Takes the text after Camera.Preview.RTSP.av= up to the end of the line,
						// so "Camera.Preview.RTSP.av=2" gives 2 and the av2 path. Values outside 1
						// to 4 set the URL to an empty string. A reply without the key, or with a
						// non-number, lands in the empty catch and leaves the URL unchanged.
						String av1 = result.split("Camera.Preview.RTSP.av=")[1].split(System.getProperty("line.separator"))[0];

						int rtps_av = Integer.valueOf(av1).intValue();
						if (rtps_av == 1) {
							DEFAULT_H264_URL = "rtsp://" + CamIp + DEFAULT_RTSP_MJPEG_AAC_URL;
						} else if (rtps_av == 2) {
							DEFAULT_H264_URL = "rtsp://" + CamIp + DEFAULT_RTSP_H264_AAC_URL;
						} else if (rtps_av == 3) {
							DEFAULT_H264_URL = "rtsp://" + CamIp + DEFAULT_RTSP_H264_URL;
						} else if (rtps_av == 4) {
							DEFAULT_H264_URL = "rtsp://" + CamIp + DEFAULT_RTSP_H264_PCM_URL;
						} else {
							DEFAULT_H264_URL = "";
						}
					} catch (Exception e) {
					}
				}

				super.onPostExecute(result);
			}

		}

	}
}
