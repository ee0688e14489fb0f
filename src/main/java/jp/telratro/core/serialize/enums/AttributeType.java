package jp.telratro.core.serialize.enums;

import java.util.ArrayList;

import jp.telratro.core.enums.CodeText;

/**
 * 属性・サポートしている形式
 */
public enum AttributeType implements CodeText {

	/**
	 * parse matches these two-digit codes, so each must stay unique.
	 */
	Class("01", "クラス"),
	Array("02", "配列"),
	List("03", "リスト"),
	Map("04", "マップ"),
	Enum("05", "列挙"),
	EnumList("06", "列挙リスト"),
	;

	/** コードの実値 */
	private final String code;
	/** コードのテキスト値 */
	private final String text;

	private AttributeType(
			String code, String text) {
		this.code = code;
		this.text = text;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCode() {
		return this.code;
	}

	/**
	 * コードのテキスト値を返します。
	 * @return コードのテキスト値
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * コードの実値から Enum に変換する。
	 * @param code Enum に変換したいコードの実値
	 * @return 指定されたコードの実値に一致する Enum、一致しないなら null
	 */
	public static AttributeType parse(String code) {
		// A null code throws NullPointerException because equals is called on it. An unknown code
		// returns null.
		if (code.equals(Class.getCode()))
			return Class;
		if (code.equals(Array.getCode()))
			return Array;
		if (code.equals(List.getCode()))
			return List;
		if (code.equals(Map.getCode()))
			return Map;
		if (code.equals(Enum.getCode()))
			return Enum;
		if (code.equals(EnumList.getCode()))
			return EnumList;
		return null;
	}

	/**
	 * すべての Enum をリストにして返す。
	 * @return すべての Enum のリスト
	 */
	public static java.util.List<AttributeType> getList() {
		// Neither this nor parse uses values(), so a new constant must be added to both by hand.
		java.util.List<AttributeType> list = new ArrayList<AttributeType>();
		list.add(Class);
		list.add(Array);
		list.add(List);
		list.add(Map);
		list.add(Enum);
		list.add(EnumList);
		return list;
	}

	/**
	 * コードの実値から Enum に変換する。
	 * @param code Enum に変換したいコードの実値
	 * @return 指定されたコードの実値に一致する Enum、一致しないなら null
	 */
	public Object parseObject(String code) {
		return parse(code);
	}

}
