/*
 * Looks up a TCF peer by id in the locator and opens a channel to it, registering the listener
 * first so it is in place when the channel opens; if there is no locator or no such peer, nothing
 * happens.
 */
package com.microchip.mplab.libs.atbackend.TCFSupport;

import java.util.Map;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.ILocator;

public class TCFOpenChannel implements Runnable {

    final String peer;
    final Protocol.ChannelOpenListener listener;

    public TCFOpenChannel(String peer, Protocol.ChannelOpenListener listener) {
        this.peer = peer;
        this.listener = listener;
    }

    @Override
    public void run() {
        ILocator locator = Protocol.getLocator();
        if (locator == null) return;

        Map<String, IPeer> peers = locator.getPeers();

        IPeer atbackend = peers.get(peer);
        if (atbackend != null) {
            Protocol.addChannelOpenListener(listener);
            atbackend.openChannel();
        }
    }
}
