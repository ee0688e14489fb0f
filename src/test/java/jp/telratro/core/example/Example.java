/*
 * Shows both serializers writing a bean into a temporary root folder and reading it back by key
 * values. Book is mapped through the example-mapping.xml resource, and Memo through its Table and
 * Column annotations. Each write prints the file path it returns and the text of that file, and
 * each read prints the bean through its toString.
 */
package jp.telratro.core.example;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.telratro.core.serialize.ObjectMapperSerializer;
import jp.telratro.core.serialize.ObjectSerializer;
import jp.telratro.core.serialize.annotations.Column;
import jp.telratro.core.serialize.annotations.Table;

/**
 * 使用例: Bean をフォルダに書き出して読み戻す。
 * 実行: mvn -B -q test-compile exec:java
 */
public class Example {

	/** 対応表ファイル（example-mapping.xml）で対応づける Bean */
	public static class Book {
		String shelf;
		Integer id;
		String title;
		List<String> tags;
		String owner;

		@Override
		public String toString() {
			return "Book[shelf=" + shelf + ", id=" + id + ", title=" + title + ", tags=" + tags + ", owner=" + owner + "]";
		}
	}

	/** アノテーションで対応づける Bean */
	@Table(value = "memo", keys = { "id" })
	public static class Memo {
		@Column("id")
		Long id;
		@Column("text")
		String text;

		@Override
		public String toString() {
			return "Memo[id=" + id + ", text=" + text + "]";
		}
	}

	public static void main(String[] args) throws Throwable {
		File root = Files.createTempDirectory("telratro-example").toFile();

		Book book = new Book();
		book.shelf = "A";
		book.id = 1;
		book.title = "Serialize {everything}";
		book.tags = Arrays.asList("java", "text");
		book.owner = "alice";
		ObjectMapperSerializer mapper = new ObjectMapperSerializer(Example.class.getResourceAsStream("/example-mapping.xml"));
		show(mapper.serializeToFile(book, root.getPath()));
		// The read gets the key values "A" and 1, the book's shelf and id, rather than the object
		// itself.
		System.out.println("read back: " + mapper.deserializeFromFile(Book.class, root.getPath(), new Object[] { "A", 1 }));

		Memo memo = new Memo();
		memo.id = 42L;
		memo.text = "a=b <c>";
		ObjectSerializer serializer = new ObjectSerializer();
		show(serializer.serializeToFile(memo, root.getPath()));
		// Memo's keys list only id, so the single value 42L locates the file written just above.
		System.out.println("read back: " + serializer.deserializeFromFile(Memo.class, root.getPath(), new Object[] { 42L }));
	}

	/**
	 * Prints the path, then the whole file decoded as UTF-8.
	 */
	private static void show(String path) throws Exception {
		System.out.println("wrote " + path + ":");
		System.out.println(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
	}
}
