/*
 * JAXB-bound root of the mapping file, holding class elements and then enum elements in that
 * order.
 */
package jp.telratro.core.serialize.mapper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 対応表ファイルのルート要素 mapping
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mapping", propOrder = { "clazz", "_enum" })
public class Mapping {

	@XmlElement(name = "class")
	protected List<ClassValue> clazz;
	@XmlElement(name = "enum")
	protected List<EnumValue> _enum;

	/**
	 * Gets the value of the clazz property.
	 * 
	 */
	public List<ClassValue> getClazz() {
		// Created on first access, so callers always get the live, non-null list, and adding to it
		// changes this mapping.
		if (clazz == null) {
			clazz = new ArrayList<ClassValue>();
		}
		return this.clazz;
	}

	/**
	 * Gets the value of the enum property.
	 * 
	 */
	public List<EnumValue> getEnum() {
		// Same lazy creation as getClazz.
		if (_enum == null) {
			_enum = new ArrayList<EnumValue>();
		}
		return this._enum;
	}

}
