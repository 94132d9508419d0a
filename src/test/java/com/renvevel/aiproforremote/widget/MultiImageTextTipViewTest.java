package com.renvevel.aiproforremote.widget;

import static org.junit.Assert.*;

import android.app.Activity;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.ait.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiImageTextTipViewTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	/**
	 * Tapping the image when no tip is set for the current index, in a view with no tips or past
	 * its last tip, only tells the listener; a configured tip shows its execute text.
	 */
	@Test
	public void tappingTheImageWithNoTipForItsIndexOnlyTellsTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> clicked = new ArrayList<Integer>();
		MultiImageTextTipView none = new MultiImageTextTipView(activity, Robolectric.buildAttributeSet().build());
		none.setMultiImageTextResponse(clicked::add);
		none.mImageView.performClick();

		MultiImageTextTipView one = new MultiImageTextTipView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.mitv_tipNum, "1").addAttribute(R.attr.mitv_image1, "@drawable/wifi_singallevel_4")
				.addAttribute(R.attr.mitv_text1, "record").addAttribute(R.attr.mitv_execute1, "recording").build());
		one.setMultiImageTextResponse(clicked::add);
		one.setTipType(1);
		one.mImageView.performClick();
		assertEquals("record", one.mTextView.getText().toString());
		one.setTipType(0);
		one.mImageView.performClick();
		assertEquals("recording", one.mTextView.getText().toString());
		assertEquals(List.of(0, 1, 0), clicked);
	}
}
