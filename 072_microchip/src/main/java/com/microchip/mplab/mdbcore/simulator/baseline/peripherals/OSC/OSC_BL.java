/*
 * Chooses one of four baseline oscillator scheme objects from the peripheral's first parameter and
 * the device's FOSC configuration field, then initializes and configures it with the same data
 * store and descriptor. Only the chosen scheme field is set and the others stay null. deInit
 * releases whichever schemes are set, so it frees nothing unless init ran first.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

import java.util.ArrayList;

public class OSC_BL extends PeripheralDefault {

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;

    protected OSCUtilities cOSCUtil;

    public OSCBL_Scheme_A cOSCSchemeA = null;
    public OSCBL_Scheme_B cOSCSchemeB = null;
    public OSCBL_Scheme_C cOSCSchemeC = null;
    public OSCBL_Scheme_D cOSCSchemeD = null;

    public OSC_BL(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);

        cDataStore = dStore;
        cPeriphDesc = pDesc;

        // Both FOSC helpers below read the configuration through this utility, so it must exist
        // before they are called.
        cOSCUtil = new OSCUtilities(cDataStore, cPeriphDesc);

        String[] pStr = new String[4];

        // OSC_BL, A, NO_EXT
        pStr = pDesc.getParam(0).getPattern().split(",");

        String dbg_classSelection = "?";

        // Scheme D is kept as given, and for other letters the FOSC field can override the
        // pattern. A width of 3 selects B, even if the pattern said A. A width of 2 or less with
        // any option name containing "HS" selects C. Otherwise the pattern's letter stands.
        if (!pStr[1].equals("D")) {
            /**
             * Review the device's oscillator configuration.
             */
            int foscWidth = this.getFOSCWidth();
            if (foscWidth > 2) {
                // Report Oscillator Type = A, but define class A as B
                pStr[0] = "A1";
                pStr[1] = "B";
            } else if (this.doesFOSCContainText("HS")) {
                // Report Oscillator Type = A, but define class A as C
                pStr[0] = "A2";
                pStr[1] = "C";
            }
        }

        // A letter other than A to D matches no branch, so no scheme is created.
        if (pStr[1].equals("A")) {
            cOSCSchemeA = new OSCBL_Scheme_A(name);
            cOSCSchemeA.init(cDataStore, cPeriphDesc);
            cOSCSchemeA.configure(pStr[2]);
            dbg_classSelection = "A";
        } else if (pStr[1].equals("B")) {
            cOSCSchemeB = new OSCBL_Scheme_B(name);
            cOSCSchemeB.init(cDataStore, cPeriphDesc);
            cOSCSchemeB.configure(pStr[2]);
            dbg_classSelection = "B";
        } else if (pStr[1].equals("C")) {
            cOSCSchemeC = new OSCBL_Scheme_C(name);
            cOSCSchemeC.init(cDataStore, cPeriphDesc);
            cOSCSchemeC.configure(pStr[2]);
            dbg_classSelection = "C";
        } else if (pStr[1].equals("D")) {
            cOSCSchemeD = new OSCBL_Scheme_D(name);
            cOSCSchemeD.init(cDataStore, cPeriphDesc);
            cOSCSchemeD.configure(pStr[2]);
            dbg_classSelection = "D";
        }
    }

    /**
     * deInit() is designed to release all reserved memory addresses associated
     * with class configurations A, B, C, and D (if they are in use).
     */
    @Override
    public void deInit() {
        super.deInit();

        if (cOSCSchemeA != null) {
            this.cOSCSchemeA.releaseAll();
        }
        if (cOSCSchemeB != null) {
            this.cOSCSchemeB.releaseAll();
        }
        if (cOSCSchemeC != null) {
            this.cOSCSchemeC.releaseAll();
        }
        if (cOSCSchemeD != null) {
            this.cOSCSchemeD.releaseAll();
        }
    }

    /*
     Return FOSC Config field width
     */
    protected int getFOSCWidth() {
        // The utility is given the key CONFIG_FOSC and the names OSC, FOSC and FOSC0, and the
        // width it returns is cast to int.
        ArrayList<String> ar = new ArrayList<String>();
        ar.add("OSC");
        ar.add("FOSC");
        ar.add("FOSC0");

        return (int) cOSCUtil.getConfigFieldWidthFromKeyAndList("CONFIG_FOSC", ar);
    }

    /**
     * Uses the same key and name list as getFOSCWidth, and returns true at the first option name
     * that contains content as a case-sensitive substring. A field with no options gives false.
     */
    protected boolean doesFOSCContainText(String content) {
        boolean f = false;
        // Determine if FOSC contains the substring, content.

        ArrayList<String> ar = new ArrayList<String>();
        ar.add("OSC");
        ar.add("FOSC");
        ar.add("FOSC0");

        SimulatorDataStore.ConfigFieldDesc cfd = cOSCUtil.getConfigFielDescFromKeyAndList("CONFIG_FOSC", ar);
        
        int k = cfd.getNumOptions();
        for (int j = 0; j < k; j++) {
            if (cfd.getOption(j).getName().contains(content)) {
                f = true;
                break;
            }
        }
        return f;
    }

}
