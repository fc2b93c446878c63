/*
 * Static, application-wide slots for the Spring context, root path and properties.
 */
package com.zendenor.common;

import java.util.Properties;

import org.springframework.context.ApplicationContext;

public class Constants {
	public static ApplicationContext context;
	public static String appRootPath = null;
	public static Properties properties = null;
}
