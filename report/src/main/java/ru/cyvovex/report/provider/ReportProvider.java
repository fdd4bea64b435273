/*
 * Declares delivery of one Report, with failures reported as ReportException.
 */
package ru.cyvovex.report.provider;

import ru.cyvovex.report.dto.Report;

public interface ReportProvider {
    void send(Report report) throws ReportException;
}
