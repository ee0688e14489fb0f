/*
 * Enum with short codes for the annotation serializers: GOLD is written as G, and of("G") reads it
 * back.
 */
package jp.telratro.core.serialize;

import jp.telratro.core.serialize.annotations.EnumDeserialize;
import jp.telratro.core.serialize.annotations.EnumSerialize;

/** テスト用: アノテーションでコードを変換する列挙型 */
public enum Rank {
	GOLD("G"), SILVER("S");

	private final String code;

	Rank(String code) {
		this.code = code;
	}

	@EnumSerialize
	public String code() {
		return code;
	}

	@EnumDeserialize
	public static Rank of(String code) {
		for (Rank r : values()) {
			if (r.code.equals(code)) {
				return r;
			}
		}
		// An unknown code gives null rather than an exception.
		return null;
	}
}
