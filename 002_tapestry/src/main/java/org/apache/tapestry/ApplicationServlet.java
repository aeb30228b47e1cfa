/*
 * Traces each servlet doService call under a metric keyed by the runtime class, logs it at FINEST,
 * then runs the servlet's own body.
 */
package org.apache.tapestry;

import com.blueware.api.agent.Trace;
import com.blueware.api.agent.weaver.Weave;
import com.blueware.api.agent.weaver.Weaver;
import com.blueware.monitor.bridge.AgentBridge;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Weave
public class ApplicationServlet {

    @Trace(dispatcher = true)
    protected void doService(HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {
        // Using getClass rather than a fixed name gives each servlet subclass its own metric.
        AgentBridge.getAgent().getTracedMethod().setMetricName("Java", this.getClass().getName(), "doService");
        AgentBridge.getAgent().getLogger().log(Level.FINEST,"tapestry ApplicationServlet : doService");
        Weaver.callOriginal();
    }

}
