/*
 * Lists book files as JSON under the key "mata", which is the same key for every outcome. With
 * listtype=search and a non-empty value, it searches each saved folder recursively for files whose
 * names contain the value. With listtype=dir it lists one folder through SDCardFileSanner, or all
 * saved folders when value is "sdcard". Any other request answers an empty list. Both listing
 * paths turn each path into the same FileInfo fields: name, formatted size, type after the last
 * dot, icon path, modified time, full path and a running id from 0.
 */
package cn.quavilix.ebooks;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cn.quavilix.ebooks.model.FileInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;
import org.mortbay.fileop.SDCardFileSanner;

public class EbookList extends BaseServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Fixed answer for an unknown listtype or a missing one.
	 */
	private static String emptyMeta = "{\"mata\":[]}";
	/**
	 * Search state is shared through these statics: searchFiles sets them, then scanDirectory
	 * reads them. Only the synchronized searchFiles may drive a scan.
	 */
	private static List matchedFiles = null;
	private static String searchKeyword = null;
	private static List extensionFilter = null;

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public EbookList() {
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
		Log.d("ebooks","---------EbookList-----------");

		// get parameters
		String listtype =request.getParameter("listtype");
		
		String value =request.getParameter("value");
		String rf =request.getParameter("rf");
		Log.d("ebooks", "listtype="+listtype+",value="+value+",rf="+rf);
		// search
		if("search".equalsIgnoreCase(listtype)&&!TextUtils.isEmpty(value)){
			Log.d("ebooks", "search-now");
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String bookdir = sp.getString("ebookdir", "EBOOK");
			String[] bookdirs = bookdir.split(";");
			
			List<String> ebNames = new ArrayList<String>();
			for (String dir : bookdirs) {
				// Folders are searched one after another; each call returns its own list, which is
				// copied here before the next call replaces the shared one.
				ebNames.addAll(searchFiles(value, dir));
			}
			
			List<FileInfo> fileInfos = new ArrayList<FileInfo>();
			int fileId = 0;
			for (String fName : ebNames) {
				FileInfo fileInfo = new FileInfo();
				File file = new File(fName);
				fileInfo.name = file.getName();
				fileInfo.size = Formatter.formatFileSize(context, file.length());
				// Type is the text after the last dot, e.g. "a.b.epub" gives "epub"; a name
				// without a dot gives the whole name.
				String fType = file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length());
				fileInfo.type = fType;
				// These formats share a generic icon; others map to "/icons/<type>.png". This
				// branch has no "doc" rule, so "docx" maps to "/icons/docx.png".
				if((fType.equalsIgnoreCase("keb")||fType.equalsIgnoreCase("ebk2")||fType.equalsIgnoreCase("ebk3")||fType.equalsIgnoreCase("ndl")||fType.equalsIgnoreCase("ndb"))){
					fileInfo.icon = "/icons/file.png";
				}
				else{
					fileInfo.icon = "/icons/"+fType+".png";
				}
				// A new formatter per file, since SimpleDateFormat keeps mutable state; times use
				// the device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				fileInfo.date = sdf.format(new Date(file.lastModified()));
				fileInfo.url = fName;
				// fileId counts across all searched folders combined, not per folder.
				fileInfo.fileId = "" + fileId;
				fileId=fileId+1;
				fileInfos.add(fileInfo);
			}
			StringBuffer fileList_json = new StringBuffer();
			String fileInfos_json = JSONValue.toJSONString(fileInfos);
			fileList_json.append("{\"mata\":"+fileInfos_json+"}");

			out.print(fileList_json);
			out.flush();	
		}
		// listFiles
		else{
			List<String> exNames = new ArrayList<String>();
			List<String> ebNames = new ArrayList<String>();
			if("dir".equalsIgnoreCase(listtype)){

				for (String extension : bookExtensions) {
					exNames.add(extension);
				}
				// "sdcard" is a keyword for "all saved folders", not a real folder name.
				if("sdcard".equalsIgnoreCase(value)){// SDCARD
					Log.d("ebooks", "sdcard-now");
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					String bookdir = sp.getString("ebookdir", "EBOOK");
					String[] bookdirs = bookdir.split(";");
					for (String dir : bookdirs) {
						ebNames.addAll(SDCardFileSanner.sanning(exNames, dir));
					}
				}else{
					// Any other value is a path relative to external storage, as produced in the
					// url fields of DirList.
					ebNames = SDCardFileSanner.sanning(exNames, value);
				}
				//json
				List<FileInfo> fileInfos = new ArrayList<FileInfo>();
				int fileId = 0;
				for (String fName : ebNames) {
					FileInfo fileInfo = new FileInfo();
					File file = new File(fName);
					fileInfo.name = file.getName();
					fileInfo.size = Formatter.formatFileSize(context, file.length());
					String fType = file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length());
					fileInfo.type = fType;
					// Both "doc" and "docx" contain "doc", so both get doc.png; the check is
					// case-sensitive, so "DOC" falls through to "/icons/DOC.png".
					if(fType.contains("doc"))
						fileInfo.icon = "/icons/doc.png";
					else if((fType.equalsIgnoreCase("keb")||
							fType.equalsIgnoreCase("ebk2")||
							fType.equalsIgnoreCase("ebk3")||
							fType.equalsIgnoreCase("ndl")||
							fType.equalsIgnoreCase("ndb")
							)){
						fileInfo.icon = "/icons/file.png";
					}
					else{
						fileInfo.icon = "/icons/"+fType+".png";
					}
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					fileInfo.date = sdf.format(new Date(file.lastModified()));
					fileInfo.url = fName;
					fileInfo.fileId = "" + fileId;
					fileId=fileId+1;
					fileInfos.add(fileInfo);
				}
				StringBuffer fileList_json = new StringBuffer();
				String fileInfos_json = JSONValue.toJSONString(fileInfos);
				fileList_json.append("{\"mata\":"+fileInfos_json+"}");

				out.print(fileList_json);
				out.flush();	
			}else{
				// Reached for any listtype other than "search" or "dir", including null.
				Log.e("ebooks", "listtype="+listtype+",dir="+value);
				out.print(emptyMeta);
				out.flush();	
			}
		}
	}  

	/**
	 * 递归遍历文件夹
	 * @param dir
	 */
	private static void scanDirectory(File dir) throws IOException {
		// listFiles returns null for unreadable paths and for paths that are not directories, so
		// those are skipped with a warning.
		if (dir.listFiles() == null) {
			Log.w("search","listFiles() returned null (directory: " + dir + ")");
			return;
		}else{
			for (File file : dir.listFiles()){

				if (file.isDirectory()) {
					scanDirectory(file);
				} else if (file.isFile()) {
					String name = file.getName();

					if (name.contains(".")) {              	//无扩展名的文件不用检查
						int len = name.length();
						String ext = name.substring(name.lastIndexOf("."), len);
						// The extension is taken with its dot, matching bookExtensions entries
						// such as ".txt". Both checks are case-sensitive, so "Novel.TXT" or a
						// keyword in another case does not match.
						if (extensionFilter.contains(ext) && name.contains(searchKeyword)) {
							matchedFiles.add(file.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * 依据文件名称以及文件的扩展名,进行查找文件  , 同步方法
	 * @param keyword
	 * @param dir
	 */
	private static synchronized List searchFiles(String keyword, String dir) {
		List<String> matched = null;
		// A new list for each call means a list returned earlier is never added to by a later
		// search.
		matchedFiles = new ArrayList<String>();

		searchKeyword = keyword;

		extensionFilter = new ArrayList();
		for (String s : bookExtensions) {
			extensionFilter.add(s);
		}
		// An empty keyword returns the fresh empty list without scanning.
		if (TextUtils.isEmpty(keyword)) { 
			matched = matchedFiles;
		} else {
			File dir_topath = null;
			// A null dir means searching the whole external storage root.
			if (dir == null) {
				dir_topath = Environment.getExternalStorageDirectory();
			} else {
				String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				dir_topath = new File(basePath+"/"+dir);
			}
			if(dir_topath.listFiles() == null){
				Log.w("search","listFiles() returned null (directory: " + dir_topath + ")");
				matched = new ArrayList<String>();
			}else{
				try {
					scanDirectory(dir_topath);
				} catch (IOException ex) {
					Log.w("EX","ex--" + ex + ")");
					matched = new ArrayList<String>();
					return matched;
				} 
				matched = matchedFiles;
			}
		}

		return matched;
	}

}
