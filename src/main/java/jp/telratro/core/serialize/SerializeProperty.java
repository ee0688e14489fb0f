/*
 * Looks up message text for serialization errors in the serialize.properties resource beside this
 * class, by the key constants declared here. Each lookup reloads the file, and any failure is
 * logged and yields null.
 */
package jp.telratro.core.serialize;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * オブジェクトのシリアライズに使用するプロパティーファイルへのアクセスを行うクラス
 */
public class SerializeProperty {
	
	/**
	 * ログクラス
	 */
	private final static Log logger = LogFactory.getLog(SerializeProperty.class);
	
	/**
	 * プロパティ:根本フォルダのパスが存在しない
	 */
	public static String ROOT_NOT_FOUND = "root.notfound";

	/**
	 * プロパティ:テーブルアノテーションが設定されていない
	 */
	public static String TABLE_ANNOTATION_NOT_FOUND = "table.annotation.notfound";

	/**
	 * プロパティ:テーブルアノテーションのキーが設定されていない
	 */
	public static String TABLE_KEY_ANNOTATION_NOT_FOUND = "table.key.annotation.notfound";

	/**
	 * プロパティ:テーブルアノテーションのキーのデータが設定されていない
	 */
	public static String TABLE_KEY_DATA_INVALID = "table.key.date.invalid";

	/**
	 * プロパティ:暗号化のキー
	 */
	public static String ENCRIPT_KEY = "encript.key";

	/**
	 * プロパティ読み込み
	 * 
	 * @param key String
	 * @return String
	 */
	public static String getProperty(String key) {
		try {
			// getResourceAsStream resolves the name relative to this class's package and returns
			// null when the file is missing; load then throws NullPointerException, which the
			// catch below turns into null.
			InputStream stream = SerializeProperty.class
					.getResourceAsStream("serialize.properties");
			return getProperty(key, stream);
		} catch(Exception e) {
			e.printStackTrace();
			logger.error(e);
			return null;
		}
	}

	/**
	 * プロパティ読み込み
	 * 
	 * @param key String
	 * @param in InputStream
	 * @return String
	 */
	public static String getProperty(String key, InputStream in) {
		String value = null;
		try {
			Properties pro = new Properties();
			// Only IOException is caught here; a null result otherwise means the key is absent
			// from the file.
			pro.load(in);
			value = pro.getProperty(key);
		} catch (IOException e) {
			logger.error("ファイルの読込に失敗しました。", e);
			return null;
		}
		return value;
	}

}
