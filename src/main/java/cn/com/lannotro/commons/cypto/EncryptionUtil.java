/*
 * Hashes strings with SHA-1 or MD5 and builds and checks salted password strings. encryptPassword
 * makes a random salt, hashes salt + raw through encrypt, which dispatches to sha1Encrypt or
 * md5Encrypt, and returns "type$salt$hash"; checkEncPassword splits such a string, rehashes raw
 * with the stored type and salt, and compares. Digests become strings through
 * ByteUtil.byte2HexString.
 */
package cn.com.lannotro.commons.cypto;

import cn.com.lannotro.commons.lang.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.lang.StringUtils;

/**
 * 加密工具类
 * 
 */
public class EncryptionUtil
{
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * sha1加密算法
	 * 
	 * @param str
	 * @return
	 */
	public static String sha1Encrypt(String str)
	{

		String stred = null;
		MessageDigest sha1MD;
		try
		{
			sha1MD = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e)
		{
			// Returns null rather than throwing when the JVM lacks the algorithm.
			return stred;
		}
		try
		{
			sha1MD.update(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e)
		{
			sha1MD.update(str.getBytes());
		}
		stred = ByteUtil.byte2HexString(sha1MD.digest());
		return stred;
	}

	/**
	 * md5加密算法
	 * 
	 * @param str
	 * @return
	 */
	public static String md5Encrypt(String str)
	{

		String stred = null;
		MessageDigest md5MD;
		try
		{
			md5MD = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e)
		{
			return stred;
		}
		try
		{
			md5MD.update(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e)
		{
			md5MD.update(str.getBytes());
		}
		stred = ByteUtil.byte2HexString(md5MD.digest());
		return stred;
	}

	/**
	 * 加密方法
	 * 
	 * @param encryptionType
	 * @param salt
	 * @param raw
	 * @return
	 */
	public static String encrypt(EncryptionType encryptionType, String salt, String raw)
	{
		String str = null;
		if (encryptionType == EncryptionType.SHA1)
			str = sha1Encrypt(salt + raw);
		else if (encryptionType == EncryptionType.MD5)
			str = md5Encrypt(salt + raw);
		else
		{
			// Only a null type reaches this branch, since the enum has just the two constants
			// tested above.
			throw new CryptoException("Invalid algorithm");
		}
		return str;
	}

	/**
	 * 加密用户密码专用
	 * 
	 * @param encryptionType
	 * @param raw
	 * @return
	 */
	public static String encryptPassword(EncryptionType encryptionType, String raw)
	{

		String random_first = String.valueOf(RANDOM.nextInt(100000));
		String random_second = String.valueOf(RANDOM.nextInt(100000));
		// The salt is the first five characters of the hash of two random numbers in 0 to 99999
		// joined together; for example 42 and 7 hash the string "427".
		String salt = encrypt(encryptionType, random_first, random_second).substring(0, 5);
		String encrytion = encrypt(encryptionType, salt, raw);
		return encryptionType.getValue() + "$" + salt + "$" + encrytion;
	}

	public static boolean checkEncPassword(String raw, String enc)
	{
		// Null input gives false instead of an exception.
		if (raw == null || enc == null)
			return false;

		// StringUtils.split treats runs of '$' as one separator and drops empty tokens; anything
		// but exactly type, salt and hash throws.
		String[] encodedStr = StringUtils.split(enc, "$");
		if (encodedStr == null || encodedStr.length != 3)
		{
			throw new RuntimeException("Invalid encoded password");
		}
		EncryptionType type = EncryptionType.getEncryptionType(encodedStr[0]);
		if (type == null)
		{
			throw new CryptoException("Invalid algorithm");
		}
		String encodedPassword = encrypt(type, encodedStr[1], raw);
		return encodedStr[2].equals(encodedPassword);
	}
}
