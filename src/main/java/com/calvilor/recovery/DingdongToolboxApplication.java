/*
 * Application startup hook that reads a channel name from the raw channel resource as UTF-8 text
 * and registers it with StatService before the superclass onCreate runs.
 */
package com.calvilor.recovery;

import android.app.Application;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.io.InputStream;

public class DingdongToolboxApplication extends Application {

	private static final String TAG = DingdongToolboxApplication.class.getName();

	@Override
	public void onCreate() {
		String appChannelName = null;
		try {
			InputStream is = getResources().openRawResource(R.raw.channel);
			byte[] buf = new byte[is.available()];
			is.read(buf);
			is.close();
			appChannelName = new String(buf, "UTF-8");
		} catch (IOException e) {
			// channel stays unset when the raw resource can't be read
		}

		// When the read failed, null is passed here.
		StatService.setAppChannel(this, appChannelName, true);

		super.onCreate();
	}

}
