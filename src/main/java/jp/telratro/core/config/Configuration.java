package jp.telratro.core.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 設定ファイルの configuration 要素
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configuration")
public class Configuration {

}
