/*
 * Each createInstance call gives a new loader with its own cache and pool. loadImageFromSdCard
 * answers from the cache at once or queues a decode on a fixed-size pool. The worker caches the
 * result and posts it to the main thread, where it is set only if the view still asks for that
 * path.
 */
package com.lanbenex.lvshitong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本地图片缩略图加载：在后台线程按文件路径解码缩略图并显示到ImageView，已解码的缩略图缓存在内存中。
 * 等待中的请求按FIFO（先到先载）或LIFO（后到先载，适合快速滑动的列表）的顺序处理。
 * ImageView的tag记着它当前要显示的路径，列表复用格子后旧的结果不会再显示上去。
 */
public class LocalImageLoader {

	public enum LoadType {
		FIFO, LIFO
	}

	private static final int THUMB_SIZE = 200;

	private LruCache<String, Bitmap> mCache;
	private ThreadPoolExecutor mPool;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private LocalImageLoader(int threadCount, LoadType type) {
		// The cache budget is one eighth of the heap limit in bytes, in the same units as sizeOf,
		// which counts each bitmap's bytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		LinkedBlockingDeque<Runnable> queue;
		if (type == LoadType.LIFO) {
			// 新请求放在队头，先被取走
			queue = new LinkedBlockingDeque<Runnable>() {
				@Override
				public boolean offer(Runnable r) {
					return offerFirst(r);
				}
			};
		} else {
			queue = new LinkedBlockingDeque<Runnable>();
		}
		// Core and maximum sizes are equal and the queue is unbounded, so threadCount threads at
		// most ever run.
		mPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
	}

	public static LocalImageLoader createInstance(int threadCount, LoadType type) {
		return new LocalImageLoader(threadCount, type);
	}

	/**
	 * 加载SD卡上path处图片的缩略图到imageView
	 */
	public void loadImageFromSdCard(final String path, final ImageView imageView) {
		// The tag is set before the cache check, so a decode still pending for the view's previous
		// path will not overwrite this one.
		imageView.setTag(path);
		Bitmap bm = mCache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeThumbnail(path);
				// An unreadable file leaves the view as it was.
				if (bitmap == null) {
					return;
				}
				mCache.put(path, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Finds the largest power of two that keeps both sides at least 200 px; e.g. 1600×1200
		// goes to 2 (800×600), then 4 (400×300), and stops before 8 (200×150), so it decodes at
		// 400×300.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE
				&& options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
