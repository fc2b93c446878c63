/*
 * Runnable that splits its URL at "?" into a base and key=value pairs and sends them as a GET,
 * ignoring the response.
 */
package com.zendenor.test;

import com.zendenor.common.util.HttpGet;

import java.util.HashMap;
import java.util.Map;

class QueryThread implements Runnable {
	private String url;

	public QueryThread(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		try {
			HttpGet httpget = new HttpGet(20000);
			// Splitting needs a "?" in the URL and "=" in each pair; otherwise an index exception
			// ends the run.
			String[] ps = url.split("\\?")[1].split("&");
			String u = url.split("\\?")[0];
			Map map = new HashMap();
			for (String str : ps) {
				String[] pp = str.split("=");
				map.put(pp[0], pp[1]);
			}
			httpget.getBodyToString(u, "UTF-8", map, "GET");
		} catch (Exception e) {
			// failed requests are ignored
		}
	}

}
