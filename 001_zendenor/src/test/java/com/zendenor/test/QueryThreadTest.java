/*
 * Starts a local HTTP server on a free port that records each request's method, raw path and raw
 * query. It then runs a QueryThread on a Solr-style URL and checks that the thread sent a GET to
 * that path, with the colon in q percent-encoded and wt kept.
 */
package com.zendenor.test;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class QueryThreadTest {

	@Test
	public void sendsTheQueryOfItsUrl() throws Exception {
		final BlockingQueue<String> seen = new ArrayBlockingQueue<String>(10);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " " + ex.getRequestURI().getRawQuery());
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		try {
			// run() is called directly, so the work happens in this thread.
			new QueryThread("http://127.0.0.1:" + server.getAddress().getPort() + "/solr/select?q=name:abc&wt=json").run();
			// Waits up to five seconds; a null result fails the next check.
			String request = seen.poll(5, TimeUnit.SECONDS);
			assertTrue(request, request.startsWith("GET /solr/select "));
			assertTrue(request, request.contains("q=name%3Aabc"));
			assertTrue(request, request.contains("wt=json"));
		} finally {
			server.stop(0);
		}
	}
}
