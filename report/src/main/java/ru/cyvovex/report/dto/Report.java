/*
 * Holds one report: a type, an optional context string and a payload kept as Base64 text. Every
 * static of overload ends in the byte-array form, which encodes the bytes and calls the private
 * constructor. The constructor is also the Jackson creator, so reports read from JSON pass the
 * same checks.
 */
package ru.cyvovex.report.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import ru.cyvovex.report.provider.ReportException;

public class Report {
    private final ReportType type;
    private final String context;
    private final String payload;

    /**
     * Rejects a null type and a null or empty payload but accepts a null context; an empty file or
     * empty string encodes to "" and fails here.
     */
    @JsonCreator
    private Report(@JsonProperty("type") ReportType type, @JsonProperty("context") String context, @JsonProperty("payload") String payload) {
        if (type == null) throw new IllegalArgumentException("Type must not be null!");
        if (payload == null || payload.isEmpty()) throw new IllegalArgumentException("Payload must not be null or empty!");
        this.type = type;
        this.context = context;
        this.payload = payload;
    }

    public ReportType getType() {
        return type;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getContext() {
        return this.context;
    }

    /**
     * A missing file gives a ReportException before any read; read errors are wrapped with their
     * cause.
     */
    public static Report of(ReportType type, String context, Path file) throws ReportException {
        if (Files.notExists(file))
            throw new ReportException("File not found!");

        try {
            return Report.of(type, context, Files.readAllBytes(file));
        } catch (IOException e) {
            throw new ReportException("Failed to read file!", e);
        }
    }

    /**
     * The full stack trace, including causes, becomes the payload as UTF-8 text.
     */
    public static Report of(ReportType type, String context, Throwable throwable) {
        StringWriter buffer = new StringWriter();
        try (PrintWriter pw = new PrintWriter(buffer)) {
            throwable.printStackTrace(pw);
            return Report.of(type, context, buffer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static Report of(ReportType type, String context, String payload) {
        return Report.of(type, context, payload.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Encoding happens here only, so the bytes "hi" are stored as "aGk=".
     */
    public static Report of(ReportType type, String context, byte[] payload) {
        return new Report(type, context, Base64.getEncoder().encodeToString(payload));
    }

    @Override
    public String toString() {
        // The payload is left out, so logging a report never prints its contents.
        return "Report(type=" + this.getType() + ", context=" + this.getContext() + ")";
    }
}
