/*
 * A Spring JdbcTemplate that also carries a conversion switch plus a database charset name and an
 * application charset name. This class only stores the three settings, and the DAO tests turn the
 * switch on to round-trip Chinese text.
 */
package com.zendenor.common.dao.jdbc.jdbctemplate;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 带编码转换设置的JdbcTemplate：NEED_ENCODE为true时，
 * 字符串在应用编码(APP_ENCODE)与数据库编码(DB_ENCODE)之间转换
 */
public class MyJdbcTemplate extends JdbcTemplate {
	/**
	 * False by default, so strings pass through unconverted until a caller sets it to true.
	 */
	private boolean NEED_ENCODE = false;
	private String DB_ENCODE;
	private String APP_ENCODE;

	public boolean isNEED_ENCODE() {
		return NEED_ENCODE;
	}

	public void setNEED_ENCODE(boolean nEED_ENCODE) {
		NEED_ENCODE = nEED_ENCODE;
	}

	public String getDB_ENCODE() {
		return DB_ENCODE;
	}

	public void setDB_ENCODE(String dB_ENCODE) {
		DB_ENCODE = dB_ENCODE;
	}

	public String getAPP_ENCODE() {
		return APP_ENCODE;
	}

	public void setAPP_ENCODE(String aPP_ENCODE) {
		APP_ENCODE = aPP_ENCODE;
	}
}
