package jp.telratro.core.serialize.mapper;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the jp.telratro.core.serialize.mapper package.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _Mapping_QNAME = new QName("", "mapping");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: jp.telratro.core.serialize.mapper
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Mapping }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "mapping")
	public JAXBElement<Mapping> createMapping(Mapping value) {
		return new JAXBElement<Mapping>(_Mapping_QNAME, Mapping.class, null,
				value);
	}

}
