package cn.com.lannotro.commons.encoder;

/**
 * Unchecked failure of an encoder, wrapping its cause.
 */
public class EncoderException extends RuntimeException {

    public EncoderException(Throwable cause) {
        super(cause);
    }
}
