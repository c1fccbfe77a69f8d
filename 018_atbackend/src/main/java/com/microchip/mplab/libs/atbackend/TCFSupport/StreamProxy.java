package com.microchip.mplab.libs.atbackend.TCFSupport;

import java.util.EnumSet;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.internal.services.remote.StreamsProxy;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;

/**
 * Stream service proxy class provide control of TCF log data emitted by the service remotely.
 *
 */
public class StreamProxy extends StreamsProxy implements IStream {

    private final IChannel channel;

    public StreamProxy(IChannel channel) {
        super(channel);
        this.channel = channel;
    }

    @Override
    public IToken setLogBits(EnumSet<LogLevel> logLevel, final DoneSetLogBits done) {

        int level = 0;
        for(IStream.LogLevel l: logLevel) {
            // Example: {Info, Error} gives (1 << 2) | (1 << 5) = 0x24.
            level |= 1 << l.getValue();
        }
        // Construct a Command object and send message
        return new Command(channel, this, "setLogBits", new Object[] { level }) {
            @Override
            public void done(Exception error, Object[] args) {
                // The reply carries no values, so the only outcome passed on is the error.
                assert args.length == 0;
                done.doneSetLogBits(token, error);
            }
        }.token;
    }

    public String getName() {return IStream.NAME;}
}
