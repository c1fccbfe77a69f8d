/*
 * Builds the oscillator model for a dsPIC device from the pattern of the first peripheral
 * parameter. The pattern is split on commas, and its second field chooses between a 33F and a 30F
 * scheme. The chosen scheme is given the same data store and descriptor, then configured with the
 * third field. deInit releases whichever scheme init built.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

/* <p>
 * Oscillator peripheral for dsPIC devices. Creates and initializes the
 * 33F or 30F oscillator scheme depending upon the 2nd comma-separated field
 * of the first peripheral parameter pattern.
 *
 */
public class OSC_DSPIC extends PeripheralDefault {
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;

    protected OSCUtilities cOSCUtil;

    public OSC_Scheme_33F cOSCScheme33F = null;
    public OSC_Scheme_30F cOSCScheme30F = null;

    public OSC_DSPIC(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);

        cDataStore = dStore;
        cPeriphDesc = pDesc;

        cOSCUtil = new OSCUtilities(cDataStore, cPeriphDesc);
        String[] pStr = new String[4];
        // The pattern needs at least three comma-separated fields. split drops trailing empty
        // strings, so "a,33f," yields only two elements, and pStr[2] then throws
        // ArrayIndexOutOfBoundsException.
        pStr = pDesc.getParam(0).getPattern().split(",");
        pStr[1] = pStr[1].toLowerCase().substring(0);

        // The lowercasing above makes this match ignore case, so "33F" and "33f" both take this
        // branch. Any value other than 33f or 30f builds no scheme.
        if (pStr[1].equals("33f")) {
            cOSCScheme33F = new OSC_Scheme_33F(name);
            cOSCScheme33F.init(cDataStore, cPeriphDesc);
            cOSCScheme33F.configure(pStr[2]);
        } else if (pStr[1].equals("30f")) {
            cOSCScheme30F = new OSC_Scheme_30F(name);
            cOSCScheme30F.init(cDataStore, cPeriphDesc);
            cOSCScheme30F.configure(pStr[2]);
        }
    }

    @Override
    public void deInit() {
        super.deInit();

        // Each scheme is checked for null because init builds at most one of them, and builds none
        // for an unrecognized family.
        if (cOSCScheme33F != null) {
            cOSCScheme33F.releaseAll();
        }
        if (cOSCScheme30F != null) {
            cOSCScheme30F.releaseAll();
        }
    }
}
