/*
 * Receives download progress as a fraction of the expected total bytes.
 */
package ru.cyvovex.slauncher.resources.downloader.stats.listener;

public interface ProgressListener {
    void handleProgress(double progress);
}
