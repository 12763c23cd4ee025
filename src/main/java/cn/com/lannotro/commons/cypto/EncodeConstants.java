/*
 * Charset names as ENCODE_-prefixed string constants, for methods that take an encoding by name.
 */
package cn.com.lannotro.commons.cypto;

/**
 * 编码常量
 * 
 */
public interface EncodeConstants {
	public static final String ENCODE_UTF_8 ="UTF-8";
	public static final String ENCODE_UTF_16 = "UTF-16";
	public static final String ENCODE_GBK = "GBK";
	public static final String ENCODE_ISO_8855_1 = "ISO-8859-1";
}
