/*
 * Exposes five log4j loggers as static fields, each fetched once by a fixed category name when the
 * class loads. Log4j configuration routes each category to its appenders by that name, and
 * Logger.getLogger returns the same logger for the same name.
 */
package com.zendenor.common.util;

import org.apache.log4j.Logger;

/**
 * 系统在log4j中的定义名称
 */
public class Log4jUtil {

	private final static String SQL_LOG = "sql";
	private final static String ERROR_LOG = "error";
	private final static String INFO_LOG = "info";
	private final static String EMAIL_LOG = "email";
	private final static String RELEASE_FRIEND_LOG = "releasefriend";
	
	
	public static Logger SQLLogger = Logger.getLogger(SQL_LOG);
	public static Logger ErrorLogger = Logger.getLogger(ERROR_LOG);
	public static Logger InfoLogger = Logger.getLogger(INFO_LOG);
	public static Logger EmailLogger = Logger.getLogger(EMAIL_LOG);
	public static Logger ReleaseFriendLogger = Logger.getLogger(RELEASE_FRIEND_LOG);
	
}
