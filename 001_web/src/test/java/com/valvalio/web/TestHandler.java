/*
 * Handlers and helpers that the web tests reach through the handler servlet. echo and fail
 * exercise an ordinary handler and a failing one. Content answers raw CSV instead of the bus, and
 * Guarded is refused delete by its checker. RecordingLogger keeps one key per logged call.
 * RedirectPage's listener redirects to the upload page's initialUpload listener.
 */
package com.valvalio.web;

import com.valvalio.common.logger.ILogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.listener.AnnotationPagePriv;
import org.apache.tapestry.listener.IPagePriv;

/**
 * What an application supplies: handlers, a privilege checker, a logger and a page class.
 */
public class TestHandler extends BaseHttpHandler {
    public void echo() {
        getContext().getAjax().put("name", getContext().getParameter("name", "nobody"));
    }

    public void fail() throws Exception {
        // The tests expect the text before ● as the result code and the text after it as the
        // result info.
        throw new Exception("E042●no such order");
    }

    public static class Content extends BaseHttpHandler {
        public int getType() {
            return TYPE_CONTENT;
        }

        public String getContentType() {
            return "text/csv";
        }

        public String getContent() {
            return "a,b\n1,2";
        }

        public void csv() {
        }
    }

    @AnnotationPagePriv(pagePriv = DenyDelete.class)
    public static class Guarded extends TestHandler {
        public void delete() {
        }
    }

    public static class DenyDelete implements IPagePriv {
        public boolean check(String clazz, String method) {
            return !"delete".equals(method);
        }
    }

    public static class RecordingLogger implements ILogger {
        /**
         * The list is static and shared with the running app, so the tests clear it before each
         * case.
         */
        public static final List<String> keys = new ArrayList<String>();

        public void log(Object obj, String skey, long beginTime, long useTime, String errMsg) {
            // Records whether the timing looks real: a positive start and a non-negative duration
            // give "timed".
            keys.add(skey + (beginTime > 0 && useTime >= 0 ? " timed" : " untimed"));
        }
    }

    public abstract static class RedirectPage extends BasePage {
        public void forward(IRequestCycle cycle) {
            redirectTo("component.upload.Upload", "initialUpload");
        }
    }
}
