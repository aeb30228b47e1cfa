/*
 * Resolves page and component specifications by searching the web application's folders on disk.
 * The first lookup initializes it from the request cycle: a locator rooted at the application
 * root, whose real folder is the servlet context root plus the folder of that first name, and the
 * engine's specification source. Later lookups reuse that state, turning a dotted page name into a
 * ".page" path or appending ".jwc" to a component type, and ask the locator. The source builds a
 * specification from any location found; otherwise null is returned.
 */
package com.valvalio.web.view.specificatioin;

import org.apache.tapestry.INamespace;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.engine.ISpecificationSource;
import org.apache.tapestry.resolver.ISpecificationResolverDelegate;
import org.apache.tapestry.spec.IComponentSpecification;

/**
 * ClassName: SpecificationResolverDelegate
 * 
 * Description: 页面与组件定位解析类,将页面的逻辑名称修正为实际的文件路径
 */
public class SpecificationResolverDelegate implements ISpecificationResolverDelegate{
    /**
     * Set together with locator by initialize and null before the first lookup.
     */
    private ISpecificationSource specificationSource;

    private SpecificationResolverFileLocator locator;

    /**
     * Only initialize sets this, and nothing sets it back to false, so the real folder derived
     * from the first name ever looked up serves every later call.
     */
    private boolean initialized;

    private String folder;

    private String realRootFolder;

    /**
     * @param folder The folder to set.
     */
    public void setFolder(String folder){
        this.folder = folder;
    }
    
    /**
     * @return Returns the folder.
     */
    public String getFolder(){
        return folder;
    }
    
    private void initialize(IRequestCycle cycle, String name){
        IResourceLocation rootLocation = Tapestry
                .getApplicationRootLocation(cycle);
        // Re-bases the location to "/" so the locator's relative lookups start at the application
        // root.
        rootLocation = rootLocation.getRelativeLocation("/");

        // 系统的根目录
        realRootFolder = cycle.getRequestContext().getServlet()
            .getServletContext().getRealPath("/") + getPagePath(name);
        locator = new SpecificationResolverFileLocator(rootLocation,
            realRootFolder);
        specificationSource = cycle.getEngine().getSpecificationSource();
        initialized = true;
    }
    
    /* (non-Javadoc)
     * @see org.apache.tapestry.resolver.ISpecificationResolverDelegate#findPageSpecification(org.apache.tapestry.IRequestCycle, org.apache.tapestry.INamespace, java.lang.String)
     */
    public IComponentSpecification findPageSpecification(IRequestCycle cycle, INamespace namespace , String name){
        if (!initialized)
            initialize(cycle, name);
        // Dots become slashes before the suffix is added, so "examples.cust.Main" is looked up as
        // "examples/cust/Main.page".
        IResourceLocation location = locator.resolveLocation(name.replaceAll("\\.","/") + ".page");
        if (location != null)
            return specificationSource.getPageSpecification(location);

        return null;        
    }
    
    /* (non-Javadoc)
     * @see org.apache.tapestry.resolver.ISpecificationResolverDelegate#findComponentSpecification(org.apache.tapestry.IRequestCycle, org.apache.tapestry.INamespace, java.lang.String)
     */
    public IComponentSpecification findComponentSpecification(IRequestCycle cycle, INamespace namespace, String type){

        if (!initialized)
            initialize(cycle, type);
        // The type is used as given, with no dot conversion, so "Border" is looked up as
        // "Border.jwc".
        IResourceLocation location = locator.resolveLocation(type + ".jwc");

        if (location != null)
            return specificationSource.getComponentSpecification(location);

        return null;
    }

    /**
     * Returns the folder of a dotted name: "a.b.Page" gives "/a/b/", "Page.x.Page" gives
     * "/Page/x/", and a single-part name gives "/".
     */
    public String getPagePath(String name){
        String parts[] = name.split("\\.");
        String path="/";
        if (parts.length>1){
            path = "/" +name.substring(0, name.lastIndexOf('.') + 1).replaceAll("\\.","/");
        }
        return  path;
    }
}
