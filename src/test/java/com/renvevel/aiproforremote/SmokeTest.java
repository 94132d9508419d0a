package com.renvevel.aiproforremote;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() {
    assertEquals("AiproForRemote", RuntimeEnvironment.getApplication().getString(com.renvevel.aiproforremote.ait.R.string.app_name));
  }
}
