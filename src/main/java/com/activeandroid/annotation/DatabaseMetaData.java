/*
 * Class-level annotation, kept at run time so it can be read by reflection, naming the DbMetaData
 * subclass that describes a database.
 */
package com.activeandroid.annotation;

import com.activeandroid.DbMetaData;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseMetaData {
	/**
	 *数据库元数据 
	 */
	public Class<? extends DbMetaData> metadataClass() ;
	
}
