/*
 * Reports upload progress for a task identified by "taskid". It reads and clears per-task
 * attributes on the shared ServletContext. With stop=true it sets "stop_<taskid>" to 1 and answers
 * 1. If that attribute already holds 2, it answers 1001 and clears the task. Otherwise it answers
 * the completed percentage from the single UploadParam stored under
 * "sdcardCompletedSize_<taskid>", and clears the task once done equals total.
 */
package cn.quavilix.ebooks;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.UploadParam;

public class ProcessServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public ProcessServlet() {
		super();
	}   	
	
	

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Log.d("ProcessServlet","----ebooks-------ProcessServlet.START---------------");
		PrintWriter out = response.getWriter();
		response.setStatus(HttpServletResponse.SC_OK);
		ServletContext sc = getServletContext();

		
		String task_id = request.getParameter("taskid");
		Log.d("ProcessServlet","task ID == "+task_id);
		// A missing or empty taskid answers -1, since every attribute key depends on it.
		if (TextUtils.isEmpty(task_id)) {
			out.print("-1");
			return;
		}else {
			String stop = request.getParameter("stop");
			if (stop != null && stop.equals("true")) {
				// This request only records the stop request as 1; the value 2 tested below is not
				// written here.
				sc.setAttribute("stop_" + task_id, 1);
				Log.v("ProcessServlet", "Set Attribute stop_" + task_id + ":1");
				out.print(1);
				return;
			}else {
				Integer isStopped = (Integer) (sc.getAttribute("stop_" + task_id));
				if (isStopped != null && isStopped == 2) {
					out.print(1001);
					clearTaskAttributes(sc, task_id);
					return;
				}
			}
		}
		
		
		Long totalSize = new Long(0);
		Long doneSize = new Long(0);
		int percent;
		
		// The unchecked cast assumes the attribute holds a List of UploadParam; a different type
		// throws ClassCastException.
		List<UploadParam> completedSizeList = (List<UploadParam>) sc.getAttribute("sdcardCompletedSize_" + task_id);
		if (completedSizeList != null) {
			Log.d("ProcessServlet","completedSizeList = " + completedSizeList.size());
			// Progress is read only when exactly one entry exists; an empty list or several
			// entries leave both sizes at 0 and report 0.
			if(completedSizeList.size() == 1) {
				UploadParam param = completedSizeList.get(0);
				doneSize = param.sCompletedSize;
				// fileSize is a string; a non-numeric value makes parseLong throw
				// NumberFormatException.
				totalSize = Long.parseLong(param.fileSize);
				param.sError.intValue();
			}
		}
		
		if (totalSize != 0) {
			// The arithmetic is done in long before the cast. Example: 512 of 2048 bytes gives
			// 100*512/2048 = 25; integer division rounds down, so 100 appears only when done
			// equals total.
			percent = (int)(100*doneSize/totalSize);
		}else {
			percent = 0;
		}
		
		out.print(percent);
		Log.d("ProcessServlet","JSON TO STRING = " + percent);
		
		// Attributes are cleared only at exactly 100% of a known size, so a client that polls
		// after this gets 0.
		if (totalSize != 0 && totalSize.equals(doneSize)) {
			clearTaskAttributes(sc, task_id);
		}
	}
	/**
	 * Removes every attribute kept for one task so a reused taskid starts clean.
	 */
	private static void clearTaskAttributes(ServletContext sc, String  task_id) {
		sc.removeAttribute("stop_" + task_id);
		sc.removeAttribute("totalSize_" + task_id);
		sc.removeAttribute("sdcardCompletedSize_" + task_id);
		sc.removeAttribute("task_id");
	}

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
