/*
 * Holds one page of query results together with its start offset, total record count and page
 * size, and derives the current page number and the page count from them.
 */
package com.zendenor.common.page;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页对象，包含当前页数据及分页信息
 */
public class Page<T> {
	public static final int DEFAULT_PAGE_SIZE = 20;

	private int start;
	private long totalCount;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private List<T> result;

	/**
	 * 空页
	 */
	public Page() {
		this(0, 0, DEFAULT_PAGE_SIZE, new ArrayList<T>());
	}

	/**
	 * @param start 本页第一条记录在结果集中的位置,从0开始
	 * @param totalCount 总记录数
	 * @param pageSize 每页条数
	 * @param result 本页数据
	 */
	public Page(int start, long totalCount, int pageSize, List<T> result) {
		this.start = start;
		this.totalCount = totalCount;
		this.pageSize = pageSize;
		this.result = result;
	}

	/**
	 * 根据页码和每页条数得到该页第一条记录的位置,页码从1开始
	 */
	public static int getStartOfPage(int pageNo, int pageSize) {
		// Page 3 of size 20 starts at offset 40.
		return (pageNo - 1) * pageSize;
	}

	public List<T> getResult() {
		return result;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public long getCurrentPageNo() {
		// Start 40 at size 20 gives page 40 / 20 + 1 = 3; a page size of 0 throws
		// ArithmeticException.
		return start / pageSize + 1;
	}

	public long getTotalPageCount() {
		// Ceiling division: 41 records at 20 per page give (41 + 19) / 20 = 3 pages, and 0 records
		// give 0 pages.
		return (totalCount + pageSize - 1) / pageSize;
	}
}
