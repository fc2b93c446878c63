/*
 * Runs paged Oracle queries for the shared DAO base class. Each paged findBySQL counts the
 * matching rows and returns an empty Page when there are none. Otherwise it moves an out-of-range
 * page number back to the last page, then reads one page by wrapping the query in a rownum filter
 * built by getPageSQL. batchUpdate hands the statement and setter straight to the JdbcTemplate.
 */
package com.zendenor.common.dao.jdbc.support.oracle;

import com.zendenor.common.dao.jdbc.jdbctemplate.MyJdbcTemplate;
import com.zendenor.common.dao.jdbc.support.JdbcSQLDAO;
import com.zendenor.common.page.Page;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections.map.ListOrderedMap;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

public class SQLDAOImpl extends JdbcSQLDAO {
	
	

	public SQLDAOImpl() {
		super();
	}

	@Override
	public int[] batchUpdate(String sql, BatchPreparedStatementSetter setter) {
		return getJdbcTemplate().batchUpdate(sql, setter);
	}

	/**
	 * 分页查询
	 */
	@Override
	public Page findBySQL(String sql, Integer pageNumber, Object... objects)
			throws CannotGetJdbcConnectionException, SQLException, Exception {
		return findBySQL(pageNumber, Page.DEFAULT_PAGE_SIZE, sql, objects);
	}

	/**
	 * 分页查询
	 */
	@Override
	public Page findBySQL(Integer pageNumber, Integer pageSize, String sql,
			Object... objects) throws CannotGetJdbcConnectionException,
			SQLException, Exception {
		String _sql = sql;
		if(((MyJdbcTemplate) getJdbcTemplate()).isNEED_ENCODE()){
			// When re-encoding is turned on, the SQL bytes in the application encoding are decoded
			// with the database encoding before the rows are counted.
			_sql = new String(sql.getBytes(((MyJdbcTemplate) getJdbcTemplate()).getAPP_ENCODE()), ((MyJdbcTemplate) getJdbcTemplate()).getDB_ENCODE()); 
		}
		long totalCount = getTotalCount(_sql, objects);

		//查询记录集合为空
		if (totalCount <= 0) {
			return new Page();
		}

		long totalPageCount = getTotalPageCount(totalCount, pageSize);
		if (pageNumber > totalPageCount) {
			pageNumber = Long.valueOf(totalPageCount).intValue();
		}
		int startIndex = Page.getStartOfPage(pageNumber, pageSize);
		
		String exeSql = getPageSQL(sql, startIndex, pageSize);
		List<ListOrderedMap> list = findListBySQL(exeSql, objects);
		return new Page(startIndex, totalCount, pageSize, list);
	}

	@Override
	public String getPageSQL(String sql, int startIndex, int pageSize) {
		// Oracle has no limit clause, so rownum is taken over the inner query and filtered twice.
		// With startIndex 20 and pageSize 10, the middle query keeps rows 1 to 30 and the outer
		// one keeps rownum_ above 20, which gives rows 21 to 30. The added rownum_ column appears
		// in every returned row.
		return "select * " + " from (" + "select row_.*, rownum rownum_"
				+ " from (" + sql + ") row_" + " where rownum <= "
				+ (startIndex + pageSize) + ")" + " where rownum_ >"
				+ startIndex;
	}

	/**
	 * 分页查询
	 */
	@Override
	public Page findBySQL(String sql, Class c, Integer pageNumber,
			Object... objects) throws CannotGetJdbcConnectionException,
			SQLException, Exception {
		return findBySQL(sql, pageNumber, Page.DEFAULT_PAGE_SIZE, c, objects);
	}

	/**
	 * 分页查询
	 */
	@Override
	public Page findBySQL(String sql, Integer pageNumber, Integer pageSize,
			Class c, Object... objects)
			throws CannotGetJdbcConnectionException, SQLException, Exception {
		String _sql = sql;
		if(((MyJdbcTemplate) getJdbcTemplate()).isNEED_ENCODE()){
			_sql = new String(sql.getBytes(((MyJdbcTemplate) getJdbcTemplate()).getAPP_ENCODE()), ((MyJdbcTemplate) getJdbcTemplate()).getDB_ENCODE()); 
		}
		long totalCount = getTotalCount(_sql, objects);

		//查询记录集合为空
		if (totalCount <= 0) {
			return new Page();
		}

		long totalPageCount = getTotalPageCount(totalCount, pageSize);
		// This uses the same clamping as the map-based overload: a page number past the last page
		// becomes the last page.
		if (pageNumber > totalPageCount) {
			pageNumber = Long.valueOf(totalPageCount).intValue();
		}
		int startIndex = Page.getStartOfPage(pageNumber, pageSize);

		String exeSql = getPageSQL(sql, startIndex, pageSize);
		List list = findListBySQL(exeSql, c, objects);
		return new Page(startIndex, totalCount, pageSize, list);
	}

}
