/*
 * At web-app startup, fills the static fields of Constants with the deployment root path, the
 * Spring application context and the settings read from WEB-INF/classes/config.properties. It then
 * records an IPv4 address of this host in the static ipAddr. Code that reads these statics depends
 * on this listener having run first.
 */
package com.zendenor.common.listener;

import com.zendenor.common.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class InitConfigListener implements ServletContextListener {
	private static final Logger LOGGER = Logger
			.getLogger(InitConfigListener.class);
	
	public static String ipAddr = null;
	

	@Override
	public void contextDestroyed(ServletContextEvent sce) {

	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		Constants.appRootPath = sce.getServletContext().getRealPath("/");
		ApplicationContext context = WebApplicationContextUtils
				.getWebApplicationContext(sce.getServletContext());
		Constants.context = context;
		// This runs after appRootPath is set because the properties file is found relative to it.
		// A read failure leaves Constants.properties null.
		Constants.properties = loadProperties(Constants.appRootPath);

		// keep the last non-loopback IPv4 address of this host
		Enumeration<NetworkInterface> e = null;
		try {
			e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface nf = e.nextElement();
				Enumeration<InetAddress> ips = nf.getInetAddresses();
				while (ips.hasMoreElements()) {
					InetAddress ip = ips.nextElement();
					if (!ip.isLoopbackAddress()) {
						// Addresses containing a colon are IPv6 and are skipped. Each later match
						// overwrites ipAddr, so the last one found is kept, and ipAddr stays null
						// if there is none.
						if (ip.getHostAddress().indexOf(":") == -1) {
							ipAddr = ip.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException e1) {
			e1.printStackTrace();
		} 
	}
	
	public Properties loadProperties(String appRootPath) {
		
		Properties p = new Properties();
		try {
			InputStream is = FileUtils.openInputStream(new File(appRootPath
					+ "/WEB-INF/classes/config.properties"));
			p.load(is);
			return p;
		} catch (IOException e) {
			LOGGER.error("", e);
		}

		return null;
	}

}
