/*
 * Each request is answered from the page map by its path alone, whatever the method or query; url
 * builds addresses on the bound port, and stop ends serving, so each test that makes a TestSite
 * must stop it.
 */
package privevia.scrapper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: serves pages from memory on an ephemeral loopback port, and writes and reads the
 * script folder's files.
 */
public class TestSite {

    private HttpServer m_server = null;

    /**
     * Serves each page under its path, such as "/index.html"; other paths answer 404.
     */
    public TestSite(Map<String, String> pages) throws IOException {
        // A backlog of 0 takes the system default.
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, used when the page is missing or empty; a missing page
            // gets 404.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        m_server.start();
    }

    public String url(String path) {
        return "http://localhost:" + m_server.getAddress().getPort() + path;
    }

    public void stop() {
        m_server.stop(0);
    }

    public static void write(File dir, String name, String... lines) throws IOException {
        // Lines are joined by newlines with one added at the end, so writing "a" and "b" stores a,
        // a newline, b and a final newline.
        Files.write(new File(dir, name).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }
}
