package com.renvevel.aiproforremote.function;

import static org.junit.Assert.*;

import com.loopj.android.http.AsyncHttpClient;
import com.renvevel.aiproforcloud.aiprohttpResponseHandler.BindingProductResponseHandler;
import com.renvevel.aiproforcloud.aiprohttpResponseHandler.GetDrivingResourceHandler;
import com.renvevel.aiproforcloud.aiprohttpResponseHandler.LogoutResponseHandler;
import com.renvevel.aiproforcloud.database.ProductDatabaseControl;
import com.renvevel.aiproforcloud.httpreturn.ProductInfoReturn;
import com.renvevel.aiproforremote.Cloud;
import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.factory.UrlFactory;
import com.renvevel.aiproforremote.manager.UserInfoRecord;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/** The cloud account's calls, with the app's own reply handlers where it has them, and the camera's station setting. */
@RunWith(RobolectricTestRunner.class)
public class AiproInternetTest {

	/**
	 * JUnit applies this StandIns rule around every test method.
	 */
	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
	}

	/** The state a binding reply gave, or -2 when the call failed. */
	static int binding(boolean bind, String number) {
		// -1 means no reply yet and the wait ends on any change; a failure sets -2, which no
		// binding state uses.
		int[] state = { -1 };
		BindingProductResponseHandler handler = new BindingProductResponseHandler() {
			@Override
			public void onBindingState(int s) {
				state[0] = s;
			}

			@Override
			public void onFailure() {
				state[0] = -2;
			}
		};
		if (bind) {
			AiproInternet.bindDevice(number, handler);
		} else {
			AiproInternet.unbindDevice(number, handler);
		}
		StandIns.waitFor("binding reply", () -> state[0] != -1);
		return state[0];
	}

	static ProductInfoReturn[] products() throws Exception {
		// status stays 0 until a reply arrives, must then be 200, and the body is parsed as an
		// array of products.
		Cloud.Answer list = new Cloud.Answer();
		AiproInternet.getProductList(list);
		StandIns.waitFor("products", () -> list.status != 0);
		assertEquals(200, list.status);
		return GsonDeal.jsonObjectFromString(list.body, ProductInfoReturn[].class);
	}

	static String newProduct() {
		String number = "DVR" + System.nanoTime();
		StandIns.cloud.addProduct(number, "Front camera");
		return number;
	}

	@Test
	public void registerWithTheMailedCode() throws Exception {
		String email = "new" + System.nanoTime() + "@example.com";
		Cloud.Answer code = new Cloud.Answer();
		AiproInternet.userRegisterGetCheckCode(email, code);
		assertTrue(code.json().getBoolean("success"));
		Cloud.Answer wrong = new Cloud.Answer();
		// Appending a digit makes the code differ from the mailed one, so registration must be
		// refused.
		AiproInternet.userRegister(email, Cloud.PASSWORD, Cloud.PASSWORD, StandIns.cloud.mailedCode(email) + "0", wrong);
		assertFalse(wrong.json().getBoolean("success"));

		Cloud.Answer done = new Cloud.Answer();
		AiproInternet.userRegister(email, Cloud.PASSWORD, Cloud.PASSWORD, StandIns.cloud.mailedCode(email), done);
		assertTrue(done.json().getBoolean("success"));
		Cloud.Answer login = new Cloud.Answer();
		AiproInternet.userLogin(email, Cloud.PASSWORD, login);
		assertEquals("登录成功", login.json().getString("data"));
		Cloud.Answer again = new Cloud.Answer();
		AiproInternet.userRegisterGetCheckCode(email, again);
		// Asking for a code again for an address already registered is refused.
		assertFalse(again.json().getBoolean("success"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		Cloud.login();
		// 0 means no reply yet, 1 success, 2 failure.
		int[] result = { 0 };
		LogoutResponseHandler handler = new LogoutResponseHandler() {
			@Override
			public void onSuccess() {
				result[0] = 1;
			}

			@Override
			public void onFailure() {
				result[0] = 2;
			}
		};
		AiproInternet.userLogout(handler);
		StandIns.waitFor("logout", () -> result[0] != 0);
		assertEquals(1, result[0]);

		Cloud.Answer session = new Cloud.Answer();
		// After logout the session check fails and the account read is refused with 401.
		AiproInternet.IsUsebleOfSession(session);
		assertFalse(session.json().getBoolean("success"));
		Cloud.Answer account = new Cloud.Answer();
		AiproInternet.getUserInfo(account);
		StandIns.waitFor("refusal", () -> account.status != 0);
		assertEquals(401, account.status);
		// The flag is reset so the wait sees the second reply; with the session already ended it
		// must be a failure.
		result[0] = 0;
		AiproInternet.userLogout(handler);
		StandIns.waitFor("second logout", () -> result[0] != 0);
		assertEquals(2, result[0]);
	}

	@Test
	public void readAndChangeTheAccount() throws Exception {
		String email = Cloud.login();
		Cloud.Answer basic = new Cloud.Answer();
		AiproInternet.setUserInfo("Wang", "Daily commute", 1, "Shenzhen", basic);
		assertTrue(basic.json().getBoolean("success"));
		Cloud.Answer phone = new Cloud.Answer();
		AiproInternet.userChangeTelephone("13800138000", phone);
		assertTrue(phone.json().getBoolean("success"));
		Cloud.Answer read = new Cloud.Answer();
		AiproInternet.getUserInfo(read);
		JSONObject account = read.json().getJSONObject("data");
		// The five fields are joined with '|' so one assertion shows them all on failure.
		assertEquals("Wang|Daily commute|1|Shenzhen|13800138000", account.getString("name") + "|" + account.getString("description") + "|"
				+ account.getString("gender") + "|" + account.getString("region") + "|" + account.getString("phone"));

		Cloud.Answer pwd = new Cloud.Answer();
		// After the change, logging in with the old password is refused.
		AiproInternet.userChangePassword(Cloud.PASSWORD, "newpass99", pwd);
		assertTrue(pwd.json().getBoolean("success"));
		Cloud.Answer oldLogin = new Cloud.Answer();
		AiproInternet.userLogin(email, Cloud.PASSWORD, oldLogin);
		assertFalse(oldLogin.json().getBoolean("success"));
		// the e-mail change is refused with the old saved password, then made with the new one
		String newEmail = "moved" + System.nanoTime() + "@example.com";
		Cloud.Answer refused = new Cloud.Answer();
		AiproInternet.userChangeEmail(newEmail, refused);
		assertFalse(refused.json().getBoolean("success"));
		// Saves the new password with the current user id, after which the e-mail change is
		// accepted and the new address logs in.
		Cloud.saveLogin(email, "newpass99", UserInfoRecord.getInstance().getLoginUserId());
		Cloud.Answer moved = new Cloud.Answer();
		AiproInternet.userChangeEmail(newEmail, moved);
		assertTrue(moved.json().getBoolean("success"));
		Cloud.Answer newLogin = new Cloud.Answer();
		AiproInternet.userLogin(newEmail, "newpass99", newLogin);
		assertTrue(newLogin.json().getBoolean("success"));
	}

	@Test
	public void bindListAndUnbindAProduct() throws Exception {
		Cloud.login();
		String number = newProduct();
		assertEquals(BindingProductResponseHandler.BINDING_SUCCESS, binding(true, number));
		ProductInfoReturn[] bound = products();
		assertEquals(1, bound.length);
		// The bound product appears with its number and a register flag of "1".
		assertEquals(number + " " + "1", bound[0].getNumber() + " " + bound[0].getIsRegister());

		assertEquals(BindingProductResponseHandler.UNBINDING_SUCCESS, binding(false, number));
		assertEquals(0, products().length);
	}

	@Test
	public void bindingReplyCodes() throws Exception {
		Cloud.login();
		String number = newProduct();
		assertEquals(BindingProductResponseHandler.BINDING_SUCCESS, binding(true, number));
		// A second binding of the same number reports it exists; an unknown number reports that
		// the product does not exist.
		assertEquals(BindingProductResponseHandler.BINDINT_HAS_EXIST, binding(true, number));
		assertEquals(BindingProductResponseHandler.BINDINT_PRODUCT_NOEXIST, binding(true, "NO" + number));

		// After logging in again, unbinding reports no binding and binding reports the product
		// exists, so the earlier binding stands.
		Cloud.login();
		assertEquals(BindingProductResponseHandler.UNBINDING_NO_BINDING, binding(false, number));
		assertEquals(BindingProductResponseHandler.BINDINT_HAS_EXIST, binding(true, number));
		// a user id that is not the session's
		Cloud.saveLogin(UserInfoRecord.getInstance().getLoginUserName(), Cloud.PASSWORD, UserInfoRecord.getInstance().getLoginUserId() + 1000);
		// A saved user id 1000 above the session's makes the binding fail.
		assertEquals(BindingProductResponseHandler.BINDING_FAILURE, binding(true, newProduct()));
		// An unknown session id makes the call itself fail, reaching onFailure and so -2.
		UserInfoRecord.getInstance().setSessionId("unknown");
		assertEquals(-2, binding(true, newProduct()));
	}

	@Test
	public void drivingRecordsOfTheBoundProductsAndTheirResources() throws Exception {
		Cloud.login();
		String number = newProduct();
		binding(true, number);
		// A driving record with two resources, one .JPG and one .MP4; the bound product list is
		// stored in ProductDatabaseControl before the records are requested.
		int record = StandIns.cloud.addDrivingRecord(number);
		StandIns.cloud.addResource(record, "FILE0001.JPG", "Device");
		StandIns.cloud.addResource(record, "FILE0002.MP4", "Device");
		ProductDatabaseControl.getInstance().setProductList(products());

		Cloud.Answer records = new Cloud.Answer();
		AiproInternet.getAllDrivingResource(records);
		JSONArray list = records.json().getJSONArray("data");
		assertEquals(1, list.length());
		assertEquals(record, list.getJSONObject(0).getInt("id"));
		assertEquals(2, list.getJSONObject(0).getInt("resourceAmount"));

		String[] body = { null };
		AiproInternet.getResourceDrivingResource(new AsyncHttpClient(), String.valueOf(record), 2L, new GetDrivingResourceHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String text) {
				// super.onSuccess runs first so the handler's own handling is kept; the text is
				// stored only after it.
				super.onSuccess(status, headers, text);
				body[0] = text;
			}
		});
		StandIns.waitFor("resources", () -> body[0] != null);
		JSONArray resources = new JSONObject(body[0]).getJSONArray("data");
		// The .JPG resource must come back typed Picture and the .MP4 one Video, in that order.
		assertEquals("FILE0001.JPG Picture, FILE0002.MP4 Video", resources.getJSONObject(0).getString("name") + " "
				+ resources.getJSONObject(0).getString("type") + ", " + resources.getJSONObject(1).getString("name") + " "
				+ resources.getJSONObject(1).getString("type"));
	}

	/** Log-in, registration and password calls go to the cloud's own hosts over https (the tests' settings name the stand-in). */
	@Test
	public void theCloudsOwnHostsAreReachedOverHttps() {
		String cloud = System.clearProperty("aipro.cloud.host"), vendor = System.clearProperty("aipro.vendor.host");
		try {
			assertEquals("https://cloud.example/cloud-ws/user/login.koala", UrlFactory.getUrl(UrlFactory.UrlEnum.URL_LOGIN));
			assertEquals("https://api.vendor-service.example/cloud-ws/", AiproInternet.vendorUrl());
		} finally {
			System.setProperty("aipro.cloud.host", cloud);
			System.setProperty("aipro.vendor.host", vendor);
		}
	}

	@Test
	public void uploadsCarryTheirFile() throws Exception {
		File picture = new File(Application.getInstance().getFilesDir(), "face.jpg");
		// Known text is written so the posted request bodies can be searched for it.
		Files.write(picture.toPath(), "the picture's bytes".getBytes(StandardCharsets.UTF_8));
		Cloud.Answer photo = new Cloud.Answer(), thumb = new Cloud.Answer();
		AiproInternet.uploadUserImage(picture.getPath(), 0, photo);
		AiproInternet.uploadDrivingThumb("7", picture.getPath(), thumb);
		// Both uploads run at once; the wait ends only when both replies have a status.
		StandIns.waitFor("both replies", () -> photo.status != 0 && thumb.status != 0);
		// posted maps each request path to the bytes sent; each body must contain the file's text.
		for (String path : new String[] { "/cloud-ws/user/uploadPhoto.koala", "/cloud-ws/driving/uploadDRThumbnail.koala" })
			assertTrue(path, new String(StandIns.cloud.posted.get(path), StandardCharsets.UTF_8).contains("the picture's bytes"));
	}

	/** The camera's station settings: a name and password with reserved characters arrive whole. */
	@Test
	public void stationNetworkNameAndPasswordReachTheCameraWhole() throws Exception {
		Cloud.Answer set = new Cloud.Answer();
		// The name and password contain '&', '=', '#' and a space; each get reply must show the
		// value exactly as given after "key=".
		AiproInternet.setSTAInfo("Home&Car 5G", "p=ss#1&2", set);
		StandIns.waitFor("reply", () -> set.status != 0);
		assertEquals(200, set.status);
		assertEquals("0\nOK\nNet.WIFI_STA.AP.2.SSID=Home&Car 5G\n",
				CameraCommand.sendRequest(CameraCommand.commandUrl("action=get&property=Net.WIFI_STA.AP.2.SSID")));
		assertEquals("0\nOK\nNet.WIFI_STA.AP.2.CryptoKey=p=ss#1&2\n",
				CameraCommand.sendRequest(CameraCommand.commandUrl("action=get&property=Net.WIFI_STA.AP.2.CryptoKey")));
	}
}
