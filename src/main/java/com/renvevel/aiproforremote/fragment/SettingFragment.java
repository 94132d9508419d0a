/*
 * Presents a dash camera's settings screen and keeps it in step with the camera through HTTP
 * requests. initOther fires one read request per setting; each reply checks the matching radio
 * button or checkbox and only afterwards attaches the listener that writes changes back, so
 * showing the read value sends nothing to the camera. Write requests raise a loading dialog
 * through mHandler, which also carries toasts and each step of the firmware update. That update
 * runs as a chain: req binds the process to cellular data, a worker thread asks an update server
 * for a file path, DownLoadFile fetches the image, upLoadFile posts it to the camera in chunks
 * after inreq is called to drop the cellular binding, and uploadComplete asks the camera to apply
 * it.
 */
package com.renvevel.aiproforremote.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevel.aiproforremote.activity.AboutAct;
import com.renvevel.aiproforremote.activity.AdjustTime;
import com.renvevel.aiproforremote.activity.DeviceSettingAct;
import com.renvevel.aiproforremote.activity.GPSInfoAct;
import com.renvevel.aiproforremote.activity.HelpAct;
import com.renvevel.aiproforremote.activity.SDStatus;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.GetRecordStatus;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.WifiAdmin2;
import com.renvevel.aiproforremote.util.DownloadUtil;
import com.renvevel.aiproforremote.util.LoadingDialog;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.FlowRadioGroup;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.google.common.net.UrlEscapers;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

public class SettingFragment extends MainFragment implements
        TopFunctionBarInterface, View.OnClickListener {

	private static final String TAG = "SettingFragment";
	/**
	 * Cleared and then loaded from customer_version.txt on every firmware version reply in
	 * initWidget.
	 */
	private String useVer = null;
	/**
	 * Exposure slider position, 0 to 12, last read from or sent to the camera; getEV fills it from
	 * the device string, and onStopTrackingTouch compares against it so that releasing the slider
	 * at an unchanged spot sends nothing.
	 */
	private int mEVRet = 0;
	private String mFWVersionRet = "";
	/**
	 * Mute state read by getMuteStatus; setVideoSound picks unmute or mute from it and flips it on
	 * success.
	 */
	private boolean mSoundStatus;
	private boolean mEdogStatus = false;
	private boolean mParkStatus = false;// 长期停车模式
	/**
	 * Time-lapse state as last confirmed by the camera; setTimeLapse sends the opposite value and
	 * flips this only on a reply that does not start with 701, and the NO_ACC messages restore the
	 * checkbox from it.
	 */
	private boolean mTimeLapseStatus = false;
	/**
	 * Set from the LogoStampStatus read; setMotionDetection sends the opposite value and flips it
	 * on success, so the checkbox's own checked value is never consulted.
	 */
	private boolean mMotionDetectionStatus = false;
	private boolean MenuRefresh = false;

	private String Aviable_IP;
	/**
	 * Camera firmware version text taken from the FWversion reply, saved to dvr_Fwversion.txt, and
	 * used by getInformation as the version query parameter; getInformation reads the file back
	 * when this is still null.
	 */
	private String DVR_FW;
	/**
	 * Loading dialog shown by SHOW_PROGRESS. Each SHOW_PROGRESS replaces the reference, so only
	 * the newest dialog can be dismissed through it; it stays null until the first SHOW_PROGRESS
	 * is handled.
	 */
	private LoadingDialog dialog;
	/**
	 * Dialog shown by SHOW_READ during the update check; every outcome of the check dismisses it,
	 * the download path doing so inside DOWNLOAD_FILE's delayed runnable.
	 */
	private LoadingDialog dialog2;
	/**
	 * Message codes for mHandler.what; each value is distinct, so the switch in handleMessage maps
	 * every code to exactly one action.
	 */
	public static final int SHOW_PROGRESS = 0x110;
	public static final int SHOW_READ = 0x111;
	public static final int DIMISS_PROGRESS = 0x120;
	public static final int SET_CB_SOUND_LISTENER = 0x150;
	public static final int CB_SOUND_SET_CHECK_TRUE = 0x130;
	public static final int CB_SOUND_SET_CHECK_FALSE = 0x140;
	public static final int UPLOAD_FILE = 0x160;
	public static final int UPLOAD_FILE_COMPLETE = 0x161;
	public static final int DVR_RESET = 0x180;
	public static final int NO_ACC = 0x170;
	public static final int NO_ACC1 = 0x171;
	public static final int NO_DATA = 0x190;
	public static final int LATEST_VERSION = 0x191;
	public static final int DOWNLOAD_FILE = 0x192;
	public static final int TIME_OUT = 0x193;
	public static final int NO_INTERNET = 0x194;
	public static final int SERVER_EXCEPTION = 0x195;
	/**
	 * Download address built by the update check's default branch on the worker thread and read
	 * later by the confirm button of DOWNLOAD_FILE's dialog.
	 */
	private String downLoad_Url = "";
	private ProgressDialog download_progressDialog;
	private ProgressDialog upload_progressDialog;
	private Spinner imageResolution;
	private Spinner flickerfrequency;
	private Spinner videoResolution;
	private Spinner AWB;
	private Spinner motiondetection;
	private SeekBar exposure;
	private ArrayAdapter<String> imageResolutionAdapter;
	private ArrayAdapter<String> flickerfrequencyAdapter;
	private ArrayAdapter<String> videoResolutionAdapter;
	private ArrayAdapter<String> AWBAdapter;
	private ArrayAdapter<String> motiondetectionAdapter;
	boolean firstGetSetting = false;
	int requestNumTotal = 7;
	int requestNumSend = 0;
	ConnectivityManager connectivityManager;
	// The one cellular request req or inreq has open; each releases it before asking anew.
	private ConnectivityManager.NetworkCallback networkCallback;
	/**
	 * String form of the phone's first non-loopback IPv4 address, filled only when initMember
	 * finds the camera connected.
	 */
	private String Device_IP = null;
	private boolean isConnectedDVR;
	private String Now_IP = null;

	RelativeLayout rl_forbid;
	RelativeLayout rl_download;
	RelativeLayout rl_upload;
	TopFunctionBar topFunctionBar;
	RadioGroup rg_recordTime;
	RadioGroup rg_gsensor;
	RadioGroup pk_gsensor;
	RadioButton rb_gsensor_mid;
	RadioGroup rg_volume;
	RadioGroup rg_lcdPowerSave;
	RadioGroup rg_dateStamp;
	FlowRadioGroup rg_dateFormat;
	RadioGroup rg_speed_limit;
	RelativeLayout rl_wifi;
	RelativeLayout rl_edog;
	RelativeLayout rl_reset;

	CheckBox cb_download;
	CheckBox cb_upload;
	CheckBox cb_sound;
	CheckBox cb_edog;
	CheckBox cb_park_mode;
	CheckBox cb_time_lapse;
	CheckBox cb_motionDetection;
	TextView tv_FwVer;
	TextView tv_Sn;

	/**
	 * Upload run flag: the upload thread sets it true, the upload dialog's Cancel sets it false,
	 * and upLoadFile stops after the current chunk attempt once it is false.
	 */
	private Boolean postRun = false;
	/**
	 * Thread running upLoadFile; Cancel interrupts it as well as clearing postRun.
	 */
	private Thread postThread;



	/**
	 * Alternates on consecutive 701 replies to setTimeLapse, so the no-ACC toast appears once and
	 * the repeat request caused by reverting the checkbox is handled quietly; see setTimeLapse.
	 */
	private boolean isTipForAcc = true;

	/**
	 * Final update step, run from UPLOAD_FILE_COMPLETE after every chunk is accepted: asks the
	 * camera for ApkOtaFwComplete, and a reply containing Success raises DVR_RESET, whose dialog
	 * lets the user restart the camera.
	 */
	private void uploadComplete(){
		String url = "http://"+Application.DVR_IP+"/cgi-bin/Config.cgi?action=get&property=ApkOtaFwComplete";
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				Log.d("MYZ_","---推送成功---:"+responseString);
				if (responseString.contains("Success")) {
					mHandler.sendEmptyMessage(DVR_RESET);
				} else {
					// Any reply without Success, an empty one included, ends in the failure toast;
					// a network failure only logs.
					getActivity().runOnUiThread(() -> Application.showToast(R.string.ota_update_failed));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
				Log.e("MYZ_","-->重启失败-->");
			}
		});
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.mine_common_set;
	}

	/**
	 * 初始化成员变量
	 */
	@Override
	public void initMember() {
		// The assignment inside the condition stores the connection state that findWidget later
		// reads for rl_forbid, and the address lookup runs only when that state is true.
		if ((isConnectedDVR = WifiAdmin2.getInstance().isConnectedDVR(getContext()))) {
			Device_IP =  getLocalInetAddress().toString();
			Log.i("MYZ_","ip = "+ Device_IP);
		}
		Log.i("MYZ_","isConnectedDVR = "+isConnectedDVR);
		Log.i("MYZ_","Device_IP2 = "+Device_IP);
	}


	/**
	 * 初始化控件
	 */
	@Override
	public void findWidget() {
		//关于
		mView.findViewById(R.id.rl_about).setOnClickListener(this);
		//GPS信息
		mView.findViewById(R.id.rl_gps_db_test).setOnClickListener(this);
		//帮助
		mView.findViewById(R.id.rl_help).setOnClickListener(this);
		// These rows and the three above all use onClick below, which picks the action by view id.
		mView.findViewById(R.id.rl_wifi).setOnClickListener(this);
		mView.findViewById(R.id.bt_SDManager).setOnClickListener(this);
		mView.findViewById(R.id.bt_adjustTime).setOnClickListener(this);
		mView.findViewById(R.id.bt_format).setOnClickListener(this);
		mView.findViewById(R.id.ota_update).setOnClickListener(this);
		// The bar reports to this fragment through TopFunctionBarInterface, whose callbacks here
		// are empty, and all of its buttons are hidden.
		topFunctionBar = (TopFunctionBar) mView
				.findViewById(R.id.act_main_topfunctionbar);
		topFunctionBar.setResponse(this);
		topFunctionBar.hideBackBtn();
		topFunctionBar.hideAllBtn();
		//录影时间查询
		rg_recordTime = (RadioGroup) mView.findViewById(R.id.rg_recordTime);
		// Placeholder listener that only warns when the camera is not connected;
		// getVideoRecordLength replaces it after checking the camera's value, so that check does
		// not trigger a write.
		rg_recordTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
					Application.showToast(R.string.tip_dvr_not_connect);
					return;
				}
			}
		});
		
		//重力感应
		rg_gsensor = (RadioGroup) mView.findViewById(R.id.rg_gsensor);
		rb_gsensor_mid = (RadioButton) mView.findViewById(R.id.rb_gsensor2);
		// Placeholder until getGSenser replaces it with the writing listener.
		rg_gsensor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
					Application.showToast(R.string.tip_dvr_not_connect);
					return;
				}
			}

		});
		//停车模式
		pk_gsensor = (RadioGroup) mView.findViewById(R.id.pk_gsensor);
		// Placeholder until getPSenser replaces it with the writing listener.
		pk_gsensor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
					Application.showToast(R.string.tip_dvr_not_connect);
					return;
				}

			}

		});
		//麦克风录音
		rg_volume = (RadioGroup) mView.findViewById(R.id.rg_recordVolume);
		// Placeholder until getRecordVolume replaces it with the writing listener.
		rg_volume.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
					Application.showToast(R.string.tip_dvr_not_connect);
					return;
				}
			}

		});
		//屏幕节能
		rg_lcdPowerSave = (RadioGroup) mView.findViewById(R.id.rg_lcdPowerSave);

		//日期画面
		rg_dateStamp = (RadioGroup) mView.findViewById(R.id.rg_dateStamp);
		
		//日期格式
		rg_dateFormat = (FlowRadioGroup) mView.findViewById(R.id.rg_dateFormat);
		
		//曝光
		exposure = (SeekBar) mView.findViewById(R.id.ExposureseekBar1);
		// Thirteen positions, 0 to 12, one for each exposure string getEV recognises; EV0 is
		// position 6.
		exposure.setMax(12);

		exposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends only when the finger lifts, not on each progress step. Example: mEVRet is
				// 6 and the user releases at 9, so mEVRet becomes 9 and commandSetEVUrl(9) is
				// sent; releasing again at 9 sends nothing.
				int ev = exposure.getProgress();
				if( mEVRet==ev){
					return;
				}
				mEVRet = ev;
				// No request goes out when the command builder returns null, though mEVRet has
				// already been updated by then.
				URL setEVUrl = CameraCommand.commandSetEVUrl(mEVRet);
				if (setEVUrl != null) {
					new CameraSettingsSendRequest().execute(setEVUrl);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {

			}
		});

		//车内音
		cb_sound = (CheckBox) mView.findViewById(R.id.cb_sound);
		// Placeholder; the writing listener is installed by SET_CB_SOUND_LISTENER in mHandler
		// after getMuteStatus reports.
		cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
					Application.showToast(R.string.tip_dvr_not_connect);
					return;
				}
			}
		});
		cb_edog = (CheckBox) mView.findViewById(R.id.cb_edog);
		// Both branches hide the rl_edog2 row, so it stays hidden on every platform.
		if(Application.getPlatform().equals("2k") || Application.getPlatform().equals(Application.MODEL[2])){
			mView.findViewById(R.id.rl_edog2).setVisibility(View.GONE);
		}else{
			mView.findViewById(R.id.rl_edog2).setVisibility(View.GONE);
		}
		cb_park_mode = (CheckBox) mView.findViewById(R.id.cb_park_mode);
		// Placeholder until getParkModeStatus replaces it with the writing listener.
		cb_park_mode
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
						if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
							Application.showToast(R.string.tip_dvr_not_connect);
							return;
						}
					}
				});
		cb_time_lapse = (CheckBox) mView.findViewById(R.id.cb_time_lapse);
		// Placeholder until getTimeLapseStatus replaces it with the writing listener.
		cb_time_lapse
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
						if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
							Application.showToast(R.string.tip_dvr_not_connect);
							return;
						}
					}
				});
		cb_motionDetection = (CheckBox) mView
				.findViewById(R.id.cb_motion_detection);
		tv_FwVer = (TextView) mView.findViewById(R.id.tv_FwVer);
		tv_Sn = (TextView) mView.findViewById(R.id.tv_Sn);

		rl_download = (RelativeLayout) mView.findViewById(R.id.rl_download);
		rl_upload = (RelativeLayout) mView.findViewById(R.id.rl_upload);

		rl_forbid = (RelativeLayout) mView.findViewById(R.id.rl_forbid);
		// Both branches hide rl_forbid, so it is hidden whether or not initMember found the camera
		// connected.
		if(isConnectedDVR){
			rl_forbid.setVisibility(View.GONE);
		}else{
			rl_forbid.setVisibility(View.GONE);
		}

		// These rows are hidden, yet their checkboxes below still load and save their preferences.
		rl_upload.setVisibility(View.GONE);
		rl_download.setVisibility(View.GONE);
		cb_download = (CheckBox) mView.findViewById(R.id.cb_download);
		cb_upload = (CheckBox) mView.findViewById(R.id.cb_upload);
		rl_wifi = (RelativeLayout) mView.findViewById(R.id.rl_wifi);
		rl_edog = (RelativeLayout) mView.findViewById(R.id.rl_edog);
		// The saved values are applied before the listeners are attached, so restoring them
		// neither rewrites the preference nor calls pathTransform.
		if (SharedPreferencesDealRemote.getInstance().getKeyValue(
				"download_by_takePhoto", false)) {
			cb_download.setChecked(true);
		}
		if (SharedPreferencesDealRemote.getInstance().getKeyValue(
				"upload_auto", false)) {
			cb_upload.setChecked(true);
		}

		cb_download
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
						// Checking first calls pathTransform with photo.txt and then stores true;
						// unchecking only stores false.
						if (isChecked) {
							DeviceAllInfo.getInstance().pathTransform(
									"photo.txt");
							SharedPreferencesDealRemote.getInstance()
									.setKeyValue("download_by_takePhoto", true);
						} else {
							SharedPreferencesDealRemote.getInstance()
									.setKeyValue("download_by_takePhoto", false);
						}
					}
				});
		rl_reset = (RelativeLayout) mView.findViewById(R.id.rl_reset);
		// Factory reset: after a connection check and a confirm dialog, recording is stopped if
		// running, then the FactoryReset set request is sent and its outcome shown as a toast.
		rl_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
					Application.showToast(R.string.tip_dvr_not_connect);
					return;
				}

				new CustomDialog.Builder(getActivity())
						.setTitle(Application.getAppString(R.string.reset))
						.setMessage(
								Application.getAppString(R.string.tip_sure))
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton(
								Application.getAppString(R.string.confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
                                                        int which) {
										// While recording, the record command is sent first and
										// the calling thread sleeps one second before the reset
										// request goes out; unlike setStandby, mRecordStatus is
										// left unchanged here.
										if (Application.mRecordStatus
												.equals("Recording")) {
											URL url = null;
											url = CameraCommand
													.commandCameraRecordUrl();
											if (url != null) {
												new CameraCommand.SendRequest(false)
														.execute(url);
											}

											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										String url = "http://"
												+ Application.DVR_IP
												+ CameraCommand.CGI_PATH
												+ "?action=set&property=FactoryReset&value=Camera";
										AiproInternet.AsyncHttpGet(url,
												new TextHttpResponseHandler() {

													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															String responseString) {
														Logd("--------onSuccess:"
																+ responseString);
														Application
																.showToast(R.string.message_setting_succeed);
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															String responseString,
															Throwable throwable) {
														Application
																.showToast(R.string.message_setting_failed);
														Log.e("MYZ_F", "-->onFailed16-->");
													}
												});
										// dialog here is the confirm dialog passed in, which
										// shadows the loading dialog field of the same name.
										dialog.dismiss();
									}
								})
						.setNegativeButton(
								Application.getAppString(R.string.cancel2),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
                                                        int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});

	}

	/**
	 * 初始化控件内容
	 */
	@Override
	public void initWidget() {
		// Reads the firmware version once when the widgets are set up; a failure is ignored and
		// leaves DVR_FW as it was.
		String url = "http://" + CameraCommand.getCameraIp()
				+ "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.FWversion";
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				if (null != responseString && !responseString.isEmpty()) {
					// Everything after the key is the version. Example: a reply ending in
					// Camera.Menu.FWversion=V1.0 splits into two parts and strings[1] is V1.0,
					// including any trailing newline, which getInformation strips later.
					String []strings = responseString.split("Camera.Menu.FWversion=");
					// An error reply carries no version.
					if (strings.length < 2) {
						return;
					}
					Log.i("MYZ_Fwver", "Fwver= " + strings[1]);
					DVR_FW = strings[1];

					String [] str = strings[1].split(" ");
					// useVer is cleared just above, so this branch always runs and the saving
					// branch is not reached.
					useVer = null;
					if (useVer ==null){
						useVer = com.renvevel.aiproforremote.util.FileUtils.getFile("customer_version.txt");
						Log.i("MYZ_useVer", "useVer= " + useVer);
					}else {
						com.renvevel.aiproforremote.util.FileUtils.saveFile(useVer,"customer_version.txt");
						Log.i("MYZ_useVer", "save ver ");

					}
					// DVR_FW was assigned strings[1] above and is not null here, so the version is
					// written to dvr_Fwversion.txt for getInformation to fall back on.
					if (DVR_FW == null) {
						DVR_FW = com.renvevel.aiproforremote.util.FileUtils.getFile("dvr_Fwversion.txt");
						Log.i("MYZ_DVR_FW", "dvr_Fwversion= " + DVR_FW);
					} else {
						com.renvevel.aiproforremote.util.FileUtils.saveFile(DVR_FW,"dvr_Fwversion.txt");
						Log.i("MYZ_DVR_FW","保存DVR版本");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	// 控件事件程序
	@Override
	public void initOther() {
		// Fires every read at once; replies may arrive in any order, and each handler binds only
		// its own widget, so the order between them does not matter.
		new GetRecordStatus().execute(new URL[0]);
		getMuteStatus(); // sound
		getEdogStatus();
		getParkModeStatus();
		getTimeLapseStatus();
		getVideoRecordLength();
		getGSenser();
		getPSenser();
		getRecordVolume();
		getMotionDetection();
		getLCDPowe();
		getDateStamp();
		getDateFormat();
		getEV();
	}

	@Override
	public void onDestroy() {
		// Drops any cellular binding left by the update check before the screen goes away.
		inreq(getContext());
		Log.i("MYZ_onDestroy", "onDestroy!!!!");
		// Pairs with setStandby, which clears mRecordStatus after stopping recording: when the
		// camera is not marked as Recording on exit, the record command is sent once more.
		if (!Application.mRecordStatus.equals("Recording")) {
			URL url = null;
			url = CameraCommand.commandCameraRecordUrl();
			if (url != null) {
				new CameraCommand.SendRequest(false).execute(url);
			}
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View view) {

		// Most cases first check the camera connection and return with a toast when it is missing;
		// about and help open without a check.
		switch (view.getId()) {
		case R.id.bt_SDManager:
			if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
				Application.showToast(R.string.tip_dvr_not_connect);
				return;
			}
			// Uses its own AsyncHttpClient rather than AiproInternet; SDStatus opens only when the
			// SDIsExist reply contains true in any letter case, and any other reply or a failure
			// shows the same SD failure toast.
			AsyncHttpClient client = new AsyncHttpClient();
			client.get("http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.SDIsExist",
					new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable throwable) {
							Application.showToast(Application.getAppString(R.string.tip_check_sd_failure));
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							Logd("----------onSuccess:" + responseString);
							if (responseString.toLowerCase().contains("true")) {
								Intent intent = new Intent(getActivity(), SDStatus.class);
								startActivity(intent);
							} else {
								Application.showToast(Application.getAppString(R.string.tip_check_sd_failure));
							}
						}
					});
			break;
		case R.id.bt_adjustTime:
			if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
				Application.showToast(R.string.tip_dvr_not_connect);
				return;
			}
			startActivity(new Intent(getActivity(), AdjustTime.class));
			break;
		case R.id.bt_format:
			if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
				Application.showToast(R.string.tip_dvr_not_connect);
				return;
			}

			// Format flow: confirm, stop recording through setStandby, read the SD status, then
			// send the format command; a failed SD status read only logs, and no format is sent.
			new CustomDialog.Builder(getActivity())
					.setIcon(R.drawable.ic_launcher)

					.setTitle(
							Application.getAppString(R.string.formatSD))
					.setMessage(
							Application.getAppString(R.string.tip_sure))
					.setPositiveButton(
							Application.getAppString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
                                                    int which) {
									dialog.dismiss();
									setStandby();
									String urlcmd = CameraCommand.commandGetSDStatus().toString();
									// The SD status reply is not inspected; any successful reply
									// leads to the format request.
									AiproInternet.AsyncHttpGet(urlcmd, new TextHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
                                                              Header[] headers, String responseString) {
											URL url = CameraCommand.commandSetFormatUrl();
											if (url == null) {
												return;
											}
											Log.e("MYZ_F","--------commandSetFormatUrl\ufffd\ufffd" + url);
											AiproInternet.AsyncHttpGet(url.toString(),new TextHttpResponseHandler() {

												@Override
												public void onSuccess(int statusCode,
                                                                      Header[] headers,
                                                                      String responseString) {
													Log.e("MYZ_F", "-->onSuccess--???"+responseString);
													Application.showToast(R.string.message_setting_succeed);
												}

												@Override
												public void onFailure(
														int statusCode,
														Header[] headers,
														String responseString,
														Throwable throwable) {
													Log.e("MYZ_F", "-->onFailed1");
													Application.showToast(R.string.message_setting_failed);
												}
											});

										}

										@Override
										public void onFailure(
												int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											Log.e("MYZ_F", "-->onFailed2-->");
										}
									});
								}
							})
					.setNegativeButton(
							Application.getAppString(R.string.cancel2),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
                                                    int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		case R.id.rl_about:
			startActivity(new Intent(getActivity(), AboutAct.class));
			break;
		case R.id.rl_gps_db_test:
			if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
				Application.showToast(R.string.tip_dvr_not_connect);
				return;
			}
			startActivity(new Intent(getActivity(), GPSInfoAct.class));
			break;
		case R.id.rl_help:
			startActivity(new Intent(getActivity(), HelpAct.class));
			break;
		case R.id.rl_wifi:

			if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
				Application.showToast(R.string.tip_dvr_not_connect);
				return;
			}

			startActivity(new Intent(getActivity(), DeviceSettingAct.class));
			break;			
		case R.id.ota_update:

			if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
				Application.showToast(R.string.tip_dvr_not_connect);
				return;
			}
			Log.i("MYZ_ota", "ota_update!!!");
			// Update check sequence: req asks for cellular data, SHOW_READ shows dialog2, and
			// after 1.5 s a worker thread checks internet access and queries the update server,
			// each result mapped to a handler message.
			req(getContext());
			isNetSystemUsable(getContext());
			mHandler.sendEmptyMessage(SHOW_READ);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					isNetSystemUsable(getContext());
					Log.i("MYZ_",
							"文件是否存在："
									+ new File(FileUtils.getInstance()
									.getSDPATH()+"NCPBDVR/Update/SD_CarDV.lzm").exists());
					runOnWorkThread(new Runnable() {

						@Override
						public void run() {
							Log.i("SettingFragment","isNetworkOnline："+isNetworkOnline());
							// This and every non-download outcome below dismiss dialog2 and call
							// inreq, so none of them leaves the reading dialog up or the cellular
							// request in place.
							if (!isNetworkOnline()) {

								dialog2.dismiss();
								inreq(getContext());
								mHandler.sendEmptyMessage(NO_INTERNET);
								Log.i("MYZ_path", "当前网络不可用！！！");

							} else {
								// getInformation returns an empty string when the server could not
								// be read, the text null when no firmware version is known, one of
								// two fixed server replies for the latest-version and no-release
								// cases, and otherwise the file path to download.
								String path = getInformation();
								switch (path) {
									case "":
										dialog2.dismiss();
										inreq(getContext());
										mHandler.sendEmptyMessage(SERVER_EXCEPTION);
										Log.i("MYZ_path", "服务器异常！！！");
										break;
									case "null":
										dialog2.dismiss();
										inreq(getContext());
										Application.showToast(R.string.tip_dvr_not_connect);
										break;
									case "已是最新版本！":
										dialog2.dismiss();
										inreq(getContext());
										mHandler.sendEmptyMessage(LATEST_VERSION);
										break;

									case "无发布版本":
										dialog2.dismiss();
										inreq(getContext());
										mHandler.sendEmptyMessage(NO_DATA);
										break;
									default:
										Log.i("MYZ_path", "path = " + path);
										String downPath = null;
										try {
											// The path is form-encoded so it travels as one query
											// value; for example a/b c becomes a%2Fb+c.
											downPath = URLEncoder.encode(path, "utf-8");
											Log.i("MYZ_path", "downloadPath = "
													+ downPath);

										} catch (UnsupportedEncodingException e) {

											e.printStackTrace();
										}
										// The file host comes from a system property with a
										// built-in default.
										downLoad_Url = "http://" + System.getProperty("aipro.ota.file.host", "203.0.113.17:8000") + "/getfile/?path="
												+ downPath;
										Log.i("MYZ_downLoad", "downUrl = "
												+ downLoad_Url);
										mHandler.sendEmptyMessage(DOWNLOAD_FILE);
										break;
								}
							}
						}
					});
				}
			}, 1500);


			break;

		default:
			break;
		}
	}
	/**
	 * Stops recording before settings that need it: when mRecordStatus is Recording it sends the
	 * record command, clears the status and sleeps one second on the calling thread, which for
	 * every caller here is the UI thread.
	 */
	private void setStandby() {
		URL url;
		if (Application.mRecordStatus.equals("Recording")) {
			url = CameraCommand.commandCameraRecordUrl();
			if (url != null) {
				new CameraCommand.SendRequest(false).execute(url);
			}
			// Stopped now, so a later change does not toggle it back on.
			Application.mRecordStatus = "";
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The top bar callbacks do nothing; findWidget hides the bar's buttons.
	 */
	@Override
	public void onClickBack() {
	}

	@Override
	public void onClickChooseBtn() {
	}

	@Override
	public void onClickMore(boolean showRedDot) {
	}

	@Override
	public void onClickFunctionBtn() {
	}

	/**
	 * Reads the G-sensor level, maps it onto four buttons, then attaches the writing listener.
	 */
	public void getGSenser() {
		URL url = CameraCommand.commandGetGSensor();
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("-----getGSenser---onSuccess:" + responseString);
				try {
					responseString = responseString.toUpperCase();
					// Without an equals sign indexOf returns -1 and the whole reply is kept.
					String ret = responseString.substring(responseString.indexOf("=") + 1);
					ret = replaceBlank(ret);
					Logd("-----getGSenser---onSuccess2:" + ret);
					// Example: a reply ending in =level3 and a newline becomes LEVEL3 after
					// upper-casing and blank removal; substring(5, 6) gives 3, which is below 4,
					// so rb_gsensor2 is checked. OFF checks rb_gsensor0, and LEVEL0 or LEVEL1
					// check rb_gsensor1.
					int emphasis = 0;
					if (ret.contains("LEVEL")) {
						emphasis = Integer.valueOf(ret.substring(5, 6));
					}
					if (ret.equals("OFF")) {
						rg_gsensor.check(R.id.rb_gsensor0);
					} else if (emphasis < 2) {
						rg_gsensor.check(R.id.rb_gsensor1);
					} else if (emphasis < 4) {
						rg_gsensor.check(R.id.rb_gsensor2);
					} else {
						rg_gsensor.check(R.id.rb_gsensor3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Attached even when parsing failed, and only after the check, so the check
				// reaches the findWidget placeholder instead of setGSenser.
				rg_gsensor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
							Application.showToast(R.string.tip_dvr_not_connect);
							return;
						}
						// Buttons map back to single levels: reading LEVEL3 shows rb_gsensor2,
						// which writes LEVEL2 if chosen again.
						switch (rg_gsensor.getCheckedRadioButtonId()) {
							case R.id.rb_gsensor0:
								setGSenser("OFF");
								break;
							case R.id.rb_gsensor1:
								setGSenser("LEVEL0");
								break;
							case R.id.rb_gsensor2:
								setGSenser("LEVEL2");
								break;
							case R.id.rb_gsensor3:
								setGSenser("LEVEL4");
								break;

							default:
								break;
						}
					}

				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	public void getPSenser() {
		URL url = CameraCommand.commandGetPSensor();
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("-----getPSenser---onSuccess:" + responseString);
				try {
					responseString = responseString.toUpperCase();
					String ret = responseString.substring(responseString.indexOf("=") + 1);
					ret = replaceBlank(ret);
					Logd("-----getPSenser---onSuccess2:" + ret);
					// Only OFF and ON are recognised; any other value leaves both buttons as they
					// were.
					if (ret.equals("OFF")) {
						pk_gsensor.check(R.id.pk_gsensor1);
					}
					if (ret.equals("ON")) {
						pk_gsensor.check(R.id.pk_gsensor2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				pk_gsensor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
							Application.showToast(R.string.tip_dvr_not_connect);
							return;
						}
						switch (pk_gsensor.getCheckedRadioButtonId()) {
							case R.id.pk_gsensor1:
								setPSenser("OFF");
								break;
							case R.id.pk_gsensor2:
								setPSenser("ON");
								break;

							default:
								break;
						}
					}

				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	public void getRecordVolume() {
		URL url = CameraCommand.commandGetRecordVolume();
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("-----getRecordVolume---onSuccess:" + responseString);
				try {
					responseString = responseString.toUpperCase();
					String ret = responseString.substring(responseString.indexOf("=") + 1);
					ret = replaceBlank(ret);
					Logd("-----GetRecordVolume---onSuccess2___:" + ret);
					if (ret.equals("LOW")) {
						rg_volume.check(R.id.rb_volume_low);
					} else if (ret.equals("MID")) {
						rg_volume.check(R.id.rb_volume_mid);
					} else if (ret.equals("HIGHT")) {
						rg_volume.check(R.id.rb_volume_high);
					} else if (ret.equals("OFF")) {
						rg_volume.check(R.id.rb_volume_off);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				rg_volume.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
							Application.showToast(R.string.tip_dvr_not_connect);
							return;
						}
						switch (rg_volume.getCheckedRadioButtonId()) {
							case R.id.rb_volume_high:
								setVolume("HIGHT");
								break;
							case R.id.rb_volume_low:
								setVolume("LOW");
								break;
							case R.id.rb_volume_mid:
								setVolume("MID");
								break;
							case R.id.rb_volume_off:
								setVolume("OFF");
								break;
							default:
								break;
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	public void getEV() {
		URL url = CameraCommand.commandGetEV();
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("-----commandGetEV---onSuccess:" + responseString);
				try {
					responseString = responseString.toUpperCase();
					String ret = responseString.substring(responseString.indexOf("=") + 1);
					ret = replaceBlank(ret);
					// Thirteen recognised strings map in order onto 0 through 12; for example
					// EVN100 gives 3 and EVP133 gives 10. An unrecognised string leaves mEVRet as
					// it was, and the slider is still set to it.
					if (ret.equals("EVP200")) {
						mEVRet = 12;
					} else if (ret.equals("EVP167")) {
						mEVRet = 11;
					} else if (ret.equals("EVP133")) {
						mEVRet = 10;
					} else if (ret.equals("EVP100")) {
						mEVRet = 9;
					} else if (ret.equals("EVP067")) {
						mEVRet = 8;
					} else if (ret.equals("EVP033")) {
						mEVRet = 7;
					} else if (ret.equals("EV0")) {
						mEVRet = 6;
					} else if (ret.equals("EVN033")) {
						mEVRet = 5;
					} else if (ret.equals("EVN067")) {
						mEVRet = 4;
					} else if (ret.equals("EVN100")) {
						mEVRet = 3;
					} else if (ret.equals("EVN133")) {
						mEVRet = 2;
					} else if (ret.equals("EVN167")) {
						mEVRet = 1;
					} else if (ret.equals("EVN200")) {
						mEVRet = 0;
					}
					// A programmatic setProgress does not call onStopTrackingTouch, so no set
					// request is echoed back to the camera.
					exposure.setProgress(mEVRet);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	/**
	 * The write helpers below share one pattern: queue SHOW_PROGRESS, build the command URL, send
	 * it, and on success dismiss through DIMISS_PROGRESS after 500 ms, which also shows the
	 * success toast.
	 */
	public void setGSenser(String param) {

		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
		URL url = CameraCommand.commandSetGSensor(param);
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure the dialog is dismissed directly in the callback rather than through
				// mHandler.
				dialog.dismiss();
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}

	/**
	 * Both outcomes here dismiss through mHandler after 500 ms.
	 */
	public void setPSenser(String param) {

		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
		URL url = null;
		url = CameraCommand.commandSetPSensor(param);
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				mHandler.sendEmptyMessageDelayed(
						DIMISS_PROGRESS, 500);
				Logd("----setPSenser----onSuccess----:"+responseString);
				Application.showToast(R.string.message_setting_succeed);
				Log.e("MYZ_F", "-->onFailed4-->");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mHandler.sendEmptyMessageDelayed(
						DIMISS_PROGRESS, 500);
				Application.showToast(R.string.message_setting_failed);
				Log.e("MYZ_F", "-->onFailed5-->");
			}
		});
	}

	public void setVolume(String param) {
		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
		URL url = null;
		url = CameraCommand.commandSetRecordVolume(param);
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}

	/**
	 * Sends without a loading dialog; only a toast reports the outcome.
	 */
	public void setSpeedLimit(String param) {

		URL url = null;
		url = CameraCommand.commandSetSpeedLimit(param);
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				Application.showToast(R.string.message_setting_succeed);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Application.showToast(R.string.message_setting_failed);
				Log.e("MYZ_F", "-->onFailed7-->");
			}
		});
	}

	/**
	 * Success and failure both dismiss through mHandler after 500 ms.
	 */
	public void setLCDPower(String param) {
		
		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
		URL url = null;
		url = CameraCommand.commandSetLCDPower(param);
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
				Application.showToast(R.string.message_setting_succeed);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}

	public void setDateFormat(String param) {

		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示

		// Recording is stopped before the date format change, which blocks for one second when it
		// was running.
		setStandby();
		URL url = CameraCommand.commandSetDateFormat(param);
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
				Application.showToast(R.string.message_setting_succeed);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}

	public void getVideoRecordLength() {
		URL url = CameraCommand.commandGetLoopingVideo();
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("-----getVideoRecordLength---onSuccess:" + responseString);
				try {
					// Indices come from the original reply but are applied to its upper-cased
					// copy, which has the same length for ASCII text. Example: a reply ending in
					// =2MIN yields 2 and checks rb2. A reply without MIN makes indexOf return -1,
					// substring throws, and the catch leaves the buttons unchanged.
					String ret = responseString.toUpperCase().substring(
							responseString.indexOf("=") + 1,
							responseString.indexOf("MIN"));
					Logd("-----getVideoRecordLength---onSuccess2:" + ret);
					if (ret.equals("1")) {
						rg_recordTime.check(R.id.rb1);
					} else if (ret.equals("2")) {
						rg_recordTime.check(R.id.rb2);
					} else if (ret.equals("3")) {
						rg_recordTime.check(R.id.rb3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Installed after the check in every case, replacing the findWidget placeholder.
				rg_recordTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
							Application.showToast(R.string.tip_dvr_not_connect);
							return;
						}
						switch (rg_recordTime.getCheckedRadioButtonId()) {
							case R.id.rb1:
								setVideoRecordLength("1MIN");
								break;
							case R.id.rb2:
								setVideoRecordLength("2MIN");
								break;
							case R.id.rb3:
								setVideoRecordLength("3MIN");
								break;

							default:
								break;
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	/**
	 * rg_dateStamp has no placeholder from findWidget, so the check below fires no listener at
	 * all; the writing listener attached afterwards sends without a connection check.
	 */
	public void getDateStamp() {
		URL url = CameraCommand.commandGetDateStamp();
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("-----getDateStamp---onSuccess:" + responseString);
				try {
					responseString = responseString.toUpperCase();
					String ret = responseString.substring(responseString
							.indexOf("=") + 1);
					Logd("-----getDateStamp---onSuccess2:" + ret);
					ret = replaceBlank(ret);
					if (ret.equals("DATE+TIME")) {
						rg_dateStamp.check(R.id.rg_dateStamp_DandV);
					} else if (ret.equals("DATE")) {
						rg_dateStamp.check(R.id.rg_dateStamp_D);
					} else if (ret.equals("OFF")) {
						rg_dateStamp.check(R.id.rg_dateStamp_F);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				rg_dateStamp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (rg_dateStamp.getCheckedRadioButtonId()) {
							case R.id.rg_dateStamp_D:
								setDateStamp("DATE");
								break;
							case R.id.rg_dateStamp_DandV:
								setDateStamp("DATE+TIME");
								break;
							case R.id.rg_dateStamp_F:
								setDateStamp("OFF");
								break;
							default:
								break;
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	/**
	 * Reads LogoStampStatus; any reply without =off, error replies included, counts as on.
	 */
	public void getMotionDetection() {
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
				 + "?action=get&property=Camera.Menu.LogoStampStatus";
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------getMotionDetection onSuccess:" + responseString);
				if (responseString.toLowerCase().contains("=off")) {
					mMotionDetectionStatus = false;
					cb_motionDetection.setChecked(false);
				} else {
					mMotionDetectionStatus = true;
					cb_motionDetection.setChecked(true);
				}
				// The listener ignores isChecked and lets setMotionDetection toggle from the
				// stored flag.
				cb_motionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
						setMotionDetection();
					}
				});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});

	}

	/**
	 * LCD power-save values OFF, 30SEC, 1MIN and 5MIN map one to one onto the four buttons and
	 * back.
	 */
	public void getLCDPowe() {
		URL url = CameraCommand.commandGetLCDPower();
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("-----getLCDPowe---onSuccess:" + responseString);
				try {
					responseString = responseString.toUpperCase();
					String ret = responseString.substring(responseString.indexOf("=") + 1);
					ret = replaceBlank(ret);
					Logd("-----getLCDPower---onSuccess2:" + ret);
					if (ret.equals("OFF")) {
						rg_lcdPowerSave.check(R.id.rg_lcdPowerSave_off);
					} else if (ret.equals("30SEC")) {
						rg_lcdPowerSave.check(R.id.rg_lcdPowerSave_30);
					} else if (ret.equals("1MIN")) {
						rg_lcdPowerSave.check(R.id.rg_lcdPowerSave_1);
					} else if (ret.equals("5MIN")) {
						rg_lcdPowerSave.check(R.id.rg_lcdPowerSave_5);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				rg_lcdPowerSave.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (rg_lcdPowerSave.getCheckedRadioButtonId()) {
							case R.id.rg_lcdPowerSave_1:
								setLCDPower("1MIN");
								break;
							case R.id.rg_lcdPowerSave_30:
								setLCDPower("30SEC");
								break;
							case R.id.rg_lcdPowerSave_5:
								setLCDPower("5MIN");
								break;
							case R.id.rg_lcdPowerSave_off:
								setLCDPower("OFF");
								break;
							default:
								break;
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	/**
	 * Date format values OFF, YMD, MDY and DMY map one to one onto the four buttons and back.
	 */
	public void getDateFormat() {
		URL url = CameraCommand.commandGetDateFormat();
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("-----getDateFormat---onSuccess:" + responseString);
				try {
					responseString = responseString.toUpperCase();
					String ret = responseString.substring(responseString
							.indexOf("=") + 1);
					ret = replaceBlank(ret);
					Logd("-----getLCDPower---onSuccess2:" + ret);
					if (ret.equals("OFF")) {
						rg_dateFormat.check(R.id.rg_dateFormat_F);
					} else if (ret.equals("YMD")) {
						rg_dateFormat.check(R.id.rg_dateFormat_YMD);
					} else if (ret.equals("MDY")) {
						rg_dateFormat.check(R.id.rg_dateFormat_MDY);
					} else if (ret.equals("DMY")) {
						rg_dateFormat.check(R.id.rg_dateFormat_DMY);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				rg_dateFormat
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								switch (rg_dateFormat.getCheckedRadioButtonId()) {
									case R.id.rg_dateFormat_DMY:
										setDateFormat("DMY");
										break;
									case R.id.rg_dateFormat_F:
										setDateFormat("OFF");
										break;
									case R.id.rg_dateFormat_MDY:
										setDateFormat("MDY");
										break;
									case R.id.rg_dateFormat_YMD:
										setDateFormat("YMD");
										break;
									default:
										break;
								}
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	public void setVideoRecordLength(String param) {
		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
		URL url = CameraCommand.commandSetLoopingVideo(param);
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}

	/**
	 * Stops recording first, as setDateFormat does.
	 */
	public void setDateStamp(String param) {
		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
		setStandby();
		URL url = CameraCommand.commandSetDateStamp(param);
		if (url == null) {
			return;
		}
		AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
				Application.showToast(R.string.message_setting_succeed);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}

	/**
	 * Uses OkHttp instead of AsyncHttpClient, and routes every widget change through mHandler
	 * instead of touching cb_sound here.
	 */
	public void getMuteStatus() {
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
				 + "?action=get&property=Camera.Menu.SoundRecord";
		AiproInternet.OkhttpGet(url, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i("MYZZZZ","录音设置状态获取onFailure");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.i("MYZZZZ","录音设置状态获取onResponse");
				// body().string() reads the whole reply; =on anywhere, in any letter case, means
				// sound recording is on.
				String result = response.body().string();
				Logd("--------getMuteStatus onSuccess:" + result);
				if (result.toLowerCase().contains("=on")) {
					mSoundStatus = true;
					mHandler.sendEmptyMessage(CB_SOUND_SET_CHECK_TRUE);
				} else {
					mSoundStatus = false;
					mHandler.sendEmptyMessage(CB_SOUND_SET_CHECK_FALSE);
				}
				// Queued after the check message, so the check is handled while only the
				// findWidget placeholder is attached.
				mHandler.sendEmptyMessage(SET_CB_SOUND_LISTENER);
			}
		});
	}

	/**
	 * Reads the Edog menu property; =on in any letter case means on, anything else off.
	 */
	public void getEdogStatus() {
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
				+ "?action=get&property=Camera.Menu.Edog";
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------getEdogStatus onSuccess:" + responseString);
				if (responseString.toLowerCase().contains("=on")) {
					mEdogStatus = true;
					cb_edog.setChecked(true);
				} else {
					mEdogStatus = false;
					cb_edog.setChecked(false);
				}
				// Passes the new checked value straight to setEdogSound.
				cb_edog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
						if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
							Application.showToast(R.string.tip_dvr_not_connect);
							return;
						}
						setEdogSound(isChecked);
					}
				});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	/**
	 * Park mode is kept in the PowerOnGsensorSensitivity property; =on means on.
	 */
	public void getParkModeStatus() {
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
				+ "?action=get&property=Camera.Menu.PowerOnGsensorSensitivity";
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------getParkStatus onSuccess:" + responseString);
				if (responseString.toLowerCase().contains("=on")) {
					mParkStatus = true;
					cb_park_mode.setChecked(true);
				} else {
					mParkStatus = false;
					cb_park_mode.setChecked(false);
				}
				cb_park_mode
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
								if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
									Application.showToast(R.string.tip_dvr_not_connect);
									return;
								}
								setParkMode(isChecked);
							}
						});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	/**
	 * Reads the Timelapse property; after the check the listener calls setTimeLapse, which toggles
	 * from mTimeLapseStatus.
	 */
	public void getTimeLapseStatus() {
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
				 + "?action=get&property=Camera.Menu.Timelapse";
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d("MYZ_TimeLapse", "--------getTimeLapseStatus onSuccess:" + responseString);
				if (responseString.toLowerCase().contains("=on")) {
					mTimeLapseStatus = true;
					cb_time_lapse.setChecked(true);
				} else {
					mTimeLapseStatus = false;
					cb_time_lapse.setChecked(false);
				}
				cb_time_lapse
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
								if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
									Application.showToast(R.string.tip_dvr_not_connect);
									return;
								}
								setTimeLapse();
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	/**
	 * Chooses the value from mSoundStatus: true sends unmute, false sends mute, and success flips
	 * the flag.
	 */
	public void setVideoSound() {
		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
		String param = null;
		if (mSoundStatus) {
			param = "unmute";
		} else {
			param = "mute";
		}
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
				+ "?action=set&property=Video&value=" + param;
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				mHandler.sendEmptyMessage(DIMISS_PROGRESS);
				mSoundStatus = !mSoundStatus;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				dialog.dismiss();
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}

	public void setEdogSound(boolean check) {
		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
		String param = null;
		if (!check) {
			param = "OFF";
		} else {
			param = "ON";
		}
		String url = null;
		// The property name differs only in letter case: platform MODEL[2] uses Edog, every other
		// platform EDOG.
		if(Application.getPlatform().equals(Application.MODEL[2])){
			url = "http://" + Application.DVR_IP
					+ CameraCommand.CGI_PATH
					+ "?action=set&property=Camera.Menu.Edog&value=" + param;
		} else {
			url = "http://" + Application.DVR_IP
					+ CameraCommand.CGI_PATH
					+ "?action=set&property=Camera.Menu.EDOG&value=" + param;
		}
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
				mEdogStatus = !mEdogStatus;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}

	/**
	 * Sends ON or OFF from the new checked state; mParkStatus is not changed here.
	 */
	public void setParkMode(boolean check) {
		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
		String param = null;
		if (!check) {
			param = "OFF";
		} else {
			param = "ON";
		}
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
				+ "?action=set&property=Camera.Menu.PowerOnGsensorSensitivity&value=" + param;
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Logd("--------onSuccess:" + responseString);
				// A reply containing -1 is taken as refusal: the box is unchecked with its
				// listener removed, so unchecking does not send OFF, and then a listener equal to
				// the original is attached again.
				if (responseString.contains("-1")) {
					dialog.dismiss();
					Application.showToast(R.string.message_setting_failed);
					cb_park_mode.setOnCheckedChangeListener(null);
					cb_park_mode.setChecked(false);
					cb_park_mode.setOnCheckedChangeListener((buttonView, isChecked) -> {
						if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
							Application.showToast(R.string.tip_dvr_not_connect);
							return;
						}
						setParkMode(isChecked);
					});
				} else {
					mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				dialog.dismiss();
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}

	/**
	 * Trace of a reply starting with 701: with isTipForAcc true, NO_ACC follows after 500 ms,
	 * resets the box to mTimeLapseStatus and toasts, and isTipForAcc becomes false. That reset
	 * changes the box, so the listener calls this method again, now without a dialog; if that
	 * reply also starts with 701, NO_ACC1 closes the first call's dialog and isTipForAcc returns
	 * to true. Any other reply flips mTimeLapseStatus.
	 */
	public void setTimeLapse() {
		if (isTipForAcc)
			mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示

		String param = null;
		if (mTimeLapseStatus) {
			param = "OFF";
		} else {
			param = "ON";
		}
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
				+ "?action=set&property=Camera.Menu.Timelapse&value=" + param;
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d("MYZ_TimeLapse", "--------返回值-----:" + responseString);
				if (responseString.substring(0, 3).equals("701") && isTipForAcc) {
					Log.i("MYZ_TimeLapse","111111111");
					mHandler.sendEmptyMessageDelayed(NO_ACC,
											500);
					isTipForAcc = false;
				} else if (responseString.substring(0, 3).equals("701") && !isTipForAcc) {
					mHandler.sendEmptyMessage(NO_ACC1);
					isTipForAcc = true;
				} else {
					Log.i("MYZ_TimeLapse", "222222222");
					mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
					mTimeLapseStatus = !mTimeLapseStatus;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				Application.showToast(R.string.message_setting_failed);
			}
		});
	}

	public void setMotionDetection() {
		mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
		String param = null;
		// Sends ON when the stored flag is off and OFF when it is on; the flag flips only on
		// success.
		if (!mMotionDetectionStatus) {
			param = "ON";
		} else {
			param = "OFF";
		}
		String url = "http://" + Application.DVR_IP + CameraCommand.CGI_PATH
		 + "?action=set&property=LogoStamp&value=" + param;
		AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
				Logd("--------onSuccess:" + responseString);
				mHandler.sendEmptyMessage(DIMISS_PROGRESS);
				mMotionDetectionStatus = !mMotionDetectionStatus;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
				dialog.dismiss();
				Application.showToast(R.string.message_setting_failed);
				Log.e("MYZ_F", "-->onFailed15-->");
			}
		});

	}

	/**
	 * Removes all whitespace. The first alternative \s* already covers tab, CR and LF and also
	 * matches empty spans, which replaceAll replaces with nothing. Example: OFF followed by CR LF
	 * becomes OFF; null becomes an empty string.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * Created with the looper of the thread that builds the fragment; dialog and widget work
	 * triggered from network callbacks or the upload thread is passed through it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Not cancelable, so only code dismisses it.
				case SHOW_PROGRESS:
					LoadingDialog.Builder builder = new LoadingDialog.Builder(
							getContext()).setMessage(
							getString(R.string.setting_up)).setCancelable(
							false);
					dialog = builder.create();
					dialog.show();
					break;
				case SHOW_READ:
					LoadingDialog.Builder builder2 = new LoadingDialog.Builder(
							getContext()).setMessage(
							getString(R.string.read_server)).setCancelable(
							false);
					dialog2 = builder2.create();
					dialog2.show();
					break;
				// Every dismissal through this message also shows the success toast.
				case DIMISS_PROGRESS:
					if (dialog != null) {
						dialog.dismiss();
					}
					Application.showToast(R.string.message_setting_succeed);
					break;
				case CB_SOUND_SET_CHECK_TRUE:
					cb_sound.setChecked(true);

					break;
				case CB_SOUND_SET_CHECK_FALSE:
					cb_sound.setChecked(false);
					break;

				// Attaches the writing listener 500 ms later, after the check messages queued
				// before it. The listener re-sets the same checked state, which fires no callback,
				// and sends unmute or mute directly without updating mSoundStatus.
				case SET_CB_SOUND_LISTENER:

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
															 boolean isChecked) {
									mHandler.sendEmptyMessage(SHOW_PROGRESS); // 进入显示
									if (isChecked) {
										cb_sound.setChecked(true);
										Log.e("MYZ_S", "true");
										String url = "http://" + Application.DVR_IP
												+ CameraCommand.CGI_PATH
												+ "?action=set&property=Video&value=unmute";
										AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
											@Override
											public void onSuccess(int statusCode, Header[] headers,
																  String responseString) {
												Logd("--------onSuccess:" + responseString);
												if (dialog != null) {
													dialog.dismiss();
												}
												Application.showToast(R.string.message_setting_succeed);
											}

											@Override
											public void onFailure(int statusCode, Header[] headers,
																  String responseString, Throwable throwable) {
												if (dialog != null) {
													dialog.dismiss();
												}
												Application.showToast(R.string.message_setting_failed);
											}
										});
									} else {
										Log.e("MYZ_S", "false");
										cb_sound.setChecked(false);
										String url = "http://" + Application.DVR_IP
												+ CameraCommand.CGI_PATH
												+ "?action=set&property=Video&value=mute";
										AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
											@Override
											public void onSuccess(int statusCode, Header[] headers,
																  String responseString) {
												Logd("--------onSuccess:" + responseString);
												if (dialog != null) {
													dialog.dismiss();
												}
												Application.showToast(R.string.message_setting_succeed);
											}

											@Override
											public void onFailure(int statusCode, Header[] headers,
																  String responseString, Throwable throwable) {
												if (dialog != null) {
													dialog.dismiss();
												}
												Application.showToast(R.string.message_setting_failed);
											}
										});
									}
								}
							});
						}
					}, 500);

					break;

				// A confirm dialog stands before the PowerReset request; Cancel closes it and the
				// camera is not restarted from here.
				case DVR_RESET:
					new CustomDialog.Builder(getActivity()).setTitle(R.string.firmware_update)
							.setMessage(R.string.upload_success_tips)
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton(R.string.confirm_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											dialog.dismiss();
											//DVR重启
											String url = "http://"+Application.DVR_IP+"/cgi-bin/Config.cgi?action=set&property=PowerReset&value=Camera";
											AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
												@Override
												public void onSuccess(int statusCode, Header[] headers, String responseString) {
													Log.d("MYZ_","---重启成功---:"+responseString);
												}
												@Override
												public void onFailure(int statusCode, Header[] headers, String responseString,
																	  Throwable throwable) {
													Log.e("MYZ_","-->重启失败-->");
												}
											});
										}

									})
							.setNegativeButton(R.string.cancel2,
									new DialogInterface.OnClickListener() {//选择取消按钮的事件监听器
										@Override
										public void onClick(DialogInterface dialog,int which)
										{
											dialog.dismiss();
										}
									}).create().show();
					break;
				// Second consecutive 701: closes the loading dialog and re-applies
				// mTimeLapseStatus, which already matches the box, so no further request follows.
				case NO_ACC1:
					if (dialog != null) {
						dialog.dismiss();
					}
					cb_time_lapse.setChecked(mTimeLapseStatus);
					break;
				// First 701: puts the box back to mTimeLapseStatus, which fires the listener once
				// more, and shows the no-ACC toast.
				case NO_ACC:

					cb_time_lapse.setChecked(mTimeLapseStatus);
					Application.showToast(R.string.no_acc);
					break;
				case UPLOAD_FILE:
					upload_judge();
					break;
				case UPLOAD_FILE_COMPLETE:
					uploadComplete();
					break;
				case LATEST_VERSION:
					Toast.makeText(getContext(), R.string.latest_version, Toast.LENGTH_SHORT).show();
					break;
				case NO_DATA:
					Toast.makeText(getContext(), R.string.server_no_data, Toast.LENGTH_SHORT).show();
					break;
				// Waits 1.2 s, dismisses dialog2 and asks for confirmation; the prompt has only a
				// confirm button, which starts DownLoadFile with downLoad_Url.
				case DOWNLOAD_FILE:
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run(){
							dialog2.dismiss();
							new CustomDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher)
									.setTitle(R.string.firmware_update)
									.setMessage(R.string.update_tips)
									.setPositiveButton(Application.getAppString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											DownLoadFile(downLoad_Url);
										}
									})
									.create().show();
						}
					};
					handler.postDelayed(runnable, 1200);
					break;
				case TIME_OUT:
					Toast.makeText(getContext(), R.string.time_out, Toast.LENGTH_SHORT).show();
					break;
				case NO_INTERNET:
					Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
					break;
				case SERVER_EXCEPTION:
					Toast.makeText(getContext(), R.string.server_exception, Toast.LENGTH_SHORT).show();
					break;

			}
		}

	};

	/**
	 * Downloads the firmware image as SD_CarDV.lzm into the Update folder under the SD path, with
	 * a 0 to 100 progress dialog; success raises UPLOAD_FILE, failure only logs.
	 */
	public void DownLoadFile(String url) {
		download_progressDialog = new ProgressDialog(getActivity());
		download_progressDialog.setTitle("Downloading...");
		download_progressDialog.setMessage("Please wait");
		download_progressDialog.setCancelable(false);
		download_progressDialog.setMax(100);
		download_progressDialog.setProgress(0);
		download_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancel stops the download and calls inreq so the cellular binding is dropped.
		download_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadUtil.get().cancel();
						inreq(getContext());
						Log.i("MYZ-", "取消下载");
					}
				});
		download_progressDialog.show();
		DownloadUtil.get().download(url, FileUtils.getInstance().getSDPATH()+ "/NCPBDVR/Update/", "SD_CarDV.lzm", new DownloadUtil.OnDownloadListener() {
			@Override
			public void onDownloadSuccess(File file) {
				if (download_progressDialog != null && download_progressDialog.isShowing()) {
					download_progressDialog.dismiss();
				}
				Log.i("OTA","DownLoad success!");
				// The upload is started through mHandler rather than from this listener.
				mHandler.sendEmptyMessage(UPLOAD_FILE);
			}

			@Override
			public void onDownloading(int progress) {
				download_progressDialog.setProgress(progress);
			}

			@Override
			public void onDownloadFailed(Exception e) {
				Log.i("MYZ_download_", "下载异常请重试");
			}
		});
	}

	/**
	 * Runs on the worker thread and blocks: builds the update query from platform, customer,
	 * escaped firmware version and visitor id, reads the reply line by line and returns it joined
	 * without newlines.
	 */
	private String getInformation() {

		String Fw = null;
		String visitor = Application.getVisitor_Identity();
		Log.i("MYZ_visitor", "visitor getInformation = " + visitor);
		String pr = null;
		// With no version from the camera this session the saved file is used; if that is missing
		// too, the text null is returned and the caller shows the not-connected toast.
		if (DVR_FW == null) {
			DVR_FW = com.renvevel.aiproforremote.util.FileUtils.getFile("dvr_Fwversion.txt");
			if (DVR_FW == null) {
				return "null";
			} else {
				Log.i("MYZ_DVR_FW", "dvr_Fwversion= " + DVR_FW);
				try {
					Fw = UrlEscapers.urlFragmentEscaper().escape(
							DVR_FW.replace("\n", ""));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		Log.i("MYZ_DVR_FW", "DVR_FW = " + DVR_FW);
		if (DVR_FW != null) {
			try {
				// Newlines are removed and the rest escaped for a URL; for example V1 2 followed
				// by a newline becomes V1%202.
				Fw = UrlEscapers.urlFragmentEscaper().escape(
						DVR_FW.replace("\n", ""));
				int s = Fw.length();
				Log.i("MYZ_DVR_FW", "FW_URL = " + Fw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String customer = null;
		String customer_url = "";

		// pr and cus depend on the platform, and MODEL[2] also needs model DTF-922 or DTF-900. For
		// any other platform or model pr stays null and customer_url empty, and string
		// concatenation writes null into the query.
		if ("4k".equals(Application.getPlatform())) {
			pr = "pr=20702";
			customer = "DIrected";
			customer_url = "&cus=" + customer;
		} else if ("2k".equals(Application.getPlatform())) {
			pr = "pr=1820";
			customer = "DIrected";
			customer_url = "&cus=" + customer;
		} else if(Application.MODEL[2].equals(Application.getPlatform())){
			if(Application.getModelString().equals("DTF-922")){
				pr = "pr=18820";
				customer = "DIrected_DTF922";
				customer_url = "&cus=" + customer;
			}else if(Application.getModelString().equals("DTF-900")){
				pr = "pr=18820";
				customer = "DIrected_DTF900";
				customer_url = "&cus=" + customer;
			}
		}

		// The host comes from a system property with a default; the parameters follow in the order
		// pr, cus, version, visitor.
		String query = "http://" + System.getProperty("aipro.ota.host", "ota.update.example:8000") + "/download/?"
				+ pr
				+ customer_url
				+ "&version="
				+ Fw
				+ "&visitor=" + visitor;
		Log.i("MYZ_urlStr", "urlStr  = " + query);
		URL url;
		String jsonString = "";
		try {
			url = new URL(query);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connect and read each time out after 60 s; a timeout or other I/O error is caught
			// and an empty string returned, which the caller treats as a server error.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			InputStream stream = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream));
			String line;
			StringBuilder jsonBuilder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				jsonBuilder.append(line);
			}
			reader.close();
			conn.disconnect();
			Log.i("getPath", "path = " + jsonBuilder.toString());
			jsonString = jsonBuilder.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("MYZ_getInformatica", "downPath = " + jsonString);
		return jsonString;
	}

	// 开启一个工作线程
	private void runOnWorkThread(Runnable action) {
		// Each call starts a new unpooled thread.
		new Thread(action).start();
	}

	// 判断网络是否可用
	public static boolean isNetSystemUsable(Context context) {
		// True only on API 23 and above when the active network is validated; older versions
		// always return false, as does a device with no active network.
		boolean isNetUsable = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
			if (networkCapabilities != null) {
				isNetUsable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
			}
		}
		return isNetUsable;
	}

	/**
	 * Returns the first address that is not loopback and whose text has no colon, which excludes
	 * IPv6; interfaces are scanned in the order NetworkInterface lists them, and null is returned
	 * when none qualifies or listing fails.
	 */
	public static InetAddress getLocalInetAddress() {
		InetAddress ip = null;
		try {
			//列举
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) {//是否还有元素
				NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
				Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
				ip = null;
				while (en_ip.hasMoreElements()) {
					ip = en_ip.nextElement();
					if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":"))
						break;
					else
						ip = null;
				}

				if (ip != null) {
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ip;
	}


/**
 * Runs on mHandler after a successful download; isAdded skips everything when the fragment is
 * detached.
 */
private void upload_judge() {
	if (isAdded()) {

		upload_progressDialog = new ProgressDialog(getContext());
		upload_progressDialog.setTitle("Uploading...");
		upload_progressDialog.setMessage("Please wait");
		upload_progressDialog.setCancelable(false);
		upload_progressDialog.setMax(100);
		upload_progressDialog.setProgress(0);
		upload_progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		upload_progressDialog.setButton(
				DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {

					// Clearing postRun stops upLoadFile after its current chunk; the interrupt
					// also reaches the thread.
					public void onClick(DialogInterface dialog, int which) {
						if (postThread != null) {
							postRun = false;
							postThread.interrupt();

						}
					}
				});
		// Asks to drop the cellular binding before posting to the camera.
		inreq(getContext());
		upload_progressDialog.show();

		postThread = new Thread(new Runnable() {
			@Override
			public void run() {

				postRun = true;
				// Platform MODEL[2] posts to the cgi-bin upload path, every other platform to the
				// root upload path.
				if (Application.MODEL[2].equals(Application
						.getPlatform())) {
					upLoadFile(targetUrl18820, filePath,
							upload_report);
				} else
					upLoadFile(targetUrl, filePath, upload_report);

			}
		});

		postThread.start();
	}
}

/**
 * Records the multipart size of each chunk; postStatusReport does nothing, so the dialog's
 * progress comes from upLoadFile's chunk count instead.
 */
private HttpPostProgressHandler upload_report = new HttpPostProgressHandler() {
	long total_size = 0;

	@Override
	public void setPostDataSize(long size) {
		total_size = size;

	}

	@Override
	public void postStatusReport(long size) {
	}
};

/**
 * These three are built once when the fragment is constructed, using DVR_IP and the SD path as
 * they were then.
 */
private String targetUrl = "http://" + Application.DVR_IP + "/FWupload.cgi";
private String targetUrl18820 = "http://" + Application.DVR_IP + "/cgi-bin/FWupload.cgi";
private String filePath = FileUtils.getInstance().getSDPATH()+ "NCPBDVR/Update/SD_CarDV.lzm";

// 将固件按块写入临时文件后逐块上传，上传失败的块会重试
private void upLoadFile(String serverUrl, String filePath,
		HttpPostProgressHandler progressHandler) {
		Log.d("MYZ_","file----->"+filePath);
		File prepareFile = new File(filePath);
		Log.d("MYZ_","file Size----->"+prepareFile.length());
		// Chunk count is the file length over 102400 bytes, rounded up. Example: 250000 bytes
		// gives 2 with remainder 45200, so cnt is 3 and the chunks are 102400, 102400 and 45200
		// bytes.
		int cnt = (int) (prepareFile.length() / (10*1024*10));
		if (((int) (prepareFile.length() % (10*1024*10))) != 0) {
			cnt++;
		}
		Log.d("MYZ_upLoadFile", "File cnt:"+cnt);
		RandomAccessFile accessFile=null;
		try {
			accessFile = new RandomAccessFile(prepareFile, "r");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.d("MYZ_upLoadFile", "Main File not found:"+filePath);
			return;

		}
		long finished = 0;
		long chunk =10*1024*10;
		String filepath = null;
		boolean isRetry = false;
		int part = 0;
		byte[] buffer = new byte[(int) chunk];

		for (int i = 0; i < cnt; i++) {
		    // Progress is the share of chunks started: chunk index 1 of 3 shows 33.
		    upload_progressDialog.setProgress((int) (((float) i / (float) cnt)  * 100));
			// Only the final chunk is shorter; chunk keeps the reduced size from then on.
			if (prepareFile.length() - finished < chunk) {
				chunk = prepareFile.length() - finished;
			}

			FileOutputStream push = null;
			try {
				// After a failed post the read position has moved past the chunk, so it is moved
				// back to the last accepted offset before reading again.
				if (isRetry) {
					accessFile.seek(finished);
				}
				int chunkLength = (int) chunk;
				int bytesRead = accessFile.read(buffer, 0, chunkLength);
				// Temporary chunk files are the image path plus a two-digit part number, with end
				// added to the last; for three chunks that is lzm00, lzm01 and lzm02end. part
				// counts accepted chunks only, so a retry reuses the same name, and from part 10
				// the number is written as is.
				if (i == (cnt - 1)) {
					if(part < 10){
						filepath = filePath + '0' + part + "end";
					}else{
						filepath = filePath + part + "end";
					}
				} else {
					if(part < 10){
						filepath = filePath + '0' + part;
					}else{
						filepath = filePath + part;
					}
				}
				push = new FileOutputStream(filepath);
				Log.d("MYZ_F", "filepath = " + filepath);
				push.write(buffer, 0, chunkLength);
				push.close();
				System.out.println("File found:" + filepath);

				File file = new File(filepath);
				if (!file.exists()) {
					Log.d("MYZ_","file not exists");
					return;
				}
				HttpPostMultipartUpload builder = new HttpPostMultipartUpload(
						HttpMultipartMode.BROWSER_COMPATIBLE,
						progressHandler);
				// Each chunk goes out as one multipart field named file; its content length is
				// reported to the progress handler before sending.
				builder.addPart("file", new FileBody(file));
				HttpPost postRequest = null;
					postRequest = new HttpPost(serverUrl);
				postRequest.setEntity(builder);
				if (progressHandler != null) {
					progressHandler.setPostDataSize(builder
							.getContentLength());
					Log.i("MYZ_getContentLength",
							"getContentLength = "
									+ builder.getContentLength());
				}

				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
				BasicHttpContext mHttpContext = new BasicHttpContext();
				try{
					HttpResponse response = mHttpClient.execute(postRequest,mHttpContext);
					Log.d("LHP Upload","Result:  ,code:" + response.getStatusLine().toString());
					// A status line containing 200 accepts the chunk, so part and finished
					// advance. Any other status or an exception decrements i so the loop repeats
					// the same chunk, with no limit on retries.
					if(response.getStatusLine().toString().contains("200")){					
						part++;
						finished += bytesRead;
						isRetry = false;
					}else{
						i--;
						isRetry = true;
					}
				}catch(Exception e){
					i--;
					isRetry = true;
					Log.d("MYZ_upLoadFile", "Failed for mHttpClient.execute :!!!");
					e.printStackTrace();
				}
				
				// The temporary chunk file is deleted after every attempt, accepted or not.
				file.delete();

				Log.d("MYZ_upLoadFile", "offset: " + finished);
				// Checked after every attempt, failed ones included, so Cancel ends the loop; the
				// file is closed and UPLOAD_FILE_COMPLETE is not sent.
				if (!postRun) {
					try {
						accessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}

			} catch (IOException e) {
				e.printStackTrace();
				Log.i("MYZ_up", "Failed");
				Log.d("MYZ_upLoadFile", "Failed:!!!");
				try {
					accessFile.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// The firmware is incomplete, so the camera is not told to apply it.
				upload_progressDialog.dismiss();
				Application.showToast(R.string.ota_update_failed);
				return;
			}
		}
		
		Log.i("MYZ_up", "finished = " + finished);
		

		try {
			accessFile.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		upload_progressDialog.dismiss();
		// Reached only when every chunk was accepted; the camera is then asked to apply the image.
		mHandler.sendEmptyMessage(UPLOAD_FILE_COMPLETE);

}

	/**
	 * Binds the process to cellular data for the update server queries and the download.
	 */
	public void req(final Context context) {
		// 请求移动数据网络，可用时将当前进程绑定到该网络
		Log.e("##########test", "-----req------");
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkRequest.Builder request = new NetworkRequest.Builder();
				request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
				request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				if (networkCallback != null) {
					connectivityManager.unregisterNetworkCallback(networkCallback);
				}
				// onAvailable binds the whole process to the cellular network, so sockets opened
				// afterwards, getInformation's included, go over it rather than the default
				// network. The callback stays registered, keeping the request open until req or
				// inreq replaces it.
				networkCallback = new ConnectivityManager.NetworkCallback() {
					@Override
					public void onAvailable(Network network) {
						super.onAvailable(network);
						Log.i("test", "已根据功能和传输类型找到合适的网络");
						//将当前进程绑定到该网络
						connectivityManager.bindProcessToNetwork(network);
					}

					@Override
					public void onUnavailable() {
						super.onUnavailable();
						Log.e("##########test", "onUnavailable");
					}

					@Override
					public void onLost(Network network) {
						Log.e("##########test", "onLost");
					}
				};
				connectivityManager.requestNetwork(request.build(), networkCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the binding set by req, but only once a cellular network is offered again, since
	 * the unbinding happens in onAvailable; below API 23 nothing happens.
	 */
	public void inreq(final Context context) {
	// 请求移动数据网络，可用时解除当前进程的网络绑定
		Log.e("##########test", "-----req------");
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkRequest.Builder request = new NetworkRequest.Builder();
				request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
				request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				if (networkCallback != null) {
					connectivityManager.unregisterNetworkCallback(networkCallback);
				}
				networkCallback = new ConnectivityManager.NetworkCallback() {
					@Override
					public void onAvailable(Network network) {
						super.onAvailable(network);
						Log.i("test", "已根据功能和传输类型找到合适的网络");
						//释放当前进程绑定的网络
						connectivityManager.bindProcessToNetwork(null);
						// The process is free again, so the request is no longer needed.
						connectivityManager.unregisterNetworkCallback(this);
						// Cleared only if no newer callback has replaced this one meanwhile, so a
						// later request is not lost.
						if (networkCallback == this) {
							networkCallback = null;
						}
					}

					@Override
					public void onUnavailable() {
						super.onUnavailable();
						Log.e("##########test", "onUnavailable");
					}

					@Override
					public void onLost(Network network) {
						Log.e("##########test", "onLost");
					}
				};
				connectivityManager.requestNetwork(request.build(), networkCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking reachability probe run on the worker thread: connects to a probe host with a 2 s
	 * connect timeout and treats a nonzero Date header as online; a missing header, a timeout or
	 * any I/O error gives false.
	 */
	private boolean isNetworkOnline() {
		boolean status = false;
		try {
			URL network = new URL("http://" + System.getProperty("aipro.net.probe.host", "www.baidu.com") + "/");
			URLConnection urlConnection = network.openConnection();
			urlConnection.setConnectTimeout(2000);
			urlConnection.connect();
			long timeStamp = urlConnection.getDate();
			Log.d(TAG, "timeStamp = " + timeStamp);
			if (timeStamp != 0) {
				status = true;
			} else {
				status = false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Both overrides only call super; the exposure slider sends its command through this class.
	 */
	private class CameraSettingsSendRequest extends CameraCommand.SendRequest {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

}
