/*
 * Receives uploaded book files into the ebook folder from BaseServlet. It first checks the request
 * with PCFileToPhoneWithProgress.checkParameter, which fills an UploadParam. It then calls upload,
 * which returns the saved file paths. Each saved file is passed to MediaFileScanner with the
 * Android Context. The answer is "1" when upload returns a list and "-1" when the check fails or
 * upload returns null.
 */
package cn.quavilix.ebooks;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;
import org.mortbay.fileop.PCFileToPhoneWithProgress;
import org.mortbay.fileop.UploadParam;

public class FileUpload extends BaseServlet {

	private static final long serialVersionUID = 1L;

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The request encoding must be set before upload reads any parameters, or names with
		// non-ASCII characters decode with the default charset.
		request.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		PrintWriter out = response.getWriter();
		Log.d("ebooks", "---ebooks--FileUpload-------");

		UploadParam param = new UploadParam();

		// Any result other than SUCCESS answers -1 before the upload is attempted.
		if (PCFileToPhoneWithProgress.checkParameter(request, param, ebookDir) != PCFileToPhoneWithProgress.SUCCESS) {
			out.print(-1);
			out.close();
			return;
		}
		// The servlet context is passed along; ProcessServlet reads per-task progress from
		// attributes on this same context.
		List<String> fileNames = PCFileToPhoneWithProgress.upload(request, param, getServletContext());
		if (fileNames != null) {
			Log.d("ebooks", "file save ok");
			Log.d("ebooks", "fileNames="+fileNames);
			for (String f : fileNames) {
				File sFile = new File(f);
				// A return of 1 is only logged; other values do not change the answer.
				int sNum = MediaFileScanner.sanning(sFile,context);
				if (sNum == 1) Log.d("ebooks", "Re-run-media-scanner, File is " + "[" + sFile.getName() + "]");
			}
			out.print("1");
			out.flush();	
			out.close();
		} else {
			out.print("-1");
			out.flush();	
			out.close();
		}
	}  
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
