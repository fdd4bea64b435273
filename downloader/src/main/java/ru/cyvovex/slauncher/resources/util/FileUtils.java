package ru.cyvovex.slauncher.resources.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileUtils {
    private static final String[] UNITS = {"Б", "КБ", "МБ", "ГБ", "ТБ", "ПБ", "ЭБ"};

    private FileUtils() {
    }

    /**
     * Size in bytes, or 0 when the file does not exist yet.
     */
    public static long size(Path path) throws IOException {
        return Files.exists(path) ? Files.size(path) : 0;
    }

    /**
     * Readable size in binary units, e.g. 1536 gives "1,5 КБ" (the decimal mark follows the locale).
     */
    public static String humanSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }

        int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        return String.format("%.1f %s", (double) bytes / (1L << (unit * 10)), UNITS[unit]);
    }
}
