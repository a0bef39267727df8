package org.mortbay.fileop;

/**
 * The state of one upload, shared with ProcessServlet through the servlet context.
 */
public class UploadParam {
	/** bytes of the request received so far */
	public volatile Long sCompletedSize = 0L;
	/** the request's total bytes */
	public volatile String fileSize = "0";
	/** 0, or an error code after a failure */
	public volatile Integer sError = 0;
	public String taskId;
	public String dir;
}
