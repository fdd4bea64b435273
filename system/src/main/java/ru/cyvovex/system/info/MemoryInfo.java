/*
 * Reads total physical memory in mebibytes and maps it to a stepped recommended size, roughly half
 * of the installed amount.
 */
package ru.cyvovex.system.info;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

public class MemoryInfo {
    public static long getSize() {
        OperatingSystemMXBean bean =
                (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

        // Bytes are divided by 1024 twice, so 17179869184 bytes gives 16384.
        return bean.getTotalPhysicalMemorySize() / 1024 / 1024;
    }

    public static long getRecommendedSize() {
        long memorySize = getSize();

        // The first matching threshold wins, so 12288 returns 6144. Anything under 2000 falls
        // through and is returned unchanged, so 1500 stays 1500.
        if (memorySize >= 16000) {
            memorySize = 8192;
        } else if (memorySize >= 14000) {
            memorySize = 7168;
        } else if (memorySize >= 12000) {
            memorySize = 6144;
        } else if (memorySize >= 10000) {
            memorySize = 5120;
        } else if (memorySize >= 8000) {
            memorySize = 4096;
        } else if (memorySize >= 6000) {
            memorySize = 3072;
        } else if (memorySize >= 4000) {
            memorySize = 2048;
        } else if (memorySize >= 2000) {
            memorySize = 1024;
        }

        return memorySize;
    }
}
