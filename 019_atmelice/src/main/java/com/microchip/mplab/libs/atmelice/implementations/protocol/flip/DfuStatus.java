/*
 * Wraps one DFU status reply as three bytes (status code, current state and next state) and turns
 * each into localized text through the Bundle accessors. The factory methods mask ints to their
 * low byte, and the two-argument forms, including the one that copies the low-level DFU status,
 * set nextState equal to state. ok() looks only at the status byte, and toString() gives the
 * status text, not the state.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

import com.microchip.mplab.libs.atmelice.interfaces.DFUStatus;

public class DfuStatus implements DFUStatus {
    private static final long serialVersionUID = 2405172041950251807L;

    /**
     * Status 0x00 with state 0x02, so ok() is true and getStateDescription() yields the
     * DFU_STATE_IDLE text.
     */
    public static final DfuStatus OK_STATUS = DfuStatus.create(0x00, 0x02);

    private final byte status;
    private final byte state;
    private final byte nextState;

    private DfuStatus(byte status, byte state, byte nextState) {
        this.status = status;
        this.state = state;
        this.nextState = nextState;
    }

    /**
     * nextState mirrors state, so getNextStateDescription() then repeats the current state's text.
     */
    private DfuStatus(byte status, byte state) {
        this.status = status;
        this.nextState = state;
        this.state = state;
    }

    /**
     * Each int keeps only its low eight bits: create(0x103, 0x02, 0x02) stores status 0x03.
     */
    public static DfuStatus create(int status, int state, int nextState) {
        return new DfuStatus((byte) (status & 0xFF), (byte) (state & 0xFF), (byte) (nextState & 0xFF));
    }

    public static DfuStatus create(int status, int state) {
        return new DfuStatus((byte) (status & 0xFF), (byte) (state & 0xFF));
    }

    /**
     * The low-level reply's next state is not carried over; the two-argument constructor copies
     * state into it.
     */
    public static DfuStatus create(com.microchip.mplab.libs.dfulowlevelaccess.DFUStatus status) {
        return new DfuStatus((byte) (status.getStatus() & 0xFF), (byte) (status.getState() & 0xFF));
    }

    public String getNextStateDescription() {
        return stateDescription(nextState);
    }

    @Override
    public String getStateDescription() {
        return stateDescription(state);
    }

    @Override
    public String toString() {
        return getStatusMessage();
    }

    @Override
    public String getStatusMessage() {
        return statusMessage(status);
    }

    @Override
    public boolean ok() {
        // Only the status byte decides, so a reply with status 0x00 in state 0x0A still counts as
        // ok.
        return status == (byte) 0x00;
    }

    @Override
    public byte state() {
        return state;
    }

    /**
     * Codes 0x00 to 0x0A each have their own text; any other byte, including the negative bytes
     * that come from values above 0x7F, gets DFU_STATE_UNKNOWN.
     */
    private static String stateDescription(byte state) {
        switch (state) {
        case 0x00:
            return Bundle.DFU_STATE_APP_IDLE();
        case 0x01:
            return Bundle.DFU_STATE_APP_DETACH();
        case 0x02:
            return Bundle.DFU_STATE_IDLE();
        case 0x03:
            return Bundle.DFU_STATE_DOWNLOAD_SYNC();
        case 0x04:
            return Bundle.DFU_STATE_DOWNLOAD_BUSY();
        case 0x05:
            return Bundle.DFU_STATE_DOWNLOAD_IDLE();
        case 0x06:
            return Bundle.DFU_STATE_MANIFEST_SYNC();
        case 0x07:
            return Bundle.DFU_STATE_MANIFEST();
        case 0x08:
            return Bundle.DFU_STATE_MANIFEST_WAIT_RESET();
        case 0x09:
            return Bundle.DFU_STATE_UPLOAD_IDLE();
        case 0x0A:
            return Bundle.DFU_STATE_ERROR();
        default:
            return Bundle.DFU_STATE_UNKNOWN();
        }
    }

    @Override
    public byte status() {
        return status;
    }

    /**
     * Codes 0x00 to 0x0F map one to one; anything else returns DFU_STATUS_UNKNOWN, which differs
     * from the DFU_STATUS_STATUS_ERROR_UNKNOWN text for 0x0E.
     */
    private static String statusMessage(byte status) {
        switch (status) {
        case 0x00:
            return Bundle.DFU_STATUS_STATUS_OK();
        case 0x01:
            return Bundle.DFU_STATUS_STATUS_ERROR_TARGET();
        case 0x02:
            return Bundle.DFU_STATUS_STATUS_ERROR_FILE();
        case 0x03:
            return Bundle.DFU_STATUS_STATUS_ERROR_WRITE();
        case 0x04:
            return Bundle.DFU_STATUS_STATUS_ERROR_ERASE();
        case 0x05:
            return Bundle.DFU_STATUS_STATUS_ERROR_CHECK_ERASED();
        case 0x06:
            return Bundle.DFU_STATUS_STATUS_ERROR_PROGRAMMING();
        case 0x07:
            return Bundle.DFU_STATUS_STATUS_ERROR_VERIFY();
        case 0x08:
            return Bundle.DFU_STATUS_STATUS_ERROR_ADDRESS();
        case 0x09:
            return Bundle.DFU_STATUS_STATUS_ERROR_NOT_DONE();
        case 0x0A:
            return Bundle.DFU_STATUS_STATUS_ERROR_FIRMWARE();
        case 0x0B:
            return Bundle.DFU_STATUS_STATUS_ERROR_VENDOR();
        case 0x0C:
            return Bundle.DFU_STATUS_STATUS_ERROR_USB_REQUEST();
        case 0x0D:
            return Bundle.DFU_STATUS_STATUS_ERROR_POWER_ON_RESET();
        case 0x0E:
            return Bundle.DFU_STATUS_STATUS_ERROR_UNKNOWN();
        case 0x0F:
            return Bundle.DFU_STATUS_STATUS_ERROR_STALLED_PACKET();
        default:
            return Bundle.DFU_STATUS_UNKNOWN();
        }
    }
}
