/*
 * Maps raw architecture strings from uname, the environment or os.arch to ArchType through a fixed
 * lookup table, ignoring case, and returns UNKNOWN for anything not in the table.
 */
package ru.cyvovex.system.info.arch;

import java.util.HashMap;
import java.util.Map;

public final class ArchNormalizer {
    /**
     * Filled once in the static block and only read afterwards. Every key is lowercase because
     * lookups lowercase their input.
     */
    private static final Map<String, ArchType> NORMALIZATION_MAP = new HashMap<>();

    static {
        NORMALIZATION_MAP.put("arm64", ArchType.ARM64);
        NORMALIZATION_MAP.put("aarch64", ArchType.ARM64);

        NORMALIZATION_MAP.put("armv6l", ArchType.ARM32);
        NORMALIZATION_MAP.put("armv7l", ArchType.ARM32);
        // armv8l is mapped to ARM32, not ARM64.
        NORMALIZATION_MAP.put("armv8l", ArchType.ARM32);
        NORMALIZATION_MAP.put("arm", ArchType.ARM32);

        NORMALIZATION_MAP.put("i386", ArchType.X86);
        NORMALIZATION_MAP.put("i486", ArchType.X86);
        NORMALIZATION_MAP.put("i586", ArchType.X86);
        NORMALIZATION_MAP.put("i686", ArchType.X86);
        NORMALIZATION_MAP.put("x86", ArchType.X86);

        NORMALIZATION_MAP.put("amd64", ArchType.X64);
        NORMALIZATION_MAP.put("x86_64", ArchType.X64);
        NORMALIZATION_MAP.put("x64", ArchType.X64);
        NORMALIZATION_MAP.put("x86-64", ArchType.X64);
    }

    private ArchNormalizer() {
    }

    public static ArchType normalize(String rawName) {
        if (rawName == null || rawName.isEmpty()) {
            return ArchType.UNKNOWN;
        }

        // Only lowercasing is applied, not trimming. "AMD64" becomes amd64 and yields X64, but "
        // amd64" with a leading space yields UNKNOWN.
        return NORMALIZATION_MAP.getOrDefault(rawName.toLowerCase(), ArchType.UNKNOWN);
    }
}
