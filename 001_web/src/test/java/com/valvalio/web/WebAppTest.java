/*
 * End-to-end tests over one shared embedded app. Each case starts with a new logged-in session and
 * an empty logger record. System properties set before start send the logging of TestHandler and
 * ProtectedPage to the recording logger. Cases that change switches or properties restore them in
 * finally blocks, because the app and static state outlive each test.
 */
package com.valvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvalio.common.config.SystemCfg;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebAppTest {
    /**
     * Nested handlers are reached by appending $Name; for example, HANDLER + "$Content" names
     * TestHandler$Content.
     */
    private static final String HANDLER = "/handler?clazz=com.valvalio.web.TestHandler";
    private static WebApp app;

    @BeforeClass
    public static void start() throws Exception {
        // Set before the app starts, these make both classes log into the shared recording list.
        System.setProperty("logger.com.valvalio.web.TestHandler", TestHandler.RecordingLogger.class.getName());
        System.setProperty("logger.com.valvalio.web.view.page.ProtectedPage", TestHandler.RecordingLogger.class.getName());
        app = new WebApp();
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    @Before
    public void login() throws Exception {
        app.newSession();
        app.login();
        // The list is cleared after login, so each case sees only its own requests' records.
        TestHandler.RecordingLogger.keys.clear();
    }

    @Test
    public void handlerAnswersTheBusOrItsContentAndIsLogged() throws Exception {
        // The percent-encoded UTF-8 name comes back unescaped in the JSON, after a context with
        // code 0.
        assertEquals("200 {\"context\":{\"x_resultcode\":\"0\"},\"data\":{\"name\":\"李\"}}", app.get(HANDLER + "&method=echo&name=%E6%9D%8E"));
        // The key joins the class name and the method with a colon.
        assertEquals("[com.valvalio.web.TestHandler:echo timed]", TestHandler.RecordingLogger.keys.toString());
        assertEquals("200 a,b\n1,2", app.get(HANDLER + "$Content&method=csv"));
        assertEquals("text/csv;charset=UTF-8", app.last.getContentType());
        assertEquals("200 {\"context\":{\"x_resultcode\":\"0\"},\"data\":{\"name\":\"nobody\"}}",
            app.get(HANDLER + "&method=echo", "Accept-Encoding", "gzip"));
        assertEquals("gzip", app.last.getContentEncoding());
    }

    @Test
    public void handlerErrorsAnswerCodeAndMessage() throws Exception {
        // A missing clazz answers code -1 and a message quoting the parameter name.
        assertTrue(app.get("/handler?method=echo").contains("\"x_resultcode\":\"-1\",\"x_resultinfo\":\"parameter \\\"clazz\\\" is null\""));
        assertTrue(app.get(HANDLER).contains("parameter \\\"method\\\" is null"));
        assertTrue(app.get("/handler?clazz=no.Such&method=x").contains("HttpHandlerServlet: clazz not found"));
        // A class that is not a handler counts as not found, the same as an unknown name.
        assertTrue(app.get("/handler?clazz=java.lang.Object&method=toString").contains("HttpHandlerServlet: clazz not found"));
        assertTrue(app.get(HANDLER + "&method=nothing").contains("HttpHandlerServlet: no such method for clazz"));
        // The checker refuses delete, while echo on the same class passes.
        assertTrue(app.get(HANDLER + "$Guarded&method=delete").contains("权限拒绝"));
        assertTrue(app.get(HANDLER + "$Guarded&method=echo").contains("\"x_resultcode\":\"0\""));
        String failed = app.get(HANDLER + "&method=fail&callback=cb");
        // The callback wraps the JSON as cb(...). The code and info come from the message, and the
        // error info starts with the reflection exception that wrapped the failure.
        assertTrue(failed, failed.startsWith("200 cb({\"context\":{\"x_resultcode\":\"E042\",\"x_resultinfo\":\"no such order\",\"x_errorinfo\":\"java.lang.reflect.InvocationTargetException"));
        assertTrue(failed.endsWith("})"));
        // Turning stack output off drops x_errorinfo; the finally block restores the shared static
        // flag.
        SystemCfg.isErrorStackOff = true;
        try {
            assertEquals("200 {\"context\":{\"x_resultcode\":\"E042\",\"x_resultinfo\":\"no such order\"},\"data\":{}}", app.get(HANDLER + "&method=fail"));
        } finally {
            SystemCfg.isErrorStackOff = false;
        }
    }

    @Test
    public void sessionFilterTurnsAwayAnInvalidVisit() throws Exception {
        assertTrue(app.get("/app?service=page/Home").startsWith("200 <html>"));
        assertTrue(app.get(HANDLER + "&method=echo").contains("\"name\":\"nobody\""));
        app.newSession();
        String timeout = "200 {\"context\":{\"x_resultcode\":\"-1\",\"x_resultinfo\":\"Login Timeout\"},\"data\":{}}";
        // In a new session without login, a page link is redirected to the error page.
        assertEquals("302 http://127.0.0.1:" + app.last.getURL().getPort() + "/?service=page/Error", app.get("/app?service=direct/0/Home/link"));
        assertTrue(app.get("/?service=page/Error").contains("Session invalid"));
        // An ajax page request gets the timeout JSON instead of a redirect.
        assertEquals(timeout, app.get("/app?service=page/Home", "X-Requested-With", "XMLHttpRequest"));
        String redirect = app.get(HANDLER + "&method=echo");
        // A handler call is redirected to the timeout handler, whose answer is that same JSON.
        assertTrue(redirect, redirect.endsWith("/handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception"));
        assertEquals(timeout, app.get(redirect.substring(redirect.indexOf("/handler"))));
        // Listing the clazz as excluded, with a space after the comma, and opening pages lets the
        // session through without login.
        System.setProperty("filter.exclude.clazz", "x.Y, com.valvalio.web.TestHandler");
        System.setProperty("filter.open.page", "true");
        try {
            assertTrue(app.get(HANDLER + "&method=echo").contains("\"name\":\"nobody\""));
            assertTrue(app.get("/app?service=page/Home").startsWith("200 <html>"));
        } finally {
            System.clearProperty("filter.exclude.clazz");
            System.clearProperty("filter.open.page");
        }
        // Logging in within the same session then admits the page with no switch set.
        assertTrue(app.get("/app?service=page/Login&listener=login").contains("Logged in: true"));
        assertTrue(app.get("/app?service=page/Home").startsWith("200 <html>"));
    }

    @Test
    public void listenersRunAndRedirectToAnotherPage() throws Exception {
        assertTrue(app.get("/app?service=direct/0/Redirect/link").contains("\"fileLimit\":\"30\""));
        // The direct link is logged under the bare page name.
        assertTrue(TestHandler.RecordingLogger.keys.toString(), TestHandler.RecordingLogger.keys.contains("Redirect timed"));
    }

    @Test
    public void uploadPageNormalizesItsOptionsForEachRequest() throws Exception {
        String upload = "/app?service=page/component.upload.Upload&listener=initialUpload";
        // Invalid options are replaced: size 0 becomes 1024, a non-number limit becomes 30 and an
        // unknown delete flag becomes true. Unset fields read as empty or as their defaults.
        assertTrue(app.get(upload + "&fileSize=0&fileLimit=x&fileDelete=no&filePath=/tmp", "Connection", "close").contains(
            "{\"uploadField\":\"\",\"fileData\":\"\",\"filePath\":\"/tmp\",\"ftpSite\":\"\",\"fileSize\":\"1024\",\"fileDelete\":\"true\","
                + "\"fileLimit\":\"30\",\"fileTypes\":\"*.*\",\"fileTypesDesc\":\"All Files\",\"afterAction\":\"\"}"));
        String second = app.get(upload + "&fileSize=200&fileLimit=5&fileDelete=false&fileTypes=*.txt", "Connection", "close");
        assertTrue(second, second.contains("\"fileSize\":\"200\",\"fileDelete\":\"false\",\"fileLimit\":\"5\",\"fileTypes\":\"*.txt\""));
        assertTrue(TestHandler.RecordingLogger.keys.contains("component.upload.Upload:initialUpload timed"));
    }

    @Test
    public void preloadLoadsEveryPageBeforeServing() throws Exception {
        // With preload on, a page answers a bare 0 until /preload has run; after that, /preload
        // answers 1 and pages render.
        SystemCfg.isPagePreloadOn = true;
        try {
            assertEquals("200 0", app.get("/app?service=page/Home"));
            assertTrue(app.get("/preload").startsWith("200 <html>"));
            assertEquals("200 1", app.get("/preload"));
            assertTrue(app.get("/app?service=page/Home").startsWith("200 <html>"));
        } finally {
            SystemCfg.isPagePreloadOn = false;
        }
    }

    @Test
    public void pageShowsClientAndServerInfo() throws Exception {
        assertTrue(app.get("/app").contains("<p>Release 1.0.0</p>\n<p>Client 127.0.0.1 </p>"));
        // The first forwarded address is taken and trimmed, and the Client-Mac header is shown
        // beside it.
        assertTrue(app.get("/app", "X-Forwarded-For", " 10.0.0.7, 10.0.0.1", "Client-Mac", "00:1a:2b").contains("<p>Client 10.0.0.7 00:1a:2b</p>"));
    }

    @Test
    public void componentLookupBeforeAnyDottedPageFindsNothingWithoutFailing() throws Exception {
        // A second, newly started app with its own session, so Widgets is the first page it serves
        // after login.
        WebApp fresh = new WebApp();
        try {
            fresh.login();
            String page = fresh.get("/app?service=page/Widgets");
            assertTrue(page, page.contains("Widget"));
            assertFalse(page, page.contains("NullPointerException"));
        } finally {
            fresh.stop();
        }
    }
}
