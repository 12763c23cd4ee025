/*
 * Encrypts or decrypts a stream with RC4 keyed by the secret's bytes, writing each chunk of up to
 * 1 KB as it goes. Every call initialises a fresh Cipher, so the keystream restarts: data must be
 * decrypted in one call from its first byte with the same secret. getInstance gives a new instance
 * or a shared one.
 */
package cn.com.lannotro.commons.cypto;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4算法实现类
 * 
 */
public class RC4Crypter {
	/** 铭感信息 **/
	private String secret;

	/**
	 * Shared instance; a different secret replaces it rather than changing it, so earlier holders
	 * keep the old one.
	 */
	private static RC4Crypter rc4Crypter;

	/**
	 * @param secret
	 */
	private RC4Crypter(String secret) {
		this.secret = secret;
	}

	/**
	 * 获取单例或者新实例
	 * 
	 * @param secret
	 * @param isSingleton
	 * @return
	 */
	public static RC4Crypter getInstance(String secret, boolean isSingleton) {
		if (!isSingleton) {
			return new RC4Crypter(secret);
		}
		synchronized (RC4Crypter.class) {
			if (rc4Crypter == null || !rc4Crypter.secret.equals(secret)) {
				rc4Crypter = new RC4Crypter(secret);
			}
		}
		return rc4Crypter;
	}

	/**
	 * 加密
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @throws CryptoException
	 */
	public void encrypt(InputStream inputStream, OutputStream outputStream)
			throws CryptoException {
		try {
			// The key bytes come from the platform default charset, so a non-ASCII secret needs
			// the same charset on both sides.
			SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "RC4");
			Cipher encipher = Cipher.getInstance("RC4");
			encipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] buff = new byte[1024];
			int rc = 0;
			while ((rc = inputStream.read(buff, 0, 1024)) > 0) {
				byte[] encoded = encipher.update(buff, 0, rc);
				// RC4 is a stream cipher, so update yields one output byte per input byte and
				// exactly rc bytes are written.
				outputStream.write(encoded, 0, rc);
				outputStream.flush();
			}
			return;
		} catch (Exception ex) {
			throw new CryptoException(ex);
		}
	}

	/**
	 * 解密
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @throws CryptoException
	 */
	public void decrypt(InputStream inputStream, OutputStream outputStream)
			throws CryptoException {
		try {
			SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "RC4");
			Cipher decipher = Cipher.getInstance("RC4");
			decipher.init(Cipher.DECRYPT_MODE, key);
			byte temp_buffer[] = new byte[1024];
			int readLen;
			while ((readLen = inputStream.read(temp_buffer)) != -1) {
				// A short read is copied into an array of exactly readLen bytes so update consumes
				// only the bytes read.
				if (readLen < temp_buffer.length) {
					byte[] newByte = new byte[readLen];
					System.arraycopy(temp_buffer, 0, newByte, 0, readLen);
					outputStream.write(decipher.update(newByte), 0, readLen);
				} else {
					outputStream.write(decipher.update(temp_buffer), 0,
							readLen);
				}
				outputStream.flush();
			}
			return;
		} catch (Exception ex) {
			throw new CryptoException(ex);
		}
	}
}
