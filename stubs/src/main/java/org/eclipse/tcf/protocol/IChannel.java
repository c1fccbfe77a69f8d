// Stands in for the Eclipse TCF library (org.eclipse.tcf.protocol.IChannel), which is not on Maven Central:
// a communication channel to a peer, with the members the atbackend code calls.
package org.eclipse.tcf.protocol;

import java.util.Collection;

public interface IChannel {

    int STATE_OPENING = 0;
    int STATE_OPEN = 1;
    int STATE_CLOSED = 2;

    /** Receives the events a remote service sends: event name and its encoded arguments. */
    interface IEventListener {
        void event(String name, byte[] data);
    }

    /** One of STATE_OPENING, STATE_OPEN, STATE_CLOSED. */
    int getState();

    /** Names of the services the peer offers. */
    Collection<String> getRemoteServices();

    /** The peer's service of that name, or null. */
    IService getRemoteService(String name);

    /** Routes the events of service to listener. */
    void addEventListener(IService service, IEventListener listener);

    /** Closes the channel normally. */
    void close();

    /** Closes the channel because of error. */
    void terminate(Throwable error);
}
