/*
 * Supplies the user agent and the candidate URLs for sending reports. The endpoint and protocol
 * lists come from system properties or built-in defaults and are fixed when the class loads.
 * Iteration pairs every endpoint with each protocol. Each call to iterator starts a fresh walk
 * with its own indices, so concurrent walks do not disturb each other.
 */
package ru.cyvovex.report.http;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public class HttpEnvironment implements Iterable<String> {
    private static final String[] ENDPOINTS = HttpEnvironment.setting("report.endpoints", new String[] {
            "alpha-reports.example/report",
            "beta-reports.example/report"
    });

    private static final String[] PROTOCOLS = HttpEnvironment.setting("report.protocols", new String[] {
            "https"
    });

    private static final String USER_AGENT = "S-Reports@1.0.0";

    /**
     * A system property set to a comma-separated list replaces the defaults, e.g.
     * -Dreport.endpoints=localhost:8080/report -Dreport.protocols=http. Read once, when the class
     * loads.
     */
    private static String[] setting(String property, String[] defaults) {
        String value = System.getProperty(property);
        // A blank value also falls back to the defaults; split does not trim, so "a, b" keeps the
        // space before b.
        return value == null || value.isBlank() ? defaults : value.split(",");
    }

    public String userAgent() {
        return HttpEnvironment.USER_AGENT;
    }

    @Override
    public @NotNull Iterator<String> iterator() {
        return new EndpointIterator();
    }

    // Yields every endpoint with each protocol, all protocols of one endpoint before the next endpoint.
    private static class EndpointIterator implements Iterator<String> {
        private int endpointIndex = 0;
        private int protocolIndex = 0;

        @Override
        public boolean hasNext() {
            // Only the endpoint index is checked, because next resets the protocol index to 0 each
            // time it passes the last protocol.
            return this.endpointIndex < HttpEnvironment.ENDPOINTS.length;
        }

        @Override
        public String next() {
            if (!this.hasNext())
                throw new NoSuchElementException();

            String url = HttpEnvironment.PROTOCOLS[this.protocolIndex] + "://" + HttpEnvironment.ENDPOINTS[this.endpointIndex];

            this.protocolIndex++;
            if (this.protocolIndex >= HttpEnvironment.PROTOCOLS.length) {
                this.protocolIndex = 0;
                this.endpointIndex++;
            }

            return url;
        }
    }
}
