/*
 * Finds a logger for a class by walking up its superclass chain. It stops at the first class that
 * has a logger.<class name> setting. Each named logger class is created once and shared by every
 * class whose setting names it.
 */
package com.valvalio.common.logger;

import com.valvalio.common.config.GlobalCfg;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志器基类：按配置项 logger.&lt;类名&gt; 为类（或其父类）找到日志器
 */
public abstract class AbstractLogger implements ILogger {
    private static Map<String, ILogger> loggers = new HashMap<String, ILogger>();

    public static synchronized ILogger getLogger(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            String loggerClass = GlobalCfg.getProperty("logger." + c.getName(), null);
            if (loggerClass == null) {
                continue;
            }
            ILogger logger = loggers.get(loggerClass);
            if (logger == null) {
                try {
                    logger = (ILogger) Class.forName(loggerClass).newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create logger " + loggerClass, e);
                }
                loggers.put(loggerClass, logger);
            }
            return logger;
        }
        // If no class in the chain has a setting, the result is null, so callers must handle
        // having no logger.
        return null;
    }
}
