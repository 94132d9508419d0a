/*
 * Sends the app's network requests: account, profile, driving-record, resource, sharing and
 * firmware calls to the cloud service, plus settings changes and file downloads on the DVR at
 * Application.DVR_IP. Most methods build a URL from UrlFactory or vendorUrl(), or turn a request
 * object into JSON. They then call AsyncHttpGet, AsyncHttpPost or AsyncHttpPostByTimeOut, which
 * create a client, set a timeout and the session cookie, and send asynchronously. Results reach
 * the caller only through the handler it passed in. User id, name, password and session id are
 * read from UserInfoRecord at call time. DownloadFile and cancelFileDownLoad share static state:
 * the threads array with its count n, downloadCount, lock and the isShowing flag.
 */
package com.renvevel.aiproforremote.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.renvevel.aiproforcloud.aiprohttpResponseHandler.LogoutResponseHandler;
import com.renvevel.aiproforcloud.httpreturn.ProductInfoReturn;
import com.renvevel.aiproforcloud.jsonobject.ChangeEmailRequest;
import com.renvevel.aiproforcloud.jsonobject.ChangePasswordRequest;
import com.renvevel.aiproforcloud.jsonobject.ChangeTelephoneRequest;
import com.renvevel.aiproforcloud.jsonobject.DrivingRecordCommand;
import com.renvevel.aiproforcloud.jsonobject.FindPwdObject;
import com.renvevel.aiproforcloud.jsonobject.LoginObject;
import com.renvevel.aiproforcloud.jsonobject.LogoutObject;
import com.renvevel.aiproforcloud.jsonobject.ProductNumber;
import com.renvevel.aiproforcloud.jsonobject.RegisterObject;
import com.renvevel.aiproforcloud.jsonobject.UserBasicInfo;
import com.renvevel.aiproforcloud.jsonobject.loginHistory;
import com.renvevel.aiproforcloud.requestobject.DrivingRequest;
import com.renvevel.aiproforcloud.requestobject.DrivingShareRequest;
import com.renvevel.aiproforcloud.requestobject.PiazzaCommentAddRequest;
import com.renvevel.aiproforcloud.requestobject.ResouceseListRequest;
import com.renvevel.aiproforcloud.requestobject.ResourceDownLoadRequest;
import com.renvevel.aiproforcloud.requestobject.ResourceDownLoadRequestByList;
import com.renvevel.aiproforcloud.requestobject.ResourceShareToPiaza;
import com.renvevel.aiproforcloud.requestobject.VideoDownLoadRequest;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.factory.UrlFactory;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.UserInfoRecord;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class AiproInternet {
	public final static String TAG = "AiproInternet-" + AiproInternet.class.getSimpleName();
	/**
	 * DownloadFile threads synchronize on this monitor, so each one sets up its client and queues
	 * its request in turn.
	 */
	public static Object lock = new Object();
	/**
	 * Shared client, created lazily by getInstance and reused by AsyncHttpPost2; the other senders
	 * build a new client per request.
	 */
	public static AsyncHttpClient client;
	/**
	 * Counter for the current DownloadFile batch: 0 when idle, set to 1 when a request starts,
	 * raised by one per finished file, and reset to 0 once it passes totalNum.
	 */
	public static int downloadCount = 0;
	/**
	 * Volatile because download callbacks read it on other threads; when false, DownloadFile
	 * neither shows its dialog nor toasts failures.
	 */
	private static volatile boolean isShowing = true;
	/**
	 * Number of slots of threads in use; cancelFileDownLoad resets it to 0, and DownloadFile
	 * compacts the array when it reaches the array's length.
	 */
	private static int n = 0;
	private static Thread threadFile;
	/**
	 * Records download threads so cancelFileDownLoad can interrupt them; starts with 300 slots and
	 * doubles only when every slot holds a live thread.
	 */
	private static Thread[] threads = new Thread[300];

	// request from net
	public static void OkhttpGet(String url, okhttp3.Callback callback) {
		// A new OkHttpClient for each call; enqueue returns at once and the callback runs on an
		// OkHttp worker thread, not on the UI thread.
		OkHttpClient okHttpClient = new OkHttpClient();
		final Request request = new Request.Builder().url(url).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}
	

	public static AsyncHttpClient getInstance() {
		// Created on the first call and then kept; within this class only AsyncHttpPost2 goes
		// through it.
		if (client == null) {
			client = new AsyncHttpClient();
		}
		return client;
	}

	/**
	 * Base URL of the cloud's second host name, reached over https; the system property
	 * aipro.vendor.host names another host, reached over plain http.
	 */
	static String vendorUrl() {
		String host = System.getProperty("aipro.vendor.host");
		return (host == null ? "https://api.vendor-service.example" : "http://" + host) + "/cloud-ws/";
	}
	
	/**
	 * 用户登陆
	 * @param userName 登陆用的用户名=注册时的邮箱地址X需要大写
	 * @param userPasswd 登陆用的密码
	 * @param textHttpResponseHandler http返回结果Json数据
	 */
	public static void userLogin(String userName, String userPasswd, TextHttpResponseHandler textHttpResponseHandler) {
		LoginObject loginObject = new LoginObject(userName, userPasswd);
		String strJsonContent = JsonAssist.toJSON(loginObject);
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_LOGIN);
		// Unlike the other JSON posts, login goes through AsyncHttpPost2 and so uses the shared
		// client with a 60 s timeout.
		AsyncHttpPost2(strUrl, strJsonContent, textHttpResponseHandler);
	}

	/*
	 * 
	 * ------- 用户注册--------
	 * 
	 * userName为邮箱地址
	 * userPasswd是用户注册时候输入的密码
	 * strPwdComfirm是用户注册确认的确认密码
	 * actiationCode是用户填写邮箱后，然后再请求AiproInternet.userRegisterGetCheckCode()注册码
	 */
	public static void userRegister(String userName, String userPasswd, String strPwdComfirm, String actiationCode, AsyncHttpResponseHandler responseHandlerInterface) {
		String strMac = null;
		String strUserName = userName;
		String strUserPasswd = userPasswd;
		String strUserPwdComfirm = strPwdComfirm;
		String strActivationCode = actiationCode;
		String strBranchCode = null;
		String strToken = null;
		// MAC, branch code and token are sent as null; only the user fields and the code obtained
		// from userRegisterGetCheckCode carry values.
		RegisterObject registerObject = new RegisterObject(strMac, strUserName, strUserPasswd, strUserPwdComfirm, strActivationCode, strBranchCode, strToken);
		String strJsonContent = JsonAssist.toJSON(registerObject);
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_REGISTER);
		AsyncHttpPost(strUrl, strJsonContent, responseHandlerInterface);
	}
	// 忘记密码
	public static void userFindPwd(String userName, String userPasswd, String strPwdComfirm, String actiationCode, AsyncHttpResponseHandler responseHandlerInterface) {

		// Submits the new password, its confirmation and the code fetched by the two-argument
		// userFindPwd overload.
		String strPara = JsonAssist.toJSON(new FindPwdObject(userName, userPasswd, strPwdComfirm, actiationCode));
		String strUrl = vendorUrl() + "user/findPwd.koala";
		AsyncHttpPost(strUrl, strPara, responseHandlerInterface);
	}
        
	// 获取注册登陆校验码
	public static void userRegisterGetCheckCode(String userName, AsyncHttpResponseHandler responseHandlerInterface) {
		AsyncHttpClient client = new AsyncHttpClient();
		// No session cookie is added to this request; the user name is placed in the path as
		// given.
		String strUrl = vendorUrl() + "user/register/validate/" + userName + ".koala";
		client.get(strUrl, responseHandlerInterface);
	}
	// 获取重置密码码
	public static void userFindPwd(String userName, AsyncHttpResponseHandler responseHandlerInterface) {
		AsyncHttpClient client = new AsyncHttpClient();
		// This two-argument overload only asks for the reset code; the five-argument userFindPwd
		// submits it.
		String strUrl = vendorUrl() + "user/findPwd/validate/" + userName + ".koala";
		client.get(strUrl, responseHandlerInterface);
	}

	/*
	 * 修改邮箱
	 */
	public static void userChangeEmail(String newEmail, TextHttpResponseHandler textHttpResponseHandler) {
		// Id, name and stored password of the logged-in user are read from UserInfoRecord and sent
		// with the new address.
		ChangeEmailRequest changeEmailRequest = new ChangeEmailRequest(UserInfoRecord.getInstance().getLoginUserId(), UserInfoRecord.getInstance().getLoginUserName(), UserInfoRecord.getInstance().getLoginUserPassword(),
				newEmail);

		String strJsonContent = JsonAssist.toJSON(changeEmailRequest);
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_CHANGE_EMAIL);
		AsyncHttpPost(strUrl, strJsonContent, textHttpResponseHandler);
	}

	/*
	 * 修改电话
	 */
	public static void userChangeTelephone(String newTelephone, TextHttpResponseHandler textHttpResponseHandler) {
		ChangeTelephoneRequest changeTelephoneRequest = new ChangeTelephoneRequest(UserInfoRecord.getInstance().getLoginUserId(), UserInfoRecord.getInstance().getLoginUserName(), UserInfoRecord.getInstance()
				.getLoginUserPassword(), newTelephone);
		String strJsonContent = JsonAssist.toJSON(changeTelephoneRequest);
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_CHANGE_TELEPHONE);
		AsyncHttpPost(strUrl, strJsonContent, textHttpResponseHandler);
	}

	/*
	 * 修改密码
	 */
	public static void userChangePassword(String oldPwd, String newPassword, TextHttpResponseHandler textHttpResponseHandler) {
		// ChangePasswordRequest takes name, new password, old password, the reverse of this
		// method's parameter order.
		ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(UserInfoRecord.getInstance().getLoginUserName(), newPassword, oldPwd);
		String strJsonContent = JsonAssist.toJSON(changePasswordRequest);

		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_CHANGE_PASSWORD);
		AsyncHttpPost(strUrl, strJsonContent, textHttpResponseHandler);
	}
	
	public static void getUserInfoById(String id, TextHttpResponseHandler textHttpResponseHandler){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeader(client);
		// Differs from getUserInfoByIdNoSession only by the path segment user/ against user/id/;
		// both send the session cookie.
		String strUrl = vendorUrl() + "user/"+id+".koala";
		client.get(strUrl, textHttpResponseHandler);
	}
	
	public static void getUserInfoByIdNoSession(String id,TextHttpResponseHandler textHttpResponseHandler){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeader(client);
		String strUrl = vendorUrl() + "user/id/"+id+".koala";
		client.get(strUrl, textHttpResponseHandler);
	}

	// ------------get user infomation---------------
	public static void getUserInfo(TextHttpResponseHandler textHttpResponseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		addHeader(client);
		// Looks the account up by the logged-in user name rather than by id.
		String strUrl = vendorUrl() + "user/account/"+UserInfoRecord.getInstance().getLoginUserName()+".koala";
		client.get(strUrl, textHttpResponseHandler);
	}

	// -------------set user info -------------
	public static void setUserInfo(String name, String description, int userGender, String region, TextHttpResponseHandler textHttpResponseHandler) {
		String url = vendorUrl() + "user/changeUserBasicInfo.koala";
		// Gender is sent as its decimal text, e.g. 1 becomes "1".
		UserBasicInfo userBasicObject = new UserBasicInfo(name, description, String.valueOf(userGender), region);
		String strJsonContent = GsonUtil.toJson(userBasicObject);

		AsyncHttpPost(url, strJsonContent, textHttpResponseHandler);
	}

	// ------------get picture driving resource
	public static void getPhotoResource(int pagecount, TextHttpResponseHandler textHttpResponseHandler) {
		// Asks for 20 items per page; pagecount selects the page and "Picture" the media type,
		// while getVideoResource sends "Video".
		String strJsonContent = JsonAssist.toJSON(new ResouceseListRequest(UserInfoRecord.getInstance().getLoginUserId(), "Picture", pagecount, 20));
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_GET_DRIVING_RESOUCE);
		AsyncHttpPost(strUrl, strJsonContent, textHttpResponseHandler);
	}

	// ------------get video driving resource
	public static void getVideoResource(int pagecount, TextHttpResponseHandler textHttpResponseHandler) {
		String strJsonContent = JsonAssist.toJSON(new ResouceseListRequest(UserInfoRecord.getInstance().getLoginUserId(), "Video", pagecount, 20));

		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_GET_DRIVING_RESOUCE);
		AsyncHttpPost(strUrl, strJsonContent, textHttpResponseHandler);
	}

	// get driving resouce
	public static void getDrivingResourceByID(Long id, TextHttpResponseHandler textHttpResponseHandler) {
		String strJsonContent = JsonAssist.toJSON(new DrivingRequest(UserInfoRecord.getInstance().getLoginUserId(), id));
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_GET_DEIVING_RECORD);
		AsyncHttpPost(strUrl, strJsonContent, textHttpResponseHandler);
	}

	// ------------upload user image
	public static void uploadUserImage(String filePath, int degree, TextHttpResponseHandler textHttpResponseHandler) throws FileNotFoundException {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		new ThumbUtils();
		// RequestParams.put with a File throws FileNotFoundException when the path does not exist;
		// that exception passes to the caller, and the file goes up as the multipart field "file".
		params.put("file", new File(filePath));
		addHeader(client);
		client.post(UrlFactory.getUrl(UrlFactory.UrlEnum.URL_UPLOAD_USER_IMAGE), params, textHttpResponseHandler);
	}

	public static void uploadDrivingThumb(String resId, String filePath, TextHttpResponseHandler textHttpResponseHandler) throws FileNotFoundException {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		new ThumbUtils();
		// The record id travels as a form field beside the thumbnail file.
		params.put("recordId", resId);
		params.put("file", new File(filePath));
		addHeader(client);
		client.post(UrlFactory.getUrl(UrlFactory.UrlEnum.URL_UPLOAD_Drving_Thumb), params, textHttpResponseHandler);
	}

	// ------------download user image
	public static void downloadUserImage(TextHttpResponseHandler textHttpResponseHandler) {
		AsyncHttpGet(UrlFactory.getUrl(UrlFactory.UrlEnum.URL_DOWNLOAD_USER_IMAGE), textHttpResponseHandler);
	}

	public static void downloadOtherHeadImage(int userid, TextHttpResponseHandler textHttpResponseHandler) {
		String Url = vendorUrl() + "user/downloadPhoto/" + userid + ".koala";
		AsyncHttpGet(Url, textHttpResponseHandler);
	}

	// ---------------------share piazza
	// 获取分享记录
	public static void getShareCarRecord(DrivingShareRequest drivingShareRequest, TextHttpResponseHandler textHttpResponseHandler) {
		String strJsonContent = JsonAssist.toJSON(drivingShareRequest);
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_GET_SHARE_CARRECPRD);
		AsyncHttpPost(strUrl, strJsonContent, textHttpResponseHandler);
	}

	// 获取分享的详细信息
	public static void getShareInfoById(String paras, TextHttpResponseHandler textHttpResponseHandler) {
		// paras is posted unchanged as the body, so the caller must pass JSON text.
		AsyncHttpPost(UrlFactory.getUrl(UrlFactory.UrlEnum.URL_Share_ById), paras, textHttpResponseHandler);
	}

	// 获取所有的评论信息
	public static void getAllComment(String shareId, TextHttpResponseHandler textHttpResponseHandler) {
		String Url = vendorUrl() + "user/piazza/comment/all/" + shareId + ".koala";
		AsyncHttpGet(Url, textHttpResponseHandler);
	}

	// 获取用户收藏的列表
	public static void getUserCollect(int pagecount, TextHttpResponseHandler textHttpResponseHandler) {
		// Pages hold 10 items; the logged-in user id comes first in the path, then the page
		// number.
		String Url = vendorUrl() + "user/piazza/collection/page/" + UserInfoRecord.getInstance().getLoginUserId() + "/" + pagecount + "/10.koala";
		AsyncHttpGet(Url, textHttpResponseHandler);
	}

	// 获取用户的分享列表
	public static void getUserShare(int userId, int pagecount, TextHttpResponseHandler textHttpResponseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = vendorUrl() + "user/piazza/share/page/" + userId + "/" + pagecount + "/10.koala";
		Logd("url:" + strUrl);
		// These two list calls build their own client with an 8 s timeout instead of
		// AsyncHttpGet's 6 s.
		client.setTimeout(8000);
		addHeader(client);
		client.get(strUrl, textHttpResponseHandler);

	}

	// 获取停车场的分享列表
	public static void getSharePiaza(int pagecount, TextHttpResponseHandler textHttpResponseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = vendorUrl() + "user/piazza/allshare/page/" + pagecount + "/10.koala";
		Logd("url:" + strUrl);
		client.setTimeout(8000);
		addHeader(client);
		client.get(strUrl, textHttpResponseHandler);
	}

	// 获取用户的关注列表
	public static void getFocusUserList(int pagecount, TextHttpResponseHandler textHttpResponseHandler) {
		String Url = vendorUrl() + "user/piazza/share/focusList/" + UserInfoRecord.getInstance().getLoginUserId() + "/" + pagecount + "/10.koala";
		AsyncHttpGet(Url, textHttpResponseHandler);
	}

	// 分页获取Driving Resource的信息
	public static void getDrivingResource(int pageCount, TextHttpResponseHandler textHttpResponseHandler) {

		String strUrl = vendorUrl() + "driving/record/page/" + UserInfoRecord.getInstance().getLoginUserId() + "/" + pageCount + "/10.koala";

		AsyncHttpGet(strUrl, textHttpResponseHandler);
	}

	// 通过ID获取Driving Resource的信息
	public static void getDrivingById(String id, TextHttpResponseHandler textHttpResponseHandler) {
		String strUrl = vendorUrl() + "driving/userDrivingRecord/" + id + ".koala";
		AsyncHttpGet(strUrl, textHttpResponseHandler);
	}

	public static void getAllDrivingResource(TextHttpResponseHandler textHttpResponseHandler) {
		DrivingRecordCommand drivingRecordCommand = new DrivingRecordCommand(UserInfoRecord.getInstance().getLoginUserId());
		Logd("150403 -- UserInfoRecord.getInstance().getProductInfoList() = " + UserInfoRecord.getInstance().getProductInfoList().size());
		// add the id of every bound product
		for (ProductInfoReturn bi : UserInfoRecord.getInstance().getProductInfoList()) {
			// The request carries the logged-in user id plus the id of each product currently in
			// UserInfoRecord's product list.
			drivingRecordCommand.addProductId(bi.getId());
		}
		String strJsonContent = JsonAssist.toJSON(drivingRecordCommand);
		Logd("150403 -- strJsonContent = " + strJsonContent + " UrlFactory.URL_GET_DRIVING_RESOURCE_ALL) = " + UrlFactory.getUrl(UrlFactory.UrlEnum.URL_GET_DRIVING_RESOURCE_ALL));
		AsyncHttpPost(UrlFactory.getUrl(UrlFactory.UrlEnum.URL_GET_DRIVING_RESOURCE_ALL), strJsonContent, textHttpResponseHandler);

	}

	public static void getResourceDrivingResource(AsyncHttpClient asyncHttpClient, String recordId, Long resourceAmount, TextHttpResponseHandler textHttpResponseHandler) {
		String strUrl = vendorUrl() + "driving/resource/" + recordId + "/" + UserInfoRecord.getInstance().getLoginUserId() + ".koala";
		Logd("150320 -- getResourceDrivingResource -- strUrl = " + strUrl);
		// The caller's client is used, so its timeout and any other settings it carries apply to
		// this request.
		addHeader(asyncHttpClient);
		asyncHttpClient.get(strUrl, textHttpResponseHandler);
	}

	// 获取Driving Resource的缩略图通过resouceid
	public static void downloadCarRecordThumb(String resId, int userid, TextHttpResponseHandler responseHandler) {
		String Url = vendorUrl() + "driving/downloadDRThumbnail/" + userid + "/" + resId + ".koala";
		AsyncHttpGet(Url, responseHandler);
	}

	// 获取最新的DVR固件版本号
	public static void getDvrVersion(TextHttpResponseHandler responseHandler) {
		String Url = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_Get_Dvr_Version);
		AsyncHttpClient asc = new AsyncHttpClient();
		// Short 3 s timeout, and no session cookie is added for this version check.
		asc.setTimeout(3000);
		Log.d("yzy", "timeout:" + asc.getTimeout() + ",AsyncHttpGet:" + Url);
		asc.get(Url, responseHandler);
	}

	public static void getResoureDownloadUrl(String resName, String resourceId,
			boolean IsThumb, TextHttpResponseHandler textHttpResponseHandler) {
		ResourceDownLoadRequest resourceDownLoadRequest = new ResourceDownLoadRequest(resName, resourceId);
		String strJsonContent = JsonAssist.toJSON(resourceDownLoadRequest);
		
		// Thumbnails ask for a download URL with a 10 s timeout; full files are posted to the file
		// endpoint with a 300 s timeout.
		if (IsThumb) {
			AsyncHttpPostByTimeOut(UrlFactory.getUrl(UrlFactory.UrlEnum.URL_GET_DEIVING_RECORD_RESOURCE_DOWNLOADURL), strJsonContent, textHttpResponseHandler, 10000);
			if (resName.toUpperCase().contains(".MP4")) {
				 String reqUrl = vendorUrl() + "resource/download/file.koala";
				 // The type is set only after strJsonContent was built, so the request above
				 // carries no Video type; the response of this second request goes only to Logd.
				 resourceDownLoadRequest.setResourceType("Video");
					AsyncHttpPostByTimeOut(reqUrl, JsonAssist.toJSON(resourceDownLoadRequest), new TextHttpResponseHandler() {
						 public void onSuccess(int statusCode, Header[] headers, String responseString) {
							 Logd("dowload one mp4 onSuccess!"+responseString);
						 };
						 public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						 Logd("dowload one mp4 onfalse!"+responseString);
						 };
					}, 10000);
			}
							
		} else {
			AsyncHttpPostByTimeOut(vendorUrl() + "resource/download/file.koala", strJsonContent, textHttpResponseHandler, 300000);
			
		}
	}

	public static void getResoureDownloadUrlByList(Map<String, String> resNames, boolean IsThumb, TextHttpResponseHandler textHttpResponseHandler) {
		ResourceDownLoadRequestByList resourceDownLoadRequest = new ResourceDownLoadRequestByList(resNames);
		String strJsonContent = GsonUtil.toJson(resourceDownLoadRequest);
		// Thumbnail URLs get 20 s; full files use the file endpoint with 300 s.
		if (IsThumb) {
			String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_GET_DEIVING_RECORD_RESOURCES_DOWNLOADURL);
			AsyncHttpPostByTimeOut(strUrl, strJsonContent, textHttpResponseHandler, 20000);
		} else {
			 String reqUrl = vendorUrl() + "resource/download/file.koala";
			AsyncHttpPostByTimeOut(reqUrl, strJsonContent, textHttpResponseHandler, 300000);
		}
	}
	
	public static void getVideoDownloadByList(Map<String, String> resNames, String type, TextHttpResponseHandler textHttpResponseHandler){
		VideoDownLoadRequest vdlr = new VideoDownLoadRequest(resNames, type);
		String strJsonContent = GsonUtil.toJson(vdlr);
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_Video_Lot_Download);
		AsyncHttpPostByTimeOut(strUrl, strJsonContent, textHttpResponseHandler, 20000);
	}

	// 获取登陆的地址
	public static void requestUserLoginAddress(TextHttpResponseHandler textHttpResponseHandler) {

		// request
		AsyncHttpClient client = new AsyncHttpClient();
		// Host comes from the system property aipro.iplookup.host or the built-in default; no
		// session cookie is sent, and format=json asks for a JSON reply.
		String url = "http://" + System.getProperty("aipro.iplookup.host", "int.dpool.sina.com.cn") + "/iplookup/iplookup.php?format=json";
		client.get(url, textHttpResponseHandler);
	}

	// 上传登陆的历史记录
	public static void userLoginHistory(String IPmessage, TextHttpResponseHandler textHttpResponseHandler) {
		loginHistory his = new loginHistory(IPmessage);
		String strJsonContent = GsonUtil.toJson(his);
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_Login_History);
		AsyncHttpPostByTimeOut(strUrl, strJsonContent, textHttpResponseHandler, 8000);
	}

	// 上传登出的历史记录
	public static void userLogoutHistory(TextHttpResponseHandler textHttpResponseHandler) {

		long uid = UserInfoRecord.getInstance().getLoginUserId();
		// Logout time is sent as milliseconds since the epoch, taken on the device when this
		// method runs.
		long millis = (new Date()).getTime();
		LogoutObject logout = new LogoutObject(uid, millis);
		String strJsonContent = GsonUtil.toJson(logout);

		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_Logout_History);
		AsyncHttpPostByTimeOut(strUrl, strJsonContent, textHttpResponseHandler, 8000);
	}

	
	
	// 用户登出
	public static void userLogout(LogoutResponseHandler logoutResponseHandler) {
		// Same request as the TextHttpResponseHandler overload; only the handler type differs.
		AsyncHttpClient client = new AsyncHttpClient();
		addHeader(client);

		String strUrl = vendorUrl() + "user/logout.koala";
		client.get(strUrl, logoutResponseHandler);
		Logd("150305 - userLogout - strUrl = " + strUrl);
	}
	
	// 用户登出
	public static void userLogout(TextHttpResponseHandler logoutResponseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		addHeader(client);

		String strUrl = vendorUrl() + "user/logout.koala";
		client.get(strUrl, logoutResponseHandler);
		Logd("150305 - userLogout - strUrl = " + strUrl);
	}

	// 获取产品列表
	public static void getProductList(TextHttpResponseHandler textHttpResponseHandler) {
		Logd("150323 -- getProductList");
		AsyncHttpClient client = new AsyncHttpClient();
		addHeader(client);

		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_GET_PRODUCT_LIST);
		client.get(strUrl, textHttpResponseHandler);
	}

	// 绑定设备
	public static void bindDevice(String strProduct, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// The product number is paired with the logged-in user id; unbindDevice sends the same
		// body to a different URL.
		String strJsonContent = JsonAssist.toJSON(new ProductNumber(strProduct, UserInfoRecord.getInstance().getLoginUserId()));

		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_BINDING_PRODUCT);
		AsyncHttpPost(strUrl, strJsonContent, asyncHttpResponseHandler);
	}

	// 解绑设备
	public static void unbindDevice(String strProduct, AsyncHttpResponseHandler responseHandlerInterface) {
		String strJsonContent = JsonAssist.toJSON(new ProductNumber(strProduct, UserInfoRecord.getInstance().getLoginUserId()));
		Logd("14927 - unbindDevice - strJsonContent - " + strJsonContent);
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_UNBINDING_PRODUCT);
		AsyncHttpPost(strUrl, strJsonContent, responseHandlerInterface);
	}

	public static void getGpsInfoFromDriving(AsyncHttpClient asyncHttpClient, String recordId, Long gpsDataCount, TextHttpResponseHandler textHttpResponseHandler) {
		String strUrl = vendorUrl() + "driving/device/gps/" + recordId + "/" + gpsDataCount + ".koala";
		AsyncHttpGet(strUrl, textHttpResponseHandler);
	}
	public static void addShareToPiaza(AsyncHttpClient asyncHttpClient, Map<String, String> resNames,String shareDescription, TextHttpResponseHandler textHttpResponseHandler){
		ResourceShareToPiaza rstp = new ResourceShareToPiaza(resNames, shareDescription);
		String strJsonContent = GsonUtil.toJson(rstp);
		String strUrl = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_SHARE_PIAZA);
		// Share request with a 5 s timeout, built from the resource map and the description.
		AsyncHttpPostByTimeOut(strUrl, strJsonContent, textHttpResponseHandler, 5000);
	}

	public static void getGpsInfoFromDrivingByPage(String recode_id,Long gpsDataCount, TextHttpResponseHandler textHttpResponseHandler, int CurPage, int PageSize){

		// Page number and page size are appended after the record id and point count.
		String strUrl = vendorUrl() + "driving/device/gps/"+recode_id+"/"+gpsDataCount+"/"+String.valueOf(CurPage)+"/"+String.valueOf(PageSize);
		AsyncHttpGet(strUrl, textHttpResponseHandler);
	}
			
	public static void deleteResId(String resId, TextHttpResponseHandler textHttpResponseHandler) {
		String strUrl = vendorUrl() + "resource/deletion/" + resId + ".koala";
		Logd(strUrl);
		AsyncHttpGet(strUrl, textHttpResponseHandler);
	}

	public static void deleteResIdByList(List<String> resIds, TextHttpResponseHandler textHttpResponseHandler) {
		Logd("http://api.vendor-service.example/cloud-ws/resource/deletion/files.koala");
		// The whole id list is serialized as the body of one request.
		AsyncHttpPost(vendorUrl() + "resource/deletion/files.koala", GsonUtil.toJson(resIds), textHttpResponseHandler);
	}
	
	public static void deleteDrivingByList(List<String> resIds, TextHttpResponseHandler textHttpResponseHandler){
		Logd("http://api.vendor-service.example/cloud-ws/driving/delete.koala");
		AsyncHttpPost(vendorUrl() + "driving/delete.koala", GsonUtil.toJson(resIds),textHttpResponseHandler);
	}

	public static void addFocus(String foucusUserId,TextHttpResponseHandler textHttpResponseHandler){
		// Path holds the logged-in user id first, then the user to follow; cancelFocus uses the
		// same layout.
		String Url = vendorUrl() + "user/piazza/share/focus/"+UserInfoRecord.getInstance().getLoginUserId()+"/"+foucusUserId+".koala";
		AsyncHttpGet(Url, textHttpResponseHandler);
	}
	public static void cancelFocus(String foucusUserId,TextHttpResponseHandler textHttpResponseHandler){
		String Url = vendorUrl() + "user/piazza/share/unfocus/"+UserInfoRecord.getInstance().getLoginUserId()+"/"+foucusUserId+".koala";
		AsyncHttpGet(Url, textHttpResponseHandler);
	}
/*
 * 取消点赞
 */
	public static void cancelApproval(String shareId, TextHttpResponseHandler textHttpResponseHandler){
		// Same user-then-share path layout as cancelCollect and getIsApproval.
		String Url = vendorUrl() + "user/piazza/approval/delete/"+UserInfoRecord.getInstance().getLoginUserId()+"/"+shareId+".koala";
		AsyncHttpGet(Url, textHttpResponseHandler);
	}
/*
 * 添加点赞
 */
	public static void addApproval(String shareId, TextHttpResponseHandler textHttpResponseHandler){
		
	}
	
	public static void addComment(String content, String shareId, TextHttpResponseHandler textHttpResponseHandler){
		String Url = UrlFactory.getUrl(UrlFactory.UrlEnum.URL_Comment_Add);
		// Content and share id are posted as JSON through the 30 s post.
		AsyncHttpPost(Url, JsonAssist.toJSON(new PiazzaCommentAddRequest(content, shareId)), textHttpResponseHandler);
		Logd(Url);
	}
	
	public static void addCollect(String shareId, TextHttpResponseHandler textHttpResponseHandler){
	
	}
	
	public static void cancelCollect(String shareId, TextHttpResponseHandler textHttpResponseHandler){
		String Url = vendorUrl() + "user/piazza/collection/delete/"+UserInfoRecord.getInstance().getLoginUserId()+"/"+shareId+".koala";
		AsyncHttpGet(Url, textHttpResponseHandler);
	}
	
	public static void GetVideoUrl(String id, String fileName,TextHttpResponseHandler responseHandler){
		ResourceDownLoadRequest resourceDownLoadRequest = new ResourceDownLoadRequest(fileName, id);
		// Video URL request with a 5 s timeout.
		AsyncHttpPostByTimeOut(UrlFactory.getUrl(UrlFactory.UrlEnum.URL_Get_Video_Url), GsonUtil.toJson(resourceDownLoadRequest), responseHandler, 5000);
	}

	/**
	 * 下载升级包
	 * @param dialogHint
	 * @param verStr
	 * @param targetProduct
	 */
	public static void UpdateDvrDownload(final ProgressDialog dialogHint,final String verStr,final String targetProduct){
		
		AsyncHttpClient client = new AsyncHttpClient();
		String strUrl = vendorUrl() + "user/updating/download/"+targetProduct+"/"+verStr+".koala";
		addHeader(client);
		// Ten-minute timeout, since the library's byte-array handler holds the whole firmware file
		// in memory before onSuccess writes it.
		client.setTimeout(600000);
		Log.d("yzy", strUrl);
		client.get(strUrl, new AsyncHttpResponseHandler(){
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Max and progress are in bytes; the dialog hides as soon as the last byte
				// arrives, before onSuccess runs.
				dialogHint.setMax(totalSize);
				dialogHint.setProgress(bytesWritten);
				if(bytesWritten == totalSize){
					dialogHint.hide();
				}
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A success callback with a status other than 200 writes nothing and shows no
				// message.
				if(statusCode == 200){
					
					try {
						dialogHint.hide();
						// Name is the update directory plus the text after the last dot of verStr,
						// e.g. 1.0.7 gives 7; a verStr with no dot is used whole, as lastIndexOf
						// returns -1.
						String fileName = FileSystemManager.getInstance().getFileUpdateDirectory()+verStr.substring(verStr.lastIndexOf(".")+1, verStr.length());
						// Only products containing 591A but not M17W are written to the 591
						// directory; all others use the default update directory.
						if(!targetProduct.contains("M17W")){
							if(targetProduct.contains("591A")){								
								fileName = FileSystemManager.getInstance().getFileUpdateDirectory591()+verStr.substring(verStr.lastIndexOf(".")+1, verStr.length());
							}
						}
						OutputStream outStream = new FileOutputStream(fileName);
						Logd("fileName:"+fileName+",isexist:"+FileUtils.getInstance().isFilePathExist(fileName));
						outStream.write(responseBody);
						outStream.close();
						// The toast tells the user the package is downloaded and to connect to the
						// DVR, then update the firmware from the app.
						Application.showToast("下载更新包完成,请连接DVR后，点击app更新固件");
					} catch (Exception e) {
						// Any exception here, such as a directory that cannot be opened, is
						// reported as a toast with its message.
						Logd(e.toString());
						Application.showToast("更新失败："+e.getMessage());
					}
					
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Logd("failure:" + statusCode);
				// Failure hides the dialog and shows the HTTP status code in the toast.
				dialogHint.hide();
				Application.showToast("更新失败："+statusCode);
			}
		});
	}

	public static void IsUsebleOfSession(TextHttpResponseHandler responseHandler){
		String Url = vendorUrl() + "user/session.koala";
		AsyncHttpGet(Url, responseHandler);
	}
	
	public static void getIsFocus(String UserId, TextHttpResponseHandler responseHandler){
		String Url = vendorUrl() + "user/piazza/share/isfocus/"+UserInfoRecord.getInstance().getLoginUserId()+"/"+UserId+".koala";
		AsyncHttpGet(Url, responseHandler);
	}
	
	public static void getIsApproval(String ShareId, TextHttpResponseHandler responseHandler){
		String Url = vendorUrl() + "user/piazza/approval/exist/"+UserInfoRecord.getInstance().getLoginUserId()+"/"+ShareId+".koala";
		AsyncHttpGet(Url, responseHandler);
	}
	
	public static void getIsCollection(String ShareId, TextHttpResponseHandler responseHandler){
		String Url = vendorUrl() + "user/piazza/collection/exist/"+UserInfoRecord.getInstance().getLoginUserId()+"/"+ShareId+".koala";
		
		Log.d("yzy", "getIsCollection:"+Url);
		AsyncHttpGet(Url, responseHandler);
	}
	
	public static void getResourceName(TextHttpResponseHandler responseHandler){
		// Lists picture names from the App source; the overload below adds a start and end time to
		// the path.
		String Url = vendorUrl() + "resource/getResourceName/"+UserInfoRecord.getInstance().getLoginUserId()+"/Picture/App.koala";
		Log.d("yzy", "getResourceName:"+Url);
		AsyncHttpGet(Url, responseHandler);
	}
	
	public static void getResourceName(long startTime, long endTime,TextHttpResponseHandler responseHandler){
		String Url = vendorUrl() + "resource/getResourceName/"+UserInfoRecord.getInstance().getLoginUserId()+"/Picture/App/"+startTime+"/"+endTime+".koala";
		Log.d("yzy", "getResourceName:"+Url);
		AsyncHttpGet(Url, responseHandler);
	}
	
	public static void changeSTA(String ssid, String pwd, TextHttpResponseHandler responseHandler){
		// DVR CGI call switching the network type to STA, with a 6 s timeout and no session
		// cookie.
		String Url = "http://"+Application.DVR_IP+"/cgi-bin/Config.cgi?action=set&property=Net.Dev.1.Type&value=STA";
		Logd(Url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(6000);
		client.get(Url, responseHandler);
	}
	
	public static void netReset(TextHttpResponseHandler responseHandler){
		// Resets the DVR network settings through the same CGI interface and timeout.
		String Url = "http://"+Application.DVR_IP+"/cgi-bin/Config.cgi?action=set&property=Net&value=reset";
		Logd(Url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(6000);
		client.get(Url, responseHandler);
	}
	
	public static void AsyncHttpGet(String strUrl, TextHttpResponseHandler responseHandler){
		// Common GET path: a new client per request, a 6 s timeout and the session cookie; results
		// arrive only through the handler.
		Log.d("yzy", "AsyncHttpGet:"+strUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(6000);		// 修改所有接口延时6秒
		addHeader(client);
		client.get(strUrl, responseHandler);
	}
	
	/**
	 * Empty body, so each Logd message in this class is discarded.
	 */
	public static void Logd(String logStr){
	}
	
	public static void AsyncHttpPost(String strUrl, String strJsonContent, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// The application context lets the library group requests by context for cancelling.
		Context context = Application.getInstance();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);		// 30秒超时
		addHeader(client);
		try {
			// Java requires every platform to support UTF-8, so this encoding does not throw and
			// the catch is not reached.
			byte[] bt = strJsonContent.getBytes("utf-8");
			ByteArrayEntity entity = new ByteArrayEntity(bt);
			Logd("150316 -- AsyncHttpPost strJsonContent = " + strJsonContent);
			// Body goes as raw UTF-8 bytes with content type application/json and a 30 s timeout.
			client.post(context, strUrl, entity, "application/json", asyncHttpResponseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void AsyncHttpPostByTimeOut(String strUrl, String strJsonContent, AsyncHttpResponseHandler asyncHttpResponseHandler, int time) {
		Context context = Application.getInstance();
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout is in milliseconds, e.g. 300000 is five minutes; otherwise identical to
		// AsyncHttpPost.
		client.setTimeout(time);
		addHeader(client);
		try {
			byte[] bt = strJsonContent.getBytes("utf-8");
			ByteArrayEntity entity = new ByteArrayEntity(bt);
			Logd("150316 -- AsyncHttpPost strJsonContent = " + strJsonContent);
			client.post(context, strUrl, entity, "application/json", asyncHttpResponseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void AsyncHttpPost2(String strUrl, String strJsonContent, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		Context context = Application.getInstance();
		// Uses the shared static client, so the 60 s timeout and the cookie set here stay on it
		// for later users of getInstance.
		client = AiproInternet.getInstance();
		client.setTimeout(60000);
		addHeader(client);
		try {
			byte[] bt = strJsonContent.getBytes("utf-8");
			ByteArrayEntity entity = new ByteArrayEntity(bt);
			Logd("150316 -- AsyncHttpPost strJsonContent = " + strJsonContent);
			client.post(context, strUrl, entity, "application/json", asyncHttpResponseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void addHeader(AsyncHttpClient client){
		// Sends the stored session id as the JSESSIONID cookie; requests that skip addHeader carry
		// no session.
		client.addHeader("Cookie", "JSESSIONID="+UserInfoRecord.getInstance().getSessionId());
	}
	
	public static void setSTAInfo(String ssid, String pwd, TextHttpResponseHandler responseHandler){
		// Uri.encode percent-escapes SSID and key so spaces or & cannot split the query, e.g. my
		// net becomes my%20net; both values go to AP entry 2.
		String Url = "http://"+Application.DVR_IP+"/cgi-bin/Config.cgi?action=set&property=Net.WIFI_STA.AP.2.SSID&value="+Uri.encode(ssid)+"&property=Net.WIFI_STA.AP.2.CryptoKey&value="+Uri.encode(pwd);
		Logd(Url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(6000);
		client.get(Url, responseHandler);		
	}
	
	public static boolean isShowing() {
		return isShowing;
	}

	public static void setIsShowing(boolean isShowing) {
		AiproInternet.isShowing = isShowing;
	}
	
	public static void cancelFileDownLoad() {
		// Interrupts each recorded thread not yet interrupted, then sets n to 0 so later downloads
		// overwrite the slots.
		for (int i = 0; i < n; i++) {
			Thread tempThread = threads[i];
			if (tempThread != null && !tempThread.isInterrupted()) {
				Log.d("tanzy", "下载文件线程取消");
				tempThread.interrupt();
			}
		}
		n = 0;
	}
	
	public static void DownloadFile(
			final AsyncHttpClient client, 
			final ProgressDialog dialogHint, 
			final String fileName, 
			final int totalNum, 
			final String downPath, 
			final Context context, 
			final boolean isCollect) {
		
		dialogHint.setTitle(R.string.download);
		
		// Each call starts one thread that, under lock, sets the cookie and a ten-minute timeout
		// on the caller's client and queues a GET. client.get returns at once, so the lock covers
		// only this setup, not the transfer.
		threadFile = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					final String strUrl = "http://" + Application.DVR_IP + fileName;
					addHeader(client);
					client.setTimeout(600000);
					Log.d("yzy", strUrl);
					client.get(context, strUrl, new AsyncHttpResponseHandler() {
						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							// Files of 1 MiB or more show MB, smaller ones KB; e.g. totalSize
							// 5242880 gives M 5, and 2621440 bytes written gives progress 2.
							// 500000 bytes gives M 0 and K 488.
							int M = (totalSize / 1024) / 1024;
							int K = (totalSize / 1024);
							if (M > 0) {
								dialogHint
										.setProgressNumberFormat("%1d MB/%2d MB");
								dialogHint.setMax(M);
								dialogHint.setProgress((bytesWritten / 1024) / 1024);
							} else {
								dialogHint
										.setProgressNumberFormat("%1d KB/%2d KB");
								dialogHint.setMax(K);
								dialogHint.setProgress(bytesWritten / 1024);
							}
							super.onProgress(bytesWritten, totalSize);
						}
						
						@Override
						public void onStart() {
							// The first file of a batch lifts the counter from 0 to 1, so the
							// message starts at (1/totalNum).
							if (downloadCount == 0) {
								downloadCount = 1;
							}
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Shows the file's last path segment and the counter, e.g.
									// a.jpg(2/5).
									dialogHint.setMessage(String.format(
											fileName.substring(fileName.lastIndexOf("/") + 1) + "(%1d/%2d)",
											downloadCount, totalNum));
									// Shown only when the dialog is hidden and isShowing() allows
									// it.
									if (!dialogHint.isShowing() && isShowing()) {
										Log.d("tanzy", "dialogHint showing");
										dialogHint.show();
									}
								}
							});
							super.onStart();
						}
	
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// A non-200 success does not advance downloadCount, so it does not
							// count toward ending the batch.
							if (statusCode == 200) {
								// Counted before writing, so a file whose write fails still moves
								// the batch toward its end.
								downloadCount++;
								try {
									String fName = fileName.substring(fileName.lastIndexOf("/") + 1);
									// downPath is joined directly to the name, so it must end with
									// a path separator.
									String fileNamestr = downPath + fName;
									OutputStream outStream = new FileOutputStream(fileNamestr);
									outStream.write(responseBody);
									outStream.close();
									// Broadcasts the DVR path; collected downloads also send the
									// collect broadcast.
									UtilAssist.Util_SendBroadCast("localmedia_addnewmedia", fileName);
									if (isCollect) {
										UtilAssist.Util_SendBroadCast("localmedia_addnewmedia_collect", fileName);
									}
									// Asks the app to scan the written local file.
									Application.getInstance().scanFileAsync(downPath + fileName.substring(fileName.lastIndexOf("/") + 1));
									// Batch end: with totalNum 3, the counter goes 1, 2, 3, 4 over
									// three files, and 4 - 1 equals 3.
									if (downloadCount - 1 == totalNum) {
										((Activity) context).runOnUiThread(new Runnable() {
											public void run() {
												dialogHint.hide();
											}
										});
										downloadCount = 0;
										if (isCollect) {
											Application.showToast(Application.getAppString(R.string.download_succeed));
										} else {
											Application.showToast(Application.getAppString(R.string.download_succeed));
										}
									}
								} catch (Exception e) {
									// Only a no-space error (ENOSPC) shows the phone-storage-full
									// toast; other errors are just printed.
									if (e.toString().contains("ENOSPC")) {
										Application.showToast("手机存储空间不足");
									}
									e.printStackTrace();
								}
							}
						}
	
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Logd("failure:" + statusCode);
							// Failures also advance the counter so the batch can still reach its
							// end.
							downloadCount++;
							if (isShowing()) {
								Application.showToast("下载失败：" + fileName);
							}
						}

						@Override
						public void onFinish() {
							// a batch whose last file failed, to download or to be written, ends here
							if (downloadCount - 1 == totalNum) {
								((Activity) context).runOnUiThread(new Runnable() {
									public void run() {
										dialogHint.hide();
									}
								});
								// onFinish runs after onSuccess or onFailure; when onSuccess
								// already reset the counter to 0, this check fails and the dialog
								// is not hidden twice.
								downloadCount = 0;
							}
							super.onFinish();
						}
					});
				}
			}
		});
		if (n == threads.length) {	// full: keep only the threads still running, and grow if all are
			int alive = 0;
			for (int i = 0; i < n; i++) {
				// Moves live threads to the front, e.g. 300 slots with 120 alive leave n at 120.
				if (threads[i].isAlive()) threads[alive++] = threads[i];
			}
			n = alive;
			// When all 300 are still alive, the array grows to 600.
			if (n == threads.length) threads = Arrays.copyOf(threads, 2 * n);
		}
		// Recorded before start so cancelFileDownLoad can reach the thread.
		threads[n++] = threadFile;
		threadFile.start();
		
	}
	
}
