/*
 * Help source backed by a local help server found through the global lookup; the server serves a
 * lookup port and a viewer port on the same base URL. prepare checks that both ports answer with
 * 200. If they do not, it starts the server and polls for up to ten seconds until both answer.
 * Without a registered server, prepare returns false and both URLs fall back to the bare base URL.
 */
package com.microchip.mplab.ipe.help.request;

import com.microchip.mplab.ipe.help.request.service.OfflineHelpServer;
import com.microchip.mplab.ipe.help.request.tools.OpenPage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Optional;

import org.openide.util.Lookup;

public class OfflineHelpSource extends HelpSource {

    /**
     * Upper limit for the polling loop in waitForServerToStartup.
     */
    private static final int SERVER_STARTUP_TIMEOUT_MS = 10000;

    private final String baseUrl;
    private Optional<OfflineHelpServer> server = Optional.empty();

    public OfflineHelpSource(String baseUrl) {
        this.baseUrl = baseUrl;
        // Looked up once, at construction; a server registered later is not seen by this instance.
        this.server = Optional.ofNullable(Lookup.getDefault().lookup(OfflineHelpServer.class));
    }

    @Override
    public String getLookupUrl() {
        // Example: base B and lookup port 5000 give "B:5000".
        return server.map(OfflineHelpServer::getLookupPort)
                .map(port -> baseUrl + ":" + port)
                .orElse(baseUrl);
    }

    public String getViewerUrl() {
        return server.map(OfflineHelpServer::getViewerPort)
                .map(port -> baseUrl + ":" + port)
                .orElse(baseUrl);
    }

    @Override
    public boolean openPage(URL url) {
        return OpenPage.openPage(url);
    }

    @Override
    public boolean prepare() {
        if (server.isPresent()) {
            if (serverCanBeReached()) {
                return true;
            } else {
                // If start reports false, prepare fails at once without polling.
                if (server.get().start()) {
                    return waitForServerToStartup();
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    private boolean serverCanBeReached() {
        return urlCanBeReached(getLookupUrl())
                && urlCanBeReached(getViewerUrl());
    }

    private boolean urlCanBeReached(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Only an exact 200 counts; redirects and other success codes count as unreachable.
            return (responseCode == 200);
        } catch (IOException ex) {
            return false;
        }
    }

    private boolean waitForServerToStartup() {
        long timeStart = System.currentTimeMillis();
        // Polls with no pause between attempts, and each try checks both URLs, until both answer
        // or ten seconds have passed.
        while (true) {
            if (serverCanBeReached()) {
                return true;
            }
            long timeNow = System.currentTimeMillis();
            if (timeNow - timeStart >= SERVER_STARTUP_TIMEOUT_MS) {
                break;
            }
        }
        return false;
    }

}
