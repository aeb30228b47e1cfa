// Stand-in for the agent's @Trace: marks a method the agent traces.
package com.blueware.api.agent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Trace {
    boolean dispatcher() default false;
}
