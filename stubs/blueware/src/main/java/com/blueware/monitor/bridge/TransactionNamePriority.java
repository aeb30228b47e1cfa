// Stand-in for the agent's TransactionNamePriority.
package com.blueware.monitor.bridge;

public enum TransactionNamePriority {
    FRAMEWORK_HIGH
}
