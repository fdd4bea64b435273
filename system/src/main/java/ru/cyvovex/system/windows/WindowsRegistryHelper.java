package ru.cyvovex.system.windows;

import java.io.IOException;

/**
 * Writes to the Windows registry through "reg add", waiting for each command to finish.
 */
public final class WindowsRegistryHelper {
    public enum WRKey {
        HKCU
    }

    public enum WRType {
        REG_SZ
    }

    private WindowsRegistryHelper() {
    }

    public static void addKey(WRKey root, String key) throws IOException, InterruptedException {
        run("reg", "add", root + "\\" + key, "/f");
    }

    /**
     * REG_SZ data is written as the text of its bytes.
     */
    public static void addValue(WRKey root, String key, String valueName, byte[] data, WRType type)
            throws IOException, InterruptedException {
        run("reg", "add", root + "\\" + key, "/v", valueName, "/t", type.name(), "/d", new String(data), "/f");
    }

    private static void run(String... command) throws IOException, InterruptedException {
        int exitCode = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (exitCode != 0) {
            throw new IOException("Command " + String.join(" ", command) + " exited with code " + exitCode);
        }
    }
}
