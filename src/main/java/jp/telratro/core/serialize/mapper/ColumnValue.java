package jp.telratro.core.serialize.mapper;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 対応表ファイルの column 要素（フィールドとカラムの対応）
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "column")
public class ColumnValue {

	@XmlAttribute(name = "value", required = true)
	protected String value;
	@XmlAttribute(name = "attributeType")
	protected String attributeType;
	@XmlAttribute(name = "encrypt")
	protected Boolean encrypt;
	@XmlAttribute(name = "genericValuClass")
	protected String genericValuClass;
	@XmlAttribute(name = "genericKeyClass")
	protected String genericKeyClass;

	/**
	 * Gets the value of the value property.
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Gets the value of the attributeType property.
	 * 
	 */
	public String getAttributeType() {
		return attributeType;
	}

	/**
	 * Gets the value of the encrypt property.
	 * 
	 * @return 属性がない場合は null
	 */
	public Boolean isEncrypt() {
		return encrypt;
	}

	/**
	 * Gets the value of the genericValuClass property.
	 * 
	 */
	public String getGenericValuClass() {
		return genericValuClass;
	}

	/**
	 * Gets the value of the genericKeyClass property.
	 * 
	 */
	public String getGenericKeyClass() {
		return genericKeyClass;
	}

}
