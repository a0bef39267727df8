package org.mortbay.fileop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Asks Android's media scanner to add a saved file to the media store.
 */
public class MediaFileScanner {

	/** Returns 1 when the scan is asked for, 0 when the file does not exist. */
	public static int sanning(File file, Context context) {
		if (!file.exists()) {
			return 0;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return 1;
	}
}
