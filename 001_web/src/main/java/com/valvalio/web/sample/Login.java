package com.valvalio.web.sample;

import com.valvalio.web.BasePage;
import com.valvalio.web.view.VisitManager;

import org.apache.tapestry.IRequestCycle;

/**
 * The sample application's login page: its listener marks the visit valid.
 */
public abstract class Login extends BasePage {
    public void login(IRequestCycle cycle) {
        VisitManager.getVisit().setValidate(true);
    }
}
