package com.renvevel.aiproforremote.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.renvevel.aiproforremote.Cloud;
import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.HelpAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.UserInfoRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import standin.CloudStandIn;

/** The cloud session that Application keeps (auto-login, its timer) and its firmware check. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationCloudTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	Application app;

	@Before
	public void setUp() {
		StandIns.up();
		app = Application.getInstance();
	}

	@After
	public void tearDown() {
		app.timerDestory();
	}

	@Test
	public void autoLoginKeepsSessionForLaterCallsAndRecordsWhere() throws Exception {
		StandIns.cloud.addLocation("127.0.0.1", "中国", "广东", "深圳");
		String email = Cloud.register();
		Cloud.saveLogin(email, Cloud.PASSWORD, 0);
		// Taken in seconds, the same unit the next test writes as login_time.
		long before = System.currentTimeMillis() / 1000;
		app.autoLogin();
		StandIns.waitFor("session", () -> UserInfoRecord.getInstance().getSessionId() != null);
		assertTrue(UserInfoRecord.getInstance().getLoginTime() >= before);

		Cloud.Answer account = new Cloud.Answer();
		AiproInternet.getUserInfo(account);
		assertEquals(email, account.json().getJSONObject("data").getString("email"));
		// The login record can land after the session appears, so it is waited for on its own.
		StandIns.waitFor("login record", () -> !((List<?>) StandIns.cloud.user(email).get("loginRecords")).isEmpty());
		assertEquals("中国,广东,深圳", ((Map<?, ?>) ((List<?>) StandIns.cloud.user(email).get("loginRecords")).get(0)).get("address"));
	}

	@Test
	public void timerLogsInAgainWhenTheLoginExpires() throws Exception {
		String email = Cloud.login();
		String old = UserInfoRecord.getInstance().getSessionId();
		// A login time 90 seconds back with a stored lifetime of 60 puts the end of the login 30
		// seconds in the past, so the timer's next check finds it lapsed.
		long expired = System.currentTimeMillis() / 1000 - 90;
		app.getSharedPreferences("UserInfoRecord", Context.MODE_PRIVATE).edit().putLong("login_time", expired).putLong("login_expires", 60).commit();
		// init rereads the record from the preferences just written; without it the singleton
		// keeps the values of the fresh login.
		UserInfoRecord.getInstance().init();
		// Stopping and starting the timer begins a fresh schedule after the record has been
		// changed.
		app.timerDestory();
		app.timerInit();

		StandIns.waitFor("new session", () -> !old.equals(UserInfoRecord.getInstance().getSessionId()));
		assertTrue(UserInfoRecord.getInstance().getLoginTime() > expired);
		// the old session was still known, so its end was recorded first
		StandIns.waitFor("logout record", () -> !((List<?>) StandIns.cloud.user(email).get("logoutRecords")).isEmpty());
		Cloud.Answer session = new Cloud.Answer();
		// Asking the cloud whether the current session is usable confirms that the new session id
		// is live on the server side.
		AiproInternet.IsUsebleOfSession(session);
		assertTrue(session.json().getBoolean("success"));
	}

	@Test
	public void wrongPasswordIsRefusedAndLeavesTheLogin() throws Exception {
		String email = Cloud.register();
		Cloud.saveLogin(email, "not" + Cloud.PASSWORD, 7);
		app.autoLogin();
		// The refusal shows up as the logout-timeout broadcast, and after it the session, password
		// and user id must all be cleared.
		StandIns.waitFor("logout timeout", () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "aiproforcloud_logout_timeout".equals(i.getAction())));
		assertNull(UserInfoRecord.getInstance().getSessionId());
		assertNull(UserInfoRecord.getInstance().getLoginUserPassword());
		assertEquals(0, UserInfoRecord.getInstance().getLoginUserId());
	}

	@Test
	public void newerFirmwareIsOfferedAndDownloaded() throws Exception {
		Robolectric.buildActivity(HelpAct.class).setup();
		Application.FwVer = "397.GWR.15102115";
		app.getDvrVersion(true);
		StandIns.waitFor("offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();

		// The download is saved in the update folder under the date part of the release name:
		// "16052017" from "397.GWR.16052017".
		File update = new File(FileSystemManager.getInstance().getFileUpdateDirectory() + "16052017");
		// Waiting for the full length first keeps the byte comparison from reading a partly
		// written file.
		StandIns.waitFor("firmware file", () -> update.length() == CloudStandIn.firmware("M17W", "397.GWR.16052017").length);
		assertArrayEquals(CloudStandIn.firmware("M17W", "397.GWR.16052017"), Files.readAllBytes(update.toPath()));
		// The newest version found is kept in preferences as that same date part.
		assertEquals("16052017", SharedPreferencesDealRemote.getInstance().getKeyValue("newest_ver", ""));
	}

	/** After an update the app removes the firmware folder; a download that cannot be saved then says it failed. */
	@Test
	public void firmwareThatCannotBeSavedIsReportedFailed() throws Exception {
		Robolectric.buildActivity(HelpAct.class).setup();
		// With the update folder removed, the download has nowhere to be written.
		FileUtils.getInstance().RecursionDeleteFile(new File(FileSystemManager.getInstance().getFileUpdateDirectory()));
		Application.FwVer = "397.GWR.15102115";
		app.getDvrVersion(true);
		StandIns.waitFor("offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();

		StandIns.waitFor("the download's toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("更新失败："));
	}

	/** The product comes from the version table for the first releases, else from the version's parity. */
	@Test
	public void firmwareOfTheCamerasOwnProductIsOffered() {
		Robolectric.buildActivity(HelpAct.class).setup();
		String[][] cases = { { "397.GWR.15090216", "16052017" }, { "397.GWR.15091511", "16052016" },
				{ "397.GWR.15102114", "16052016" }, { "591A.GWR.15100101", "16052015" } };
		for (String[] c : cases) {
			// Clearing newest_ver before each case makes the wait below end only on this check's
			// own result.
			SharedPreferencesDealRemote.getInstance().setKeyValue("newest_ver", "");
			Application.FwVer = c[0];
			// Called with false here, and judged only by the newest version it stores.
			app.getDvrVersion(false);
			StandIns.waitFor(c[0], () -> !SharedPreferencesDealRemote.getInstance().getKeyValue("newest_ver", "").isEmpty());
			assertEquals(c[0], c[1], SharedPreferencesDealRemote.getInstance().getKeyValue("newest_ver", ""));
		}
		// When the camera runs the newest release itself, the check reports that nothing newer
		// exists.
		Application.FwVer = "397.GWR.16052017";
		app.getDvrVersion(true);
		StandIns.waitFor("latest", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
