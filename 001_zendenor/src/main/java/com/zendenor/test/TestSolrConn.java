/*
 * main only calls System.currentTimeMillis and discards the result.
 */
package com.zendenor.test;

public class TestSolrConn {

	public static void main(String[] args) {
		
		System.currentTimeMillis();
		
	}
}
