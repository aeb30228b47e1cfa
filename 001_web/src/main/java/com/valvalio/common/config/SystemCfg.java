/*
 * Reads two switches once, at class load; only the exact text "true" turns one on.
 */
package com.valvalio.common.config;

/**
 * 系统开关：取自全局配置
 */
public class SystemCfg {
    public static boolean isErrorStackOff = "true".equals(GlobalCfg.getProperty("error.stack.off", "false"));
    public static boolean isPagePreloadOn = "true".equals(GlobalCfg.getProperty("page.preload", "false"));
}
