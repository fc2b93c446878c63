/*
 * Starts the web application against a temporary directory laid out like a webapp root, with
 * config.properties under WEB-INF/classes and one FreeMarker template under WEB-INF/template. It
 * then checks what InitConfigListener leaves in Constants: the app root path, the loaded
 * properties, and the Spring context with its DAO and Mongo beans. Template merging is checked
 * against the same root. The listeners run once for the class, and Spring's context is closed
 * after all tests.
 */
package com.zendenor.common.listener;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Collections;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;

import com.zendenor.common.Constants;
import com.zendenor.common.dao.jdbc.jdbctemplate.MyJdbcTemplate;
import com.zendenor.common.dao.jdbc.support.mysql.SQLDAOImpl;
import com.zendenor.common.util.FreeMarkTemplateUtil;
import com.zendenor.common.util.mongodb.MongoTemplate;

public class WebStartTest {
	/**
	 * JUnit deletes the folder after the class, so the copied files never outlive the run.
	 */
	@ClassRule
	public static TemporaryFolder webapp = new TemporaryFolder();
	static ContextLoaderListener spring = new ContextLoaderListener();
	static ServletContextEvent event;

	/** 按 web.xml 的顺序启动：Spring 的 ContextLoaderListener，然后 InitConfigListener */
	@BeforeClass
	public static void start() throws Exception {
		File root = webapp.getRoot();
		FileUtils.copyURLToFile(WebStartTest.class.getResource("/config.properties"),
				new File(root, "WEB-INF/classes/config.properties"));
		FileUtils.write(new File(root, "WEB-INF/template/hello.ftl"), "Hello ${name}!", "UTF-8");
		// The FileSystemResourceLoader lets resource paths resolve against the temporary root on
		// disk.
		MockServletContext servletContext = new MockServletContext("file:" + root.getAbsolutePath(), new FileSystemResourceLoader());
		servletContext.addInitParameter("contextConfigLocation", "classpath:applicationContext.xml");
		event = new ServletContextEvent(servletContext);
		spring.contextInitialized(event);
		new InitConfigListener().contextInitialized(event);
	}

	@AfterClass
	public static void stop() {
		spring.contextDestroyed(event);
	}

	@Test
	public void listenerKeepsContextAndSettings() throws Exception {
		// Canonical paths are compared so that symlinked temp directories still match.
		assertEquals(webapp.getRoot().getCanonicalPath(), new File(Constants.appRootPath).getCanonicalPath());
		assertEquals("zendenor", Constants.properties.getProperty("jdbc.username"));
		SQLDAOImpl dao = (SQLDAOImpl) Constants.context.getBean("sqlDao");
		assertTrue(dao.getJdbcTemplate() instanceof MyJdbcTemplate);
		// The default configuration leaves charset conversion off.
		assertFalse(((MyJdbcTemplate) dao.getJdbcTemplate()).isNEED_ENCODE());
		assertNotNull(Constants.context.getBean("mongoTemplate", MongoTemplate.class));
	}

	@Test
	public void templatesComeFromAppRoot() {
		// hello.ftl renders from WEB-INF/template under the app root; a missing template yields
		// null rather than an exception.
		assertEquals("Hello 世界!", FreeMarkTemplateUtil.merge("hello.ftl", Collections.<String, Object>singletonMap("name", "世界")));
		assertNull(FreeMarkTemplateUtil.merge("missing.ftl", Collections.<String, Object>emptyMap()));
	}
}
