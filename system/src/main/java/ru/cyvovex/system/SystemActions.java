/*
 * Wraps desktop integration and one Windows registry write behind static methods that report
 * checked failures as SystemException. The browse, open and edit methods obtain the platform
 * Desktop through getDesktop and hand the target to it. Their String and Path overloads first
 * convert to URL or File and then delegate to those versions. setGpuPerformancePreference writes a
 * per-executable value under the current user's registry hive and returns without doing anything
 * on any OS other than Windows.
 */
package ru.cyvovex.system;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;

import ru.cyvovex.system.exception.SystemException;
import ru.cyvovex.system.info.os.OsType;
import ru.cyvovex.system.windows.WindowsRegistryHelper;

public class SystemActions {
    /**
     * Fails with SystemException when the platform has no desktop support, as in a headless
     * environment. It also fails when obtaining the instance throws; Throwable is caught, so
     * unchecked errors are wrapped too.
     */
    private static Desktop getDesktop() throws SystemException {
        if (Desktop.isDesktopSupported()) {
            try {
                return Desktop.getDesktop();
            } catch (Throwable e) {
                throw new SystemException("Failed to get desktop!", e);
            }
        }

        throw new SystemException("Desktop not supported!");
    }

    public static void browse(String url) throws SystemException {
        try {
            // A malformed string is reported with the caller's original text, before any desktop
            // lookup happens.
            browse(new URL(url));
        } catch (MalformedURLException e) {
            throw new SystemException("Failed to browse URL: " + url, e);
        }
    }

    public static void browse(URL url) throws SystemException {
        try {
            // toURI can fail for URLs that are not valid URIs, such as ones containing spaces.
            // That failure is wrapped with the same message as a failed browse.
            getDesktop().browse(url.toURI());
        } catch (IOException | URISyntaxException e) {
            throw new SystemException("Failed to browse URL: " + url, e);
        }
    }

    public static void open(Path path) throws SystemException {
        open(path.toFile());
    }

    public static void open(File file) throws SystemException {
        try {
            getDesktop().open(file);
        } catch (IOException e) {
            throw new SystemException("Failed to open file: " + file.getPath(), e);
        }
    }

    public static void edit(Path path) throws SystemException {
        edit(path.toFile());
    }

    public static void edit(File file) throws SystemException {
        try {
            getDesktop().edit(file);
        } catch (IOException e) {
            throw new SystemException("Failed to edit file: " + file.getPath(), e);
        }
    }

    public static void setGpuPerformancePreference(Path path) throws SystemException {
        if (OsType.current() != OsType.WINDOWS) {
            return;
        }

        try {
            // The key is created before a value is written under it.
            WindowsRegistryHelper.addKey(WindowsRegistryHelper.WRKey.HKCU,
                    "Software\\Microsoft\\DirectX\\UserGpuPreferences");
            WindowsRegistryHelper.addValue(
                    WindowsRegistryHelper.WRKey.HKCU,
                    "Software\\Microsoft\\DirectX\\UserGpuPreferences",
                    "\"" + path + "\"",
                    "GpuPreference=2;".getBytes(),
                    WindowsRegistryHelper.WRType.REG_SZ);
        } catch (InterruptedException | IOException e) {
            throw new SystemException("Failed to set GPU preference!", e);
        }
    }
}
