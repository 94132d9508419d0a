/*
 * Turns an endpoint id into a full cloud web-service URL. There are two lookups: the UrlEnum form
 * covers every endpoint, and the older int form covers a smaller set. Both build the plain path,
 * fill in the current user's name or id where the path needs it, and pass the result through
 * addKoala, which picks the scheme and host and appends the suffix. Because user data is read at
 * call time, the same id gives a different URL after another login.
 */
package com.renvevel.aiproforremote.factory;

import android.util.Log;

import com.renvevel.aiproforremote.manager.UserInfoRecord;

public class UrlFactory {
	/**
	 * Each int value equals the ordinal of the UrlEnum entry with the same name, from URL_LOGIN at
	 * 0 up to URL_DOWNLOAD_USER_IMAGE at 18.
	 */
	public static final int URL_LOGIN = 0;
	public static final int URL_REGISTER = 1;
	public static final int URL_CHANGE_EMAIL = 2;
	public static final int URL_CHANGE_TELEPHONE = 3;
	public static final int URL_CHANGE_PASSWORD = 4;
	public static final int URL_GET_USER_INFO = 5;
	public static final int URL_GET_DRIVING_RESOUCE = 6;
	public static final int URL_GET_DEIVING_RECORD = 7;
	public static final int URL_GET_DEIVING_RECORD_RESOURCE = 8;
	public static final int URL_GET_DEIVING_RECORD_RESOURCE_DOWNLOADURL = 9;
	public static final int URL_GET_DEIVING_RECORD_RESOURCES_DOWNLOADURL = 15;
	public static final int URL_LOGOUT = 10;
	public static final int URL_GET_PRODUCT_LIST = 11;
	public static final int URL_BINDING_PRODUCT = 12;
	public static final int URL_UNBINDING_PRODUCT = 13;
	public static final int URL_GET_DRIVING_RESOURCE_ALL = 14;

	public static final int URL_Register_get_check_code = 16;

	public static final int URL_UPLOAD_USER_IMAGE = 17;

	public static final int URL_DOWNLOAD_USER_IMAGE = 18;

	/**
	 * Adding or reordering entries before URL_DOWNLOAD_USER_IMAGE changes ordinals, so the
	 * matching int constants would no longer agree with them.
	 */
	public enum UrlEnum{
		URL_LOGIN,
		URL_REGISTER,
		URL_CHANGE_EMAIL,
		URL_CHANGE_TELEPHONE,
		URL_CHANGE_PASSWORD,
		URL_GET_USER_INFO,
		URL_GET_DRIVING_RESOUCE,
		URL_GET_DEIVING_RECORD,
		URL_GET_DEIVING_RECORD_RESOURCE,
		URL_GET_DEIVING_RECORD_RESOURCE_DOWNLOADURL,
		URL_LOGOUT,
		URL_GET_PRODUCT_LIST,
		URL_BINDING_PRODUCT,
		URL_UNBINDING_PRODUCT,
		URL_GET_DRIVING_RESOURCE_ALL,
		URL_GET_DEIVING_RECORD_RESOURCES_DOWNLOADURL,
		URL_Register_get_check_code,
		URL_UPLOAD_USER_IMAGE,
		URL_DOWNLOAD_USER_IMAGE,
		URL_SHARE_PIAZA,
		URL_GET_SHARE_CARRECPRD,
		URL_approval_add,
		URL_collect_add,
		URL_Dvr_update_download,
		URL_UPLOAD_Drving_Thumb,
		URL_Get_Dvr_Version,
		URL_Get_Video_Url,
		URL_Video_Lot_Download,
		URL_Comment_Add,
		URL_Share_ById,
		URL_Login_History,
		URL_Logout_History
	}
	/**
	 * Returns null for URL_GET_DEIVING_RECORD_RESOURCE and URL_Register_get_check_code, which have
	 * no case here. Every other entry gets a path rewritten by addKoala.
	 */
	public static String getUrl(UrlEnum url){
		String urlStr = "";
		switch(url){
		case URL_LOGIN:
			urlStr = "http://cloud.example/cloud-ws/user/login";
			break;
		case URL_REGISTER:
			urlStr = "http://cloud.example/cloud-ws/user/register";
			break;
		case URL_CHANGE_EMAIL:
			urlStr = "http://cloud.example/cloud-ws/user/changeEmail";
			break;
		case URL_CHANGE_TELEPHONE:
			urlStr = "http://cloud.example/cloud-ws/user/changePhone";
			break;
		case URL_CHANGE_PASSWORD:
			urlStr = "http://cloud.example/cloud-ws/user/changePwd";
			break;
		case URL_GET_USER_INFO:
			// The account path ends with the login user name, while the product, record and photo
			// paths end with the login user id.
			urlStr = "http://cloud.example/cloud-ws/user/account/"
					+ UserInfoRecord.getInstance().getLoginUserName();
			break;
		case URL_GET_DRIVING_RESOUCE:
			urlStr = "http://cloud.example/cloud-ws/resource/type";
			Log.d("dev", "url:"+urlStr);
			break;
		case URL_GET_DRIVING_RESOURCE_ALL:
			urlStr = "http://cloud.example/cloud-ws/driving/all";
			break;
		// Here the record path ends with the user id; the int overload uses the bare driving path
		// instead.
		case URL_GET_DEIVING_RECORD:
			urlStr = "http://cloud.example/cloud-ws/driving/record/all/"
					+ UserInfoRecord.getInstance().getLoginUserId();
			break;
		case URL_GET_DEIVING_RECORD_RESOURCE_DOWNLOADURL:
			urlStr = "http://cloud.example/cloud-ws/resource/download/thumbnail";
			break;
		case URL_GET_DEIVING_RECORD_RESOURCES_DOWNLOADURL:
			urlStr = "http://cloud.example/cloud-ws/resource/download/thumbnails";
			Log.d("dev", "url:"+urlStr);
			break;
		case URL_LOGOUT:
			urlStr = "http://cloud.example/cloud-ws/user/logout";
			break;
		case URL_GET_PRODUCT_LIST:
			urlStr = "http://cloud.example/cloud-ws/user/products/"
					+ UserInfoRecord.getInstance().getLoginUserId();
			break;
		case URL_BINDING_PRODUCT:
			urlStr = "http://cloud.example/cloud-ws/user/product/binding";
			break;
		case URL_UNBINDING_PRODUCT:
			urlStr = "http://cloud.example/cloud-ws/user/product/unBinding";
			break;
		case URL_UPLOAD_USER_IMAGE:
			urlStr = "http://cloud.example/cloud-ws/user/uploadPhoto";
			break;
		case URL_DOWNLOAD_USER_IMAGE:
			urlStr = "http://cloud.example/cloud-ws/user/downloadPhoto/"+UserInfoRecord.getInstance().getLoginUserId();
			break;
		case URL_SHARE_PIAZA:
			urlStr = "http://cloud.example/cloud-ws/user/piazza/share/add";
			break;
		case URL_GET_SHARE_CARRECPRD:
			urlStr = "http://cloud.example/cloud-ws/user/share/drivingRecord";
			break;
		case URL_approval_add:
			urlStr = "http://cloud.example/cloud-ws/user/piazza/approval/add";
			break;
		case URL_collect_add:
			urlStr = "http://cloud.example/cloud-ws/user/piazza/collection/add";
			break;
		case URL_Dvr_update_download:
			urlStr = "http://cloud.example/cloud-ws/user/updating/download/M17W/2.0";
			break;
		case URL_UPLOAD_Drving_Thumb:
			urlStr = "http://cloud.example/cloud-ws/driving/uploadDRThumbnail";
			break;
		case URL_Get_Dvr_Version:
			urlStr = "http://cloud.example/cloud-ws/user/updating/getUpdateInfos";
			break;
		case URL_Get_Video_Url:
			urlStr = "http://cloud.example/cloud-ws/resource/download/video";
			break;
		case URL_Video_Lot_Download:
			urlStr = "http://cloud.example/cloud-ws/resource/download/files";
			break;
		case URL_Comment_Add:
			urlStr = "http://cloud.example/cloud-ws/user/piazza/comment/add";
			break;
        case URL_Share_ById:
			urlStr = "http://cloud.example/cloud-ws/user/piazza/shares";
			break;
		case URL_Login_History:
			urlStr = "http://cloud.example/cloud-ws/user/loginRecord";
			break;
		case URL_Logout_History:
			urlStr = "http://cloud.example/cloud-ws/user/loginoutRecord";
			break;
		default:
			return null;
		}
		// Logs the URL before addKoala rewrites it, so the log shows the original scheme and host
		// without the suffix.
		Log.d("dev", "url:"+urlStr);
		return addKoala(urlStr);
	}

	/**
	 * Int-keyed lookup. Codes 8, 16, 17 and 18 are accepted only partly: 17 and 18 have cases,
	 * while 8, 16 and any unknown code return null.
	 */
	public static String getUrl(int url){
		String urlStr = "";
		switch(url){
		case URL_LOGIN:
			urlStr = "http://cloud.example/cloud-ws/user/login";
			break;
		case URL_REGISTER:
			urlStr = "http://cloud.example/cloud-ws/user/register";
			break;
		case URL_CHANGE_EMAIL:
			urlStr = "http://cloud.example/cloud-ws/user/changeEmail";
			break;
		case URL_CHANGE_TELEPHONE:
			urlStr = "http://cloud.example/cloud-ws/user/changePhone";
			break;
		case URL_CHANGE_PASSWORD:
			urlStr = "http://cloud.example/cloud-ws/user/changePwd";
			break;
		case URL_GET_USER_INFO:
			urlStr = "http://cloud.example/cloud-ws/user/account/"
					+ UserInfoRecord.getInstance().getLoginUserName();
			break;
		case URL_GET_DRIVING_RESOUCE:
			urlStr = "http://cloud.example/cloud-ws/resource/type";
			Log.d("dev", "url:"+urlStr);
			break;
		case URL_GET_DRIVING_RESOURCE_ALL:
			urlStr = "http://cloud.example/cloud-ws/driving/all";
			break;
		case URL_GET_DEIVING_RECORD:
			urlStr = "http://cloud.example/cloud-ws/driving";
			break;
		case URL_GET_DEIVING_RECORD_RESOURCE_DOWNLOADURL:
			urlStr = "http://cloud.example/cloud-ws/resource/download/thumbnail";
			break;
		case URL_GET_DEIVING_RECORD_RESOURCES_DOWNLOADURL:
			urlStr = "http://cloud.example/cloud-ws/resource/download/thumbnails";
			Log.d("dev", "url:"+urlStr);
			break;
		case URL_LOGOUT:
			urlStr = "http://cloud.example/cloud-ws/user/logout";
			break;
		case URL_GET_PRODUCT_LIST:
			urlStr = "http://cloud.example/cloud-ws/user/products/"
					+ UserInfoRecord.getInstance().getLoginUserId();
			break;
		case URL_BINDING_PRODUCT:
			urlStr = "http://cloud.example/cloud-ws/user/product/binding";
			break;
		case URL_UNBINDING_PRODUCT:
			urlStr = "http://cloud.example/cloud-ws/user/product/unBinding";
			break;
		case URL_UPLOAD_USER_IMAGE:
			urlStr = "http://cloud.example/cloud-ws/user/uploadPhoto";
			break;
		case URL_DOWNLOAD_USER_IMAGE:
			urlStr = "http://cloud.example/cloud-ws/user/downloadPhoto/"+UserInfoRecord.getInstance().getLoginUserId();
			break;
		default:
			return null;
		}
		return addKoala(urlStr);
	}
	/**
	 * Rewrites only a URL that starts with the built-in host; any other URL keeps its host and
	 * gets only the suffix.
	 */
	public static String addKoala(String urlStr ){
		// the cloud's own host is reached over https; the system property aipro.cloud.host names
		// another host for the cloud, reached over plain http (as the stand-in serves)
		String host = System.getProperty("aipro.cloud.host");
		// The pattern is anchored at the start and replaceFirst rewrites only that first match, so
		// later path text that looks like a host is never touched.
		urlStr = urlStr.replaceFirst("^http://cloud\\.example/", host == null ? "https://cloud.example/" : "http://" + host + "/");
		// The suffix goes after the whole path, including a user id; for example a products path
		// ending in id 42 ends in 42.koala.
		urlStr =urlStr+ ".koala";
		return urlStr;
	}
}
