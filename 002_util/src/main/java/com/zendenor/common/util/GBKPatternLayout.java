/*
 * Log4j pattern layout that reports text/log with a UTF-8 charset.
 */
package com.zendenor.common.util;

import org.apache.log4j.PatternLayout;

public class GBKPatternLayout extends PatternLayout{
	
	public String getContentType()
	{
		return "text/log;charset=UTF-8";
	}
}
