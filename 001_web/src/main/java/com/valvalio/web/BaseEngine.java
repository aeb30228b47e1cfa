/*
 * The application engine: Tapestry's base engine with nothing added.
 */
package com.valvalio.web;

/**
 * 应用引擎
 */
public class BaseEngine extends org.apache.tapestry.engine.BaseEngine {
    private static final long serialVersionUID = 1L;
}
