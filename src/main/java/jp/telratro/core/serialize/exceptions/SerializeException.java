/*
 * Checked exception, carrying only a message, for failed serialization or deserialization.
 */
package jp.telratro.core.serialize.exceptions;

/**
 * シリアライズ・デシリアライズに失敗した場合の例外
 */
public class SerializeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message String
	 */
	public SerializeException(String message) {
		super(message);
	}
}
