/*
 * Maps the TXMODE field values 0x00 to 0x0F to hardware limit timer modes, each tagged as rollover
 * or one-shot and as software or hardware driven. stateForValue looks values up in a static map
 * and returns INVALID for anything unmapped. TimerHLT dispatches on isOneShot and isRollover.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer.hlt;

import java.util.HashMap;
import java.util.Map;

public enum TimerHLTState {

    RO_SW_GATE(0x00, HLTType.ROLLOVER_SW),
    RO_HW_GATE_ACTIVE_HIGH(0x01, HLTType.ROLLOVER_HW),
    RO_HW_GATE_ACTIVE_LOW(0x02, HLTType.ROLLOVER_HW),
    RO_HLT_EITHER_EDGE_RESET(0x03, HLTType.ROLLOVER_HW),
    RO_HLT_RISING_EDGE_RESET(0x04, HLTType.ROLLOVER_HW),
    RO_HLT_FALLING_EDGE_RESET(0x05, HLTType.ROLLOVER_HW),
    RO_HLT_ACTIVE_HIGH_RESET(0x06, HLTType.ROLLOVER_HW),
    RO_HLT_ACTIVE_LOW_RESET(0x07, HLTType.ROLLOVER_HW),
    OS_SW_START(0x08, HLTType.ONE_SHOT_SW),
    OS_HW_RISING_TRIGGER_START(0x09, HLTType.ONE_SHOT_HW),
    OS_HW_FALLING_TRIGGER_START(0x0A, HLTType.ONE_SHOT_HW),
    OS_HW_EITHER_TRIGGER_START(0x0B, HLTType.ONE_SHOT_HW),
    OS_HW_RE_START_HLT_RE_RESET(0x0C, HLTType.ONE_SHOT_HW),
    OS_HW_FE_START_HLT_FE_RESET(0x0D, HLTType.ONE_SHOT_HW),
    OS_HW_RE_START_HLT_AL_RESET(0x0E, HLTType.ONE_SHOT_HW),
    OS_HW_FE_START_HLT_AH_RESET(0x0F, HLTType.ONE_SHOT_HW),
    /**
     * INVALID's type NONE makes both isRollover and isOneShot false.
     */
    INVALID(-1, HLTType.NONE);

    public static enum HLTType {

        ONE_SHOT_SW,
        ONE_SHOT_HW,
        ROLLOVER_HW,
        ROLLOVER_SW,
        NONE
    ;
    }

    private final int fieldValue;
    /**
     * Built once from every constant, INVALID included under key -1, so stateForValue(-1) also
     * yields INVALID.
     */
    private static final Map<Integer, TimerHLTState> valueMap = new HashMap<>(values().length);
    static {
        for (TimerHLTState o : TimerHLTState.values()) {
            valueMap.put(o.fieldValue(), o);
        }

    }
    private final HLTType type;

    TimerHLTState(int fieldValue, HLTType type) {
        this.fieldValue = fieldValue;
        this.type = type;
    }

    public int fieldValue() {
        return fieldValue;
    }

    /**
     * Example: 0x0A yields OS_HW_FALLING_TRIGGER_START, and 0x10 finds no entry and yields
     * INVALID.
     */
    public static TimerHLTState stateForValue(int value) {
        TimerHLTState state = valueMap.get(value);
        if (state == null) {
            return TimerHLTState.INVALID;
        }
        return state;
    }

    public boolean isRollover() {
        return type == HLTType.ROLLOVER_HW || type == HLTType.ROLLOVER_SW;
    }

    public boolean isOneShot() {
        return type == HLTType.ONE_SHOT_HW || type == HLTType.ONE_SHOT_SW;
    }

}
