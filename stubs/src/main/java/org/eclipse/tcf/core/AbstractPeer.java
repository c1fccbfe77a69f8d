// Stands in for the Eclipse TCF library (org.eclipse.tcf.core.AbstractPeer), which is not on Maven Central:
// a peer described by attributes, entered in the locator's table when made. No TCF transport comes with
// this stand-in, so openChannel reports that the peer can't be reached and gives a closed channel.
package org.eclipse.tcf.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.Protocol;

public class AbstractPeer implements IPeer {

    private final Map<String, String> attrs;

    /** Keeps a copy of attrs and enters this peer in the locator under its ATTR_ID. */
    public AbstractPeer(Map<String, String> attrs) {
        this.attrs = Collections.unmodifiableMap(new HashMap<>(attrs));
        String id = this.attrs.get(ATTR_ID);
        if (id != null) {
            Protocol.getLocator().getPeers().put(id, this);
        }
    }

    @Override
    public Map<String, String> getAttributes() {
        return attrs;
    }

    @Override
    public IChannel openChannel() {
        Protocol.log("Cannot open TCF channel to peer " + attrs.get(ATTR_ID) + " ("
                + attrs.get(ATTR_TRANSPORT_NAME) + " " + attrs.get(ATTR_IP_HOST) + ":" + attrs.get(ATTR_IP_PORT)
                + "): no TCF transport in this build", null);
        return new ClosedChannel();
    }

    /** The channel of a peer that could not be reached: closed from the start, with no services. */
    private static final class ClosedChannel implements IChannel {

        @Override
        public int getState() {
            return STATE_CLOSED;
        }

        @Override
        public Collection<String> getRemoteServices() {
            return Collections.emptyList();
        }

        @Override
        public IService getRemoteService(String name) {
            return null;
        }

        @Override
        public void addEventListener(IService service, IEventListener listener) {
            // a closed channel delivers no events
        }

        @Override
        public void close() {
        }

        @Override
        public void terminate(Throwable error) {
        }
    }
}
