// Stand-in for the agent's MatchType: weave the named class itself or every implementation of it.
package com.blueware.api.agent.weaver;

public enum MatchType {
    ExactClass, Interface
}
