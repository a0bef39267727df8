package org.mortbay.fileop;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the ebook files under a folder of the SD card.
 */
public class SDCardFileSanner {

	/**
	 * Gives the absolute paths of the files under sdcard/dir, subfolders included, whose extension
	 * (from the last dot, the dot included) is in extensions; an empty list when the folder is
	 * missing, null when the scan fails.
	 */
	public static List<String> sanning(List<String> extensions, String dir) {
		List<String> found = new ArrayList<String>();
		try {
			String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			scan(new File(basePath + "/" + dir), extensions, found);
		} catch (RuntimeException e) {
			Log.e("ebooks", "scan failed, dir=" + dir, e);
			return null;
		}
		return found;
	}

	private static void scan(File dir, List<String> extensions, List<String> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file, extensions, found);
			} else {
				String name = file.getName();
				if (name.contains(".") && extensions.contains(name.substring(name.lastIndexOf(".")))) {
					found.add(file.getAbsolutePath());
				}
			}
		}
	}
}
