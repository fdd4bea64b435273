package ru.cyvovex.slauncher.resources.type;

import java.nio.file.Path;

/**
 * A file to download: its URL template without a scheme (with %hostname% and %zone%), the target
 * path, the size in bytes and the lowercase hex md5 hash.
 */
public class Resource {
    private final String name;
    private final String url;
    private final Path path;
    private final long size;
    private final String hash;

    public Resource(String name, String url, Path path, long size, String hash) {
        this.name = name;
        this.url = url;
        this.path = path;
        this.size = size;
        this.hash = hash;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public Path getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public String getHash() {
        return this.hash;
    }
}
