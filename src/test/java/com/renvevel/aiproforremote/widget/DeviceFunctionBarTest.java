/*
 * Checks that a DeviceFunctionBar built in code, not inflated from a layout, forwards button
 * clicks to its interface. A dynamic proxy implements the interface and records the name of each
 * method called, in order.
 */
package com.renvevel.aiproforremote.widget;

import static org.junit.Assert.*;

import android.app.Activity;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.DeviceFunctionBarInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionBarTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	/** A bar made in code forwards its buttons' clicks as one inflated from a layout does. */
	@Test
	public void barMadeInCodeForwardsItsClicks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built from the activity alone, with no layout attributes.
		DeviceFunctionBar bar = new DeviceFunctionBar(activity);
		activity.setContentView(bar);
		List<String> heard = new ArrayList<String>();
		// Each method called on the proxy adds its name to heard, whichever interface method it
		// is.
		bar.setDeviceFunctionBarInterface((DeviceFunctionBarInterface) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { DeviceFunctionBarInterface.class },
				(proxy, method, args) -> heard.add(method.getName())));

		bar.findViewById(R.id.devicefunctionbar_imagebtn_fullscreen).performClick();
		bar.findViewById(R.id.devicefunctionbar_imagebtn_setting).performClick();
		// The order shows each button reached its own method, and that each click was forwarded
		// exactly once.
		assertEquals(List.of("onClickFullScreen", "onClickSetting"), heard);
	}
}
