package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

/**
 * Interrupt-on-change peripheral for PORTB (RB), PORTA (RA) and GPIO (GP) pins. A qualifying pin
 * change latches IOCEventOccurred, sets the flag field, makes this peripheral active and wakes the
 * processor. Reading PORTB, PORTA or GPIO clears the latch.
 */
public class IOC extends PeripheralDefault
{
    // Keys
    private static final String KEY_IOC = "IOC";
    private static final String KEY_IOCB = "IOCB";
    private static final String KEY_IOCA = "IOCA";
    private static final String KEY_FLAG = "FLAG";
    private static final String KEY_PORTB = "PORTB";
    private static final String KEY_PORT = KEY_PORTB;
    private static final String KEY_PORTA = "PORTA";
    private static final String KEY_PORT_GPIO = "GPIO";
    private static final String KEY_RB = "RB";
    private static final String KEY_RA = "RA";
    private static final String KEY_GP = "GP";
    private static final String KEY_PIN_GPIO = "GPIO";


    // Fields
    private static final String FIELD_GPIO_FLAG = "GPIF";
    private static final String FIELD_RB_FLAG = "RBIF";
    private static final String FIELD_RA_FLAG = "RABIF";
    private static final String FIELD_FLAG = FIELD_RB_FLAG;
    private static final String FIELD_AB_FLAG = FIELD_RA_FLAG;


    /**
     * Upper bound for every pin and observer array. RA and GP loops only fill indices 0 to 5.
     */
    private static final int MAX_PINS = 8;

    /**
     * Shared by all pin observers. While it is true, further pin changes are ignored until a port
     * read clears it.
     */
    private boolean IOCEventOccurred = false;
    private PeripheralSet periphSet = null;

    // the following have 8 pins so no array fills are necessary (RB[0-3] are ignored without IOCB)
    private Pin[] RApins = {null, null, null, null, null, null, null, null};
    private Pin[] pins = {null, null, null, null, null, null, null, null};
    private Pin[] GPIOpins = {null, null, null, null, null, null, null, null};

    private IOCPinObserver[] pinObservers = {null, null, null, null, null, null, null, null};
    private IOCRAPinObserver[] RApinObservers = {null, null, null, null, null, null, null, null};
    private IOCGPIOPinObserver[] GPIOpinObservers = {null, null, null, null, null, null, null, null};
    /**
     * Never created or attached in init, so it stays null.
     */
    private nIOCGPIOPinObserver nGPIOpinObservers;

    private PinSet pinSet = null;
    private PortObserver portObserver = null;
    private PortAObserver portAObserver = null;
    private PortGPIOObserver portGPIOObserver = null;
    private Processor processor = null;
    private SFR sfrFLAG = null;
    private SFR sfrIOCA = null;
    private SFR sfrIOCB = null;
    private SFR sfrIOC = null;
    private SFR sfrPORTA = null;
    private SFR sfrPORT = null;
    private SFR sfrGPIO = null;
    private SFRSet sfrSet = null;
    private IOC thisPeripheral = null;

    public IOC(String name)
    {
        super(name);
    }

    @Override
    public void init(final SimulatorDataStore ds, final SimulatorDataStore.PeriphDesc pd)
    {
        super.init(ds, pd);

        // Lets the inner observer classes pass this peripheral to the active peripheral list.
        thisPeripheral = this;

        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();

        // try to get PORTB and IOCB
        sfrFLAG = getSFR(KEY_FLAG);
        sfrIOCB = sfrSet.getSFR(KEY_IOCB);
        sfrPORT = sfrSet.getSFR(KEY_PORT);

        //RB[0-3] are Ignored if there is no IOCB SFR
        int firstIOCPin = 4;
        
        if (sfrIOCB != null) {
            // yes - IOCB SFR exists
            // all pins will exist
            firstIOCPin = 0;
        }
        for (int p = firstIOCPin; p < MAX_PINS; ++p) {
            pins[p] = pinSet.getPin("RB" + p);
        }

        // try for PORTA and IOCA
        sfrIOCA = sfrSet.getSFR(KEY_IOCA);
        sfrPORTA = sfrSet.getSFR(KEY_PORTA);
        if (sfrIOCA != null) {
            // get RA pins
            for (int p = 0; p < 6; ++p) {
                RApins[p] = pinSet.getPin("RA" + p);
            }
        }

        // try to get IOC (for GPIO) 
        sfrIOC = sfrSet.getSFR(KEY_IOC);
        sfrGPIO = sfrSet.getSFR("GPIO");
        for (int p = 0; p < 6; ++p) {
            // Pins may be named "GP<n>" or "GPIO<n>". The second name is tried only when the first
            // is absent.
            GPIOpins[p] = pinSet.getPin(KEY_GP + p);
            if (GPIOpins[p] == null) {
                GPIOpins[p] = pinSet.getPin(KEY_PIN_GPIO + p);
            }
        }

        // make sure everything is good to go
        sanityCheck();

        // GPIO pin observers
        for (int p = 0; p < 6; ++p) {
            if (GPIOpins[p] != null) {
                GPIOpinObservers[p] = new IOCGPIOPinObserver(p);
                GPIOpins[p].addObserver(GPIOpinObservers[p]);
            }
        }

        // fake PORTP -- states it is not a peripheral, but it is !
        if (sfrGPIO != null) {
            portGPIOObserver = new PortGPIOObserver();
            // Only READ events are observed; these are the port reads that clear the latch.
            sfrGPIO.addObserver(portGPIOObserver, SFR.SFRObserver.SFRObserverType.READ);
        }

        // Pin Observers for the RB pins
        for (int p = firstIOCPin; p < MAX_PINS; ++p) {
            if (pins[p] != null) {
                pinObservers[p] = new IOCPinObserver(p);
                pins[p].addObserver(pinObservers[p]);
            }
        }

        // RA Observers
        if (sfrIOCA != null) {
            for (int p = 0; p < 6; ++p) {
                if (RApins[p] != null) {
                    RApinObservers[p] = new IOCRAPinObserver(p);
                    RApins[p].addObserver(RApinObservers[p]);
                }
            }

            // fake PORTA -- states it is not a peripheral, but it is !
            portAObserver = new PortAObserver();
            // Attached whenever IOCA exists, so it relies on PORTA also being present.
            sfrPORTA.addObserver(portAObserver, SFR.SFRObserver.SFRObserverType.READ);
        }

        // fake PORTB -- since PORTB is nobody's KID (and never for this peripheral)
        // it doesn't state it is a peripheral.
        if (sfrPORT != null) {
            portObserver = new PortObserver();
            sfrPORT.addObserver(portObserver, SFR.SFRObserver.SFRObserverType.READ);
        }

    } // init

    @Override
    public void deInit()
    {
        // Null checks skip slots that were never looked up, such as RB0 to RB3 without IOCB, RA
        // without IOCA, and missing pins.
        for (int p = 0; p < MAX_PINS; ++p) {
            if (pins[p] != null && pinObservers[p] != null) {
                pins[p].removeObserver(pinObservers[p]);
            }
        }

        for (int p = 0; p < MAX_PINS; ++p) {
            if (RApins[p] != null && RApinObservers[p] != null) {
                RApins[p].removeObserver(RApinObservers[p]);
            }
        }

        for (int p = 0; p < MAX_PINS; ++p) {
            if (GPIOpins[p] != null && GPIOpinObservers[p] != null) {
                GPIOpins[p].removeObserver(GPIOpinObservers[p]);
            }
        }

        if (sfrPORTA != null && portAObserver != null) {
            sfrPORTA.removeObserver(portAObserver);
        }

        if (sfrPORT != null && portObserver != null) {
            sfrPORT.removeObserver(portObserver);
        }

         if (sfrGPIO != null && portGPIOObserver != null) {
            sfrGPIO.removeObserver(portGPIOObserver);
        }
        
    } // deinit

    private void sanityCheck()
    {
        // Fails initialisation with SIM006 if there is no flag SFR, if there is neither PORTB nor
        // GPIO, or if no RB or GP pin was found. RA pins are not counted.
        if (sfrFLAG == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr FLAG");
        }
        if (sfrPORT == null && sfrGPIO == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PORT);
        }

        int numPins = 0;
        for (Pin pin : pins) {
            if (pin != null) {
                ++numPins;
            }
        }
        for (Pin pin : GPIOpins) {
            if (pin != null) {
                ++numPins;
            }
        }
        if (numPins == 0) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pins " + KEY_RB);
        }

    } // sanityCheck

    @Override
    public void update()
    {
        // The GPIF field is only set while an event is pending.
        if (IOCEventOccurred) {
            // rbif or rabif or gpif
            if (sfrFLAG.hasField(FIELD_GPIO_FLAG)) {
                sfrFLAG.setFieldValue(FIELD_GPIO_FLAG, 1);
            }
        }

        // RBIF and RABIF are set on every update call, whether or not an event is pending.
        if (sfrFLAG.hasField(FIELD_RB_FLAG)) {
            sfrFLAG.setFieldValue(FIELD_RB_FLAG, 1);
        }

        if (sfrFLAG.hasField(FIELD_RA_FLAG)) {
            sfrFLAG.setFieldValue(FIELD_RA_FLAG, 1);
        }
    } // update

    // -----------------------------------------------------------------------------------
    // PortObserver clears a pending IOC event when PORTB is read.
    private class PortObserver implements SFR.SFRObserver
    {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            if (event == SFR.SFRObserver.SFREvent.SFR_READ) {
                if (IOCEventOccurred) {
                    IOCEventOccurred = false;
                    // Clearing the latch also removes the peripheral from the active list, so
                    // update stops being called until the next event.
                    periphSet.removeFromActivePeripheralList(thisPeripheral);
                }
            }
        }

    } // inner class PortObserver

    // -----------------------------------------------------------------------------------
    // PortAObserver clears a pending IOC event when PORTA is read.
    private class PortAObserver implements SFR.SFRObserver
    {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            if (event == SFR.SFRObserver.SFREvent.SFR_READ) {
                if (IOCEventOccurred) {
                    IOCEventOccurred = false;
                    periphSet.removeFromActivePeripheralList(thisPeripheral);
                }
            }
        }

    } // inner class PortAObserver

    // -----------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------
    // PortGPIOObserver clears a pending IOC event when GPIO is read.
    private class PortGPIOObserver implements SFR.SFRObserver
    {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            if (event == SFR.SFRObserver.SFREvent.SFR_READ) {
                if (IOCEventOccurred) {
                    IOCEventOccurred = false;
                    periphSet.removeFromActivePeripheralList(thisPeripheral);
                }
            }
        }

    } // inner class PortGPIOObserver

    // -----------------------------------------------------------------------------------
    // IOCPinObserver is used to notify us when any (1..n) IOC occurs.
    // IOCRAPinObserver is used to notify us when any (1..n) IOC occurs.
    // IOCGPIOPinObserver is used to notify us when any (1..n) IOC occurs.
    private class IOCPinObserver implements Pin.PinObserver
    {
        private int pinNum = 0;

        public IOCPinObserver(int pinNum)
        {
            this.pinNum = pinNum;
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event)
        {
            // Only digital pins configured as input can raise an event. When IOCB exists, bit
            // pinNum of IOCB must also be set.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) { // both changed and pullup change fire this event
                // RBIF is Set when one of the IOCs is set. RB[n] must be input.
                if (! IOCEventOccurred) { // immediate exit if already set.
                    if ((generator.getADState() == Pin.ADState.DIGITAL) && (generator.getIOState() == Pin.IOState.INPUT)) {

                        // assume all are enabled if IOCB does not exist.
                        if (sfrIOCB != null) {
                            // For example, with IOCB = 0x10 only a change on RB4 latches the
                            // event.
                            IOCEventOccurred = sfrIOCB.isBitSet(pinNum);
                        } else {
                            IOCEventOccurred = true;
                        }

                        if (IOCEventOccurred) {
                            // Both flag fields are tried, so either RBIF or RABIF is set,
                            // whichever the flag SFR has.
                            if (sfrFLAG.hasField(FIELD_RB_FLAG)) {
                                sfrFLAG.setFieldValue(FIELD_RB_FLAG, 1);
                            }
                            if (sfrFLAG.hasField(FIELD_RA_FLAG)) {
                                sfrFLAG.setFieldValue(FIELD_RA_FLAG, 1);
                            }
                            // Joins the active list and asks for RUN with a GENERAL_INTERRUPT wake
                            // source, so a change can wake the device from sleep.
                            periphSet.addToActivePeripheralList(thisPeripheral);
                            processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
                        }
                    }

                } // condition change !

            } // conditions !

        } // update
    } // inner class IOCPinObserver

    private class IOCRAPinObserver implements Pin.PinObserver
    {
        private int pinNum = 0;

        public IOCRAPinObserver(int pinNum)
        {
            this.pinNum = pinNum;
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event)
        {
            // RABIF is Set when one of the IOCs in IOCA is set. RA[n] must be input.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) { // both changed and pullup change fire this event
                if (! IOCEventOccurred) { // immediate exit if already set.
                    if ((generator.getADState() == Pin.ADState.DIGITAL) && (generator.getIOState() == Pin.IOState.INPUT)) {

                        // no event is raised if IOCA does not exist.
                        if (sfrIOCA != null) {
                            // Without IOCA the latch stays false, because this check never runs
                            // and the latch is already false at this point.
                            IOCEventOccurred = sfrIOCA.isBitSet(pinNum);
                        }

                        if (IOCEventOccurred) {
                            // Sets RABIF without hasField, so the flag SFR must define that field.
                            sfrFLAG.setFieldValue(FIELD_RA_FLAG, 1);
                            periphSet.addToActivePeripheralList(thisPeripheral);
                            processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
                        }
                    }

                } // condition change !

            } // conditions !

        } // update
    } // inner class IOCRAPinObserver

    private class IOCGPIOPinObserver implements Pin.PinObserver
    {
        private int pinNum = 0;

        public IOCGPIOPinObserver(int pinNum)
        {
            this.pinNum = pinNum;
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event)
        {
            // GPIF is Set when one of the IOCs in IOC is set. GP[n] must be input.
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) { // both changed and pullup change fire this event
                if (! IOCEventOccurred) { // immediate exit if already set.
                    if ((generator.getADState() == Pin.ADState.DIGITAL) && (generator.getIOState() == Pin.IOState.INPUT)) {

                        // assume all are enabled if IOC does not exist.
                        if (sfrIOC != null) {
                            // Bit pinNum of IOC selects the GP pin. If the IOC SFR is absent,
                            // every digital input GP pin counts.
                            IOCEventOccurred = sfrIOC.isBitSet(pinNum);
                        } else {
                            IOCEventOccurred = true;
                        }

                        if (IOCEventOccurred) {
                            // Sets GPIF without hasField, so the flag SFR must define that field.
                            sfrFLAG.setFieldValue(FIELD_GPIO_FLAG, 1);
                            periphSet.addToActivePeripheralList(thisPeripheral);
                            processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
                        }
                    }

                } // condition change !

            } // conditions !

        } // update
    } // inner class IOCGPIOPinObserver

    private class nIOCGPIOPinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) { // both changed and pullup change fire this event
                if (!IOCEventOccurred) { // immediate exit if already set.
                    if ((generator.getADState() == Pin.ADState.DIGITAL) && (generator.getIOState() == Pin.IOState.INPUT)) {

                            // Has no enable register; any change on a digital input pin latches
                            // the event.
                            IOCEventOccurred = true;

                        if (IOCEventOccurred) {
                            sfrFLAG.setFieldValue(FIELD_GPIO_FLAG, 1);
                            periphSet.addToActivePeripheralList(thisPeripheral);
                            processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
                        }
                    }

                } // condition change !

            } // conditions !

        }
    }
} // class IOC
