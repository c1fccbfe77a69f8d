/*
 * Simulates a deep sleep peripheral variant that can keep register contents through deep sleep.
 * One inner observer watches the RETEN and DSBITEN config bits and the RCON, DSGPR2 and DSGPR3
 * registers. Internal writes to those registers are copied into stored values, and an RCON write
 * triggers configure(). configure() reads the stored DSCONH and RCON values to decide whether the
 * peripheral is active, when to move to the counter check, and whether retain mode is on. The four
 * general purpose registers are saved as snapshots and written back from the last snapshot.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.DeepSleep;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.DeepSleepState;

public class DeepSleep8bitRetention extends DeepSleep8bit {
    /**
     * Holds the RETEN config value; 0 means the retention regulator is under software control.
     */
    private long retenValue = 0;
    Config configRETEN = null;
    Config configDSBITEN = null;

    static final String RETEN_KEY = "RETEN";
    static final String DSBITEN_KEY = "DSBITEN";

    private DeepSleepBObserver deepSleepBObserver = null;

    private boolean deepSleepConfigEnabled; // reflects DSBITEN config bit

    public DeepSleep8bitRetention(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        // The observer must exist before the registrations below use it.
        deepSleepBObserver = new DeepSleepBObserver();

        configRETEN = getConfig(RETEN_KEY);

        if(configRETEN != null) {
            retenValue = configRETEN.get();
            configRETEN.addObserver(deepSleepBObserver);
        } else {
            // With no RETEN bit the value is taken as 1, so configure() never turns retain mode
            // on.
            retenValue = 1;
        }

        configDSBITEN = getConfig(DSBITEN_KEY);
        // The assert only runs when assertions are enabled; otherwise a missing DSBITEN fails with
        // a NullPointerException on the next line.
        assert(configDSBITEN != null) : "Unable to locate DSBITEN config register.";
        deepSleepConfigEnabled = (configDSBITEN.get() == 1);
        configDSBITEN.addObserver(deepSleepBObserver);

        // Need to observe RCON, DSGPR2 and DSGPR3 writes.
        SFR sfrRCON = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.RCON);
        // RCON may not be mapped on every device, so it is observed only when present; DSGPR2 and
        // DSGPR3 are asserted instead.
        if(sfrRCON != null) {
            sfrRCON.addObserver(deepSleepBObserver);
        }
        SFR gpr = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR2);
        assert(gpr != null) : DeepSleepField.DeepSleepSFR.DSGPR2.name() + " not found.";
        gpr.addObserver(deepSleepBObserver);

        gpr = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR3);
        assert(gpr != null) : DeepSleepField.DeepSleepSFR.DSGPR3.name() + " not found.";
        gpr.addObserver(deepSleepBObserver);
    }

    @Override
    protected boolean countIsReady() {
        // Always ready, so the counter check never waits on a count.
        return true;
    }

    @Override
    protected void storeGPRegisters() {
        // restoreGPRegisters() writes back the snapshots taken here, so this must run first.
        sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.DSGPR0);
        sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.DSGPR1);
        sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.DSGPR2);
        sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.DSGPR3);
    }

    @Override
    protected void restoreGPRegisters() {
        SFR sfrDSGPR0 = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR0);
        SFR sfrDSGPR1 = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR1);
        SFR sfrDSGPR2 = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR2);
        SFR sfrDSGPR3 = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR3);

        sfrDSGPR0.privilegedWrite(sfrData.getLastSnapshot(DeepSleepField.DeepSleepSFR.DSGPR0));
        sfrDSGPR1.privilegedWrite(sfrData.getLastSnapshot(DeepSleepField.DeepSleepSFR.DSGPR1));
        sfrDSGPR2.privilegedWrite(sfrData.getLastSnapshot(DeepSleepField.DeepSleepSFR.DSGPR2));
        sfrDSGPR3.privilegedWrite(sfrData.getLastSnapshot(DeepSleepField.DeepSleepSFR.DSGPR3));
    }

    /**
     * A single instance serves both config and SFR events, so every registration above shares the
     * same handlers.
     */
    private class DeepSleepBObserver implements Config.ConfigObserver, SFR.SFRObserver {

        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            // RETEN is optional on some devices.

            if (event == Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED) {
                if (configRETEN != null) {
                    retenValue = configRETEN.get();
                }
                // DSBITEN is read again on any config change, whichever bit actually changed.
                deepSleepConfigEnabled = (configDSBITEN.get() == 1);
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Mirror internal writes of RCON, DSGPR2 and DSGPR3 into the stored values.
            boolean internalWrite = (source == SFR.SFRObserver.SFREventSource.INTERNAL);
            boolean changeEvent = (event == SFREvent.SFR_CHANGED);
            String registerName = generator.getName();
            // The registers are looked up on each event and matched to the source by name.
            SFR rcon = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.RCON);
            SFR gpr2 = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR2);
            SFR gpr3 = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR3);

            // Only internal changes are mirrored; other write sources are ignored.
            if (internalWrite && changeEvent) {
                if (registerName.equals(rcon.getName())) {
                    // The snapshot is taken before the stored value is replaced, so the previous
                    // RCON value stays available.
                    sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.RCON); // needed for SRETEN
                    sfrData.setStoredValue(DeepSleepField.DeepSleepSFR.RCON, generator.read());
                    // An RCON change can flip SRETEN, so retain mode is recomputed straight away;
                    // it does not count as a DSEN setting.
                    rconWrite = true;
                    configure();
                    rconWrite = false;
                } else if (registerName.equals(gpr2.getName())) {
                    sfrData.setStoredValue(DeepSleepField.DeepSleepSFR.DSGPR2, generator.read());
                } else if (registerName.equals(gpr3.getName())) {
                    sfrData.setStoredValue(DeepSleepField.DeepSleepSFR.DSGPR3, generator.read());
                }
            }
        }
    }

    @Override
    protected void assertDeepSleepReset() {
        // Flag the deep sleep reset in RCON.DPSLP, where the device has RCON
        SFR sfrRCON = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.RCON);
        if (sfrRCON != null) {
            // setFieldValue returns the RCON value with DPSLP set to 1 and other bits unchanged,
            // which is then written back.
            long rconVal = sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.RCON, DeepSleepField.DPSLP, sfrRCON.read(), 1);
            sfrRCON.privilegedWrite(rconVal);
        }
    }

    @Override
    protected void configure() {
        // Uses the stored DSCONH value, not a live read of the register.
        long dsconVal = sfrData.getStoredValue(DeepSleepField.DeepSleepSFR.DSCONH);
        boolean deepSleepControlEnabled = sfrData.getFieldValue(DeepSleepField.DeepSleepSFR.DSCONH, DeepSleepField.DSEN, dsconVal) == 1L;
        if(this.deepSleepConfigEnabled && deepSleepControlEnabled) {
            addToActiveList();
            // On the second setting of DSEN, go to the counter check; the count starts again.
            if (!rconWrite && ++dsenSetCount >= 2) {
                dsenSetCount = 0;
                setState(DeepSleepState.COUNTER_CHECK);
            }
            // The wake source is cleared on every call where both the config bit and DSEN are set.
            clearWakeSource();
        }
        long rconVal = sfrData.getStoredValue(DeepSleepField.DeepSleepSFR.RCON);
        boolean swRetentionMode = sfrData.getFieldValue(DeepSleepField.DeepSleepSFR.RCON, DeepSleepField.SRETEN, rconVal) == 1L;
        boolean retentionRegulatorSWControlled = (retenValue == 0);
        // Example: SRETEN 1 with RETEN 0 turns retain mode on; SRETEN 1 with RETEN 1, or SRETEN 0,
        // turns it off.
        if(swRetentionMode && retentionRegulatorSWControlled) {
            retainModeActive = true;
        } else {
            retainModeActive = false;
        }
    }
    /**
     * Counts DSEN settings since the last counter check; it is reset only on reaching 2.
     */
    private int dsenSetCount = 0;
    /**
     * True only during the configure() call made from an RCON write.
     */
    private boolean rconWrite = false;
}
