/*
 * Sends a text report, a file report and an exception report through a JsonHttpReportProvider,
 * printing the outcome of each and going on after a failure.
 */
package ru.cyvovex.example;

import java.nio.file.Path;

import ru.cyvovex.report.dto.Report;
import ru.cyvovex.report.dto.ReportType;
import ru.cyvovex.report.http.JsonHttpReportProvider;
import ru.cyvovex.report.provider.ReportException;
import ru.cyvovex.report.provider.ReportProvider;

/**
 * Sends a text report, a file report and an exception report. Endpoints come from
 * -Dreport.endpoints and -Dreport.protocols.
 * Usage: ReportExample TEXT FILE
 */
public class ReportExample {
    public static void main(String[] args) {
        ReportProvider provider = new JsonHttpReportProvider();

        send(provider, Report.of(ReportType.LAUNCHER, "text", args[0]));

        try {
            // A file that cannot be read fails in Report.of with a ReportException before any
            // send, so it is caught here rather than in send().
            send(provider, Report.of(ReportType.CLIENT, "file " + args[1], Path.of(args[1])));
        } catch (ReportException e) {
            System.out.println("Report from file failed: " + e.getMessage());
        }

        try {
            // Empty text is rejected with IllegalArgumentException, and that exception becomes the
            // content of the third report.
            Report.of(ReportType.SERVER, "empty", "");
        } catch (IllegalArgumentException e) {
            send(provider, Report.of(ReportType.SERVER, "caught exception", e));
        }
    }

    /**
     * Catching ReportException here keeps one failed send from stopping the rest.
     */
    private static void send(ReportProvider provider, Report report) {
        try {
            provider.send(report);
            System.out.println("Sent " + report);
        } catch (ReportException e) {
            System.out.println("Failed to send " + report + ": " + e.getMessage());
        }
    }
}
