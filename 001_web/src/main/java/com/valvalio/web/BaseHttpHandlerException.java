/*
 * Its Exception method marks the ajax answer with code -1 and a timeout message.
 */
package com.valvalio.web;

/**
 * 会话无效时 SessionVerifyFilter 转向此处理器，应答超时信息
 */
public class BaseHttpHandlerException extends BaseHttpHandler {
    public void Exception() {
        getContext().getAjax().getContext().setResultCode("-1");
        getContext().getAjax().getContext().setResultInfo("Login Timeout");
    }
}
