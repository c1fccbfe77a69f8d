/*
 * Finds tools on the local network over mDNS. queryNetworkTools starts one pooled thread per
 * interface that is up, supports multicast, is not loopback and has a hardware address with the
 * locally administered bit clear. Each thread sends the query and gathers raw replies into the
 * shared bufferList until its time runs out or stopAllScans is set. The calling thread sets that
 * flag when the parent's cancel flag is raised. Once every thread ends, each stored reply is
 * parsed into a unit from its PTR, SRV and A records, and the unit is kept only if
 * getToolInformation returns 0.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.comm.mdns.MDNSQuery;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class MPLABCommEthernetMDNSHandler implements MDNSQuery {

    public static final String INET_ADDR = "224.0.0.251";
    public static final int PORT = 5353;                    // mDNS port
    public static final int RESPONSE_WAIT_TIME = 300;       // packet receiving timeout, ms
    public static final int MAX_SCAN_DURATION = 3000;       // in milliseconds
    /**
     * Static, so it is shared by every handler instance. It is cleared at the start of each scan
     * and set by the polling loop in queryNetworkTools when the parent cancels; each receive loop
     * checks it before every wait.
     */
    public static AtomicBoolean stopAllScans = new AtomicBoolean(false);

    /**
     * Static, and replaced with a new list at the start of every scan.
     */
    public static List<MPLABCommEthernetMDNSUnit> unitInfo = new ArrayList<>();
    /**
     * Keyed by a hash of the reply content, so identical replies are kept only once.
     */
    public static Map<Integer, byte[]> bufferList;

    /**
     * Null when built with the two-argument constructor; cancellation through the parent is then
     * never checked.
     */
    private final MPLABCommEthernetAccess cParent;
    private final String queryStr;
    private final int scanTime;

    public MPLABCommEthernetMDNSHandler(MPLABCommEthernetAccess parent, String queryStr, int scanTime) {
        cParent = parent;
        this.queryStr = queryStr;
        this.scanTime = scanTime;
    }

    public MPLABCommEthernetMDNSHandler(String queryStr, int scanTime) {
        this( null, queryStr, scanTime);
    }

    @Override
    public List<MPLABCommEthernetMDNSUnit> queryNetworkTools() {
        // A scanTime of 0 falls back to 3000 ms. The parent passes 2000, so each interface listens
        // for up to 2000 ms.
        int maxDuration = scanTime == 0 ? MAX_SCAN_DURATION : scanTime;
        int result = 0;

        if (cParent != null) {
            cParent.clearCancelNetworkScan();
        }
        // These must be reset before any thread is submitted, because the threads write into
        // bufferList. Assigning new objects leaves any list handed out by an earlier scan
        // untouched.
        stopAllScans.set(false);
        bufferList = new ConcurrentHashMap<>();
        unitInfo = new ArrayList<>();
        ExecutorService executor = Executors.newCachedThreadPool();

        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface netinf : Collections.list(nets)) {
                if (netinf.isUp() && netinf.supportsMulticast() && !netinf.isLoopback()) {
                    byte[] hwAddr = netinf.getHardwareAddress();
                    // A null hardware address skips the interface. The 0x02 bit of the first byte
                    // marks a locally administered address, and such interfaces are skipped too.
                    if (hwAddr != null && (hwAddr[0] & 0x02) == 0) {
                        executor.submit(() -> {
                            checkNetIf(netinf, queryStr, bufferList, maxDuration);
                        });
                    }
                }
            }
        } catch (Exception ex) {
            MPLABCommException.LogSevere("MCSP:Network scan - starting multipthread issue: {0}" +
                    ex.toString());
            result = -140;
        }
        // shutdown accepts no new tasks but lets the submitted interface threads finish. The loop
        // below waits for them before bufferList is read.
        executor.shutdown();
        MPLABCommException.LogInfo("MCSP:Network scan - threads shutdown.");

        // Polls every 200 ms. A cancel reaches a receive loop only at its next check, which comes
        // at most one 300 ms receive wait later.
        while (!executor.isTerminated()) {
            if (cParent != null) {
                if (cParent.getCancelNetworkScan()) {
                    stopAllScans.set(true);
                }
            }
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                //nop
            }
        }
        // The key is a content hash, not a length. Replies that fail to parse are logged and
        // dropped.
        bufferList.forEach((len, buf) -> {
            MPLABCommEthernetMDNSpacket mDNSpacket = new MPLABCommEthernetMDNSpacket();
            int res = mDNSpacket.parse(buf, buf.length);
            if (res == 0) {
                MPLABCommEthernetMDNSUnit unit = parseMdnsCreateUnit(mDNSpacket, queryStr);
                if (unit != null) {
                    res = unit.getToolInformation();
                    if (res == 0) {
                        unitInfo.add(unit);
                    }
                }
            } else {
                MPLABCommException.LogInfo("MCSP:Network scan - MDNS response parsing failed");
            }
        });
        bufferList.clear();
        return unitInfo;
    }

    /**
     * Runs on a pool thread for one interface. It writes only into the map passed in and never
     * throws, because every exception is caught and logged.
     */
    void checkNetIf(NetworkInterface netinf, String queryStr, Map<Integer, byte[]> bufferList, int maxWaitTime) {
        final int RESPONSE_BUFFER_SIZE = 1024;
        MulticastSocket clientSocket = null;

        MPLABCommEthernetMDNSpacket dns = new MPLABCommEthernetMDNSpacket();
        Optional<byte[]> queryResult = dns.generateQuery(queryStr);
        if (queryResult.isPresent()) {
            byte[] queryPacket = queryResult.get();
            InetAddress group = null;
            try {
                group = InetAddress.getByName(INET_ADDR);

                clientSocket = new MulticastSocket(PORT);
                clientSocket.setNetworkInterface(netinf);
                clientSocket.joinGroup(group);
                // In java.net, passing true asks to disable loopback of our own multicast, so the
                // sent query is not read back as a reply.
                clientSocket.setLoopbackMode(true);

                DatagramPacket sendPacket
                        = new DatagramPacket(queryPacket, queryPacket.length, group, PORT);

                clientSocket.setTimeToLive(255);
                clientSocket.send(sendPacket);

                byte[] recData = new byte[RESPONSE_BUFFER_SIZE];
                DatagramPacket receivePacket = new DatagramPacket(recData, recData.length);
                int timeToWait = maxWaitTime;
                long timeToStop = System.currentTimeMillis() + maxWaitTime;
                // Each receive waits min(remaining, 300) ms, so the stop flag is checked at least
                // every 300 ms. For example, with 2000 ms total and 1900 ms elapsed, the last wait
                // is 100 ms. The remaining time is recomputed from the wall clock after every
                // packet or timeout.
                while (!stopAllScans.get() && (timeToWait > 0)) {
                    int timeout = timeToWait < RESPONSE_WAIT_TIME ? timeToWait : RESPONSE_WAIT_TIME;
                    try {
                        clientSocket.setSoTimeout(timeout);
                        clientSocket.receive(receivePacket);
                        byte[] rd = receivePacket.getData();
                        int rdLength = receivePacket.getLength();
                        byte[] buf = Arrays.copyOf(rd, rdLength);
                        // copyOf trims the reused 1024-byte buffer to the received length. Keying
                        // by the content hash stores a reply heard twice, or on two interfaces,
                        // only once.
                        bufferList.put(Arrays.hashCode(buf), buf);
                        timeToWait = (int) (timeToStop - System.currentTimeMillis());
                    } catch (SocketException ex) {
                        MPLABCommException.LogInfo("MCSP:Network scan - receive packet Exception: {0}" +
                                ex.toString());
                        break;
                    } catch (SocketTimeoutException ex) {
                        timeToWait = (int) (timeToStop - System.currentTimeMillis());
                    } catch (IllegalArgumentException ex) {
                        MPLABCommException.LogSevere("MCSP:Network scan: {0}" + ex.toString());
                        timeToWait = (int) (timeToStop - System.currentTimeMillis());
                    }
                }
            } catch (Exception ex) {
                MPLABCommException.LogWarning("MCSP:Network scan - open socket Exception: {0}" + ex.toString());
            }
            // Reached whether or not opening or receiving failed, so any socket that was created
            // is always closed.
            if (clientSocket != null) {
                try {
                    if( group != null ) {
                        clientSocket.leaveGroup(group);
                    }
                } catch (Exception e) {
                    MPLABCommException.LogWarning("MCSP:Network scan - leave group error:" + e.toString());
                }
                clientSocket.close();
            }
        } else {
            MPLABCommException.LogWarning("MCSP:Network scan - generating MDNS query failed");
        }
    }

    /**
     * Maps the first label of an SRV record name to {personality, port map key}. The out keys 129
     * and 131 are 0x80|1 and 0x80|3, the form readPipe in MPLABCommEthernetAccess builds by OR-ing
     * 0x80 into the endpoint number.
     */
    private static final Map<String, Integer[]> connectionPort = new HashMap<>();

    static {
        // first value of tuple - personality
        // second value of tuple - endpoint address used as port map key
        // personality:
        // 1- PIC, 2- AVR

        connectionPort.put("_commandin", new Integer[]{MPLABCommEthernetAccess.PORT_MAPPING_PIC, 2}); // command in
        connectionPort.put("_commandout", new Integer[]{MPLABCommEthernetAccess.PORT_MAPPING_PIC, 129}); // command out
        connectionPort.put("_datain", new Integer[]{MPLABCommEthernetAccess.PORT_MAPPING_PIC, 4}); // data in
        connectionPort.put("_dataout", new Integer[]{MPLABCommEthernetAccess.PORT_MAPPING_PIC, 131}); // data out

        connectionPort.put("_c_in", new Integer[]{MPLABCommEthernetAccess.PORT_MAPPING_PIC, 2});
        connectionPort.put("_c_out", new Integer[]{MPLABCommEthernetAccess.PORT_MAPPING_PIC, 129});
        connectionPort.put("_d_in", new Integer[]{MPLABCommEthernetAccess.PORT_MAPPING_PIC, 4});
        connectionPort.put("_d_out", new Integer[]{MPLABCommEthernetAccess.PORT_MAPPING_PIC, 131});

        connectionPort.put("_h_in", new Integer[]{MPLABCommEthernetAccess.PORT_MAPPING_AVR, 2});
        connectionPort.put("_h_out", new Integer[]{MPLABCommEthernetAccess.PORT_MAPPING_AVR, 129});
    }

    /* parseMdnsCreateUnit() - creates new instance of class MPLABCommEthernetMDNSUnit from the
    PTR, SRV and A records of the packet. Returns null if the packet does not describe a tool
    matching queryStr.
     */
    public static MPLABCommEthernetMDNSUnit parseMdnsCreateUnit(MPLABCommEthernetMDNSpacket mDNSpacket, String queryStr) {
        String dataA;
        String dataSRV = null;
        String name;
        int index = mDNSpacket.findIndexByType(12); // PTR record
        int personality = 0;
        if (index < 0) {
            return null;
        }
        name = mDNSpacket.getRname(index);

        // A case-insensitive substring match, so a PTR name containing "_gen4._tcp.local" in any
        // case is accepted.
        if ((name == null) || !name.toLowerCase().contains(queryStr.toLowerCase())) {
            return null;
        }
        List<Integer> srvIndexes = mDNSpacket.findAllIndexesByType(33); // SRV records
        if (srvIndexes == null) {
            return null;
        }
        Map<Integer, Integer> portMap = new HashMap<>();
        // An SRV record with null data or name rejects the whole packet. Unknown labels are
        // skipped. A later record with the same key overwrites the port, and the personality comes
        // from the last matched record.
        for (int sindex : srvIndexes) {
            dataSRV = mDNSpacket.getRdata(sindex);
            name = mDNSpacket.getRname(sindex);

            if ((dataSRV == null) || (name == null)) {
                return null;
            }
            String toolConnectionType = name.split("\\.")[0];
            int port = mDNSpacket.getPort(sindex);
            int key;
            Integer[] keyPort = connectionPort.get(toolConnectionType);
            if (keyPort == null) {
                continue;
            }
            key = keyPort[1];
            personality = keyPort[0];
            portMap.put(key, port);
        }
        // Uses the data of the last SRV record in the list. Splitting on '_' or '.' turns
        // "abc_123.local" into [abc, 123, local], giving tool name "abc" and serial "123", the
        // second-to-last piece.
        String[] dataSRVparsed = dataSRV.split("[_.]");
        if ((dataSRVparsed[0] == null) || (dataSRVparsed[1] == null)) {
            return null;
        }
        // Only the first A record is used; its data becomes the unit's IP address.
        index = mDNSpacket.findIndexByType(1); // A record
        if (index < 0) {
            return null;
        }
        dataA = mDNSpacket.getRdata(index);
        if (dataA == null) {
            return null;
        }
        MPLABCommEthernetMDNSUnit resultUnit = new MPLABCommEthernetMDNSUnit();
        resultUnit.cIPAddress = dataA;
        resultUnit.cToolName = dataSRVparsed[0];
        resultUnit.cSerialNumber = dataSRVparsed[dataSRVparsed.length - 2];
        resultUnit.cPersonality = personality;
        resultUnit.cPorts = portMap;
        return resultUnit;
    }
}
