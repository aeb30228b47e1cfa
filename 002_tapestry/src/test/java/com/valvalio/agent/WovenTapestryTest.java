package com.valvalio.agent;

import static com.blueware.monitor.bridge.AgentBridge.metrics;
import static com.blueware.monitor.bridge.AgentBridge.transactions;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.blueware.monitor.bridge.AgentBridge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.ServletException;

import org.junit.Before;
import org.junit.Test;

public class WovenTapestryTest {
    private Launcher launcher;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Each test gets a new child-first loader, and the static lists are emptied so names from
        // an earlier test don't count.
        launcher = new Launcher("target/classes");
        metrics.clear();
        transactions.clear();
    }

    @Test
    public void doService() throws Exception {
        Logger log = AgentBridge.getAgent().getLogger();
        log.setLevel(Level.ALL);
        log.addHandler(new Handler() {
            public void publish(LogRecord r) { seen.add(r.getLevel() + " " + r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        launcher.doService(() -> seen.add("ran after " + metrics));
        // The log record comes first, and the metric is already set when the original runs.
        assertEquals(asList("FINEST tapestry ApplicationServlet : doService",
                "ran after [Java/org.apache.tapestry.ApplicationServlet/doService]"), seen);
        // A failing original still leaves its metric: two calls, two names.
        assertThrows(ServletException.class, () -> launcher.doService(() -> { throw new ServletException(); }));
        assertEquals(2, metrics.size());
    }

    @Test
    public void engineService() throws Exception {
        // The woven service hands back whatever the original returned.
        assertEquals(true, launcher.engineService(() -> true));
        assertEquals(false, launcher.engineService(() -> false));
        assertEquals(asList("Java/org.apache.tapestry.engine.AbstractEngine/service",
                "Java/org.apache.tapestry.engine.AbstractEngine/service"), metrics);
    }

    @Test
    public void pageService() throws Exception {
        launcher.pageService("Edit", "POST", () -> seen.add("ran after " + metrics));
        // Here the metric and the transaction come only after the original returns, so the
        // callback sees none.
        assertEquals(asList("ran after []"), seen);
        assertEquals(asList("TapestryEngineService/org.apache.tapestry.engine.IEngineService/service"), metrics);
        assertEquals(asList("FRAMEWORK_HIGH TapestryEngineService/Edit(POST)"), transactions);
        // When the original throws, nothing new is recorded.
        assertThrows(IOException.class, () -> launcher.pageService("Home", "GET", () -> { throw new IOException(); }));
        assertEquals(1, metrics.size());
        assertEquals(1, transactions.size());
        // With no page Launcher activates none, so the metric is recorded but no transaction is
        // named.
        launcher.pageService(null, "GET", () -> null);
        assertEquals(2, metrics.size());
        assertEquals(1, transactions.size());
    }

    @Test
    public void renderPage() throws Exception {
        launcher.renderPage(() -> seen.add("ran after " + metrics));
        assertEquals(asList("ran after [TapestryView/org.apache.tapestry.engine.RequestCycle/renderPage]"), seen);
    }
}
