/*
 * Makes the power-on reset value of ANSEL follow the PBADEN setting in CONFIG3H. init finds the
 * setting and the ANSEL register, fetches the register's descriptor from the data store, and then
 * creates the observer. The observer's constructor applies the current setting at once. Each
 * CONFIG_CHANGED event then rewrites the POR AND and OR masks on both the live register and its
 * descriptor, so the two always carry the same reset value.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PBADEN_ANSEL extends PeripheralDefault {

    /* Constants
     */
    private final static String PATTERN_ANSEL = "ANSEL";
    private final static String PATTERN_CONFIG = "CONFIG3H";
    private final static String PATTERN_PBADEN = "PBADEN";

    /* Instance attributes
     */
    private Config configPBADEN;
    private SFR sfrANSEL;
    private SimulatorDataStore.SFRDesc sfrdescANSEL;

    /* Observers
     */
    private ObserverPBADEN observerPBADEN;

    /**
     * Constructor
     * @param name
     */
    public PBADEN_ANSEL(String name) {
        super(name);
    }

    /**
     * init()
     * @param DS
     * @param PD
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);


        configPBADEN = retrieveConfig(PATTERN_CONFIG, PATTERN_PBADEN);
        if(configPBADEN == null) {
            missingConfig(PATTERN_CONFIG, PATTERN_PBADEN);
        }

        // Find the ANSEL
        sfrANSEL = getSFR(PATTERN_ANSEL);
        if(sfrANSEL == null) {
            missingSFR(PATTERN_ANSEL);
        }

        // The descriptor is fetched by the register's own name. It must be set before the observer
        // is constructed, because updatePORMask writes to it.
        sfrdescANSEL = dataStore.getSFR(sfrANSEL.getName());

        // Instantiate and add the Config observer
        observerPBADEN = new ObserverPBADEN();
        // Construction is the last step of init because the observer's constructor casts sfrANSEL
        // and calls updatePORMask, which reads configPBADEN and sfrdescANSEL.
        configPBADEN.addObserver(observerPBADEN);
    }

    /**
     * deInit()
     */
    @Override
    public void deInit() {
        if(configPBADEN != null) { configPBADEN.removeObserver(observerPBADEN); }
    }   // end: deInit()


    /* Observer
     */
    /**
     * PBADEN config observer
     */
    protected class ObserverPBADEN implements Config.ConfigObserver {

        private SFRDefault sfrDefault;

        public ObserverPBADEN() {
            // The cast requires ANSEL to be an SFRDefault, otherwise Java throws
            // ClassCastException during init.
            sfrDefault = (SFRDefault) sfrANSEL;
            updatePORMask();
        }

        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (event == Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED) {
                updatePORMask();
            }
        }

        // PBADEN set: ANSEL resets to all accessible bits; cleared: resets to zero
        private void updatePORMask() {
            // Only a value of exactly 1 takes this branch, and any other value clears both masks.
            // For example, with an access mask of 0x1F both POR masks become 0x1F, while a setting
            // of 0 makes both masks 0x00.
            if ( configPBADEN.get() == 1) {
                sfrDefault.setPORAndMask(sfrDefault.getAccessMask());
                sfrDefault.setPOROrMask(sfrDefault.getAccessMask());
                sfrdescANSEL.setPORAndMask(sfrdescANSEL.getAccessMask());
                sfrdescANSEL.setPOROrMask(sfrdescANSEL.getAccessMask());
            }
            else {
                sfrDefault.setPORAndMask(0x00);
                sfrDefault.setPOROrMask(0x00);
                sfrdescANSEL.setPORAndMask(0x00);
                sfrdescANSEL.setPOROrMask(0x00);
            }
        }
    }   // end: ObserverPBADEN
}
