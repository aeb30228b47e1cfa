package org.apache.tapestry.engine;

import com.blueware.api.agent.Trace;
import com.blueware.api.agent.weaver.MatchType;
import com.blueware.api.agent.weaver.Weave;
import com.blueware.api.agent.weaver.Weaver;
import com.blueware.monitor.bridge.AgentBridge;
import com.blueware.monitor.bridge.TransactionNamePriority;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.request.ResponseOutputStream;

/**
 * Interface matching weaves every implementation; getClass names the concrete service.
 */
@Weave(type = MatchType.Interface)
public class IEngineService {

	@Trace(dispatcher = true)
	public void service(IEngineServiceView engine, IRequestCycle cycle, ResponseOutputStream output)
			throws ServletException, IOException {
		// The original runs first so the page is read after the service has set it; if it throws,
		// no renaming happens.
		Weaver.callOriginal();
		AgentBridge.getAgent().getTracedMethod().setMetricName("TapestryEngineService", this.getClass().getName(), "service");
		// A service that renders no page (an asset or reset request) leaves the transaction name as it is.
		if (cycle.getPage() == null)
			return;
        String method = cycle.getRequestContext().getRequest().getMethod();
		String pagename = cycle.getPage().getPageName();
		// For page Home on a GET request this gives "Home(GET)".
		String fullPath =  pagename + "(" +method+ ")" ;
		AgentBridge.getAgent().getLogger().log(Level.FINEST,"tapestry IEngineService service : method " + method + " pagename " + pagename);

		// Name the transaction after the rendered page and the HTTP method
		AgentBridge.getAgent().getTransaction().setTransactionName(TransactionNamePriority.FRAMEWORK_HIGH, true,"TapestryEngineService", fullPath);
	}

}
