// Stands in for the Eclipse TCF library (org.eclipse.tcf.protocol.IPeer), which is not on Maven Central:
// a known peer, described by its attributes, to which a channel can be opened.
package org.eclipse.tcf.protocol;

import java.util.Map;

public interface IPeer {

    String ATTR_ID = "ID";
    String ATTR_NAME = "Name";
    String ATTR_TRANSPORT_NAME = "TransportName";
    String ATTR_IP_HOST = "Host";
    String ATTR_IP_PORT = "Port";

    Map<String, String> getAttributes();

    /**
     * Opens a channel to the peer. Listeners added by Protocol.addChannelOpenListener hear of it
     * once it is open.
     */
    IChannel openChannel();
}
