/*
 * Computes a digest of a string, byte array, stream or file with the MessageDigest algorithm named
 * by EncoderType.getValue(), rendered through ByteUtil.byte2HexString. The string form hashes its
 * default-charset bytes through the byte-array form; the file form opens a buffered stream, passes
 * it to encodeStream and closes it. Failures, including an unknown algorithm name, become
 * EncoderException.
 */
package cn.com.lannotro.commons.encoder;

import cn.com.lannotro.commons.lang.ByteUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.io.IOUtils;

/**
 * hash编码类
 * 
 */
public class HashEncoder {

	/**
	 * 字符串hash编码处理
	 * 
	 * @param str
	 * @param hashType
	 * @return
	 * @throws EncoderException
	 */
	public static String encode(String str, EncoderType hashType)
			throws EncoderException {
		return encode(str.getBytes(), hashType);
	}

	/**
	 * 字节hash编码处理
	 * 
	 * @param bytes
	 * @param hashType
	 * @return
	 * @throws EncoderException
	 */
	public static String encode(byte[] bytes, EncoderType hashType)
			throws EncoderException {
		// A null array gives an empty string without hashing; an empty array is still hashed.
		if (bytes == null) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance(hashType.getValue());
			digest.update(bytes);
			return ByteUtil.byte2HexString(digest.digest());
		} catch (Exception e) {
			throw new EncoderException(e);
		}
	}

	/**
	 * 输入流编码计算
	 * 
	 * @param inputStream
	 * @param hashType
	 * @return
	 * @throws EncoderException
	 */
	public static String encodeStream(InputStream inputStream,
			EncoderType hashType) throws EncoderException {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(hashType.getValue());
			byte[] buffer = new byte[1024];
			int count = 0;
			// Reads until read returns -1 or 0; the stream stays open for the caller.
			while ((count = inputStream.read(buffer)) > 0) {
				digest.update(buffer, 0, count);
			}
		} catch (Exception e) {
			throw new EncoderException(e);
		}
		return digest == null ? "" : ByteUtil.byte2HexString(digest.digest());
	}

	/**
	 * 文件hash1计算
	 * 
	 * @param path
	 * @param hashType
	 * @return
	 * @throws EncoderException
	 */
	public static String encodeFile(String path, EncoderType hashType)
			throws EncoderException {
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(path));
			// The result is computed before the finally block closes the file; read errors come
			// wrapped from encodeStream.
			return encodeStream(is, hashType);
		} catch (FileNotFoundException e) {
			throw new EncoderException(e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
}
