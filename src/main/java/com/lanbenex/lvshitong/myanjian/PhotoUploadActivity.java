/*
 * Lets the user pick a photo from the device's image store or take a new one with the camera,
 * uploads it, and returns the server's file code to the caller. A CursorLoader queries MediaStore
 * images newest first. onLoadFinished builds the photo list with a camera entry at index 0 and
 * binds it to a grid whose adapter shows a camera icon there and thumbnails elsewhere. Tapping
 * index 0 starts the camera with a fixed output file whose path is kept for onActivityResult;
 * tapping any other cell uploads that photo's path. Uploads run in UploadPhotoTask, and the shared
 * isUploading flag blocks new ones while one is in progress.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.LocalImageLoader;
import com.lanbenex.lvshitong.util.NetworkUtils;
import com.lanbenex.lvshitong.util.ParseXmlService;
import com.lanbenex.lvshitong.wlsa.UploadResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoUploadActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
	private GridView 		mGrid;
	private ImageView 		mBack;
	private PhotoAdapter 	photoAdapter;
	private List<Photo> 	photos;
	private ProgressDialog 	mProgressDialog;
	/**
	 * True from the start of an upload's background work until its onPostExecute; grid taps and
	 * the camera result both check it before uploading.
	 */
	private boolean 		isUploading;
	private NetworkUtils 	networkUtils;
	private CustomProgressDialog 	dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_upload);
		mBack = (ImageView) findViewById(R.id.back);
		// Shown while the image query runs and dismissed when the loader delivers its cursor.
		mProgressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		mProgressDialog.setMessage("照片加载中...");
		dialog = new CustomProgressDialog(this, "上传中...");
		networkUtils = new NetworkUtils(this);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mGrid = (GridView) findViewById(R.id.gridView1);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Index 0 is the camera placeholder entry, not a real image; if external storage
				// is not mounted, the tap does nothing and no message is shown.
				if (position == 0) {
					if (!isUploading) {
						// 拍照上传
						if (Environment.MEDIA_MOUNTED.equals(Environment
								.getExternalStorageState())) {// 判断内存卡是否正常挂载
							// 产生一个隐式的调用用于照相的Intent对象
							Intent takePhotoIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File dir = new File(
									Environment.getExternalStorageDirectory()
											+ "/DCIM/Camera");
							// 设置文件名称
							SimpleDateFormat timeStampFormat = new SimpleDateFormat(
									"yyyyMMdd_HHmmss");
							String timeStamp = timeStampFormat
									.format(new Date());
							// The file name is IMG_ plus the current time in yyyyMMdd_HHmmss form
							// plus .jpg, placed in DCIM/Camera on external storage.
							String imageFileName = JPEG_FILE_PREFIX
									+ timeStamp + JPEG_FILE_SUFFIX;
							File image = new File(dir, imageFileName);
							takePhotoIntent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(image));
							// The path is stored before the camera starts because the capture is
							// written to the EXTRA_OUTPUT file; onActivityResult uploads this
							// stored path.
							mCurrentPhotoPath = image.getAbsolutePath();
							startActivityForResult(takePhotoIntent,
									TAKE_PICTURE);
						}

					} else {
						Toast.makeText(PhotoUploadActivity.this, "正在上传中，请稍后",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// More than one entry means at least one real image besides the placeholder; a
					// null or empty path is refused with a toast instead of being uploaded.
					if (photos != null && photos.size() > 1) {
						String filePath = photos.get(position).getPath();
						if (isUploading) {
							Toast.makeText(PhotoUploadActivity.this, "正在上传中，请稍后",
									Toast.LENGTH_SHORT).show();
						} else if (filePath == null || filePath.length() <= 0) {
							Toast.makeText(PhotoUploadActivity.this, "文件路径为空，无法上传",
									Toast.LENGTH_SHORT).show();
						} else {
							upload(filePath);
						}
					}
				}
			}
		});
		// Loader id 0 with no arguments; the callbacks below create it, receive its cursor and
		// handle its reset.
		getLoaderManager().initLoader(0, null, this);
	}

	static final int TAKE_PICTURE = 0x110;
	private String mCurrentPhotoPath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result with this request code and a recorded path is uploaded; a
		// canceled capture does nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PICTURE && mCurrentPhotoPath != null
					&& !"".equals(mCurrentPhotoPath)) {// 拍照成功并且保存成功
				if (isUploading) {
					Toast.makeText(this, "正在上传中，请稍后", Toast.LENGTH_SHORT)
							.show();
				} else {
					upload(mCurrentPhotoPath);
				}
			}
		}
	}

	/**
	 * 文件上传：对选中或拍好的照片执行的一步，子类可改为只返回路径。
	 */
	protected void upload(String filePath) {
		// With no network, openNetwork is called and the upload is not retried here, so the user
		// has to tap again.
		if (networkUtils.isNetworkConnected()) {
			UploadPhotoTask task = new UploadPhotoTask();
			task.execute(filePath);
		} else {
			networkUtils.openNetwork();
		}
	}

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		mProgressDialog.show();
		// A null projection asks for every column, and with no selection all external images are
		// returned, newest DATE_TAKEN first.
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		CursorLoader loader = new CursorLoader(this, baseUri, null, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " desc");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mProgressDialog.dismiss();
		// 第一项为拍照入口
		photos = new ArrayList<Photo>();
		// The list is rebuilt on each delivery, so a new cursor replaces the grid contents rather
		// than adding to them; index 0 is always the placeholder whose id, name and path are all
		// "CAMERA".
		Photo item = new Photo();
		item.setId("CAMERA");
		item.setName("CAMERA");
		item.setPath("CAMERA");
		photos.add(0, item);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider lacks any of these columns, so all
				// seven must exist.
				int photoIDIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int photoPathIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int photoNameIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
				int photoTitleIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
				int photoSizeIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);// 图片大小
				// 增加相册属性
				int bucketDisplayNameIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME); // 相册名称
				int bucketIdIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);// 相册ID
				do {
					String _id = cursor.getString(photoIDIndex);
					String name = cursor.getString(photoNameIndex);
					String path = cursor.getString(photoPathIndex);
					String title = cursor.getString(photoTitleIndex);
					String size = cursor.getString(photoSizeIndex);
					String bucketName = cursor
							.getString(bucketDisplayNameIndex);
					String bucketId = cursor.getString(bucketIdIndex);

					Photo photo = new Photo();
					photo.setId(_id);
					photo.setName(name);
					photo.setPath(path);
					photo.setTitle(title);
					photo.setAlbumId(bucketId);
					// A missing size, the text "null" or an empty string become 0; any other value
					// must parse as a long, so "204800" gives 204800.
					if (size != null && !"null".equalsIgnoreCase(size) && !"".equals(size)) {
						photo.setSize(Long.parseLong(size));
					}else{
						photo.setSize(0);
					}
					photo.setAlbumName(bucketName);
					photos.add(photo);
				} while (cursor.moveToNext());
			}
			// The loader owns the cursor: it hands the same one back after a rotation and
			// closes it itself.
		} else {
			// With no cursor the grid still gets an adapter, holding only the camera entry.
			Toast.makeText(this, "没有本地图片", Toast.LENGTH_SHORT).show();
		}
		photoAdapter = new PhotoAdapter(this, photos);
		mGrid.setAdapter(photoAdapter);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// The adapter holds this same list object, so clearing it and notifying empties the grid.
		photos.clear();
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Plain holder for one image row, filled in onLoadFinished from the cursor's columns.
	 */
	public class Photo {
		private String id;
		private String path;
		private String name;
		private String title;
		private long size;
		private String albumId;
		private String albumName;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAlbumName() {
			return albumName;
		}

		public void setAlbumName(String albumName) {
			this.albumName = albumName;
		}

		public String getAlbumId() {
			return albumId;
		}

		public void setAlbumId(String albumId) {
			this.albumId = albumId;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

	}

	public class PhotoAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private List<Photo> mPhotos;
		private LocalImageLoader mImageLoader;

		public PhotoAdapter(Context context, List<Photo> photos) {
			super();
			mContext = context;
			mPhotos = photos;
			mLayoutInflater = LayoutInflater.from(mContext);
			mImageLoader = LocalImageLoader.createInstance(6,
					LocalImageLoader.LoadType.LIFO);
		}

		@Override
		public int getCount() {
			return mPhotos == null ? 0 : mPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotos == null ? null : mPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			ImageView imageView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled cell's ViewHolder from its tag, and inflates and tags a new one
			// only when no view is passed in.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.photo_item, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Position 0 always shows the camera icon, matching the placeholder that
			// onLoadFinished puts at index 0.
			if (position == 0) {
				viewHolder.imageView.setTag("0");
				viewHolder.imageView.setImageResource(R.drawable.camera128);
			} else {
				// Resets to the default picture before handing the view to the loader, so a
				// recycled cell does not keep the image of the photo it showed before.
				viewHolder.imageView
						.setImageResource(R.drawable.default_photo128);
				Photo photo = mPhotos.get(position);
				String imagePath = photo.getPath();
				mImageLoader.loadImageFromSdCard(imagePath, viewHolder.imageView);
			}
			return convertView;
		}
	}

	class UploadPhotoTask extends AsyncTask<String, Integer, UploadResult> {
		@Override
		protected void onPreExecute() {
			// Shows the upload dialog on the UI thread before the background work starts.
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected UploadResult doInBackground(String... params) {
			// Set here on the worker thread and cleared in onPostExecute on the UI thread.
			isUploading = true;
			String filePath = params[0];
			UploadResult uploadResult = null;
			if (filePath == null || filePath.length() <= 0) {
				Log.e(UploadPhotoTask.class.getSimpleName(), "文件路径为空，无法上传");
			} else {
				// ParseXmlService.upload runs on the background thread; an empty path skips it and
				// returns null, which onPostExecute reports as a failed upload.
				uploadResult = ParseXmlService.upload(filePath);
			}
			return uploadResult;
		}

		@Override
		protected void onPostExecute(UploadResult uploadResult) {
			dialog.dismiss();
			isUploading = false;
			// A result with a non-empty code counts as success: its code and name go back to the
			// caller as fileCode and fileName under result code 1, and the activity closes.
			if (uploadResult != null) {
				String code = uploadResult.code;
				String name = uploadResult.name;
				if (code != null && code.length() > 0) {
					Bundle bd = new Bundle();
					bd.putString("fileCode", code);
					bd.putString("fileName", name);
					Intent intent = new Intent();
					intent.putExtras(bd);
					setResult(1, intent);
					finish();
				} else {
					String errorMessage = uploadResult.msg;
					// Otherwise the server message is shown, or a generic failure text when there
					// is none.
					if (errorMessage == null) {
						Toast.makeText(PhotoUploadActivity.this, "上传失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PhotoUploadActivity.this, errorMessage,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(PhotoUploadActivity.this, "上传失败",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(uploadResult);
		}
	}
}
