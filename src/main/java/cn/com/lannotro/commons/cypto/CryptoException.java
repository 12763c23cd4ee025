package cn.com.lannotro.commons.cypto;

/**
 * Unchecked failure of an encryption or decryption.
 */
public class CryptoException extends RuntimeException {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
