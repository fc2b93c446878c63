/*
 * Runs MongoTemplate and a MongoCollection subclass against a fresh in-memory MongoDB server for
 * each test, bound to a free local port and torn down afterwards. Queries are JSON-like strings
 * whose # marks are filled from the following arguments in order. The tests cover inserts by name
 * and by annotation, finds with sort, skip and field selection, counts and distinct values. They
 * also cover updates and upserts, find-and-modify, aggregation pipelines, removal and index
 * handling.
 */
package com.zendenor.common.util.mongodb;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/** 替身：mongo-java-server 的内存服务器，监听 127.0.0.1 的随机端口 */
public class MongoTemplateTest {
	MongoServer server;
	MongoTemplate mongo;

	/**
	 * Supplies the collection name users, used when insert gets no name and by UserCollection.
	 */
	@MongoDB(collection = "users")
	public static class User {
		public String name;
		public String city;
		public int age;

		public User() {
		}

		User(String name, String city, int age) {
			this.name = name;
			this.city = city;
			this.age = age;
		}
	}

	public static class UserCollection extends MongoCollection<User> {
	}

	@Before
	public void start() {
		server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 0);
		mongo = new MongoTemplate();
		mongo.setHost("127.0.0.1");
		mongo.setPort(String.valueOf(server.getLocalAddress().getPort()));
		mongo.setDbName("zendenor");
		// init() must follow the host, port and database setters; in stop, destroy() runs before
		// the server shuts down.
		mongo.init();
	}

	@After
	public void stop() {
		mongo.destroy();
		server.shutdownNow();
	}

	@Test
	public void insertFindCount() throws Exception {
		mongo.insert("users", new User("tom", "bj", 18));
		mongo.insert(new User("amy", "sh", 25));
		mongo.insert("users", new User("bob", "bj", 30), new User("eve", "sh", 41));
		try {
			// A String carries no collection annotation, so insert fails with a
			// NullPointerException that names its class.
			mongo.insert("no annotation");
			fail();
		} catch (NullPointerException e) {
			assertTrue(e.getMessage().contains("java.lang.String"));
		}
		assertEquals(4, MongoCursorIterator.asList(mongo.findAll("users", User.class)).size());
		assertEquals(25, mongo.findOne("users", User.class, "{name:#}", "amy").age);
		// Sorted by age descending, age > 10 gives eve 41, bob 30, amy 25, tom 18. The 1 and 2
		// then skip one and take two, leaving bob and amy.
		List<User> page = MongoCursorIterator.asList(mongo.find("users", User.class, "{age:{$gt:#}}", new Object[] { 10 }, 1, 2, "{age:-1}"));
		assertEquals("bob", page.get(0).name);
		assertEquals("amy", page.get(1).name);
		assertEquals(2, page.size());

		// A leading ! excludes a field, so city is null; naming a field keeps only that field, so
		// age falls back to 0.
		User less = mongo.findLess("users", User.class, "{name:#}", new Object[] { "tom" }, new String[] { "!city" }).next();
		assertNull(less.city);
		assertEquals(18, less.age);
		less = mongo.findLess("users", User.class, "{name:#}", new Object[] { "tom" }, new String[] { "name" }).next();
		assertEquals(0, less.age);

		assertEquals(4, mongo.count("users"));
		assertEquals(2, mongo.count("users", "{city:#}", "bj"));
		assertEquals(Arrays.asList("bj", "sh"), mongo.distinct("users", String.class, "city", "{age:{$gt:#}}", 0));
		assertTrue(mongo.getAllCollections().contains("users"));
		assertTrue(mongo.runCommand(new BasicDBObject("ping", 1)).ok());
	}

	@Test
	public void updateRemoveAggregate() throws Exception {
		mongo.insert("users", new User("tom", "bj", 18), new User("bob", "bj", 30), new User("amy", "sh", 25));
		// tom is still found by name afterwards, so the plain object sets city rather than
		// replacing the whole document.
		mongo.update("users", "{name:#}", new Object[] { "tom" }, new BasicDBObject("city", "gz"), false, false);
		assertEquals("gz", mongo.findOne("users", User.class, "{name:'tom'}").city);
		// The last flag, true, updates every bj match. Only bob is still in bj, and his age goes
		// from 30 to 31.
		mongo.update("users", "{city:#}", new Object[] { "bj" }, "{$inc:{age:#}}", new Object[] { 1 }, false, true);
		assertEquals(31, mongo.findOne("users", User.class, "{name:'bob'}").age);
		// No ann exists, so upsert inserts one with age 5.
		mongo.upsert("users", "{name:#}", new Object[] { "ann" }, new BasicDBObject("age", 5));
		assertEquals(5, mongo.findOne("users", User.class, "{name:'ann'}").age);

		// Returns the document as it was before the change, age 25, while the stored age becomes
		// 26.
		User before = mongo.findAndModify("users", User.class, "{name:#}", new Object[] { "amy" }, "{$set:{age:#}}", 26);
		assertEquals(25, before.age);
		assertEquals(26, mongo.findOne("users", User.class, "{name:'amy'}").age);

		// Stages run in insertion order; a null array means the stage has no # to fill.
		LinkedHashMap<String, Object[]> pipe = new LinkedHashMap<String, Object[]>();
		pipe.put("{$match:{age:{$gt:#}}}", new Object[] { 10 });
		pipe.put("{$group:{_id:'$city', total:{$sum:'$age'}}}", null);
		Map<String, Integer> totals = new java.util.HashMap<String, Integer>();
		for (DBObject row : mongo.aggregate("users", pipe, null, DBObject.class)) {
			totals.put((String) row.get("_id"), ((Number) row.get("total")).intValue());
		}
		// ann at 5 is filtered out, leaving bj 31 from bob, gz 18 from tom and sh 26 from amy.
		assertEquals("{bj=31, gz=18, sh=26}", new java.util.TreeMap<String, Integer>(totals).toString());

		// Removes tom at 18 and ann at 5, leaving bob and amy.
		mongo.remove("users", "{age:{$lt:#}}", 20);
		assertEquals(2, mongo.count("users"));

		// The second string supplies the index options, and the index name is what dropIndex uses.
		mongo.ensureIndex("users", "{name:1}", "{name:'name_idx'}");
		assertTrue(mongo.getDBCollection("users").getIndexInfo().toString().contains("name_idx"));
		mongo.dropIndex("users", "name_idx");
		assertFalse(mongo.getDBCollection("users").getIndexInfo().toString().contains("name_idx"));
	}

	@Test
	public void collectionOfAnnotatedBean() throws Exception {
		UserCollection users = new UserCollection();
		users.setMongoTemplate(mongo);
		// init() works out User from the type argument and the name users from its annotation.
		users.init();
		assertEquals(User.class, users.getEntityClass());
		assertEquals("users", users.collectionName);

		users.insert(new User("tom", "bj", 18));
		users.insert(Arrays.asList(new User("bob", "bj", 30), new User("amy", "sh", 25)));
		assertEquals(3, users.count());
		// Sorting ascending by age over users above 20 puts amy (25) before bob (30).
		assertEquals("amy", users.find("{age:{$gt:#}}", new Object[] { 20 }, "{age:1}").get(0).name);
		users.update("{name:#}", new Object[] { "tom" }, "{$set:{age:#}}", new Object[] { 19 }, false, false);
		assertEquals(19, users.findOne("{name:#}", "tom").age);
		// Removes tom and bob, both in bj, leaving amy.
		users.remove("{city:#}", "bj");
		assertEquals(1, users.count());
		assertEquals("amy", users.findAll().get(0).name);
	}
}
