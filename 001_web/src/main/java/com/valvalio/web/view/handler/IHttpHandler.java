/*
 * Contract for a request handler: it reports whether it answers an AJAX call or returns content,
 * gives the content type and charset, holds a request context set from outside, and checks
 * privileges by key.
 */
package com.valvalio.web.view.handler;

import com.valvalio.common.data.IVisit;
import com.valvalio.web.BaseContext;

public interface IHttpHandler {
	/**
	 * getType returns one of these two codes.
	 */
	public static final int TYPE_AJAX = 0;
	
	public static final int TYPE_CONTENT = 1;
	
	/**
	 * TYPE_AJAX | TYPE_CONTENT
	 * @return
	 */
	public int getType();
	
	public String getContentType();
	
	public String getCharset();
	
	public BaseContext getContext();
	
	public void setContext(BaseContext context);

	public IVisit getVisit();
	
	public String getContent();
	
	public boolean hasPriv(String key) throws Exception;
}
