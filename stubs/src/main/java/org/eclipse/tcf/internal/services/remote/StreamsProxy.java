// Stands in for the Eclipse TCF library (org.eclipse.tcf.internal.services.remote.StreamsProxy), which is not on
// Maven Central: the client side of the "Streams" service on a channel. The atbackend code sends its commands
// itself, so only the service's name is kept.
package org.eclipse.tcf.internal.services.remote;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IService;

public class StreamsProxy implements IService {

    /**
     * The channel is ignored here, unlike TCF's proxy, which keeps it to send the service's
     * commands.
     */
    public StreamsProxy(IChannel channel) {
        // commands go through org.eclipse.tcf.core.Command on the caller's channel
    }

    @Override
    public String getName() {
        return "Streams";
    }
}
