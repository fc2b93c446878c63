/*
 * Values are read back by zero-based index. getInt parses with Integer.parseInt, so non-numeric
 * text throws NumberFormatException.
 */
package com.zendenor.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 正则一次匹配中各分组的值，按顺序保存，下标从0开始
 */
public class ResultSet {
	private List<String> values = new ArrayList<String>();

	public void add(String value) {
		values.add(value);
	}

	public String getString(int index) {
		return values.get(index);
	}

	public int getInt(int index) {
		return Integer.parseInt(values.get(index));
	}
}
