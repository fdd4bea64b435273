/*
 * Holds the file state of one resource download: a temp path next to the target, the URL resolved
 * against the HTTP environment, and MD5 checks against the resource's size and hash. Callers use
 * it in order: prepare, then canSkip and writes to the temp path, then complete, which verifies
 * the temp file and moves it over the target.
 */
package ru.cyvovex.slauncher.resources.downloader.task;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import ru.cyvovex.slauncher.http.environment.HttpEnvironment;
import ru.cyvovex.slauncher.resources.type.Resource;
import ru.cyvovex.slauncher.resources.util.DigestUtils;
import ru.cyvovex.slauncher.resources.util.FileUtils;

public class DownloaderTask {
    private final Resource resource;
    private final Path tempPath;

    public DownloaderTask(Resource resource) {
        this.resource = resource;
        // For example, the target lib/a.jar gives the temp file lib/a.jar.download in the same
        // directory, which keeps the final move within one file system.
        this.tempPath = resource.getPath()
                .resolveSibling(
                        resource.getPath().getFileName()
                        + ".download"
                );
    }

    public void prepare() throws IOException {
        Files.createDirectories(tempPath.getParent());
    }

    /**
     * Replaces the hostname key and the %zone% placeholder in the resource URL, then puts the
     * environment's protocol string in front of the result.
     */
    public URL getURL(HttpEnvironment environment) throws MalformedURLException {
        return new URL(environment.getProtocol() + resource.getUrl()
                .replace(environment.getHostnameKey(), environment.getHostname())
                .replace("%zone%", environment.getZone())
        );
    }

    public Resource getResource() {
        return resource;
    }

    public Path getTempPath() {
        return tempPath;
    }

    public long getTempFileSize() throws IOException {
        return FileUtils.size(tempPath);
    }

    /**
     * A temp file counts as complete only if its size and MD5 both match. Otherwise the final file
     * must pass the same size and hash check.
     */
    public boolean canSkip(long tempFileSize) throws IOException {
        // Хэш верный? Значит всё скачалось. Не скачали? Переходим к основному файлу.
        if (tempFileSize > 0 && tempFileSize == resource.getSize()
                && DigestUtils.md5Hex(tempPath).equals(resource.getHash())
        ) {
            return true;
        }

        // основной файл целый? тоже пропускаем
        return Files.exists(resource.getPath())
                && FileUtils.size(resource.getPath()) == resource.getSize()
                && DigestUtils.md5Hex(resource.getPath()).equals(resource.getHash());
    }

    /**
     * A missing temp file means there is nothing to do. On a hash mismatch the temp file is
     * deleted, so the next download starts from zero instead of resuming bad data.
     */
    public void complete() throws IOException {
        if (Files.notExists(tempPath)) {
            return;
        }

        if (!DigestUtils.md5Hex(tempPath).equals(resource.getHash())) {
            Files.deleteIfExists(tempPath);
            throw new IOException("Hash mismatch for downloaded file: " + resource.getName());
        }

        try {
            Files.move(tempPath, resource.getPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(tempPath, resource.getPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
