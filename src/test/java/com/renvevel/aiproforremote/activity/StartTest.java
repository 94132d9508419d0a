package com.renvevel.aiproforremote.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		StandIns.up();
	}

	@Test
	public void launcherOpensMainOnLivePage() {
		StartActAit start = Robolectric.buildActivity(StartActAit.class).create().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
		assertEquals(Application.MODEL[0], Application.getPlatform());
		ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class, next).setup();
		ShadowLooper.idleMainLooper();
		assertNotNull(main.get());
	}
}
