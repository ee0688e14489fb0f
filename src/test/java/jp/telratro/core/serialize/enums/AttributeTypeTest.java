/*
 * Checks that getList lists every constant in declaration order and that each code parses back to
 * its own constant with a non-empty text. It also checks that Map's code is 04 and that an unknown
 * code gives null.
 */
package jp.telratro.core.serialize.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class AttributeTypeTest {

	@Test
	public void everyCodeParsesBackAndUnknownCodesGiveNull() {
		assertEquals(Arrays.asList(AttributeType.values()), AttributeType.getList());
		for (AttributeType type : AttributeType.getList()) {
			assertSame(type, AttributeType.parse(type.getCode()));
			assertFalse(type.getText().isEmpty());
		}
		assertEquals("04", AttributeType.Map.getCode());
		assertNull(AttributeType.parse("99"));
	}
}
