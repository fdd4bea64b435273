package ru.cyvovex.system.exception;

/**
 * Raised when a desktop or registry action fails.
 */
public class SystemException extends Exception {
    public SystemException(String message) {
        super(message);
    }

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
