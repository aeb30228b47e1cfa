/*
 * Records page rendering as a view step: each renderPage call is traced under a TapestryView
 * metric named after the runtime class and logged at FINEST before rendering goes ahead.
 */
package org.apache.tapestry.engine;

import com.blueware.api.agent.Trace;
import com.blueware.api.agent.weaver.Weave;
import com.blueware.api.agent.weaver.Weaver;
import com.blueware.monitor.bridge.AgentBridge;

import java.util.logging.Level;

import org.apache.tapestry.IMarkupWriter;

@Weave
public class RequestCycle {

	@Trace(dispatcher = true)
	public void renderPage(IMarkupWriter writer) {
		AgentBridge.getAgent().getTracedMethod().setMetricName("TapestryView", this.getClass().getName(), "renderPage");
        AgentBridge.getAgent().getLogger().log(Level.FINEST,"tapestry RequestCycle renderPage");

        Weaver.callOriginal();
	}

}
