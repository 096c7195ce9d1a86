/*
 * Runnable executed on ImageLoader's pool. It loads the bitmap for one URL without scaling, since
 * width and height are fixed at 0, and sends it in a message to the ViewHandler created in
 * display.
 */
package com.calvilor.recovery.image;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class LoadTask implements Runnable {
	private final String url;
	private final ImageView view;
	private final Handler handler;
	private final int width;
	private final int height;
	final ImageLoader loader;

	LoadTask(ImageLoader loader, String url, ImageView view, Handler handler) {
		this.loader = loader;
		this.url = url;
		this.view = view;
		width = 0;
		height = 0;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Message message = Message.obtain();
		message.obj = loader.load(url, width, height);
		handler.sendMessage(message);
	}
}
