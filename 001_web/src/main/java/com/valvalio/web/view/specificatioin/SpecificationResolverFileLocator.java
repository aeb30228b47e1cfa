/*
 * Finds a named resource by trying this folder first and then each subfolder in turn, depth-first,
 * returning the first hit. Each locator pairs a Tapestry resource location with the matching real
 * directory. The real directory is listed only to discover subfolders, while existence is tested
 * through the resource location's URL. Found locations and child locators are cached per instance;
 * misses are not cached and are searched again on each call.
 */
package com.valvalio.web.view.specificatioin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tapestry.IResourceLocation;

/**
 * ClassName: SpecificationResolverFileLocator
 * 
 * Description: 用于定位指定页面的基本类
 */
public class SpecificationResolverFileLocator{
    private IResourceLocation location;

    private File realRoot;

    /**
     * Holds only successful lookups, keyed by the expected name.
     */
    private Map<String, IResourceLocation> locations = new HashMap<String, IResourceLocation>();

    private List<SpecificationResolverFileLocator> children = new ArrayList<SpecificationResolverFileLocator>();

    /**
     * Subfolders are listed on first need, so a search satisfied in this folder never lists the
     * directory, and folders created after listing are not seen.
     */
    private boolean childrenLoaded = false;

    public SpecificationResolverFileLocator(IResourceLocation location, String realRootFolder){
        realRoot = new File(realRootFolder);
        this.location = location;
    }

    public IResourceLocation resolveLocation(String expectedName){
        IResourceLocation location = resolveThisFolderLocation(expectedName);

        // Subfolders are tried only when this folder misses. The first match in listing order
        // wins, and File.listFiles promises no particular order.
        if (location == null)
            location = resolveChildFolderLocation(expectedName);

        return location;
    }

    /**
     * 在当前目录中查找资源,找到后缓存
     * 
     * @param expectedName
     * @return
     */
    private IResourceLocation resolveThisFolderLocation(String expectedName){
        IResourceLocation location = locations.get(expectedName);

        if (location == null){
            // With location path "/" and name "a/b/Main.page", this asks for "/a/b/Main.page".
            location = this.location.getRelativeLocation(this.location
                    .getPath()
                    + expectedName);
            // A null URL means the resource does not exist; null is returned and nothing is
            // cached.
            if (location.getResourceURL() == null)
                return null;
            locations.put(expectedName, location);
        }
        return location;
    }

    /**
     * 在子目录中递归查找资源
     * 
     * @param expectedName
     * @return
     */
    private IResourceLocation resolveChildFolderLocation(String expectedName){
        List<SpecificationResolverFileLocator> children = getChildFolderLocators();
        Iterator<SpecificationResolverFileLocator> iterator = children
                .iterator();

        while (iterator.hasNext()){
            SpecificationResolverFileLocator child = iterator
                    .next();
            IResourceLocation location = child
                    .resolveLocation(expectedName);

            if (location != null)
                return location;
        }

        return null;
    }

    private List<SpecificationResolverFileLocator> getChildFolderLocators(){
        if (!childrenLoaded){
            loadChildFolderLocators();
            // Set after loading, so a later call reuses the same child list without listing the
            // directory again.
            childrenLoaded = true;
        }
        return children;
    }

    private void loadChildFolderLocators(){
        File file = realRoot;
        if (file.isDirectory()){
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++){
                File f = files[i];
                // Folders named "classes" or "lib" are skipped at every level. Each child's
                // resource location is this one plus "name/", and its real folder is this path
                // plus "/name".
                if (f.isDirectory() && !f.getName().equals("classes") && !f.getName().equals("lib")){
                    SpecificationResolverFileLocator child = new SpecificationResolverFileLocator(
                            location.getRelativeLocation(f.getName()
                                    + '/'), file.getAbsolutePath() + "/"
                                    + f.getName());
                    children.add(child);
                }
            }
        }

    }

    @Override
    public String toString(){
        return "RecursiveFileLocator { " + location + " }";
    }
}
