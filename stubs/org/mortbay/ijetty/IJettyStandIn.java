/*
 * Stand-in for i-Jetty, the Android app that runs Jetty on a phone and deploys this webapp; no
 * registry serves it. It does i-Jetty's part and no more: inside Robolectric, the Android host
 * here, it points external storage at a folder of this machine, serves src/main/webapp at
 * /ebooks with Jetty and hands the webapp the application Context and its ContentResolver.
 */
package org.mortbay.ijetty;

import android.app.Application;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class IJettyStandIn {

	/** Starts the webapp on port (0: a free one), with sdcard as external storage. */
	public static Server start(int port, File sdcard) throws Exception {
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getAbsoluteFile().toPath());
		Application app = RuntimeEnvironment.getApplication();
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/ebooks");
		webapp.setParentLoaderPriority(true);
		webapp.setAttribute("org.mortbay.ijetty.context", app);
		webapp.setAttribute("org.mortbay.ijetty.contentResolver", app.getContentResolver());
		Server server = new Server(port);
		server.setHandler(webapp);
		server.start();
		return server;
	}

	/** -Dport (default 8080), -Dsdcard (default target/sdcard). */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Gives the stand-in Robolectric's Android and serves until stopped. */
	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void serve() throws Exception {
			int port = Integer.getInteger("port", 8080);
			Server server = start(port, new File(System.getProperty("sdcard", "target/sdcard")));
			System.out.println("ebooks webapp at http://localhost:" + port + "/ebooks/");
			server.join();
		}
	}
}
