package com.microchip.mplab.libs.xpressutils.socket;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main socket of the bridge: requests are broadcast to the bridge application as JSON text and
 * its reply is kept in {@link #response} until the next request. A request sent with a timeout
 * that gets no reply in time leaves a reply naming the request's "Function" with "Timeout" set
 * and "FReturn" = {@link MPLABXpressRemoteServer#NO_RESPONSE_FROM_BRIDGE_APP}.
 */
public class XpressWebSocketServer extends WebSocketServer {

    private static final Logger LOGGER = Logger.getLogger(XpressWebSocketServer.class.getName());

    /** Bytes of the last reply; empty until a reply arrives for the current request. */
    public volatile byte[] response = new byte[0];

    private volatile boolean responseReceived = false;
    // counts requests, so a timeout only answers the request it was started for
    private long requestCount = 0;
    // timeout in ms of requests sent without one; Integer.MAX_VALUE waits without end
    private final int defaultTimeout;
    private final ScheduledExecutorService timeoutExecutor;

    public XpressWebSocketServer(int port, int defaultTimeout, Draft draft) throws UnknownHostException {
        // Bound to localhost only, so the bridge application must run on this machine. Only the
        // given draft is accepted.
        super(new InetSocketAddress(InetAddress.getByName("localhost"), port), Collections.singletonList(draft));
        this.defaultTimeout = defaultTimeout;
        // A daemon thread, so pending timeouts never keep the JVM running.
        timeoutExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "XpressWebSocketServer timeout");
            t.setDaemon(true);
            return t;
        });
    }

    /** @return true while at least one bridge client is connected */
    public boolean isClientAvailable() {
        return !getConnections().isEmpty();
    }

    /** @return true once the bridge replied to the last request */
    public boolean hasResponse() {
        return responseReceived;
    }

    @Override
    public void broadcast(String text) {
        // Requests sent through the one-argument broadcast get the default timeout.
        broadcast(text, defaultTimeout);
    }

    /**
     * Clears the last reply and sends the request to every connected client.
     *
     * @param timeout ms to wait for the reply before a timeout reply is left
     */
    public void broadcast(String text, int timeout) {
        final long request;
        // Counting and clearing happen under the same lock as timeOut and setResponse. A timer
        // left from an earlier request then sees a newer count and does nothing.
        synchronized (this) {
            request = ++requestCount;
            responseReceived = false;
            response = new byte[0];
        }
        // Sent after the clear, so a fast reply is not wiped by it. With no client connected
        // nothing goes out, and only the timeout can leave a reply.
        super.broadcast(text);
        // Integer.MAX_VALUE schedules no timer. hasResponse then stays false until a real reply
        // arrives.
        if (timeout != Integer.MAX_VALUE) {
            String function = "";
            try {
                function = new JSONObject(text).optString("Function", "");
            } catch (JSONException ex) {
                // not a JSON request: the timeout reply carries no function name
            }
            final String f = function;
            // Negative timeouts are clamped to 0. For example, -5 fires at once, unless a reply is
            // already in.
            timeoutExecutor.schedule(() -> timeOut(request, f), Math.max(timeout, 0), TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void timeOut(long request, String function) {
        // A late timer of an older request, or one whose request already got a reply, must not
        // overwrite the response.
        if (request != requestCount || responseReceived) {
            return;
        }
        JSONObject t = new JSONObject();
        t.put("Function", function);
        t.put("Timeout", true);
        t.put("FReturn", MPLABXpressRemoteServer.NO_RESPONSE_FROM_BRIDGE_APP);
        LOGGER.log(Level.WARNING, "No response from bridge application to {0}", function);
        // responseReceived stays false, so hasResponse still reports no reply while response holds
        // the timeout JSON. A reply arriving later replaces it.
        response = t.toString().getBytes(StandardCharsets.UTF_8);
    }

    private synchronized void setResponse(byte[] data) {
        // Any message counts as the reply to the current request, with no check of which request
        // it answers.
        response = data;
        responseReceived = true;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        LOGGER.log(Level.INFO, "Bridge client connected: {0}", conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        LOGGER.log(Level.INFO, "Bridge client disconnected: {0} {1}", new Object[]{code, reason});
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        setResponse(message.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // Copies only the remaining bytes, starting at the buffer's position.
        byte[] data = new byte[message.remaining()];
        message.get(data);
        setResponse(data);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        LOGGER.log(Level.WARNING, "Bridge socket error", ex);
    }

    @Override
    public void onStart() {
        LOGGER.log(Level.INFO, "Bridge socket listening on port {0}", getPort());
    }
}
