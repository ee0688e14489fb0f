package jp.telratro.core.serialize.mapper;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 対応表ファイルの enum 要素（列挙型の変換メソッド）
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enum")
public class EnumValue {

	@XmlAttribute(name = "class", required = true)
	protected String clazz;
	@XmlAttribute(name = "serializeMethod")
	protected String serializeMethod;
	@XmlAttribute(name = "deserializeMethod")
	protected String deserializeMethod;

	/**
	 * Gets the value of the clazz property.
	 * 
	 */
	public String getClazz() {
		return clazz;
	}

	/**
	 * Gets the value of the serializeMethod property.
	 * 
	 */
	public String getSerializeMethod() {
		return serializeMethod;
	}

	/**
	 * Gets the value of the deserializeMethod property.
	 * 
	 */
	public String getDeserializeMethod() {
		return deserializeMethod;
	}

}
