package jp.telratro.core.config;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the jp.telratro.core.config package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _Property_QNAME = new QName("", "property");
	private final static QName _Configuration_QNAME = new QName("", "configuration");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: jp.telratro.core.config
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Property }
	 * 
	 */
	public Property createProperty() {
		return new Property();
	}

	/**
	 * Create an instance of {@link Configuration }
	 * 
	 */
	public Configuration createConfiguration() {
		return new Configuration();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Property }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "property")
	public JAXBElement<Property> createProperty(Property value) {
		// A null scope makes this a global element, so it can appear as the document root and is
		// not tied to an enclosing class.
		return new JAXBElement<Property>(_Property_QNAME, Property.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link Configuration }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "configuration")
	public JAXBElement<Configuration> createConfiguration(Configuration value) {
		// Wraps the value as the root configuration element; the value itself is passed through
		// unchanged.
		return new JAXBElement<Configuration>(_Configuration_QNAME, Configuration.class, null,
				value);
	}

}
