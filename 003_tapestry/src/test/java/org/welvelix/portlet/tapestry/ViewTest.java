/*
 * Starts Jetty on a free port serving src/main/webapp and checks that the View page's output
 * contains today's date as US English day and month abbreviations followed by the day of month.
 */
package org.welvelix.portlet.tapestry;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

public class ViewTest {
	@Test
	public void viewPageShowsToday() throws Exception {
		Server server = new Server(new InetSocketAddress("localhost", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading lets the webapp use the classes on the test's class path.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			String today = new SimpleDateFormat("EEE MMM dd", Locale.US).format(new Date());
			try (InputStream in = new URL("http://localhost:" + port + "/app?service=page/View").openStream();
					Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
				String body = s.next();
				assertTrue(body, body.contains(today));
			}
		} finally {
			server.stop();
		}
	}
}
