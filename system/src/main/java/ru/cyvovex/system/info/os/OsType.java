/*
 * Classifies an OS name string into a known family and caches the result for the JVM's os.name
 * property.
 */
package ru.cyvovex.system.info.os;

public enum OsType {
    WINDOWS("windows", "Windows"),
    MACOS("macos", "MacOS"),
    LINUX("linux", "Linux"),
    UNKNOWN("unknown", "Unknown");

    /**
     * Parsed once at class initialization; a missing os.name property yields UNKNOWN.
     */
    private static final OsType CURRENT = parse(jvmOsName());

    public static OsType current() {
        return CURRENT;
    }

    public static String jvmOsName() {
        return System.getProperty("os.name");
    }

    private final String id;
    private final String displayName;

    OsType(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public static OsType parse(String name) {
        if (name == null || name.isEmpty()) {
            return UNKNOWN;
        }

        // Matching uses lowercase substrings, and the checks run in order, so the first family
        // that matches wins. "Windows 11" gives WINDOWS, "Mac OS X" gives MACOS and "Linux" gives
        // LINUX.
        String os = name.toLowerCase();

        if (os.contains("win")) {
            return WINDOWS;
        }

        if (os.contains("mac") || os.contains("os x") || os.contains("osx")) {
            return MACOS;
        }

        // Distribution names are accepted too, so a name containing only "fedora" still maps to
        // LINUX.
        if (os.contains("linux") || os.contains("ubuntu") || os.contains("debian") || os.contains("centos") ||
                os.contains("red hat") || os.contains("fedora") || os.contains("arch")) {
            return LINUX;
        }

        return UNKNOWN;
    }
}
