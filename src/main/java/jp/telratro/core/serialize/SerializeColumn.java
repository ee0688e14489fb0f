/*
 * Pairs a table class name with the column strings split from one serialized record; deserialize
 * reads only the column list.
 */
package jp.telratro.core.serialize;

import java.util.List;

/**
 * カラム情報を回収するためのクラス
 * 
 */
public class SerializeColumn {

	/**
	 * カラム情報リスト
	 */
	private List<String> columnList;

	/**
	 * テーブル情報
	 */
	private String tableClass;

	public SerializeColumn() {

	}

	/**
	 * Both values are stored as given; the list is not copied.
	 */
	public SerializeColumn(String tableClass, List<String> columnList) {
		this.columnList = columnList;
		this.tableClass = tableClass;
	}

	public List<String> getColumnString() {
		return this.columnList;
	}

	public void setColumnString(List<String> columnList) {
		this.columnList = columnList;
	}

	public String getTableClass() {
		return this.tableClass;
	}

	public void setTableClass(String value) {
		this.tableClass = value;
	}

}
