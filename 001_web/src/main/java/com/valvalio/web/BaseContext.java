/*
 * Wraps one request and its response. The ajax answer is created the first time it is asked for,
 * and every later getAjax returns that same bus.
 */
package com.valvalio.web;

import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.impl.DataBus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务上下文：一次请求的参数与应答数据
 */
public class BaseContext {
    private HttpServletRequest request;
    private HttpServletResponse response;
    private IDataBus ajax;

    public BaseContext(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public String getParameter(String name) {
        return request.getParameter(name);
    }

    /**
     * A missing or empty parameter gives the default.
     */
    public String getParameter(String name, String defval) {
        String value = request.getParameter(name);
        // An empty value counts as missing; for example, ?name= gives defval.
        return value == null || "".equals(value) ? defval : value;
    }

    public IDataBus getAjax() {
        if (ajax == null) {
            ajax = new DataBus();
        }
        return ajax;
    }

    public String toString() {
        // Calling toString creates the bus if none exists yet, so it always prints JSON.
        return getAjax().toString();
    }
}
