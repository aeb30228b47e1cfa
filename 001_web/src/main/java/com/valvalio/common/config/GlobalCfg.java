/*
 * Reads a properties resource from the class path on first use and answers lookups by key. Each
 * lookup tries a JVM system property of that name first, then the loaded file, then the caller's
 * default. Because of that order, tests and launch options can override the file. cleanup drops
 * the instance, so the next lookup loads the resource again.
 */
package com.valvalio.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 全局配置：从类路径读取 global.properties
 */
public class GlobalCfg {
    private static final String CONFIG_FILE = "/global.properties";
    private static GlobalCfg instance;

    private final Properties props = new Properties();

    private GlobalCfg() {
        InputStream in = GlobalCfg.class.getResourceAsStream(CONFIG_FILE);
        if (in == null) {
            // A missing resource makes the first lookup fail instead of quietly falling back to
            // defaults.
            throw new IllegalStateException(CONFIG_FILE + " not found on the class path");
        }
        try {
            props.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
    }

    public static synchronized GlobalCfg getInstance() {
        if (instance == null) {
            instance = new GlobalCfg();
        }
        return instance;
    }

    /**
     * A JVM system property of the same name wins over the file.
     */
    public static String getProperty(String name, String defval) {
        return System.getProperty(name, getInstance().props.getProperty(name, defval));
    }

    public static String getCharset() {
        return getProperty("charset", "UTF-8");
    }

    public static String getReleaseNumber() {
        return getProperty("release.number", "");
    }

    public static int getFileMaxSize() {
        // A setting that is not a number makes parseInt throw NumberFormatException.
        return Integer.parseInt(getProperty("upload.file.maxsize", "1024"));
    }

    public static synchronized void cleanup() {
        instance = null;
    }
}
