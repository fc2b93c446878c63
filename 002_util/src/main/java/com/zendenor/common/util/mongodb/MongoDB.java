/*
 * Runtime-retained type annotation whose collection value MongoCollection.init and
 * MongoTemplate.insert(Object) read by reflection to choose the target collection.
 */
package com.zendenor.common.util.mongodb;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * mongodb数据库属性配置
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MongoDB {
	public String collection();
}
