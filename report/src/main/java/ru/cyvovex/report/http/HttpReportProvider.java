/*
 * Posts a report as JSON to the first URL that answers HTTP 200. Subclasses turn the report into
 * JSON; send does this once, then tries the last URL that worked, then walks every URL from
 * HttpEnvironment. The working URL is held in an AtomicReference shared by all calls on one
 * instance, so a success or failure in one call changes where the next call starts.
 */
package ru.cyvovex.report.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import ru.cyvovex.report.dto.Report;
import ru.cyvovex.report.provider.ReportException;
import ru.cyvovex.report.provider.ReportProvider;

public abstract class HttpReportProvider implements ReportProvider {
    private final HttpEnvironment environment = new HttpEnvironment();
    /**
     * Null until a send succeeds, and again after the remembered URL fails.
     */
    private final AtomicReference<String> workingEndpoint = new AtomicReference<>(null);

    @Override
    public void send(Report report) throws ReportException {
        byte[] content = this.reportToJson(report).getBytes(StandardCharsets.UTF_8);

        IOException exception = null;

        // The last endpoint that worked is tried first, then every endpoint in order.
        String current;
        if ((current = this.workingEndpoint.get()) != null) {
            try {
                this.sendRequest(current, content);
                return;
            } catch (IOException ioe) {
                exception = ioe;
                // Clears the entry only if it still holds this URL, so a newer success from
                // another thread is kept.
                this.workingEndpoint.compareAndSet(current, null);
            }
        }

        // The walk covers every URL, so the one that just failed is tried once more.
        for (String endpoint : this.environment) {
            try {
                this.sendRequest(endpoint, content);
                this.workingEndpoint.set(endpoint);
                return;
            } catch (IOException ioe) {
                // The first failure becomes the main exception; later ones are attached to it as
                // suppressed.
                if (exception == null) {
                    exception = ioe;
                    continue;
                }

                exception.addSuppressed(ioe);
            }
        }

        // If no URL was tried at all, send returns without an error.
        if (exception != null) {
            throw new ReportException(exception.getMessage(), exception);
        }
    }

    protected abstract String reportToJson(Report report) throws ReportException;

    private void sendRequest(String endpoint, byte[] report) throws IOException {
        HttpURLConnection connection = this.openConnection(endpoint);
        connection.setDoOutput(true);

        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The length is the UTF-8 byte count, not the character count of the JSON.
        connection.setRequestProperty("Content-Length", String.valueOf(report.length));

        try (OutputStream outputStream = connection.getOutputStream()) {
            outputStream.write(report);
        }

        // Any status other than 200, including other 2xx codes, counts as a failure and moves on
        // to the next URL.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Failed to send report! Response code: " + connection.getResponseCode());
        }
    }

    private HttpURLConnection openConnection(String endpoint) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();

        // Each attempt waits at most 2.5 seconds to connect and 2.5 seconds for each read.
        connection.setConnectTimeout(2500);
        connection.setReadTimeout(2500);
        connection.setUseCaches(false);

        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", this.environment.userAgent());

        return connection;
    }
}
