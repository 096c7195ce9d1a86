/*
 * Decides which file names ScanLocalFilesTask lists, based on its activity's selectType: 401 keeps
 * .img, 402 keeps .imei and 403 keeps .efs.
 */
package com.calvilor.recovery.ui;

import java.io.File;
import java.io.FilenameFilter;

final class FileTypeFilter implements FilenameFilter {
    final ScanLocalFilesTask scanTask;
    
	FileTypeFilter(ScanLocalFilesTask task) {
		this.scanTask = task;
	}

	@Override
	public final boolean accept(File dir, String name) {
		// selectType is read on every call rather than once at construction.
		if (this.scanTask.activity.selectType == 401) {
			return name.endsWith(".img");
		} else if (this.scanTask.activity.selectType == 402) {
			return name.endsWith(".imei");
		} else if (this.scanTask.activity.selectType == 403) {
			return name.endsWith(".efs");
		} else {
			return name.endsWith("");
		}
	}

}
