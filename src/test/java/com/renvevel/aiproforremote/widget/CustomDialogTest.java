/*
 * Checks CustomDialog.Builder. Its title comes from the given resource, a button with no listener
 * set is hidden, and pressing the positive button passes the dialog itself to the listener and
 * closes it.
 */
package com.renvevel.aiproforremote.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	/** A button hands the dialog itself to its listener and closes it; an unset button is hidden. */
	@Test
	public void buttonHandsOnTheDialogAndDismissesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambda record the dialog, since lambdas can only capture
		// effectively final variables.
		final DialogInterface[] got = new DialogInterface[1];
		CustomDialog dialog = new CustomDialog.Builder(activity).setTitle(R.string.del).setMessage("a.JPG")
				.setPositiveButton(R.string.confirm, (d, which) -> got[0] = d).create();
		dialog.show();
		assertEquals(activity.getString(R.string.del),
				((TextView) dialog.findViewById(R.id.dialog_custom_title)).getText().toString());
		// Only a positive button was set, so the negative one is not shown.
		assertFalse(dialog.findViewById(R.id.dialog_custom_negative).isShown());

		((Button) dialog.findViewById(R.id.dialog_custom_positive)).performClick();
		assertSame(dialog, got[0]);
		// The click dismissed the dialog after calling the listener.
		assertFalse(dialog.isShowing());
	}
}
