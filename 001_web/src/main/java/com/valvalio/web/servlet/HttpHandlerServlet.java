/*
 * Dispatches an HTTP request to the handler class named by the "clazz" parameter and to its public
 * no-argument method named by "method", then writes what the handler produced. service looks up
 * the class, cached per name, and the method, cached per "class@method". It builds a fresh handler
 * for each request, bound to a BaseContext, runs an optional privilege check from an
 * AnnotationPagePriv annotation, and invokes the method. The handler's type, read before the call,
 * chooses raw content via writeContent or the context's ajax data bus via writeAjaxData, on
 * success and on error alike. setErrorInfo turns a failure into a result code, info and stack
 * trace on the bus, and the finally block logs the elapsed time.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.logger.AbstractLogger;
import com.valvalio.common.logger.ILogger;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseContext;
import com.valvalio.web.view.handler.IHttpHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.tapestry.listener.AnnotationPagePriv;
import org.apache.tapestry.listener.IPagePriv;

public class HttpHandlerServlet extends HttpServlet {
    private static final long serialVersionUID = -8409261208694167591L;
    protected static final transient Logger log = Logger.getLogger(HttpHandlerServlet.class);
    public static final String SERVLET_NAME = "handler";

    /**
     * Read once when the class is initialized, so later config changes are not seen; only the
     * exact value "true" of gzip.ajax turns compression on.
     */
    private static final boolean isGzipAjax = "true".equals(GlobalCfg.getProperty("gzip.ajax", "false"));
    /**
     * Shared by all requests and threads; maps a clazz parameter to its verified handler class so
     * loading and the type check run once per name.
     */
    private static Map<String,Class<IHttpHandler>> cacheClass = new ConcurrentHashMap<String,Class<IHttpHandler>>(10000);
    /**
     * Keyed by "clazz@method", e.g. "a.B@save", and holds the resolved public no-argument method.
     */
    private static Map<String,Method> cacheMethod = new ConcurrentHashMap<String,Method>(10000);

    public void init(ServletConfig config) throws ServletException {
        super.init(config);

    }

    @SuppressWarnings("unchecked")
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {

        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        // One context per request; the handler reads parameters from it and fills its ajax bus,
        // which getAjaxString and the error path serialize.
        BaseContext context = new BaseContext(request, response);

        String clazzName = context.getParameter("clazz", "");
        String methodName = context.getParameter("method", "");
        String callback = context.getParameter("callback");
        IHttpHandler handler = null;
        long start = System.currentTimeMillis();

        String contentType = null;
        String charset = null;
        // Defaults to ajax, so failures before a handler exists, such as a missing parameter or an
        // unknown class, are answered as ajax data.
        int type = IHttpHandler.TYPE_AJAX;
        
        try {
            

            if ("".equals(clazzName)) {
                Utility.error("parameter \"clazz\" is null");
            }
            if ("".equals(methodName)) {
                Utility.error("parameter \"method\" is null");
            }

            // Concurrent misses may both load the class and put the same entry, which the
            // concurrent map allows.
            Class<IHttpHandler> handlerClass = cacheClass.get(clazzName);
            if(handlerClass==null){
                try {
                    // Loaded without running its static code; only a handler class is constructed.
                    handlerClass = (Class<IHttpHandler>) Class.forName(clazzName, false, HttpHandlerServlet.class.getClassLoader());
                } catch (ClassNotFoundException ex) {
                    throw new ServletException("HttpHandlerServlet: clazz not found");
                }
                // A name that loads but does not implement IHttpHandler is rejected with the same
                // message as an unknown class.
                if (!IHttpHandler.class.isAssignableFrom(handlerClass)) {
                    throw new ServletException("HttpHandlerServlet: clazz not found");
                }

                // Cached only after the type check passes, so rejected names are resolved again on
                // every request.
                cacheClass.put(clazzName, handlerClass);
            }

            // A new instance per request, so handler fields are not shared between calls; this
            // needs an accessible no-argument constructor.
            handler = handlerClass.newInstance();
            // Captured before the method runs so that, if it throws, the catch block still answers
            // in the handler's own format.
            type = handler.getType();
            handler.setContext(context);

            Method method = cacheMethod.get(clazzName+"@"+methodName);
            if (method == null) {
                try {
                    // getMethod finds only public methods with no parameters, inherited ones
                    // included, matching the argument-less invoke below.
                    method = handlerClass.getMethod(methodName);
                } catch (NoSuchMethodException ex) {
                    throw new ServletException("HttpHandlerServlet: no such method for clazz");
                }

                if (method != null) {
                    cacheMethod.put(clazzName + "@" + methodName, method);
                }
            }

            if (method == null) {
                throw new ServletException("HttpHandlerServlet: method\"" + methodName + "\" not found");
            }

            // The annotation names an IPagePriv class, which is instantiated on each call and
            // asked whether this class and method may run; a refusal throws and is reported by the
            // catch block like any other error.
            if (handlerClass.isAnnotationPresent(AnnotationPagePriv.class)) {
                AnnotationPagePriv pagepriv = handlerClass.getAnnotation(AnnotationPagePriv.class);
                IPagePriv priv = (IPagePriv) pagepriv.pagePriv().newInstance();
                boolean check = priv.check(clazzName, method.getName());
                if (!check) {
                    throw new ServletException("权限拒绝，请与系统管理员联系！");
                }
                method.invoke(handler);
            } else {
                method.invoke(handler);
            }

            // Read after the call so the handler can set them while running; null or empty values
            // fall back to text/plain and the configured charset.
            contentType = handler.getContentType();
            charset = handler.getCharset();
            
            if (type == IHttpHandler.TYPE_CONTENT) {
                writeContent(request, response, handler.getContent(), contentType, charset);
            } else {
                writeAjaxData(request, response, getAjaxString(context), contentType, charset);
            }
        } catch (Exception e) {
            // The error output uses the overloads without contentType and charset, so the defaults
            // apply even if the handler set its own.
            if (type == IHttpHandler.TYPE_CONTENT) {
                writeContent(request, response, getErrorMsg(e));
            } else {
                IDataBus bus = context.getAjax();
                setErrorInfo(bus, e);
                String content = bus.toString();
                // Only the error output is wrapped for JSONP: callback "cb" and content "{...}"
                // give "cb({...})"; the success path writes the bus string as it is.
                if(callback != null && !"".equals(callback)) {
                    content = callback + "(" + content +")";
                }
                writeAjaxData(request, response,content);
            }
        } finally {
            // 未能创建handler时不记录日志
            if (null != handler) {
                // 记录日志统计数据
                Class<?> clazz = handler.getClass();
                ILogger logger = AbstractLogger.getLogger(clazz);
                if (null != logger) {
                    // Logs the class name plus method, the start time and the elapsed
                    // milliseconds, whether the call succeeded or failed.
                    logger.log(handler, clazz.getName() + ":" + methodName, start, System.currentTimeMillis() - start, null);
                }
            }
        }
    }

    public void destroy() {
    }

    public void writeContent(HttpServletRequest request, HttpServletResponse response, String content) throws IOException {
        writeContent(request, response, content, null, null);
    }

    public void writeContent(HttpServletRequest request, HttpServletResponse response, String content, String contentType, String charset)
            throws IOException {
        // The whole string is written as bytes of the chosen charset straight to the output
        // stream; null content gives an empty body.
        if (contentType == null || "".equals(contentType)) {
            contentType = "text/plain";
        }

        if (charset == null || "".equals(charset)) {
            charset = GlobalCfg.getCharset();
        }

        response.setContentType(contentType + ";charset=" + charset);
        if (content == null) {
            content = "";
        }

        response.getOutputStream().write(content.getBytes(charset));
    }

    private String getAjaxString(BaseContext ctx) throws Exception {
        IDataBus bus = ctx.getAjax();
        return bus.toString();
    }

    public void writeAjaxData(HttpServletRequest request, HttpServletResponse response, String outData) throws IOException {
        writeAjaxData(request, response, outData, null, null);
    }

    public void writeAjaxData(HttpServletRequest request, HttpServletResponse response, String outData, String contentType, String charset)
            throws IOException {
        String encoding = request.getHeader("Accept-Encoding");
        boolean canGzip = false;

        // Any Accept-Encoding value that contains "gzip" as a substring counts as support.
        if (encoding != null && encoding.indexOf("gzip") > -1) {
            canGzip = true;
        }

        if (contentType == null || "".equals(contentType)) {
            contentType = "text/plain";
        }

        if (charset == null || "".equals(charset)) {
            charset = GlobalCfg.getCharset();
        }

        response.setContentType(contentType + ";charset=" + charset);

        if (outData == null) {
            outData = "";
        }
        
        // Compresses only when the client accepts gzip and gzip.ajax is on; close writes the gzip
        // trailer and closes the response stream, so nothing can follow it.
        if (canGzip && isGzipAjax) {
            response.setHeader("Content-Encoding", "gzip");
            GZIPOutputStream gz = new GZIPOutputStream(response.getOutputStream());

            gz.write(outData.getBytes(charset));
            gz.close();
        } else {
            response.getOutputStream().write(outData.getBytes(charset));
        }
    }

    private String getErrorMsg(Exception e) {
    	return Utility.parseExceptionMessage(e);    
    }

    private void setErrorInfo(IDataBus bus, Exception e){
        
        String message = getErrorMsg(e);

        int index = message.indexOf(":svc:");
        if(index != -1) {
            message = message.substring(0,index);
            message = message.replaceFirst("@svc@", "●");
        }
        
        index = message.indexOf("●");
        if(index != -1) {
            bus.getContext().setResultCode(message.substring(0,index));
            bus.getContext().setResultInfo(message.substring(index+1));
        } else {
            bus.getContext().setResultCode("-1");
            bus.getContext().setResultInfo(message);
        }

        // The stack trace reaches the client only while SystemCfg.isErrorStackOff is false.
        if(!SystemCfg.isErrorStackOff) {
            StringWriter sw = new StringWriter();   
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            bus.getContext().setErrorInfo(sw.toString());
        }
    }
}
