/*
 * Filter that makes a visit available on the request thread, lets the request through or hands it
 * to doError depending on the servlet and target, and writes the visit back afterwards. doFilter
 * runs loadVisit first, then records per-thread flags for the request type, which doError later
 * reads to choose between an ajax timeout reply and a redirect. Import/export and attachment
 * requests always need a valid visit. Handler and page requests pass without one when access is
 * open, when no class or page is named, or when the target passes an exemption check. In every
 * case storeVisit and VisitManager.removeVisit run when the request ends.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.Visit;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BaseFilter;
import com.valvalio.web.view.VisitManager;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 会话校验过滤器：请求期间维护线程变量 IVisit，会话无效时转向错误处理
 */
public class SessionVerifyFilter extends BaseFilter {

    private static transient Logger log = Logger.getLogger(SessionVerifyFilter.class);

    // 请求类型按线程保存：过滤器实例由并发请求共用
    protected final ThreadLocal<Boolean> isTapestryServlet = new ThreadLocal<Boolean>();	// PageServlet
    protected final ThreadLocal<Boolean> isTapestryAjax = new ThreadLocal<Boolean>();
    protected final ThreadLocal<Boolean> isHandlerServlet = new ThreadLocal<Boolean>();	// HttpHandlerServlet
    protected final ThreadLocal<Boolean> isImpExpServlet = new ThreadLocal<Boolean>();		// ImpExpServlet
    protected final ThreadLocal<Boolean> isAttachServlet = new ThreadLocal<Boolean>();
    
    // 根据请求，放入线程变量
    public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {

        HttpServletRequest hreq = (HttpServletRequest) req;
        HttpServletResponse hres = (HttpServletResponse) res;

        try {
            // 根据 URL 给线程变量赋默认值
            this.loadVisit(hreq);

            // 根据 URL 获取基础信息
            String servletName   = hreq.getServletPath().replaceAll("/", "");
            // Every flag is set at the start of each request, so values left on this thread by an
            // earlier request are overwritten before use.
            isTapestryServlet.set(isTapestryAppServlet(hreq));
            isTapestryAjax.set(isTapestryAjax(hreq));
            // servletName is the servlet path with every "/" removed, e.g. "/handler" becomes
            // "handler".
            isHandlerServlet.set(isHandlerServlet(servletName));
            isImpExpServlet.set(isImpExpServlet(servletName));
            isAttachServlet.set(isAttachServlet(servletName));
            String page = getPageName(hreq);

            // These two kinds need a valid visit, with no exemption by class or page.
            if (isImpExpServlet.get() || isAttachServlet.get()) { // 导入导出、上传下载
                if (this.isLegalSession(hreq, hres, null)) {
                    super.doFilter(req, res, chain);
                } else {
                    this.doError(hreq, hres, chain);
                } 
            } 

            else {
            	if (isHandlerServlet.get()) {
            		if (isOpenForHandler()) {
            			super.doFilter(req, res, chain);
            		} else {
            			String clazz = getClazzName(hreq);
            			// With no clazz parameter the request passes; HttpHandlerServlet then
            			// reports the missing parameter itself.
            			if (clazz==null || "".equals(clazz)) {
            				super.doFilter(req, res, chain);
            			}
            			else {
            				// Classes accepted by any of these three checks run without a session.
            				if (isExceptionClazz(clazz) || isJSVariableClazz(clazz) || isExcludeClazz(clazz)) {
            					super.doFilter(req, res, chain);
            				}
            				else {
            					if (this.isLegalSession(hreq, hres, clazz)) {
            						super.doFilter(req, res, chain);
            					} else {
            						this.doError(hreq, hres, chain);
            					} 
            				}
            			}
            		} 
            	}

            	else { 
            		if (page==null || "".equals(page)) {
            			super.doFilter(req, res, chain);
            		}
            		else {
                        // Any request that names a page is treated as a Tapestry request, so
                        // doError answers it with an ajax reply or the error page rather than the
                        // handler redirect.
                        isTapestryServlet.set(true);
            			if (isOpenForPage()) {
            				super.doFilter(req, res, chain);
            			} else {
            				// Login, exception and logout pages stay reachable without a valid
            				// session.
            				if (isLoginPage(page) || isExceptionPage(page) || isLogoutPage(page)) {
            					super.doFilter(req, res, chain);
            				} else {
            					if (this.isLegalSession(hreq, hres, page)) {
            						super.doFilter(req, res, chain);
            					} else {
            						this.doError(hreq, hres, chain);
            					}
            				} // end check LOGIN / EXCP / LOGOUT
            			}
            		}
            	}
            }
        }

        catch (IOException e) {
            // IO and servlet errors are logged and rethrown unchanged; runtime exceptions pass
            // through without logging here.
            log.error("com.valvalio.web.servlet.SessionVerifyFilter Error-01", e);
            throw(e);
        }

        catch (ServletException e) {
            log.error("com.valvalio.web.servlet.SessionVerifyFilter Error-02", e);
            throw(e);
        }        
        
        finally {
            try {
                // Runs after the chain so changes to the visit during the request reach the
                // request; its failures are only logged, so they never replace an exception from
                // the chain.
                storeVisit(hreq);
            }
            catch (Exception e) {
                log.error("com.valvalio.web.servlet.SessionVerifyFilter Error-03", e);
            }
            finally {
                // Cleared even if storing failed, so the next request handled by this thread
                // starts without this visit.
                VisitManager.removeVisit();
            }
        }

    }

    /**
     * 线程变量：根据 request 构造 IVisit
     */
    public void loadVisit(HttpServletRequest request) {

        // A new Visit is created only when the request yields none; clearDirty marks it unchanged
        // before it is set for the thread.
        IVisit visit = VisitManager.getVisit(request);
        if (visit == null) {
            visit = new Visit();
            visit.clearDirty();
            VisitManager.setVisit(visit);
        }

    }

    /**
     * 线程变量：将 IVisit 的值重新写回 request
     */
    public void storeVisit(HttpServletRequest request) {
        VisitManager.storeVisit(request);
    }

    /**
     * <p> 判断当前 IVisit 存在且有效 </p>
     * @param request
     * @param response
     * @param reqTag
     * @return true 认证成功；false 认证失败
     */
    public boolean isLegalSession(HttpServletRequest request, HttpServletResponse response, String reqTag) {

        // The result depends only on the visit from getVisit being present and validated.
        IVisit visit = this.getVisit();
        return (visit != null && visit.isValidate());

    }

    /**
     * 会话无效时按请求类型输出超时信息或重定向到错误页面
     */
    public void doError(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Tapestry ajax calls get result code "-1" and info "Login Timeout" written as ajax data
        // instead of a redirect.
        if (isTapestryServlet.get()) {
        	if (isTapestryAjax.get()) {
                BaseContext ctx = new BaseContext(request, response);
                ctx.getAjax().getContext().setResultCode("-1");
                ctx.getAjax().getContext().setResultInfo("Login Timeout");
                writeAjaxData(request, response, ctx.toString());
        	}
        	else {
                response.sendRedirect("?service=page/" + this.getErrorPage());
        	}
        }

        else {
        	if (isHandlerServlet.get()) {
                // Handler requests are redirected, relative to the current URL, to the handler
                // servlet with clazz BaseHttpHandlerException and method Exception.
                response.sendRedirect("handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception");
        	} 
        	else {
                // All other requests, import/export and attachment ones included, are redirected
                // to the configured error page.
                response.sendRedirect("?service=page/" + this.getErrorPage());
        	}
        }
    }

}
