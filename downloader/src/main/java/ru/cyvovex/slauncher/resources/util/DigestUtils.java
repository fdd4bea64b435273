/*
 * Computes a file's MD5 digest as lowercase hex by streaming the file through a DigestInputStream
 * into a discarding sink, so the whole file is never held in memory at once.
 */
package ru.cyvovex.slauncher.resources.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class DigestUtils {
    private DigestUtils() {
    }

    /**
     * The md5 hash of the file as lowercase hex.
     */
    public static String md5Hex(Path path) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available!", e);
        }

        try (InputStream in = new DigestInputStream(Files.newInputStream(path), digest)) {
            // Reading to the end is what feeds every byte to the digest; the copied bytes
            // themselves are thrown away.
            in.transferTo(OutputStream.nullOutputStream());
        }
        // HexFormat.of() writes lowercase, two characters per byte, so the result always has 32
        // characters.
        return HexFormat.of().formatHex(digest.digest());
    }
}
