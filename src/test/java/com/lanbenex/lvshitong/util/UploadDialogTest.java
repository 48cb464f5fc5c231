package com.lanbenex.lvshitong.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class UploadDialogTest {

	@Test
	public void photoIsOneAndLocalFileIsTwo() {
		// callers open the photo screen for 1 and the file browser for 2
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> types = new ArrayList<Integer>();
		UploadDialog dialog = new UploadDialog(activity);
		dialog.setUploadInterface(types::add);
		dialog.show();
		dialog.findViewById(R.id.photo).performClick();
		dialog.findViewById(R.id.local).performClick();
		assertEquals("[1, 2]", types.toString());
	}
}
