package com.valvalio.web.util;

import com.valvalio.common.config.GlobalCfg;

import javax.servlet.http.HttpServletRequest;

public class BaseUtil {
    public static String combineResourceFilePath(String path) {
        return combineResourceFilePath(path, false, false);
    }

    /**
     * An outer path stays as given; else the framework's (wade) or the application's resource
     * folder from config goes in front.
     */
    public static String combineResourceFilePath(String path, boolean wade, boolean outer) {
        if (outer) {
            return path;
        }
        return GlobalCfg.getProperty(wade ? "res.wade.path" : "res.app.path", "") + path;
    }

    /**
     * The first X-Forwarded-For entry, else the remote address.
     */
    public static String getClientIP(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (forwarded != null && forwarded.trim().length() > 0) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
