package cn.quavilix.ebooks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mortbay.ijetty.IJettyStandIn;
import org.robolectric.RobolectricTestRunner;

/** Serves the webapp through the i-Jetty stand-in on a free port, over an empty SD card. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedWebapp {
	// one folder for all tests: BaseServlet reads the storage path once per sandbox
	static final File SDCARD = new File("target/test-sdcard").getAbsoluteFile();

	private Server server;

	@Before
	public void startWebapp() throws Exception {
		FileUtils.deleteDirectory(SDCARD);
		server = IJettyStandIn.start(0, SDCARD);
	}

	@After
	public void stopWebapp() throws Exception {
		server.stop();
	}

	static File file(String path, String content) throws Exception {
		File f = new File(SDCARD, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Calls /ebooks/pathAndQuery, with body as a POST of that content type when given. */
	String call(String pathAndQuery, String contentType, byte[] body) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/ebooks/" + pathAndQuery).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(answer);
		}
		return answer.toString(StandardCharsets.UTF_8);
	}

	String get(String pathAndQuery) throws Exception {
		return call(pathAndQuery, null, null);
	}
}
