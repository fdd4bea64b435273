/*
 * Lists the values a Report's type may take; null is rejected.
 */
package ru.cyvovex.report.dto;

public enum ReportType {
    CLIENT,
    SERVER,
    LAUNCHER;
}
