package org.mortbay.fileop;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

/**
 * Saves the files that a PC uploads, keeping the progress where ProcessServlet reads it.
 */
public class PCFileToPhoneWithProgress {

	public static final int SUCCESS = 0;

	/**
	 * SUCCESS when the request is multipart/form-data and its query carries taskid; -1 otherwise.
	 * Records the task and the folder in param and makes the folder when it is missing.
	 */
	public static int checkParameter(HttpServletRequest request, UploadParam param, String dir) {
		String taskId = request.getParameter("taskid");
		if (!ServletFileUpload.isMultipartContent(request) || TextUtils.isEmpty(taskId)) {
			return -1;
		}
		param.taskId = taskId;
		param.dir = dir;
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return SUCCESS;
	}

	/**
	 * Saves each file part in param.dir under its own name and gives the saved files' paths; null
	 * when the task is stopped or reading or writing fails.
	 */
	public static List<String> upload(HttpServletRequest request, final UploadParam param, ServletContext sc) {
		String taskId = param.taskId;
		param.fileSize = String.valueOf(request.getContentLengthLong());
		List<UploadParam> progress = new ArrayList<UploadParam>();
		progress.add(param);
		sc.setAttribute("sdcardCompletedSize_" + taskId, progress);
		sc.setAttribute("totalSize_" + taskId, param.fileSize);
		sc.setAttribute("task_id", taskId);

		ServletFileUpload fileUpload = new ServletFileUpload();
		fileUpload.setHeaderEncoding("utf-8");
		fileUpload.setProgressListener(new ProgressListener() {
			public void update(long bytesRead, long contentLength, int items) {
				param.sCompletedSize = bytesRead;
			}
		});
		List<String> saved = new ArrayList<String>();
		File file = null;
		try {
			FileItemIterator items = fileUpload.getItemIterator(request);
			while (items.hasNext()) {
				FileItemStream item = items.next();
				String name = FilenameUtils.getName(item.getName());
				if (item.isFormField() || TextUtils.isEmpty(name)) {
					continue;
				}
				file = new File(param.dir, name);
				InputStream in = item.openStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (Integer.valueOf(1).equals(sc.getAttribute("stop_" + taskId))) {
							Log.d("ebooks", "upload stopped, task " + taskId);
							out.close();
							file.delete();
							sc.setAttribute("stop_" + taskId, 2);
							return null;
						}
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
				saved.add(file.getAbsolutePath());
				file = null;
			}
		} catch (FileUploadException | IOException e) {
			Log.e("ebooks", "upload failed, task " + taskId, e);
			param.sError = 1;
			if (file != null) {
				file.delete();
			}
			return null;
		}
		param.sCompletedSize = Long.parseLong(param.fileSize);
		return saved;
	}
}
