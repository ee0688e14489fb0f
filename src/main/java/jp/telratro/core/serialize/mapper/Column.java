/*
 * Holds one field's mapping built from the mapping file: its attribute name and format, the
 * element types used when it holds a list or map, and whether it is encrypted. It only has plain
 * getters and setters with no checks, so unset object fields stay null.
 */
package jp.telratro.core.serialize.mapper;

import jp.telratro.core.serialize.enums.AttributeType;

/**
 * 対応表から作成する、フィールドとカラムの対応情報
 */
public class Column {

	/**
	 * フィールド名（シリアライズ時の属性名）
	 */
	private String value;

	/**
	 * 属性の形式
	 */
	private AttributeType attributeType;

	/**
	 * 属性に列リスト・マップが含まれている場合に含まれる値の型
	 */
	private Class<?> genericValuClass;

	/**
	 * 属性にマップが含まれている場合に含まれるキーの型
	 */
	private Class<?> genericKeyClass;

	/**
	 * 暗号化するかどうか
	 */
	private boolean encrypt;

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public AttributeType getAttributeType() {
		return this.attributeType;
	}

	public void setAttributeType(AttributeType attributeType) {
		this.attributeType = attributeType;
	}

	public Class<?> getGenericValuClass() {
		return this.genericValuClass;
	}

	public void setGenericValuClass(Class<?> genericValuClass) {
		this.genericValuClass = genericValuClass;
	}

	public Class<?> getGenericKeyClass() {
		return this.genericKeyClass;
	}

	public void setGenericKeyClass(Class<?> genericKeyClass) {
		this.genericKeyClass = genericKeyClass;
	}

	/**
	 * encrypt is a primitive, so it reads false until it is set, whereas ColumnValue.isEncrypt can
	 * return null.
	 */
	public boolean isEncrypt() {
		return this.encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}
}
