/*
 * Tapestry resource location fixed to the URL given at construction. Relative lookups are answered
 * from PageSpecificationFinder's HTML table instead of being resolved against this location.
 */
package com.valvalio.web.view.specificatioin;

import java.net.URL;
import java.util.Locale;

import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.resource.AbstractResourceLocation;

/**
 * ComponentResourceLocation
 * 
 * 文件地址定位IResourceLocation对象
 */
public class ComponentResourceLocation extends AbstractResourceLocation {

  private URL url;

  protected ComponentResourceLocation(String name, URL url) {
    super(name);
    this.url = url;
  }

  /**
   * Returns null for every locale, so no localized variant is offered.
   */
  public IResourceLocation getLocalization(Locale locale) {
    return null;
  }

  public void setResourceURL(URL url){
    this.url = url;
  }
  public URL getResourceURL() {
    return url;
  }

  @Override
  protected IResourceLocation buildNewResourceLocation(String name) {
    // The name is used unchanged as the key into the HTML table, which PageSpecificationFinder
    // fills keyed by absolute file path.
    return PageSpecificationFinder
        .getHtmlResourceLocation(name);
  }
}
