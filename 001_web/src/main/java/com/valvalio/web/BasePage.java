package com.valvalio.web;

import com.valvalio.web.view.page.ProtectedPage;

/**
 * 应用页面基类：即 ProtectedPage
 */
public abstract class BasePage extends ProtectedPage {
}
