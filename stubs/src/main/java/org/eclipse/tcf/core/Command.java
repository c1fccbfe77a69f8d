// Stands in for the Eclipse TCF library (org.eclipse.tcf.core.Command), which is not on Maven Central:
// one command to a service on a channel, answered through done(). No TCF transport comes with this
// stand-in, so a command can't be sent; done() is called on the dispatch thread with that error.
package org.eclipse.tcf.core;

import java.io.IOException;
import java.util.Map;

import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.Protocol;

public abstract class Command {

    /** Handle of this command. */
    public final IToken token = new IToken() {
    };

    /** Must be made on the dispatch thread. */
    public Command(IChannel channel, IService service, String command, Object[] args) {
        String what = (service != null ? service.getName() : "?") + "." + command;
        final Exception error;
        if (channel == null || channel.getState() != IChannel.STATE_OPEN) {
            error = new IOException("Cannot send TCF command " + what + ": channel is not open");
        } else {
            error = new IOException("Cannot send TCF command " + what + ": no TCF transport in this build");
        }
        Protocol.invokeLater(new Runnable() {
            @Override
            public void run() {
                done(error, null);
            }
        });
    }

    /**
     * Called on the dispatch thread with the reply's arguments, or with error (and null args)
     * when the command failed.
     */
    public abstract void done(Exception error, Object[] args);

    /**
     * Turns an error object of a reply into an exception: null when there is none, else one whose
     * message is the object's "Format" text.
     */
    protected Exception toError(Object data) {
        if (data == null) {
            return null;
        }
        if (data instanceof Map) {
            // TCF fills the reply's Params into the Format text; this stub uses the Format text as
            // it stands.
            Object format = ((Map<?, ?>) data).get("Format");
            return new Exception(format != null ? format.toString() : data.toString());
        }
        return new Exception(data.toString());
    }
}
