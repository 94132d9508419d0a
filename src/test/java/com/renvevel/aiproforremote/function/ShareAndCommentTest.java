/*
 * Runs one path end to end: log in, bind a new product, add a driving-record resource, share it
 * with a description through ShareSdkUtils, and comment on the share through CommentUtils. The
 * comment is then read back with AiproInternet.getAllComment. Each Cloud.Answer receives one
 * reply, and its JSON is read after the action. The share's id, taken from the share reply's data
 * field, is what the comment and the comment listing use.
 */
package com.renvevel.aiproforremote.function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvevel.aiproforremote.Cloud;
import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.activity.HelpAct;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** Sharing a driving resource to the piazza with a description, and commenting on the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndCommentTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
	}

	@Test
	public void shareAResourceAndCommentOnIt() throws Exception {
		Cloud.login();
		// A resource can only be added once the product is bound to the logged-in account.
		String number = AiproInternetTest.newProduct();
		AiproInternetTest.binding(true, number);
		int resource = StandIns.cloud.addResource(StandIns.cloud.addDrivingRecord(number), "FILE0003.JPG", "App");
		Activity activity = Robolectric.buildActivity(HelpAct.class).setup().get();

		Map<String, String> shared = new HashMap<>();
		// The map passed to the share has the resource id as its key and the file name as its
		// value.
		shared.put(String.valueOf(resource), "FILE0003.JPG");
		Cloud.Answer share = new Cloud.Answer();
		new ShareSdkUtils(activity).showShareDesc(shared, share);
		// showShareDesc asks for the description in a dialog; typing into its view and pressing
		// the positive button sends the share.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Sunset on the coast road");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String shareId = share.json().getString("data");

		// The comment box and its text field are built here rather than inflated, since
		// CommentUtils is only handed the views.
		LinearLayout box = new LinearLayout(activity);
		EditText text = new EditText(activity);
		Cloud.Answer comment = new Cloud.Answer();
		new CommentUtils(box, text, shareId, activity).showComment(comment);
		text.setText("Lovely light");
		// Enter submits the comment. On success the box is hidden, which is checked next.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(comment.json().getBoolean("success"));
		assertEquals(View.GONE, box.getVisibility());

		Cloud.Answer all = new Cloud.Answer();
		AiproInternet.getAllComment(shareId, all);
		JSONArray comments = all.json().getJSONArray("data");
		// Exactly one comment shows that the Enter key sent the comment only once.
		assertEquals(1, comments.length());
		assertEquals("Lovely light", comments.getJSONObject(0).getString("content"));
	}
}
