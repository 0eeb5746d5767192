package com.veldatra.bottle.util;

import java.io.File;
import java.text.DecimalFormat;

public class GetFileSize {

	/** The file's length in bytes; 0 for null or a file that does not exist. */
	public long getFileSizes(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		return file.length();
	}

	/** The size in readable units: 512 gives "512B", 2048 gives "2.00KB", then MB and GB. */
	public String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
		}
	}
}
