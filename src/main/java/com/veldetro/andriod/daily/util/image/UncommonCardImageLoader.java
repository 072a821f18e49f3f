/*
 * Loads card images into ImageViews in the background. DisplayImage shows a cached bitmap or the
 * progress placeholder and queues a request on a stack. One lazily started thread pops the newest
 * request and decodes it from the file directory (".pic" name first) or assets. It scales the
 * image to a fixed width that depends on the screen width, caches it, and posts it to the UI
 * thread if the view still wants that URL. When a load fails, the recycle drawable is shown.
 */
package com.veldetro.andriod.daily.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.veldetro.andriod.daily.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * 载入布尔卡片图片工具类
 */
public class UncommonCardImageLoader {

	// 图片缓存
	MemoryCache memoryCache = new MemoryCache();
	/**
	 * URL last requested per view, used by the loader to skip stale results; weak keys,
	 * synchronized for both threads.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * LIFO, so the latest request is served first.
	 */
	PhotosQueue photosQueue = new PhotosQueue();
	// 图片载入子线程
	PhotosLoader photoLoaderThread = new PhotosLoader();
	// 进度条图片
	final int stub_id = R.drawable.progress;
	final int stub_recycle = R.drawable.recycle;

	private boolean bUseSD;
	private Context context;
	private String strFilePath;
	private int iScreenWidth;

	/**
	 * 
	 * @param context      上下文
	 * @param IsSDExist    是否使用sd卡 
	 * @param strFilePath  使用sd卡的文件路径
	 */
	public UncommonCardImageLoader(Context context, boolean IsSDExist,
			String strFilePath, int iScreenWidth) {
		// One step below normal priority, so the UI thread is favoured over decoding.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		this.bUseSD = IsSDExist;
		this.context = context;
		this.strFilePath = strFilePath;
		this.iScreenWidth = iScreenWidth;
	}

	/**
	 * 展现图片
	 * 
	 * @param url       图片id
	 * @return          展现图片是否成功
	 */
	public boolean DisplayImage(String url, ImageView imageView) {
		boolean bResult = true;
		// Recorded before the cache check so that an earlier pending load for this view is not
		// displayed.
		imageViews.put(imageView, url);
		Bitmap bitmap = null;
		if (memoryCache.isCached(url)) {
			bitmap = memoryCache.get(url);
		}

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Queues first, then shows the progress drawable until the loader posts a result.
			queuePhoto(url, imageView);
			try {
					imageView.setImageDrawable(context.getResources()
							.getDrawable(stub_id));
			} catch (OutOfMemoryError out) {
				out.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// False means the image will arrive later, not that it failed.
			bResult = false;
		}

		return bResult;
	}

	private void queuePhoto(String url, ImageView imageView) {

		// 若该组件已有等待载入的图片，清除之
		try {
			// Removes earlier pending requests for the same view; an exception is logged and the
			// push continues.
			photosQueue.Clean(imageView);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		PhotoToLoad p = new PhotoToLoad(url, imageView);
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			// Wakes the loader thread if it is waiting on this stack.
			photosQueue.photosToLoad.notifyAll();
		}

		// 开启子线程
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	/**
	 * 从asset获取图片
	 */
	private Bitmap getBitmap(String url) {
		Bitmap bmpResult = null;
		String strIamgePath = url;
		Bitmap mBackgroundImage = null;
		if (strIamgePath != null && strIamgePath.length() > 0) {
			// 从asset中获取图片
			String strFileName = strIamgePath;
			String strAbsoultePath = strFilePath;
			// Without SD storage, slashes become dots, e.g. "x/y.jpg" is read as "x.y.jpg" under
			// the directory; assets still use the original name.
			if (!bUseSD) {
				strIamgePath = strIamgePath.replaceAll("/", ".");
			} else {
				strAbsoultePath = strFilePath;
			}

			// 先从路径中去读取pic图片
			try {
				// A missing file gives null, so the plain name and then assets are tried.
				mBackgroundImage = BitmapFactory.decodeFile(strAbsoultePath
						+ strIamgePath.replaceAll(".jpg", ".pic"));
			} catch (OutOfMemoryError out) {
				out.printStackTrace();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 再从路径中去读取图片
			if (mBackgroundImage == null) {
				try {
					mBackgroundImage = BitmapFactory
							.decodeFile(strAbsoultePath + strIamgePath);
				} catch (OutOfMemoryError out) {
					out.printStackTrace();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 最后从asset中读取图片
			if (mBackgroundImage == null) {
				// The asset stream is closed by try-with-resources whatever happens in decoding.
				try (InputStream in = context.getAssets().open(strFileName)) {
					mBackgroundImage = BitmapFactory.decodeStream(in);
				} catch (OutOfMemoryError out) {
					out.printStackTrace();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 对图片进行拉伸
			if (mBackgroundImage != null) {
				if (mBackgroundImage != null) {
					int iBitmapWidth = mBackgroundImage.getWidth();
					int iBitmapHeight = mBackgroundImage.getHeight();
					if (iBitmapWidth > 0 && iBitmapHeight > 0) {
						Matrix matrix = new Matrix();

						// 设置缩略图大小
						float dwScale = (((float) (iScreenWidth / 3 - 20)) * 1.0f)
								/ ((float) iBitmapWidth);
						// Target widths: 100 × screen/480 from 480 up (720 gives 150 px), 70 px
						// from 320 to 479, and 50 px below that; the scale is target divided by
						// the bitmap width.
						if (iScreenWidth >= 480) {
							dwScale = 100.0f / ((float) iBitmapWidth);
							dwScale = dwScale * ((float) iScreenWidth) / 480.0f;
						} else if (iScreenWidth >= 320 && iScreenWidth < 480) {
							dwScale = 70.0f / ((float) iBitmapWidth);
						} else {
							dwScale = 50.0f / ((float) iBitmapWidth);
						}
						float dhScale = dwScale;

						// 设置缩略图大小
						if (iBitmapHeight < 80 && iBitmapHeight > 0) {
							// Short images are stretched toward 80 × dwScale tall, e.g. 100×40 at
							// width 360: dwScale 0.7, dhScale 0.7 × 80/40 = 1.4, giving 70×56.
							dhScale = dhScale * 80.0f / ((float) iBitmapHeight);
						}

						matrix.postScale(dwScale, dhScale);

						try {
							bmpResult = Bitmap.createBitmap(mBackgroundImage,
									0, 0, iBitmapWidth, iBitmapHeight, matrix,
									true);
						} catch (OutOfMemoryError out) {
							out.printStackTrace();
							System.gc();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The source is released even if scaling failed, in which case null is
						// returned, but not when the scaled image is the source itself (scale 1).
						if (mBackgroundImage != null && bmpResult != mBackgroundImage) {
							mBackgroundImage.recycle();
						}
					}
				}
			}
		}

		// Null for an empty or null URL, when no source decodes, or when scaling throws.
		return bmpResult;
	}

	public void stopThread() {
		// Stops the loader through InterruptedException while waiting or through the loop's
		// interrupted check.
		photoLoaderThread.interrupt();
	}

	public void clearCache() {
		memoryCache.clear();
	}

	// 属性：图片连接和图片组件
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;

		public PhotoToLoad(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					// Checked under the lock, so a request pushed just before the wait still
					// wakes it.
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}
					PhotoToLoad photoToLoad = null;
					// Checked and popped under one lock, as Clean may empty the stack meanwhile.
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() != 0)
							photoToLoad = photosQueue.photosToLoad.pop();
					}
					if (photoToLoad != null) {
						Bitmap bmp = getBitmap(photoToLoad.url);
						// Cached even when null, after the decoding done on this thread.
						memoryCache.put(photoToLoad.url, bmp);
						String tag = imageViews.get(photoToLoad.imageView);
						// Skips the display if the view has since been given another URL.
						if (tag != null && tag.equals(photoToLoad.url)) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp,
									photoToLoad.imageView);
							Activity a = (Activity) photoToLoad.imageView
									.getContext();
							// The view's context must be an Activity; the bitmap is set on its UI
							// thread.
							a.runOnUiThread(bd);
						}
					}
					// Exits the loop after the current request once interrupted; the call clears
					// the flag.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		// 删除栈中该组件正在等待载入的图片
		public void Clean(ImageView image) {
			// The index advances only when nothing is removed, because removal shifts later
			// entries down.
			for (int j = 0; j < photosToLoad.size();) {
				if (photosToLoad.get(j).imageView == image) {
					photosToLoad.remove(j);
				} else {
					++j;
				}
			}
		}
	}

	// 显示图片
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}

		public void run() {
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else {
				try {
					// On failure the view shows the recycle drawable, whatever placeholder it had.
					imageView.setImageDrawable(context.getResources()
								.getDrawable(stub_recycle));
				} catch (OutOfMemoryError out) {
					out.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
