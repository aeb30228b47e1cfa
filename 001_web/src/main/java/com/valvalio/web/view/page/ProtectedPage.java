/*
 * Page base that ties per-request work to Tapestry's page events. pageValidate records the start
 * time and starts tracing, and pageBeginRender may hand the request to a named listener.
 * pageDetached turns the start time into elapsed time, logs it, stops tracing and drops the cached
 * request context. The BaseContext is built lazily from the current request and response and
 * cleared at detach, so a later request builds a fresh one. The page also gives access to server
 * properties and the client's IP and MAC headers.
 */
package com.valvalio.web.view.page;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.logger.AbstractLogger;
import com.valvalio.common.logger.ILogger;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BaseEngine;
import com.valvalio.web.util.BaseUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageDetachListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.event.PageValidateListener;
import org.apache.tapestry.request.RequestContext;

public abstract class ProtectedPage extends AbstractPage 
									implements PageDetachListener, 
											   PageRenderListener, 
											   PageValidateListener {
	/**
	 * Message type codes: 0 for error, 1 for success, 2 for help.
	 */
	public static final int MESSAGE_TYPE_ERR = 0;
	public static final int MESSAGE_TYPE_SUC = 1;
	public static final int MESSAGE_TYPE_HELP = 2;
	// service context
	private BaseContext context = null;

	/**
	 * The context is created on first use from the current request and response, then reused
	 * until the page is detached at the end of that request.
	 */
	public BaseContext getContext() {
		if (context == null) {
			RequestContext requestContext = getRequestCycle().getRequestContext();
			context = new BaseContext(requestContext.getRequest(), requestContext.getResponse());
		}
		
		return context;
	}

	/**
	 * @return Returns the engine.
	 */
	@Override
	public BaseEngine getEngine() {
		// The cast assumes the application runs a BaseEngine; any other engine type throws
		// ClassCastException.
		return (BaseEngine) super.getEngine();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.tapestry.AbstractComponent#prepareForRender(org.apache.tapestry.IRequestCycle)
	 */
	@Override
	protected void prepareForRender(IRequestCycle cycle) {
		super.prepareForRender(cycle);
		debug(getPageName() + " prepare for render...");
	}

	/**
	 * validate event listener.
	 */
	public void pageValidate(PageEvent event) {
		// useTime holds the absolute start timestamp until pageDetached turns it into a duration.
		setUseTime(System.currentTimeMillis());
		startTrace();
		debug(getPageName() + " validate...");
	}

	/**
	 * begin render event listener.
	 */
	public void pageBeginRender(PageEvent event) {
		// - don't trigger the listener on rewind
		if (!getRequestCycle().isRewinding()) {
			// The listener name comes from the "listener" request parameter, falling back to a
			// request attribute of the same name. Only a null parameter falls back; an empty one
			// does not.
			String listener = getRequestCycle().getRequestContext().getParameter("listener");
			if(listener == null) {
				listener = (String) getRequestCycle().getRequestContext().getRequest().getAttribute("listener");
			}

			debug(getPageName() + " page begin render..." + (listener == null ? "" : listener));
			if (listener != null && !"".equals(listener)) {
				// The listener runs before this page renders, and the return ends the render
				// handling here.
				redirectTo(listener);
				return;
			}
		}
	}
	
	public void loading(IRequestCycle cycle) {
		// Fetches every page named in the application specification so each one is loaded, logging
		// each name at info level.
		List pages = getEngine().getSpecification().getPageNames();
		for(Object page : pages) {
			info("loading page by name [" + page + "]");
			cycle.getPage((String)page);
		}
	}

	/**
	 * cleanup after render.
	 */
	@Override
	protected void cleanupAfterRender(IRequestCycle cycle) {
		super.cleanupAfterRender(cycle);
		debug(getPageName() + " cleanup after render...");
	}

	/**
	 * end render event listener.
	 */
	@Override
	public void pageEndRender(PageEvent event) {
		super.pageEndRender(event);
		debug(getPageName() + " page end render...");
	}

	/**
	 * request end listener.
	 */
	public void pageDetached(PageEvent event) {
		// Only the request parameter is read here, not the request attribute that pageBeginRender
		// also accepts.
		final String listener = event.getRequestCycle().getRequestContext().getRequest().getParameter("listener");
		final long start = getUseTime();
		// Turns the start timestamp into elapsed milliseconds: with start 1000 and now 1250,
		// useTime becomes 250, while start keeps 1000 for the logger call.
		setUseTime(System.currentTimeMillis() - getUseTime());
		if (null != listener && listener.length() > 0)
			debug(getPageName() + " detached & " + listener + " triggered, cost time: " + getUseTime() + ".");
		else
			debug(getPageName() + " detached, cost time: " + getUseTime() + ".");
		// 记录页面耗时
		final ILogger logger = AbstractLogger.getLogger(getClass());
		// The log key is the page name plus ":" and the listener, e.g. "Main:save", or just "Main"
		// when the listener is null. An empty listener gives "Main:" because only null is
		// excluded.
		if (null != logger) {
			logger.log(this, getPageName() + (null == listener ? "" : (":" + listener)), start, getUseTime(), null);
		}
		stopTrace();
		// 复位页面请求相关参数
		setRenderFailed(false);
		// Clearing the cached context makes the next request's getContext build one from that
		// request's own request and response.
		context = null;
	}

	/**
	 * 
	 * 读取服务器端数据
	 */
	@Override
	public String getSysInfo(String name, String defval) {
		return GlobalCfg.getProperty(name, defval);
	}

	/**
	 * 
	 * 获取通信端IP
	 */
	public String getClientIP() {
		HttpServletRequest req = getRequestCycle().getRequestContext().getRequest();
		return BaseUtil.getClientIP(req);
	}
	
	public String getClientMac() {
	    HttpServletRequest req = getRequestCycle().getRequestContext().getRequest();
	    // A missing request and an absent or empty Client-Mac header both yield "" rather than
	    // null.
	    if(req == null) return "";
	    String mac = req.getHeader("Client-Mac");
	    if(mac == null || mac.length() == 0) return "";
	    return mac;
	}
}
