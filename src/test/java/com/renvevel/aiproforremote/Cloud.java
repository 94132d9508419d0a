package com.renvevel.aiproforremote;

import static org.junit.Assert.*;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.manager.UserInfoRecord;

import org.apache.http.Header;
import org.json.JSONObject;
/** Test side of the cloud account: replies as handlers get them, and an account registered and logged in through the app's calls. */
public final class Cloud {

	public static final String PASSWORD = "secret88";
	private static int accounts;

	private Cloud() {
	}

	/** A reply as the caller's handler gets it. */
	public static class Answer extends TextHttpResponseHandler {
		public volatile int status;
		public volatile String body;

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			status = statusCode;
			body = responseString;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			status = statusCode == 0 ? -1 : statusCode;
			body = responseString;
		}

		/** Waits for the reply; its JSON. */
		public JSONObject json() throws Exception {
			StandIns.waitFor("reply", () -> status != 0);
			return new JSONObject(body);
		}
	}

	/** A new account, registered with the mailed code; its e-mail. */
	public static String register() throws Exception {
		String email = "driver" + (++accounts) + "." + System.nanoTime() + "@example.com";
		Answer code = new Answer();
		AiproInternet.userRegisterGetCheckCode(email, code);
		assertTrue(code.json().getBoolean("success"));
		Answer done = new Answer();
		AiproInternet.userRegister(email, PASSWORD, PASSWORD, StandIns.cloud.mailedCode(email), done);
		assertTrue(done.json().getBoolean("success"));
		return email;
	}

	/** The saved login, as the login screen leaves it. */
	public static void saveLogin(String email, String password, int userId) {
		Application.getInstance().getSharedPreferences("UserInfoRecord", Context.MODE_PRIVATE).edit()
				.putString("login_user_name", email).putString("login_user_password", password).putInt("login_user_id", userId).commit();
		UserInfoRecord.getInstance().init();
	}

	/** A new account logged in by the app's auto-login, its user id saved; its e-mail. */
	public static String login() throws Exception {
		String email = register();
		saveLogin(email, PASSWORD, 0);
		UserInfoRecord.getInstance().setSessionId(null);
		Application.getInstance().autoLogin();
		StandIns.waitFor("session", () -> UserInfoRecord.getInstance().getSessionId() != null);
		Answer account = new Answer();
		AiproInternet.getUserInfo(account);
		saveLogin(email, PASSWORD, account.json().getJSONObject("data").getInt("id"));
		return email;
	}
}
