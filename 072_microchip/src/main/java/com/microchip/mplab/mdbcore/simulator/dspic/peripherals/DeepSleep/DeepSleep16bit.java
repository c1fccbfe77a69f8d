/*
 * Models 16-bit deep sleep entry and exit. An internal DSCON write is snapshotted and stored, and
 * configure starts a four-cycle counter check when DSEN changed. When the core enters SLEEP while
 * the inherited state is READY_FOR_POWER_SAVE, processCoreTransition requests deep sleep and
 * snapshots DSGPR0 and DSGPR1. On the wake to RUN it resets, restores those registers and sets the
 * wake source, DPSLP and RELEASE flags. Nothing here sets retainModeActive, so it stays false
 * unless a subclass changes it.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DeepSleep;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.DeepSleep;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.DeepSleepState;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

public class DeepSleep16bit extends DeepSleep {

    protected PeripheralSFRData<DeepSleepField.DeepSleepSFR,DeepSleepField> sfrData=null;
    private DeepSleepObserver observer=null;
    protected boolean retainModeActive=false;
    /**
     * Guards the wake-source write on exit, since writeWakeSource reads DSWAKE without a null
     * check.
     */
    private boolean dswakeAvailable=false;

    public DeepSleep16bit(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        String argPattern=PD.getParam(0).getPattern();
        sfrData=new PeripheralSFRData<DeepSleepField.DeepSleepSFR, DeepSleepField> ( DS,PD,argPattern,DeepSleepField.DeepSleepSFR.class,DeepSleepField.class,null);
        processor.addObserver(new DeepSleepProcessorObserver());
        observer=new DeepSleepObserver();
        // DSCON is used without a null check, while RCON is optional. An AssertionError from the
        // mapping becomes a SimulatorException with the type and message of sfrData's fail-init
        // exception.
        try{
            SFR sfrDSCON=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSCON);
            sfrDSCON.addObserver(observer);

            SFR sfrRCON=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.RCON);
            if (sfrRCON!=null){
                sfrRCON.addObserver(observer);
            }
            dswakeAvailable=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKE)!=null;
        } catch(AssertionError ae){
            SimulatorException se=sfrData.getFailInitException();
            throw new SimulatorException(se.getType(),se.getLocalizedMessage());
        }
    }

    /**
     * Read-modify-write of DSWAKE: only the bit for the given source is set, so bits already set
     * stay set. A null or unlisted source writes the value back unchanged.
     */
    protected void writeWakeSource(ProcessorWakeSource wake) {
        long wakeVal=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKE).read();
        if (wake!=null){
            switch(wake){
                case DEEP_SLEEP_WDT:
                    wakeVal=sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSWAKE, DeepSleepField.DSWDT, wakeVal, 1);
                    break;
                case INT0_INTERRUPT:
                    wakeVal=sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSWAKE, DeepSleepField.DSINT0, wakeVal, 1);
                    break;
                case MCLR:
                    wakeVal=sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSWAKE, DeepSleepField.DSMCLR, wakeVal, 1);
                    break;
                case POR:
                    wakeVal=sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSWAKE, DeepSleepField.DSPOR, wakeVal, 1);
                    break;
                case RTCC_EXPIRE:
                    wakeVal=sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSWAKE, DeepSleepField.DSRTC, wakeVal, 1);
                    break;
                default:
                    break;
            }
        }

        sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKE).privilegedWrite(wakeVal);
    }

    private class DeepSleepProcessorObserver implements Processor.ProcessorObserver {

        @Override
        public void notify(ProcessorEvent event, Object eventObject) {
            // The instanceof test also excludes null.
            if ( eventObject!=null && eventObject instanceof OperatingMode ){
                processCoreTransition(event,(OperatingMode)eventObject);
            }
        }
    }

    private class DeepSleepObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {

            // The same observer is attached to RCON, but RCON events fail this name test and are
            // ignored here.
            if (generator.getName().equals(sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSCON).getName())  //dsconwritten
                    && (event==SFREvent.SFR_CHANGED)  //only interested in writes
                    && (source==SFREventSource.INTERNAL) // only core has write access
                    ){

                //take dscon state before it is altered
                sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.DSCON);
                // Snapshotting before storing lets configure diff the old and new DSCON values.
                sfrData.setStoredValue(DeepSleepField.DeepSleepSFR.DSCON, generator.read());
                configure();
            }
        }
    }

    @Override
    protected boolean countIsReady(){
        // Any non-negative count is ready, including the window value of 4 that configure sets.
        return currentCount>=0;
    }

    @Override
    protected int getCycleWindow(){
        return 4;
    }

    @Override
    protected void configure() {
        long dsconVal=sfrData.getStoredValue(DeepSleepField.DeepSleepSFR.DSCON);
        long compareDSCON=sfrData.getLastSnapshot(DeepSleepField.DeepSleepSFR.DSCON);
        // The XOR keeps only the bits that differ. Example: a snapshot with DSEN clear and a new
        // value with DSEN set give a DSEN bit of 1, which starts the check. Rewriting DSCON with
        // DSEN already set gives 0, so nothing happens. A write that clears DSEN also starts it.
        long changed=dsconVal^compareDSCON;
        if (sfrData.getFieldValue(DeepSleepField.DeepSleepSFR.DSCON, DeepSleepField.DSEN,changed)>0){
            currentCount=getCycleWindow();
            setState(DeepSleepState.COUNTER_CHECK);
            addToActiveList();

            //clear wake source field on new sleep
            SFR dswake=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKE);
            if (dswake!=null){
                dswake.privilegedWrite(0);
            }
        }
    }

    @Override
    protected void processCoreTransition(Processor.ProcessorObserver.ProcessorEvent event, OperatingMode mode) {
        // Both modes are requested with POR as the wake source. deepSleepMode is read back from
        // the processor, the counter is rearmed and the peripheral leaves the active list.
        if ( event==Processor.ProcessorObserver.ProcessorEvent.POWER_SAVE_ENTERED && mode==OperatingMode.SLEEP ) {
            if ( getState()==DeepSleepState.READY_FOR_POWER_SAVE ){
                //core is in sleep and ready to transition into deep sleep
                if ( retainModeActive ){
                    processor.requestOperatingMode(OperatingMode.RETENTION_DEEP_SLEEP,ProcessorWakeSource.POR);
                } else {
                    processor.requestOperatingMode(OperatingMode.DEEP_SLEEP,ProcessorWakeSource.POR);
                }
                //capture scratch to snapshots
                sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.DSGPR0);
                sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.DSGPR1);
                // The WAKEUP branch below acts only when this recorded mode is one of the deep
                // sleep modes.
                deepSleepMode=processor.getOperatingMode();
                currentCount=getCycleWindow();
                removeFromActiveList();
            }
        } else if ( event==Processor.ProcessorObserver.ProcessorEvent.WAKEUP && mode==OperatingMode.RUN && (deepSleepMode==OperatingMode.DEEP_SLEEP || deepSleepMode==OperatingMode.RETENTION_DEEP_SLEEP)){
            //in deep sleep, woken, write back GPRs as applicable
            switch(deepSleepMode){
                // A plain deep sleep exit performs a power-on reset through a cast to
                // Processor16Bits. A retention exit only resets this peripheral.
                case DEEP_SLEEP:
                    ((Processor16Bits)processor).resetPOR();
                    break;
                case RETENTION_DEEP_SLEEP:
                    reset();
                    break;
                default:
                    break;
            }
            if (dswakeAvailable){
                ProcessorWakeSource  wake=processor.getWakeSource();
                if (wake!=null){
                    writeWakeSource(wake);
                }
            }
            SFR sfrDSGPR0=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR0);
            SFR sfrDSGPR1=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR1);
            // The GPRs are written after the reset step, from the snapshots taken on entry, so the
            // reset cannot replace them.
            sfrDSGPR0.privilegedWrite(sfrData.getLastSnapshot(DeepSleepField.DeepSleepSFR.DSGPR0));
            sfrDSGPR1.privilegedWrite(sfrData.getLastSnapshot(DeepSleepField.DeepSleepSFR.DSGPR1));

            //write back resumption flag to RCON
            SFR sfrRCON=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.RCON);
            if (sfrRCON!=null){
                long rconVal=sfrRCON.read();
                rconVal=sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.RCON, DeepSleepField.DPSLP, rconVal, 1);
                sfrRCON.privilegedWrite(rconVal);
            }

            //set release bit - deep sleep released
            long dsconVal=sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSCON).read();
            dsconVal=sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSCON, DeepSleepField.RELEASE, dsconVal, 1);
            sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSCON).privilegedWrite(dsconVal);
        }

    }



}
