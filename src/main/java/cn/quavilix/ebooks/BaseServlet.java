/*
 * Base class for the ebook servlets. It holds the accepted book extensions and the upload folder
 * under external storage, and creates that folder when the class loads. In init it takes the
 * Android Context that the servlet container stores as a context attribute. Subclasses use that
 * Context for preferences, package lookups and size formatting.
 */
package cn.quavilix.ebooks;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet{
	private static final long serialVersionUID = 3203085156267153962L;
	
	public Context context = null;
	/**
	 * Each extension keeps its leading dot because scanners compare it with the name part from the
	 * last dot on, e.g. ".epub".
	 */
	public static final String[] bookExtensions={".umd",".txt",".doc",".docx",".epub",".pdf",".jar",
                                             ".keb",".ebk2",".ebk3",".ndb",".ndl"};
	public static final String ebookDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/ebooks";
	static {
		// mkdir creates only the last path level, and this runs once per class load rather than
		// per request.
		File file = new File(ebookDir);
	    if (!file.exists()) {
	        file.mkdir();
	    }
	}
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		// context stays null until init has run, and every handler relies on it; if the attribute
		// is absent, the next line throws NullPointerException.
		context = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
		context.getApplicationInfo();
	}
}
