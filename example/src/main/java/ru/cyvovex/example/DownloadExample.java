/*
 * Builds an HttpEnvironment from a hostname and comma-separated zones and protocols, parses a
 * whitespace-separated manifest into Resource objects, then downloads them in order while one
 * StatsCollector reports progress, speed and remaining time to the console. A resource that fails
 * is printed and the loop goes on with the next one.
 */
package ru.cyvovex.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import ru.cyvovex.slauncher.http.environment.HttpEnvironment;
import ru.cyvovex.slauncher.resources.downloader.http.HttpDownloader;
import ru.cyvovex.slauncher.resources.downloader.stats.StatsCollector;
import ru.cyvovex.slauncher.resources.type.Resource;

/**
 * Downloads the resources of a manifest whose lines read "URL-TEMPLATE TARGET SIZE MD5", printing
 * progress, speed and remaining time.
 * Usage: DownloadExample HOSTNAME ZONE[,ZONE...] PROTOCOL[,PROTOCOL...] MANIFEST
 */
public class DownloadExample {
    public static void main(String[] args) throws IOException {
        HttpEnvironment environment = new HttpEnvironment(args[0],
                List.of(args[1].split(",")), List.of(args[2].split(",")));

        List<Resource> resources = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(args[3]))) {
            if (line.isBlank()) {
                continue;
            }
            // Every non-blank line needs at least four fields, or the indexing below throws.
            String[] fields = line.trim().split("\\s+");
            Path path = Path.of(fields[1]);
            // The name is the last element of the target path, e.g. "game/data.bin" gives
            // "data.bin".
            resources.add(new Resource(path.getFileName().toString(), fields[0], path,
                    Long.parseLong(fields[2]), fields[3]));
        }

        try (StatsCollector collector = new StatsCollector(resources.size())) {
            collector.addProgressListener(progress -> System.out.printf("progress: %.1f%%%n", progress * 100));
            collector.addSpeedListener(speed -> System.out.println("speed: " + speed));
            collector.addTimeListener(time -> System.out.println("remaining: " + time + " ms"));

            HttpDownloader downloader = new HttpDownloader(environment, collector);
            // The total for onStart is the sum of the manifest sizes, set before the first file;
            // onNextFile then comes before each download.
            collector.onStart(resources.stream().mapToLong(Resource::getSize).sum());
            for (Resource resource : resources) {
                collector.onNextFile();
                try {
                    downloader.download(resource);
                    // getZone() shows the zone in use after any failover, which can differ from
                    // the first one listed.
                    System.out.println("Done " + resource.getName() + " (" + collector.getFilesProcessed()
                            + "/" + collector.getFilesTotal() + ", zone " + environment.getZone() + ")");
                } catch (IOException e) {
                    System.out.println("Failed " + resource.getName() + ": " + e.getMessage());
                }
            }
        }
    }
}
