/*
 * Sets up the PIC32 oscillator peripheral. init reads the first parameter's comma-separated
 * pattern, and only when its second entry is "32" does it build, initialize and configure an
 * OSC_Scheme_32 with the third entry. deInit releases that scheme only if init built one.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

public class OSC_PIC32 extends PeripheralDefault {
   
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected OSCUtilities cOSCUtil;
    public  OSC_Scheme_32 cOSCScheme32  = null;
   
    public OSC_PIC32(String name){
        super(name);
    }
    
    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc){
        super.init(dStore, pDesc);
        
        cDataStore  = dStore;
        cPeriphDesc = pDesc;
        cOSCUtil = new OSCUtilities(cDataStore, cPeriphDesc);
        
        String[] pStr = new String[4];
        // The split result replaces the four-element array, so the pattern needs at least two
        // entries for pStr[1], and a third whenever the second is "32".
        pStr = pDesc.getParam(0).getPattern().split(",");
        pStr[1] = pStr[1].toLowerCase().substring(0);
        if(pStr[1].equals("32")){
            cOSCScheme32 = new OSC_Scheme_32(name);
            cOSCScheme32.init(cDataStore, cPeriphDesc);
            cOSCScheme32.configure(pStr[2]);
        } 
       
    }
    
    @Override
    public void deInit(){
        super.deInit();
        // cOSCScheme32 stays null unless the second pattern entry was "32".
        if (cOSCScheme32 != null) {
            cOSCScheme32.releaseAll();
        }
    }

}
