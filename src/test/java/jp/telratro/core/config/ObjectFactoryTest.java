/*
 * Round-trips the empty configuration and property elements through a JAXB context built for this
 * package. Each case is marshalled as a fragment and checked for its empty tag. It is then
 * unmarshalled and checked for its element class.
 */
package jp.telratro.core.config;

import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;

import org.junit.Test;

public class ObjectFactoryTest {

	@Test
	public void configurationAndPropertyElementsMarshalAndUnmarshal() throws Exception {
		JAXBContext context = JAXBContext.newInstance("jp.telratro.core.config");
		ObjectFactory factory = new ObjectFactory();
		Object[][] cases = { { factory.createConfiguration(factory.createConfiguration()), "<configuration/>", Configuration.class },
				{ factory.createProperty(factory.createProperty()), "<property/>", Property.class } };
		for (Object[] c : cases) {
			Marshaller marshaller = context.createMarshaller();
			// Fragment mode leaves out the XML declaration, so the output is just the element,
			// such as <configuration/> for the field-less class.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			StringWriter xml = new StringWriter();
			marshaller.marshal(c[0], xml);
			assertTrue(xml.toString(), xml.toString().contains((String) c[1]));
			Object back = context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
			assertTrue(((Class<?>) c[2]).isInstance(((JAXBElement<?>) back).getValue()));
		}
	}
}
