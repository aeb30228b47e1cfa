// Host for the woven Tapestry classes: loads them child-first, hands Weaver the originals, calls them as Tapestry would.
package com.valvalio.agent;

import com.blueware.api.agent.weaver.Weaver;
import com.blueware.monitor.bridge.AgentBridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IEngineServiceView;
import org.apache.tapestry.html.HTMLWriter;
import org.apache.tapestry.request.RequestContext;
import org.apache.tapestry.request.ResponseOutputStream;

public class Launcher {
    private final ClassLoader loader;

    public Launcher(String classes) throws IOException {
        loader = new URLClassLoader(new URL[] {new File(classes).toURI().toURL()}, Launcher.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> c = findLoadedClass(name);
                try {
                    return c != null ? c : findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
        };
    }

    public Object doService(Callable<?> original) throws Exception {
        return call("ApplicationServlet", original, request("GET"), response());
    }

    public Object engineService(Callable<?> original) throws Exception {
        return call("engine.AbstractEngine", original, new RequestContext(null, request("GET"), response()));
    }

    public Object pageService(String page, String method, Callable<?> original) throws Exception {
        RequestContext context = new RequestContext(null, request(method), response());
        IPage[] active = new IPage[1];
        IRequestCycle cycle = proxy(IRequestCycle.class, (p, m, a) -> m.getName().equals("activate")
                ? active[0] = proxy(IPage.class, (q, n, b) -> n.getName().equals("getPageName") ? a[0] : null)
                : m.getName().equals("getPage") ? active[0] : context);
        return call("engine.IEngineService", () -> {
            if (page != null)
                cycle.activate(page);
            return original.call();
        }, proxy(IEngineServiceView.class, (p, m, a) -> null), cycle, new ResponseOutputStream(response()));
    }

    public Object renderPage(Callable<?> original) throws Exception {
        return call("engine.RequestCycle", original, new HTMLWriter(new ByteArrayOutputStream()));
    }

    private Object call(String woven, Callable<?> original, Object... args) throws Exception {
        Class<?> type = loader.loadClass("org.apache.tapestry." + woven);
        Method method = type.getDeclaredMethods()[0];
        method.setAccessible(true);
        Weaver.original = original;
        try {
            return method.invoke(type.newInstance(), args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * The request answers getMethod with the given verb, while methods such as getParameter or
     * getSession return null, where a servlet container fills them from the real request.
     */
    private static HttpServletRequest request(String method) {
        return proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getMethod") ? method : null);
    }

    private static HttpServletResponse response() {
        return proxy(HttpServletResponse.class, (p, m, a) -> null);
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    public static void main(String[] args) throws Exception {
        Launcher launcher = new Launcher(args[0]);
        String page = args.length > 1 ? args[1] : "Home";
        String method = args.length > 2 ? args[2] : "GET";
        System.out.println("ApplicationServlet.doService returned " + launcher.doService(() -> null));
        System.out.println("AbstractEngine.service returned " + launcher.engineService(() -> false));
        System.out.println("IEngineService.service returned " + launcher.pageService(page, method, () -> null));
        System.out.println("RequestCycle.renderPage returned " + launcher.renderPage(() -> null));
        AgentBridge.metrics.forEach(m -> System.out.println("metric " + m));
        AgentBridge.transactions.forEach(t -> System.out.println("transaction " + t));
    }
}
