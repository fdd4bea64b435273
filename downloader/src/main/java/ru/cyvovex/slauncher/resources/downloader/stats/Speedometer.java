package ru.cyvovex.slauncher.resources.downloader.stats;

import ru.cyvovex.slauncher.resources.util.FileUtils;

/**
 * Measures throughput from the last reset, which happens at the start of each file.
 */
public class Speedometer {
    private long startTime;
    private long totalBytesRead = 0;
    private volatile long speed;

    public void reset() {
        this.startTime = System.currentTimeMillis();
        this.totalBytesRead = 0;
    }

    /**
     * Updates the current speed based on the number of bytes read.
     *
     * @param bytes The number of bytes read.
     */
    public void addBytesRead(int bytes) {
        this.totalBytesRead += bytes;
        long elapsedTime = System.currentTimeMillis() - this.startTime;
        this.speed = this.totalBytesRead * 1000 / Math.max(1, elapsedTime);
    }

    /**
     * Returns the current speed in bytes per second.
     *
     * @return The current speed.
     */
    public long getSpeed() {
        return this.speed;
    }

    /**
     * Formats the current speed with a per-second suffix for display.
     */
    public String getSpeedAsString() {
        return FileUtils.humanSize(speed) + "/сек ~";
    }
}
