/*
 * Client side of the remote "Tool" service: each method sends a named command with its arguments
 * over a TCF channel and returns the token at once. On reply, it turns the error slot into an
 * Exception and hands the error and data to the caller's callback. getAttachedTools, connect,
 * disconnect, setupTool and setProperties read the error from the first reply value;
 * specialOperation and sendCmd read it from the second, and only when it is present. Helpers
 * convert reply objects into ToolContext arrays or flat string arrays.
 */
package com.microchip.mplab.libs.atbackend.TCFSupport;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.tcf.core.Command;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.protocol.JSON;

/**
 * Tools service proxy class for querying and controlling debug tools.
 *
 */
public class ToolProxy implements ITool {

    private final IChannel channel;

    public ToolProxy(IChannel channel) {
        this.channel = channel;
    }

    @Override
    public String getName() { return NAME; }

    @Override
    public IToken getAttachedTools(final DoneGetAttachedTools done) {
        // The remote command takes a single argument, which is sent as an empty string.
        return new Command(channel, this, "getAttachedTools", new Object[] {""}) {
            @Override
            public void done(Exception error, Object[] args) {
                assert args.length == 2;

                if (error == null) {
                    // A transport error is kept as it is; otherwise the first reply value is
                    // converted into the error.
                    error = toError(args[0]);
                }
                done.doneGetAttachedTools(token, error, args[1]);
            }
        }.token;
    }

    @Override
    public IToken connect(String toolId, final DoneConnect done) {
        return new Command(channel, this, "connect", new Object[] {toolId}) {
            @Override
            public void done(Exception error, Object[] args) {
                if (error == null)
                    error = toError(args[0]);

                // The data passed to the callback is args[0], the same value that was read as the
                // error.
                done.doneConnect(token, error, args[0]);
            }
        }.token;
    }

    @Override
    public IToken disconnect(String toolId, final DoneDisconnect done) {
        return new Command(channel, this, "disconnect", new Object[] {toolId}) {
            @Override
            public void done(Exception error, Object[] args) {
                if (error == null)
                    error = toError(args[0]);

                done.doneDisconnect(token, error, args[0]);
            }
        }.token;
    }

    @Override
    public IToken setupTool(String type, String connType, Map<String, String>  props, final DoneSetupTool done) {
        return new Command(channel, this, "setupTool", new Object[] {type, connType, props}) {
            @Override
            public void done(Exception error, Object[] args) {
                if (error == null)
                    error = toError(args[0]);
                // Unlike connect, the data here is the second reply value.
                done.doneSetupTool(token, error, args[1]);
            }
        }.token;
    }

    @Override
    public IToken setProperties(String id, Map<String, Object> props, final DoneSetProperties done) {
        return new Command(channel, this, "setProperties", new Object[] {id, props}) {
            @Override
            public void done(Exception error, Object[] args) {
                assert args.length == 1;
                if (error == null)
                    error = toError(args[0]);
                done.doneSetProperties(token, error);
            }
        }.token;
    }

    @Override
    public IToken specialOperation(String id, String cmd, Map<String, Object> args, final DoneSpecialOperation done) {
        return new Command(channel, this, "SpecialOperation", new Object[] {id, cmd, args}) {
            @Override
            public void done(Exception error, Object[] args) {
                // The error is read only from the second value, and only when the reply has more
                // than one value; the data is always the first.
                if (error == null && args.length > 1)
                    error = toError(args[1]);
                done.doneSpecialOperation(token, error, args[0]);
            }
        }.token;
    }

    @Override
    public IToken sendCmd(String id, byte[] cmd, final DoneSendCmd done) {
        // The whole byte array is sent as a JSON binary value; cmd must be non-null, because its
        // length is read.
        return new Command(channel, this, "cmd", new Object[] {id, new JSON.Binary(cmd, 0, cmd.length)}) {
            @Override
            public void done(Exception error, Object[] args) {
                if (error == null && args.length > 1)
                    error = toError(args[1]);
                done.doneSendCmd(token, error, args[0]);
            }
        }.token;
    }

    /**************************** Tool Commands Context Format ****************************************/
    public class ToolContext {

        private final Map<String, Object> props;

    /**
     * Wraps one tool description map; the getters cast the "ID" and "DeviceId" entries to String.
     */
    ToolContext(Map<String,Object> props) {
        this.props = props;
    }

    public String getID() {
        return (String)props.get("ID");
    }

    public String getDeviceID() {
        return (String)props.get("DeviceId");
        }
    }


    /**
     * A null input yields an empty array; otherwise there is one ToolContext per element, in
     * iteration order.
     */
    private ToolContext[] toContextArray(Object o) {
        Collection<Map<String,Object>> c = (Collection<Map<String,Object>>)o;
        if(c == null) return new ToolContext[0];
        int n = 0;
        ToolContext[] ctx = new ToolContext[c.size()];
        Iterator<Map<String,Object>> i = c.iterator();
        while(i.hasNext()) ctx[n++] = new ToolContext(i.next());
        return ctx;
    }

    public String[] toStringifiedArray(Object o) {
        if (o == null) return null;
        Collection<String> c = (Collection<String>)o;
        Object[] obj = c.toArray();
        // Arrays.toString joins the elements as "[e1, e2]", and the result is split on every
        // brace, colon and comma. An element printing as {"ID":"x"} gives [{"ID":"x"}], which
        // splits into [, "ID", "x" and ]; the loop then reduces these to an empty string, ID, x
        // and another empty string. Values that contain those characters are split as well.
        String[] s = Arrays.toString(obj).split("[{:,}]");
        for (int i = 0; i < s.length; i++) {           // strip off braces
            s[i] = s[i].replace("{", "");
            s[i] = s[i].replace("}", "");
            s[i] = s[i].replace("[", "");
            s[i] = s[i].replace("]", "");
            s[i] = s[i].replace("\"", "");      // strip off ""
            s[i] = s[i].trim();                        // remove whitespace
        }
        return s;
    }
}
