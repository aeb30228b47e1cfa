/*
 * Checks that a session filter keeps each request's kind apart when two requests are turned away
 * at the same time. A filter subclass rejects every session. It blocks the handler request inside
 * the check until the page request has been rejected on the main thread. Dynamic proxies stand in
 * for the request, session and response, and the response proxy records each redirect.
 */
package com.valvalio.web.servlet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class SessionVerifyFilterTest {
    /**
     * Written from two threads, so the list must be thread-safe.
     */
    private final List<String> redirects = new CopyOnWriteArrayList<String>();

    @Test
    public void requestsTurnedAwayTogetherEachGetTheirOwnKindOfError() throws Exception {
        final CountDownLatch handlerChecked = new CountDownLatch(1);
        final CountDownLatch pageTurnedAway = new CountDownLatch(1);
        final SessionVerifyFilter filter = new SessionVerifyFilter() {
            public boolean isLegalSession(HttpServletRequest request, HttpServletResponse response, String reqTag) {
                if ("x.Handler".equals(reqTag)) {
                    // Signals that the handler request is inside the check, then waits so the page
                    // request can pass through the filter meanwhile.
                    handlerChecked.countDown();
                    try {
                        pageTurnedAway.await();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return false;
            }
        };
        ExecutorService other = Executors.newSingleThreadExecutor();
        Future<?> handler = other.submit(() -> {
            filter.doFilter(request("/handler", "clazz", "x.Handler"), response(), null);
            return null;
        });
        // The main thread waits until the handler request is paused, then filters the page
        // request.
        handlerChecked.await();
        filter.doFilter(request("/app", "service", "page/Home"), response(), null);
        pageTurnedAway.countDown();
        handler.get();
        other.shutdown();
        // The page redirect comes first because it finishes while the handler is paused, and each
        // request must keep its own target.
        assertEquals(asList("?service=page/Error", "handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception"), redirects);
    }

    private static HttpServletRequest request(String servletPath, String name, String value) {
        // Every call on this session returns null, so no visit is found.
        HttpSession session = proxy(HttpSession.class, (p, m, a) -> null);
        // Answers only the servlet path, the session and the one named parameter; every other call
        // returns null.
        return proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getServletPath") ? servletPath
            : m.getName().equals("getSession") ? session : m.getName().equals("getParameter") && name.equals(a[0]) ? value : null);
    }

    private HttpServletResponse response() {
        return proxy(HttpServletResponse.class, (p, m, a) -> {
            if (m.getName().equals("sendRedirect")) {
                redirects.add((String) a[0]);
            }
            return null;
        });
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
