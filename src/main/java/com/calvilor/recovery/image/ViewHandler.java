/*
 * Receives a loaded bitmap on the thread whose looper it was created on and sets it on the view.
 */
package com.calvilor.recovery.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ViewHandler extends Handler {
	private final ImageView view;
	private final String url;
	final ImageLoader loader;
    
	ViewHandler(ImageLoader loader, ImageView view, String url) {
		this.loader = loader;
        this.view = view;
        this.url = url;        
    }

	@Override
	public final void handleMessage(Message message) {
        // viewUrls holds the URL last requested for this view, so a view since reused for another
        // URL ignores this result, and a null bitmap leaves the placeholder showing.
        String wantedUrl = (String) ImageLoader.viewUrls.get(view);
		// only set the bitmap if the view still wants this URL
		if (wantedUrl != null && wantedUrl.equals(url)) {
			if (message.obj != null) {
				view.setImageBitmap((Bitmap) message.obj);
            }
        }
    }
}
