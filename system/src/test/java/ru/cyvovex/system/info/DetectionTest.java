/*
 * Checks the system-detection helpers: OS names and architecture strings must map to enum
 * constants, with UNKNOWN for unmatched, empty or null input, and memory figures must stay in
 * range. The string cases are fixed, while current() and the memory checks depend on the host
 * running the tests.
 */
package ru.cyvovex.system.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ru.cyvovex.system.info.arch.ArchNormalizer;
import ru.cyvovex.system.info.arch.ArchType;
import ru.cyvovex.system.info.os.OsType;

class DetectionTest {
    @Test
    void osNamesAreParsedCaseInsensitivelyFirstMatchWinning() {
        assertEquals(OsType.WINDOWS, OsType.parse("WINDOWS 10"));
        assertEquals(OsType.MACOS, OsType.parse("Mac OS X"));
        assertEquals(OsType.LINUX, OsType.parse("Linux"));
        assertEquals(OsType.LINUX, OsType.parse("Arch"));
        // A name containing both Windows and Linux must yield WINDOWS, so match order decides
        // mixed names.
        assertEquals(OsType.WINDOWS, OsType.parse("Windows Subsystem for Linux"));
        assertEquals(OsType.UNKNOWN, OsType.parse("SunOS"));
        assertEquals(OsType.UNKNOWN, OsType.parse(""));
        assertEquals(OsType.UNKNOWN, OsType.parse(null));
    }

    @Test
    void architecturesAreNormalized() {
        assertEquals(ArchType.X64, ArchNormalizer.normalize("AMD64"));
        assertEquals(ArchType.X86, ArchNormalizer.normalize("i686"));
        assertEquals(ArchType.ARM64, ArchNormalizer.normalize("aarch64"));
        assertEquals(ArchType.ARM32, ArchNormalizer.normalize("armv8l"));
        // The leading space makes this unknown, so input must not be trimmed before matching.
        assertEquals(ArchType.UNKNOWN, ArchNormalizer.normalize(" x64"));
        assertEquals(ArchType.UNKNOWN, ArchNormalizer.normalize("sparc"));
        assertEquals(ArchType.UNKNOWN, ArchNormalizer.normalize(""));
        assertEquals(ArchType.UNKNOWN, ArchNormalizer.normalize(null));
        // Fails on a host whose architecture the normalizer does not recognize.
        assertNotEquals(ArchType.UNKNOWN, ArchType.current());
    }

    @Test
    void recommendedMemoryIsPositiveCappedAndWithinTheTotal() {
        long size = MemoryInfo.getSize();
        long recommended = MemoryInfo.getRecommendedSize();

        assertTrue(size > 0);
        // On a host whose total is below 8192, the total is the tighter limit.
        assertTrue(recommended > 0 && recommended <= 8192 && recommended <= size);
    }
}
