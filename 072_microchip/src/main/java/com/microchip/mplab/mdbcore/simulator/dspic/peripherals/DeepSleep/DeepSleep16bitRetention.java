package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DeepSleep;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.DeepSleepState;

/**
 * Variant where retention deep sleep is chosen from RCON.RETEN and the LPCFG configuration, and
 * DSEN needs setting twice.
 */
public class DeepSleep16bitRetention extends DeepSleep16bit {

    private long lpcfgValue=0x0;
    private Config configLPCFG=null;
    private static final String LPCFG_KEY_NAME="LPCFG";
    private DeepSleepBObserver deepSleepBObserver=null;

    public DeepSleep16bitRetention(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        deepSleepBObserver=new DeepSleepBObserver();
        configLPCFG=getConfig(LPCFG_KEY_NAME);
        // Without an LPCFG config, value 1 is used, which keeps retention mode off.
        if (configLPCFG!=null){
            lpcfgValue=configLPCFG.get();
            configLPCFG.addObserver(deepSleepBObserver);
        } else {
            //no config - default LPCFG to 1
            lpcfgValue=0x1;
        }
        SFR sfrRCON=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.RCON);
        if (sfrRCON!=null){
            // RCON writes also rerun configure so a RETEN change updates retention mode.
            sfrRCON.addObserver(deepSleepBObserver);
        }
    }

    @Override
    protected boolean countIsReady(){
        // No cycle window is enforced in this variant; readiness depends only on the second DSEN
        // set.
        return true;
    }

    /**
     * Counts DSEN-set writes across configure calls; it is cleared when the counter check is entered.
     */
    private int dsenSetCount=0;
    private boolean rconWrite=false;

    private class DeepSleepBObserver implements Config.ConfigObserver , SFR.SFRObserver{

        @Override
        public void update(ConfigEvent event) {
            if (event==ConfigEvent.CONFIG_CHANGED){
                //store value of config
                lpcfgValue=configLPCFG.get();
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (generator.getName().equals(sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.RCON).getName())  //rconwritten
                    && (event==SFREvent.SFR_CHANGED)  //only interested in writes
                    && (source==SFREventSource.INTERNAL) // only core has write access
                    ){

                //take rcon state before it is altered
                sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.RCON);
                sfrData.setStoredValue(DeepSleepField.DeepSleepSFR.RCON, generator.read());
                rconWrite=true;
                configure();
                rconWrite=false;
            }
        }
    }


    @Override
    protected void configure() {
        // Uses the stored DSCON level rather than a change, so any DSCON write with DSEN
        // set counts toward dsenSetCount.
        long dsconVal=sfrData.getStoredValue(DeepSleepField.DeepSleepSFR.DSCON);
        if (sfrData.getFieldValue(DeepSleepField.DeepSleepSFR.DSCON, DeepSleepField.DSEN,dsconVal)>0){
            addToActiveList();

            if ( !rconWrite && ++dsenSetCount>=2 ){ // wait for a second DSEN set before the counter check
                dsenSetCount=0;
                setState(DeepSleepState.COUNTER_CHECK);
            }
            //clear wake source field on new sleep
            SFR dswake=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKE);
            if (dswake!=null){
                dswake.privilegedWrite(0);
            }
        }

        long rconVal=sfrData.getStoredValue(DeepSleepField.DeepSleepSFR.RCON);
        // Retention needs a RETEN field, RETEN=1 and LPCFG=0; anything else selects plain deep
        // sleep.
        if (sfrData.isFieldAvailable(DeepSleepField.DeepSleepSFR.RCON, DeepSleepField.RETEN)
                && sfrData.getFieldValue(DeepSleepField.DeepSleepSFR.RCON, DeepSleepField.RETEN,rconVal)==1
                && lpcfgValue==0
                ){
            retainModeActive=true;
        } else {
            retainModeActive=false;
        }
    }
}
