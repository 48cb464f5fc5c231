package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.Screens;
import com.lanbenex.lvshitong.StartApp;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.myanjian.PhotoUploadActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

	/** The photo grid after a rotation: the media store's rows, handed back by the loader, are still listed. */
	@Test
	public void thePhotoGridKeepsItsPhotosAfterARotation() throws Exception {
		GridFormSupport.sdFile("现场.jpg", new byte[] { 1, 2, 3 });
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ActivityController<PhotoUploadActivity> photos = Robolectric.buildActivity(PhotoUploadActivity.class).setup();
		TestServer.waitUntil(() -> ((GridView) photos.get().findViewById(R.id.gridView1)).getCount() == 2);
		photos.recreate();
		TestServer.waitUntil(() -> ((GridView) photos.get().findViewById(R.id.gridView1)).getCount() == 2);
	}

	/** A device's media store: its pictures as a database cursor, which can't be read once closed. */
	public static class Gallery extends StartApp.Pictures {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			SQLiteDatabase db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id, _data, _display_name, title, _size, bucket_display_name, bucket_id)");
			MatrixCursor rows = (MatrixCursor) super.query(uri, projection, selection, args, order);
			while (rows.moveToNext())
				db.execSQL("insert into images values (?, ?, ?, ?, ?, ?, ?)", new Object[] { rows.getInt(0), rows.getString(1),
						rows.getString(2), rows.getString(3), rows.getLong(4), rows.getString(5), rows.getInt(6) });
			return db.rawQuery("select * from images", null);
		}
	}
}
