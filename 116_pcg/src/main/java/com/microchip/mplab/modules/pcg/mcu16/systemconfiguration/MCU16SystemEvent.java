package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration;

import java.util.EventObject;

/**
 * Sent by the MCU16 system configuration panels to their MCU16SystemListners: what was changed
 * (the action) and the data describing the change (for example a Pair of configuration bit name
 * and setting, or a clock frequency).
 */
public class MCU16SystemEvent extends EventObject {

    /**
     * Says which kind of change an event reports; the meaning of the data depends on it.
     */
    public enum Action {
        /** a configuration bit setting changed; data is a Pair of bit name and setting */
        CFG_SET,
        /** a special function register setting changed */
        SFR_SET,
        /** a setting kept apart from registers and configuration bits */
        ADDITIONAL_SETTING,
        /**
         * Each *_CLOCK_SET action reports a change of the clock it names.
         */
        SYSTEM_CLOCK_SET,
        INSTRUCTION_CLOCK_SET,
        POSC_CLOCK_SET,
        SOSC_CLOCK_SET,
        FRC_CLOCK_SET,
        LPRC_CLOCK_SET,
        LPFRC_CLOCK_SET,
        /** a panel reports a warning; data is a Pair of warning key and message */
        ADD_WARNING,
        /** a panel withdraws a warning; data is a Pair of warning key and message */
        REMOVE_WARNING
    }

    private final Action action;
    /**
     * Its type depends on the action. Nothing here checks that it matches, so listeners cast
     * according to getAction().
     */
    private final Object data;

    public MCU16SystemEvent(Object source, Action action, Object data) {
        super(source);
        this.action = action;
        this.data = data;
    }

    public Action getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }
}
