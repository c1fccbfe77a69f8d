package com.microchip.mplab.libs.atbackend.TCFSupport;

import java.util.Map;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

/**
 * Tools service interface for querying and controlling debug tools.
 *
 */
public interface ITool extends IService {

    public static final String NAME = "Tool";

    public interface DoneGetAttachedTools {
        /**
         * Data holds the tool list decoded from the reply.
         */
        void doneGetAttachedTools(IToken token, Exception error, Object Data);
    }
    /**
     * Get a list of attached/supported tools.
     *
     * @param done The callback object to be called when the operation is completed.
     *
     * @return The pending command handle. Can be used to cancel.
     */
    IToken getAttachedTools(DoneGetAttachedTools done);

    public interface DoneConnect {
        void doneConnect(IToken token, Exception error, Object Data);
    }
    /**
     * Connect to Avr Tool.
     *
     * @param toolId - Unique ID of Avr Tool.
     *
     * @return The pending command handle. Can be used to cancel.
     */
    IToken connect(String toolId, DoneConnect done);

    public interface DoneDisconnect {
        void doneDisconnect(IToken token, Exception error, Object Data);
    }
    /**
     * Disconnect from an Avr Tool,
     * @param toolId - Unique ID of Avr Tool.
     *
     * @return The pending command handle. Can be used to cancel.
     */
    IToken disconnect(String toolId, DoneDisconnect done);

    public interface DoneSetupTool {
        void doneSetupTool(IToken token, Exception error, Object Data);
    }
    /**
     * Set up a tool for a debugging session.
     *
     * @param type - tool type.
     * @param connType - connection type.
     * @param props - tool parameters.
     *
     * @return The pending command handle. Can be used to cancel.
     */
    IToken setupTool(String type, String connType, Map<String, String> props, DoneSetupTool done);

    public interface DoneSetProperties {
        void doneSetProperties(IToken token, Exception error);
    }
    /**
     * Set properties of an agent.
     * @param id - ID of the tool.
     * @param props - Collection of properties to be set.
     * @param done The callback object to be called when the operation is completed.
     * @return The pending command handle. Can be used to cancel.
     */
    IToken setProperties(String id, Map<String, Object> props, DoneSetProperties done);

    public interface DoneSendCmd {
        void doneSendCmd(IToken token, Exception error, Object data);
    }
    /**
     * Send a raw command to the hardware.
     * @param id - ID of the tool.
     * @param cmd - command bytes.
     * @param done The callback object to be called when the operation is completed.
     * @return The pending command handle. Can be used to cancel.
     */
    IToken sendCmd(String id, byte cmd[], DoneSendCmd done);

    public interface DoneSpecialOperation {
        void doneSpecialOperation(IToken token, Exception error, Object data);
    }
    /**
     * Special/vendor specific operation request to hardware. The results are delivered in data.
     * @param id - ID of the tool.
     * @param command - name of the operation.
     * @param data - operation parameters.
     * @param done The callback object to be called when the operation is completed.
     * @return The pending command handle. Can be used to cancel.
     */
    IToken specialOperation(String id, String command, Map<String, Object> data, DoneSpecialOperation done);
}
