package com.zendenor.common.util.mongodb;

import com.google.common.base.Preconditions;
import com.mongodb.AggregationOptions;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;
import com.mongodb.WriteResult;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.jongo.Aggregate;
import org.jongo.Jongo;
import org.jongo.MongoCursor;
import org.jongo.ResultHandler;
import org.jongo.Update;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configure with setHost (comma-separated names sharing one port), setPort and setDbName, then
 * call init() before any other method. destroy() closes the client.
 */
public class MongoTemplate {
	public static final Logger logger = LoggerFactory.getLogger(MongoTemplate.class);

	/**
	 * This shared empty array is used in place of null parameter arrays.
	 */
	private static final Object[] NO_PARAMETERS = new Object[0];
	private MongoClient mongoClient = null;
	private Jongo jongo = null;
	
	private String host;
	private String port;
	private String dbName;
	
	public void setHost(String host) {
		this.host = host;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void destroy() {
		// Clearing the field makes a second destroy() do nothing.
		if(mongoClient != null) {
			mongoClient.close();
			mongoClient = null;
		}
	}
	
	public void init() {
		try {
			
			MongoClientOptions.Builder build = new MongoClientOptions.Builder();
			build.connectionsPerHost(500);// 与目标数据库能够建立的最大connection数量为500
			build.threadsAllowedToBlockForConnectionMultiplier(5);// 如果当前所有的connection都在使用中，排队等待的线程数最多为connection数量的5倍
			// With 500 connections and a multiplier of 5, up to 2500 threads may queue for a
			// connection.
			MongoClientOptions options = build.build();
			List<ServerAddress> hostNames = new ArrayList<ServerAddress>();
			// 以随机顺序排列配置的主机地址，实现简单的负载均衡
			String[] _host = StringUtils.split(host, ",");
			// StringUtils.split returns null for a null host, so this line then throws, and the
			// catch below only logs it. An empty host gives an empty address list.
			int len = _host.length;
			List<String> lis = new ArrayList<String>();
			for(int i = 0; i < len; i ++) {
				lis.add(_host[i]);
			}
			// This draws hosts without replacement: pass i picks one of the i names still left,
			// then removes it. With three hosts the draws are nextInt(3), nextInt(2) and
			// nextInt(1), and the log numbers run 1, 2, 3.
			for(int i = len; i > 0; i --) {
				//随机获取一个host，加入地址列表，然后从列表中移除
				int index = new Random().nextInt(i);
				String strHost = lis.get(index);
				// Every host uses the same port, and a non-numeric port throws
				// NumberFormatException, which the catch below logs.
				hostNames.add(new ServerAddress(strHost, Integer.parseInt(port)));
				logger.info(this.dbName+"-mongo连接信息["+(len-i+1)+"]:"+strHost + ":" + port);
				lis.remove(index);
			}
			mongoClient = new MongoClient(hostNames, options);
			jongo = new Jongo(mongoClient.getDB(dbName));
		} catch (Exception e) {
			// Connection errors are logged, not rethrown. jongo is then not assigned, and later
			// calls that use it throw NullPointerException.
			logger.error("Can't connect " + dbName + " MongoDB!", e);
		}
	}

	/**
	 * run mongo command
	 * 
	 * @param dbObject
	 * @return
	 */
	public CommandResult runCommand(DBObject dbObject) {
		// This runs on the database chosen by dbName, unlike runAdminCommand.
		return jongo.getDatabase().command(dbObject);
	}
	/**
	 * 执行admin命令
	 */
	public void runAdminCommand(DBObject dbObject) throws Exception {
		// This opens a separate client with default options on all configured hosts in their
		// listed order. It runs the command on the admin database and closes the client even when
		// the command fails.
		List<ServerAddress> hostNames = new ArrayList<ServerAddress>();
		String[] _host = StringUtils.split(host, ",");
		for(String strHost : _host) {
			hostNames.add(new ServerAddress(strHost, Integer.parseInt(port)));
		}
		MongoClient mClient = new MongoClient(hostNames);
		try {
			DB db = mClient.getDB("admin");
			CommandResult commandResult = db.command(dbObject);
			// A command result that is not ok becomes an Exception carrying the server's error
			// message.
			if(!commandResult.ok()) {
				throw new Exception("error："+commandResult.getErrorMessage());
			}
		} finally {
			mClient.close();
		}
	}

	/**
	 * create index for a collection
	 * 
	 * @param collection
	 * @param keys
	 *            like {'field1':order(1),'field2':order(-1)}
	 * @param options
	 *            like
	 *            {name:'index_name',background:true,unique:true/false,sparse:
	 *            true/false}
	 */
	public void ensureIndex(String collection, String keys, String options) {
		getCollection(collection).ensureIndex(keys, options);
	}

	/**
	 * drop index with index name
	 * 
	 * @param collection
	 * @param indexName
	 */
	public void dropIndex(String collection, String indexName) {
		getDBCollection(collection).dropIndex(indexName);
	}

	/**
	 * get collection instance
	 * 
	 * @param collection
	 * @return
	 */
	public DBCollection getDBCollection(String collection) {
		return jongo.getDatabase().getCollection(collection);
	}

	/**
	 * get jongo's collection instance
	 * 
	 * @param collection
	 * @return
	 */
	public org.jongo.MongoCollection getCollection(String collection) {
		return jongo.getCollection(collection);
	}

	/**
	 * get all collection names
	 * 
	 * @return
	 */
	public Set<String> getAllCollections() {
		return jongo.getDatabase().getCollectionNames();
	}

	/**
	 * insert object into "collection" collection
	 * 
	 * @param collection
	 * @param save
	 * @return
	 */
	public WriteResult insert(String collection, Object save) {
		return getCollection(collection).insert(save);
	}
	
	/**
	 * insert object into annotation collection
	 * 
	 * @param save
	 * @return
	 */
	public WriteResult insert(Object save) {
		// The collection comes from @MongoDB on the object's runtime class. A missing annotation
		// or a blank name throws NullPointerException before anything is written.
		Class<? extends Object> clazz = save.getClass();
		String collectionName  = determineCollectionName(clazz);
		if(StringUtils.isBlank(collectionName)) {
			throw new NullPointerException(String.format("从类[%s]中没有找到注解@MongoDB的配置", clazz.getName()));
		}
		return getCollection(collectionName).insert(save);
	}
	
	private String determineCollectionName(Class<? extends Object> clazz) {
		MongoDB mongo = clazz.getAnnotation(MongoDB.class);
		return mongo == null ? null : mongo.collection();
	}

	/**
	 * insert objects into "collection" collection
	 * 
	 * @param collection
	 * @param saves
	 * @return
	 */
	public WriteResult insert(String collection, Object... saves) {
		// All objects go to the server in one insert call. MongoCollection.insert(Collection)
		// reaches this overload through toArray().
		return getCollection(collection).insert(saves);
	}

	/**
	 * remove query
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @return
	 */
	public WriteResult remove(String collection, String query, Object... parameters) {
		return getCollection(collection).remove(query, parameters);
	}

	/**
	 * count all
	 * 
	 * @param collection
	 * @return
	 */
	public long count(String collection) {
		return getCollection(collection).count();
	}

	/**
	 * count query
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @return
	 */
	public long count(String collection, String query, Object... parameters) {
		return getCollection(collection).count(query, parameters);
	}

	/**
	 * update query with {$set:obj}
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param obj
	 * @param upsert
	 * @param multi
	 * @return
	 */
	public WriteResult update(String collection, String query, Object[] parameters, Object obj, boolean upsert, boolean multi) {
		// This wraps obj in $set bound to the # placeholder, so only the fields of obj are written
		// and other fields of matched documents are kept.
		return update(collection, query, parameters, "{$set:#}", new Object[] {obj}, upsert, multi);
	}

	/**
	 * update query with modifier
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param modifier
	 * @param updateParams
	 * @param upsert
	 * @param multi
	 * @return
	 */
	public WriteResult update(String collection, String query, Object[] parameters, String modifier, Object[] updateParams, boolean upsert,
			boolean multi) {
		// Null query or update parameter arrays are replaced by an empty array, so callers may
		// pass null.
		parameters = parameters == null ? NO_PARAMETERS : parameters;
		Update update = getCollection(collection).update(query, parameters);
		if (upsert) {
			update.upsert();
		}
		if (multi) {
			update.multi();
		}
		// with() runs the update and returns its WriteResult, so upsert() and multi() must be
		// applied before it.
		return update.with(modifier, updateParams == null ? NO_PARAMETERS : updateParams);
	}

	/**
	 * upsert query
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param obj
	 * @return
	 */
	public WriteResult upsert(String collection, String query, Object[] parameters, Object obj) {
		// multi is false, so at most one matching document is changed.
		return update(collection, query, parameters, obj, true, false);
	}

	/**
	 * upsert query
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param modifier
	 * @param updateParams
	 * @return
	 */
	public WriteResult upsert(String collection, String query, Object[] parameters, String modifier, Object[] updateParams) {
		return update(collection, query, parameters, modifier, updateParams, true, false);
	}

	/**
	 * find all documents
	 * 
	 * @param collection
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> findAll(String collection, Class<T> clazz) {
		// The returned cursor stays open until the caller closes it; MongoCursorIterator.asList
		// does that.
		return getCollection(collection).find().as(clazz);
	}
	
	/**
	 * find all documents
	 * 
	 * @param collection
	 * @param clazz
	 * @param sort
	 * @return
	 */
	public <T> MongoCursor<T> findAll(String collection, Class<T> clazz, String sort) {
		return getCollection(collection).find().sort(sort).as(clazz);
	}

	/**
	 * find one
	 * 
	 * @param collection
	 * @param clazz
	 * @param query
	 * @param parameters
	 * @return
	 */
	public <T> T findOne(String collection, Class<T> clazz, String query, Object... parameters) {
		return getCollection(collection).findOne(query, parameters).as(clazz);
	}

	/**
	 * @param collection
	 * @param clazz
	 * @param query
	 * @param queryParams
	 * @param modifier
	 * @param updateParams
	 * @return
	 */
	public <T> T findAndModify(String collection, Class<T> clazz, String query, Object[] queryParams, String modifier, Object... updateParams) {
		queryParams = queryParams == null ? NO_PARAMETERS : queryParams;
		return getCollection(collection).findAndModify(query, queryParams).with(modifier, updateParams).as(clazz);
	}

	/**
	 * @param collection
	 * @param clazz
	 * @param query
	 * @param queryParams
	 * @param fields
	 *            , for example {field1:0,field2:1}
	 * @param modifier
	 * @param updateParams
	 * @return
	 */
	public <T> T findAndModify(String collection, Class<T> clazz, String query, Object[] queryParams, String fields, String modifier,
			Object... updateParams) {
		queryParams = queryParams == null ? NO_PARAMETERS : queryParams;
		return getCollection(collection).findAndModify(query, queryParams).projection(fields).with(modifier, updateParams).as(clazz);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param fields
	 *            like '{field1:1,field2:1}'
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> findLess(String collection, Class<T> clazz, String query, Object[] parameters, String fields) {
		return findLess(collection, clazz, query, parameters, fields, null);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> findLess(String collection, Class<T> clazz, String query, Object[] parameters, String[] fields) {
		// The array form is turned into projection JSON by serialize(), where a "!" prefix
		// excludes a field.
		return findLess(collection, clazz, query, parameters, serialize(fields), null);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param sort
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> findLess(String collection, Class<T> clazz, String query, Object[] parameters, String fields, String sort) {
		parameters = parameters == null ? NO_PARAMETERS : parameters;
		return getCollection(collection).find(query, parameters).projection(fields).sort(sort).as(clazz);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param sort
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> findLess(String collection, Class<T> clazz, String query, Object[] parameters, String[] fields, String sort) {
		return findLess(collection, clazz, query, parameters, serialize(fields), sort);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param skip
	 * @param limit
	 * @param sort
	 * @param hint
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> findLess(String collection, Class<T> clazz, String query, Object[] parameters, String[] fields, int skip, int limit,
			String sort, String hint) {
		return findLess(collection, clazz, query, parameters, serialize(fields), skip, limit, sort, hint);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param skip
	 * @param limit
	 * @param sort
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> findLess(String collection, Class<T> clazz, String query, Object[] parameters, String[] fields, int skip, int limit,
			String sort) {
		return findLess(collection, clazz, query, parameters, serialize(fields), skip, limit, sort, null);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param skip
	 * @param limit
	 * @param sort
	 * @param hint
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> findLess(String collection, Class<T> clazz, String query, Object[] parameters, String fields, int skip, int limit,
			String sort, String hint) {
		parameters = parameters == null ? NO_PARAMETERS : parameters;
		// MongoDB applies sort before skip and limit whatever the chain order here. For example,
		// skip=20 and limit=10 return results 21 to 30 of the sorted set.
		return getCollection(collection).find(query, parameters).projection(fields).skip(skip).limit(limit).sort(sort).hint(hint).as(clazz);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param skip
	 * @param limit
	 * @param sort
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> findLess(String collection, Class<T> clazz, String query, Object[] parameters, String fields, int skip, int limit,
			String sort) {
		return findLess(collection, clazz, query, parameters, fields, skip, limit, sort, null);
	}

	/**
	 * find objects with query
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param skip
	 * @param limit
	 * @param sort
	 * @param hint
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> find(String collection, Class<T> clazz, String query, Object[] parameters, int skip, int limit, String sort, String hint) {
		parameters = parameters == null ? NO_PARAMETERS : parameters;
		// As in findLess, the server applies sort before skip and limit.
		return getCollection(collection).find(query, parameters).skip(skip).limit(limit).sort(sort).hint(hint).as(clazz);
	}

	/**
	 * find objects with query
	 * 
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param skip
	 * @param limit
	 * @param sort
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> find(String collection, Class<T> clazz, String query, Object[] parameters, int skip, int limit, String sort) {
		return find(collection, clazz, query, parameters, skip, limit, sort, null);
	}

	/**
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param sort
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> find(String collection, Class<T> clazz, String query, Object[] parameters, String sort) {
		parameters = parameters == null ? NO_PARAMETERS : parameters;
		return getCollection(collection).find(query, parameters).sort(sort).as(clazz);
	}

	/**
	 * @param collection
	 * @param query
	 * @param parameters
	 * @param clazz
	 * @return
	 */
	public <T> MongoCursor<T> find(String collection, Class<T> clazz, String query, Object[] parameters) {
		return find(collection, clazz, query, parameters, null);
	}

	/**
	 * distinct
	 * 
	 * @param collection
	 * @param clazz
	 * @param key
	 * @param query
	 * @param parameters
	 * @return
	 */
	public <T> List<T> distinct(String collection, Class<T> clazz, String key, String query, Object... parameters) {
		return getCollection(collection).distinct(key).query(query, parameters).as(clazz);
	}

	/**
	 * distinct
	 * 
	 * @param collection
	 * @param clazz
	 * @param key
	 * @return
	 */
	public <T> List<T> distinct(String collection, Class<T> clazz, String key) {
		// This calls the varargs form with a null query and an empty parameter array.
		return distinct(collection, clazz, key, null);
	}

	/**
	 * 将字段数组转为投影JSON，以"!"开头的字段表示排除
	 */
	private static String serialize(String[] fields) {
		// A HashMap is used, so the projection lists fields in no fixed order, and a repeated
		// field keeps its last value. For example, {"name", "!_id"} gives name:1 and _id:0, while
		// a null or empty array gives {}.
		HashMap<String, Integer> fl = new HashMap<String, Integer>();
		if (ArrayUtils.isNotEmpty(fields)) {
			for (String field : fields) {
				String key = field;
				int value = 1;
				// A leading "!" marks an exclusion (0). replaceFirst strips that first "!", since
				// "!" has no special meaning in a regex.
				if (StringUtils.startsWith(field, "!")) {
					key = field.replaceFirst("!", "");
					value = 0;
				}
				fl.put(key, value);
			}
		}
		return JSON.serialize(fl);
	}
	
	/**
	 * 聚合操作
	 * 
	 * @param collection
	 *            表名
	 * @param pipe
	 *            管道操作
	 */
	public <T> Aggregate.ResultsIterator<T> aggregate(String collection, LinkedHashMap<String, Object[]> pipe, AggregationOptions options, Class<T> clazz) {
		Aggregate aggregate = buildAggregate(collection, pipe, options);
		return aggregate.as(clazz);
	}
	
	/**
	 * 聚合操作
	 * 
	 * @param collection
	 *            表名
	 * @param pipe
	 *            管道操作
	 */
	public <T> Aggregate.ResultsIterator<T> aggregate(String collection, LinkedHashMap<String, Object[]> pipe, AggregationOptions options, ResultHandler<T> resultHandler) {
		Aggregate aggregate = buildAggregate(collection, pipe, options);
		// map() passes each result through resultHandler instead of mapping it to a class.
		return aggregate.map(resultHandler);
	}

	/**
	 * pipe 又分为$match,$project,$group 等等，对应下面方法
	 * $match    aggregate("$match","{status:#,operator:#}","active","eq")
	 * $project  aggregate("$project","field1:#,filed2:0,filed3:1,...","value1","value2",..)
	 * $group    aggregate("$group","{ _id : '$status', count: {$sum:1} }")
	 * $having   aggregate("$group","{ _id : '$status', count: {$sum:1} }")，再 aggregate("$match","count:{$gt:1}")
	 * 
	 * @param collection
	 * @return
	 */
	private Aggregate buildAggregate(String collection, LinkedHashMap<String, Object[]> pipe, AggregationOptions options) {
		// An empty pipe fails here with IllegalArgumentException, so aggregate is never null
		// below. A null pipe throws NullPointerException.
		Preconditions.checkArgument(!pipe.isEmpty(), "pipe is empty!!");
		Aggregate aggregate = null;
		int index = 0;
		// Stages run in the map's insertion order. Each key is passed to Jongo with its value
		// array as the # parameters, so one key cannot occur twice: putting an existing key again
		// replaces its parameters and keeps its first position.
		for (Map.Entry<String, Object[]> op : pipe.entrySet()) {
			// The first entry creates the Aggregate, and every later entry is appended to it with
			// and().
			if (index++ == 0) {
				aggregate = getCollection(collection).aggregate(op.getKey(), op.getValue() == null ? NO_PARAMETERS : op.getValue());
			} else {
				aggregate.and(op.getKey(), op.getValue() == null ? NO_PARAMETERS : op.getValue());
			}
		}
		if (options != null)
			aggregate.options(options);
		return aggregate;
	}

}
