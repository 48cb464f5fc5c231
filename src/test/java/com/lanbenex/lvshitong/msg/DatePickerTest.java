package com.lanbenex.lvshitong.msg;

import static com.lanbenex.lvshitong.msg.MsgTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.datepicker.DatePickerDailog;
import com.lanbenex.lvshitong.util.datepicker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The date picker the forms share: its text is what the forms parse back (yyyy-MM-dd). */
@RunWith(AppTestRunner.class)
public class DatePickerTest {

	@Test
	public void aPickedDateIsZeroPaddedAndFitsTheMonth() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TextView field = new TextView(a);
		field.setText("2024-03-31");
		new DatePickerDailog(a, a.getWindow().getDecorView(), field).show();
		View picker = shadowOf(app()).getLatestPopupWindow().getContentView();

		// from 31 March to February of a leap year: the day follows to the 29th
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(1);
		picker.findViewById(R.id.CustomDlgButtonOK).performClick();
		assertEquals("2024-02-29", field.getText().toString());
	}
}
