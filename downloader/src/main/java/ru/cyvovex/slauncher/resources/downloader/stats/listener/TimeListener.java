/*
 * Receives the estimated remaining download time in milliseconds, at least 1000.
 */
package ru.cyvovex.slauncher.resources.downloader.stats.listener;

public interface TimeListener {
    void handleTime(long time);
}
