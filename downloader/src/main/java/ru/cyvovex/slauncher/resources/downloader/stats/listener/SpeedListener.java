/*
 * Receives the current download speed as human-readable text, per second.
 */
package ru.cyvovex.slauncher.resources.downloader.stats.listener;

public interface SpeedListener {
    void handleSpeed(String speed);
}
