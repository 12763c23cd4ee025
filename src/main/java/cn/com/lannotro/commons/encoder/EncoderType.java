package cn.com.lannotro.commons.encoder;

/**
 * Hash algorithms for HashEncoder; the value is the MessageDigest algorithm name.
 */
public enum EncoderType {
    MD5("MD5"), SHA1("SHA-1"), SHA256("SHA-256"), SHA512("SHA-512");

    private final String value;

    EncoderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
