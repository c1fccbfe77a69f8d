package com.microchip.mplab.libs.xpressutils.socket;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Polling socket of the bridge: carries diagnostic messages to the bridge application and hotplug
 * and bridge status messages back. The latest status is kept until it is read once.
 */
public class XpressWebSocketServerPoll extends WebSocketServer {

    private static final Logger LOGGER = Logger.getLogger(XpressWebSocketServerPoll.class.getName());

    private String hotplugResponse = "";

    /**
     * @param defaultTimeout kept for symmetry with the main socket; status messages are not
     * awaited
     */
    public XpressWebSocketServerPoll(int port, int defaultTimeout, Draft draft) throws UnknownHostException {
        // Bound to localhost only, like the main socket. defaultTimeout is not used.
        super(new InetSocketAddress(InetAddress.getByName("localhost"), port), Collections.singletonList(draft));
    }

    /** @return true while at least one bridge client is connected */
    public boolean isClientAvailable() {
        return !getConnections().isEmpty();
    }

    /**
     * @return the latest status message, or "" when none arrived since the last call
     */
    public synchronized String getHotplugResponse() {
        // Read and cleared under one lock, so a message arriving in between is neither lost nor
        // returned twice.
        String r = hotplugResponse;
        hotplugResponse = "";
        return r;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        LOGGER.log(Level.INFO, "Bridge poll client connected: {0}", conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        LOGGER.log(Level.INFO, "Bridge poll client disconnected: {0} {1}", new Object[]{code, reason});
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        // Only the latest text message is kept, and one arriving before the last is read replaces
        // it.
        hotplugResponse = message;
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        LOGGER.log(Level.WARNING, "Bridge poll socket error", ex);
    }

    @Override
    public void onStart() {
        LOGGER.log(Level.INFO, "Bridge poll socket listening on port {0}", getPort());
    }
}
