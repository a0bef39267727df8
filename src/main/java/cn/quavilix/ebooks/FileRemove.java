/*
 * Deletes files or folders named by the client. The "filePathName" parameter holds one or more
 * absolute paths joined with '@'. Each path is deleted in turn, a folder together with its
 * contents, and only paths that canonicalise to somewhere inside external storage are accepted.
 * The answer is "1" when every path was deleted and "-1" on the first failure or on an empty
 * parameter.
 */
package cn.quavilix.ebooks;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class FileRemove extends BaseServlet {

	private static final long serialVersionUID = 1L;

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public FileRemove() {
		super();
	}   	

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("ebooks", "------FileRemove---------");
		String filePathName = request.getParameter("filePathName");
		Log.d("ebooks", "filePathName="+filePathName);
		if(!TextUtils.isEmpty(filePathName)){
			String separator = "@";
			// Paths containing '@' cannot be expressed, since '@' always splits.
			String[] fPathNames = filePathName.split(separator);
			for (String fName : fPathNames) {
				Log.d("ebooks", "fName="+fName);
				// Deletion stops at the first failure; paths deleted before it stay deleted.
				// Example: "a@b@c" with b missing deletes a, answers "-1" and never tries c.
				if(deleteFile(fName) == -1){
					Log.e("ebooks", "remove one_file on sdcard");
					out.print("-1");
					return;
				}
			}
			out.print("1");
		}else{
			Log.d("ebooks", "isEmpty " );
			out.print("-1");
		}
	}

	/**
	 * Deletes a file or a directory with its contents; returns 1 on success, -1 otherwise.
	 */
	private static int deleteFile(String filePathName) {
		// Starts as failure, so every path that does not reach a successful delete returns -1.
		int flag = -1;
		File f = new File(filePathName);
		// The containment check runs before any existence test, so a path outside storage fails
		// even if it exists.
		if(!isUnderStorage(f)){
			Log.e("ebooks", "path outside sdcard: " + filePathName);
			return flag;
		}
		// A path that does not exist is neither a file nor a directory and returns -1.
		if(f.isFile() || f.isDirectory()){
			try {
				//逐级删除文件夹及文件 FileUtils.deleteDirectory(file)  ;;删除文件 FileUtils.forceDelete(file) ; 
				if(f.isFile()){
					FileUtils.forceDelete(f);
					Log.d("ebooks", "remove one_file on sdcard");
					flag = 1;
				}else{
					FileUtils.deleteDirectory(f);
					Log.d("ebooks", "remove one_folder_and_below_all_files on sdcard");
					flag = 1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("EX", "remove folder or file exception on sdcard!");
			}
		}else{
			Log.e("ebooks", "!f.isFile()_!f.isDirectory()");
		}
		return flag;
	}

	private static boolean isUnderStorage(File f) {
		try {
			String base = Environment.getExternalStorageDirectory().getCanonicalPath();
			// The trailing separator makes "/mnt/sdcard2/x" not count as inside "/mnt/sdcard". The
			// storage root itself also fails, because its canonical path lacks that separator.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			// Canonical paths resolve ".." and symbolic links before the prefix test, so
			// "/mnt/sdcard/../data" is compared as "/mnt/data".
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
