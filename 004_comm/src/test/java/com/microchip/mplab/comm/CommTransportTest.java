/*
 * Exercises comm classes on fakes and the loopback address rather than on real tools. An Ethernet
 * provider reads from a fake access object whose device keys the test grows. A bare tool returns
 * reservation codes, and socket reads and connects run against a local ServerSocket. The byte
 * layout of an Mk3 set command is captured, and two remote providers get their private maps filled
 * by reflection.
 */
package com.microchip.mplab.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.microchip.mplab.comm.avr.Mk3HousekeepingProtocol;
import com.microchip.mplab.comm.avr.Mk3Transport;
import org.junit.jupiter.api.Test;

/**
 * The comm layer on plain input: network tool lists, tool reservation and socket transports on
 * the loopback address.
 */
class CommTransportTest {

    @Test
    void networkToolListTakesNewToolsAndAnnouncesThemOnce() {
        // These are the device keys the fake reports; adding to this list makes a new tool appear
        // on the next update.
        List<Integer> keys = new ArrayList<>(List.of(0));
        // createDeviceList hands out 0, 1 and so on from this counter, one value per call.
        int[] lists = {0};
        MPLABCommEthernetAccess access = new MPLABCommEthernetAccess() {
            @Override public int initializeSession() { return 0; }
            @Override public synchronized int createDeviceList(int s, ArrayList<String> ips) { return lists[0]++; }
            @Override public synchronized int updateDeviceList(int h) { return 0; }
            @Override public synchronized Set<Integer> getDeviceListKeys(int h) { return new HashSet<>(keys); }
            @Override public String getStringDescriptor(int h, int k) { return "Tool " + k; }
            @Override public String getSerialNumberString(int h, int k) { return "SN" + k; }
            @Override public boolean getPresentStatus(int h, int k) { return true; }
        };
        MPLABCommBaseEthernetServiceProvider sp = new MPLABCommBaseEthernetServiceProvider() {
            @Override protected MPLABCommEthernetAccess createAccess() { return access; }
            @Override protected MPLABCommEthernetTool createTool(int l, int t,
                    MPLABCommBaseEthernetServiceProvider p, MPLABCommEthernetAccess a) {
                return new MPLABCommEthernetTool(l, t, p, a);
            }
        };
        int h = sp.CreateToolList(null, "MPLABComm-Ethernet(127.0.0.1)", null, null);
        assertEquals(1, sp.GetToolList(h).size());

        keys.add(1);
        sp.UpdateToolList("EXCLUDE", 0);
        // After key 1 is added, the update finds the second tool.
        assertEquals(2, sp.GetToolList(h).size());

        List<Object> events = new ArrayList<>();
        // The listener is attached only now, so it sees just the updates below.
        sp.Attach(events::add, "PRENOTIFY");
        keys.add(2);
        sp.UpdateToolList("ALL");
        sp.UpdateToolList("ALL");
        // The first update finds key 2 and sends one event; the second update finds nothing new
        // and sends none.
        assertEquals(1, events.size());
        assertEquals(3, sp.GetToolList(h).size());
        sp.ReleaseToolList(h);
        // a released handle is not handed out again for the same address
        assertEquals(1, sp.CreateToolList(null, "MPLABComm-Ethernet(127.0.0.1)", null, null));
    }

    @Test
    void sharedRequestIsRefusedOnAnExclusiveReservation() {
        MPLABCommTool tool = new MPLABCommEthernetTool(0, 0, null, null);
        // Going by the test's name, 0 asks for an exclusive reservation and 1 for a shared one. A
        // shared request made after an exclusive one is refused with -124. After clearing, a
        // shared request succeeds, and it succeeds again when repeated.
        assertEquals(0, tool.setToolReserved(0));
        assertEquals(-124, tool.setToolReserved(1));
        assertEquals(0, tool.clearToolReserved());
        assertEquals(0, tool.setToolReserved(1));
        assertEquals(0, tool.setToolReserved(1));
    }

    @Test
    void socketReadSeesTheEndOfTheStream() throws Exception {
        // Port 0 lets the system pick a free port.
        try (ServerSocket server = new ServerSocket(0)) {
            SocketAccess sa = new SocketAccess("127.0.0.1", server.getLocalPort(), SocketAccess.TARGET_TO_HOST);
            assertEquals(0, sa.openSocket(2000));
            // The server accepts and at once closes its side, so the client's next read meets the
            // end of the stream.
            server.accept().close();
            long start = System.currentTimeMillis();
            // readSocket returns -183 for the end of the stream, even though its timeout allows
            // 3000 ms.
            assertEquals(-183, sa.readSocket(new byte[4], 4, 3000));
            // Coming back in under 2000 ms shows that the read ended on the closed stream and did
            // not wait out its timeout.
            assertTrue(System.currentTimeMillis() - start < 2000);
            sa.closeSocket();
        }
    }

    @Test
    void socketToolConnectsOnlyWhereAServerListens() throws Exception {
        // Takes a free port and closes it again, so nothing listens there when the first tool
        // connects.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        MPLABCommSocketTool offline = new MPLABCommSocketTool(0, 0, null, "127.0.0.1", port, 1);
        assertTrue(offline.Connect() < 0);

        try (ServerSocket server = new ServerSocket(0)) {
            MPLABCommSocketTool tool = new MPLABCommSocketTool(0, 0, null, "127.0.0.1", server.getLocalPort(), 1);
            // With a listener on the port, Connect returns 1.
            assertEquals(1, tool.Connect());
            try (Socket first = server.accept()) {
                tool.Disconnect();
            }
            // A second Connect after Disconnect also returns 1, so the tool can be connected
            // again.
            assertEquals(1, tool.Connect());
            server.accept().close();
            tool.Disconnect();
        }
    }

    @Test
    void mk3SetSendsAShortValueLittleEndian() {
        List<byte[]> sent = new ArrayList<>();
        // Captures each command the protocol sends and answers every one with the same two bytes.
        Mk3Transport transport = new Mk3Transport(null) {
            @Override public byte[] execCommand(byte handlerId, byte[] command) {
                sent.add(command);
                return new byte[] {(byte) 0x80, 0};
            }
        };
        new Mk3HousekeepingProtocol(transport).set((byte) 0x20, (byte) 0, (short) 0x1234);
        // The value 0x1234 fills the last two bytes, 0x34 then 0x12, low byte first; the byte
        // arguments 0x20 and 0 sit at indexes 2 and 3.
        assertArrayEquals(new byte[] {1, 0, 0x20, 0, 2, 0x34, 0x12}, sent.get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    void remoteUsbListenerWithAVendorSelectionGetsItsListsEvents() throws Exception {
        MPLABCommMUSBRemoteServiceProvider sp = new MPLABCommMUSBRemoteServiceProvider();
        // The map from list handles to vendor ids is private, so reflection adds list 0 with
        // vendor 0x04d8.
        Field lists = MPLABCommMUSBRemoteServiceProvider.class.getDeclaredField("cListAndVendor");
        lists.setAccessible(true);
        ((Map<Integer, Integer>) lists.get(sp)).put(0, 0x04d8);
        CountDownLatch got = new CountDownLatch(1);
        // The selection "04D8" names the same vendor as hex text.
        sp.Attach(e -> got.countDown(), "04D8");
        sp.Notify(new MPLABCommEvent(1, null, 0, 0, null));
        // The latch allows the event to be delivered on another thread; the test fails if none
        // arrives within two seconds.
        assertTrue(got.await(2, TimeUnit.SECONDS));
    }

    @Test
    @SuppressWarnings("unchecked")
    void remoteUsbToolOfTheSecondServerReadsItsOwnToolInfo() throws Exception {
        MPLABCommMUSBRemoteProvider provider = new MPLABCommMUSBRemoteProvider();
        Map<Integer, MPLABCommMUSBRemoteToolInfoObject> list = new HashMap<>();
        // Builds two entries, keys 0 and 1, each with a service provider that answers with its own
        // server's name.
        for (String server : List.of("A", "B")) {
            MPLABCommMUSBRemoteToolInfoObject info = new MPLABCommMUSBRemoteToolInfoObject();
            info.cRemoteServiceProvider = new MPLABCommMUSBRemoteServiceProvider() {
                @Override public String GetToolInfo(int l, int t, int s) { return "tool on " + server; }
            };
            // Both tools are built with the same arguments, so only their place in the map tells
            // them apart.
            info.cTool = new MPLABCommMUSBRemoteTool(0, 0, provider, null);
            list.put(list.size(), info);
        }
        Field lists = MPLABCommMUSBRemoteProvider.class.getDeclaredField("cToolLists");
        lists.setAccessible(true);
        ((Map<Integer, Map<Integer, MPLABCommMUSBRemoteToolInfoObject>>) lists.get(provider)).put(0, list);
        // The second entry's tool must ask its own entry's service provider, which gives B and not
        // the first entry's A.
        MPLABCommStringDescriptor d = (MPLABCommStringDescriptor) list.get(1).cTool.GetDescriptor(-2, 0, 0);
        assertEquals("tool on B", d.content);
    }
}
