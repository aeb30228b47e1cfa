package com.valvalio.common.util;

public class Utility {
    public static void error(String message) throws Exception {
        throw new Exception(message);
    }

    /**
     * The message of the innermost cause (reflection wraps a handler's exception), or its class
     * name when it has none.
     */
    public static String parseExceptionMessage(Exception e) {
        Throwable cause = e;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName();
    }
}
