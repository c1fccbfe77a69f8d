package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Client for the housekeeping handler (1): sessions with the tool, tool configuration (context 0)
 * and analog values such as the target supply voltage (context 1).
 */
public class Mk3HousekeepingProtocol extends Mk3Protocol implements SuppliesVoltage {

    private static final byte CMD_START_SESSION = 0x10;
    private static final byte CMD_END_SESSION = 0x11;
    private static final byte CMD_FW_UPGRADE = 0x50;

    private static final byte CONTEXT_ANALOG = 0x01;
    /** Target supply voltage setting in the analog context, in millivolts. */
    private static final byte ANALOG_TSUP_VOLTAGE = 0x20;

    /**
     * Sent as the third byte of END_SESSION; 0 keeps the tool running and 1 reboots it.
     */
    public enum Action {
        NOTHING(0),
        REBOOT(1);
        private final byte code;

        Action(int code) {
            this.code = (byte) code;
        }

        public byte code() {
            return code;
        }
    }

    public Mk3HousekeepingProtocol(Mk3Transport transport) {
        // 1 is the housekeeping protocol handler
        super((byte) 1, transport);
    }

    /**
     * Failures from this handler, including those of the generic SET/GET commands sent through it,
     * are decoded with the housekeeping codes.
     */
    @Override
    protected Mk3ProtocolException getException(int failureCode) {
        return new Mk3HousekeepingProtocolException(failureCode);
    }

    public void startSession() throws Mk3ProtocolException, RI4ControllerException {
        // The command is the two bytes 10 00; any response other than OK throws.
        byte[] command = new byte[]{CMD_START_SESSION, VERSION0};
        byte[] response = execute(command);
        assertOkResponse(response);
    }

    public void endSession(Action action) throws Mk3ProtocolException, RI4ControllerException {
        // Three bytes: id, version 0, then 0 to keep the tool running or 1 to reboot it.
        byte[] command = new byte[]{CMD_END_SESSION, VERSION0, action.code()};
        byte[] response = execute(command);
        assertOkResponse(response);
    }

    /**
     * Makes the tool leave its application and start the firmware upgrade (boot) mode.
     */
    public void firmwareUpgrade() throws Mk3ProtocolException, RI4ControllerException {
        // Sends only the two bytes 50 00, with no key.
        firmwareUpgrade(new byte[0]);
    }

    /**
     * Firmware upgrade command followed by a key that selects what the tool starts.
     */
    public void firmwareUpgrade(byte[] key) throws Mk3ProtocolException, RI4ControllerException {
        // Layout is [0x50, 0, key...]; for example, a 4-byte key gives a 6-byte command.
        byte[] command = new byte[2 + key.length];
        command[0] = CMD_FW_UPGRADE;
        command[1] = VERSION0;
        System.arraycopy(key, 0, command, 2, key.length);
        byte[] response = execute(command);
        assertOkResponse(response);
    }

    /**
     * A tool that cannot power the target rejects reading the supply voltage setting.
     */
    public boolean canSetTargetSupplyVoltage() throws RI4ControllerException {
        // Any failure code the handler reports counts as unsupported. Other RI4ControllerException
        // errors are not caught and propagate.
        try {
            get(CONTEXT_ANALOG, ANALOG_TSUP_VOLTAGE, (byte) 2);
            return true;
        } catch (Mk3ProtocolException notSupported) {
            return false;
        }
    }

    public double getTargetSupplyVoltage() throws RI4ControllerException {
        // Two little-endian bytes read as a signed short. Bytes B8 0B are 3000 mV, returned as
        // 3.0.
        byte[] millivolts = get(CONTEXT_ANALOG, ANALOG_TSUP_VOLTAGE, (byte) 2);
        return ByteBuffer.wrap(millivolts).order(ByteOrder.LITTLE_ENDIAN).getShort() / 1000.;
    }

    /**
     * Volts are rounded to whole millivolts: 3.3 V goes out as 3300, bytes E4 0C. The value must
     * stay at or below 32.767 V to fit the short.
     */
    @Override
    public void setTargetSupplyVoltage(double aVoltage) throws RI4ControllerException {
        set(CONTEXT_ANALOG, ANALOG_TSUP_VOLTAGE, (short) Math.round(aVoltage * 1000));
    }
}
