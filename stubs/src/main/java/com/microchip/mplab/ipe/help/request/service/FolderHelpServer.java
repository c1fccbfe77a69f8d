// Stands in for the installed local help server (a separate program of the installation, not
// on Maven Central): on this machine only (localhost), it answers the help lookups of
// OfflineHelpSource from a folder of pages, <folder>/<keyword>.htm (or .html), the folder being the
// system property help.folder (default: "help" in the working directory). The lookup port
// answers /v2/keyword-lookup and /v2/datasheet-lookup with the XML response the help client reads
// (one match per page found, none when the folder has no page of that name); the viewer port
// serves the pages; the app port serves the same folder.
package com.microchip.mplab.ipe.help.request.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = OfflineHelpServer.class)
public class FolderHelpServer implements OfflineHelpServer {

    private HttpServer app;
    private HttpServer lookup;
    private HttpServer viewer;

    @Override
    public synchronized boolean start() {
        if (lookup != null) {
            return true;
        }
        try {
            app = open();
            lookup = open();
            viewer = open();
        } catch (IOException ex) {
            stop();
            return false;
        }
        app.createContext("/", this::servePage);
        viewer.createContext("/", this::servePage);
        lookup.createContext("/", this::answerLookup);
        app.start();
        lookup.start();
        viewer.start();
        return true;
    }

    private void stop() {
        for (HttpServer s : new HttpServer[]{app, lookup, viewer}) {
            if (s != null) {
                s.stop(0);
            }
        }
        app = lookup = viewer = null;
    }

    private static HttpServer open() throws IOException {
        return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    @Override
    public int getAppPort() {
        return app == null ? 0 : app.getAddress().getPort();
    }

    @Override
    public int getLookupPort() {
        return lookup == null ? 0 : lookup.getAddress().getPort();
    }

    @Override
    public int getViewerPort() {
        return viewer == null ? 0 : viewer.getAddress().getPort();
    }

    private static File folder() {
        return new File(System.getProperty("help.folder", "help"));
    }

    /**
     * The page of a keyword, or null when the folder has none.
     */
    private static File pageOf(String keyword) {
        if (keyword == null || keyword.isEmpty() || keyword.contains("/") || keyword.contains("\\") || keyword.contains("..")) {
            return null;
        }
        for (String ext : new String[]{".htm", ".html"}) {
            File f = new File(folder(), keyword + ext);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    private void answerLookup(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/v2/")) {
            // the server's own page, which the client polls to see that it is up
            send(ex, 200, "text/html", "<html><body>Help lookup</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        // a datasheet lookup names a register; its page is found like a keyword's
        String keyword = path.endsWith("datasheet-lookup") ? query.get("register") : query.get("keyword");
        File page = pageOf(keyword);
        String url = page == null ? null : "http://localhost:" + getViewerPort() + "/" + page.getName();
        if ("true".equals(query.get("redirect"))) {
            ex.getResponseHeaders().set("Location", url != null ? url : "http://localhost:" + getViewerPort() + "/");
            send(ex, 302, "text/plain", new byte[0]);
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><matches>");
        if (url != null) {
            xml.append("<match><url>").append(url).append("</url></match>");
        }
        xml.append("</matches></response>");
        send(ex, 200, "application/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void servePage(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        if (name.isEmpty()) {
            StringBuilder index = new StringBuilder("<html><body><ul>");
            String[] names = folder().list();
            if (names != null) {
                java.util.Arrays.sort(names);
                for (String n : names) {
                    index.append("<li><a href=\"").append(n).append("\">").append(n).append("</a></li>");
                }
            }
            index.append("</ul></body></html>");
            send(ex, 200, "text/html", index.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File page = name.contains("/") || name.contains("..") ? null : new File(folder(), name);
        if (page == null || !page.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "text/html", Files.readAllBytes(page.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
