/*
 * Checks three parts of BaseController: the flag and data map it builds for responses, the
 * per-request condition store that keeps only the ten newest entries, and the properties it reads
 * from the classpath.
 */
package com.zendenor.common.base;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class BaseControllerTest {
	BaseController controller = new BaseController();

	@Test
	public void returnMap() {
		Map<String, Object> map = controller.parseReturnMap(true, "rows");
		assertEquals(Boolean.TRUE, map.get("flag"));
		assertEquals("rows", map.get("data"));
	}

	@Test
	public void conditionsKeepTheLastTen() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertNull(controller.getCondition("c0", request));
		// Eleven puts, c0 to c10, push out c0, so c1 to c10 remain.
		for (int i = 0; i < 11; i++) {
			controller.putCondition("c" + i, i, request);
		}
		assertNull(controller.getCondition("c0", request));
		assertEquals(1, controller.getCondition("c1", request));
		assertEquals(10, controller.getCondition("c10", request));
	}

	@Test
	public void propertiesFromClasspath() {
		assertEquals("127.0.0.1", controller.getProperties().getProperty("mongo.host"));
	}
}
