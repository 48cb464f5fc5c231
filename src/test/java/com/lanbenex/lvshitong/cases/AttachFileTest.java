package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.Screens;
import com.lanbenex.lvshitong.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Attaching a file to an application form, through either picker of the upload dialog. */
@RunWith(AppTestRunner.class)
public class AttachFileTest {
	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	/** "File": the file browser uploads the tapped file; the form lists it under the code the server keeps it by. */
	@Test
	public void aFileFromStorageIsUploadedAndListedOnTheForm() throws Exception {
		Activity form = GridFormSupport.cell(GridFormSupport.home(), GridFormSupport.DLC);
		byte[] data = "代理意见：上诉理由不成立。".getBytes("UTF-8");
		GridFormSupport.sdFile("代理意见.txt", data);

		GridFormSupport.attach(form, form.findViewById(R.id.btn_upload), "代理意见.txt");

		TextView row = (TextView) form.findViewById(R.id.cl_clm);
		assertEquals("代理意见.txt", row.getText().toString());
		assertArrayEquals(data, GridFormSupport.download((String) row.getTag()));
	}

	/** "Photo": a picture taken with the camera (the grid's first cell) comes back to the form the same way. */
	@Test
	public void aPhotoTakenWithTheCameraIsUploadedAndListedOnTheForm() throws Exception {
		Activity form = GridFormSupport.cell(GridFormSupport.home(), GridFormSupport.SSBQ);
		form.findViewById(R.id.sqs_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent pick = Screens.nextIntent(form);
		Activity photos = Screens.start(pick);
		GridView grid = (GridView) photos.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent camera = Screens.nextIntent(photos);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app stores the picture where it was asked to
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', (byte) 0xFF, (byte) 0xD9 };
		Files.write(shot.toPath(), jpeg);
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
		TestServer.waitUntil(photos::isFinishing);
		assertEquals(1, shadowOf(photos).getResultCode());
		shadowOf(form).receiveResult(pick, 1, shadowOf(photos).getResultIntent());
		TestServer.waitUntil(() -> true);

		TextView row = (TextView) form.findViewById(R.id.sqs_layout).findViewById(R.id.cl_clm);
		assertEquals(shot.getName(), row.getText().toString());
		assertArrayEquals(jpeg, GridFormSupport.download((String) row.getTag()));
	}
}
