package com.valvalio.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The sample web app from its own web.xml in embedded Jetty on localhost, with the test pages of
 * src/test/webapp laid over it, and a client that keeps its session cookie.
 */
public class WebApp {
    private final Server server = new Server();
    private final ServerConnector connector = new ServerConnector(server);
    private String cookie;
    /** The last response, for its headers. */
    public HttpURLConnection last;

    public WebApp() throws Exception {
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        WebAppContext app = new WebAppContext();
        app.setDescriptor("src/main/webapp/WEB-INF/web.xml");
        app.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "src/test/webapp"}));
        app.setContextPath("/");
        // Parent-first loading lets the app share classes and static state with the test, such as
        // the recording logger and the SystemCfg switches.
        app.setParentLoaderPriority(true);
        server.setHandler(app);
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** Status code, then the Location header or the body. */
    public String get(String path, String... headers) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + connector.getLocalPort() + path).openConnection();
        con.setInstanceFollowRedirects(false);
        if (cookie != null) {
            con.setRequestProperty("Cookie", cookie);
        }
        for (int i = 0; i < headers.length; i += 2) {
            // headers holds name-value pairs: even positions are names and odd positions are
            // values.
            con.setRequestProperty(headers[i], headers[i + 1]);
        }
        last = con;
        int status = con.getResponseCode();
        String setCookie = con.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Only the name=value part is kept; the attributes after the first semicolon are
            // dropped.
            cookie = setCookie.split(";")[0];
        }
        if (con.getHeaderField("Location") != null) {
            return status + " " + con.getHeaderField("Location");
        }
        // Statuses of 400 and above are read from the error stream, which may be null; the read
        // loop checks for that.
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        if ("gzip".equals(con.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        // The body is decoded as UTF-8 whatever charset the response declares.
        return status + " " + body.toString("UTF-8");
    }

    public void newSession() {
        cookie = null;
    }

    public void login() throws Exception {
        get("/app?service=page/Login&listener=login");
    }
}
