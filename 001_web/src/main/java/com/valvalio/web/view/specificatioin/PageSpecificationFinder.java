/*
 * Scans the web application's directory once, when the class loads, and builds static lookup
 * tables from the files it finds. ".page" files are keyed by a dotted name and ".html" files by
 * absolute path. The static block finds the class-path root, takes its parent as CLASS_LOCATION
 * and that folder's parent as WEB_LOCATION, then walks it recursively, skipping resource folders.
 * Resolver delegates and ComponentResourceLocation query the tables by key. Entries are added only
 * during this initial scan, so files created later are not found.
 */
package com.valvalio.web.view.specificatioin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.tapestry.IResourceLocation;

/**
 * ClassName: PageSpecificationFinder
 * 
 * Description: 文件地址定位器,用于修正逻辑名称与实际路径之间的对应关系
 */
public class PageSpecificationFinder {
    private static final transient Logger log = Logger
                    .getLogger(PageSpecificationFinder.class);

    /**
     * Keyed by the dotted name from getComponentNameByPath, e.g. "examples.cust.Main".
     */
    private static Map<String, IResourceLocation> pages = new HashMap<String, IResourceLocation>(
                    1000);

    /**
     * Keyed by the HTML file's absolute path; each value points at the URL built by
     * getHtmlNameByPath.
     */
    private static Map<String, IResourceLocation> htmls = new HashMap<String, IResourceLocation>(
                    1000);

    private static Map<String, IResourceLocation> jwcs = new HashMap<String, IResourceLocation>(
                    1000);

    /**
     * Both stay null unless the directory checks in the static block succeed.
     */
    private static String CLASS_LOCATION;
    private static String WEB_LOCATION;

    private static String WEB_INF = "WEB-INF";
    private static String WEB_JCL = "jcl";
    private static String WEB_ECL = "ecl";
    private static String WEB_SCRIPTS = "scripts";
    private static String WEB_JS = "js";
    private static String WEB_CSS = "css";
    private static String WEB_IMAGE = "image";

    /**
     * Prefix placed before each HTML file's web-relative path to form its URL.
     */
    private static String WEB_ROOT = "jndi:/localhost/quickstart";
    static {
        // With classes at .../app/WEB-INF/classes, CLASS_LOCATION becomes .../app/WEB-INF and
        // WEB_LOCATION becomes .../app, which is then scanned.
        // The URL is turned into a URI first, so an encoded path ("%20" for a space) is decoded.
        File dir = new File(URI.create(PageSpecificationFinder.class.getResource("/").toString()));
        if(dir.exists() && dir.isDirectory()) {
            CLASS_LOCATION = dir.getParent();
        }
        File localPath = new File(CLASS_LOCATION);
        if(localPath.exists() && localPath.isDirectory()) {
            WEB_LOCATION = localPath.getParent();
        }
        // Runs the whole scan during class initialization, so any first use of this class pays for
        // the directory walk.
        init(WEB_LOCATION);
    }

    private PageSpecificationFinder() {
    }

    public static IResourceLocation getPageResourceLocation(String path) {
        return pages.get(path);
    }

    public static IResourceLocation getJwcResourceLocation(String path) {
        return jwcs.get(path);
    }

    public static IResourceLocation getHtmlResourceLocation(String path) {
        return htmls.get(path);
    }

    private static void init(String root) {
        findPageFile(root);
    }

    /**
     * 寻找页面文件
     * 
     * @param root
     */
    private static void findPageFile(String root) {
        File dir = new File(root);
        File[] files = dir.listFiles();
        // listFiles returns null when root does not denote a listable directory, and the walk then
        // stops for that branch without error.
        if(files == null) return;
        int count = files.length;
        for (int i = 0; i < count; i++) {
            String path = files[i].getAbsolutePath();
            // The folder's own name is compared, so "myjs" is scanned while "js" is skipped.
            String name = files[i].getName();
            // Excluded folders fall into the file branch below, where their names match neither
            // suffix, so nothing under them is read.
            boolean isWebDir = files[i].isDirectory()
                            && !name.equals(WEB_INF) && !name.equals(WEB_JCL)
                            && !name.equals(WEB_ECL) && !name.equals(WEB_SCRIPTS)
                            && !name.equals(WEB_IMAGE) && !name.equals(WEB_CSS)
                            && !name.equals(WEB_JS);

            if(isWebDir) { // - directory
                findPageFile(path);
            } else { // - file
                boolean isPage = name.endsWith(".page");
                boolean isHtml = name.endsWith(".html");

                if(isPage) {
                    String componentName = getComponentNameByPath(path);
                    try {
                        // toURI().toURL() gives a file URL pointing straight at the page file on
                        // disk.
                        pages.put(componentName,
                            new ComponentResourceLocation(path,
                                files[i].toURI().toURL()));
                    } catch (MalformedURLException e) {
                        // A malformed URL skips only that file; the stack trace is printed only
                        // when debug logging is on.
                        if(log.isDebugEnabled()) e.printStackTrace();
                    }
                } else if(isHtml) {
                    try {
                        // The HTML URL is built from WEB_ROOT and not from the file system: with
                        // WEB_LOCATION /app, /app/a/b.html gives WEB_ROOT + "/a/b.html", while the
                        // table key stays the absolute file path.
                        String htmlPath = getHtmlNameByPath(path);
                        System.out.println(">>>>" + htmlPath);
                        htmls.put(path, new ComponentResourceLocation(path,
                            new URL(htmlPath)));
                    } catch (MalformedURLException e) {
                        if(log.isDebugEnabled()) e.printStackTrace();
                    }
                }
            }
        }
    }

    private static String getComponentNameByPath(String path) {
        // Drops the web root, the separator after it and the 5-character ".page" suffix, then
        // turns the platform's file separators into dots. With root /app, /app/examples/cust/Main.page
        // becomes "examples.cust.Main".
        String pageName = path.substring(WEB_LOCATION.length() + 1, path.length()
                        - 5);
        return StringUtils.replace(pageName, File.separator, ".");
    }

    /**
     * 根据路径获取HTML资源路径
     * 
     * @param path
     * @return
     */
    private static String getHtmlNameByPath(String path) {
        // Keeps the leading separator and turns backslashes into slashes, so a Windows path also
        // forms a URL path.
        String htmlName = path.substring(WEB_LOCATION.length());
        return WEB_ROOT + StringUtils.replace(htmlName, "\\", "/");
    }

    /**
     * Running this class triggers the static scan; the object it builds holds no state of its own.
     */
    public static void main(String[] args) throws Exception {
        new PageSpecificationFinder();
    }
}
