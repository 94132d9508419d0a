package com.renvevel.aiproforremote.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvevel.aiproforcloud.database.ProductDatabaseControl;
import com.renvevel.aiproforcloud.httpreturn.ProductInfoReturn;
import com.renvevel.aiproforremote.app.Application;

import java.util.List;

/**
 * The cloud account of this phone: login name (the e-mail), password, user id, session id, login
 * time and session lifetime (both in seconds), kept in SharedPreferences across starts. Its bound
 * products are kept in the product table.
 */
public class UserInfoRecord {

	static final String LOGIN_USER_NAME = "login_user_name";
	static final String LOGIN_USER_PASSWORD = "login_user_password";
	static final String LOGIN_USER_ID = "login_user_id";
	static final String SESSION_ID = "session_id";
	static final String LOGIN_TIME = "login_time";
	static final String LOGIN_EXPIRES = "login_expires";
	/** A session lives 30 minutes unless the record says otherwise. */
	static final long DEFAULT_LOGIN_EXPIRES = 30 * 60;

	static UserInfoRecord instance;

	String loginUserName;
	String loginUserPassword;
	int loginUserId;
	String sessionId;
	long loginTime;
	long loginExpires = DEFAULT_LOGIN_EXPIRES;

	public static UserInfoRecord getInstance() {
		if (instance == null) {
			instance = new UserInfoRecord();
		}
		return instance;
	}

	SharedPreferences sp() {
		return Application.getInstance().getSharedPreferences("UserInfoRecord", Context.MODE_PRIVATE);
	}

	/** Loads the saved login. */
	public void init() {
		SharedPreferences sp = sp();
		loginUserName = sp.getString(LOGIN_USER_NAME, null);
		loginUserPassword = sp.getString(LOGIN_USER_PASSWORD, null);
		loginUserId = sp.getInt(LOGIN_USER_ID, 0);
		sessionId = sp.getString(SESSION_ID, null);
		loginTime = sp.getLong(LOGIN_TIME, 0);
		loginExpires = sp.getLong(LOGIN_EXPIRES, DEFAULT_LOGIN_EXPIRES);
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public String getLoginUserPassword() {
		return loginUserPassword;
	}

	public int getLoginUserId() {
		return loginUserId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		sp().edit().putString(SESSION_ID, sessionId).apply();
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
		sp().edit().putLong(LOGIN_TIME, loginTime).apply();
	}

	public long getLoginExpires() {
		return loginExpires;
	}

	public List<ProductInfoReturn> getProductInfoList() {
		return ProductDatabaseControl.getInstance().getProductList();
	}

	/** Forgets the login, keeping only the login name, and the bound products. */
	public void toLogoutState() {
		loginUserPassword = null;
		loginUserId = 0;
		sessionId = null;
		loginTime = 0;
		sp().edit().remove(LOGIN_USER_PASSWORD).remove(LOGIN_USER_ID).remove(SESSION_ID).remove(LOGIN_TIME).apply();
		ProductDatabaseControl.getInstance().clearProduct();
	}
}
