package ru.cyvovex.slauncher.http.environment;

import java.util.List;

/**
 * Where resources are downloaded from: a hostname, the zones and protocols to try, and the current
 * pair, which starts at the first zone and the first protocol. Protocols carry their "://", since
 * they are put before the resource URL as they are.
 */
public class HttpEnvironment {
    private static final String HOSTNAME_KEY = "%hostname%";
    private static final String USER_AGENT = "S-Resources@1.0.0";

    private final String hostname;
    private final List<String> zones;
    private final List<String> protocols;
    private int zoneIndex = 0;
    private int protocolIndex = 0;

    public HttpEnvironment(String hostname, List<String> zones, List<String> protocols) {
        this.hostname = hostname;
        this.zones = zones;
        this.protocols = protocols;
    }

    public String getHostname() {
        return this.hostname;
    }

    /**
     * The placeholder in resource URLs that is replaced by the hostname.
     */
    public String getHostnameKey() {
        return HttpEnvironment.HOSTNAME_KEY;
    }

    public String getZone() {
        return this.zones.get(this.zoneIndex);
    }

    public List<String> getZones() {
        return this.zones;
    }

    public void setZoneIndex(int zoneIndex) {
        this.zoneIndex = zoneIndex;
    }

    public String getProtocol() {
        return this.protocols.get(this.protocolIndex);
    }

    public List<String> getProtocols() {
        return this.protocols;
    }

    public void setProtocolIndex(int protocolIndex) {
        this.protocolIndex = protocolIndex;
    }

    public String getUserAgent() {
        return HttpEnvironment.USER_AGENT;
    }
}
