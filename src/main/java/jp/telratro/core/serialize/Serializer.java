package jp.telratro.core.serialize;

/**
 * オブジェクトを文字列形式に変換するためのインターフェース
 * 
 */
public interface Serializer {

	/**
	 * オブジェクトを文字列に変換する
	 * 
	 * @param obj
	 *            Object
	 * @return String
	 * @throws Throwable
	 */
	public String serialize(Object obj) throws Throwable;

	/**
	 * オブジェクトを文字列に変換してファイルに書き込む
	 * 
	 * @param filePath
	 *            出力先ディレクトリ (デフォルトのファイル名前に対応　※テーブルのアノテーションが必須)
	 * @param obj
	 *            Object
	 * @return 出力先ファイル名
	 * @throws Throwable
	 */
	public String serializeToFile(Object obj, String filePath)
			throws Throwable;

	/**
	 * オブジェクトを文字列に変換してファイルに書き込む
	 * 
	 * @param filePath
	 *            出力先ディレクトリ
	 * @param obj
	 *            Object
	 * @param isUseTableAnnotation
	 *            テーブルアノテーションを利用するかどうか
	 * @return 出力先ファイル名
	 * @throws Throwable
	 */
	public String serializeToFile(Object obj, String filePath,
			boolean isUseTableAnnotation) throws Throwable;

	/**
	 * 文字列からオブジェクトに変換する
	 * 
	 * @param type
	 *            Class
	 * @param data
	 *            String
	 * @return Object ※デシリアライズ不可の場合はnull
	 * @throws Throwable
	 */
	public Object deserialize(Class<?> type, String data) throws Throwable;

	/**
	 * ファイルからオブジェクトに復元する
	 * 
	 * @param clazz
	 *            Class
	 * @param filePath
	 *            入力ファイル
	 * @param keyValues
	 *            キー情報
	 * @return Object
	 * @throws Throwable
	 */
	public Object deserializeFromFile(Class<?> clazz, String filePath,
			Object[] keyValues) throws Throwable;

	/**
	 * ファイルからオブジェクトに復元する
	 * 
	 * @param clazz
	 *            Class
	 * @param filePath
	 *            入力ファイル
	 * @return Object ※デシリアライズ不可の場合はnull
	 * @throws Throwable
	 */
	public Object deserializeFromFile(Class<?> clazz, String filePath)
			throws Throwable;

	/**
	 * クラスからテーブル名を取得する
	 * 
	 * @param clazz
	 *            Class
	 * @return String
	 */
	public String getTableName(Class<?> clazz);

}
