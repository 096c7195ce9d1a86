/*
 * Lets a listing keep only directories that are not hidden and can be written to.
 */
package com.calvilor.recovery.ui;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
	final DirectoryScanTask task;
	
	DirectoryFilter(DirectoryScanTask task) {
		this.task = task;
	}
	@Override
	public boolean accept(File file) {
		// 是目录，不是隐藏目录，可写
		return (file.isDirectory() && !file.isHidden() && file.canWrite());
	}
}
