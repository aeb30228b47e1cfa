/*
 * Tapestry page with an empty render hook that exposes the current time as text.
 */
package org.welvelix.portlet.tapestry;

import java.util.Date;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.html.BasePage;

public class View extends BasePage {
	public void pageBeginRender(PageEvent event) {
	}

	/**
	 * Each call builds a new Date, so repeated reads can differ.
	 */
	public String getExoDate() {
		return new Date().toString();
	}
}
