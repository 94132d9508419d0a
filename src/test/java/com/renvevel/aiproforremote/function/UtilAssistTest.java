/*
 * Checks that UtilAssist.setMobileData turns mobile data off and back on, read back through
 * TelephonyManager.isDataEnabled.
 */
package com.renvevel.aiproforremote.function;

import static org.junit.Assert.*;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilAssistTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Test
	public void mobileDataIsSwitchedOffAndOn() {
		Application app = Application.getInstance();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Off is tried first; ending on true leaves data enabled.
		UtilAssist.setMobileData(app, false);
		assertFalse(phone.isDataEnabled());
		UtilAssist.setMobileData(app, true);
		assertTrue(phone.isDataEnabled());
	}
}
