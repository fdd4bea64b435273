/*
 * Declares how a Resource is downloaded and shares two helpers with implementations.
 * transferBuffered copies a stream in 16 KiB chunks. Before each write it checks for thread
 * interruption, and after each write it reports the chunk size to the optional stats collector.
 */
package ru.cyvovex.slauncher.resources.downloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

import ru.cyvovex.slauncher.resources.downloader.stats.StatsCollector;
import ru.cyvovex.slauncher.resources.downloader.task.DownloaderTask;
import ru.cyvovex.slauncher.resources.type.Resource;

public interface Downloader {
    /**
     * 16384 bytes sets both the internal size of the buffered streams and the length of the copy
     * array.
     */
    int BUFFER_SIZE = 16384;

    @Nullable
    StatsCollector getStatCollector();

    void download(Resource resource) throws IOException;

    /**
     * Thread.interrupted clears the interrupt flag when it returns true, so a caller that needs
     * the flag kept must set it again after catching the exception.
     */
    default void checkInterruption(DownloaderTask task) throws IOException {
        if (Thread.interrupted()) {
            throw new InterruptedIOException("Downloader interrupted at: " + task.getResource().getName());
        }
    }

    /**
     * Closing the buffered wrappers also closes the given from and to streams, and the output is
     * flushed on close. A chunk that was already read when an interruption is detected is dropped,
     * not written.
     */
    default void transferBuffered(InputStream from, OutputStream to, DownloaderTask task) throws IOException {
        try (var in = new BufferedInputStream(from, BUFFER_SIZE)) {
            try (var out = new BufferedOutputStream(to, BUFFER_SIZE)) {
                var buffer = new byte[BUFFER_SIZE];
                int len;

                while ((len = in.read(buffer)) != -1) {
                    checkInterruption(task);
                    out.write(buffer, 0, len);

                    var collector = getStatCollector();
                    if (collector != null) {
                        collector.onBytesRead(len);
                    }
                }
            }
        }
    }
}
