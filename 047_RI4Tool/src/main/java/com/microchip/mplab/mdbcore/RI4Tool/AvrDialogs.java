/*
 * Wraps the dialogs used during AVR target setup. Each method passes a numeric first argument, a
 * key string, and a localized title and message from Bundle to RIMessagesInterface.RaiseDialog.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;

final public class AvrDialogs {

    /**
     * Returns the raw RaiseDialog result and leaves its meaning to the caller.
     */
    static public int promptToggleTargetPowerUPDIHV(RIMessagesInterface messages) {
        return messages.RaiseDialog(14,
                Bundle.ToggleTargetPowerUPDIHVTitle(), "TOGGLE_TARGET_POWER_UPDI_HV", Bundle.ToggleTargetPowerUPDIHVMsg());
    }

    static public int promptToggleTargetPower(RIMessagesInterface messages) {
        return messages.RaiseDialog(14,
                Bundle.ToggleTargetPowerTitle(), "TOGGLE_TARGET_POWER", Bundle.ToggleTargetPowerMsg());
    }

    /**
     * True only when RaiseDialog returns 0; any other result gives false.
     */
    static public boolean promptEnableDebugWire(RIMessagesInterface messages) {
        return messages.RaiseDialog(26, Bundle.promptDWEN_title(), "ENABLE_DEBUGWIRE", Bundle.promptDWEN_msg()) == 0;
    }

    static public boolean promptEnableIsp(RIMessagesInterface messages) {
        return messages.RaiseDialog(26, Bundle.promptISP_title(), "ENABLE_DEBUGWIRE", Bundle.promptISP_msg()) == 0;
    }

    /**
     * The result is discarded and the key argument is an empty string, as in the two methods
     * below.
     */
    static public void displayErrorExternalResetEnabled(RIMessagesInterface messages) {
        messages.RaiseDialog(36,
                Bundle.errorRSTDSBL_title(),
                "", Bundle.errorRSTDSBL_msg());
    }

    static public void displayErrorSpiDisabled(RIMessagesInterface messages) {
        messages.RaiseDialog(31, Bundle.errorSPIENdW_title(), "", Bundle.errorSPIENdW_msg());
    }

    /**
     * Package-private, unlike the others, so only callers in this package can raise it.
     */
    static void displayErrorDebugWireDisableFailed(RIMessagesInterface messages) {
        messages.RaiseDialog(31, Bundle.errorDebugWireDisabledFailed_title(), "", Bundle.errorDebugWireDisabledFailed_msg());
    }
}
