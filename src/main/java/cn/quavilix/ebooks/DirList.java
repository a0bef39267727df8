/*
 * Builds the folder catalogue as JSON under the key "cata". The first entry is always the
 * storage-root entry with bookId "0". Next comes one entry for each supported reader app that is
 * installed, then one entry for each folder saved in "ebookdir". Every entry carries a display
 * title, a book count from SDCardFileSanner, a "listtype=dir&value=..." query for EbookList and an
 * absolute path. After answering, it stores the total book count of the saved folders in the
 * "ebooknumber" preference.
 */
package cn.quavilix.ebooks;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.quavilix.ebooks.model.BookInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;
import org.mortbay.fileop.SDCardFileSanner;

public class DirList extends BaseServlet {

	private static final long serialVersionUID = 1L;

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public DirList() {
		super();
	}   	



	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}  

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("ebooks","---------DirList-----------");

		String rf = request.getParameter("rf");

		// The extension list is copied from BaseServlet for every request and passed to each scan.
		List<String> exNames = new ArrayList<String>();
		for (String extension : bookExtensions) {
			exNames.add(extension);
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String bookdir = sp.getString("ebookdir", "EBOOK");
		Log.d("ebooks", "bookdir="+bookdir);
		// Split only on ';' because BookDirSet joins the saved names with ';'.
		String[] bookdirs = bookdir.split(";");
		int ebookNumber = 0;

		final String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		List<BookInfo> bookInfos = new ArrayList<BookInfo>();

		BookInfo root = new BookInfo();
		root.title = "SD存储卡";
		root.count = "";
		// The root entry uses a fixed url marker instead of a listtype query, and its count is
		// left empty.
		root.url = "-#-#-";
		root.sdPath = "";
		root.bookId = "0";
		bookInfos.add(root);

		// bookId counter shared by reader-app and saved-folder entries, so IDs run 1, 2, 3… in
		// output order after the root's 0.
		int i = 1;
		PackageManager pm = context.getPackageManager();
		// Reader-app entries appear in the order the PackageManager lists the installed packages,
		// not in the order of the checks below.
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		// one entry for each installed reader app
		for (PackageInfo pi : packs) {	
			if("com.nd.android.pandareader".equalsIgnoreCase(pi.packageName)){
				BookInfo bookInfo_panda = new BookInfo();
				bookInfo_panda.title = "91熊猫看书";
				// The scan value is a folder path relative to external storage; its url uses the
				// same relative path so EbookList scans the same folder.
				bookInfo_panda.count = "" + SDCardFileSanner.sanning(exNames, "91PandaReader").size();
				bookInfo_panda.url = "listtype=dir&value=91PandaReader";
				bookInfo_panda.sdPath = basePath + "/91PandaReader";
				
				bookInfo_panda.bookId = "" + i;
				i=i+1;
				bookInfos.add(bookInfo_panda);
			}
	    	if("com.kingreader.framework".equalsIgnoreCase(pi.packageName)){
	    		BookInfo bookInfo_king = new BookInfo();
	    		bookInfo_king.title = "开卷有益";
	 		    bookInfo_king.count = "" + SDCardFileSanner.sanning(exNames, "KingReader/BookShelf").size();
	 		    bookInfo_king.url = "listtype=dir&value=KingReader/BookShelf";
	 		    bookInfo_king.sdPath = basePath+"/KingReader/BookShelf/";
	 		    bookInfo_king.bookId = "" + i;
		    	i=i+1;
	 		    bookInfos.add(bookInfo_king);
			}
		    if("com.chaozh.iReaderFree".equalsIgnoreCase(pi.packageName)){
				BookInfo bookInfo_iReader = new BookInfo();
		    	bookInfo_iReader.title = "iReader";
		 		bookInfo_iReader.count = "" + SDCardFileSanner.sanning(exNames, "iReader/books").size();
		 		bookInfo_iReader.url = "listtype=dir&value=iReader/books";
		 		bookInfo_iReader.sdPath = basePath+"/iReader/books";
		 		bookInfo_iReader.bookId = "" + i;
		    	i=i+1;
		 		bookInfos.add(bookInfo_iReader);
			}
			if("com.snda.cloudary".equalsIgnoreCase(pi.packageName)){
				BookInfo bookInfo_snda = new BookInfo();
		    	bookInfo_snda.title = "云中书城";
		 		bookInfo_snda.count = "" + SDCardFileSanner.sanning(exNames, "snda/cloudary/book").size();
		 		bookInfo_snda.url = "listtype=dir&value=snda/cloudary/book";
		 		bookInfo_snda.sdPath = basePath+"/snda/cloudary/book";
		 		bookInfo_snda.bookId = "" + i;
		    	i=i+1;
		 		bookInfos.add(bookInfo_snda);
	         }
			if("com.qq.reader".equalsIgnoreCase(pi.packageName)){
				BookInfo bookInfo_qq = new BookInfo();
		    	bookInfo_qq.title = "QQ阅读";
		 		bookInfo_qq.count = "" + SDCardFileSanner.sanning(exNames, "QQReader/Download/Books").size();
		 		bookInfo_qq.url = "listtype=dir&value=QQReader/Download/Books";
		 		bookInfo_qq.sdPath = basePath+"/QQReader/Download/Books";
		 		bookInfo_qq.bookId = "" + i;
		    	i=i+1;
		 		bookInfos.add(bookInfo_qq);
			}
	        if("com.lectek.android.sfreader".equalsIgnoreCase(pi.packageName)){
	        	BookInfo bookInfo_sfreader = new BookInfo();
	        	bookInfo_sfreader.title = "天翼阅读";
		 		bookInfo_sfreader.count = "" + SDCardFileSanner.sanning(exNames, "sfreader").size();
		 		bookInfo_sfreader.url = "listtype=dir&value=sfreader";
		 		bookInfo_sfreader.sdPath = basePath+"/sfreader/";
		 		bookInfo_sfreader.bookId = "" + i;
		    	i=i+1;
		 		bookInfos.add(bookInfo_sfreader);
			}
		}
		// Saved folders are listed after all reader apps. A reader folder that was also saved
		// would appear twice, but BookDirSet filters those names out.
		for (String dir : bookdirs) {
			Log.d("ebooks", "---dir="+dir);
			List<String> tmpEbnames = SDCardFileSanner.sanning(exNames, dir);
			// A null scan result skips the folder completely: it gets no entry, uses no bookId and
			// adds nothing to ebookNumber.
			if(tmpEbnames==null){
				Log.e("ebooks", "exception---dir="+dir+",exNames="+exNames);
				continue;
			}else{
				BookInfo bookInfo_local = new BookInfo();
				bookInfo_local.title = dir;
				bookInfo_local.count = "" + tmpEbnames.size();
				bookInfo_local.url = "listtype=dir&value="+dir;
				bookInfo_local.sdPath = basePath+"/"+dir;
				
				bookInfo_local.bookId = "" + i;
				i=i+1;
				bookInfos.add(bookInfo_local);
			}
			
			// Only the saved folders add to ebookNumber; reader-app counts are shown but not
			// summed. Example: folders with 3 and 5 books store 8.
			ebookNumber = ebookNumber + tmpEbnames.size();
		}
		StringBuffer dirList_json = new StringBuffer();
		String bookInfos_json = JSONValue.toJSONString(bookInfos);
		// Output shape: {"cata":[{root},{reader apps…},{saved folders…}]}.
		dirList_json.append("{\"cata\":"+bookInfos_json+"}");

		out.print(dirList_json);
		out.flush();	
		
		// The count is saved after the response is flushed, so the client already has its answer
		// even if this write is slow.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("ebooknumber", ebookNumber);
		editor.commit();
	}  
}
