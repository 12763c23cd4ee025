/*
 * Converts strings to and from Base64 text with Commons Codec, taking string bytes in the platform
 * default charset both ways.
 */
package cn.com.lannotro.commons.encoder;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64编码转换类
 * 
 */
public class Base64Encoder {
	/**
	 * base64字符串解密
	 * 
	 * @param b64string
	 * @return
	 */
	public static String decodeAsString(String b64string) {
		return new String(Base64.decodeBase64(b64string));
	}

	/**
	 * Base64加密字符串
	 * 
	 * @param plaintext
	 * @return
	 */
	public static String encodeAsString(String plaintext) {
		return new String(Base64.encodeBase64String(plaintext.getBytes()));
	}
}
