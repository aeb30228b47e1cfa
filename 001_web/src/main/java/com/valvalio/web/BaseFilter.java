/*
 * A pass-through servlet filter whose helpers classify a request and read the filter settings.
 * Requests are told apart by servlet path or name, by the X-Requested-With header and by the
 * Tapestry service parameter. The clazz lists, open switches and login, logout and error page
 * names are read from global settings on every call, so a changed system property takes effect at
 * once. writeAjaxData sends text back as plain text in the configured charset.
 */
package com.valvalio.web;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IVisit;
import com.valvalio.web.servlet.HttpHandlerServlet;
import com.valvalio.web.view.VisitManager;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 过滤器基类：识别请求的类型，读取过滤配置
 */
public class BaseFilter implements Filter {
    public static final String PAGE_SERVLET_NAME = "app";
    public static final String IMPEXP_SERVLET_NAME = "impexp";
    public static final String ATTACH_SERVLET_NAME = "attach";

    public void init(FilterConfig config) throws ServletException {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        // Passes every request on unchanged.
        chain.doFilter(req, res);
    }

    public IVisit getVisit() {
        return VisitManager.getVisit();
    }

    public boolean isTapestryAppServlet(HttpServletRequest req) {
        // All slashes are removed before comparing, so both /app and /app/ match.
        return PAGE_SERVLET_NAME.equals(req.getServletPath().replaceAll("/", ""));
    }

    /** A page requested by script (X-Requested-With: XMLHttpRequest). */
    public boolean isTapestryAjax(HttpServletRequest req) {
        return "XMLHttpRequest".equals(req.getHeader("X-Requested-With"));
    }

    public boolean isHandlerServlet(String servletName) {
        return HttpHandlerServlet.SERVLET_NAME.equals(servletName);
    }

    public boolean isImpExpServlet(String servletName) {
        return IMPEXP_SERVLET_NAME.equals(servletName);
    }

    public boolean isAttachServlet(String servletName) {
        return ATTACH_SERVLET_NAME.equals(servletName);
    }

    /**
     * The page a Tapestry service names: "page/X" and "external/X" give X, "direct/0/X/..." and
     * "action/0/X/..." give X; anything else gives null.
     */
    public String getPageName(HttpServletRequest req) {
        String service = req.getParameter("service");
        if (service == null) {
            return null;
        }
        // For example, direct/0/Home/link splits into direct, 0, Home and link and gives Home,
        // while a bare page splits into one part and gives null.
        String[] parts = service.split("/");
        if (parts.length > 1 && ("page".equals(parts[0]) || "external".equals(parts[0]))) {
            return parts[1];
        }
        if (parts.length > 2 && ("direct".equals(parts[0]) || "action".equals(parts[0]))) {
            return parts[2];
        }
        return null;
    }

    public boolean isOpenForHandler() {
        // Only the exact text "true" returns true; an unset key reads as false.
        return "true".equals(GlobalCfg.getProperty("filter.open.handler", "false"));
    }

    public boolean isOpenForPage() {
        return "true".equals(GlobalCfg.getProperty("filter.open.page", "false"));
    }

    public String getClazzName(HttpServletRequest req) {
        return req.getParameter("clazz");
    }

    public boolean isExceptionClazz(String clazz) {
        // Matches only the fully qualified name of the timeout handler.
        return BaseHttpHandlerException.class.getName().equals(clazz);
    }

    public boolean isJSVariableClazz(String clazz) {
        return isListed("filter.jsvariable.clazz", clazz);
    }

    public boolean isExcludeClazz(String clazz) {
        return isListed("filter.exclude.clazz", clazz);
    }

    public boolean isLoginPage(String page) {
        // page must not be null, because equals is called on it; "Login" applies when no setting
        // exists.
        return page.equals(GlobalCfg.getProperty("page.login", "Login"));
    }

    public boolean isExceptionPage(String page) {
        return page.equals(getErrorPage());
    }

    public boolean isLogoutPage(String page) {
        return page.equals(GlobalCfg.getProperty("page.logout", "Logout"));
    }

    public String getErrorPage() {
        return GlobalCfg.getProperty("page.exception", "Exception");
    }

    public void writeAjaxData(HttpServletRequest request, HttpServletResponse response, String text) throws IOException {
        // The body is encoded in the same configured charset that the content type declares, which
        // is text/plain;charset=UTF-8 by default.
        response.setContentType("text/plain;charset=" + GlobalCfg.getCharset());
        response.getOutputStream().write(text.getBytes(GlobalCfg.getCharset()));
    }

    private boolean isListed(String key, String clazz) {
        // The setting is split on commas, dropping the spaces around them; for example, "x.Y, a.B"
        // lists x.Y and a.B. An unset key gives a single empty entry, which matches only an empty
        // clazz and never null.
        return Arrays.asList(GlobalCfg.getProperty(key, "").split("\\s*,\\s*")).contains(clazz);
    }
}
