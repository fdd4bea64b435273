/*
 * Downloads a resource over HTTP into a temp file that can be resumed, then lets the task verify
 * it and move it into place. download makes one attempt with the environment's current zone and
 * protocol. After any other IOException it tries every zone and protocol pair in turn, changing
 * the shared HttpEnvironment, until one works. Each attempt reopens the temp file at its current
 * size, so bytes kept from failed attempts are resumed with a Range request.
 */
package ru.cyvovex.slauncher.resources.downloader.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyvovex.slauncher.http.environment.HttpEnvironment;
import ru.cyvovex.slauncher.resources.downloader.Downloader;
import ru.cyvovex.slauncher.resources.downloader.stats.StatsCollector;
import ru.cyvovex.slauncher.resources.downloader.task.DownloaderTask;
import ru.cyvovex.slauncher.resources.type.Resource;

public class HttpDownloader implements Downloader {
    private final Logger logger = LoggerFactory.getLogger(HttpDownloader.class);

    private final HttpEnvironment environment;

    @Nullable
    private final StatsCollector statsCollector;

    public HttpDownloader(HttpEnvironment environment, @Nullable StatsCollector statsCollector) {
        this.environment = environment;
        this.statsCollector = statsCollector;
    }

    @Nullable
    @Override
    public StatsCollector getStatCollector() {
        return this.statsCollector;
    }

    @Override
    public void download(Resource resource) throws IOException {
        var task = new DownloaderTask(resource);
        // Creates the parent directory so that the temp file can later be opened for writing.
        task.prepare();

        // Changing zone or protocol cannot fix an interruption or a file system error, so these
        // are rethrown. SocketTimeoutException extends InterruptedIOException, so a 5 s connect or
        // read timeout is rethrown here too.
        try {
            downloadViaHttp(task);
        } catch (InterruptedIOException | FileSystemException diskEx) {
            throw diskEx;
        } catch (IOException ex) {
            attemptRetry(task, ex);
        }

        // Reached only after an attempt returned normally. If no temp file exists, for example
        // when canSkip accepted the final file, complete does nothing.
        task.complete();
    }

    /**
     * Zones form the outer loop and protocols the inner one, both starting at index 0, so the
     * first working pair stays set in the environment for later downloads. Each failure is added
     * to cause as suppressed, and cause is thrown once every pair has failed.
     */
    private void attemptRetry(DownloaderTask task, IOException cause) throws IOException {
        logger.error("Failed to send request to {}! (zone: .{}, protocol: {})",
                task.getResource().getUrl(), environment.getZone(), environment.getProtocol(), cause);

        logger.info("Search working zone...");
        for (int i = 0; i < environment.getZones().size(); i++) {
            environment.setZoneIndex(i);
            for (int j = 0; j < environment.getProtocols().size(); j++) {
                environment.setProtocolIndex(j);
                logger.info("Try zone: .{}, protocol: {}", environment.getZone(), environment.getProtocol());
                try {
                    downloadViaHttp(task);
                    logger.info("Found working zone: .{}, protocol: {}",
                            environment.getZone(), environment.getProtocol());
                    return;
                } catch (InterruptedIOException iex) {
                    // Stops the search at once and sets the interrupt flag again, because
                    // checkInterruption cleared it. A timeout also takes this path, since it is an
                    // InterruptedIOException.
                    iex.addSuppressed(cause);
                    Thread.currentThread().interrupt();
                    throw iex;
                } catch (IOException ex) {
                    cause.addSuppressed(ex);
                }
            }
        }
        throw cause;
    }

    /**
     * One attempt: builds the URL from the current zone and protocol, resumes from the temp file's
     * size, and returns early when canSkip finds the temp file or the final file already complete.
     */
    private void downloadViaHttp(DownloaderTask task) throws IOException {
        checkInterruption(task);

        var url = task.getURL(environment);
        // For example, a 4096-byte temp file sends "Range: bytes=4096-" and appends to the file.
        // Size 0 sends no Range header and truncates the file.
        long offset = task.getTempFileSize();

        if (task.canSkip(offset)) {
            return;
        }

        logger.info("Downloading " + task.getResource().getName()
                + " from " + url + " (offset=" + offset + "/" + task.getResource().getSize() + ")");

        var connection = connect(url, offset);
        try {
            int code = connection.getResponseCode();

            // A 200 reply to a ranged request carries the whole body, and a 416 one refuses the
            // range. Appending would corrupt the file, so the download restarts from an empty file.
            // Other errors keep the partial data for the next attempt.
            if (offset > 0 && (code == HttpURLConnection.HTTP_OK || code == 416)) {
                logger.warn("Server does not support resume, restarting download");
                Files.deleteIfExists(task.getTempPath());
                offset = 0;
                connection.disconnect();
                connection = connect(url, 0);
                code = connection.getResponseCode();
            }

            // 206 means the range was honoured. After the restart block above, 200 can only come
            // with offset 0.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }

            // APPEND is used without CREATE. The temp file exists in this case because offset is
            // positive only when it was read as that file's size.
            var options = offset > 0
                    ? new OpenOption[]{StandardOpenOption.APPEND}
                    : new OpenOption[]{StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING};

            try (var in = connection.getInputStream()) {
                try (var out = Files.newOutputStream(task.getTempPath(), options)) {
                    transferBuffered(in, out, task);
                }
            }
        } finally {
            // The variable may have been reassigned during the restart, so this closes the current
            // connection. The first connection was already disconnected there.
            connection.disconnect();
        }
    }

    /**
     * Both timeouts are 5 s. A Range header asking for everything from offset to the end is added
     * only when offset is positive.
     */
    private HttpURLConnection connect(URL url, long offset) throws IOException {
        var connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setUseCaches(false);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", environment.getUserAgent());
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return connection;
    }
}
