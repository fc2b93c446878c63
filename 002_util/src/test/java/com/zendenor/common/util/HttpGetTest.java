/*
 * Exercises HttpGet against a local HttpServer on a free port. Its handlers echo the request,
 * serve Chinese pages in GBK and UTF-8 under a misleading ISO-8859-1 header, or answer after a
 * one-second delay. The checks cover how parameters land in the query for GET and in the form body
 * for POST and PUT. They also cover custom headers, raw entity bodies, charset re-decoding from
 * the page's meta tag, and the read timeout.
 */
package com.zendenor.common.util;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.StringEntity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpGetTest {
	static HttpServer server;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The echo reply joins method, raw query, body and the X-Test header with bars;
				// absent parts print as null or empty.
				String body = IOUtils.toString(ex.getRequestBody(), "UTF-8");
				String text = ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|" + body + "|"
						+ ex.getRequestHeaders().getFirst("X-Test");
				send(ex, "text/plain;charset=UTF-8", text.getBytes("UTF-8"));
			}
		});
		server.createContext("/gbk", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The header claims ISO-8859-1 while the bytes are GBK, so only the meta tag gives
				// the real charset.
				String page = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\" />中文";
				send(ex, "text/html;charset=ISO-8859-1", page.getBytes("GBK"));
			}
		});
		server.createContext("/utf8", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String page = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />中文网页";
				send(ex, "text/html;charset=ISO-8859-1", page.getBytes("UTF-8"));
			}
		});
		server.createContext("/slow", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				send(ex, "text/plain", "late".getBytes());
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Sets the exact body length before writing, then closes the stream to end the exchange.
	 */
	static void send(HttpExchange ex, String type, byte[] bytes) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void getPostPutWithParametersAndHeaders() throws Exception {
		HttpGet http = new HttpGet();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("q", "name:中");
		params.put("a", "1");
		// The URL already carries a=1, and with the map's q and a the query becomes a=1&q=...,
		// with a appearing once. The character 中 is UTF-8 percent-encoded as %E4%B8%AD.
		assertEquals("GET|a=1&q=name%3A%E4%B8%AD||null", http.getBodyToString(base + "/echo?a=1", "UTF-8", params, "GET"));
		// POST sends the map as a form body in insertion order, and the header map adds X-Test.
		assertEquals("POST|null|q=name%3A%E4%B8%AD&a=1|h",
				http.getBodyToString(base + "/echo", "UTF-8", params, "POST", false, Collections.singletonMap("X-Test", "h")));
		assertEquals("PUT|null|q=name%3A%E4%B8%AD&a=1|null", http.getBodyToString(base + "/echo", "UTF-8", params, "PUT"));
		// login posts its map the same way as getBodyToString.
		assertEquals("POST|null|a=1|null", http.login(base + "/echo", Collections.singletonMap("a", "1"), "POST", "UTF-8"));
	}

	@Test
	public void entityBodies() throws Exception {
		HttpGet http = new HttpGet();
		assertEquals("PUT|null|{\"k\":1}|h", http.getBodyToString(base + "/echo", "UTF-8", "PUT", false,
				new StringEntity("{\"k\":1}"), Collections.singletonMap("X-Test", "h")));
		assertEquals("POST|null|x|null", http.getBodyToString(base + "/echo", "UTF-8", "POST", false, new StringEntity("x")));
		try {
			// An entity body is rejected for GET with the message methodtype error!
			http.getBodyToString(base + "/echo", "UTF-8", "GET", false, new StringEntity("x"));
			fail();
		} catch (Exception e) {
			assertEquals("methodtype error!", e.getMessage());
		}
	}

	@Test
	public void htmlCharsetRedecodesBody() throws Exception {
		HttpGet http = new HttpGet(5000);
		// Without the re-decode flag the GBK bytes do not come out as 中文. With the flag, the meta
		// charset is used, for GBK and UTF-8 alike.
		assertFalse(http.getBodyToString(base + "/gbk", "UTF-8", null, "GET").endsWith("中文"));
		assertTrue(http.getBodyToString(base + "/gbk", "UTF-8", null, "GET", true).endsWith("中文"));
		assertTrue(http.getBodyToString(base + "/utf8", "UTF-8", null, "GET", true).endsWith("中文网页"));
	}

	@Test(expected = SocketTimeoutException.class)
	public void answerLaterThanTimeoutFails() throws Exception {
		// A 300 ms timeout against a one-second handler must surface as SocketTimeoutException.
		new HttpGet(300).getBodyToString(base + "/slow", "UTF-8", null, "GET");
	}
}
