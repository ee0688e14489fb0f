/*
 * Runtime-retained field annotation giving a unique attribute name, its shape, and element and key
 * classes for list or map contents.
 */
package jp.telratro.core.serialize.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.telratro.core.serialize.enums.AttributeType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	// 属性名（ユニーク）
	String value();

	/**
	 * Defaults to Class; the generic classes default to Object.
	 */
	AttributeType attributeType() default AttributeType.Class;

	// 属性に列リストが含まれている場合に列に含まれる型
	@SuppressWarnings("rawtypes")
	Class genericValuClass() default Object.class;

	// 属性にマップが含まれている場合に列に含まれる型
	@SuppressWarnings("rawtypes")
	Class genericKeyClass() default Object.class;
}
