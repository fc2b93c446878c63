/*
 * Runs the MySQL SqlDao against a live database through the beans of applicationContext.xml. Most
 * tests rebuild their own table of numbered rows and then exercise map and bean queries, unique
 * lookups, the paging overloads, inserts that return generated keys, row counts, batches and
 * stored procedures with out parameters. Other tests cover charset conversion through the shared
 * MyJdbcTemplate and the insert-statement generator that reads table metadata. The context is
 * built once before all tests and closed after them, so the template settings are shared and any
 * test that changes them must restore them.
 */
package com.zendenor.common.dao.jdbc.support.mysql;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

import com.zendenor.common.dao.SqlDao;
import com.zendenor.common.dao.jdbc.jdbctemplate.MyJdbcTemplate;
import com.zendenor.common.page.Page;
import com.zendenor.test.DBMetaDataToInsertSqlForMysql;

/** 通过程序自己的 applicationContext.xml 中的 sqlDao，在 MariaDB 上运行 */
public class SQLDAOImplTest {
	/**
	 * Shared by every test; opened in start and closed in stop.
	 */
	static ClassPathXmlApplicationContext context;
	static SqlDao dao;
	static MyJdbcTemplate jdbc;

	/**
	 * Bean target for row mapping: as the assertions show, the item_name column lands in itemName.
	 */
	public static class Item {
		private Long id;
		private String itemName;
		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getItemName() { return itemName; }
		public void setItemName(String itemName) { this.itemName = itemName; }
	}

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		dao = (SqlDao) context.getBean("sqlDao");
		jdbc = context.getBean("jdbcTemplate", MyJdbcTemplate.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	/**
	 * Drops and recreates the table, so auto_increment restarts and rows item1 to itemN get ids 1
	 * to N. The inserts go through the DAO itself.
	 */
	static void table(String name, int rows) throws Exception {
		jdbc.execute("drop table if exists " + name);
		jdbc.execute("create table " + name + " (id bigint auto_increment primary key, item_name varchar(50))");
		for (int i = 1; i <= rows; i++) {
			dao.executeSQL("insert into " + name + "(item_name) values(?)", "item" + i);
		}
	}

	@Test
	public void listsAndUniqueRows() throws Exception {
		table("dao_list", 3);
		// The filter id > 1 over three rows leaves ids 2 and 3, so the first map holds item2.
		List<Map<String, Object>> maps = dao.findListBySQL("select * from dao_list where id > ? order by id", 1);
		assertEquals(2, maps.size());
		assertEquals("item2", maps.get(0).get("item_name"));
		List<Item> items = dao.findListBySQL("select * from dao_list order by id", Item.class);
		assertEquals("item3", items.get(2).getItemName());

		// findUnique returns a single row as a column-name map, or as a bean when a class is
		// passed before the parameters.
		assertEquals("item2", dao.findUnique("select item_name from dao_list where id = ?", 2).get("item_name"));
		Item item = dao.findUnique("select * from dao_list where id = ?", Item.class, 3);
		assertEquals(Long.valueOf(3), item.getId());
		assertEquals("item3", item.getItemName());
	}

	@Test
	public void pagingInAllFourForms() throws Exception {
		table("dao_page", 5);
		String sql = "select * from dao_page where id > ? order by id";
		// Reading the asserts: page 2 of size 2 with id > 0 over five rows gives total 5 and (5 +
		// 1) / 2 = 3 pages. The start is 2, so the page opens at item3.
		Page page = dao.findBySQL(2, 2, sql, 0);
		assertEquals(5, page.getTotalCount());
		assertEquals(3, page.getTotalPageCount());
		assertEquals(2, page.getCurrentPageNo());
		assertEquals("item3", ((Map) page.getResult().get(0)).get("item_name"));

		// Page 9 is past the end, yet the page reports number 3 and holds only item5. An
		// out-of-range page number therefore lands on the last page.
		Page<Item> beans = dao.findBySQL(sql, 9, 2, Item.class, 0);
		assertEquals(3, beans.getCurrentPageNo());
		assertEquals(1, beans.getResult().size());
		assertEquals("item5", beans.getResult().get(0).getItemName());

		// Without a size argument the page uses DEFAULT_PAGE_SIZE; id > 1 leaves four rows, all on
		// page 1.
		assertEquals(4, dao.findBySQL(sql, 1, 1).getResult().size());
		Page<Item> all = dao.findBySQL(sql, Item.class, 1, 0);
		assertEquals(Page.DEFAULT_PAGE_SIZE, all.getPageSize());
		assertEquals("item1", all.getResult().get(0).getItemName());

		// The filter id > 99 matches nothing, giving total 0 and an empty result list rather than
		// null.
		Page empty = dao.findBySQL(sql, 1, 99);
		assertEquals(0, empty.getTotalCount());
		assertTrue(empty.getResult().isEmpty());
	}

	@Test
	public void writesCountsAndBatches() throws Exception {
		table("dao_write", 2);
		// After two rows the insert returns 3, the generated id of the new row.
		assertEquals(Integer.valueOf(3), dao.executeSQL("insert into dao_write(item_name) values(?)", "new"));
		// getTotalCount counts the rows a select would return, with optional bound parameters.
		assertEquals(3, dao.getTotalCount("select * from dao_write"));
		assertEquals(1, dao.getTotalCount("select * from dao_write where item_name = ?", "new"));

		final List<String> names = Arrays.asList("b1", "b2");
		// One statement with two parameter sets: getBatchSize gives 2, and setValues binds the
		// name for each index.
		int[] done = dao.batchUpdate("insert into dao_write(item_name) values(?)", new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setString(1, names.get(i));
			}
			public int getBatchSize() {
				return names.size();
			}
		});
		// The batch returns one update count per row; the table then holds 2 + 1 + 2 = 5 rows.
		assertEquals(2, done.length);
		assertEquals(5, dao.getTotalCount("select * from dao_write"));
	}

	@Test
	public void procedures() throws Exception {
		table("dao_proc", 2);
		// Procedures are dropped first, so reruns against the same database don't fail on create.
		jdbc.execute("drop procedure if exists dao_count");
		jdbc.execute("create procedure dao_count(in prefix varchar(20), out total int, out first_name varchar(50)) "
				+ "begin select count(*), min(item_name) into total, first_name from dao_proc where item_name like concat(prefix, '%'); end");
		jdbc.execute("drop procedure if exists dao_add");
		jdbc.execute("create procedure dao_add(in n varchar(50)) begin insert into dao_proc(item_name) values(n); end");

		// Adds item9, so the prefix 'item' then matches item1, item2 and item9: count 3, minimum
		// item1.
		dao.excuteNoReturnProcedure("{call dao_add(?)}", "item9");
		// The int array 1, 2 pairs with the Types values at argument positions 1 and 2, while
		// "item" at position 0 fills the in parameter. The returned list holds the out values in
		// order.
		List out = dao.excuteProcedure("{call dao_count(?,?,?)}", new int[] { 1, 2 }, "item", Types.INTEGER, Types.VARCHAR);
		assertEquals(Arrays.asList(3, "item1"), out);
	}

	@Test
	public void encodingRoundTrip() throws Exception {
		table("dao_encode", 0);
		jdbc.execute("drop procedure if exists dao_encode_find");
		jdbc.execute("create procedure dao_encode_find(in n varchar(50), out found varchar(50)) "
				+ "begin select max(item_name) into found from dao_encode where item_name = n; end");
		// The current charset settings are saved because the template is the context's shared
		// bean, and later tests expect them unchanged.
		String dbEncode = jdbc.getDB_ENCODE(), appEncode = jdbc.getAPP_ENCODE();
		jdbc.setNEED_ENCODE(true);
		jdbc.setDB_ENCODE("ISO-8859-1");
		jdbc.setAPP_ENCODE("UTF-8");
		// Every read path below must give back the same Chinese text: the generated-key insert,
		// map and bean lookups, a procedure's out value, a bean list and a page.
		try {
			int id = dao.executeSQL("insert into dao_encode(item_name) values(?)", "中文名");
			assertEquals("中文名", dao.findUnique("select item_name from dao_encode where id = ?", id).get("item_name"));
			assertEquals("中文名", dao.findUnique("select item_name from dao_encode where item_name = ?", "中文名").get("item_name"));
			Item item = dao.findUnique("select * from dao_encode where item_name = ?", Item.class, "中文名");
			assertEquals("中文名", item.getItemName());
			assertEquals(Arrays.asList("中文名"), dao.excuteProcedure("{call dao_encode_find(?,?)}", new int[] { 1 }, "中文名", Types.VARCHAR));
			List<Item> items = dao.findListBySQL("select * from dao_encode where item_name = ?", Item.class, "中文名");
			assertEquals("中文名", items.get(0).getItemName());
			assertEquals("中文名", ((Map) dao.findBySQL("select * from dao_encode", 1).getResult().get(0)).get("item_name"));
		} finally {
			// Runs even when an assertion fails, so other tests never run with conversion on.
			jdbc.setNEED_ENCODE(false);
			jdbc.setDB_ENCODE(dbEncode);
			jdbc.setAPP_ENCODE(appEncode);
		}
	}

	@Test
	public void insertStatementFromTableMetadata() throws Exception {
		// Three columns, one of them tinyint(1); the URL below sets tinyInt1isBit=false for that
		// column type.
		jdbc.execute("drop table if exists hardware_monitor");
		jdbc.execute("create table hardware_monitor (id int primary key, host_name varchar(50), cpu_2 tinyint(1))");
		// These are the same system properties ConnectionDB reads; the tool below is run with no
		// arguments.
		System.setProperty("jdbc.url", "jdbc:mysql://127.0.0.1:3306/zendenor?tinyInt1isBit=false&useSSL=false");
		System.setProperty("jdbc.username", "zendenor");
		System.setProperty("jdbc.password", "zendenor");
		// System.out is swapped for a buffer to capture the tool's printout. It is put back in
		// finally so that a failure does not leave later output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DBMetaDataToInsertSqlForMysql.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Expect one insert with a placeholder per column, in table order.
		assertEquals("insert into hardware_monitor(id,host_name,cpu_2) values(?,?,?)", printed.toString().trim());
	}
}
