package ru.cyvovex.report.provider;

/**
 * Raised when a report cannot be created, serialized or delivered.
 */
public class ReportException extends Exception {
    public ReportException(String message) {
        super(message);
    }

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
