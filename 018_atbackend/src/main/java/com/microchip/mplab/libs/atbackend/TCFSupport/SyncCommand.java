/*
 * Sends one TCF command on the protocol dispatch thread and blocks the calling thread until the
 * reply arrives or a timeout passes, then exposes the reply in resp and throws any error. With
 * decodeError set, the first reply value is read as an error object and the second as the result.
 */
package com.microchip.mplab.libs.atbackend.TCFSupport;

import com.microchip.mplab.libs.atbackend.exceptions.AtmelIceToolException;

import java.util.Collection;
import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.Protocol;

public class SyncCommand {

    /**
     * Holds the second reply value when decodeError is set (null if the reply has fewer than two
     * values), otherwise the whole reply array; it stays null if the wait times out.
     */
    public Object resp;
    private AtmelIceToolException error;

    public SyncCommand(IChannel channel, final IService service, final String command, final Object[] args,
                int timeOut)
            throws AtmelIceToolException
    {
        DoCommand(true, channel, service, command, args, timeOut);
    }

    public SyncCommand(boolean decodeError, IChannel channel, final IService service, final String command, final Object[] args,
                       int timeOut)
            throws AtmelIceToolException
    {
        DoCommand(decodeError, channel, service, command, args, timeOut);
    }

    private void DoCommand(final boolean decodeError, final IChannel channel, final IService service, final String command, final Object[] args,
                           int timeOut)
            throws AtmelIceToolException
    {
        // The monitor is held from posting the command until wait() releases it, so the reply's
        // notify cannot run before this thread is waiting.
        synchronized (this) {
            Protocol.invokeLater(new Runnable() {
                @Override public void run() {
                    new Command(channel, service, command, args) {
                        @Override public void done(Exception error, Object[] args) {
                            if(error == null && decodeError && args[0] != null) {
                                Map<String, Object> errObj = (Map<String, Object>)args[0];
                                // A non-null first value becomes an error carrying its "Format"
                                // text, and that error is wrapped again below.
                                error = new AtmelIceToolException((String)errObj.get("Format"));
                            }

                            SyncCommand.this.resp = decodeError && args != null ? (args.length < 2 ? null : args[1]) : args;
                            if (error != null) {
                                    SyncCommand.this.error = new AtmelIceToolException(error);
                            }
                            synchronized (SyncCommand.this) {
                                SyncCommand.this.notify();
                            }
                        }
                    };
                }
            });
            // The timeout is in milliseconds: 0 means 600000, and a negative value means 1000, so
            // -5 waits one second.
            if (timeOut == 0) {timeOut = 600000;} //10mins
            try {
                SyncCommand.this.wait(timeOut <= 0 ? 1000 : timeOut);
            }
            catch (final InterruptedException e) { }
        }
        if(error != null) {
            throw error;
        }
    }

    public static String[] toStringArray(Object o) {
        if (o == null) return null;
        Collection<String> c = (Collection<String>)o;
        return c.toArray(new String[c.size()]);
    }

}
