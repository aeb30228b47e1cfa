/*
 * Tapestry resolver delegate that answers page lookups from the table PageSpecificationFinder
 * built at startup. It returns null for every component lookup.
 */
package com.valvalio.web.view.specificatioin;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.INamespace;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.resolver.ISpecificationResolverDelegate;
import org.apache.tapestry.spec.IComponentSpecification;

/**
 * ClassName: PageSpecificationResolverDelegate
 * 
 * Description: 页面规格解析代理,用于分析页面路径
 */
public class PageSpecificationResolverDelegate implements ISpecificationResolverDelegate {

  @Override
  public IComponentSpecification findComponentSpecification(IRequestCycle cycle,
      INamespace namespace, String path) {
    return null;
  }

  @Override
  public IComponentSpecification findPageSpecification(IRequestCycle cycle,
      INamespace namespace, String path) {

    // The requested path must match the finder's key exactly, i.e. a dotted name such as
    // "examples.cust.Main". With no match, null leaves the page unresolved by this delegate.
    IResourceLocation location = PageSpecificationFinder
        .getPageResourceLocation(path);

    if (location != null) {

      return cycle.getEngine().getSpecificationSource()
          .getPageSpecification(location);
    }
    return null;
  }

  public static String getPageRealPath(String path) {
    // Turns dots into slashes, so "examples.cust.CustFlowMain" becomes
    // "examples/cust/CustFlowMain".
    return StringUtils.replace(path, ".", "/");
  }

  public static void main(String[] args) {
    String page = "examples.cust.CustFlowMain";
    PageSpecificationFinder.getPageResourceLocation(getPageRealPath(page));
  }
}
