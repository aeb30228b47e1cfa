/*
 * Base Tapestry page that adds level-checked logging helpers, a shared global configuration, a
 * timing field and server-side dispatch to listeners. All resource methods lead into the
 * one-string form: the two- and three-argument overloads encode their flags as
 * "wade_res,outer_res,path" and call it again. That form splits the text, asks BaseUtil to build
 * the final path and hands the result to the parent page.
 */
package com.valvalio.web.view.page;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.util.BaseUtil;

import org.apache.log4j.Logger;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.html.BasePage;

/**
 * AbstractPage
 * 
 * page基本类
 */
public abstract class AbstractPage extends BasePage {

    /**
     * 日志器
     */
    protected static final transient Logger log = Logger.getLogger(AbstractPage.class);

    /**
     * 全局配置
     */
    protected static transient GlobalCfg global = GlobalCfg.getInstance();

    /**
     * Holds -1 until set; ProtectedPage stores a start timestamp here first and later replaces it
     * with the elapsed milliseconds.
     */
    private long useTime = -1;

    public void debug(String msg) {
        if (log.isDebugEnabled()) {
            log.debug(msg);
        }
    }

    public void info(String msg) {
        if (log.isInfoEnabled()) {
            log.info(msg);
        }
    }

    /**
     * Writes at error level.
     */
    public void error(String msg) {
        log.error(msg);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tapestry.html.BasePage#addResAfterBodyBegin(java.lang.String)
     */
    @Override
    public void addResAfterBodyBegin(String path) {
        // Null or empty paths are ignored, so no resource entry is added.
        if (path == null || "".equals(path))
            return;

        // Exactly three comma-separated parts are read as two flags plus a path, so
        // "true,false,js/a.js" gives combineResourceFilePath("js/a.js", true, false). Only the
        // exact text "true" counts as true, and any other part count sends the whole string to the
        // one-argument form.
        String[] values = path.split(",");
        if (values.length == 3) {
            super.addResAfterBodyBegin(BaseUtil.combineResourceFilePath(
                values[2], "true".equals(values[0]), "true".equals(values[1])));
        } else {
            super.addResAfterBodyBegin(BaseUtil.combineResourceFilePath(path));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tapestry.html.BasePage#addResAfterBodyBegin(java.lang.String, boolean)
     */
    @Override
    public void addResAfterBodyBegin(String path, boolean outer_res) {
        if (path == null || "".equals(path))
            return;

        // The first flag is always false here, so ("a.css", true) becomes "false,true,a.css".
        addResAfterBodyBegin("false," + outer_res + "," + path);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tapestry.html.BasePage#addResAfterBodyBegin(java.lang.String, boolean,
     * boolean)
     */
    @Override
    public void addResAfterBodyBegin(String path, boolean wade_res, boolean outer_res) {
        if (path == null || "".equals(path))
            return;

        // Puts both flags ahead of the path so the one-string overload can decode them again.
        addResAfterBodyBegin(wade_res + "," + outer_res + "," + path);

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tapestry.html.BasePage#addResBeforeBodyEnd(java.lang.String)
     */
    @Override
    public void addResBeforeBodyEnd(String path) {
        if (path == null || "".equals(path))
            return;

        // Same decoding as addResAfterBodyBegin, but the resource goes before the end of the body.
        String[] values = path.split(",");
        if (values.length == 3) {
            super.addResBeforeBodyEnd(BaseUtil.combineResourceFilePath(values[2],
                "true".equals(values[0]), "true".equals(values[1])));
        } else {
            super.addResBeforeBodyEnd(BaseUtil.combineResourceFilePath(path));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tapestry.html.BasePage#addResBeforeBodyEnd(java.lang.String, boolean)
     */
    @Override
    public void addResBeforeBodyEnd(String path, boolean outer_res) {
        if (path == null || "".equals(path))
            return;

        addResBeforeBodyEnd("false," + outer_res + "," + path);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tapestry.html.BasePage#addResBeforeBodyEnd(java.lang.String, boolean,
     * boolean)
     */
    @Override
    public void addResBeforeBodyEnd(String path, boolean wade_res, boolean outer_res) {
        if (path == null || "".equals(path))
            return;

        addResBeforeBodyEnd(wade_res + "," + outer_res + "," + path);
    }

    /**
     * 方法功能：服务转向
     * 
     * @param event
     */
    public void redirectTo(String event) {
        // Runs the listener named event on this page at once, within the current request cycle,
        // with this page as the source.
        final IActionListener listener = (IActionListener) (getListeners().getListener(event));
        listener.actionTriggered(this, getRequestCycle());
    }

    /**
     * 方法功能：服务转向
     * 
     * @param pageName
     * @param eventName
     */
    public void redirectTo(String pageName, String eventName) {
        final IRequestCycle cycle = getRequestCycle();
        // The target page is activated first so that it becomes the page rendered for the
        // response. Its listener then runs only when eventName is non-empty; otherwise only the
        // switch happens.
        final BasePage page = (BasePage) (cycle.getPage(pageName));
        cycle.activate(page);
        if (eventName != null && !"".equals(eventName)) {
            final IActionListener listener = (IActionListener) (page.getListeners().getListener(eventName));
            listener.actionTriggered(page, page.getRequestCycle());
        }
    }

    public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}

	/**
     * global
     */
    @Override
    public GlobalCfg getGlobal() {
        // Returns the static instance obtained when the class loaded, which all pages share.
        return global;
    }
}
