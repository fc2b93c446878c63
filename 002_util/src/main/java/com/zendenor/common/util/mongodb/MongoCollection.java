package com.zendenor.common.util.mongodb;

import com.mongodb.AggregationOptions;
import com.mongodb.WriteResult;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.jongo.Aggregate;
import org.jongo.MongoCursor;
import org.jongo.ResultHandler;

/**
 * mongodb的集合类，一个集合对应一个。继承需设置泛型，集合名取自实体类上的@MongoDB注解，如下：<br/>
 * <blockquote><pre>
 * @MongoDB(collection = "xxx_collection")
 * public class XxxBean {
 * }
 * public class XxxCollection extends MongoCollection<XxxBean> {
 * }
 * </pre></blockquote>
 */
public abstract class MongoCollection<T> {
	
	/**
	 * mongodb的模板类
	 */
	protected MongoTemplate mongoTemplate;
	/**
	 * 类class
	 */
	protected Class<T> entityClass;
	/**
	 * 集合名
	 */
	protected String collectionName;
	
	
	/**
	 * 构造方法，默认不执行任何操作
	 */
	public MongoCollection() {
	}

	/**
	 * init-method，如果entityClass属性为NULL，会通过继承的关系获取class对象
	 */
	public void init() {
		// An entity class set through setEntityClass before init() is kept. Otherwise it is read
		// from the type argument of the direct superclass, so XxxCollection extends
		// MongoCollection<XxxBean> yields XxxBean.class. If the direct superclass is not
		// parameterized, the cast throws ClassCastException.
		if (entityClass == null) {
			Class<? extends Object> clazz = getClass();
			ParameterizedType superClass = (ParameterizedType) clazz.getGenericSuperclass();
			Type[] actualTypeArguments = superClass.getActualTypeArguments();
			if (ArrayUtils.isEmpty(actualTypeArguments)) {
				throw new RuntimeException(String.format("%s的子类必须存在泛型", clazz.getName()));
			}
			Type type = actualTypeArguments[0];
			// The type argument must be a concrete class. A type variable or a parameterized type
			// such as List<X> fails this cast with ClassCastException.
			entityClass = (Class<T>) type;
		}
		// This is recomputed on every init(). It is null when the entity class has no @MongoDB,
		// and every data method passes it on unchanged.
		collectionName = determineCollectionName(entityClass);
	}

	/**
	 * 构造集合时，必须依赖一个MongoTemplate对象
	 * 
	 * @param mongoTemplate
	 *            mongodb的模板类
	 */
	public MongoCollection(MongoTemplate mongoTemplate) {
		// This constructor does not call init(), so entityClass and collectionName stay null until
		// init() runs.
		this.mongoTemplate = mongoTemplate;
	}

	/**
	 * insert object into "collectionName" collection
	 * 
	 * @param obj
	 * @return
	 */
	public WriteResult insert(T obj) {
		return mongoTemplate.insert(collectionName, obj);
	}

	/**
	 * insert objects into "collectionName" collection
	 * 
	 * @param saves
	 * @return
	 */
	public WriteResult insert(Collection<T> saves) {
		// toArray() selects MongoTemplate's varargs insert, so the whole collection is sent in one
		// insert call.
		return mongoTemplate.insert(collectionName, saves.toArray());
	}

	/**
	 * 返回所有的文档
	 * 
	 * @return
	 * @throws IOException 
	 */
	public List<T> findAll() throws IOException {
		MongoCursor<T> iterator = mongoTemplate.findAll(collectionName, entityClass);
		// This reads the whole result into memory, and the cursor is closed even if reading fails.
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * count all documents
	 * 
	 * @return
	 */
	public long count() {
		return mongoTemplate.count(collectionName);
	}

	/**
	 * count query
	 * 
	 * @param query
	 * @param parameters
	 * @return
	 */
	public long count(String query, Object[] parameters) {
		return mongoTemplate.count(collectionName, query, parameters);
	}

	/**
	 * remove query
	 * 
	 * @param query
	 * @param parameters
	 * @return
	 */
	public WriteResult remove(String query, Object... parameters) {
		return mongoTemplate.remove(collectionName, query, parameters);
	}

	/**
	 * update query with modifier
	 * 
	 * @param query
	 * @param parameters
	 * @param obj
	 * @param upsert
	 * @param multi
	 * @return
	 */
	public WriteResult update(String query, Object[] parameters, Object obj, boolean upsert, boolean multi) {
		// obj is written through {$set:#}, so fields not in obj are left untouched.
		return mongoTemplate.update(collectionName, query, parameters, obj, upsert, multi);
	}

	/**
	 * update query with modifier
	 * 
	 * @param query
	 * @param parameters
	 * @param modifier
	 * @param updateParams
	 * @param upsert
	 * @param multi
	 * @return
	 */
	public WriteResult update(String query, Object[] parameters, String modifier, Object[] updateParams, boolean upsert,
			boolean multi) {
		return mongoTemplate.update(collectionName, query, parameters, modifier, updateParams, upsert, multi);
	}

	/**
	 * upsert query
	 * 
	 * @param query
	 * @param parameters
	 * @param object
	 * @return
	 */
	public WriteResult upsert(String query, Object[] parameters, Object object) {
		// This upserts at most one document, since multi is false.
		return mongoTemplate.upsert(collectionName, query, parameters, object);
	}

	/**
	 * upsert query
	 * 
	 * @param query
	 * @param parameters
	 * @param modifier
	 * @param updateParams
	 * @return
	 */
	public WriteResult upsert(String query, Object[] parameters, String modifier, Object[] updateParams) {
		return mongoTemplate.upsert(collectionName, query, parameters, modifier, updateParams);
	}

	/**
	 * Stages run in pipe order, and an empty pipe throws IllegalArgumentException.
	 */
	public <E> Aggregate.ResultsIterator<E> aggregate(LinkedHashMap<String, Object[]> pipe, AggregationOptions options,
			Class<E> clazz) {
		return mongoTemplate.aggregate(collectionName, pipe, options, clazz);
	}

	public <E> Aggregate.ResultsIterator<E> aggregate(LinkedHashMap<String, Object[]> pipe, AggregationOptions options,
			ResultHandler<E> resultHandler) {
		return mongoTemplate.aggregate(collectionName, pipe, options, resultHandler);
	}

	/**
	 * find one
	 * 
	 * @param query
	 * @param parameters
	 * @return
	 */
	public T findOne(String query, Object... parameters) {
		return mongoTemplate.findOne(collectionName, entityClass, query, parameters);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param skip
	 * @param limit
	 * @param sort
	 * @param hint
	 * @return
	 * @throws IOException 
	 */
	public List<T> findLess(String query, Object[] parameters, String fields, int skip, int limit, String sort,
			String hint) throws IOException {
		// fields is projection JSON such as {field1:1,field2:1}. The result list is fully loaded
		// and the cursor closed.
		MongoCursor<T> iterator = mongoTemplate.findLess(collectionName, entityClass, query, parameters, fields, skip, limit, sort,
				hint);
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param skip
	 * @param limit
	 * @param sort
	 * @return
	 * @throws IOException 
	 */
	public List<T> findLess(String query, Object[] parameters, String fields, int skip, int limit, String sort)
			throws IOException {
		MongoCursor<T> iterator = mongoTemplate
				.findLess(collectionName, entityClass, query, parameters, fields, skip, limit, sort);
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param skip
	 * @param limit
	 * @param sort
	 * @param hint
	 * @return
	 * @throws IOException 
	 */
	public List<T> findLess(String query, Object[] parameters, String[] fields, int skip, int limit, String sort,
			String hint) throws IOException {
		// String[] fields become a projection where a "!" prefix excludes the field, so {"!_id"}
		// hides _id.
		MongoCursor<T> iterator = mongoTemplate.findLess(collectionName, entityClass, query, parameters, fields, skip, limit, sort,
				hint);
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param skip
	 * @param limit
	 * @param sort
	 * @return
	 * @throws IOException 
	 */
	public List<T> findLess(String query, Object[] parameters, String[] fields, int skip, int limit, String sort)
			throws IOException {
		MongoCursor<T> iterator = mongoTemplate
				.findLess(collectionName, entityClass, query, parameters, fields, skip, limit, sort);
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param query
	 * @param parameters
	 * @param fields
	 * @param sort
	 * @return
	 * @throws IOException 
	 */
	public List<T> findLess(String query, Object[] parameters, String[] fields, String sort) throws IOException {
		MongoCursor<T> iterator = mongoTemplate.findLess(collectionName, entityClass, query, parameters, fields, sort);
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * find all documents which fields in "fields"
	 * 
	 * @param query
	 * @param parameters
	 * @param fields
	 * @return
	 * @throws IOException 
	 */
	public List<T> findLess(String query, Object[] parameters, String[] fields) throws IOException {
		MongoCursor<T> iterator = mongoTemplate.findLess(collectionName, entityClass, query, parameters, fields);
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * find objects with query
	 * 
	 * @param query
	 * @param parameters
	 * @param skip
	 * @param limit
	 * @param sort
	 * @param hint
	 * @return
	 * @throws IOException 
	 */
	public List<T> find(String query, Object[] parameters, int skip, int limit, String sort, String hint)
			throws IOException {
		MongoCursor<T> iterator = mongoTemplate.find(collectionName, entityClass, query, parameters, skip, limit, sort,
				hint);
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * find objects with query
	 * 
	 * @param query
	 * @param parameters
	 * @param skip
	 * @param limit
	 * @param sort
	 * @return
	 * @throws IOException 
	 */
	public List<T> find(String query, Object[] parameters, int skip, int limit, String sort) throws IOException {
		MongoCursor<T> iterator = mongoTemplate.find(collectionName, entityClass, query, parameters, skip, limit, sort);
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * @param query
	 * @param parameters
	 * @param sort
	 * @return
	 * @throws IOException 
	 */
	public List<T> find(String query, Object[] parameters, String sort) throws IOException {
		MongoCursor<T> iterator = mongoTemplate.find(collectionName, entityClass, query, parameters, sort);
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * @param query
	 * @param parameters
	 * @return
	 * @throws IOException 
	 */
	public List<T> find(String query, Object[] parameters) throws IOException {
		MongoCursor<T> iterator = mongoTemplate.find(collectionName, entityClass, query, parameters);
		return MongoCursorIterator.asList(iterator);
	}

	/**
	 * distinct
	 * 
	 * @param clazz
	 * @param key
	 * @param query
	 * @param parameters
	 * @return
	 */
	public <E> List<E> distinct(Class<E> clazz, String key, String query, Object ... parameters) {
		return mongoTemplate.distinct(collectionName, clazz, key, query, parameters);
	}

	/**
	 * distinct
	 * 
	 * @param clazz
	 * @param key
	 * @return
	 */
	public <E> List<E> distinct(Class<E> clazz, String key) {
		return mongoTemplate.distinct(collectionName, clazz, key);
	}

	private String determineCollectionName(Class<? extends Object> clazz) {
		MongoDB mongo = clazz.getAnnotation(MongoDB.class);
		// This is null when the class has no @MongoDB annotation.
		return mongo == null ? null : mongo.collection();
	}

	/**
	 * getter and setter
	 */
	public MongoTemplate getMongoTemplate() {
		return mongoTemplate;
	}

	/**
	 * @param mongoTemplate the mongoTemplate to set
	 */
	public void setMongoTemplate(MongoTemplate mongoTemplate) {
		this.mongoTemplate = mongoTemplate;
	}

	/**
	 * @return the entityClass
	 */
	public Class<T> getEntityClass() {
		return entityClass;
	}

	/**
	 * @param entityClass the entityClass to set
	 * @throws IllegalAccessException 
	 */
	public void setEntityClass(Class<T> entityClass) throws IllegalAccessException {
		// Only the first assignment is accepted, and init() counts as one, so call this before
		// init(). The exception message names the rejected argument.
		if (this.entityClass == null) {
			this.entityClass = entityClass;
		} else {
			throw new IllegalAccessException(new StringBuilder("entity cannot set twice, now=[").append(entityClass.getName()).append("]").toString());
		}
	}

}
