/*
 * Holds one eagerly created shared instance that getInstance hands out.
 */
package com.valvalio.common.config;

/**
 * 代码配置
 */
public class CodeCfg {
    private static final CodeCfg instance = new CodeCfg();

    public static CodeCfg getInstance() {
        return instance;
    }
}
