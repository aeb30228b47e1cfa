// Stand-in for the agent's @Weave: marks a class whose methods are woven into the class of that name.
package com.blueware.api.agent.weaver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Weave {
    MatchType type() default MatchType.ExactClass;
}
