/*
 * The base for ajax handlers. It holds the request context it is given and reports the ajax type.
 * It has no content type, charset or content of its own.
 */
package com.valvalio.web;

import com.valvalio.common.data.IVisit;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.handler.IHttpHandler;

import org.apache.tapestry.listener.AnnotationPagePriv;

/**
 * 处理器基类：ajax 类型，权限取自类上的 AnnotationPagePriv
 */
public abstract class BaseHttpHandler implements IHttpHandler {
    private BaseContext context;

    public int getType() {
        return TYPE_AJAX;
    }

    public String getContentType() {
        return null;
    }

    public String getCharset() {
        return null;
    }

    public BaseContext getContext() {
        return context;
    }

    public void setContext(BaseContext context) {
        this.context = context;
    }

    public IVisit getVisit() {
        return VisitManager.getVisit();
    }

    public String getContent() {
        return null;
    }

    public boolean hasPriv(String key) throws Exception {
        AnnotationPagePriv pagepriv = getClass().getAnnotation(AnnotationPagePriv.class);
        // With no annotation, every key is allowed. Otherwise a new instance of the annotated
        // checker decides, given this class's name and the key; for example, the test's DenyDelete
        // refuses only delete.
        return pagepriv == null || pagepriv.pagePriv().newInstance().check(getClass().getName(), key);
    }
}
