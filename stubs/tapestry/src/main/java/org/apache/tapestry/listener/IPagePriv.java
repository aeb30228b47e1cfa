// Stand-in for the vendor's Tapestry build: a privilege checker, implemented by the application.
package org.apache.tapestry.listener;

public interface IPagePriv {
    public boolean check(String clazz, String method);
}
