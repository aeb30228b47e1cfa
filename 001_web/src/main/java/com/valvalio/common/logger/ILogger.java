/*
 * Receives one record per call: the object, key, timing and error message.
 */
package com.valvalio.common.logger;

public interface ILogger {
    public void log(Object obj, String skey, long beginTime, long useTime, String errMsg);
}
