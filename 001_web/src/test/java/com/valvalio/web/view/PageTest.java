/*
 * Tests page behaviour of the web module. It checks how ProtectedPage rewrites the script paths it
 * is given and which log level its error method uses. It also checks how PageSpecificationFinder
 * maps dotted page names to .page files under the web root, including a root whose path has a
 * space, which the last test reaches through a separate copy of the finder in its own class
 * loader.
 */
package com.valvalio.web.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvalio.web.view.page.AbstractPage;
import com.valvalio.web.view.page.ProtectedPage;
import com.valvalio.web.view.specificatioin.PageSpecificationFinder;
import com.valvalio.web.view.specificatioin.PageSpecificationResolverDelegate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.tapestry.IResourceLocation;
import org.junit.Test;

public class PageTest {
    @Test
    public void resourcesAreHandedOnWithTheirFolder() {
        ProtectedPage page = new ProtectedPage() {
        };
        page.addResAfterBodyBegin("a.js");
        page.addResAfterBodyBegin("http://cdn/b.js", true);
        page.addResAfterBodyBegin("c.js", true, false);
        page.addResAfterBodyBegin("");
        page.addResBeforeBodyEnd("true,true,d.js");
        page.addResBeforeBodyEnd("e.js", false);
        page.addResBeforeBodyEnd("f.js", true, false);
        // Traced: bare a.js gets /res/, b.js flagged outer stays as given, c.js with wade true and
        // outer false gets /wade/, and the empty path leaves no entry.
        assertEquals("[/res/a.js, http://cdn/b.js, /wade/c.js]", page.getResAfterBodyBegin().toString());
        // The flags can also lead the string: "true,true,d.js" comes back as plain d.js.
        assertEquals("[d.js, /res/e.js, /wade/f.js]", page.getResBeforeBodyEnd().toString());
    }

    @Test
    public void errorsAreLoggedAtTheUsualLevel() {
        final List<String> logged = new ArrayList<String>();
        Logger.getLogger(AbstractPage.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                logged.add(event.getLevel() + " " + event.getMessage());
            }

            public boolean requiresLayout() {
                return false;
            }

            public void close() {
            }
        });
        new ProtectedPage() {
        }.error("disk full");
        assertEquals("[ERROR disk full]", logged.toString());
    }

    @Test
    public void finderScansTheWebRootForPagesAndTemplates() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The finally restores System.out even if main throws, so later tests still print to the
        // console.
        System.setOut(new PrintStream(printed, true));
        try {
            PageSpecificationResolverDelegate.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains(">>>>jndi:/localhost/quickstart/src/main/webapp/component/upload/Upload.html"));
        String page = "src.main.webapp.component.upload.Upload";
        // The dotted name becomes src/main/webapp/component/upload/Upload.page resolved against
        // the working directory, so the test must run from the module folder.
        assertEquals(new File(page.replace('.', '/') + ".page").getAbsolutePath(), PageSpecificationFinder.getPageResourceLocation(page).getPath());
        assertNotNull(PageSpecificationFinder.getPageResourceLocation("target.test-classes.nodejs.Sample"));
        assertNull(PageSpecificationFinder.getPageResourceLocation("src.main.webapp.WEB-INF.Home"));
    }

    @Test
    public void finderScansAWebRootWhosePathHasASpace() throws Exception {
        File classes = new File("target/web root/WEB-INF/classes");
        classes.mkdirs();
        new File("target/web root/Spaced.page").createNewFile();
        // With a null parent only bootstrap classes are shared, so the finder and its libraries
        // are defined anew, with the spaced classes folder first on the path.
        URL[] path = {classes.toURI().toURL(), location(PageSpecificationFinder.class), location(StringUtils.class),
            location(Logger.class), location(IResourceLocation.class)};
        // Makes log4j load through its own loader instead of the thread's context loader, which
        // belongs to the test class path.
        System.setProperty("log4j.ignoreTCL", "true");
        try (URLClassLoader loader = new URLClassLoader(path, null)) {
            Class<?> finder = loader.loadClass(PageSpecificationFinder.class.getName());
            assertNotNull(finder.getMethod("getPageResourceLocation", String.class).invoke(null, "Spaced"));
        }
    }

    private static URL location(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }
}
