package jp.telratro.core.serialize.mapper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 対応表ファイルの class 要素（クラスとテーブルの対応）
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "class", propOrder = { "column" })
public class ClassValue {

	@XmlElement(name = "column")
	protected List<ColumnValue> column;
	@XmlAttribute(name = "class", required = true)
	protected String clazz;
	@XmlAttribute(name = "table")
	protected String table;
	@XmlAttribute(name = "keys")
	protected String keys;

	/**
	 * Gets the value of the column property.
	 * 
	 */
	public List<ColumnValue> getColumn() {
		if (column == null) {
			column = new ArrayList<ColumnValue>();
		}
		return this.column;
	}

	/**
	 * Gets the value of the clazz property.
	 * 
	 */
	public String getClazz() {
		return clazz;
	}

	/**
	 * Gets the value of the table property.
	 * 
	 */
	public String getTable() {
		return table;
	}

	/**
	 * Gets the value of the keys property.
	 * 
	 */
	public String getKeys() {
		return keys;
	}

}
