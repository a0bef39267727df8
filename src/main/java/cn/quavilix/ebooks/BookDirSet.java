/*
 * Saves the user's list of book folders. It takes the "bookdir" parameter, drops empty entries and
 * the fixed names of other reader apps, and creates each remaining folder under external storage.
 * It then stores the names ';'-joined in the "ebookdir" preference, which DirList, EbookList and
 * BookDirGet read. The answer is "1" on save and "-1" when nothing is saved.
 */
package cn.quavilix.ebooks;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookDirSet extends BaseServlet {
	private static final long serialVersionUID = 1L;

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public BookDirSet() {
		super();
	}   	

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("ebooks", "------BookDirSet---------");
		
		String bookdir = request.getParameter("bookdir");
		Log.d("ebooks", "bookdir=" + bookdir);
		if(bookdir!=null){
			// Both ASCII and full-width comma and semicolon are accepted, along with CR and LF.
			String separators = ";|,|\r|\n|，|；";
			// directories of other reader apps are listed separately and not stored
			String[] readerDirs = {"91PandaReader","KingReader","iReader","snda","QQReader","sfreader"};
			String[] bookdirs = bookdir.split(separators);
			StringBuffer sbuffer = new StringBuffer();
			for (String dir : bookdirs) {
				if(!TextUtils.isEmpty(dir)){
					boolean isReaderDir = false ;
					for (String readerDir : readerDirs) {
						// The comparison ignores case but runs on the untrimmed piece, so
						// "ireader" is dropped while " iReader" is not.
						if(readerDir.equalsIgnoreCase(dir)){
							isReaderDir = true;
							break;
						}else{
							continue;
						}
					}
					if(!isReaderDir){
						// Names are trimmed before the folder is made and stored, so the stored
						// list has no padding.
						dir = dir.trim();
						File dirFile = new File(Environment.getExternalStorageDirectory(), dir);
						if(!dirFile.exists()){
							// The result of mkdirs is not checked; the name is stored even if the
							// folder could not be created.
							dirFile.mkdirs();
						}
						sbuffer.append(dir+";");
					} else continue;
				}else continue;
			}
			// Example: "EBOOK,iReader,Books" leaves "EBOOK;Books;" here, and the substring below
			// removes the trailing ';'.
			int len = sbuffer.toString().length();
			if(len == 0){ // no folder left to save: answer as for a missing bookdir
				out.print("-1");
				out.flush();
				return;
			}
			// len is at least 1 here, so cutting the last character only removes the separator
			// added after the final name.
			String ret = sbuffer.toString().substring(0, len-1);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("ebookdir", ret);
			// commit writes synchronously, so a following DirList or EbookList request sees the
			// new value.
			editor.commit();
			Log.d("ebooks", "save_ebookdir="+ret);
			
			out.print("1");
			out.flush();	
		} else {
			out.print("-1");
			out.flush();	
		}
	}  

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
