/*
 * Collects download statistics and pushes them to listeners from a background daemon thread.
 * Downloaders report chunks through onBytesRead and file changes through onNextFile. onStart sets
 * the expected byte total and starts the thread, which polls about once per millisecond. It
 * publishes progress each time the clock crosses a 100 ms boundary, and speed and remaining time
 * each time it crosses a 1 s boundary once bytes have been read. onStart may be called only once
 * because a Thread can be started only once, and close interrupts the thread to end the loop.
 */
package ru.cyvovex.slauncher.resources.downloader.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.cyvovex.slauncher.resources.downloader.stats.listener.ProgressListener;
import ru.cyvovex.slauncher.resources.downloader.stats.listener.SpeedListener;
import ru.cyvovex.slauncher.resources.downloader.stats.listener.TimeListener;

public class StatsCollector implements AutoCloseable {
    /**
     * Created together with the object, but runs only after onStart.
     */
    private final Thread thread = initThread();
    private final Speedometer speedometer = new Speedometer();

    private final long filesTotal;
    private long filesProcessed;
    private long bytesMustBeRead;
    /**
     * volatile so that the stats thread sees each new total written by the downloading thread.
     */
    private volatile long bytesRead;

    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private final List<SpeedListener> speedListeners = new ArrayList<>();
    private final List<TimeListener> timeListeners = new ArrayList<>();

    public StatsCollector(int filesTotal) {
        this.filesTotal = filesTotal;
    }

    public void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void addSpeedListener(SpeedListener listener) {
        speedListeners.add(listener);
    }

    public void addTimeListener(TimeListener listener) {
        timeListeners.add(listener);
    }

    public void onStart(long bytesTotal) {
        this.bytesMustBeRead = bytesTotal;
        thread.start();
    }

    /**
     * bytesRead keeps counting across all files, while the speedometer counts only since its last
     * reset.
     */
    public void onBytesRead(int bytesCount) {
        this.bytesRead += bytesCount;
        speedometer.addBytesRead(bytesCount);
    }

    /**
     * Resetting the speedometer restarts its timing window, so the reported speed covers only the
     * current file.
     */
    public void onNextFile() {
        filesProcessed++;
        speedometer.reset();
    }

    public long getFilesTotal() {
        return filesTotal;
    }

    public long getFilesProcessed() {
        return filesProcessed;
    }

    /**
     * Interrupting the thread makes canTick return false, which ends the loop. As a daemon, the
     * thread would not keep the JVM running even if close were never called.
     */
    @Override
    public void close() {
        thread.interrupt();
    }

    // Init Thread

    private Thread initThread() {
        var thread = new Thread(() -> {
            try {
                update();
            } catch (InterruptedException ignored) {
                close();
            }
        });
        thread.setName("StatCollector Thread");
        thread.setDaemon(true);

        return thread;
    }

    /**
     * Sleeps 1 ms per tick. An interrupt during the sleep returns false, which ends update's loop.
     */
    private boolean canTick() {
        try {
            TimeUnit.MILLISECONDS.sleep(1);
        } catch (InterruptedException ignored) {
            close();
            return false;
        }

        return true;
    }

    private void update() throws InterruptedException {
        long lastTime = System.currentTimeMillis();
        while (canTick()) {
            long currentTime = System.currentTimeMillis();
            // A tick may take longer than 1 ms, so a step past a multiple of 100 ms counts as well.
            if (currentTime / 100 != lastTime / 100) {
                updateProgress();
            }
            // Skipped until some bytes have been read and a positive total has been set through
            // onStart.
            if (currentTime / 1000 != lastTime / 1000 && bytesRead > 0 && bytesMustBeRead > 0) {
                updateSpeed();
                updateTime();
            }
            lastTime = currentTime;
        }
    }

    private void updateProgress() {
        // 512 bytes read of 2048 gives 0.25.
        double progress = (double) bytesRead / bytesMustBeRead;
        progressListeners.forEach(listener -> listener.handleProgress(progress));
    }

    private void updateSpeed() {
        String speedAsString = speedometer.getSpeedAsString();
        speedListeners.forEach(listener -> listener.handleSpeed(speedAsString));
    }

    /**
     * Remaining ms is bytes left × 1000 divided by bytes per second, with speed floored at 1 and
     * the result floored at 1000. For example, 3,000,000 bytes left at 1,000,000 B/s gives 3000.
     * 200,000 bytes left gives 200, which is reported as 1000.
     */
    private void updateTime() {
        long remainingTime = Math.max(
                (bytesMustBeRead - bytesRead) * 1000L / Math.max(1, speedometer.getSpeed()),
                1000
        );
        timeListeners.forEach(listener -> listener.handleTime(remainingTime));
    }
}
