/*
 * Tapestry application servlet that prepares shared configuration at startup and, when page
 * preloading is on, holds back page traffic until a preload request has been served. init
 * initializes GlobalCfg and CodeCfg, keeps the release number, creates the form component wrapper
 * factory and sets the visit sub-system code from the servlet name. doService and the volatile
 * load flag form the gate. Until a /preload request has passed through Tapestry, every other path
 * gets the text "0". After that, /preload gets "1" and other paths are served normally.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.component.ComponentWraperFactory;
import com.valvalio.web.view.component.DefaultComponentWraper;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.tapestry.ApplicationServlet;

/**
 * <p>
 * 页面控制流
 * </p>
 * 
 */
public class PageServlet extends ApplicationServlet {
    private static final long serialVersionUID = 1L;
    protected static final transient Logger log = Logger.getLogger(PageServlet.class);

    private String releaseNo = null;
    /**
     * Set once the first /preload request finishes without throwing; volatile so other request
     * threads see the change. Concurrent /preload requests that arrive before then may each run
     * the preload.
     */
    private volatile boolean load = false;
    private static final String PRELOAD_SERVLET_PATH = "/preload";

    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // initial GlobalCfg class
        GlobalCfg.getInstance();

        // initial CodeCfg class
        CodeCfg.getInstance();

        // get the released version
        this.releaseNo = GlobalCfg.getReleaseNumber();

        if (log.isDebugEnabled()) {
            log.info("use product mode " + SystemCfg.isPagePreloadOn);
        }

        // initial wraper factory
        String wraperImplClass = GlobalCfg.getProperty("ui.component.form.wraper", DefaultComponentWraper.class.getName());
        // The wrapper class comes from ui.component.form.wraper and defaults to
        // DefaultComponentWraper.
        ComponentWraperFactory.create(wraperImplClass);

        // The servlet name from the deployment descriptor becomes the sub-system code.
        VisitManager.setSubSysCode(config.getServletName());

    }

    protected String getLoadingInfo() {
        return (load) ? "1" : "0";
    }

    protected void doService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        if (SystemCfg.isPagePreloadOn) {
            if (!load) {
                if (!PRELOAD_SERVLET_PATH.equals(request.getServletPath())) {
                    String info = getLoadingInfo();
                    response.setContentType("text/plain;charset=" + GlobalCfg.getCharset());
                    // The length is counted in bytes of the same charset used for the body, and
                    // Connection: close ends the connection after this short status reply.
                    response.setContentLength(info.getBytes(GlobalCfg.getCharset()).length);
                    response.setCharacterEncoding(GlobalCfg.getCharset());
                    response.setHeader("Connection", "close");
                    response.getWriter().write(info);
                    response.getWriter().flush();
                    return;
                } else {
                    // The "listener" attribute set to "loading" goes to Tapestry with the preload
                    // request; load becomes true only if doService returns normally.
                    request.setAttribute("listener", "loading");
                    super.doService(request, response);
                    load = true;
                }
            } else {
                if (PRELOAD_SERVLET_PATH.equals(request.getServletPath())) {
                    String info = getLoadingInfo();
                    response.setContentType("text/plain;charset=" + GlobalCfg.getCharset());
                    response.setContentLength(info.getBytes(GlobalCfg.getCharset()).length);
                    response.setCharacterEncoding(GlobalCfg.getCharset());
                    response.setHeader("Connection", "close");
                    response.getWriter().write(info);
                    response.getWriter().flush();
                    return;
                }
                super.doService(request, response);
            }

        } else {
            super.doService(request, response);
        }

    }

    /**
     * Null until init has run and again after destroy.
     */
    public String getReleaseNo() {
        return this.releaseNo;
    }

    public void destroy() {
        super.destroy();

        releaseNo = null;

        // Configuration is released after Tapestry has shut down.
        GlobalCfg.cleanup();
    }
}
