/*
 * Lists the folders directly under the device's external storage root for an HTTP client, and
 * answers GET and POST alike. It keeps only readable, writable, non-hidden folders, sorts them,
 * and writes their names into one response body, each name followed by '~'.
 */
package cn.quavilix.ebooks;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 手机SDCARD根目录文件列表
 */
public class SdcardDirList extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws IOException {
		// POST is handled exactly as GET, so both return the same listing.
		doGet(httpRequest, httpResponse);
	}

	@Override
	public void doGet(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws IOException {
		httpResponse.setCharacterEncoding("utf-8");
		httpResponse.setContentType("application/json;charset=utf-8");
		httpResponse.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = httpResponse.getWriter();
		Log.d("ebooks", "---sdcard root---DirList------------");
		String rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File rootFile = new File(rootPath);
		Log.d("ebooks", "rootFile is ok , " + rootFile);
		File[] files = rootFile.listFiles();
		// listFiles() returns null when the storage is not readable
		if (files == null) {
			// With an empty array the loops add nothing and the response body is empty, instead of
			// throwing an exception.
			files = new File[0];
		}
		ArrayList<File> fList = new ArrayList<File>();
		StringBuffer sb = new StringBuffer();
		for (File file : files) {
			if (file.isDirectory() && file.canRead() && file.canWrite()
					&& !file.getName().startsWith(".")) {
				fList.add(file);
			}
		}
		// File ordering compares the full paths, and all these share one parent, so the folders
		// end up ordered by name.
		Collections.sort(fList);
		for (File file : fList) {
			// Every name gets a trailing '~', including the last one: folders Music and Books
			// yield "Books~Music~".
			sb.append(file.getName() + '~');
		}
		out.print(sb.toString());
		out.flush();
	}
}
