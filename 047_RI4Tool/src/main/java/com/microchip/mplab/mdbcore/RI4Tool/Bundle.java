/*
 * Supplies localized UI strings. Each static method fetches one key from the package's Bundle
 * properties through NbBundle and reads it anew on every call. The class is package-private, so
 * only code in this package, such as AvrDialogs, uses it.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import org.openide.util.NbBundle;

class Bundle {

    private void Bundle() {
    }

    /**
     * Each key matches its method name exactly. NbBundle.getMessage throws
     * MissingResourceException when a key is absent from the properties file, so renaming one
     * without the other fails at call time.
     */
    static String CTL_ICE4HelpAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ICE4HelpAction");
    }

    static String RemovingConfigbitsFromDebugWire() {
        return NbBundle.getMessage(Bundle.class, "RemovingConfigbitsFromDebugWire");
    }

    /**
     * ToggleTargetPowerMessage, ToggleTargetPowerMsg and ToggleTheTargetPowerTitle are separate
     * keys; AvrDialogs uses ToggleTargetPowerMsg and ToggleTargetPowerTitle.
     */
    static String ToggleTargetPowerMessage() {
        return NbBundle.getMessage(Bundle.class, "ToggleTargetPowerMessage");
    }

    static String ToggleTargetPowerMsg() {
        return NbBundle.getMessage(Bundle.class, "ToggleTargetPowerMsg");
    }

    static String ToggleTargetPowerTitle() {
        return NbBundle.getMessage(Bundle.class, "ToggleTargetPowerTitle");
    }

    static String ToggleTargetPowerUPDIHVMsg() {
        return NbBundle.getMessage(Bundle.class, "ToggleTargetPowerUPDIHVMsg");
    }

    static String ToggleTargetPowerUPDIHVTitle() {
        return NbBundle.getMessage(Bundle.class, "ToggleTargetPowerUPDIHVTitle");
    }

    static String ToggleTheTargetPowerTitle() {
        return NbBundle.getMessage(Bundle.class, "ToggleTheTargetPowerTitle");
    }

    static String errorDebugWireDisabledFailed_msg() {
        return NbBundle.getMessage(Bundle.class, "errorDebugWireDisabledFailed_msg");
    }

    static String errorDebugWireDisabledFailed_title() {
        return NbBundle.getMessage(Bundle.class, "errorDebugWireDisabledFailed_title");
    }

    static String errorRSTDSBL_msg() {
        return NbBundle.getMessage(Bundle.class, "errorRSTDSBL_msg");
    }

    static String errorRSTDSBL_title() {
        return NbBundle.getMessage(Bundle.class, "errorRSTDSBL_title");
    }

    static String errorSPIENdW_msg() {
        return NbBundle.getMessage(Bundle.class, "errorSPIENdW_msg");
    }

    static String errorSPIENdW_title() {
        return NbBundle.getMessage(Bundle.class, "errorSPIENdW_title");
    }

    /**
     * The only accessor with an argument. NbBundle.getMessage formats that argument into the text
     * with MessageFormat, so a {0} placeholder in the value is replaced by the argument's string
     * form.
     */
    static String InvalidInterfaceSelectedChoosingBest(Object The_interface_name_that_we_chose_instead_of_the_default) {
        return NbBundle.getMessage(Bundle.class, "InvalidInterfaceSelectedChoosingBest", The_interface_name_that_we_chose_instead_of_the_default);
    }

    static String promptDWEN_msg() {
        return NbBundle.getMessage(Bundle.class, "promptDWEN_msg");
    }

    static String promptDWEN_title() {
        return NbBundle.getMessage(Bundle.class, "promptDWEN_title");
    }

    static String promptISP_msg() {
        return NbBundle.getMessage(Bundle.class, "promptISP_msg");
    }

    static String promptISP_title() {
        return NbBundle.getMessage(Bundle.class, "promptISP_title");
    }

    /**
     * From here on each accessor again takes no argument, so the value comes back as stored, with
     * any placeholder left unformatted.
     */
    static String strAppVer() {
        return NbBundle.getMessage(Bundle.class, "strAppVer");
    }

    static String strBootVer() {
        return NbBundle.getMessage(Bundle.class, "strBootVer");
    }

    static String strFpgaVer() {
        return NbBundle.getMessage(Bundle.class, "strFpgaVer");
    }

    static String strFx3Ver() {
        return NbBundle.getMessage(Bundle.class, "strFx3Ver");
    }

    static String strPcbVer() {
        return NbBundle.getMessage(Bundle.class, "strPcbVer");
    }

    static String strScriptBuildNum() {
        return NbBundle.getMessage(Bundle.class, "strScriptBuildNum");
    }

    static String strScriptVer() {
        return NbBundle.getMessage(Bundle.class, "strScriptVer");
    }

    static String strToolPackVer() {
        return NbBundle.getMessage(Bundle.class, "strToolPackVer");
    }
}
