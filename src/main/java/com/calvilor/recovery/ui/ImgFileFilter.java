/*
 * Accepts any name ending in img, with or without a dot before it.
 */
package com.calvilor.recovery.ui;

import java.io.File;
import java.io.FilenameFilter;

final class ImgFileFilter implements FilenameFilter {
	final LoadRecoveryTask task;
	
	ImgFileFilter(LoadRecoveryTask task) {
		this.task = task;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith("img");
	}
}
