/*
 * Sets the traced metric for each engine service call from the runtime engine class, then runs the
 * engine's own service body and returns its boolean result unchanged to the caller.
 */
package org.apache.tapestry.engine;

import com.blueware.api.agent.Trace;
import com.blueware.api.agent.weaver.Weave;
import com.blueware.api.agent.weaver.Weaver;
import com.blueware.monitor.bridge.AgentBridge;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.tapestry.request.RequestContext;

@Weave
public class AbstractEngine {

	@Trace(dispatcher = true)
	public boolean service(RequestContext context) throws ServletException, IOException {
		AgentBridge.getAgent().getTracedMethod().setMetricName("Java", this.getClass().getName(), "service");
		  return Weaver.callOriginal();        
	}

}
