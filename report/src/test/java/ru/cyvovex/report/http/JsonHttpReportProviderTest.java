/*
 * Tests failover in JsonHttpReportProvider over three endpoints set through system properties: a
 * port with nothing listening, /down answering 500, and /report, which records the body and
 * answers with reportStatus. The server and counters are static because they live for the whole
 * class, and reset() restores them before each test. One test checks that a provider, once it has
 * found a working endpoint, goes straight to it; the other checks how the causes are kept when all
 * three endpoints fail.
 */
package ru.cyvovex.report.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.cyvovex.report.dto.Report;
import ru.cyvovex.report.dto.ReportType;
import ru.cyvovex.report.provider.ReportException;

/**
 * Endpoints in order: a closed port, /down answering 500 and /report answering reportStatus.
 */
class JsonHttpReportProviderTest {
    private static final List<String> received = new CopyOnWriteArrayList<>();
    private static final AtomicInteger downHits = new AtomicInteger();
    private static final AtomicInteger reportStatus = new AtomicInteger(200);
    private static HttpServer server;

    @BeforeAll
    static void startServer() throws IOException {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // connecting there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/down", exchange -> {
            downHits.incrementAndGet();
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/report", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(reportStatus.get(), -1);
            exchange.close();
        });
        server.start();
        String host = "127.0.0.1:";
        // HttpEnvironment reads these properties once when its class loads, so they are set here
        // before any provider in this class is created.
        System.setProperty("report.endpoints", host + closedPort + "/report,"
                + host + server.getAddress().getPort() + "/down," + host + server.getAddress().getPort() + "/report");
        // Given without "://", because HttpEnvironment adds it.
        System.setProperty("report.protocols", "http");
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void reset() {
        received.clear();
        downHits.set(0);
        // Puts the status back to 200 so the 503 of the failure test does not carry over.
        reportStatus.set(200);
    }

    @Test
    void failsOverThenSendsStraightToTheWorkingEndpoint() throws Exception {
        JsonHttpReportProvider provider = new JsonHttpReportProvider();
        Report report = Report.of(ReportType.CLIENT, "context", "payload");

        provider.send(report);
        // Reading the JSON back into Report checks that type, context and payload round-trip.
        Report delivered = new ObjectMapper().readValue(received.get(0), Report.class);
        assertEquals(ReportType.CLIENT, delivered.getType());
        assertEquals("context", delivered.getContext());
        assertEquals(report.getPayload(), delivered.getPayload());
        // The first send goes through the refused port, then /down once, then /report.
        assertEquals(1, downHits.get());

        provider.send(report);
        assertEquals(2, received.size());
        // /down stays at one hit, so the second send went straight to the working endpoint.
        assertEquals(1, downHits.get());
    }

    @Test
    void everyEndpointFailingKeepsTheFirstCause() {
        // With /report answering 503, all three endpoints fail.
        reportStatus.set(503);
        ReportException e = assertThrows(ReportException.class,
                () -> new JsonHttpReportProvider().send(Report.of(ReportType.SERVER, null, "payload")));
        assertInstanceOf(ConnectException.class, e.getCause());
        // The later failures are attached to the first as suppressed, in order, so index 1 is the
        // 503 from /report.
        assertEquals(2, e.getCause().getSuppressed().length);
        assertEquals("Failed to send report! Response code: 503", e.getCause().getSuppressed()[1].getMessage());
    }
}
