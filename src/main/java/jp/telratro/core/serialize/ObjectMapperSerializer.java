/*
 * Converts mapped objects to and from a text form of braces, angle brackets and "label=value"
 * pairs, and stores that text as UTF-8 files, driven by a mapping document read once through JAXB.
 * Each constructor creates the AES helper and then calls createMappingMap, which fills mappingMap
 * (class to Table), enumMappingMap (enum class to conversion method names) and tableMap (table
 * name to class), and copies superclass columns into subclass tables; later calls only read these
 * maps. serialize walks an instance's mapped fields by reflection, recursing into nested objects,
 * lists, arrays and maps and encrypting flagged string fields. deserialize splits text back into
 * tables and columns with SerializerBase helpers and rebuilds the object the same way, decrypting
 * flagged values. The file methods add a directory layout of table name and key values on top of
 * these two.
 */
package jp.telratro.core.serialize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import jp.telratro.core.encrypt.Aes;
import jp.telratro.core.serialize.annotations.EnumDeserialize;
import jp.telratro.core.serialize.annotations.EnumSerialize;
import jp.telratro.core.serialize.enums.AttributeType;
import jp.telratro.core.serialize.exceptions.SerializeException;
import jp.telratro.core.serialize.mapper.Column;
import jp.telratro.core.serialize.mapper.ColumnValue;
import jp.telratro.core.serialize.mapper.EnumValue;
import jp.telratro.core.serialize.mapper.Mapping;
import jp.telratro.core.serialize.mapper.Table;
import jp.telratro.core.utility.TypeUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObjectMapperSerializer extends SerializerBase implements Serializer {

	private static final Log logger = LogFactory.getLog(ObjectMapperSerializer.class);

	/**
	 * 対応表
	 */
	private Map<Class<?>, Table> mappingMap;

	/**
	 * 列挙型対応表
	 */
	private Map<Class<?>, EnumValue> enumMappingMap;
	/**
	 * Reverse index from table name to mapped class, filled only for classes whose table name is
	 * set; deserialize uses it to instantiate the class named in the data rather than the
	 * requested one.
	 */
	private Map<String, Class<?>> tableMap;

	/**
	 * @param clazz
	 * @return テーブル名
	 * @see jp.telratro.core.serialize.Serializer#getTableName(java.lang.Class)
	 */
	@Override
	public String getTableName(final Class<?> clazz) {
		// An unmapped class yields null instead of an exception.
		final Table table = mappingMap.get(clazz);
		if (TypeUtility.isNull(table)) {
			return null;
		}
		return table.getTableName();
	}

	/**
	 * Created in every constructor before the mapping is read; serialize encrypts and deserialize
	 * decrypts flagged column values with it, so text can only be read back by an instance built
	 * with the same key.
	 */
	private Aes aes;

	/**
	 * コンストラクタ
	 *
	 * @param path
	 *            対応表ファイルのパス
	 * @throws Exception
	 */
	public ObjectMapperSerializer(final String path) throws Exception {

		// 暗号化キーの読み込み
		final String key = SerializeProperty.getProperty(SerializeProperty.ENCRIPT_KEY);
		// Key taken from the serializer properties; this constructor and the stream-based one
		// below differ only in where the mapping document comes from.
		this.aes = new Aes(key);

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(path);
			// createMappingMap closes the stream itself after unmarshalling; the finally block
			// still closes it when opening the file or parsing fails first.
			createMappingMap(inputStream);
		} catch (final Exception e) {
			// Rethrown unchanged, so a missing file surfaces as the FileInputStream exception and
			// a bad mapping as the JAXB or class-loading exception.
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param inputStream
	 *            対応表ファイルの入力ストリーム
	 * @throws Exception
	 */
	public ObjectMapperSerializer(final InputStream inputStream) throws Exception {
		// 暗号化キーの読み込み
		final String key = SerializeProperty.getProperty(SerializeProperty.ENCRIPT_KEY);
		this.aes = new Aes(key);
		try {
			// The caller's stream is closed inside createMappingMap, so it cannot be read again
			// afterwards.
			createMappingMap(inputStream);
		} catch (final Exception e) {
			throw e;
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param path
	 *            対応表ファイルのパス
	 * @param key
	 *            暗号化キー
	 * @throws Exception
	 */
	public ObjectMapperSerializer(final String path, final String key) throws Exception {
		// 暗号化キーの読み込み
		this.aes = new Aes(key);
		// Same as the path constructor above, except that the encryption key is passed in instead
		// of read from the properties.
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(path);
			createMappingMap(inputStream);
		} catch (final Exception e) {
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param inputStream
	 *            対応表の入力ストリーム
	 * @param key
	 *            暗号化キー
	 * @throws Exception
	 */
	public ObjectMapperSerializer(final InputStream inputStream, final String key) throws Exception {
		// 暗号化キーの読み込み
		this.aes = new Aes(key);
		try {
			createMappingMap(inputStream);
		} catch (final Exception e) {
			throw e;
		}
	}

	/**
	 * メソッドは, インスタンスからシリアライズ文字列に変換する.
	 *
	 * @param instance
	 *            { JavaBean のインスタンス }
	 * @return JavaBean のインスタンスをシリアライズした文字列
	 */
	@Override
	public String serialize(final Object instance) throws Throwable {
		logger.trace("Start");
		// Top-level text always uses indentation and starts at depth 0.
		final String result = this.serialize(instance, true, 0);
		logger.trace("End");
		return result;
	}

	/**
	 * マッピング情報を利用してシリアライズ
	 *
	 * @param instance
	 *            Javabean の実装クラスのインスタンス
	 * @return JavaBean のインスタンスのシリアライズ文字列
	 */
	public String serialize(final Object instance, final int depth) throws Throwable {
		logger.trace("Start");
		final String result = this.serialize(instance, true, depth);
		logger.trace("End");
		return result;
	}
	/**
	 * マッピング情報を利用してシリアライズ
	 *
	 * @param instance
	 *            Javabean の実装クラスのインスタンス
	 * @param useIndent
	 *            字下げをするかどうか
	 * @return JavaBean のインスタンスのシリアライズ文字列
	 */
	public String serialize(final Object instance, final boolean useIndent, final int depth) throws Throwable {
		final StringBuilder build = new StringBuilder();
		// A null instance throws NullPointerException here; the Class branch below replaces null
		// field values with an empty string before recursing.
		final Class<?> clazz = instance.getClass();

		// プリミティブ型の場合
		if (TypeUtility.isPrimitive(clazz)) {
			// Values TypeUtility counts as primitive become their text form (dates via sdf) with
			// the markup characters backslash-escaped, and carry no braces or label.
			return escape(toString(instance));
		}
		// 対応表から対象クラスの対応情報を取得
		final Table table = mappingMap.get(clazz);
		// A class without a mapping entry produces null instead of text.
		if (table == null) {
			return null;
		}

		// マッピング対応のあるフィールドを取得
		final Map<String, Column> columnObject = table
				.getColumnMap();
		final List<Field> fields = getMappingFields(clazz);
		// 対応のあるフィールドがなかったら閉じ括弧だけを付けて戻る
		if (fields == null) {
			if (useIndent) {
				build.append(indent(depth, "}"));
			} else {
				build.append("}");
			}
			return build.toString();
		}

		// The header is "{" followed by the table name when one is mapped, so a nested object
		// names its own class for deserialize; a table USER gives "{USER", then the columns, then
		// "}".
		if (useIndent) {
			// 字下げ
			if ((table != null) && (table.getTableName() != null)) {
				// テーブル名を追加
				build.append(indent(depth, "{" + table.getTableName()));
			} else {
				// テーブル名を追加
				build.append(indent(depth, "{" ));
			}
		} else {
			if ((table != null) && (table.getTableName() != null)) {
				// テーブル名を追加
				build.append("{" + table.getTableName());
			} else {
				// テーブル名を追加
				build.append("{" );
			}
		}

		// シリアライズに対応しているフィールドを全部回る
		for (final Field field : fields) {
			// フィールドのクラス
			final Class<?> valueClass = field.getType();

			// 対応表にないとスキップ
			if (!columnObject.containsKey(field.getName())) {
				// The column map is keyed by the mapped name, which must equal the Java field
				// name; fields whose names are not in this class's merged map are not written.
				continue;
			}

			// 属性アクセス可能にする
			field.setAccessible(true);

			// カラム情報を取得
			final Column column = columnObject.get(field
					.getName());
			// フィールド文字列の取得
			Object fieldString = null;

			// Class
			if (column.getAttributeType() == AttributeType.Class) {
				// Nested values are serialized one level deeper; a null value is written as an
				// empty value, e.g. "<name=>".
				final Object value = field.get(instance);
				// 値がない場合は空文字列
				if (value == null) {
					fieldString = "";
				} else {
					final Class<?> clazz2 = value.getClass();
					Object fieldValue = value;
					if(String.class.equals(clazz2)){
						// 暗号化を設定してある場合は暗号化する
						if( column.isEncrypt() ){
							// Only String values of columns flagged for encryption are encrypted,
							// and this happens before escaping, so the cipher text is escaped like
							// any other string.
							fieldValue = aes.encrypt(fieldValue.toString());
						}
					}
					// シリアライズ
					fieldString = serialize(fieldValue, depth + 1);
				}
			}
			// Enum
			else if (column.getAttributeType() == AttributeType.Enum) {
				final Object value = field.get(instance);
				// The conversion method is the one named in the enum mapping when the enum class
				// has an entry, otherwise the first public method carrying @EnumSerialize in
				// getMethods order; a named method is matched by name alone, so overloads are not
				// told apart.
				final Method[] methods = valueClass.getMethods();
				Method method = null;
				// 対応表に指定がある場合はそれを
				String methodName = null;
				if (enumMappingMap.containsKey(valueClass)) {
					final EnumValue en = enumMappingMap.get(valueClass);
					methodName = en.getSerializeMethod();
				}
				for (final Method method2 : methods) {
					if (methodName == null) {
						if (method2.getAnnotation(EnumSerialize.class) != null) {
							method = method2;
							break;
						}
					} else {
						if (method2.getName().equals(methodName)) {
							method = method2;
							break;
						}
					}
				}
				// A missing method or a null field both give an empty value.
				if ((method == null) || (value == null)) {
					fieldString = "";
				} else {
					// Invoked on the constant with no arguments; the result is written as
					// returned, without escaping.
					fieldString = method.invoke(value);
				}
			}
			// EnumList
			else if (column.getAttributeType() == AttributeType.EnumList) {
				final Object value = field.get(instance);
				final StringBuilder builder = new StringBuilder();
				if (value != null) {
					final List<?> values = (List<?>) value;
					// ジェネリクスのクラスタイプを取得
					final Class<?> genericClassType = column.getGenericValuClass();

					for (final Object item : values) {
						final Method[] methods = genericClassType.getMethods();
						Method method = null;
						// 対応表に指定がある場合はそれを
						String methodName = null;
						if (enumMappingMap.containsKey(genericClassType)) {
							final EnumValue en = enumMappingMap.get(genericClassType);
							methodName = en.getSerializeMethod();
						}
						for (final Method method2 : methods) {
							if (methodName == null) {
								if (method2.getAnnotation(EnumSerialize.class) != null) {
									method = method2;
									break;
								}
							} else {
								if (method2.getName().equals(methodName)) {
									method = method2;
									break;
								}
							}
						}
						// シリアライズ
						if (builder.length() > 0) {
							builder.append(",");
						}
						if (method != null) {
							builder.append(method.invoke(item));
						} else {
							builder.append("");
						}

					}
				}
				// シリアライズ
				fieldString = builder.toString();
			}
			// List
			else if (column.getAttributeType() == AttributeType.List) {
				final Object value = field.get(instance);
				final StringBuilder builder = new StringBuilder();
				// Primitive element types are wrapped in "{<" and ">}" so each item reads back as
				// a one-column table, e.g. integers 1 and 2 give "{<1>},{<2>}"; mapped element
				// classes already emit their own braces.
				final boolean isPrimitive = TypeUtility.isPrimitive(column.getGenericValuClass());
				if (value != null) {
					for (final Object item : (List<?>) value) {
						// カンマを設定
						if (builder.length() > 0) {
							builder.append(",");
						}
						if (isPrimitive) {
							builder.append("{");
							builder.append("<");
						}
						builder.append(serialize(item, depth + 1));
						if (isPrimitive) {
							builder.append(">");
							builder.append("}");
						}
					}
				}
				// シリアライズ
				fieldString = builder.toString();
			}
			// Array
			else if (column.getAttributeType() == AttributeType.Array) {
				final Object value = field.get(instance);
				final StringBuilder builder = new StringBuilder();
				// Same wrapping as for lists, but primitiveness is decided from the array's
				// component type instead of the mapping.
				final boolean isPrimitive = TypeUtility.isPrimitive(field.getType().getComponentType());
				if (value != null) {
					for (int index = 0; index < Array.getLength(value); index++) {
						// Array.get boxes primitive elements, so an int[] element reaches
						// serialize as an Integer.
						final Object item = Array.get(value, index);
						// カンマを設定
						if (index > 0) {
							builder.append(",");
						}
						if (isPrimitive) {
							builder.append("{");
							builder.append("<");
						}
						builder.append(serialize(item, depth + 1));
						if (isPrimitive) {
							builder.append(">");
							builder.append("}");
						}
					}
				}
				// シリアライズ
				fieldString = builder.toString();
			}
			// Map
			else if (column.getAttributeType() == AttributeType.Map) {
				final Object value = field.get(instance);
				final StringBuilder builder = new StringBuilder();
				if (value != null) {
					final Map<?, ?> map = (Map<?, ?>) value;
					int index = 0;
					for (final Map.Entry<?, ?> entry : map.entrySet()) {
						// カンマを設定
						if (index > 0) {
							builder.append(",");
						}
						// Each entry becomes "{key=value}", comma-separated, e.g. 1 mapped to "x"
						// gives "{1=x}"; the key is serialized one level deeper while the value
						// goes through the single-argument overload, starting again at depth 0.
						builder.append("{");
						builder.append(serialize(entry.getKey(), depth + 1));
						builder.append("=");
						builder.append(serialize(entry.getValue()));
						builder.append("}");
						index++;
					}
				}
				// シリアライズ
				fieldString = builder.toString();
			}

			// 項目名＝内容
			if (useIndent) {
				// 字下げ
				final StringBuilder lineBuild = new StringBuilder();
				// Each field becomes "<label=value>" with only the label escaped here, since the
				// branches above already produced the final value text; with indentation the line
				// sits one level deeper than the braces.
				lineBuild.append("<");
				lineBuild.append(escape(column.getValue()));
				lineBuild.append("=");
				lineBuild.append(fieldString);
				lineBuild.append(">");
				build.append(indent(depth + 1, lineBuild.toString()));
			} else {
				// 項目名を追加
				build.append("<");
				build.append(escape(column.getValue()));
				build.append("=");
				build.append(fieldString);
				build.append(">");
			}
		}
		if (useIndent) {
			// 字下げ
			build.append(indent(depth, "}"));
		} else {
			build.append("}");
		}
		return build.toString();
	}

	/**
	 * 指定されたインスタンスをシリアライズ化する.
	 *
	 * @param instance
	 *            { JavaBean のインスタンス }
	 * @param serializeRootPath
	 *            シリアライズするルートディレクトリ
	 * @return 出力先ファイル名
	 */
	@Override
	public String serializeToFile(final Object instance, final String serializeRootPath) throws Throwable {
		// The default layout uses the table-name and key directories.
		return serializeToFile(instance, serializeRootPath, true);
	}

	/**
	 * 指定されたインスタンスをシリアライズ化する.
	 *
	 * @param instance
	 *            { JavaBean のインスタンス }
	 * @param serializeRootPath
	 *            シリアライズするルートディレクトリ
	 * @return 出力先ファイル名
	 */
	@Override
	public String serializeToFile(final Object instance, final String serializeRootPath, final boolean isUseTableName) throws Throwable {
		// With isUseTableName false, serializeRootPath itself is the output file path, and none of
		// the root, table or key checks run.
		final StringBuilder build = new StringBuilder();
		// シリアライズ化
		build.append(serializeRootPath);

		// ファイル: ルートディレクトリが見つからないとき
		if (isUseTableName && !new File(build.toString()).exists()) {
			final StringBuilder sb = new StringBuilder();
			final String str = SerializeProperty.getProperty(SerializeProperty.ROOT_NOT_FOUND);
			// The message template comes from the properties, with {0} replaced by the given root
			// path.
			sb.append(str.replace("{0}", serializeRootPath));
			throw new SerializeException(sb.toString());
		}

		Table table = null;
		final Class<?> clazz = instance.getClass();
		if (isUseTableName) {
			if (mappingMap.containsKey(clazz)) {
				table = mappingMap.get(clazz);
			}
			// ファイル: タグ名が見つからないとき
			if (table == null) {
				final String str = SerializeProperty.getProperty(SerializeProperty.TABLE_ANNOTATION_NOT_FOUND);
				throw new SerializeException(str);
			}

			// ファイル: タグ名が見つからないとき
			if (TypeUtility.isNull(table.getTableName())) {
				final String str = SerializeProperty.getProperty(SerializeProperty.TABLE_ANNOTATION_NOT_FOUND);
				throw new SerializeException(str);
			}
			// ファイル: キーが設定されていない場合
			if ((table.getKeys() == null) || (table.getKeysArray().length == 0)) {
				final String str = SerializeProperty.getProperty(SerializeProperty.TABLE_KEY_ANNOTATION_NOT_FOUND);
				throw new SerializeException(str);
			}
		}
		// シリアライズ化
		final String buffer = serialize(instance, true, 0);
		if (isUseTableName) {
			build.append("/");
			build.append(table.getTableName());
			// テーブルディレクトリを作成
			final File dir = new File(build.toString());
			if (!dir.exists()) {
				// mkdir creates one level only, which is why every level is created in order so
				// that each parent exists before its child.
				dir.mkdir();
			}

			// キーのディレクトリを作成
			for (int index = 0; index < (table.getKeysArray().length) - 1; index++) {
				build.append("/");
				// Key names go through getColumnValue, so a key must name a mapped field; an
				// unmapped name returns null and raises the invalid-key exception.
				final Object value = getColumnValue(instance, table
						.getKeysArray()[index]);
				if (value == null) {
					final StringBuilder sb = new StringBuilder();
					final String str = SerializeProperty.getProperty(SerializeProperty.TABLE_KEY_DATA_INVALID);
					sb.append(str.replace("{0}", table.getKeysArray()[index]));
					throw new SerializeException(sb.toString());
				}
				// The value's toString is used as a path segment as is.
				build.append(value);
				final File dir2 = new File(build.toString());
				if (!dir2.exists()) {
					dir2.mkdir();
				}
			}
			// ファイル名
			final Object value = getColumnValue(instance, table
					.getKeysArray()[table.getKeysArray().length - 1]);
			if (value == null) {
				final StringBuilder sb = new StringBuilder();
				final String str = SerializeProperty.getProperty(SerializeProperty.TABLE_KEY_DATA_INVALID);
				sb.append(str.replace("{0}", table.getKeysArray()[table
						.getKeysArray().length - 1]));
				throw new SerializeException(sb.toString());
			}
			build.append("/");
			build.append(value);
		}
		// An existing file is overwritten; closing the writer flushes the UTF-8 text before the
		// path is returned.
		final FileOutputStream fs = new FileOutputStream(build.toString());
		final OutputStreamWriter osw = new OutputStreamWriter(fs,
				"UTF-8");
		osw.write(buffer);
		osw.close();
		fs.close();

		return build.toString();
	}

	@Override
	public Object deserialize(final Class<?> clazz, final String buffer) throws Throwable {

		Object newObject = null;

		/* テーブル単位に分解 */
		final List<String> tables = convertList(buffer, "{", "}");
		// 1件もない場合は何もしない
		if ((tables == null) || (tables.size() == 0)) {
			return null;
		}

		/* カラム単位に分解 */
		final SerializeColumn serializeColumn = convertColumnValue(tables.get(0),
				"<", ">");
		final List<String> columns = serializeColumn.getColumnString();

		if ((columns == null) || (columns.size() == 0)) {
			return null;
		}

		// 新しいオブジェクトを生成
		if (TypeUtility.isNull(serializeColumn.getTableClass())) {
			// プリミティブ型の場合
			if (TypeUtility.isPrimitive(clazz)) {
				// A primitive target is parsed from the first column's text, which is how a list
				// item written as "{<1>}" comes back as 1.
				return parseValue(clazz, columns.get(0));
			}
			// Class.newInstance needs an accessible no-argument constructor; fields not present in
			// the data keep the values it sets.
			newObject = clazz.newInstance();

		} else {
			// Classの指定がある場合はそのクラスにバインド
			String bindingClass = serializeColumn.getTableClass();
			// Indented text can put line breaks and spaces around the table name, so these are
			// stripped before the lookup; a known name instantiates that mapped class, for example
			// a subclass written through a superclass-typed field, and an unknown one falls back
			// to clazz.
			bindingClass = bindingClass.replaceAll("\r", "");
			bindingClass = bindingClass.replaceAll("\n", "");
			bindingClass = bindingClass.replaceAll(" ", "");
			if (tableMap.containsKey(bindingClass)) {
				final Class<?> bindClass = tableMap.get(bindingClass);
				newObject = bindClass.newInstance();
			} else {
				newObject = clazz.newInstance();
			}
		}

		// プリミティブ型なのでそのまま値を返す
		if (TypeUtility.isPrimitive(newObject.getClass())) {
			// When the created instance counts as primitive, the first column is parsed as the
			// requested clazz.
			return parseValue(clazz, columns.get(0));
		}

		// マッピング対応のあるフィールドを取得
		final List<Field> fields = getMappingFields(newObject.getClass());
		// 対応のあるフィールドが1件もなかったら戻る
		if (fields == null) {
			return null;
		}
		// 対応表から対象クラスの対応情報を取得
		final Table table = mappingMap.get(newObject.getClass());
		if (table == null) {
			return null;
		}
		// マッピング対応のあるフィールドを取得
		final Map<String, Column> columnObject = table
				.getColumnMap();
		// Turns the column strings into label-to-text pairs; fields are matched to them through
		// their column's label.
		final Map<String, String> dataMap = convertMap(columns);
		// フィールドを回る
		for (final Field field : fields) {
			// カラムに存在しない項目なので読み飛ばし
			if (!columnObject.containsKey(field.getName())) {
				continue;
			}
			final Column column = columnObject.get(field.getName());
			final String columnName = column.getValue();
			// キーが存在しないとき
			if (!(dataMap.containsKey(columnName))) {
				continue;
			}
			// フィールドに値を設定する
			// 変換
			final Object value = dataMap.get(columnName);
			// フィールドのクラス
			final Class<?> valueClass = field.getType();
			// Null or empty text leaves the field as constructed, the counterpart of serialize
			// writing an empty value for null.
			if ((value == null) || (value.toString().length() == 0)) {

			} else {
				Object newValue = null;
				// 列挙型
				if ((column.getAttributeType() != null)
						&& (column.getAttributeType() == AttributeType.Enum)) {
					// 列挙型のメソッドを取得
					final Method[] methods = valueClass.getMethods();
					// 列挙型のdeserializeメソッドを検索し、取得
					Method method = null;
					// 対応表に指定がある場合はそれを
					String methodName = null;
					if (enumMappingMap.containsKey(valueClass)) {
						final EnumValue en = enumMappingMap.get(valueClass);
						methodName = en.getDeserializeMethod();
					}
					for (final Method method2 : methods) {
						if (methodName == null) {
							if (method2.getAnnotation(EnumDeserialize.class) != null) {
								method = method2;
								break;
							}
						} else {
							if (method2.getName().equals(methodName)) {
								method = method2;
								break;
							}
						}
					}
					if (method != null) {
						// デシリアライズ
						newValue = method.invoke(valueClass, value);
					}
				}
				// 列挙型 List
				else if ((column.getAttributeType() != null)
						&& (column.getAttributeType() == AttributeType.EnumList)) {
					// リストを作成
					final List<Object> enumList = new ArrayList<Object>();
					// データをカンマで分解
					final String[] enums = value.toString().split(",");
					// ジェネリクスのクラスタイプを取得
					final Class<?> genericClassType = column.getGenericValuClass();
					final Method[] methods = genericClassType.getMethods();
					for (final String enumString : enums) {
						// 列挙型のdeserializeメソッドを検索し、取得
						Method method = null;
						// 対応表に指定がある場合はそれを
						String methodName = null;
						if (enumMappingMap.containsKey(genericClassType)) {
							final EnumValue en = enumMappingMap.get(genericClassType);
							methodName = en.getDeserializeMethod();
						}
						for (final Method method2 : methods) {
							if (methodName == null) {
								if (method2.getAnnotation(EnumDeserialize.class) != null) {
									method = method2;
									break;
								}
							} else {
								if (method2.getName().equals(methodName)) {
									method = method2;
									break;
								}
							}
						}
						if (method != null) {
							// デシリアライズ
							enumList.add(method
									.invoke(genericClassType, enumString));
						} else {
							enumList.add(null);
						}
					}
					newValue = enumList;
				}
				// List
				else if ((column.getAttributeType() != null)
						&& (column.getAttributeType() == AttributeType.List)) {
					final List<Object> list = new ArrayList<Object>();
					// 要素ごとに分解
					final List<String> listValues = convertList(value.toString(), "{", "}");
					for (final String itemString : listValues) {
						// Each item is wrapped in braces again before the recursive call, so
						// primitive items written as "{<1>}" reach the primitive branch of
						// deserialize.
						final Object item = deserialize(column.getGenericValuClass(), "{" + itemString + "}");
						list.add(item);
					}
					newValue = list;
				}
				// Array
				else if ((column.getAttributeType() != null)
						&& (column.getAttributeType() == AttributeType.Array)) {
					// データを分解
					final List<String> listValues = convertList(value.toString(), "{", "}");
					// The array is sized from the item count with the field's component type; for
					// a primitive component type Array.set unboxes each item.
					final Object array = Array.newInstance(field.getType().getComponentType(), listValues.size());
					for (int index = 0; index < listValues.size(); index++) {
						// オブジェクトを生成
						final Object item = deserialize(field.getType().getComponentType(), "{" + listValues.get(index) + "}");
						Array.set(array, index, item);
					}
					newValue = array;
				}
				// Map
				else if ((column.getAttributeType() != null)
						&& (column.getAttributeType() == AttributeType.Map)) {
					// 要素ごとに分解
					final List<String> mapValues = convertList(
							value.toString(), "{", "}");
					// マップに変換
					final Map<String, String> stringMap = convertMap(mapValues);
					// Entry order from the data is kept; keys are parsed with the mapping's key
					// class, while values are parsed when primitive and otherwise deserialized
					// from their own text.
					final Map<Object, Object> map = new LinkedHashMap<Object, Object>();
					for (final Map.Entry<String, String> entry : stringMap
							.entrySet()) {
						// Key
						final Object keyValue = parseValue(
								column.getGenericKeyClass(), entry.getKey());
						Object itemValue;
						// Value
						if (TypeUtility.isPrimitive(column.getGenericValuClass())) {
							itemValue = parseValue(column.getGenericValuClass(),
									entry.getValue());
						} else {
							itemValue = deserialize(column.getGenericValuClass(),
									entry.getValue());
						}
						map.put(keyValue, itemValue);
					}
					newValue = map;
				}
				// Class
				else if (TypeUtility.isPrimitive(valueClass)) {
					// Flagged values are decrypted before parseValue converts the text to the
					// field type, reversing the encryption done in serialize.
					Object orgValue = value;
					// 暗号化を設定してある場合は復号する
					if( column.isEncrypt() && !TypeUtility.isNull(value)){
						orgValue = this.aes.decrypt(value.toString());
					}
					newValue = parseValue(valueClass, orgValue);
				} else {
					// Any other field type is treated as a nested mapped object.
					newValue = deserialize(valueClass, value.toString());
				}
				// フィールドに値を設定
				field.setAccessible(true);
				// setAccessible lets private fields be written.
				field.set(newObject, newValue);
			}
		}
		return newObject;
	}

	@Override
	public Object deserializeFromFile(final Class clazz, final String serializeRootPath, final Object[] ids) throws Throwable {
		// シリアライズ化
		final StringBuilder build = new StringBuilder();

		build.append(serializeRootPath);
		// ファイル: ルートディレクトリが見つからないとき
		if (!new File(build.toString()).exists()) {
			final StringBuilder sb = new StringBuilder();
			final String str = SerializeProperty.getProperty(SerializeProperty.ROOT_NOT_FOUND);
			sb.append(str.replace("{0}", serializeRootPath));
			throw new SerializeException(sb.toString());
		}

		// The path is root/table name/each id in order, the same layout serializeToFile writes, so
		// ids 10, 20 and 30 read root/ORDER/10/20/30.
		final Table table = mappingMap.get(clazz);
		// ファイル: タグ名が見つからないとき
		if (table == null) {
			final String str = SerializeProperty.getProperty(SerializeProperty.TABLE_ANNOTATION_NOT_FOUND);
			throw new SerializeException(str);
		}

		build.append("/");
		build.append(table.getTableName());
		for (final Object id : ids) {
			build.append("/");
			build.append(id);
		}
		final StringBuilder str = new StringBuilder();
		final FileInputStream fis = new FileInputStream(build
				.toString());
		final InputStreamReader isr = new InputStreamReader(fis,
				"UTF-8");

		int c;
		// The file is read as UTF-8 one character at a time, and convertEscapeChar processes the
		// text before parsing.
		while ((c = isr.read()) != -1) {
			str.append((char) c);
		}
		isr.close();
		fis.close();
		// 文字列単位にデシリアライズ
		return deserialize(clazz, convertEscapeChar(str));
	}

	@Override
	public Object deserializeFromFile(final Class clazz, final String serializeRootPath) throws Throwable {
		// シリアライズ化
		final StringBuilder build = new StringBuilder();

		// This overload treats serializeRootPath as the file itself, matching serializeToFile with
		// isUseTableName false.
		build.append(serializeRootPath);
		// ファイル: ルートディレクトリが見つからないとき
		if (!new File(build.toString()).exists()) {
			final StringBuilder sb = new StringBuilder();
			final String str = SerializeProperty.getProperty(SerializeProperty.ROOT_NOT_FOUND);
			sb.append(str.replace("{0}", serializeRootPath));
			throw new SerializeException(sb.toString());
		}

		final StringBuilder str = new StringBuilder();
		final FileInputStream fis = new FileInputStream(build
				.toString());
		final InputStreamReader isr = new InputStreamReader(fis,
				"UTF-8");

		int c;
		while ((c = isr.read()) != -1) {
			str.append((char) c);
		}
		isr.close();
		fis.close();
		// 文字列単位にデシリアライズ
		return deserialize(clazz, convertEscapeChar(str));
	}

	/**
	 * Method: getMappingFields.
	 *
	 * @param clazz
	 *            [型: Class]
	 * @return [型: List&lt;Field&gt;]
	 */
	protected List<Field> getMappingFields(final Class<?> clazz) {
		// Collects the fields of clazz named in its column map, then those of each ancestor that
		// has its own mapping, subclass fields first; recursion stops at the first ancestor
		// without a table, and the result is empty rather than null when nothing matches.
		final List<Field> fields = new ArrayList<Field>();
		// 対応表から対象クラスの対応情報を取得
		final Table table = mappingMap.get(clazz);
		if (table == null) {
			return fields;
		}
		// マッピング対応のあるフィールドを取得
		final Map<String, Column> fMap = table.getColumnMap();

		if (fMap == null) {
			return fields;
		}

		final Field[] getFields = clazz.getDeclaredFields();
		for (final Field element : getFields) {
			if (fMap.containsKey(element.getName())) {
				fields.add(element);
			}
		}
		// 親のクラスを調べる
		final Class<?> parent = clazz.getSuperclass();
		if (parent != null) {
			for (final Field element : getMappingFields(parent)) {
				fields.add(element);
			}
		}
		return fields;
	}

	/**
	 * Method: getColumnValue.
	 *
	 * @param instance
	 *            [型: Object]
	 * @param name
	 *            [型: String]
	 * @return instanceのnameの値 [型: Object]
	 */
	protected Object getColumnValue(final Object instance, final String name)
	throws IllegalArgumentException, IllegalAccessException,
	NoSuchFieldException, SecurityException {

		// Null is returned for an unmapped class, a name missing from its column map, or a field
		// no class level declares.
		final Class<?> clazz = instance.getClass();
		// mappingMapにキーが存在しない
		if (!mappingMap.containsKey(clazz)) {
			return null;
		}
		// 指定されたフィールドが存在しない
		if (!mappingMap.get(clazz).getColumnMap().containsKey(name)) {
			return null;
		}
		final Field field = getField(clazz, name);
		// フィールドが見つからない
		if (field == null) {
			return null;
		}
		// フィールドの値を取得
		field.setAccessible(true);
		return field.get(instance);
	}

	/**
	 * Method: getField.
	 *
	 * @param clazz
	 *            [型: Class<?>]
	 * @param name
	 *            [型: String]
	 * @return フィールド [型: Field]
	 */
	protected Field getField(final Class<?> clazz, final String name)
	throws NoSuchFieldException, SecurityException {
		Field field = null;
		// 親のクラスを調べる
		final Class<?> parent = clazz.getSuperclass();
		if (parent != null) {
			field = getField(parent, name);
		}
		// 見つかっていない場合
		if (field == null) {
			try {
				field = clazz.getDeclaredField(name);
			} catch (final Exception e) {

			}
			if (field != null) {
				return field;
			}
		}
		return field;
	}

	/**
	 * インスタンスの文字列表現を取得する.
	 *
	 * @param object
	 *            { インスタンス }
	 * @return インスタンスの文字列表現
	 */
	protected String toString(final Object object) throws Throwable {
		if (object == null) {
			return "";
		}

		String value = object.toString();
		// Only the exact Date and Timestamp classes go through sdf; any other type, including
		// other Date subclasses, uses toString.
		if (object.getClass().equals(Date.class)) {
			value = sdf.format(object);
		} else if (object.getClass().equals(Timestamp.class)) {
			value = sdf.format(object);
		}
		return value;
	}

	/**
	 * 指定された文字列をエスケープする.
	 *
	 * @param object
	 *            { エスケープするインスタンス }
	 * @return エスケープされた文字列
	 */
	protected String escape(final Object object) throws Throwable {
		if (object == null) {
			return "";
		}
		final String string = object.toString();
		String value = "";
		// JavaBeans型かどうか
		if (!TypeUtility.isPrimitive(object.getClass())) {
			// シリアライズ
			value = serialize(object);
		} else {
			value = string.replaceAll("=", "\\\\=");
			value = value.replaceAll("\\<", "\\\\<");
			value = value.replaceAll("\\>", "\\\\>");
			value = value.replaceAll("\\{", "\\\\{");
			value = value.replaceAll("\\}", "\\\\}");
		}
		return value;
	}

	/**
	 * マッピング情報を元に, マッピング表を作成する.
	 * @param inputStream
	 *            対応表ファイルの入力ストリーム
	 *
	 * @throws JAXBException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private synchronized void createMappingMap(final InputStream inputStream) throws JAXBException,
	IOException, ClassNotFoundException {

		// マッピングマップがすでに生成されている
		if (this.mappingMap != null) {
			return;
		}
		// マッピング情報を格納するための領域を作成する
		this.mappingMap = new LinkedHashMap<Class<?>, Table>();
		this.enumMappingMap = new LinkedHashMap<Class<?>, EnumValue>();
		this.tableMap = new LinkedHashMap<String, Class<?>>();

		// JAXB の取得
		final JAXBContext jc = JAXBContext.newInstance("jp.telratro.core.serialize.mapper");

		// Unmarshaller の取得
		final Unmarshaller u = jc.createUnmarshaller();
		// The root element is a JAXBElement wrapping the Mapping, read with the context created
		// for the mapper package.
		final JAXBElement<Mapping> el = (JAXBElement<Mapping>) u.unmarshal(inputStream);
		inputStream.close();

		final Mapping mapping = el.getValue();
		for (final jp.telratro.core.serialize.mapper.ClassValue clazzVal : mapping.getClazz()) {
			// Every class named in the mapping must be loadable, otherwise ClassNotFoundException
			// aborts construction.
			final Class<?> mappingClass = Class.forName(clazzVal.getClazz());

			final Table table = new Table();
			table.setTableName(clazzVal.getTable());
			table.setClazz(mappingClass);
			table.setKeys(clazzVal.getKeys());

			if (clazzVal.getColumn() != null) {
				for (final ColumnValue columnVal : clazzVal.getColumn()) {
					// フィールド情報作成
					final Column field = new Column();
					// 暗号化設定
					if(columnVal.isEncrypt() != null) {
						field.setEncrypt(columnVal.isEncrypt());
					}
					// フィールド名を設定
					field.setValue(columnVal.getValue());
					// Attribute types are matched case-insensitively; List and EnumList also load
					// the generic element class, Map both element and key classes, Array none
					// because it uses the field's component type, and an unrecognised string sets
					// no type.
					if ("Class".equalsIgnoreCase(columnVal.getAttributeType())) {
						// タイプを設定
						field.setAttributeType(AttributeType.Class);
					} else if ("Enum".equalsIgnoreCase(columnVal
							.getAttributeType())) {
						// タイプを設定
						field.setAttributeType(AttributeType.Enum);
					} else if ("EnumList".equalsIgnoreCase(columnVal
							.getAttributeType())) {
						// タイプを設定
						field.setAttributeType(AttributeType.EnumList);
						// ジェネリクスのクラス取得
						final Class<?> genericClass = Class.forName(columnVal
								.getGenericValuClass());
						field.setGenericValuClass(genericClass);
					} else if ("Array".equalsIgnoreCase(columnVal
							.getAttributeType())) {
						// タイプを設定
						field.setAttributeType(AttributeType.Array);
					} else if ("List".equalsIgnoreCase(columnVal
							.getAttributeType())) {
						// タイプを設定
						field.setAttributeType(AttributeType.List);
						// ジェネリクスのクラス取得
						final Class<?> genericClass = Class.forName(columnVal
								.getGenericValuClass());
						field.setGenericValuClass(genericClass);
					} else if ("Map".equalsIgnoreCase(columnVal
							.getAttributeType())) {
						// タイプを設定
						field.setAttributeType(AttributeType.Map);
						// ジェネリクスのクラス取得
						Class<?> genericClass = Class.forName(columnVal
								.getGenericValuClass());
						field.setGenericValuClass(genericClass);
						// ジェネリクスのキークラス取得
						genericClass = Class.forName(columnVal
								.getGenericKeyClass());
						field.setGenericKeyClass(genericClass);
					}
					// Keyed by the column value, which serialize and deserialize compare with Java
					// field names.
					table.putColumnMap(field.getValue(), field);
				}
			}
			// マッピングマップに追加
			this.mappingMap.put(table.getClazz(), table);

			// テーブルからクラスを逆引きできるようにする
			if (!TypeUtility.isNull(table.getTableName())) {
				// As with any Map.put, a repeated table name replaces the earlier class.
				this.tableMap.put(table.getTableName(), table.getClazz());
			}
		}

		// 列挙型
		for (final EnumValue enumVal : mapping.getEnum()) {
			final Class<?> enumAnnotationClass = Class.forName(enumVal.getClazz());
			// Enum entries are keyed by the loaded class, which is what the enum branches look up.
			this.enumMappingMap.put(enumAnnotationClass, enumVal);
		}

		for (final Map.Entry<Class<?>, Table> entry : this.mappingMap
				.entrySet()) {
			final Table table = this.mappingMap.get(entry.getKey());
			// Merging runs only after every class is loaded, so a parent listed later in the
			// document is still found.
			updateMappingMapTable(this.mappingMap, entry.getKey(), table);
		}

		// デバッグ用
		if (logger.isDebugEnabled()) {
			for (final Map.Entry<Class<?>, Table> entry : this.mappingMap
					.entrySet()) {
				final Table table = this.mappingMap.get(entry.getKey());
				logger.debug("TABLE_NAME = " + table.getTableName());
				logger.debug("CLASS_NAME = " + table.getClazz());
				final Map<String, Column> map = table
						.getColumnMap();
				if (map != null) {
					for (final Map.Entry<String, Column> entry2 : map
							.entrySet()) {
						logger.debug(" COLNUM_NAME = " + entry2.getKey());
					}
				}
			}
		}
	}

	/**
	 * 親クラスのフィールドを考慮する.
	 *
	 * @param mappingMapParam
	 *            { マッピングマップ }
	 * @param clazz
	 *            { 子クラス }
	 * @param table
	 *            { Table }
	 */
	private static void updateMappingMapTable(final Map<Class<?>, Table> mappingMapParam, final Class<?> clazz, final Table table) {
		// Copies each column of the mapped parent into the child's table and recurses to the
		// grandparent; it stops at the first ancestor without a table, including Object, whose
		// null superclass is not a key.
		final Class<?> parent = clazz.getSuperclass();
		// 親のクラスが存在しなければ何もしない
		if (!mappingMapParam.containsKey(parent)) {
			return;
		}
		final Table tableParent = mappingMapParam.get(parent);
		if (tableParent == null) {
			return;
		}
		if (tableParent.getColumnMap() == null) {
			return;
		}

		if (tableParent.getColumnMap().entrySet() == null) {
			return;
		}

		// ここまで実行時はフィールドの親子関係を確立
		for (final Map.Entry<String, Column> entry : tableParent.getColumnMap().entrySet()) {
			// マップに登録されていなければ登録
			table.putColumnMap(entry.getKey(), entry.getValue());
		}
		// 改めて全部の親を調べる
		updateMappingMapTable(mappingMapParam, parent, table);
	}
}
