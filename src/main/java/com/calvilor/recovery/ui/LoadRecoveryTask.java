/*
 * Loads the image files in the current workspace into the delete screen's checkbox list on a
 * worker thread. The constructor caches the empty-state views and gives the activity a new empty
 * items list. doInBackground fills that list and returns 1, 2 or 3. onPostExecute hides the
 * loading view and binds a fresh adapter, then shows either the sorted list or an empty-state
 * image and text.
 */
package com.calvilor.recovery.ui;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CheckBoxListAdapter;
import com.calvilor.recovery.widget.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

final class LoadRecoveryTask extends AsyncTask<String, Void, Integer> {
	final DeleteRecoveryActivity activity;
	private LinearLayout backgroundLayout;
	private ImageView backgroundImage;
	private TextView backgroundText;
	
	LoadRecoveryTask(DeleteRecoveryActivity activity) {
		this.activity = activity;

		backgroundLayout = (LinearLayout) activity.findViewById(R.id.background);
		backgroundImage = (ImageView) activity.findViewById(R.id.background_image);
		backgroundText = (TextView) activity.findViewById(R.id.background_text);

		// Replaced here rather than cleared, so each new task starts from an empty list that
		// doInBackground appends to.
		activity.items = new ArrayList<FileItem>();
	}

	/**
	 * The system calls this to perform work in a worker thread. The returned
	 * Integer is passed to the callback method.
	 */
	@Override
	protected Integer doInBackground(String... dirPath) {
		Integer ret;

		// The dirPath arguments are ignored; the folder always comes from the stored workspace
		// setting.
		File d = new File(AppPreferences.getCurrentWorkspace(activity));
		File arrayOfFile[];

		// Code 2 needs both checks to fail: a state other than mounted does not give code 2 while
		// Util still reports the storage ready.
		if ((!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
				&& (!Util.isExternalStorageReady())) {
			// 无sdcard或挂载状态不对，返回2
			ret = 2;
		} else if (!d.exists()) {
			// 不存在该目录？
			ret = 3;
		} else if (null == (arrayOfFile = d
				.listFiles(new ImgFileFilter(this)))
				|| 0 == arrayOfFile.length) {
			// 文件列表为空，返回3
			ret = 3;
		} else {
			// 取所有文件的列表
			for (int i = 0; i < arrayOfFile.length; i++) {
				// Each file becomes an item with its absolute path, name and formatted size. Its
				// modification time is formatted as year-month-day hour:minute:second in the
				// default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				FileItem ni = new FileItem();
				Date modified = new Date(arrayOfFile[i].lastModified());

				ni.setPath(arrayOfFile[i].getAbsolutePath());
				ni.setName(arrayOfFile[i].getName());
				ni.setSize(Util.formatSize(arrayOfFile[i].length()));
				ni.setTime(sdf.format(modified));
				activity.items.add(ni);
			}
			ret = 1;
		}
		return ret;
	}

	/**
	 * The system calls this to perform work in the UI thread and delivers the
	 * result from doInBackground().
	 */
	@Override
	protected void onPostExecute(Integer result) {
		activity.showLoading(false);
		// Each handled code binds an adapter and refreshes the selection text, so the count shown
		// is recomputed even for an empty list.
		switch (result) {
		case 1: 
			// 排序后填入adapter
			Collections.sort(activity.items, new Util()
					.getDescendingComparator());
			activity.adapter = new CheckBoxListAdapter(activity,
					activity.items);

			activity.listView.setAdapter(activity.adapter);
			activity.listView.setVisibility(View.VISIBLE);
			backgroundLayout.setVisibility(View.GONE);
			activity.updateSelectionText();
			break;
		case 2:
			// 无sdcard或挂载状态不对，返回2
			activity.adapter = new CheckBoxListAdapter(activity, activity.items);
			activity.listView.setAdapter(activity.adapter);
			activity.listView.setVisibility(View.GONE);
			backgroundImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flash_fail_big));
			backgroundText.setText(activity.getString(R.string.no_sdcard));
			backgroundLayout.setVisibility(View.VISIBLE);
			activity.updateSelectionText();
			break;
		case 3:
			// 不存在该目录或文件列表为空，返回3
			activity.adapter = new CheckBoxListAdapter(activity, activity.items);
			activity.listView.setAdapter(activity.adapter);
			activity.listView.setVisibility(View.GONE);
			backgroundImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flash_fail_big));
			backgroundText.setText(activity.getString(R.string.no_recovery));
			backgroundLayout.setVisibility(View.VISIBLE);
			activity.updateSelectionText();
			break;
		default:
			break;
		}
	}

}
