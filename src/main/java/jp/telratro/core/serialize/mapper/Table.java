/*
 * Per-class mapping info: the table name, the target class, comma-separated keys, and columns kept
 * in the order they were registered.
 */
package jp.telratro.core.serialize.mapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 対応表から作成する、クラスとテーブルの対応情報
 */
public class Table {

	/**
	 * テーブル名
	 */
	private String tableName;

	/**
	 * 対象クラス
	 */
	private Class<?> clazz;

	/**
	 * キー（カンマ区切り）
	 */
	private String keys;

	/**
	 * カラム情報 <フィールド名, カラム情報>
	 */
	private final Map<String, Column> columnMap = new LinkedHashMap<String, Column>();

	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Class<?> getClazz() {
		return this.clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public String getKeys() {
		return this.keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	/**
	 * キーをカンマで分割して返す。
	 *
	 * @return キーの配列（キーがない場合は空の配列）
	 */
	public String[] getKeysArray() {
		// Both null and empty keys give an empty array, so callers can loop without a null check.
		if (this.keys == null || this.keys.isEmpty()) {
			return new String[0];
		}
		// Parts are not trimmed: "a, b" gives "a" and " b", and "a,b," gives only "a" and "b".
		return this.keys.split(",");
	}

	public Map<String, Column> getColumnMap() {
		return this.columnMap;
	}

	/**
	 * カラム情報を登録する。すでに登録されている場合は何もしない。
	 *
	 * @param name フィールド名
	 * @param column カラム情報
	 */
	public void putColumnMap(String name, Column column) {
		// The first registration for a name wins and later ones are ignored, so both the column
		// and its position stay fixed.
		if (!this.columnMap.containsKey(name)) {
			this.columnMap.put(name, column);
		}
	}
}
