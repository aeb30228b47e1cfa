// Stand-in for the vendor's Tapestry build of BasePage: Tapestry's own page plus the members the framework calls.
package org.apache.tapestry.html;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry.AbstractPage;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.event.PageEvent;

public class BasePage extends AbstractPage {
    private List<String> resAfterBodyBegin = new ArrayList<String>();
    private List<String> resBeforeBodyEnd = new ArrayList<String>();
    private boolean renderFailed;

    public IMarkupWriter getResponseWriter(OutputStream out) {
        return new HTMLWriter(out, getOutputEncoding());
    }

    public void addResAfterBodyBegin(String path) {
        resAfterBodyBegin.add(path);
    }

    public void addResAfterBodyBegin(String path, boolean outer_res) {
        resAfterBodyBegin.add(path);
    }

    public void addResAfterBodyBegin(String path, boolean wade_res, boolean outer_res) {
        resAfterBodyBegin.add(path);
    }

    public void addResBeforeBodyEnd(String path) {
        resBeforeBodyEnd.add(path);
    }

    public void addResBeforeBodyEnd(String path, boolean outer_res) {
        resBeforeBodyEnd.add(path);
    }

    public void addResBeforeBodyEnd(String path, boolean wade_res, boolean outer_res) {
        resBeforeBodyEnd.add(path);
    }

    /** The resources the page's body writes out after it begins. */
    public List<String> getResAfterBodyBegin() {
        return resAfterBodyBegin;
    }

    /** The resources the page's body writes out before it ends. */
    public List<String> getResBeforeBodyEnd() {
        return resBeforeBodyEnd;
    }

    public String getSysInfo(String name, String defval) {
        return defval;
    }

    public void setRenderFailed(boolean renderFailed) {
        this.renderFailed = renderFailed;
    }

    /** Tracing is the vendor build's own: nothing to record here. */
    public void startTrace() {
    }

    public void stopTrace() {
    }

    public void pageEndRender(PageEvent event) {
        resAfterBodyBegin.clear();
        resBeforeBodyEnd.clear();
    }
}
