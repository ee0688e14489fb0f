package jp.telratro.core.serialize.enums;

import jp.telratro.core.enums.CodeText;

/**
 * 列挙型で、コードとコードテキストを持つ場合
 */
public interface CodeTextEnum extends CodeText {

	/**
	 * コードのテキスト値を返します。
	 * @return コードのテキスト値
	 */
	public String getText();
}
