/*
 * Returns the saved list of book folders as plain text, one trimmed folder name per line. It reads
 * the "ebookdir" preference that BookDirSet writes and falls back to "EBOOK" when nothing is
 * stored. GET and POST behave the same.
 */
package cn.quavilix.ebooks;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookDirGet extends BaseServlet {
	private static final long serialVersionUID = 1L;
	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public BookDirGet() {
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
		Log.d("ebooks", "------BookDirGet---------");
		
		// The default "EBOOK" is returned whenever the preference has never been saved.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String bookdir = sp.getString("ebookdir", "EBOOK");
        // Splits on semicolon, comma, CR or LF, so hand-edited values also work, although
        // BookDirSet itself only stores ';'-joined names.
        String[] bookdirs = bookdir.split(";|,|\r|\n");
		StringBuffer sbuffer = new StringBuffer();
		// Example: "EBOOK;Books" prints "EBOOK\nBooks\n". Empty pieces, such as those from ";;",
		// still print as blank lines.
		for (String dir : bookdirs) {
			dir = dir.trim();
			sbuffer.append(dir+"\n");
		}
		String rts = sbuffer.toString();
		out.print(rts);
		out.flush();	
	}  
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is routed to doPost so both methods give the same answer.
		doPost(request, response);
	}
}
