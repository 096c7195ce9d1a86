/*
 * Shows remote images in ImageViews from three tiers: a memory map of soft references, files in
 * cacheDir named by cacheFileName, and a background download on a shared five-thread pool. display
 * fills the view at once from the first two tiers. Otherwise it shows the placeholder and queues a
 * LoadTask, whose ViewHandler sets the result later. viewUrls records each view's latest URL so
 * that late results for a reused view are dropped.
 */
package com.calvilor.recovery.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
	private static ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * Shared by all instances. Its values are SoftReferences, so the collector may clear a bitmap,
	 * and display then treats the entry as a miss.
	 */
	private static Map cache = Collections.synchronizedMap(new HashMap());
	private String cacheDir;
	private Bitmap placeholder;
	@SuppressWarnings("unchecked")
	static Map viewUrls = Collections.synchronizedMap(new WeakHashMap());

	public ImageLoader(Bitmap placeholder, String cacheDir) {
		this.placeholder = placeholder;
		this.cacheDir = cacheDir;
	}

	// long URLs are cached under their hash and their last 13 characters
	private static String cacheFileName(String url) {
		// A 60-character URL ending in /photo_001.jpg becomes the hex hash followed by
		// photo_001.jpg; a URL of 51 characters or fewer keeps just its last path segment.
		String filename = url.substring(url.lastIndexOf("/") + 1);
		if (url.length() > 51) {
			filename = Integer.toHexString(url.hashCode()) + url.substring(url.length() - 13);
		}
		return filename;
	}

	private Bitmap loadFromDisk(String url) {
		String filename = cacheFileName(url);
		File f = new File(cacheDir, filename);
		if (!f.exists()) {
			Downloader.downloadFile(url, cacheDir, filename);
		}

		Bitmap b = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) try {
				in.close();
			} catch (IOException e) {}
		}
		return b;
	}
	
	final Bitmap load(String url, int width, int height) {
		Bitmap b = null;
		try {
			b = loadFromDisk(url);
			// Scaling happens only when both sizes are positive; LoadTask passes 0 and 0, so its
			// bitmaps keep their decoded size.
			if (width > 0 && height > 0) {
				b = Bitmap.createScaledBitmap(b, width, height, true);
			}
			cache.put(url, new SoftReference(b));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public final void display(String url, ImageView view) {
		viewUrls.put(view, url);
		Bitmap b = null;
		if (cache.containsKey(url)) {
			b = (Bitmap) ((SoftReference) cache.get(url)).get();
		}

		if (b != null) {
			view.setImageBitmap(b);
		} else {
			String filepath = cacheDir + cacheFileName(url);

			File f = new File(filepath);
			if (f.exists()) {
				b = BitmapFactory.decodeFile(filepath);
				view.setImageBitmap(b);
				cache.put(url, new SoftReference(b));
			} else {
				// show the placeholder while the image loads in the background
				view.setImageBitmap(placeholder);
				ViewHandler handler = new ViewHandler(this, view, url);
				executor.execute(new LoadTask(this, url, view, handler));
			}
        }
    }
}
