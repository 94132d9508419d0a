/*
 * Checks that the Application's activity stack follows screen lifecycles. Each created screen
 * becomes the last entry, and a destroyed one is removed, leaving the screen beneath it on top.
 */
package com.renvevel.aiproforremote.app;

import static org.junit.Assert.*;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.AboutAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.StartActAit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
		// The launcher screen is created before any screen under test.
		Robolectric.buildActivity(StartActAit.class).create();
	}

	/** Screens join the application's stack on create and leave it on destroy, by identity. */
	@Test
	public void screensJoinAndLeaveTheActivityStack() {
		Application app = Application.getInstance();
		ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup();
		// The name query and the instance query both read the top of that stack.
		assertEquals(MainAct.class.getName(), app.getLastActivityName());

		ActivityController<AboutAct> about = Robolectric.buildActivity(AboutAct.class).setup();
		assertSame(about.get(), app.getLastActivity());
		// An explicit deleteLastActivity before the base class's own removal drops it once only.
		app.deleteLastActivity();
		about.pause().stop().destroy();
		// Main still being last shows that the destroy step removed nothing more after the
		// explicit removal.
		assertSame(main.get(), app.getLastActivity());
	}
}
