/*
 * Reads the upload settings from the request parameters, replaces missing or out-of-range values
 * with defaults, and passes them to the page as one map through setInfo, so the page can render
 * its upload control from that map. It takes the Tapestry request cycle like a listener method,
 * and every value stays a string.
 */
package com.valvalio.web.view.component.upload;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.BasePage;

import org.apache.tapestry.IRequestCycle;

public abstract class UploadPage extends BasePage {
	public abstract void setInfo(IData info);
	
	public void initialUpload(IRequestCycle cycle) throws Exception {
		String uploadField = getContext().getParameter("uploadField", "");
		String ftpSite = getContext().getParameter("ftpSite", "");
		String fileData = getContext().getParameter("fileData", "");
		String filePath = getContext().getParameter("filePath", "");
		String fileSize = getContext().getParameter("fileSize", "");
		String fileLimit = getContext().getParameter("fileLimit", "");
		String fileDelete = getContext().getParameter("fileDelete", "true");
		String fileTypes = getContext().getParameter("fileTypes", "");
		String fileTypesDesc = getContext().getParameter("fileTypesDesc", "");
		String afterAction = getContext().getParameter("afterAction", "");
		
		// The upper bound for fileSize comes from the global configuration.
		int maxSize = GlobalCfg.getFileMaxSize();
		// File Size check
		try {
			// A missing value arrives as "" and fails to parse, as does a number beyond int range,
			// so both fall to maxSize; with maxSize 1024, "0" and "2048" become "1024" while "500"
			// stays.
			int size = Integer.parseInt(fileSize);
			if(size <= 0 || size > maxSize) fileSize = String.valueOf(maxSize);
		} catch(Exception e) {
			fileSize = String.valueOf(maxSize);
		}
		// Limit check
		try {
			// This only checks that the value parses and does not bound the number, so "-5" is
			// kept while "" or "abc" becomes "30".
			Integer.parseInt(fileLimit);
		} catch(Exception e) {
			fileLimit = "30";
		}
		
		// Any value other than exactly "true" or "false" (case counts) falls back to "true", which
		// is also the default when the parameter is absent.
		if(!fileDelete.equals("true") && !fileDelete.equals("false")) fileDelete = "true";
		fileTypes = "".equals(fileTypes) ? "*.*" : fileTypes;
		fileTypesDesc = "".equals(fileTypesDesc) ? "All Files" : fileTypesDesc;
		
		IData info = new DataMap();
		info.put("uploadField", uploadField);
		info.put("fileData", fileData);
		info.put("filePath", filePath);
		info.put("ftpSite", ftpSite);
		info.put("fileSize", fileSize);
		info.put("fileDelete", fileDelete);
		info.put("fileLimit", fileLimit);
		info.put("fileTypes", fileTypes);
		info.put("fileTypesDesc", fileTypesDesc);
		info.put("afterAction", afterAction);
		
		setInfo(info);
	}
}
