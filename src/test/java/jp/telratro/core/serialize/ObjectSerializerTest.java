/*
 * Tests the annotation-driven serializer. Person takes its table name and key columns from @Table
 * and its columns from @Column, including one inherited from Base, a nested Child, an enum, lists,
 * arrays and a map. Round trips go through text and through files, and a subclass without
 * annotations is written under its parent's table. Each error case must raise SerializeException
 * with the bundled message, checked by assertError, which the mapper test also uses.
 */
package jp.telratro.core.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.telratro.core.serialize.annotations.Column;
import jp.telratro.core.serialize.annotations.Table;
import jp.telratro.core.serialize.enums.AttributeType;
import jp.telratro.core.serialize.exceptions.SerializeException;

public class ObjectSerializerTest {

	/**
	 * Columns declared here are written as part of Person, as the <note=inherited> check shows.
	 */
	public static class Base {
		@Column("note")
		String note;
	}

	public static class Child {
		@Column("label")
		String label;

		Child() {
		}

		Child(String label) {
			this.label = label;
		}
	}

	/**
	 * Keys are listed group first, so files go to person/<group>/<id>, such as person/staff/7.
	 */
	@Table(value = "person", keys = { "group", "id" })
	public static class Person extends Base {
		@Column("id")
		Long id;
		@Column("group")
		String group;
		@Column("name")
		String name;
		@Column("age")
		Integer age;
		@Column("rate")
		Double rate;
		@Column("active")
		Boolean active;
		@Column("born")
		Date born;
		@Column("stamp")
		Timestamp stamp;
		@Column("child")
		Child child;
		@Column(value = "rank", attributeType = AttributeType.Enum)
		Rank rank;
		@Column(value = "tags", attributeType = AttributeType.List, genericValuClass = String.class)
		List<String> tags;
		@Column(value = "numbers", attributeType = AttributeType.List, genericValuClass = Integer.class)
		List<Integer> numbers;
		@Column(value = "children", attributeType = AttributeType.List, genericValuClass = Child.class)
		List<Child> children;
		@Column(value = "codes", attributeType = AttributeType.Array)
		String[] codes;
		@Column(value = "counts", attributeType = AttributeType.Array)
		int[] counts;
		@Column(value = "scores", attributeType = AttributeType.Map, genericKeyClass = String.class, genericValuClass = Integer.class)
		Map<String, Integer> scores;
	}

	public static class Member extends Person {
	}

	@Table("nokeys")
	public static class NoKeys {
		@Column("id")
		Long id;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ObjectSerializer serializer = new ObjectSerializer();

	static Person person() {
		Person p = new Person();
		p.note = "inherited";
		p.id = 7L;
		p.group = "staff";
		p.name = "a=b <c> {d}";
		p.age = 30;
		p.rate = 1.5;
		p.active = Boolean.TRUE;
		p.born = new Date(1234567890123L);
		p.stamp = new Timestamp(987654321098L);
		p.child = new Child("solo");
		p.rank = Rank.SILVER;
		p.tags = Arrays.asList("x", "y");
		p.numbers = Arrays.asList(1, 2, 3);
		p.children = Arrays.asList(new Child("c1"), new Child("c2"));
		p.codes = new String[] { "A", "B" };
		p.counts = new int[] { 4, 5 };
		p.scores = new LinkedHashMap<String, Integer>();
		p.scores.put("math", 90);
		p.scores.put("art", 75);
		return p;
	}

	@Test
	public void textRoundTripKeepsEveryAttributeType() throws Throwable {
		Person p = person();
		String text = serializer.serialize(p);
		// The annotation form starts with the table name followed directly by the first value,
		// with no line break.
		assertTrue(text, text.startsWith("{person<"));
		assertTrue(text, text.contains("<note=inherited>"));
		Beans.assertSameValues("person", p, serializer.deserialize(Person.class, text));
	}

	@Test
	public void fileRoundTripUnderTableAndKeyFolders() throws Throwable {
		Person p = person();
		String root = tmp.getRoot().getPath();
		String path = serializer.serializeToFile(p, root);
		assertEquals(new File(root, "person/staff/7").getPath(), new File(path).getPath());
		assertTrue(new File(path).isFile());
		Beans.assertSameValues("person", p,
				serializer.deserializeFromFile(Person.class, root, new Object[] { "staff", 7L }));

		// With false the path is the file itself and comes back unchanged, and the one-argument
		// read needs no key values.
		String plain = new File(root, "plain.txt").getPath();
		assertEquals(plain, serializer.serializeToFile(p, plain, false));
		Beans.assertSameValues("person", p, serializer.deserializeFromFile(Person.class, plain));
	}

	@Test
	public void fileRoundTripFindsKeyColumnsOfTheParentClass() throws Throwable {
		Member m = new Member();
		m.group = "staff";
		m.id = 8L;
		String root = tmp.getRoot().getPath();
		assertEquals(new File(root, "person/staff/8").getPath(), serializer.serializeToFile(m, root));
		Object read = serializer.deserializeFromFile(Person.class, root, new Object[] { "staff", 8L });
		// The text is compared instead of using Beans.assertSameValues, which would also require
		// the read object to have Member's class.
		assertEquals(serializer.serialize(m), serializer.serialize(read));
	}

	@Test
	public void errorsCarryTheBundledMessages() throws Throwable {
		String missing = new File(tmp.getRoot(), "missing").getPath();
		assertError(SerializeProperty.getProperty(SerializeProperty.ROOT_NOT_FOUND).replace("{0}", missing),
				() -> serializer.serializeToFile(person(), missing));
		assertError(SerializeProperty.getProperty(SerializeProperty.ROOT_NOT_FOUND).replace("{0}", missing),
				() -> serializer.deserializeFromFile(Person.class, missing, new Object[] { "staff", 7L }));
		String root = tmp.getRoot().getPath();
		assertError(SerializeProperty.getProperty(SerializeProperty.TABLE_ANNOTATION_NOT_FOUND),
				() -> serializer.serializeToFile(new Child("c"), root));
		assertError(SerializeProperty.getProperty(SerializeProperty.TABLE_KEY_ANNOTATION_NOT_FOUND),
				() -> serializer.serializeToFile(new NoKeys(), root));
		// Only id is nulled, so the invalid-key message must name id.
		Person noId = person();
		noId.id = null;
		assertError(SerializeProperty.getProperty(SerializeProperty.TABLE_KEY_DATA_INVALID).replace("{0}", "id"),
				() -> serializer.serializeToFile(noId, root));
	}

	/**
	 * Lets the lambdas call methods that throw checked exceptions.
	 */
	interface Call {
		void run() throws Throwable;
	}

	static void assertError(String message, Call call) throws Throwable {
		// Guards against a vacuous check: an empty message or an unfilled {0} placeholder fails
		// here before the call runs.
		assertTrue(message, message.length() > 0 && !message.contains("{0}"));
		try {
			call.run();
			// fail throws AssertionError, which the catch below does not take, so a call that does
			// not throw fails the test; other exception types propagate as well.
			fail("no SerializeException: " + message);
		} catch (SerializeException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
