/*
 * Field annotation, kept at run time, that names a column and carries a desc flag defaulting to
 * false.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( ElementType.FIELD)
@Retention( RetentionPolicy.RUNTIME)
public @interface CreateIndex {
	public String column() ;
	public boolean desc() default false;
}
