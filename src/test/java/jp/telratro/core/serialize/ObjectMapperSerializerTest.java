/*
 * Tests the mapping-file serializer against the /mapping-test.xml resource. An Account bean with a
 * parent class, a nested Item, enums, lists, arrays and a map is written to text or files, read
 * back and compared with Beans.assertSameValues. Further tests cover the encrypted column, the
 * folder layout, the bundled error messages and the table-name lookup.
 */
package jp.telratro.core.serialize;

import static jp.telratro.core.serialize.ObjectSerializerTest.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectMapperSerializerTest {

	public enum Level {
		LOW, HIGH;

		/**
		 * The code is "L" plus the ordinal, so HIGH gives "L1", matching the <level=L1> and
		 * <levels=L1,L0> that the text test expects.
		 */
		public String toCode() {
			return "L" + ordinal();
		}

		/**
		 * Reverses toCode by dropping the first character and indexing values(), so "L0" gives
		 * LOW.
		 */
		public static Level fromCode(String code) {
			return values()[Integer.parseInt(code.substring(1))];
		}
	}

	public static class Base {
		String note;
	}

	public static class Item {
		String label;
		Integer count;
	}

	public static class Account extends Base {
		Long id;
		String owner;
		String name;
		String secret;
		Date born;
		Item item;
		Level level;
		Rank rank;
		List<Level> levels;
		List<String> tags;
		List<Item> items;
		String[] codes;
		int[] counts;
		Map<String, Integer> scores;
	}

	private static final String MAPPING = "/mapping-test.xml";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Item item(String label, Integer count) {
		Item i = new Item();
		i.label = label;
		i.count = count;
		return i;
	}

	/**
	 * The name mixes =, <, > and braces, the characters the text format places around values, so
	 * the round trip checks that they come back unchanged.
	 */
	static Account account() {
		Account a = new Account();
		a.note = "parent";
		a.id = 3L;
		a.owner = "alice";
		a.name = "a=b <c> {d}";
		a.secret = "top-secret";
		a.born = new Date(1234567890123L);
		a.item = item("one", 1);
		a.level = Level.HIGH;
		a.rank = Rank.GOLD;
		a.levels = Arrays.asList(Level.HIGH, Level.LOW);
		a.tags = Arrays.asList("x", "y");
		a.items = Arrays.asList(item("i1", 10), item("i2", 20));
		a.codes = new String[] { "A", "B" };
		a.counts = new int[] { 4, 5 };
		a.scores = new LinkedHashMap<String, Integer>();
		a.scores.put("math", 90);
		return a;
	}

	static String mappingPath() throws Exception {
		return new File(ObjectMapperSerializerTest.class.getResource(MAPPING).toURI()).getPath();
	}

	static InputStream mappingStream() {
		return ObjectMapperSerializerTest.class.getResourceAsStream(MAPPING);
	}

	/**
	 * Writes with one constructor form and reads with the other, first without a key and then with
	 * key k1, so a path-built and a stream-built serializer must agree.
	 */
	@Test
	public void constructorsReadTheMappingWithDefaultOrGivenKey() throws Throwable {
		Account a = account();
		String text = new ObjectMapperSerializer(mappingPath()).serialize(a);
		Beans.assertSameValues("account", a, new ObjectMapperSerializer(mappingStream()).deserialize(Account.class, text));
		text = new ObjectMapperSerializer(mappingPath(), "k1").serialize(a);
		Beans.assertSameValues("account", a, new ObjectMapperSerializer(mappingStream(), "k1").deserialize(Account.class, text));
	}

	@Test
	public void textRoundTripKeepsEveryAttributeType() throws Throwable {
		ObjectMapperSerializer serializer = new ObjectMapperSerializer(mappingPath());
		Account a = account();
		String text = serializer.serialize(a);
		// The mapping form starts with the table name and a CRLF line break, unlike the annotation
		// serializer's single-line {person< start.
		assertTrue(text, text.startsWith("{account\r\n"));
		assertTrue(text, text.contains("<note=parent>"));
		assertTrue(text, text.contains("<level=L1>") && text.contains("<levels=L1,L0>") && text.contains("<rank=G>"));
		// Each of the three serialize overloads must produce text that reads back to the same
		// values.
		for (String t : new String[] { text, serializer.serialize(a, 2), serializer.serialize(a, false, 0) }) {
			Beans.assertSameValues("account", a, serializer.deserialize(Account.class, t));
			// 親クラスを指定しても、テーブル名から子クラスとして復元する
			Beans.assertSameValues("account", a, serializer.deserialize(Base.class, t));
		}
	}

	@Test
	public void encryptedColumnIsHiddenAndNeedsTheSameKey() throws Throwable {
		ObjectMapperSerializer serializer = new ObjectMapperSerializer(mappingPath(), "k1");
		Account a = account();
		String text = serializer.serialize(a);
		// The secret is absent from both the text and the written file, yet reading with the same
		// key k1 restores it.
		assertFalse(text, text.contains("top-secret"));
		String path = serializer.serializeToFile(a, tmp.getRoot().getPath());
		assertFalse(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).contains("top-secret"));
		assertEquals("top-secret", ((Account) serializer.deserializeFromFile(Account.class, path)).secret);
		// A serializer with key k2 may throw GeneralSecurityException or return another value;
		// both pass, but neither gives the original secret.
		try {
			Account other = (Account) new ObjectMapperSerializer(mappingPath(), "k2").deserialize(Account.class, text);
			assertNotEquals("top-secret", other.secret);
		} catch (GeneralSecurityException expected) {
			// 別のキーでは復号できない
		}
	}

	@Test
	public void fileRoundTripUnderTableAndKeyFolders() throws Throwable {
		ObjectMapperSerializer serializer = new ObjectMapperSerializer(mappingPath());
		Account a = account();
		String root = tmp.getRoot().getPath();
		String path = serializer.serializeToFile(a, root);
		// Files land at root/table/key values in key order: owner alice, then id 3.
		assertEquals(new File(root, "account/alice/3").getPath(), new File(path).getPath());
		Beans.assertSameValues("account", a, serializer.deserializeFromFile(Account.class, root, new Object[] { "alice", 3L }));
		String plain = new File(root, "plain.txt").getPath();
		// With false the given path is taken as the file itself and returned unchanged, and the
		// one-argument read loads it back.
		assertEquals(plain, serializer.serializeToFile(a, plain, false));
		Beans.assertSameValues("account", a, serializer.deserializeFromFile(Account.class, plain));
	}

	@Test
	public void fileErrorsCarryTheBundledMessages() throws Throwable {
		ObjectMapperSerializer serializer = new ObjectMapperSerializer(mappingPath());
		String missing = new File(tmp.getRoot(), "missing").getPath();
		String root = tmp.getRoot().getPath();
		String noRoot = SerializeProperty.getProperty(SerializeProperty.ROOT_NOT_FOUND).replace("{0}", missing);
		String noTable = SerializeProperty.getProperty(SerializeProperty.TABLE_ANNOTATION_NOT_FOUND);
		assertError(noRoot, () -> serializer.serializeToFile(account(), missing));
		assertError(noRoot, () -> serializer.deserializeFromFile(Account.class, missing, new Object[] { "alice", 3L }));
		assertError(noRoot, () -> serializer.deserializeFromFile(Account.class, missing));
		// Types absent from the mapping, a StringBuilder or an Item, give the missing-table
		// message on both write and read.
		assertError(noTable, () -> serializer.serializeToFile(new StringBuilder("unmapped"), root));
		assertError(noTable, () -> serializer.deserializeFromFile(StringBuilder.class, root, new Object[] { "x" }));
		assertError(noTable, () -> serializer.serializeToFile(item("no table", 0), root));
		// Base gives the missing-key message, and an Account whose owner key is null gives the
		// invalid-key-data message naming owner.
		assertError(SerializeProperty.getProperty(SerializeProperty.TABLE_KEY_ANNOTATION_NOT_FOUND),
				() -> serializer.serializeToFile(new Base(), root));
		Account noOwner = account();
		noOwner.owner = null;
		assertError(SerializeProperty.getProperty(SerializeProperty.TABLE_KEY_DATA_INVALID).replace("{0}", "owner"),
				() -> serializer.serializeToFile(noOwner, root));
	}

	@Test
	public void tableNameComesFromTheMapping() throws Throwable {
		ObjectMapperSerializer serializer = new ObjectMapperSerializer(mappingStream());
		assertEquals("account", serializer.getTableName(Account.class));
		// A class without a mapping entry gives null rather than an error.
		assertNull(serializer.getTableName(String.class));
	}
}
