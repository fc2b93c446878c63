/*
 * Copies every result of a Jongo cursor into a new list, then closes the cursor.
 */
package com.zendenor.common.util.mongodb;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.jongo.MongoCursor;

/**
 * mongo的查询结果迭代器
 */
public class MongoCursorIterator {

	/**
	 * 将mongodb查询出来的MongoCursor迭代器转为列表并关闭游标
	 * 
	 * @param cursor
	 *            mongodb的游标
	 * @return
	 * @throws IOException
	 */
	public static <T> List<T> asList(MongoCursor<T> cursor) throws IOException {
		try {
			return Lists.newArrayList(cursor.iterator());
		} finally {
			// Reached even when iteration throws, so the cursor is never left open.
			cursor.close();
		}
	}

}
