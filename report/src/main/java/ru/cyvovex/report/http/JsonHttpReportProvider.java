package ru.cyvovex.report.http;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import ru.cyvovex.report.dto.Report;
import ru.cyvovex.report.provider.ReportException;

/**
 * Sends reports as JSON written by Jackson from the report getters: type, context and payload.
 */
public class JsonHttpReportProvider extends HttpReportProvider {
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    protected String reportToJson(Report report) throws ReportException {
        try {
            return this.objectMapper.writeValueAsString(report);
        } catch (JsonProcessingException e) {
            throw new ReportException("Failed to write report as JSON!", e);
        }
    }
}
