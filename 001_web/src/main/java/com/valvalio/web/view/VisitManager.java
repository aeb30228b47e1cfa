package com.valvalio.web.view;

import com.valvalio.common.data.IVisit;

import javax.servlet.http.HttpServletRequest;

/**
 * 会话访问对象：保存在 HTTP 会话中，请求期间同时作为线程变量
 */
public class VisitManager {
    private static final ThreadLocal<IVisit> visits = new ThreadLocal<IVisit>();
    private static String subSysCode = "";

    public static void setSubSysCode(String code) {
        subSysCode = code;
    }

    private static String getSessionKey() {
        return "VISIT_" + subSysCode;
    }

    /**
     * Takes the visit kept in the HTTP session, if any, as the thread's. The session is made here,
     * while the response is still open for its cookie: storeVisit runs after the page is written.
     */
    public static IVisit getVisit(HttpServletRequest request) {
        IVisit visit = (IVisit) request.getSession().getAttribute(getSessionKey());
        visits.set(visit);
        return visit;
    }

    public static IVisit getVisit() {
        return visits.get();
    }

    public static void setVisit(IVisit visit) {
        visits.set(visit);
    }

    public static void removeVisit() {
        visits.remove();
    }

    /**
     * Writes a changed visit back to the HTTP session.
     */
    public static void storeVisit(HttpServletRequest request) {
        IVisit visit = visits.get();
        if (visit != null && visit.isDirty()) {
            request.getSession().setAttribute(getSessionKey(), visit);
            visit.clearDirty();
        }
    }
}
