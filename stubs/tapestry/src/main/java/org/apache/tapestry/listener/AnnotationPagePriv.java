// Stand-in for the vendor's Tapestry build: names the privilege checker of a handler class.
package org.apache.tapestry.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AnnotationPagePriv {
    Class<? extends IPagePriv> pagePriv();
}
