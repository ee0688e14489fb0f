package jp.telratro.core.enums;

/**
 * 列挙体をコードと文字列で表現するインターフェース。
 */
public interface CodeText {
	/**
	 * コード値を取得
	 * @return　コード値
	 */
	public String getCode();
}
