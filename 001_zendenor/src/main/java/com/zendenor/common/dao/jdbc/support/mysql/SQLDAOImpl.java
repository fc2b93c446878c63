/*
 * Runs paged MySQL queries and inserts for the shared DAO base class. Each paged findBySQL counts
 * the matching rows and returns an empty Page when there are none. Otherwise it moves a page
 * number that runs past the end back to the last page, then reads one page by adding a limit
 * clause through getPageSQL. The page holds either ordered column maps or objects of the given
 * class. executeSQL runs a statement and then reads the generated key on the same connection.
 */
package com.zendenor.common.dao.jdbc.support.mysql;

import com.zendenor.common.dao.jdbc.jdbctemplate.MyJdbcTemplate;
import com.zendenor.common.dao.jdbc.support.JdbcSQLDAO;
import com.zendenor.common.page.Page;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections.map.ListOrderedMap;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ParameterDisposer;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

public class SQLDAOImpl extends JdbcSQLDAO {

	public SQLDAOImpl() {
		super();
	}

	/**
	 * 分页查询
	 */
	@Override
	public Page findBySQL(String sql, Integer pageNumber, Object... objects)
			throws CannotGetJdbcConnectionException, SQLException, Exception {
		// This short form fills in Page.DEFAULT_PAGE_SIZE and passes on to the overload that takes
		// the page number first.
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
		// When re-encoding is turned on, the SQL's bytes in the application encoding are read back
		// as text in the database encoding, and that text is used for the row count.
		if(((MyJdbcTemplate) getJdbcTemplate()).isNEED_ENCODE()){
			_sql = new String(sql.getBytes(((MyJdbcTemplate) getJdbcTemplate()).getAPP_ENCODE()), ((MyJdbcTemplate) getJdbcTemplate()).getDB_ENCODE()); 
		}
		long totalCount = getTotalCount(_sql, objects);

		//查询记录集合为空
		if (totalCount <= 0) {
			return new Page();
		}

		long totalPageCount = getTotalPageCount(totalCount, pageSize);
		// A page number beyond the last page is replaced by the last page, so asking for page 9 of
		// a 3-page result returns page 3.
		if (pageNumber > totalPageCount) {
			pageNumber = Long.valueOf(totalPageCount).intValue();
		}
		int startIndex = Page.getStartOfPage(pageNumber, pageSize);
		
		String exeSql = getPageSQL(sql, startIndex, pageSize);
		List<ListOrderedMap> list = findListBySQL(exeSql, objects);
		return new Page(startIndex, totalCount, pageSize, list);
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
		if (pageNumber > totalPageCount) {
			pageNumber = Long.valueOf(totalPageCount).intValue();
		}
		int startIndex = Page.getStartOfPage(pageNumber, pageSize);

		String exeSql = getPageSQL(sql, startIndex, pageSize);
		List list = findListBySQL(exeSql, c, objects);
		return new Page(startIndex, totalCount, pageSize, list);
	}

	/***
	 * @param sql
	 * @return Integer 返回主键id
	 */
	@Override
	public Integer executeSQL(String sql, Object... objects)
			throws SQLException, Exception {
		
		if(((MyJdbcTemplate) getJdbcTemplate()).isNEED_ENCODE()){
			sql = new String(sql.getBytes(((MyJdbcTemplate) getJdbcTemplate()).getAPP_ENCODE()), ((MyJdbcTemplate) getJdbcTemplate()).getDB_ENCODE()); 
		}
		PreparedStatement p = null;
		ResultSet rs = null;
		Connection conn = null;
		int id = 0;
		try {
			// The statement and the last_insert_id() query must share this one connection, because
			// MySQL keeps the last generated id per connection.
			conn = this.getConnection();
			p = paserSQL(conn, sql, objects);
			p.executeUpdate();
			// The update statement is closed before p is reused for the id query, so the finally
			// block only has the second statement left to close.
			JdbcUtils.closeStatement(p);
			
			p = paserSQL(conn, "select last_insert_id()");
			rs = p.executeQuery();

			if (rs == null || (rs.isBeforeFirst() && rs.isAfterLast())) {
				throw new RuntimeException("no find last id");
			}
			rs.next();

			id = rs.getInt(1);

			return id;
		} finally {
			JdbcUtils.closeResultSet(rs);
			if (p instanceof ParameterDisposer) {
				((ParameterDisposer) p).cleanupParameters();
			}
			JdbcUtils.closeStatement(p);
			// DataSourceUtils releases the connection through Spring, which leaves it open when it
			// is bound to a running transaction.
			DataSourceUtils.releaseConnection(conn, this.getDataSource());
		}
	}

	@Override
	public String getPageSQL(String sql, int startIndex, int pageSize) {
		// With startIndex 40 and pageSize 20 this appends " limit 40,20 ", which skips 40 rows and
		// returns the next 20.
		return sql + " limit " + startIndex + "," + pageSize + " ";
	}

	@Override
	public int[] batchUpdate(String sql, BatchPreparedStatementSetter setter) {
		return getJdbcTemplate().batchUpdate(sql, setter);
	}
}
