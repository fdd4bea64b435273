/*
 * Checks that each Report.of form stores its input as standard Base64 of the UTF-8 bytes (text,
 * file content and the exception's printed stack trace), and that empty text and a missing file
 * are rejected with different exceptions.
 */
package ru.cyvovex.report.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.cyvovex.report.provider.ReportException;

class ReportTest {
    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void everyFormEncodesItsInputAsBase64(@TempDir Path dir) throws Exception {
        // Cyrillic text checks that the bytes encoded are UTF-8, not a platform default.
        assertEquals(base64("привет"), Report.of(ReportType.CLIENT, "text", "привет").getPayload());

        Path file = Files.writeString(dir.resolve("latest.log"), "log line");
        assertEquals(base64("log line"), Report.of(ReportType.LAUNCHER, "file", file).getPayload());

        Exception exception = new IllegalStateException("boom", new RuntimeException("cause"));
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        // The expected payload is the full printStackTrace output, cause included, built the same
        // way.
        assertEquals(base64(trace.toString()), Report.of(ReportType.SERVER, "crash", exception).getPayload());
    }

    @Test
    void emptyOrMissingInputIsRejected(@TempDir Path dir) {
        // Empty text fails with an unchecked IllegalArgumentException, while a missing file fails
        // with the checked ReportException.
        assertThrows(IllegalArgumentException.class, () -> Report.of(ReportType.CLIENT, "text", ""));
        assertThrows(ReportException.class, () -> Report.of(ReportType.CLIENT, "file", dir.resolve("missing.log")));
    }
}
