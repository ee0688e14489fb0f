/*
 * Static helpers for a bracket-based text format: braces enclose a class, angle brackets a column,
 * entries are key=value, and a backslash escapes a marker. convertEscapeChar swaps escaped braces
 * and angle brackets for placeholders. convertList and convertColumnValue cut out each top-level
 * bracket pair. convertMap splits entries at the first unescaped '='. parseValue turns
 * placeholders back into bare characters and converts the text to a field type. indent formats
 * output lines. The static date format is shared by every caller.
 */
package jp.telratro.core.serialize;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SerializerBase {

	private static final Log logger = LogFactory.getLog(SerializerBase.class);

	/**
	 * The four marker characters; the backward name scan in convertColumnValue also stops at any
	 * of them.
	 */
	protected final static String classStart = "{";
	protected final static String classEnd = "}";
	protected final static String columnStart = "<";
	protected final static String columnEnd = ">";

	protected static Method serializeMethod;

	/**
	 * Used by parseValue for Date and Timestamp; text must be 14 digits from year to second, a
	 * dot, then milliseconds.
	 */
	protected static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss.SSS");

	/**
	 * 文字列をクラスタイプに合わせた値に変換する。
	 * 
	 * @param type
	 * @param value
	 * @return
	 * @throws ParseException
	 */
	protected static Object parseValue(Class type, Object value) throws ParseException {
		Object result = null;
		// Only null returns null; a blank string becomes "" through convertUnEscapeChar, so
		// numeric types then throw NumberFormatException and String yields "".
		if (value == null) {
			return result;
		}
		String valueStr = convertUnEscapeChar(value.toString());
		// Each wrapper and its primitive share the same parse; any type not listed, enums
		// included, receives the unescaped string unchanged.
		if (type.equals(String.class)) {
			// 文字列
			result = valueStr;
		}
		else if (type.equals(Date.class)) {
			// 日付
			result = sdf.parse(valueStr);
		}
		else if (type.equals(Integer.class)) {
			// 整数Integer
			result = Integer.parseInt(valueStr);
		}
		else if (type.equals(int.class)) {
			// 整数int
			result = Integer.parseInt(valueStr);
		}
		else if (type.equals(Long.class)) {
			result = Long.parseLong(valueStr);
		}
		else if (type.equals(long.class)) {
			result = Long.parseLong(valueStr);
		}
		else if (type.equals(Double.class)) {
			// 小数Double
			result = Double.parseDouble(valueStr);
		}
		else if (type.equals(double.class)) {
			// 小数double
			result = Double.parseDouble(valueStr);
		}
		else if (type.equals(Boolean.class)) {
			// 論理Bool
			result = Boolean.parseBoolean(valueStr);
		}
		else if (type.equals(boolean.class)) {
			// 論理bool
			result = Boolean.parseBoolean(valueStr);
		}
		else if (type.equals(Short.class)) {
			result = Short.parseShort(valueStr);
		}
		else if (type.equals(short.class)) {
			result = Short.parseShort(valueStr);
		}
		else if (type.equals(float.class)) {
			result = Float.parseFloat(valueStr);
		}
		else if (type.equals(Float.class)) {
			result = Float.parseFloat(valueStr);
		}
		else if (type.equals(byte.class)) {
			result = Byte.parseByte(valueStr);
		}
		else if (type.equals(Byte.class)) {
			result = Byte.parseByte(valueStr);
		}
		else if (type.equals(Timestamp.class)) {
			// 日時
			result = new Timestamp(sdf.parse(valueStr).getTime());
		}
		else {
			// それ以外
			result = valueStr;
		}
		return result;
	}

	/**
	 * エスケープ文字を元に戻す。
	 * @param object
	 * @return
	 */
	protected static String unEscape(String object) {
		// Blank or whitespace-only input returns ""; otherwise the backslash before {, }, =, < or
		// > is dropped, so "a\=b" becomes "a=b".
		if (object == null || object.trim().length() == 0) {
			return "";
		}
		return object
			.replaceAll("\\\\\\{", "\\{")
			.replaceAll("\\\\\\}", "\\}")
			.replaceAll("\\\\\\=", "\\=")
			.replaceAll("\\\\\\<", "\\<")
			.replaceAll("\\\\\\>", "\\>");
	}

	/**
	 * 一時的にエスケープ文字を特殊文字に変換する。
	 * @param object
	 * @return
	 */
	protected static String convertEscapeChar(StringBuilder object) {
		if (object == null || object.toString().trim().length() == 0) {
			return "";
		}
		// The placeholders hide escaped markers from the bracket matching; convertUnEscapeChar
		// later restores them as bare characters without the backslash. An escaped '=' is left as
		// is for unEscape.
		return object.toString()
			.replaceAll("\\\\\\{", "&lc;&")
			.replaceAll("\\\\\\}", "&gc;&")
			.replaceAll("\\\\\\<", "&lt;&")
			.replaceAll("\\\\\\>", "&gt;&");
	}

	protected static String convertUnEscapeChar(String value) {
		if (value == null || value.trim().length() == 0) {
			return "";
		}
		return value
			.replaceAll("\\&lt\\;\\&", "<")
			.replaceAll("\\&gt\\;\\&", ">")
			.replaceAll("\\&lc\\;\\&", "{")
			.replaceAll("\\&gc\\;\\&", "}");
	}

	/**
	 * 開始境界子と終了境界子が一致する組み合わせを先頭から探す。（２セット　を　{}からListに変換）
	 * @param object
	 * @param startStr
	 * @param endStr
	 * @return
	 */
	protected static List<String> convertList(String object, String startStr, String endStr) {
		// Keyed by character position, so the pairing loop visits start and end markers in text
		// order.
		Map<Integer, String> map = new TreeMap<Integer, String>();
		List<String> result = new ArrayList<String>();

		// The lazy group matches nothing, so each match is just the start marker; one preceded by
		// a backslash is skipped.
		Matcher m = Pattern.compile("\\" + startStr + "(.*?)").matcher(object);
		while (m.find()) {
			String key = m.group();
			Integer start = m.start();
			if (start == 0) {
				map.put(start, key);
			}
			else if (object.length() >= start && start > 0) {
				if ("\\".equals(object.substring(start - 1, start))) {
				}
				else {
					map.put(start, key);
				}
			}
		}
		m = Pattern.compile("(\\" + endStr + ")").matcher(object);
		while (m.find()) {
			String key = m.group();
			Integer start = m.start();
			if (start == 0) {
				map.put(start, key);
			}
			else if (object.length() >= start && start > 0) {
				if ("\\".equals(object.substring(start - 1, start))) {
				}
				else {
					map.put(start, key);
				}
			}
		}

		// Example "{a{b}}{c}": start at 0, nest at 2, unnest at 4, close at 5 giving "a{b}", then
		// start 6 and close 8 giving "c".
		int startIndex = -1;
		int endIndex = -1;
		int nestIndex = 0;
		// 開始境界子と終了境界子が一致する組み合わせを先頭から探す。（２セット　を　{}からListに変換）
		for (Map.Entry<Integer, String> ent : map.entrySet()) {
			Integer intKey = ent.getKey();
			String settingKey = ent.getValue();
			if (startStr.equals(settingKey)) {
				// 開始境界子
				if (startIndex == -1) {
					// 開始境界子
					startIndex = intKey;
				}
				else {
					// ネストする内部の開始境界子
					nestIndex++;
				}
			}
			// An end marker seen before any top-level start is ignored.
			if (endStr.equals(settingKey) && startIndex >= 0) {
				// 終了境界子
				if (nestIndex == 0) {
					// 終了境界子
					endIndex = intKey;
				}
				else {
					// ネストする内部の終了境界子
					nestIndex--;
				}
			}
			if (startIndex >= 0 && endIndex >= 0) {
				// Inner text excludes the markers; a start that never closes adds nothing.
				String itemStr = object.substring(startIndex + 1, endIndex);
				result.add(itemStr);
				startIndex = -1;
				endIndex = -1;
			}
		}
		if (logger.isDebugEnabled()) {
			for (String itemStr : result) {
				logger.debug(itemStr);
			}
		}
		return result;
	}

	/**
	 * 項目を変換する。
	 * @param object
	 * @param startStr
	 * @param endStr
	 * @return <主属性名,列リスト>
	 */
	protected static SerializeColumn convertColumnValue(String object, String startStr, String endStr) {

		Map<Integer, String> map = new TreeMap<Integer, String>();
		Map<Integer, String> attrMap = new TreeMap<Integer, String>();
		List<String> result = new ArrayList<String>();

		Matcher m = Pattern.compile("\\" + startStr + "(.*?)").matcher(object);
		while (m.find()) {
			String key = m.group();
			Integer start = m.start();
			if (start == 0) {
				map.put(start, key);
			}
			else if (object.length() >= start && start > 0) {
				if ("\\".equals(object.substring(start - 1, start))) {
				}
				else {
					String attrName = null;
					map.put(start, key);
					// Column names sit just before '<'; for "{name<x>}" the scan stops at '{' and
					// records "name".
					if (columnStart.equals(startStr)) {
						int index = start - 1;
						// 遡って属性名を取得する
						for (int i = start - 1; i >= 0; i--) {
							String tempStr = object.substring(i, i + 1);
							if (classStart.equals(tempStr)) {
								break;
							}
							else if (classEnd.equals(tempStr)) {
								break;
							}
							else if (columnStart.equals(tempStr)) {
								break;
							}
							else if (columnEnd.equals(tempStr)) {
								break;
							}
							else {
								index = i;
							}
						}
						// Index unchanged means the marker directly follows another marker, so no
						// name is recorded.
						if (index != start - 1) {
							attrName = object.substring(index, start);
							attrMap.put(start, attrName);
							logger.debug(attrName);
						}
					}
				}
			}
		}

		m = Pattern.compile("(\\" + endStr + ")").matcher(object);
		while (m.find()) {
			String key = m.group();
			Integer start = m.start();
			if (start == 0) {
				map.put(start, key);
			}
			else if (object.length() >= start && start > 0) {
				if ("\\".equals(object.substring(start - 1, start))) {
				}
				else {
					map.put(start, key);
				}
			}
		}

		int startIndex = -1;
		int endIndex = -1;
		int nestIndex = 0;
		String attrName = null;
		for (Map.Entry<Integer, String> ent : map.entrySet()) {
			Integer intKey = ent.getKey();
			String settingKey = ent.getValue();
			if (startStr.equals(settingKey)) {
				// 開始境界子
				if (startIndex == -1) {
					// 開始境界子
					startIndex = intKey;
				}
				else {
					// ネストする内部の開始境界子
					nestIndex++;
				}
			}
			if (endStr.equals(settingKey) && startIndex >= 0) {
				// 終了境界子
				if (nestIndex == 0) {
					// 終了境界子
					endIndex = intKey;
				}
				else {
					// ネストする内部の終了境界子
					nestIndex--;
				}
			}
			// Only the name at the earliest position is kept; names before later markers are
			// ignored.
			if (columnStart.equals(startStr) && attrMap.containsKey(intKey)) {
				if (attrName == null) {
					attrName = attrMap.get(intKey);
				}
			}
			if (startIndex >= 0 && endIndex >= 0) {
				String itemStr = object.substring(startIndex + 1, endIndex);
				result.add(itemStr);
				startIndex = -1;
				endIndex = -1;
			}
		}

		if (logger.isDebugEnabled()) {
			for (String itemStr : result) {
				logger.debug(itemStr);
			}
		}
		return new SerializeColumn(attrName, result);
	}

	/**
	 * 「キー=値」形式の文字列リストをマップに変換する。
	 * @param listValue
	 * @return
	 */
	protected static Map<String, String> convertMap(List<String> listValue) {
		Map<String, String> mapValue = new LinkedHashMap<String, String>();
		Pattern p = Pattern.compile("\\=");
		for (String itemStr : listValue) {
			Matcher m = p.matcher(itemStr);
			// A '=' at index 0 or preceded by a backslash is skipped and the search continues;
			// "a\=b=c" gives key "a\=b", value "c". The key is not unescaped, and items with no
			// usable '=' are dropped.
			while (m.find()) {
				int start = m.start();
				// エスケープされていない最初の「=」で分割する
				if (itemStr.length() >= start && start > 0 && !"\\".equals(itemStr.substring(start - 1, start))) {
					String keyValue = itemStr.substring(0, start);
					String valueValue = itemStr.substring(start + 1);
					valueValue = unEscape(valueValue);
					// A repeated key overwrites the value but keeps its first insertion position.
					mapValue.put(keyValue, valueValue);
					break;
				}
			}
		}
		return mapValue;
	}

	/**
	 * 階層をインデント文字列に変換する。
	 * @param level
	 * @param buf
	 * @return
	 */
	protected static String indent(int level, String buf) {
		StringBuilder result = new StringBuilder();
		// Two spaces per level and a CRLF ending: level 2 with "x" gives "    x\r\n"; zero or
		// negative levels add no indent.
		for (int i = 0; i < level; i++) {
			result.append("  ");
		}
		result.append(buf);
		result.append("\r\n");
		return result.toString();
	}

}
