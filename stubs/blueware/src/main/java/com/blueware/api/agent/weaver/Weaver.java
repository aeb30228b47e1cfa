// Stand-in for the agent's Weaver: runs the original method the host hands it.
package com.blueware.api.agent.weaver;

import java.util.concurrent.Callable;

public final class Weaver {
    public static Callable<?> original;

    @SuppressWarnings("unchecked")
    public static <T> T callOriginal() {
        try {
            return (T) original.call();
        } catch (Exception e) {
            throw Weaver.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> E rethrow(Exception e) throws E {
        throw (E) e;
    }
}
