/*
 * Converts objects whose fields carry Column annotations into a bracketed text form and back, and
 * stores that text as files in a directory tree. serialize walks the annotated fields, including
 * inherited ones, and writes each as <name=value> inside braces led by the nearest Table value;
 * nested objects, lists, arrays and maps are rendered by recursive calls. deserialize reverses
 * this with splitting helpers inherited from SerializerBase, builds the target with its
 * no-argument constructor and sets fields by reflection. serializeToFile and the keyed
 * deserializeFromFile build the same path, root/table/key values, so a record written with its
 * keys reads back when those key values are passed in the same order.
 */
package jp.telratro.core.serialize;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.telratro.core.serialize.annotations.Column;
import jp.telratro.core.serialize.annotations.EnumDeserialize;
import jp.telratro.core.serialize.annotations.EnumSerialize;
import jp.telratro.core.serialize.annotations.Table;
import jp.telratro.core.serialize.enums.AttributeType;
import jp.telratro.core.serialize.exceptions.SerializeException;
import jp.telratro.core.utility.TypeUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObjectSerializer extends SerializerBase {

	/**
	 * ログクラス
	 */
	private static final Log logger = LogFactory.getLog(ObjectSerializer.class);

	/**
	 * オブジェクトを文字列に変換する
	 * 
	 * @param obj Object
	 * @return String
	 * @throws Throwable
	 */
	public String serialize(Object obj) throws Throwable {
		logger.trace("Start");
		// The public entry point and every nested element call use the one-line form; only
		// serializeToFile asks for indented output.
		String ret = this.serialize(obj, false, 0);
		logger.trace("End");
		return ret;
	}

	/**
	 * オブジェクトを文字列に変換する(再帰呼び出し用も対応)
	 * 
	 * @param obj Object
	 * @return String
	 * @throws Throwable
	 */
	private String serialize(Object obj, boolean indent, int hierarchy)
			throws Throwable {
		StringBuilder sb = new StringBuilder();

		Class<?> cls = obj.getClass();
		Table clsAnnt = getTableAnnotation(cls);

		// Values TypeUtility treats as primitive have no columns, so they are returned escaped on
		// their own; this is how simple list, array and map elements become bare text.
		if (TypeUtility.isPrimitive(cls)) {
			return this.escape(obj);
		}

		// カラムアノテーションのついているフィールドを取得
		List<Field> fields = this.getColumnAnnotationFields(cls);

		if (fields != null) {

			if (indent == true) {
				if (clsAnnt != null && clsAnnt.value() != null) {
					// The opening brace is followed directly by the table name, e.g. {user for a
					// class annotated Table("user"); without the annotation the brace stands
					// alone.
					sb.append(indent(hierarchy, "{" + clsAnnt.value()));
				} else {
					sb.append(indent(hierarchy, "{"));
				}
			} else {
				if (clsAnnt != null && clsAnnt.value() != null) {
					sb.append("{" + clsAnnt.value());
				} else {
					sb.append("{");
				}
			}

			// Fields come in the order getColumnAnnotationFields returns them: the class's own
			// declared fields first, then those of each superclass in turn.
			for (Field field : fields) {
				Class<?> type = field.getType();

				// アノテーションの取得
				Column at = field.getAnnotation(Column.class);
				if (at != null) {

					// フィールドへのアクセスを許可する
					field.setAccessible(true);

					// value stays null, and is then appended as the text null, if attributeType
					// matches none of the branches below; for the Class kind escape gives an empty
					// value for null, escaped text for simple values and an unindented nested
					// record for other objects.
					Object value = null;

					// 属性項目に応じて出力内容を決定する
					if (at.attributeType() == AttributeType.Class) {

						// クラス型の場合
						value = escape(field.get(obj));

					} else if (at.attributeType() == AttributeType.Enum) {

						// 列挙型の場合
						Object enumType = field.get(obj);
						// The stored text comes from the first public method of the field's
						// declared type that carries EnumSerialize; if several carry it, which one
						// wins depends on the order getMethods returns, which the JVM does not
						// specify.
						Method mtd = null;
						Method[] mtds = type.getMethods();
						for (Method m : mtds) {
							if (m.getAnnotation(EnumSerialize.class) != null) {
								mtd = m;
								break;
							}
						}
						// A null enum value, or a type with no EnumSerialize method, is written as
						// an empty value, which deserialize skips, leaving the field unset.
						if (mtd != null && enumType != null) {
							value = mtd.invoke(enumType);
						} else {
							value = "";
						}

					} else if (at.attributeType() == AttributeType.List) {

						// リスト型の場合
						List<?> lst = (List<?>) field.get(obj);
						StringBuilder sbLst = new StringBuilder();

						// Elements of a simple generic type are wrapped as {<value>} so each reads
						// back as a one-column record; other elements already come wrapped in
						// their own braces from serialize. A List of Integer holding 1 and 2 gives
						// {<1>},{<2>}.
						boolean isType = TypeUtility.isPrimitive(at
								.genericValuClass());

						if (lst != null) {
							for (Object lstObj : lst) {
								// Commas go only between elements; a null or empty list yields an
								// empty value.
								if (sbLst.length() > 0) {
									sbLst.append(",");
								}
								if (isType == true) {
									sbLst.append("{");
									sbLst.append("<");
								}
								sbLst.append(this.serialize(lstObj));
								if (isType == true) {
									sbLst.append(">");
									sbLst.append("}");
								}
							}
						}
						value = sbLst.toString();
					} else if (at.attributeType() == AttributeType.Array) {

						// 配列型の場合
						Object obj2 = field.get(obj);
						StringBuilder sbArry = new StringBuilder();

						// Whether elements count as simple is decided by the field's declared
						// array component type, not by the runtime class of each element.
						boolean isType = TypeUtility.isPrimitive(field.getType().getComponentType());

						if (obj2 != null) {
							for (int i = 0; i < Array.getLength(obj2); i++) {
								Object obj3 = Array.get(obj2, i);
								if (i > 0) {
									sbArry.append(",");
								}
								if (isType == true) {
									sbArry.append("{");
									sbArry.append("<");
								}
								sbArry.append(this.serialize(obj3));
								if (isType == true) {
									sbArry.append(">");
									sbArry.append("}");
								}
							}
						}
						value = sbArry.toString();
					} else if (at.attributeType() == AttributeType.Map) {

						// Map型の場合
						Object obj2 = field.get(obj);
						StringBuilder sbArry = new StringBuilder();

						if (obj2 != null) {
							Map<?, ?> objs = (Map<?, ?>) obj2;

							int i = 0;
							// Each entry becomes {key=value}, with key and value each rendered by
							// serialize, so a map from a to 1 and b to 2 with simple types gives
							// {a=1},{b=2}; entry order is whatever the map's iterator yields.
							for (Map.Entry<?, ?> o : objs.entrySet()) {
								if (i > 0) {
									sbArry.append(",");
								}
								sbArry.append("{");
								sbArry.append(this.serialize(o.getKey()));
								sbArry.append("=");
								sbArry.append(this.serialize(o.getValue()));
								sbArry.append("}");
								i++;
							}
						}
						value = sbArry.toString();
					}

					// Column names are escaped just like values; in indented mode each column sits
					// one level deeper than its enclosing braces, using the inherited indent
					// helper.
					if (indent == true) {
						StringBuilder sbStr = new StringBuilder();
						sbStr.append("<");
						sbStr.append(this.escape(at.value()));
						sbStr.append("=");
						sbStr.append(value);
						sbStr.append(">");

						sb.append(this.indent(hierarchy + 1, sbStr.toString()));
					} else {
						sb.append("<");
						sb.append(this.escape(at.value()));
						sb.append("=");
						sb.append(value);
						sb.append(">");
					}
				}
			}

			if (indent == true) {
				sb.append(indent(hierarchy, "}"));
			} else {
				sb.append("}");
			}
		}
		// An object with no Column fields yields only its braces and table name.
		return sb.toString();
	}

	/**
	 * オブジェクトを文字列に変換してファイルに書き込む
	 * 
	 * @param filePath 出力先ディレクトリ
	 *            (デフォルトのファイル名前に対応　※テーブルのアノテーションが必須)
	 * @param obj Object
	 * @return 出力先ファイル名
	 * @throws Throwable
	 */
	public String serializeToFile(Object obj, String filePath)
			throws Throwable {
		// This form always relies on the Table annotation for the file name and its
		// subdirectories.
		return this.serializeToFile(obj, filePath, true);
	}

	/**
	 * オブジェクトを文字列に変換してファイルに書き込む
	 * 
	 * @param filePath 出力先ディレクトリ
	 * @param obj Object
	 * @param isUseTableAnnotation テーブルアノテーションを利用するかどうか
	 * @return 出力先ファイル名
	 * @throws Throwable
	 */
	public String serializeToFile(Object obj, String filePath,
			boolean isUseTableAnnotation) throws Throwable {
		StringBuilder fileName = new StringBuilder();
		fileName.append(filePath);
		String saveFileName = null;

		// Only the table-driven mode requires the root directory to exist; otherwise filePath is
		// used directly as the name of the file written.
		if (isUseTableAnnotation == true) {
			// 出力対象のディレクトリが存在するかチェック
			File f = new File(fileName.toString());
			if (f.exists() == false) {
				String errmsg = SerializeProperty
						.getProperty(SerializeProperty.ROOT_NOT_FOUND)
						.replace("{0}", filePath);
				throw new SerializeException(errmsg);
			}
		}

		Class<?> cls = obj.getClass();
		Table clsAnnt = null;

		// The Table annotation must have a non-empty value, used as the first subdirectory, and at
		// least one key, whose column value names the file.
		if (isUseTableAnnotation == true) {
			clsAnnt = getTableAnnotation(cls);
			if (clsAnnt == null) {
				String errmsg = SerializeProperty
						.getProperty(SerializeProperty.TABLE_ANNOTATION_NOT_FOUND);
				throw new SerializeException(errmsg);
			} else {
				if (clsAnnt.value() == null || clsAnnt.value().length() == 0) {
					String errmsg = SerializeProperty
							.getProperty(SerializeProperty.TABLE_ANNOTATION_NOT_FOUND);
					throw new SerializeException(errmsg);
				}
				if (clsAnnt.keys() == null || clsAnnt.keys().length == 0) {
					String errmsg = SerializeProperty
							.getProperty(SerializeProperty.TABLE_KEY_ANNOTATION_NOT_FOUND);
					throw new SerializeException(errmsg);
				}
			}
		}

		// Serialization runs after every annotation check and before any directory is created, so
		// a failure here creates no directories.
		String data = this.serialize(obj, true, 0);

		if (isUseTableAnnotation == true) {
			fileName.append(File.separator);
			fileName.append(clsAnnt.value());
			File file = new File(fileName.toString());
			if (file.exists() == false) {
				// mkdir makes only one level; the root was checked above, so each level's parent
				// exists by the time it is made.
				file.mkdir();
			}

			// Every key but the last becomes a nested directory named by that column's value. For
			// Table(value="user", keys={"group","id"}) with group A and id 7 under root /data, the
			// file is /data/user/A/7.
			for (int i = 0; i < clsAnnt.keys().length - 1; i++) {
				fileName.append(File.separator);

				// getColumnValue matches on the Column name, not the Java field name; a missing
				// column and a null value both fail here, possibly after earlier directories were
				// already made.
				Object keyData = getColumnValue(obj, clsAnnt.keys()[i]);

				if (keyData == null) {
					String errmsg = SerializeProperty.getProperty(
							SerializeProperty.TABLE_KEY_DATA_INVALID).replace(
							"{0}", clsAnnt.keys()[i]);
					throw new SerializeException(errmsg);
				}
				fileName.append(keyData);

				File keyFile = new File(fileName.toString());
				if (keyFile.exists() == false) {
					keyFile.mkdir();
				}
			}

			Object lastKeyData = getColumnValue(obj, clsAnnt.keys()[clsAnnt
					.keys().length - 1]);
			if (lastKeyData == null) {
				String errmsg = SerializeProperty.getProperty(
						SerializeProperty.TABLE_KEY_DATA_INVALID).replace("{0}",
						clsAnnt.keys()[clsAnnt.keys().length - 1]);
				throw new SerializeException(errmsg);
			}
			fileName.append(File.separator);
			fileName.append(lastKeyData);
		}

		// ファイルを出力する
		File wf = new File(fileName.toString());
		// FileWriter uses the platform default charset and replaces any existing file at this
		// path; the returned string is the path written.
		FileWriter fw = new FileWriter(wf);
		fw.write(data);
		fw.close();
		saveFileName = fileName.toString();

		return saveFileName;
	}

	/**
	 * 文字列からオブジェクトに変換する
	 * 
	 * @param type Class
	 * @param data String
	 * @return Object　※デシリアライズ不可の場合はnull
	 * @throws Throwable
	 */
	public Object deserialize(Class<?> type, String data) throws Throwable {

		List<Field> fields = this.getColumnAnnotationFields(type);
		if (fields == null) {
			return null;
		}

		// Returns null rather than throwing when the text holds no brace group or its first group
		// has no columns.
		List<String> dataLst = this.convertList(data, "{", "}");
		if (dataLst == null || dataLst.size() == 0) {
			return null;
		}

		// Only the first brace group is read; its content is split on < and > into column strings.
		SerializeColumn sc = this.convertColumnValue(dataLst.get(0), "<", ">");
		List<String> colLst = sc.getColumnString();
		if (colLst == null || colLst.size() == 0) {
			return null;
		}

		// 単一データの場合はカラム情報を持っていないと判断しそのまま解析
		if (TypeUtility.isPrimitive(type)) {
			// A simple type has no named columns, so the first column text is parsed directly;
			// this is how elements that serialize wrapped as {<value>} are read back.
			return this.parseValue(type, colLst.get(0));
		}

		// Requires an accessible no-argument constructor; Class.newInstance rethrows any exception
		// that constructor throws.
		Object obj = type.newInstance();

		Map<String, String> map = this.convertMap(colLst);

		// カラムアノテーションのついているフィールドのみを取得
		for (Field field : fields) {

			Column at = field.getAnnotation(Column.class);
			// アノテーション
			if (at == null) {
				continue;
			}

			// カラム情報のない項目があればスキップする
			String colName = at.value();
			// Columns absent from the text or holding empty text are skipped, so those fields keep
			// what the constructor set; an empty enum, list, array or map written by serialize
			// reads back this way.
			if (map.containsKey(colName) == false) {
				continue;
			}
			Object mapVal = map.get(colName);

			Class<?> type2 = field.getType();

			if (mapVal == null || mapVal.toString().length() <= 0) {
				continue;
			}
			Object value = null;

			if (at.attributeType() == AttributeType.Enum) {
				// 列挙型の場合
				Method mtd = null;
				// The first public method of the field type annotated EnumDeserialize is invoked
				// with the field type as target and the stored text as its one argument; when
				// there is none the field is set to null.
				Method[] mtds = type2.getMethods();
				for (Method m : mtds) {
					if (m.getAnnotation(EnumDeserialize.class) != null) {
						mtd = m;
						break;
					}
				}
				if (mtd != null) {
					value = mtd.invoke(type2, mapVal);
				} else {
					value = null;
				}
			} else if (at.attributeType() == AttributeType.List) {
				// List型の場合
				List<Object> objLst = new ArrayList<Object>();
				// Each brace group is re-wrapped in braces and deserialized as its own record of
				// the generic value class; the result is always an ArrayList.
				for (String str : this
						.convertList(mapVal.toString(), "{", "}")) {
					objLst.add(this.deserialize(at.genericValuClass(), "{" + str + "}"));
				}
				value = objLst;
			} else if (at.attributeType() == AttributeType.Array) {
				// 配列型の場合
				List<String> strLst = this.convertList(mapVal.toString(), "{", "}");
				// The array is created with the field's component type and one slot per brace
				// group, then filled by recursive deserialize calls.
				Object ary = Array.newInstance(type2.getComponentType(), strLst.size());
				for (int i = 0; i < strLst.size(); i++) {
					Array.set(ary, i, this.deserialize(type2.getComponentType(), "{" + strLst.get(i) + "}"));
				}
				value = ary;
			} else if (at.attributeType() == AttributeType.Map) {
				// Map型の場合
				Map<String, String> deMap = this.convertMap(this.convertList(mapVal.toString(),"{", "}"));
				// LinkedHashMap keeps entries in text order. Keys are always parsed as simple
				// values of genericKeyClass; values are parsed directly when simple, otherwise
				// deserialized as nested records.
				Map<Object, Object> objMap = new LinkedHashMap<Object, Object>();
				for (Map.Entry<String, String> dem : deMap.entrySet()) {
					Object key = this.parseValue(at.genericKeyClass(),dem.getKey());
					Object val = null;
					if (TypeUtility.isPrimitive(at.genericValuClass())) {
						val = this.parseValue(at.genericValuClass(),dem.getValue());
					} else {
						val = this.deserialize(at.genericValuClass(),dem.getValue());
					}
					objMap.put(key, val);
				}
				value = objMap;
			} else if (TypeUtility.isPrimitive(type2)) {
				// プリミティブ型の場合
				value = this.parseValue(type2, mapVal);
			} else {
				// クラス型の場合
				value = this.deserialize(type2, mapVal.toString());
			}
			// Access must be granted before writing, since annotated fields may be private.
			field.setAccessible(true);
			field.set(obj, value);
		}
		return obj;

	}

	/**
	 * ファイルからオブジェクトに復元する
	 * 
	 * @param clazz Class
	 * @param filePath 入力ファイル
	 * @param keyValues キー情報
	 * @return Object
	 * @throws Throwable
	 */
	public Object deserializeFromFile(Class<?> clazz, String filePath,
			Object[] keyValues) throws Throwable {
		StringBuilder fileName = new StringBuilder();
		fileName.append(filePath);

		// 入力ファイルが存在するかチェック
		File f = new File(fileName.toString());
		if (f.exists() == false) {
			String errmsg = SerializeProperty
					.getProperty(SerializeProperty.ROOT_NOT_FOUND).replace(
							"{0}", filePath);
			throw new SerializeException(errmsg);
		}

		// Only the annotation's presence is checked here; its keys are not compared with
		// keyValues.
		Table tableAnnt = getTableAnnotation(clazz);
		if (tableAnnt == null) {
			String errmsg = SerializeProperty
					.getProperty(SerializeProperty.TABLE_ANNOTATION_NOT_FOUND);
			throw new SerializeException(errmsg);
		}

		fileName.append(File.separator);
		fileName.append(tableAnnt.value());

		// keyValues must hold every key value in the Table keys order, the last naming the file;
		// appended by their string form as serializeToFile does, root /data with A and 7 for table
		// user reads /data/user/A/7.
		for (Object keyValue : keyValues) {
			fileName.append(File.separator);
			fileName.append(keyValue);
		}

		// ファイルを読み込む
		StringBuilder sb = new StringBuilder();
		File file = new File(fileName.toString());
		FileReader fr = new FileReader(file);
		int i;
		// Reads one char at a time with the platform default charset, matching the FileWriter used
		// when writing.
		while ((i = fr.read()) != -1) {
			sb.append((char) i);
		}
		fr.close();
		return this.deserialize(clazz, sb.toString());

	}

	/**
	 * ファイルからオブジェクトに復元する
	 * 
	 * @param clazz Class
	 * @param filePath 入力ファイル
	 * @return Object　※デシリアライズ不可の場合はnull
	 * @throws Throwable
	 */
	public Object deserializeFromFile(Class<?> clazz, String filePath)
			throws Throwable {
		// filePath names the file itself, pairing with serializeToFile called with the Table
		// annotation turned off.
		StringBuilder fileName = new StringBuilder();
		fileName.append(filePath);

		// 入力ファイルが存在するかチェック
		File f = new File(fileName.toString());
		if (f.exists() == false) {
			String errmsg = SerializeProperty
					.getProperty(SerializeProperty.ROOT_NOT_FOUND).replace(
							"{0}", filePath);
			throw new SerializeException(errmsg);
		}

		// ファイルを読み込む
		StringBuilder sb = new StringBuilder();
		File file = new File(fileName.toString());
		FileReader fr = new FileReader(file);
		int i;
		while ((i = fr.read()) != -1) {
			sb.append((char) i);
		}
		fr.close();

		return this.deserialize(clazz, sb.toString());

	}

	/**
	 * 文字列の特殊文字をエスケープする
	 * 
	 * @param obj オブジェクト
	 * @return String
	 */
	protected String escape(Object obj) throws Throwable {
		// Null becomes an empty value, which deserialize skips.
		if (obj == null) {
			return "";
		}

		String ret = obj.toString();
		// Only the exact Date and Timestamp classes go through the shared sdf formatter; any other
		// subclass keeps its toString text.
		if (obj.getClass().equals(Date.class)) {
			// 日付は共通の書式で出力する
			ret = sdf.format(obj);
		} else if (obj.getClass().equals(Timestamp.class)) {
			// 日付は共通の書式で出力する
			ret = sdf.format(obj);
		}

		String str = "";
		// Objects TypeUtility does not treat as primitive are serialized as nested records
		// instead, so their braces and separators stay unescaped.
		if (TypeUtility.isPrimitive(obj.getClass()) == false) {
			str = this.serialize(obj);
		} else {
			// A backslash is put before each of = < > { }, so a<b=c becomes a\<b\=c and cannot be
			// read as a separator; the doubled backslashes are needed because replaceAll treats a
			// backslash as special in its replacement.
			str = ret.replaceAll("=", "\\\\=");
			str = str.replaceAll("\\<", "\\\\<");
			str = str.replaceAll("\\>", "\\\\>");
			str = str.replaceAll("\\{", "\\\\{");
			str = str.replaceAll("\\}", "\\\\}");
		}
		return str;
	}

	/**
	 * オブジェクトのフィールドから指定した名前を持つフィールドの内容を取得する(見つからない場合はNULLを返す)
	 * 
	 * @param obj Object
	 * @param columnName String
	 * @return Object
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	protected static Object getColumnValue(Object obj, String columnName)
			throws IllegalArgumentException, IllegalAccessException {
		// Searches own then inherited fields and returns the first whose Column value equals
		// columnName; null both when none matches and when that field holds null.
		for (Field field : getColumnAnnotationFields(obj.getClass())) {
			Column colAnnt = field.getAnnotation(Column.class);
			if (colAnnt != null && colAnnt.value().equals(columnName)) {
				field.setAccessible(true);
				return field.get(obj);
			}
		}
		return null;
	}

	/**
	 * 引数で指定されたクラスのアノテーションに設定されたフィールドを取得する
	 * 
	 * @param cls Class
	 * @return List<Field>
	 */
	protected static List<Field> getColumnAnnotationFields(Class<?> cls) {
		List<Field> lst = new ArrayList<Field>();
		// getDeclaredFields includes private fields but not inherited ones, hence the recursion up
		// the chain, which ends at Object, whose superclass is null.
		for (Field field : cls.getDeclaredFields()) {
			Annotation ann = field.getAnnotation(Column.class);
			if (ann != null) {
				lst.add(field);
			}
		}

		Class<?> superClass = cls.getSuperclass();
		if (superClass != null) {
			List<Field> superLst = getColumnAnnotationFields(superClass);
			for (Field supField : superLst) {
				lst.add(supField);
			}
		}
		return lst;
	}

	/**
	 * 引数で指定されたクラスのテーブルアノテーションを取得する
	 * 
	 * @param cls Class
	 * @return Table
	 */
	protected static Table getTableAnnotation(Class<?> cls) {
		// The nearest annotated class up the superclass chain wins; null if none carries Table,
		// and interfaces are never searched.
		Table ann = cls.getAnnotation(Table.class);
		if (ann == null) {
			Class<?> superClass = cls.getSuperclass();
			if (superClass != null) {
				ann = getTableAnnotation(superClass);
			}
		}
		return ann;
	}

}
