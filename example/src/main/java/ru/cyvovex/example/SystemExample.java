package ru.cyvovex.example;

import java.nio.file.Path;

import ru.cyvovex.system.SystemActions;
import ru.cyvovex.system.exception.SystemException;
import ru.cyvovex.system.info.MemoryInfo;
import ru.cyvovex.system.info.arch.ArchType;
import ru.cyvovex.system.info.os.OsType;

/**
 * Prints what was detected about this machine, then runs each desktop and registry action. The JDK
 * has no EDIT action on Linux, so edit fails there with UnsupportedOperationException.
 * Usage: SystemExample URL FILE PROGRAM
 */
public class SystemExample {
    private interface Action {
        void run() throws SystemException;
    }

    public static void main(String[] args) {
        ArchType arch = ArchType.current();
        System.out.println("OS: " + OsType.current().displayName());
        System.out.println("Architecture: " + arch.id() + " (" + arch.bitness() + "-bit)");
        System.out.println("Memory: " + MemoryInfo.getSize() + " MiB, recommended " + MemoryInfo.getRecommendedSize() + " MiB");

        run("browse " + args[0], () -> SystemActions.browse(args[0]));
        run("open " + args[1], () -> SystemActions.open(Path.of(args[1])));
        run("edit " + args[1], () -> SystemActions.edit(Path.of(args[1])));
        run("GPU preference for " + args[2], () -> SystemActions.setGpuPerformancePreference(Path.of(args[2])));
    }

    private static void run(String name, Action action) {
        try {
            action.run();
            System.out.println(name + ": done");
        } catch (SystemException | UnsupportedOperationException e) {
            System.out.println(name + ": " + e.getMessage() + (e.getCause() == null ? "" : " (" + e.getCause() + ")"));
        }
    }
}
