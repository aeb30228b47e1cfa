/*
 * Template source delegate that Tapestry can consult for a component's HTML template. findTemplate
 * returns null for every component and locale, so this delegate supplies no template.
 */
package com.valvalio.web.view.specificatioin;

import java.util.Locale;

import org.apache.tapestry.IComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.ITemplateSourceDelegate;
import org.apache.tapestry.parse.ComponentTemplate;

/**
 * ClassName: PageTemplateResolverDelegate
 * 
 * Description: 页面模版分析代理,用于定位页面的HTML模版文件
 */
public class PageTemplateResolverDelegate implements ITemplateSourceDelegate {

    public PageTemplateResolverDelegate() {
        super();
    }

    /* (non-Javadoc)
     * @see org.apache.tapestry.engine.ITemplateSourceDelegate#findTemplate(org.apache.tapestry.IRequestCycle, org.apache.tapestry.IComponent, java.util.Locale)
     */
    public ComponentTemplate findTemplate(IRequestCycle cycle, IComponent component, Locale locale) {
        return null;
    }
    
}
