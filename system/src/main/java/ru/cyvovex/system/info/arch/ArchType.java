/*
 * Lists CPU architectures, each with an id and a bitness, and caches the running machine's
 * architecture.
 */
package ru.cyvovex.system.info.arch;

import ru.cyvovex.system.info.os.OsType;

public enum ArchType {
    X64("x64", 64),
    X86("x86", 32),
    ARM32("arm", 32),
    ARM64("arm64", 64),
    /**
     * A bitness of 0 makes UNKNOWN return false from both is32Bit and is64Bit.
     */
    UNKNOWN("unknown", 0);

    /**
     * Detected once when the enum initializes, which forces OsType to initialize first and, on
     * systems other than Windows, starts a uname process.
     */
    private static final ArchType CURRENT = ArchDetector.detectArchitecture(OsType.current());

    public static ArchType current() {
        return CURRENT;
    }

    private final String id;
    private final int bitness;

    ArchType(String id, int bitness) {
        this.id = id;
        this.bitness = bitness;
    }

    public String id() {
        return id;
    }

    public int bitness() {
        return bitness;
    }

    public boolean is32Bit() {
        return bitness == 32;
    }

    public boolean is64Bit() {
        return bitness == 64;
    }

    public boolean isArm() {
        return this == ARM32 || this == ARM64;
    }

    public boolean isX86() {
        return this == X86 || this == X64;
    }
}
