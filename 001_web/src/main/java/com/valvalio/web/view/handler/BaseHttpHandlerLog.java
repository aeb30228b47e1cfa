/*
 * Logger whose log method does nothing, so a handler given this logger records no timings or
 * errors.
 */
package com.valvalio.web.view.handler;

import com.valvalio.common.logger.ILogger;

public class BaseHttpHandlerLog implements ILogger {
	public void log(Object obj, String skey, long beginTime, long useTime, String errMsg) {
	}
}
