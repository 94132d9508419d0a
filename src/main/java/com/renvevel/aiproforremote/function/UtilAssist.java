/*
 * Static helpers for an Android app that talks to a camera device: sending broadcasts, loading and
 * rotating images, turning paths and byte counts into strings, showing dialogs and toasts, parsing
 * "Camera.Menu.<key>=<value>" status text, and checking network state. There is no instance state;
 * most helpers reach the app context, its resources or its foreground activity through
 * Application.getInstance(). The progress-dialog helpers return an ObstructControlHandler, which
 * is bound to the thread that opened the dialog so that another thread can close it later.
 */
package com.renvevel.aiproforremote.function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilAssist {

	public static final String TAG = "AiproForRemote-UtilAssist";
	public static final String SIZE_UNIT_BYTE = "Byte";
	public static final String SIZE_UNIT_KB = "KB";
	public static final String SIZE_UNIT_MB = "MB";
	public static final String SIZE_UNIT_GB = "GB";
	public static final int INT_UNITCHANGE = 1024;

	/**
	 * Inclusive length bounds used by checkPassword.
	 */
	static final int PASSWORD_MAX = 18;
	static final int PASSWORD_MIN = 8;

	/**
	 * Prefixes every log line with TAG before passing it to the application logger.
	 */
	public static void Logd(String log) {
		Application.Logd(TAG, log);
	}

	/**
	 * 加载本地图片
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {

		// Returns null when the path is not a regular file (missing or a directory) or reading
		// fails; decodeStream itself returns null for data it cannot decode. The finally block
		// closes the stream even when decoding throws.
		try {
			File file = new File(url);
			if(!file.isFile())
				return null;

			FileInputStream fis = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// EXIF orientations other than the three pure rotations (normal, flips, transpose) fall
		// through and give 0, and so does an unreadable file.
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
		//旋转图片 动作
		Matrix matrix = new Matrix();;
		// The filtered createBitmap below returns a new bitmap; for 90 or 270 degrees its width
		// and height are swapped, e.g. 640x480 becomes 480x640.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void Util_SendBroadCast(String strAction) {
		Logd("150328 -- Util_SendBroadCast -- strAction = " + strAction);
		Intent intent = new Intent();
		intent.setAction(strAction);
		Application.getInstance().sendBroadcast(intent);
	}
	public static void Util_SendBroadCast(String strAction, Serializable Param) {
		Intent intent = new Intent();
		intent.setAction(strAction);
		Bundle bundle = new Bundle();
		// The Serializable extra is keyed by the action string itself, so receivers must read it
		// back with that same action name.
		bundle.putSerializable(strAction, Param);
		intent.putExtras(bundle);
		Application.getInstance().sendBroadcast(intent);
	}

	public static void Util_SendBroadCast(String strAction, int iParam) {
		Intent intent = new Intent();
		intent.setAction(strAction);
		// The int, boolean and String overloads use the fixed extra keys "key_int", "key_boolean"
		// and "key_string"; a receiver has to use the matching key.
		intent.putExtra("key_int", iParam);
		Application.getInstance().sendBroadcast(intent);
	}
	public static void Util_SendBroadCast(String strAction, boolean bParam) {
		Intent intent = new Intent();
		intent.setAction(strAction);
		intent.putExtra("key_boolean", bParam);
		Application.getInstance().sendBroadcast(intent);
	}

	public static void Util_SendBroadCast(String strAction, String strParam) {
		Logd("150328 -- Util_SendBroadCast -- strAction = " + strAction + " ," + strParam);
		Intent intent = new Intent();
		intent.setAction(strAction);
		intent.putExtra("key_string", strParam);
		Application.getInstance().sendBroadcast(intent);
	}
	public static void Util_SendBroadCast(Intent int_Broadcast) {
		Application.getInstance().sendBroadcast(int_Broadcast);
	}
	public static void Util_SendBroadCast(String strAction, String IntentKey, String IntentValue) {
		Intent intent = new Intent();
		intent.setAction(strAction);
		intent.putExtra(IntentKey, IntentValue);
		Application.getInstance().sendBroadcast(intent);
	}

	public static String urlToPath(String url) {
		int index = url.indexOf(':') + 3;
		return url.substring(index);
	}

	public static String getSystemtime() {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
		return format.format(new Date());
	}

	public static void Util_PlaySound(int iRawId) {
		// Each call builds its own single-stream pool, so sounds never share a pool between calls.
		final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		soundPool.load(Application.getInstance(), iRawId, 1);

		// load() is asynchronous, so playback has to wait for this completion callback; calling
		// play right after load would find no ready sample.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool sound, int sampleId, int status) {
				soundPool.play(1, 1, 1, 0, 0, 1);
			}

		});
	}

	static public int countCharInString(String src, char a) {
		int cnt = 0;
		for (int i = 0; i < src.length(); i++)
			if (a == src.charAt(i))
				++cnt;
		Logd("hhhhhhhhhhhhhhhhhhhhhhhhh  " + cnt);
		return cnt;
	}

	static public boolean judgeJsonIsCorrect(String result) {
		// Only a shallow check: the first and last characters must be braces and the counts of '{'
		// and '}' must match, including braces inside string values. An empty string throws in
		// charAt(0).
		return '{' == result.charAt(0) && '}' == result.charAt(result.length() - 1) && (countCharInString(result, '{') == countCharInString(result, '}'));
	}

	/**
	 * 去掉文件后缀
	 * @param str
	 * @return
	 */
	public static String removeFileSuffix(String str) {
		// The name must contain a '.', otherwise lastIndexOf gives -1 and substring throws.
		// "clip.part.mp4" becomes "clip.part".
		int index = str.lastIndexOf('.');
		return str.substring(0, index);
	}

	public static boolean isMp4Suffix(String samplePath) {
		// Matches the text anywhere in the path and only in these two exact cases, so "a.Mp4" is
		// false while "a.mp4.bak" is true. isJpgSuffix works the same way.
		return (samplePath.contains(".MP4") || samplePath.contains(".mp4"));
	}

	public static boolean isJpgSuffix(String samplePath) {
		return (samplePath.contains(".JPG") || samplePath.contains(".jpg"));
	}

	/**
	 * 根据文件大小返回不同单位的大小
	 * 
	 * @param size
	 * @return String
	 */
	public static String byteToSize(long size) {

		// Divides as float without rounding: 1536 gives "1.5KB" and 1500 gives "1.4648438KB".
		// Values below 1024 keep their integer form, e.g. "512Byte".
		if (size >= 1024 * 1024 * 1024) {
			return size / (1024f * 1024f * 1024f) + SIZE_UNIT_GB;
		}

		else if (size >= 1024 * 1024) {
			return size / (1024f * 1024f) + SIZE_UNIT_MB;
		}

		else if (size >= 1024) {
			return (size / 1024f) + SIZE_UNIT_KB;
		}

		else
			return size + SIZE_UNIT_BYTE;
	}

	public static String getFileNameForLocation(String path) {
		// Without a '/' the start index is -1 + 1 = 0, so the whole string is returned.
		// "/sdcard/DCIM/a.jpg" gives "a.jpg".
		return path.substring(path.lastIndexOf('/') + 1, path.length());
	}

	public static String getFilePathForLocatin(String path) {
		// Needs at least one '/', otherwise substring(0, -1) throws. "/sdcard/DCIM/a.jpg" gives
		// "/sdcard/DCIM".
		return path.substring(0, path.lastIndexOf('/'));
	}

	public static void shareMsg(String file) {  
		Intent intent = new Intent(Intent.ACTION_SEND);  
		// A null or empty argument shares plain text with no attached stream. A path that does not
		// exist as a regular file leaves the intent with no type and no stream.
		if(file==null||file.equals("")){  
			intent.setType("text/plain"); // 纯文本  
		}else{  
			File f = new File(file);  
			if(f!=null&&f.exists()&&f.isFile()){  
				// Existing files whose name contains neither a JPG nor an MP4 extension get the
				// stream attached but no MIME type.
				if(file.contains(".JPG") || file.contains(".jpg"))  
					intent.setType("image/*");  
				else if(file.contains(".MP4") || file.contains(".mp4")){  
					intent.setType("video/*");
				}
				Uri u = Uri.fromFile(f);  
				intent.putExtra(Intent.EXTRA_STREAM, u);  
			}  
		}  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		// The chooser is launched from the foreground activity, and nothing is shown when there is
		// none.
		if(Application.getInstance().getLastActivity() != null){
			Application.getInstance().getLastActivity().startActivity(Intent.createChooser(intent, Application.getAppString(R.string.select_function_shared)));  
		}
	}  

	public static void showInfoDialog(Context context, String title, String[] msg, Bitmap bmp) {

		new AlertDialog.Builder(context)
		.setIcon(new BitmapDrawable(bmp))
		.setTitle(title)
		.setItems(msg, null)
		.setPositiveButton(Application.getAppString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}

	public static void ToastShow(String strToastContent) {
		Toast.makeText(Application.getInstance(), strToastContent, Toast.LENGTH_SHORT).show();
	}
	public static void ToastShow(int iStringId) {
		Toast.makeText(Application.getInstance(), Application.getInstance().getResources().getString(iStringId), Toast.LENGTH_SHORT).show();
	}

	public static String Util_RemoveQuotation(String strContent) {
		// Any quote anywhere triggers removal of the first and last characters, whatever they are:
		// "\"abc\"" gives "abc", but so does "xabcx\"" give "abcx".
		if(strContent.contains("\"")){
			strContent = strContent.substring(1, strContent.length() - 1);
		}
		return strContent;
	}

	public static String ReadTxtFile(String strFilePath) {

		// Reads in 10240-char chunks with the platform default charset. Returns null only for a
		// directory; an IOException, such as a missing file, is swallowed and whatever was read so
		// far, possibly "", is returned.
		StringBuffer sb = new StringBuffer();
		char[] b = new char[10240];
		int n;
		File f = new File(strFilePath);
		if (f.isDirectory()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				InputStreamReader inread = new InputStreamReader(in);
				BufferedReader bufferedReader = new BufferedReader(inread);

				while ((n = bufferedReader.read(b)) != -1) {
					sb.append(new String(b, 0, n));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
		}
		return sb.toString();
	}

	public static boolean checkPassword(String password) {
		// Checks length only, from 8 to 18 characters inclusive; content is not inspected.
		if(password.length()< PASSWORD_MIN ||password.length()> PASSWORD_MAX){
			return false;
		}
		return true;
	}

	public static void showInfoDialog(String title, String msg) {

		// Built on the app's foreground activity rather than a caller-supplied context.
		new AlertDialog.Builder(Application.getInstance().getLastActivity())
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(Application.getAppString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	public static String getWifiNameFromSSID(String SSID){
		// Strips the surrounding quotes only when both ends have one, e.g. "\"Cam\"" gives "Cam";
		// other SSIDs come back unchanged.
		if(SSID.startsWith("\"") && SSID.endsWith("\"")){
			Logd("150326 -- with \"");
			SSID = SSID.substring(1, SSID.length()-1);
		}
		return SSID;
	}

	public static Bitmap getBitmapFromView(View view) {
		Bitmap bitmap = null;
		try{
			int width = view.getWidth();
			int height = view.getHeight();

			Logd("150206 - width = " + width + "height = " + height);
			// A view that has not been laid out has zero size, and null is returned instead of
			// trying to create a 0-sized bitmap, which would throw.
			if(width == 0 || height == 0){
				return bitmap;
			}
			Bitmap drawn = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(drawn);
			// Lays the view out at the origin with its current size before drawing it into the
			// off-screen canvas.
			view.layout(0, 0, width, height);
			view.draw(canvas);
			bitmap = drawn;
		} catch(Exception e){
			e.getStackTrace();
		}

		return bitmap;
	}

	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits whose first three are 13x, 15x with x not 4, 180, or 185 to
		// 189.
		String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(telRegex);
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}

	public static void setMobileData(Context pContext, boolean pBoolean) {
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			ConnectivityManager mConnectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			String mMethodName;
			// From API 21 the switch is on the telephony manager, before that on the connectivity manager.
			Object mManager;
			// The method is looked up by name through reflection on the chosen manager and invoked
			// with a single boolean; any lookup, access or invocation failure is caught and only
			// printed.
			if (currentapiVersion >= 21) {
				mMethodName = "setDataEnabled";
				mManager = mTelephonyManager;
			} else {
				mMethodName = "setMobileDataEnabled";
				mManager = mConnectivityManager;
			}
			Class<?>[] mWgetMobileDataEnabledParams = new Class[1];
			mWgetMobileDataEnabledParams[0] = Boolean.TYPE;

			Method mWgetMobileDataEnabledMethod = mManager
					.getClass().getMethod(mMethodName,mWgetMobileDataEnabledParams);
			mWgetMobileDataEnabledMethod.setAccessible(true);
			Object[] actualParameters = new Object[1];
			actualParameters[0] = pBoolean;
			mWgetMobileDataEnabledMethod.invoke(mManager, actualParameters);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("移动数据设置错误: " + e.toString());
		}
	}

	public static boolean isEmail(String email){
		// Local part of letters, digits, '_', '-' and '.', then either dot-separated domain labels
		// or a bracketed numeric address, ending with a 2 to 4 letter suffix or 1 to 3 digits.
		String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static String[] getSDStatus(String str,String data){
		String status[] = null;
		// str is inserted into the pattern unescaped. The first line "Camera.Menu.<str>=..."
		// (matched case-insensitively) is split on '#', e.g. "Camera.Menu.SD=a#b" gives ["a",
		// "b"]; null is returned if no line matches.
		Pattern p = Pattern.compile("Camera\\.Menu\\."+str+"=(.+)",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher matcher = p.matcher(data);
		boolean b = matcher.find();
		if(b){
			status = (matcher.group(1)).split("#");
		}
		return status;
	}

	public static String getStatus(String str,String data){
		String status = "";
		Pattern p = null;
		if(str.equals("FWversion")){
			// For FWversion the rest of the line is captured, dots and spaces included; other keys
			// capture only word characters, so "Camera.Menu.Mode=ON 1" gives "ON". Returns "" when
			// no line matches.
			p = Pattern.compile("Camera.Menu."+str+"=([^\n]+)",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		}
		else{
			p = Pattern.compile("Camera\\.Menu\\."+str+"=(\\w+)",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		}
		Matcher matcher = p.matcher(data);
		boolean b = matcher.find();
		if(b){
			status = matcher.group(1);
		}
		return status;
	}

	public static ObstructControlHandler obstructTipDialog(Context context, int iTitle, int iMessage){

		// Both overloads show the dialog right away and return a handler that is later used to
		// close it.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getResources().getString(iTitle));
		progressDialog.setMessage(context.getResources().getString(iMessage));
		progressDialog.show();

		return new ObstructControlHandler(progressDialog);
	}

	public static ObstructControlHandler obstructTipDialog(Context context, String strTitle, String strMessage){

		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(strTitle);
		progressDialog.setMessage(strMessage);
		progressDialog.show();
		return new ObstructControlHandler(progressDialog);
	}
	/**
	 * Created with no explicit Looper, so it belongs to the thread that called obstructTipDialog
	 * and must be created on a thread that has a Looper.
	 */
	public static class ObstructControlHandler extends Handler{
		ProgressDialog mProgressDialog;
		public ObstructControlHandler(ProgressDialog progressDialog) {
			mProgressDialog = progressDialog;
		}
		public void ObstructDialogHide(){
			Logd("821 - ObstructDialogHide");
			// Posts a message instead of cancelling directly, so the cancel in handleMessage runs
			// on the handler's own thread whichever thread calls this.
			sendEmptyMessage(0);
		}
		public void ObstructDialogChangeTitle(int iStringID){
			// Changes the dialog's message text, not its title, and runs directly on the calling
			// thread.
			mProgressDialog.setMessage(Application.getAppString(iStringID));
		}

		@Override
		public void handleMessage(Message msg) {
			Logd("821 - ObstructDialogHide - hide");
			mProgressDialog.cancel();
			super.handleMessage(msg);
		}
	}

	public static Drawable getDrawable(){
		ShapeDrawable oval = new ShapeDrawable(new OvalShape());
		// An oval filled with the transparent system colour, so it draws nothing visible.
		oval.getPaint().setColor(Application.getInstance().getResources().getColor(android.R.color.transparent));
		return oval;
	}

	public static boolean isUrlValid(String urlPath){
		try{
			URL url = new URL(urlPath);
			// Opens a real connection, which blocks; any exception, including one thrown for
			// network use on the main thread, gives false.
			InputStream in = url.openStream();
			in.close();
			return true;    
		}catch(Exception ex){     
			System.out.println("连接打不开!"+ex.toString());
			return false;
		}
	}

	public static String DoubleFormat(double number){
		// Always two decimals and at least one integer digit: 3.14159 gives "3.14" and 0.5 gives
		// "0.50".
		DecimalFormat decimalFormat = new DecimalFormat("######0.00");
		return decimalFormat.format(number);
	}

	public static String getVersion() {
		try {
			PackageManager manager = Application.getInstance().getPackageManager();
			PackageInfo info = manager.getPackageInfo(Application.getInstance().getPackageName(), 0);
			String version = info.versionName;
			Logd("versionName:" + version);
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			// An empty string means the package info could not be read.
			return "";
		}
	}

	public static boolean isConnectedDVR(Context context){
		try{
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
			String gatewayIp = Formatter.formatIpAddress(dhcpInfo.gateway);
			// Compares the Wi-Fi gateway in dotted form with the host part of DVR_IP, the text
			// before any ':', e.g. a value of the form host:port yields host.
			if(gatewayIp.equals(Application.DVR_IP.split(":")[0])){
				return true;
			}else{
				return false;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Returns true only when an active network exists and reports itself connected and in
			// the CONNECTED state.
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	public static int getDrawableIDFromState(int iDeviceState){
		int iDrawableID = R.drawable.device_state_unknown;

		// 0 and 1 select the offline and online icons; any other state keeps the unknown icon.
		switch (iDeviceState) {
		case 0:
			iDrawableID = R.drawable.device_state_notnoline;
			break;
		case 1:

			iDrawableID = R.drawable.device_state_online;
			break;
		default:
			break;
		}

		return iDrawableID;
	}
}
