/*
 * Compares two object graphs by value for the round-trip tests. Lists are walked index by index,
 * and project beans field by field through every superclass; anything else falls back to deep
 * equality. The path string grows at each step, such as account.items[1].label, so a failure names
 * the exact value.
 */
package jp.telratro.core.serialize;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** テスト用: オブジェクトを値で比較する */
final class Beans {

	private Beans() {
	}

	/** 親クラスを含むすべてのフィールド（入れ子の Bean・リストの要素も）が等しいことを確認する */
	static void assertSameValues(String path, Object expected, Object actual) throws IllegalAccessException {
		if (expected instanceof List && actual instanceof List) {
			List<?> e = (List<?>) expected;
			List<?> a = (List<?>) actual;
			assertEquals(path, e.size(), a.size());
			for (int i = 0; i < e.size(); i++) {
				assertSameValues(path + "[" + i + "]", e.get(i), a.get(i));
			}
		} else if (expected != null && actual != null && expected.getClass().getName().startsWith("jp.")
				&& !expected.getClass().isEnum()) {
			assertEquals(path, expected.getClass(), actual.getClass());
			for (Class<?> c = expected.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					f.setAccessible(true);
					assertSameValues(path + "." + f.getName(), f.get(expected), f.get(actual));
				}
			}
		} else {
			// deepEquals also compares arrays such as int[] element by element, and two nulls
			// count as equal.
			assertTrue(path + ": " + expected + " != " + actual, Objects.deepEquals(expected, actual));
		}
	}
}
