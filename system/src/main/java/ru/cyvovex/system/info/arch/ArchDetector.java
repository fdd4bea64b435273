/*
 * Produces the ArchType of the running machine by reading a raw architecture name from the OS and
 * passing it to ArchNormalizer. On Windows the name comes from processor environment variables.
 * Other systems run uname -m and fall back to the os.arch property when the command fails, times
 * out or prints nothing.
 */
package ru.cyvovex.system.info.arch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import ru.cyvovex.system.info.os.OsType;

public final class ArchDetector {
    private ArchDetector() {
    }

    public static ArchType detectArchitecture(OsType osType) {
        String rawArchitecture;

        if (osType == OsType.WINDOWS) {
            rawArchitecture = detectWindowsArchitecture();
        } else {
            rawArchitecture = detectUnixArchitecture();
        }

        return ArchNormalizer.normalize(rawArchitecture);
    }

    private static String detectWindowsArchitecture() {
        String arch = System.getenv("PROCESSOR_ARCHITECTURE");
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

        // When present, PROCESSOR_ARCHITEW6432 overrides PROCESSOR_ARCHITECTURE, so a 32-bit
        // process on a 64-bit system reports the machine's architecture.
        if (wow64Arch != null) {
            arch = wow64Arch;
        }

        return arch != null ? arch.toLowerCase().trim() : "unknown";
    }

    private static String detectUnixArchitecture() {
        // Computed up front so that each failure path below can return it.
        String fallback = System.getProperty("os.arch", "unknown").toLowerCase();
        Process process = null;

        try {
            process = new ProcessBuilder("uname", "-m").start();

            // Waits at most five seconds; a uname that has not finished by then is killed and the
            // property value is used instead.
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return fallback;
            }

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String arch = reader.readLine();
                return arch != null ? arch.trim() : fallback;
            }
        } catch (Exception ignored) {
            return fallback;
        } finally {
            // Runs on every exit, including after destroyForcibly or an exception, so each path
            // releases the child process.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
