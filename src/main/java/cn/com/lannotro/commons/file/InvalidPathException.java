package cn.com.lannotro.commons.file;

/**
 * Thrown when a path cannot be used, e.g. its folder cannot be created.
 */
public class InvalidPathException extends RuntimeException {

    public InvalidPathException() {
    }

    public InvalidPathException(String message) {
        super(message);
    }
}
