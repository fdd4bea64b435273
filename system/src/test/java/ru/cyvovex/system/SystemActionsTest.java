/*
 * Checks that desktop actions report their failures as SystemException in a headless run, and that
 * WindowsRegistryHelper passes the expected arguments to a recording reg stub.
 */
package ru.cyvovex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.cyvovex.system.exception.SystemException;
import ru.cyvovex.system.windows.WindowsRegistryHelper;

/**
 * Runs headless, with stubs/reg on PATH recording to REG_STUB_FILE (see this module's pom.xml).
 */
class SystemActionsTest {
    @Test
    void desktopActionsFailAsSystemException() {
        // "not a url" fails to parse as a URL, and that failure is kept as the cause.
        SystemException malformed = assertThrows(SystemException.class, () -> SystemActions.browse("not a url"));
        assertInstanceOf(MalformedURLException.class, malformed.getCause());

        // A valid URL and an existing file still fail, since a headless run has no desktop to hand
        // them to.
        assertThrows(SystemException.class, () -> SystemActions.browse("https://example.org"));
        assertThrows(SystemException.class, () -> SystemActions.open(Path.of("pom.xml")));
    }

    @Test
    void registryValueIsAddedUnderItsKey() throws Exception {
        Path log = Path.of(System.getenv("REG_STUB_FILE"));
        // The log is deleted first so that only this test's two commands are read back.
        Files.deleteIfExists(log);
        String key = "Software\\Microsoft\\DirectX\\UserGpuPreferences";

        WindowsRegistryHelper.addKey(WindowsRegistryHelper.WRKey.HKCU, key);
        WindowsRegistryHelper.addValue(WindowsRegistryHelper.WRKey.HKCU, key, "\"C:\\Game\\game.exe\"",
                "GpuPreference=2;".getBytes(), WindowsRegistryHelper.WRType.REG_SZ);

        // Each line holds the arguments the stub recorded, tab-separated. The addKey line ends in
        // three empty fields, while the addValue line carries the value name with its quotes, the
        // type and the data.
        assertEquals(List.of("HKCU\\" + key + "\t\t\t",
                "HKCU\\" + key + "\t\"C:\\Game\\game.exe\"\tREG_SZ\tGpuPreference=2;"), Files.readAllLines(log));
    }
}
