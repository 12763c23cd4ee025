/*
 * Charset names kept as string constants, for APIs that take an encoding by name such as
 * String.getBytes(String).
 */
package cn.com.lannotro.commons;

public interface CharsetConstants {
	public static final String UTF_8 ="UTF-8";
	public static final String UTF_16 = "UTF-16";
	public static final String GBK = "GBK";
	public static final String GB2312 = "GB2312";
	public static final String ISO_8855_1 = "ISO-8859-1";
}
