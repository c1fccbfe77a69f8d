/*
 * Registers a TCF peer for atbackend under a given id with host and port attributes, running
 * synchronously on the TCF dispatch thread, and creates and starts the event queue that serves as
 * that thread. An existing peer with the same id is kept when its host and port match, and
 * replaced otherwise.
 */
package com.microchip.mplab.libs.atbackend.TCFSupport;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.core.AbstractPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.ILocator;

public final class TCFSupport {
    public TCFEventQueue createTCFEventQueue() {
        TCFEventQueue eventQueue = new TCFEventQueue();
        eventQueue.start();
        return eventQueue;
    }

    public void InitializePeer(String name, String destIPAddr, String destPort) {
        // invokeAndWait blocks the caller until CreatePeer has run on the dispatch thread.
        Protocol.invokeAndWait(new CreatePeer(name, destIPAddr, destPort));
    }

    public class CreatePeer implements Runnable {
        String ipAddr;
        String port;
        String name;

        CreatePeer(String name, String ipAddr, String port) {
            this.name = name;
            this.ipAddr = ipAddr;
            this.port = port;
        }

        @Override
        public void run() {
            InitializePeerAtributes.loadPeers(name, ipAddr, port);
        }
    }

    public static class InitializePeerAtributes extends AbstractPeer {
        public InitializePeerAtributes(Map<String, String> attrs) {
            super(attrs);
        }

        public static void loadPeers(String name, String destIPAddr, String destPort) {
            final Map<String, String> attrs = new HashMap<String, String>();

            if (destIPAddr != null && !destIPAddr.isEmpty()) {
                attrs.put(IPeer.ATTR_IP_HOST, destIPAddr);
            }
            else {
                // The default is written back to destIPAddr because the comparison with an
                // existing peer below uses it; the port default is handled the same way.
                destIPAddr = "localhost";
                attrs.put(IPeer.ATTR_IP_HOST, destIPAddr);
            }

            if (destPort != null && !destPort.isEmpty()) {
                attrs.put(IPeer.ATTR_IP_PORT, destPort);
            }
            else {
                destPort = "4711";
                attrs.put(IPeer.ATTR_IP_PORT, destPort);
            }

            attrs.put(IPeer.ATTR_TRANSPORT_NAME, "TCP");
            attrs.put(IPeer.ATTR_NAME, "Local HIL");
            attrs.put(IPeer.ATTR_ID, name);

            boolean doInit = true;

            try {
                ILocator locator = Protocol.getLocator();
                Map<String, IPeer> peers = locator.getPeers();

                IPeer ourPeer = peers.get(name);
                if (ourPeer != null) {
                    Map<String, String> oldAttrs = ourPeer.getAttributes();
                    if (oldAttrs != null) {
                        // With the same id, host and port, the registered peer is reused; a peer
                        // with other attributes is removed so a new one can take the id. A peer
                        // whose attributes are null is left in place, and a new one is still
                        // built.
                        if (destIPAddr.equals(oldAttrs.get(IPeer.ATTR_IP_HOST)) && destPort.equals(oldAttrs.get(IPeer.ATTR_IP_PORT))) {
                            doInit = false;
                        }
                        else {
                            peers.remove(name);
                        }
                    }
                }
            }
            catch (NullPointerException e) {
                // If the locator lookup throws NullPointerException, the finally block still runs
                // with doInit true, so the peer is created before returning.
                return;
            }
            finally {
                if (doInit) {
                    // Only the construction matters here; the new object is not stored.
                    new InitializePeerAtributes(attrs);
                }
            }
        }
    }
}
