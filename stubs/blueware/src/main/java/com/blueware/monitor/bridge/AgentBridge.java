// Stand-in for the agent bridge: records the metric and transaction names given, logs through java.util.logging.
package com.blueware.monitor.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Appends metric and transaction names, parts slash-joined, to shared static lists; gives one
 * java.util.logging logger.
 */
public final class AgentBridge {
    public static final List<String> metrics = new ArrayList<>();
    public static final List<String> transactions = new ArrayList<>();
    private static final AgentBridge AGENT = new AgentBridge();
    private static final Logger LOG = Logger.getLogger("com.blueware");

    public interface TracedMethod {
        void setMetricName(String... parts);
    }

    public interface Transaction {
        void setTransactionName(TransactionNamePriority priority, boolean override, String category, String... parts);
    }

    public static AgentBridge getAgent() {
        return AGENT;
    }

    public TracedMethod getTracedMethod() {
        return parts -> metrics.add(String.join("/", parts));
    }

    public Transaction getTransaction() {
        return (priority, override, category, parts) -> transactions.add(priority + " " + category + "/" + String.join("/", parts));
    }

    public Logger getLogger() {
        return LOG;
    }
}
