package jp.telratro.core.utility;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 型に関するユーティリティクラス
 */
public class TypeUtility {

	/**
	 * 文字列として直接シリアライズする値の型
	 */
	private static final List<Class<?>> VALUE_TYPES = Arrays.<Class<?>> asList(
			String.class, Date.class, Timestamp.class, Integer.class, Long.class,
			Double.class, Float.class, Short.class, Byte.class, Boolean.class);

	/**
	 * 文字列として直接シリアライズする型（プリミティブ型・ラッパー型・文字列・日付）かどうかを判定する。
	 *
	 * @param type Class
	 * @return boolean
	 */
	public static boolean isPrimitive(Class<?> type) {
		return type.isPrimitive() || VALUE_TYPES.contains(type);
	}

	/**
	 * オブジェクトが null かどうかを判定する。
	 *
	 * @param obj Object
	 * @return boolean
	 */
	public static boolean isNull(Object obj) {
		return obj == null;
	}
}
