/*
 * Runtime-visible type annotation giving a table name, used as the output directory, and key
 * attribute names, which default to none.
 */
package jp.telratro.core.serialize.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	// テーブル名（ファイル出力時のディレクトリ名）
	String value();

	// キーとなる属性名（ファイル出力時のディレクトリ階層・ファイル名）
	String[] keys() default {};
}
