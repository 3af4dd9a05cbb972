/*
 * Label holding a message and a detail text, which is empty when omitted; report logs both as a
 * warning.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.ProjectLogger;

public class ReportedException extends Label  {
	private final String detail;
	public ReportedException(String message, String detail) {
		super(message);
		this.detail = detail;
	}
	public ReportedException(String message) {
		super(message);
		this.detail = "";
	}
	
	public void report() {
		ProjectLogger.warning(245, new Object[] { getText(), detail });
	}
}
