/*
 * Wakes the simulated processor from a power-saving mode when certain I/O pins change, for devices
 * whose STATUS register (looked up under the key "FLAG") has a GPWUF or RBWUF field. init finds
 * STATUS, the option register and the GP/RB pins, then sanityCheck fails fast if anything that
 * will be used is missing. Only after that does it attach one shared observer to GP0, GP1 and GP3,
 * and another to RB0, RB1, RB3 and RB4, each only if the matching wake flag exists. On a pin
 * change with wake enabled in the option register and the processor asleep, the observer requests
 * RUN, performs an MCLR reset, moves the PC to the maximum address and writes the STATUS wake
 * flags.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

public class WakeUp_PinChange extends PeripheralDefault {
    /**
     * Option-register wake enables are active low: a pin change can wake the processor only while
     * the field reads 0.
     */
    private static final String FIELD_nGPWU = "nGPWU";
    private static final String FIELD_nRBWU = "nRBWU";
    private static final String FIELD_nTO = "nTO";
    private static final String FIELD_nPD = "nPD";

    /**
     * STATUS wake flags, written as 1 after a pin-change wake so code run after the reset can see
     * which port woke it.
     */
    private static final String FIELD_GPWUF = "GPWUF";
    private static final String FIELD_RBWUF = "RBWUF";

    private Processor processor = null;
    private SFR sfrSTATUS = null;
    private NMMR nmmrOPTION = null;

    private Pin pinGP0 = null;
    private Pin pinGP1 = null;
    private Pin pinGP3 = null;

    private Pin pinRB0 = null;
    private Pin pinRB1 = null;
    private Pin pinRB3 = null;
    private Pin pinRB4 = null;

    private NMMRSet nmmrSet = null;
    private PinSet pinSet = null;

    private GPxPinObserver GPxObserver = null;
    private RBxPinObserver RBxObserver = null;

    public WakeUp_PinChange(String moduleName) {
        super(moduleName);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        this.processor = this.dataStore.getProcessor();
        this.pinSet = this.processor.getPinSet();
        this.nmmrSet = this.processor.getNMMRSet();
        this.sfrSTATUS = getSFR("FLAG");
        // Some devices name the option register OPTION_REG and others OPTION, so the second name
        // is tried when the first lookup returns null.
        this.nmmrOPTION = this.nmmrSet.getNMMR("OPTION_REG");
        if (this.nmmrOPTION == null) {
            this.nmmrOPTION = this.nmmrSet.getNMMR("OPTION");
        }
        this.pinGP0 = this.pinSet.getPin("GP0");
        this.pinGP1 = this.pinSet.getPin("GP1");
        this.pinGP3 = this.pinSet.getPin("GP3");
        this.pinRB0 = this.pinSet.getPin("RB0");
        this.pinRB1 = this.pinSet.getPin("RB1");
        this.pinRB3 = this.pinSet.getPin("RB3");
        this.pinRB4 = this.pinSet.getPin("RB4");

        // This must come before the observers are attached, because addObserver on a missing pin
        // would fail without a clear peripheral error.
        sanityCheck();

        // The GP observer is only created when STATUS has GPWUF, which is the same condition
        // sanityCheck uses to require GP0, GP1 and GP3.
        if (this.sfrSTATUS.hasField(FIELD_GPWUF)) {
            this.GPxObserver = new GPxPinObserver();
            this.pinGP0.addObserver(this.GPxObserver);
            this.pinGP1.addObserver(this.GPxObserver);
            this.pinGP3.addObserver(this.GPxObserver);
        }

        if (this.sfrSTATUS.hasField(FIELD_RBWUF)) {
            this.RBxObserver = new RBxPinObserver();
            this.pinRB0.addObserver(this.RBxObserver);
            this.pinRB1.addObserver(this.RBxObserver);
            this.pinRB3.addObserver(this.RBxObserver);
            this.pinRB4.addObserver(this.RBxObserver);
        }
    }

    /**
     * Throws SIM006 for the first missing item, in this order: STATUS, the option register, then
     * the pins. Pins are required only when STATUS has the wake flag for their port, so a device
     * without RBWUF may lack every RB pin.
     */
    private void sanityCheck() {
        if (this.sfrSTATUS == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing STATUS register");
        }
        if (this.nmmrOPTION == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing OPTION register");
        }
        if (this.sfrSTATUS.hasField(FIELD_GPWUF) && (this.pinGP0 == null)) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin GP0");
        }
        if (this.sfrSTATUS.hasField(FIELD_GPWUF) && (this.pinGP1 == null)) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin GP1");
        }
        if (this.sfrSTATUS.hasField(FIELD_GPWUF) && (this.pinGP3 == null) ) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin GP3");
        }
        if (this.sfrSTATUS.hasField(FIELD_RBWUF) && (this.pinRB0 == null) ) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin RB0");
        }
        if (this.sfrSTATUS.hasField(FIELD_RBWUF) && (this.pinRB1 == null) ) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin RB1");
        }
        if (this.sfrSTATUS.hasField(FIELD_RBWUF) && (this.pinRB3 == null) ) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin RB3");
        }
        if (this.sfrSTATUS.hasField(FIELD_RBWUF) && (this.pinRB4 == null) ) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin RB4");
        }
    }



    /**
     * One instance serves all three GP pins, so the generator argument is not used and any of them
     * gives the same result.
     */
    private class GPxPinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            // All three conditions must hold: a change while the processor is running is ignored,
            // and so is any event other than PIN_CHANGED.
            if ((event == Pin.PinObserver.PinEvent.PIN_CHANGED) &&
                    (WakeUp_PinChange.this.nmmrOPTION.getFieldValue(FIELD_nGPWU) == 0) &&
                    (WakeUp_PinChange.this.processor.getOperatingMode().isPowerSavingMode())) {
                    // The run request comes first, then resetMCLR, then the PC change.
                    WakeUp_PinChange.this.processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.PERIPHERAL);
                    ((ProcessorDefault)WakeUp_PinChange.this.processor).resetMCLR();
                    WakeUp_PinChange.this.processor.setPC(WakeUp_PinChange.this.dataStore.getMaxPC());
                    // The STATUS flags are written after resetMCLR, so these are the last writes:
                    // GPWUF=1, nTO=1, nPD=0 is what the program sees.
                    WakeUp_PinChange.this.sfrSTATUS.privilegedSetFieldValue(FIELD_GPWUF, 1);
                    WakeUp_PinChange.this.sfrSTATUS.privilegedSetFieldValue(FIELD_nTO, 1);
                    WakeUp_PinChange.this.sfrSTATUS.privilegedSetFieldValue(FIELD_nPD, 0);

            }
        }
    }

    /**
     * Works like the GP observer but is gated by nRBWU and sets RBWUF instead of GPWUF.
     */
    private class RBxPinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if ((event == Pin.PinObserver.PinEvent.PIN_CHANGED) &&
                    (WakeUp_PinChange.this.nmmrOPTION.getFieldValue(FIELD_nRBWU) == 0) &&
                    (WakeUp_PinChange.this.processor.getOperatingMode().isPowerSavingMode())) {
                WakeUp_PinChange.this.processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.PERIPHERAL);
                ((ProcessorDefault)WakeUp_PinChange.this.processor).resetMCLR();
                WakeUp_PinChange.this.processor.setPC(WakeUp_PinChange.this.dataStore.getMaxPC());
                // As in the GP path, these writes follow the reset so they are the final STATUS
                // values.
                WakeUp_PinChange.this.sfrSTATUS.privilegedSetFieldValue(FIELD_RBWUF, 1);
                WakeUp_PinChange.this.sfrSTATUS.privilegedSetFieldValue(FIELD_nTO, 1);
                WakeUp_PinChange.this.sfrSTATUS.privilegedSetFieldValue(FIELD_nPD, 0);
            }
        }
    }
}
