package com.microchip.mplab.comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Optional;

/**
 * One tool found on the network: its address, the TCP port of each of its endpoints and what is
 * known of its identity. Units come from mDNS replies or from an IP address given by the user.
 */
public class MPLABCommEthernetMDNSUnit {

    /** The service queried when a unit's ports have to be asked of the tool itself. */
    static final String GEN4_SERVICE = "_gen4._tcp.local";
    /** How long the tool may take to answer, in milliseconds. */
    static final int PROBE_TIMEOUT = 1000;

    public String cIPAddress;
    public String cToolName;
    public String cVID;
    public String cPID;
    public String cRev;
    public String cManufacturer;
    public String cProduct;
    public String cSerialNumber;
    /** MPLABCommEthernetAccess.PORT_MAPPING_* value. */
    public int cPersonality;
    /** The tool's default transport. */
    public int cConfiguredMode;
    /** Endpoint address (IN endpoints with bit 7 set) to TCP port. */
    public Map<Integer, Integer> cPorts;
    /** Raw USB-style descriptors of the tool, if it reported them; null otherwise. */
    public byte[] cDeviceDescriptor;
    public byte[] cConfigurationDescriptor;

    /**
     * Completes the unit by asking the tool at cIPAddress. When its port map is not known yet,
     * the tool's mDNS responder is asked directly (unicast query to port 5353) for its services;
     * then the tool must accept a connection on one of its ports.
     *
     * @return 0 if the tool answered and the unit can be used, or a negative error code
     */
    public int getToolInformation() {
        // Without an address there is nothing to query or connect to.
        if (cIPAddress == null || cIPAddress.isEmpty()) {
            return MPLABCommConstants.MPLABCOMM_INVALID_SELECTION;
        }
        // With a port map already filled, the direct query is skipped and only the connection test
        // runs.
        if (cPorts == null || cPorts.isEmpty()) {
            MPLABCommEthernetMDNSUnit answer = queryTool();
            if (answer == null || answer.cPorts == null || answer.cPorts.isEmpty()) {
                return MPLABCommConstants.MPLABCOMM_NOT_FOUND;
            }
            cPorts = answer.cPorts;
            // Ports and personality come from the reply; name and serial number only fill gaps, so
            // values already on the unit win.
            cPersonality = answer.cPersonality;
            if (cToolName == null) {
                cToolName = answer.cToolName;
            }
            if (cSerialNumber == null) {
                cSerialNumber = answer.cSerialNumber;
            }
        }
        // Any one port proves the tool answers; which one is tried depends on the map's iteration
        // order.
        int port = cPorts.values().iterator().next();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(cIPAddress, port), PROBE_TIMEOUT);
        } catch (IOException | IllegalArgumentException ex) {
            MPLABCommException.LogInfo("MCSP:Ethernet: no answer from " + cIPAddress + ":" + port + " " + ex.getMessage());
            return MPLABCommConstants.MPLABCOMM_OPEN_FAILED;
        }
        // The product name falls back to the tool name.
        if (cProduct == null) {
            cProduct = cToolName;
        }
        return 0;
    }

    /**
     * Sends one mDNS query straight to the tool and turns its reply into a unit.
     *
     * @return the unit described by the reply, or null if the tool gave none
     */
    private MPLABCommEthernetMDNSUnit queryTool() {
        MPLABCommEthernetMDNSpacket query = new MPLABCommEthernetMDNSpacket();
        Optional<byte[]> packet = query.generateQuery(GEN4_SERVICE);
        if (!packet.isPresent()) {
            return null;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(cIPAddress);
            byte[] q = packet.get();
            // Sent to the tool's own address rather than the mDNS multicast group.
            socket.send(new DatagramPacket(q, q.length, address, MPLABCommEthernetMDNSHandler.PORT));
            // A reply longer than 1024 bytes is cut to that size and then most likely fails to
            // parse.
            byte[] buf = new byte[1024];
            DatagramPacket reply = new DatagramPacket(buf, buf.length);
            // One deadline covers all waits: replies that fail to parse or describe no unit are
            // skipped, and each wait gets only the time left.
            long stop = System.currentTimeMillis() + PROBE_TIMEOUT;
            long left;
            while ((left = stop - System.currentTimeMillis()) > 0) {
                // left is above 0 and at most PROBE_TIMEOUT, so the cast fits and setSoTimeout
                // never gets 0, which would mean waiting forever.
                socket.setSoTimeout((int) left);
                socket.receive(reply);
                MPLABCommEthernetMDNSpacket answer = new MPLABCommEthernetMDNSpacket();
                if (answer.parse(reply.getData(), reply.getLength()) == 0) {
                    MPLABCommEthernetMDNSUnit unit = MPLABCommEthernetMDNSHandler.parseMdnsCreateUnit(answer, GEN4_SERVICE);
                    if (unit != null) {
                        return unit;
                    }
                }
            }
        } catch (SocketTimeoutException ex) {
            // no answer
        } catch (IOException | RuntimeException ex) {
            // A timeout ends the wait silently through the catch above; other failures, an unknown
            // host name included, are logged and give null.
            MPLABCommException.LogInfo("MCSP:Ethernet: mDNS query to " + cIPAddress + " failed: " + ex.getMessage());
        }
        return null;
    }
}
