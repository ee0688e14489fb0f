/*
 * Checks that each bundled key has a non-empty value and that the root-not-found text carries a
 * {0} placeholder filled by plain replace. It also checks that the two-argument getProperty reads
 * a key from any given stream.
 */
package jp.telratro.core.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SerializePropertyTest {

	@Test
	public void bundledMessagesAndKeyAreReadAndAnyStreamToo() {
		for (String key : new String[] { SerializeProperty.ROOT_NOT_FOUND, SerializeProperty.TABLE_ANNOTATION_NOT_FOUND,
				SerializeProperty.TABLE_KEY_ANNOTATION_NOT_FOUND, SerializeProperty.TABLE_KEY_DATA_INVALID,
				SerializeProperty.ENCRIPT_KEY }) {
			String value = SerializeProperty.getProperty(key);
			assertFalse(key, value == null || value.isEmpty());
		}
		assertEquals("ルートフォルダが存在しません: /x",
				SerializeProperty.getProperty(SerializeProperty.ROOT_NOT_FOUND).replace("{0}", "/x"));
		// The stream holds a single k=v line, so key k gives v.
		assertEquals("v", SerializeProperty.getProperty("k",
				new ByteArrayInputStream("k=v\n".getBytes(StandardCharsets.ISO_8859_1))));
	}
}
