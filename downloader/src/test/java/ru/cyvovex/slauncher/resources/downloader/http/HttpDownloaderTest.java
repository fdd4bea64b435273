/*
 * Tests HttpDownloader against a local HttpServer that serves a fixed 64 KiB random payload only
 * under the zone "good". The tests cover a fresh download, skipping a file that is already valid,
 * resuming or restarting from a partial ".download" temp file, cleanup after a hash mismatch, zone
 * failover, and the StatsCollector and Speedometer listeners. The handler counts requests and
 * records each Range header, so a test can see whether the downloader used the network and which
 * offset it asked for. Each test gets its own server and temp directory.
 */
package ru.cyvovex.slauncher.resources.downloader.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.cyvovex.slauncher.http.environment.HttpEnvironment;
import ru.cyvovex.slauncher.resources.downloader.stats.Speedometer;
import ru.cyvovex.slauncher.resources.downloader.stats.StatsCollector;
import ru.cyvovex.slauncher.resources.type.Resource;

/**
 * The server serves DATA under /good/ only, so any other zone answers 404.
 */
class HttpDownloaderTest {
    private static final byte[] DATA = new byte[64 * 1024];

    static {
        // A fixed seed gives the same payload bytes on every run.
        new Random(7).nextBytes(DATA);
    }

    /**
     * Handled requests are counted so a test can assert that no request was made.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Holds one entry per request, the literal "null" when no Range was sent; the list is
     * thread-safe because the handler runs on server threads.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread writes it and the handler thread reads it.
     */
    private volatile boolean rangeSupported = true;
    private HttpServer server;

    @TempDir
    Path dir;

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 makes the OS pick a free port, which environment() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/good/data.bin", exchange -> {
            requests.incrementAndGet();
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Stripping non-digits turns "bytes=1000-" into 1000, so only an open-ended single
            // range is handled; when rangeSupported is false the header is ignored and from stays
            // 0, as on a server without range support.
            int from = range != null && rangeSupported ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            // Answers 206 only for a non-zero offset, with the remaining length, e.g. 65536 - 1000
            // = 64536 bytes.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, DATA.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(DATA, from, DATA.length - from);
            }
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private HttpEnvironment environment(String... zones) {
        // The hostname carries the port, and the protocol carries "://" because HttpEnvironment
        // puts it before the URL as it is; zones are tried in the order given.
        return new HttpEnvironment("127.0.0.1:" + server.getAddress().getPort(), List.of(zones), List.of("http://"));
    }

    private Resource resource(String hash) {
        return new Resource("data.bin", "%hostname%/%zone%/data.bin", dir.resolve("game/data.bin"), DATA.length, hash);
    }

    private static String md5() throws Exception {
        // Lowercase hex, the same form DigestUtils.md5Hex produces.
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(DATA));
    }

    private Path temp() {
        // The temp file the tests expect: the target's name plus ".download", next to the target.
        return dir.resolve("game/data.bin.download");
    }

    @Test
    void freshDownloadLandsAtItsPath() throws Exception {
        Resource resource = resource(md5());
        new HttpDownloader(environment("good"), null).download(resource);

        assertArrayEquals(DATA, Files.readAllBytes(resource.getPath()));
        // After success the temp file must no longer exist.
        assertFalse(Files.exists(temp()));
    }

    @Test
    void validFileIsSkippedWithoutRequest() throws Exception {
        Resource resource = resource(md5());
        Files.createDirectories(resource.getPath().getParent());
        Files.write(resource.getPath(), DATA);

        new HttpDownloader(environment("good"), null).download(resource);

        // A target whose content already matches must be accepted without any HTTP request.
        assertEquals(0, requests.get());
    }

    @Test
    void partialTempFileResumesOrRestartsWhenRangeIsIgnored() throws Exception {
        // Runs once with the range honored (206 from offset 1000) and once with it ignored (200
        // and the full body); both times the result must equal DATA exactly, not the partial bytes
        // with a full body appended.
        for (boolean supported : new boolean[] {true, false}) {
            rangeSupported = supported;
            Resource resource = resource(md5());
            // Removes the target left by the previous pass, or the valid-file skip would make no
            // request and ranges.get(0) would fail.
            Files.deleteIfExists(resource.getPath());
            Files.createDirectories(dir.resolve("game"));
            Files.write(temp(), Arrays.copyOf(DATA, 1000));

            new HttpDownloader(environment("good"), null).download(resource);

            // The requested offset must equal the 1000 bytes already in the temp file.
            assertEquals("bytes=1000-", ranges.get(0));
            assertArrayEquals(DATA, Files.readAllBytes(resource.getPath()));
            ranges.clear();
        }
    }

    @Test
    void wrongHashDeletesTempAndLeavesNoTarget() {
        Resource resource = resource("0".repeat(32));

        // The expected hash cannot match the payload, so verification fails after the download.
        assertThrows(IOException.class, () -> new HttpDownloader(environment("good"), null).download(resource));
        assertFalse(Files.exists(temp()));
        assertFalse(Files.exists(resource.getPath()));
    }

    @Test
    void failingZoneMovesEnvironmentToTheWorkingOne() throws Exception {
        // "bad" comes first and answers 404, so the download must fall through to "good".
        HttpEnvironment environment = environment("bad", "good");
        Resource resource = resource(md5());

        new HttpDownloader(environment, null).download(resource);

        // The environment itself must be left on the working zone.
        assertEquals("good", environment.getZone());
        assertArrayEquals(DATA, Files.readAllBytes(resource.getPath()));
    }

    @Test
    void statsListenersReceiveProgressSpeedAndTime() throws Exception {
        CountDownLatch complete = new CountDownLatch(1);
        CountDownLatch speed = new CountDownLatch(1);
        CountDownLatch time = new CountDownLatch(1);
        try (StatsCollector collector = new StatsCollector(1)) {
            collector.addProgressListener(progress -> {
                if (progress == 1.0) {
                    complete.countDown();
                }
            });
            collector.addSpeedListener(text -> {
                if (text.endsWith("/сек ~")) {
                    speed.countDown();
                }
            });
            collector.addTimeListener(remaining -> {
                if (remaining >= 1000) {
                    time.countDown();
                }
            });
            // The same order DownloadExample uses: onStart with the total bytes, then onNextFile
            // before the download.
            collector.onStart(DATA.length);
            collector.onNextFile();

            new HttpDownloader(environment("good"), collector).download(resource(md5()));

            // The listeners are called from another thread, so each expectation waits on a latch
            // with a timeout.
            assertTrue(complete.await(10, TimeUnit.SECONDS));
            assertTrue(speed.await(10, TimeUnit.SECONDS));
            assertTrue(time.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    void progressKeepsItsPaceWhenTicksRunLate() throws Exception {
        AtomicInteger updates = new AtomicInteger();
        try (StatsCollector collector = new StatsCollector(1)) {
            // Each update takes 100 ms, so the next tick always lands past the next multiple of 100.
            collector.addProgressListener(progress -> {
                updates.incrementAndGet();
                try {
                    TimeUnit.MILLISECONDS.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            collector.onStart(DATA.length);
            // Over 2000 ms at a 100 ms pace about 20 updates are possible; at least 15 are
            // required even though each update uses its whole interval.
            TimeUnit.MILLISECONDS.sleep(2000);
        }
        assertTrue(updates.get() >= 15, updates + " updates in 2 s");
    }

    @Test
    void speedBelowOneBytePerMillisecondIsNotZero() throws Exception {
        // 100 bytes after about 200 ms is about 500 B/s, while integer bytes per millisecond would
        // give 100 / 200 = 0; the assertion requires a value above 0 and at most 500.
        Speedometer speedometer = new Speedometer();
        speedometer.reset();
        TimeUnit.MILLISECONDS.sleep(200);
        speedometer.addBytesRead(100);

        assertTrue(speedometer.getSpeed() > 0 && speedometer.getSpeed() <= 500, speedometer.getSpeed() + " B/s");
    }
}
