/*
 * Creates a wrapper by class name through its no-argument constructor. Any failure is rethrown as
 * IllegalStateException carrying the cause.
 */
package com.valvalio.web.view.component;

/**
 * 表单组件包装器工厂：实例化配置的包装器
 */
public class ComponentWraperFactory {
    public static Object create(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create component wraper " + className, e);
        }
    }
}
