package jp.telratro.core.serialize.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * シリアライズ情報から列挙型に変換する関数に設定する。
 * static Enum関数([String] [シリアライズ情報]) を設定する必要がある。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EnumDeserialize {

}
