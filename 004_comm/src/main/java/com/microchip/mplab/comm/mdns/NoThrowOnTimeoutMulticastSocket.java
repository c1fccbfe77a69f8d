/*
 * Wraps a MulticastSocket so that a receive that times out returns normally instead of throwing.
 * The wrapper extends MulticastSocket only so it can be used wherever one is expected; its own
 * superclass socket is created unbound, and the overridden operations are forwarded to the wrapped
 * socket held in the field. Construction tries to give the wrapped socket a 10-second receive
 * timeout, so with no traffic a receive returns about every 10 seconds with a packet whose address
 * is the loopback address.
 */
package com.microchip.mplab.comm.mdns;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.DatagramChannel;

/**
 * A proxy class used to wrap MulticastSocket class and not throw SocketTimeoutException.
 */
public class NoThrowOnTimeoutMulticastSocket extends MulticastSocket {

    /**
     * Applied to the wrapped socket at construction; 10_000 ms means an idle receive gives up
     * after 10 seconds.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT_MS = 10_000;
    /**
     * Receives each forwarded call once assigned; the setters that check it for null can be
     * reached before assignment.
     */
    private final MulticastSocket socket;

    /**
     * Wraps a given MulticastSocket, if possible, so that the underlying socket does not throw
     * SocketTimeoutException when receiving from it.
     * 
     * @param socket the socket to be wrapped
     * @return wrapped socket or a passed socket if wrapping failed
     */
    public static MulticastSocket wrap(MulticastSocket socket) {
        // If building the wrapper fails with IOException, such as when the superclass cannot
        // create its own socket, the caller gets the original socket back and its timeouts throw
        // as usual.
        try {
            return new NoThrowOnTimeoutMulticastSocket(socket);
        } catch (IOException ex) {
            return socket;
        }
    }

    /**
     * Wraps a given MulticastSocket so that the underlying socket does not throw
     * SocketTimeoutException on receive operations.
     * 
     * @param socket the socket to be wrapped
     */
    private NoThrowOnTimeoutMulticastSocket(MulticastSocket socket) throws IOException {
        // Passing null creates the superclass socket without binding it, so it takes no port;
        // setters it calls during this step land on the overrides below while the field is still
        // null.
        super(null);
        this.socket = socket;
        try {
            // A SocketException here is swallowed, leaving the wrapped socket with whatever
            // timeout it had; with a timeout of 0, receive simply blocks and never reaches the
            // catch below.
            socket.setSoTimeout(DEFAULT_SOCKET_TIMEOUT_MS);
        } catch (SocketException ex) {
        }
    }

    /**
     * Synchronized on the wrapper, so concurrent receive calls through it run one at a time; a
     * timeout ends in a normal return, as if a datagram had arrived.
     */
    @Override
    public synchronized void receive(DatagramPacket p) throws IOException {
        try {
            socket.receive(p);
        } catch (SocketTimeoutException ex) {
            // Setting the source marks the packet as coming from the local host, which a caller
            // can check to tell a timeout from real data.
            p.setAddress(InetAddress.getLoopbackAddress());
        }
    }

    @Override
    public void send(DatagramPacket p, byte ttl) throws IOException {
        // Forwarded unchanged; these delegates rethrow whatever the wrapped socket throws.
        socket.send(p, ttl);
    }

    @Override
    public boolean getLoopbackMode() throws SocketException {
        return socket.getLoopbackMode();
    }

    @Override
    public void setLoopbackMode(boolean disable) throws SocketException {
        socket.setLoopbackMode(disable);
    }

    @Override
    public NetworkInterface getNetworkInterface() throws SocketException {
        return socket.getNetworkInterface();
    }

    @Override
    public void setNetworkInterface(NetworkInterface netIf) throws SocketException {
        socket.setNetworkInterface(netIf);
    }

    @SuppressWarnings("deprecation")
    @Override
    public InetAddress getInterface() throws SocketException {
        return socket.getInterface();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setInterface(InetAddress inf) throws SocketException {
        socket.setInterface(inf);
    }

    @Override
    public void leaveGroup(SocketAddress mcastaddr, NetworkInterface netIf) throws IOException {
        socket.leaveGroup(mcastaddr, netIf);
    }

    @Override
    public void joinGroup(SocketAddress mcastaddr, NetworkInterface netIf) throws IOException {
        socket.joinGroup(mcastaddr, netIf);
    }

    @Override
    public void leaveGroup(InetAddress mcastaddr) throws IOException {
        socket.leaveGroup(mcastaddr);
    }

    @Override
    public void joinGroup(InetAddress mcastaddr) throws IOException {
        socket.joinGroup(mcastaddr);
    }

    @Override
    public int getTimeToLive() throws IOException {
        return socket.getTimeToLive();
    }

    @SuppressWarnings("deprecation")
    @Override
    public byte getTTL() throws IOException {
        return socket.getTTL();
    }

    @Override
    public void setTimeToLive(int ttl) throws IOException {
        socket.setTimeToLive(ttl);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setTTL(byte ttl) throws IOException {
        // Setters with this null check skip the call while the field is unassigned, and the
        // dropped value is not applied to the wrapped socket later.
        if (socket != null) {
            socket.setTTL(ttl);
        }
    }

    @Override
    public DatagramChannel getChannel() {
        // The channel is the wrapped socket's, so I/O done through it does not pass through the
        // timeout handling in receive.
        return socket.getChannel();
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public void close() {
        // Closing the wrapper closes the wrapped socket, and isClosed reports that same socket's
        // state.
        socket.close();
    }

    @Override
    public synchronized int getTrafficClass() throws SocketException {
        return socket.getTrafficClass();
    }

    @Override
    public synchronized void setTrafficClass(int tc) throws SocketException {
        if (socket != null) {
            socket.setTrafficClass(tc);
        }
    }

    @Override
    public synchronized boolean getBroadcast() throws SocketException {
        return socket.getBroadcast();
    }

    @Override
    public synchronized void setBroadcast(boolean on) throws SocketException {
        if (socket != null) {
            socket.setBroadcast(on);
        }
    }

    @Override
    public synchronized boolean getReuseAddress() throws SocketException {
        return socket.getReuseAddress();
    }

    @Override
    public synchronized void setReuseAddress(boolean on) throws SocketException {
        // the wrapped socket is not yet set while the superclass constructor runs
        if (socket != null) {
            socket.setReuseAddress(on);
        }
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException {
        return socket.getReceiveBufferSize();
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        if (socket != null) {
            socket.setReceiveBufferSize(size);
        }
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException {
        return socket.getSendBufferSize();
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException {
        if (socket != null) {
            socket.setSendBufferSize(size);
        }
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException {
        return socket.getSoTimeout();
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        // Lets callers replace the 10-second timeout set at construction; a value of 0 disables it
        // and makes receive block until data arrives.
        if (socket != null) {
            socket.setSoTimeout(timeout);
        }
    }

    @Override
    public int getLocalPort() {
        return socket.getLocalPort();
    }

    @Override
    public InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    @Override
    public void send(DatagramPacket p) throws IOException {
        socket.send(p);
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return socket.getLocalSocketAddress();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return socket.getRemoteSocketAddress();
    }

    @Override
    public int getPort() {
        return socket.getPort();
    }

    @Override
    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    @Override
    public boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public boolean isBound() {
        return socket.isBound();
    }

    @Override
    public void disconnect() {
        socket.disconnect();
    }

    @Override
    public void connect(SocketAddress addr) throws SocketException {
        socket.connect(addr);
    }

    @Override
    public void connect(InetAddress address, int port) {
        socket.connect(address, port);
    }

    @Override
    public synchronized void bind(SocketAddress addr) throws SocketException {
        // Binding acts on the wrapped socket; the superclass socket made by super(null) stays
        // unbound.
        socket.bind(addr);
    }
}
