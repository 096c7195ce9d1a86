/*
 * Lists the subdirectories of a path on a worker thread for the directory chooser activity.
 * doInBackground returns 1 on success, 2 when storage is not ready and 3 when the path is missing
 * or cannot be listed. When the path is the storage root, it appends an internal or external
 * sdcard label to each name. onPostExecute hands the items over, shows or hides the list by that
 * code and always ends with updateViews.
 */
package com.calvilor.recovery.ui;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.FileItem;
import com.calvilor.recovery.widget.FileNameAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

final class DirectoryScanTask extends AsyncTask<String, Void, Integer> {
	final ChangeDirActivity activity;
	/**
	 * Filled only by doInBackground and handed over whole in onPostExecute, so it stays empty when
	 * the scan fails.
	 */
	private ArrayList<FileItem> items;

	DirectoryScanTask(ChangeDirActivity activity) {
		this.activity = activity;
		this.items = new ArrayList<FileItem>();
	}

	/**
	 * The system calls this to perform work in a worker thread. The string
	 * passed to the task's execute() method is passed here. The returned
	 * Integer is passed to the callback method.
	 */
	@Override
	protected Integer doInBackground(String... dirpath) {
		Integer ret;

		// Only the first argument is read, so execute must be given at least one path.
		File d = new File(dirpath[0]);
		// listFiles gives null when the path is not a readable directory. An empty directory gives
		// an empty array, which still ends in code 1 with an empty list.
		File arrayOfFile[];
		if (!Util.isExternalStorageReady()) {
			// 无sdcard或挂载状态不对，返回2
			ret = 2;
		} else if (!d.exists()) {
			// 不存在该目录，返回3
			ret = 3;
		} else if (null == (arrayOfFile = d.listFiles(new DirectoryFilter(this)))) {
			// 文件列表为空，返回3
			ret = 3;
		} else {
			// 取所有子文件夹的列表
			int i;

			// 判断是否需要加上sdcard标签
			activity.stripSdcardLabels = (activity.storageRootPath)
					.equals(dirpath[0]);

			// 如果是，需要判断当前目录下是否有sdcard
			// 1000：未找到sdcard；1001：找到不可移除的外部存储；1002：找到可移除的sdcard
			int storage = 1000;
			String externalPath = null;
			// The first child that is on the sdcard or equals the external storage directory
			// becomes externalPath, and the search stops there.
			if (activity.stripSdcardLabels) {
				for (i = 0; i < arrayOfFile.length; i++) {
					String fileNameTemp = activity.currentPath
							+ (arrayOfFile[i].getName());
					if (Util.isPathOnSdcard(fileNameTemp)) {
						externalPath = fileNameTemp;
						storage = 1002;
						break;
					} else if (fileNameTemp.equals(Environment
							.getExternalStorageDirectory().getPath().toString())) {
						externalPath = fileNameTemp;
						storage = Environment.isExternalStorageRemovable()?1002:1001;
						break;
					}
				}
			}
			// 构造目录名，必要时加上sdcard标签
			for (i = 0; i < arrayOfFile.length; i++) {
				FileItem ni = new FileItem();
				String shortName = arrayOfFile[i].getName();
				String fullName = "";

				// Labels are added only at the storage root; elsewhere the bare child name is
				// used.
				if (activity.stripSdcardLabels) {
					fullName = (activity.currentPath)
							+ (arrayOfFile[i].getName());
					// 根据存储类型加上内置或外置sdcard后缀
					if (storage == 1001) {
						// For 1001 the matched child is labelled inner and every sibling external;
						// 1002 reverses this.
						if (externalPath
								.equals(fullName)) {
							shortName += (activity.innerSdcardLabel);
						} else {
							shortName += (activity.externalSdcardLabel);
						}
					} else if (storage == 1002) {
						if (externalPath
								.equals(fullName)) {
							shortName += (activity.externalSdcardLabel);
						} else {
							shortName += (activity.innerSdcardLabel);
						}
					} else {
						// With no match from the first pass, each child is compared with the
						// external storage directory on its own.
						if (fullName.equals(Environment.getExternalStorageDirectory().getPath().toString()) && Environment.isExternalStorageRemovable()) {
							shortName += (activity.externalSdcardLabel);
						} else {
							shortName += (activity.innerSdcardLabel);
						}
					}
				}
				ni.setName(shortName);
				items.add(ni);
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
		// Assigned before the switch, so codes 2 and 3 leave the activity with an empty list.
		activity.items = items;
		switch (result) {
		case 1:
			Collections.sort(activity.items, new Util()
					.getAscendingComparator());
			FileNameAdapter adapter = new FileNameAdapter(activity, activity.items);
			activity.listView.setAdapter(adapter);
			activity.listView.setVisibility(View.VISIBLE);
			break;
		case 2:
			// 无sdcard或挂载状态不对，返回2
			activity.listView.setVisibility(View.GONE);
			break;
		case 3:
			// 不存在该目录或文件列表为空，返回3
			activity.listView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		activity.updateViews();
	}

}
