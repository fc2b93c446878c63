/*
 * Opens a JDBC connection through DriverManager from the jdbc.url, jdbc.username and jdbc.password
 * system properties. On SQLException it prints the stack trace and returns null.
 */
package com.zendenor.common.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 按系统属性 jdbc.url、jdbc.username、jdbc.password 取得数据库连接
 */
public class ConnectionDB {

	public static Connection getConnection() {
		Connection con = null;
		try {
			con = DriverManager.getConnection(System.getProperty("jdbc.url"),
					System.getProperty("jdbc.username"), System.getProperty("jdbc.password"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return con;
	}
}
