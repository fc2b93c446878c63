/*
 * Builds the Oracle SQLDAOImpl by hand on a DriverManagerDataSource, with both charsets set to
 * UTF-8 and conversion left off. An in-memory H2 table of five friends, ids 1 to 5 named f1 to f5,
 * backs the paging checks and the metadata printing tools. A PostgreSQL function that opens a
 * refcursor backs the cursor procedure check, which runs inside a transaction.
 */
package com.zendenor.common.dao.jdbc.support.oracle;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.zendenor.common.dao.jdbc.jdbctemplate.MyJdbcTemplate;
import com.zendenor.common.page.Page;
import com.zendenor.test.DBMetaDataToInsertSqlForOracle;
import com.zendenor.test.TestDBMetaData;

/** 替身：H2 的 Oracle 模式运行 rownum 分页和元数据工具；PostgreSQL 运行返回游标的存储过程 */
public class SQLDAOImplTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes. The
	 * table made by h2() is then still there for the tools that connect again.
	 */
	static final String H2 = "jdbc:h2:mem:oracle;MODE=Oracle;DB_CLOSE_DELAY=-1";

	public static class Friend {
		private Long id;
		private String friendName;
		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getFriendName() { return friendName; }
		public void setFriendName(String friendName) { this.friendName = friendName; }
	}

	/**
	 * Wires a fresh MyJdbcTemplate into a new DAO. Each call makes its own template, so settings
	 * never leak between tests.
	 */
	static SQLDAOImpl dao(DriverManagerDataSource dataSource) {
		MyJdbcTemplate jdbc = new MyJdbcTemplate();
		jdbc.setDataSource(dataSource);
		jdbc.setDB_ENCODE("UTF-8");
		jdbc.setAPP_ENCODE("UTF-8");
		SQLDAOImpl dao = new SQLDAOImpl();
		dao.setJdbcTemplate(jdbc);
		return dao;
	}

	static SQLDAOImpl h2() {
		// Recreates the table each time, so tests can run in any order and still see exactly five
		// rows.
		SQLDAOImpl dao = dao(new DriverManagerDataSource(H2, "sa", ""));
		dao.getJdbcTemplate().execute("drop table if exists zp_original_friend");
		dao.getJdbcTemplate().execute("create table zp_original_friend (id number(10) primary key, "
				+ "friend_name varchar2(50), addr_2 char(1), add_date date)");
		for (int i = 1; i <= 5; i++) {
			dao.getJdbcTemplate().update("insert into zp_original_friend(id, friend_name) values(?, ?)", i, "f" + i);
		}
		return dao;
	}

	@Test
	public void rownumPaging() throws Exception {
		SQLDAOImpl dao = h2();
		String sql = "select * from zp_original_friend where id > ? order by id";
		// Page 2 of size 2 with id > 0 gives total 5 and rows f3 and f4.
		Page page = dao.findBySQL(2, 2, sql, 0);
		assertEquals(5, page.getTotalCount());
		assertEquals(2, page.getResult().size());
		assertEquals("f3", ((Map) page.getResult().get(0)).get("friend_name"));

		// Page 7 is past the last page, since 5 rows at 2 per page make 3 pages. It falls back to
		// page 3, which holds only f5.
		Page<Friend> last = dao.findBySQL(sql, 7, 2, Friend.class, 0);
		assertEquals(3, last.getCurrentPageNo());
		assertEquals(1, last.getResult().size());
		assertEquals("f5", last.getResult().get(0).getFriendName());

		// The filter id > 2 leaves f3 to f5 on one default-size page.
		assertEquals(3, dao.findBySQL(sql, 1, 2).getResult().size());
		assertEquals("f2", ((Page<Friend>) dao.findBySQL(sql, Friend.class, 1, 0)).getResult().get(1).getFriendName());
	}

	@Test
	public void procedureReturningCursor() throws Exception {
		// Needs a PostgreSQL server on local port 5432 with this database and user.
		final SQLDAOImpl dao = dao(new DriverManagerDataSource("jdbc:postgresql://127.0.0.1:5432/zendenor", "zendenor", "zendenor"));
		dao.getJdbcTemplate().execute("drop table if exists dao_friend");
		dao.getJdbcTemplate().execute("create table dao_friend (id int, friend_name varchar(50))");
		dao.getJdbcTemplate().execute("insert into dao_friend values (1, 'a'), (2, 'b'), (3, 'c')");
		dao.getJdbcTemplate().execute("create or replace function dao_friends(p_min int, out c refcursor) as $$ "
				+ "begin open c for select id, friend_name from dao_friend where id >= p_min order by id; end $$ language plpgsql");
		// PostgreSQL refcursors can only be read within the transaction that opened them. The call
		// therefore runs under a TransactionTemplate on the DAO's own data source.
		TransactionTemplate tx = new TransactionTemplate(new DataSourceTransactionManager(dao.getDataSource()));
		List<Object[]> rows = tx.execute(new TransactionCallback<List<Object[]>>() {
			public List<Object[]> doInTransaction(TransactionStatus status) {
				try {
					return dao.excuteProcedureForCursor("{call dao_friends(?, ?)}", 1, 2, Types.OTHER);
				} catch (Exception e) {
					// doInTransaction cannot throw checked exceptions, so they are wrapped.
					throw new RuntimeException(e);
				}
			}
		});
		// Only ids 2 and 3 come back, each row as an Object[] of column values in select order.
		assertEquals(2, rows.size());
		assertArrayEquals(new Object[] { 2, "b" }, rows.get(0));
		assertArrayEquals(new Object[] { 3, "c" }, rows.get(1));
	}

	@Test
	public void metadataTools() throws Exception {
		// Called for its side effect of creating the table the tools read.
		h2();
		System.setProperty("jdbc.url", H2);
		System.setProperty("jdbc.username", "sa");
		System.setProperty("jdbc.password", "");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DBMetaDataToInsertSqlForOracle.main(new String[0]);
			TestDBMetaData.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The split pattern also drops trailing spaces and carriage returns before each newline.
		// The first line comes from the insert tool, the rest from TestDBMetaData.
		String[] lines = printed.toString().trim().split("\\s*\n");
		assertEquals("insert into zp_original_friend(id,friend_name,addr_2,add_date) values(?,?,?,?)", lines[0]);
		// Column names become camelCase field declarations: friend_name to friendName, addr_2 to
		// addr2, add_date to addDate.
		assertEquals(" id;", lines[1]);
		assertEquals(" friendName;", lines[2]);
		assertEquals(" addr2;", lines[3]);
		assertEquals(" addDate;", lines[4]);
	}
}
