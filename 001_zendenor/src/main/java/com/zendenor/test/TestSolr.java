/*
 * Reads the first line of a local text file as a query string and feeds QueryThread tasks for it
 * to ThreadPool; the base URL comes from the solr.url property.
 */
package com.zendenor.test;

import com.zendenor.common.util.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class TestSolr {
	public static void main(String[] args) {
	  
	  try {
		List<String> list = FileUtils.readLines(new File("d:/noxxfriend.txt"),"UTF-8");
		String url = list.get(0);
		// keeps submitting the same query without end
		while(true){
			ThreadPool.putTask(new QueryThread(System.getProperty("solr.url", "http://192.168.1.27:8080/solr/")+url));
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
		
	}
}
