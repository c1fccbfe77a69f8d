/*
 * Holds one DFU status byte and one state byte as an immutable value, sorts the pair into a Status
 * constant and gives a message for it. Instances come from raw bytes or from a DFUStatus. Equality
 * and hashing use both bytes, and toString shows the message with both bytes in hex.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

import com.microchip.mplab.libs.atmelice.interfaces.DFUStatus;

public class FlipProtocolStatus {
    
    private final byte state;
    private final byte status;
    
    public enum Status {OK, STALL, UNKNOWN_MEMORY, PROTECTED_MEMORY, OUT_OF_RANGE, 
                        BLANK_FAILURE, ONGOING_ERASE, UNKNOWN};
    
    /**
     * Private, so instances come only from the create factories; the parameters are status first,
     * then state, the same order as create(byte, byte).
     */
    private FlipProtocolStatus(byte status, byte state) {
        this.status = status;
        this.state = state;
    }
    
    public static FlipProtocolStatus create(DFUStatus status) {
        return create(status.status(), status.state());
    }
    
    public static FlipProtocolStatus create(byte status, byte state) {
        return new FlipProtocolStatus(status, state);
    }
    
    @Override public boolean equals(Object o) {
        if (!(o instanceof FlipProtocolStatus)) return false;
        FlipProtocolStatus other = (FlipProtocolStatus) o;
        
        return (status == other.status) && (state == other.state);
    }
    
    @Override public int hashCode() {
        int hash = 7;
        // Mixes state and then status with multiplier 43, so equal instances hash alike; status
        // 0x00 with state 0x02 gives (43*7+2)*43+0 = 13029.
        hash = 43 * hash + this.state;
        hash = 43 * hash + this.status;
        return hash;
    }
    
    public boolean isOk() {
        return status() == Status.OK;
    }
    
    // Maps the DFU status/state pair reported by the bootloader to a status
    public Status status() {
        // No two listed pairs are the same, so at most one line matches. Status 0x03 on its own is
        // not enough and the state decides: 0x03/0x0a is UNKNOWN_MEMORY and 0x03/0x00 is
        // PROTECTED_MEMORY. A pair not listed gives UNKNOWN.
        if (isStatusAndState(0, 0x02))   return Status.OK;
        if (isStatusAndState(0x00, 0x00)) return Status.OK;
        
        if (isStatusAndState(0x0f, 0x0a)) return Status.STALL;
        if (isStatusAndState(0x03, 0x0a)) return Status.UNKNOWN_MEMORY;
        if (isStatusAndState(0x03, 0x00)) return Status.PROTECTED_MEMORY;
        if (isStatusAndState(0x08, 0x0a)) return Status.OUT_OF_RANGE;
        if (isStatusAndState(0x05, 0x00)) return Status.BLANK_FAILURE;
        if (isStatusAndState(0x09, 0x04)) return Status.ONGOING_ERASE;
        
        return Status.UNKNOWN;
    }
    
    /**
     * Narrows each int argument to a byte and masks it to 0..255 before comparing it with the
     * stored byte; every pair status() passes is below 0x80.
     */
    private boolean isStatusAndState(int status, int state) {
        return (this.status == (((byte) status) & 0xFF)) &&
               (this.state == (((byte) state) & 0xFF));
    }
    
    @Override public String toString() {
        return String.format("%s (0x%x : 0x%x)", message(), Byte.valueOf(status), Byte.valueOf(state));
    }
    
    /**
     * UNKNOWN is the only constant without its own case, so only it reaches the default branch.
     */
    public String message() {
        switch (status()) {
            case OK:                return Bundle.Ok();
            case STALL:             return Bundle.Stall();
            case UNKNOWN_MEMORY:    return Bundle.UnknownMemory();
            case PROTECTED_MEMORY:  return Bundle.ProtectedMemory();
            case OUT_OF_RANGE:      return Bundle.OutOfRange();
            case BLANK_FAILURE:     return Bundle.BlankCheckFailed();
            case ONGOING_ERASE:     return Bundle.OngoingErase();
            default:                return Bundle.Unknown();
        }
    }
}
