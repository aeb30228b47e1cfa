package com.valvalio.web.view.component;

/**
 * 默认的表单组件包装器
 */
public class DefaultComponentWraper {
}
