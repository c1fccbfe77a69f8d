package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.UARTConfiguration;

import java.util.HashMap;

/**
 * Splits one UART peripheral into transmit and receive halves and reacts to user writes of TXSTA,
 * RCSTA and BAUDCON by reconfiguring them.
 */
public class UARTWrapper extends UART {
    public UARTWrapper(String name) {
        super(name);
    }

    @Override
    public void enableExtCtrl(UARTPin pin) {
        // Taking external control of a pin is not supported here; only release through
        // disableExtCtrl is forwarded.
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    /**
     * An observer that allows the UART to see pin status changes.
     * It is used to detect when external software takes control over the
     * pin / removes I/O control from this module.
     */
    public class UARTObserver implements Peripheral.PeripheralObserver {
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event,
                Object argument) {
            // the argument is a UARTPin
            if (argument instanceof UARTPin) {
                // Any UARTPin argument hands that pin back from external control to both
                // sub-UARTs.
                disableExtCtrl((UARTPin)argument);
            }
        }
    }
    private class UARTProcessorObserver implements Processor.ProcessorObserver {
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object argument) {
              // The transmit output file is re-read at every session start, so configuration
              // changes between sessions take effect.
              if (event == Processor.ProcessorObserver.ProcessorEvent.SESSION_START) {
                UARTConfiguration.FileWithType fileWithType = UARTConfiguration.getTxFile(dataStore, periphDesc);
                // txUART must already exist; init creates it, so a SESSION_START event arriving
                // before init finishes would hit null.
                txUART.txFile = fileWithType.file();
                txUART.txFileType = fileWithType.type();
            }
        }
    }

    /**
     * Order matters: super.init sets sfrData and the pins, enhanced mode must be known before the
     * sub-UARTs copy it, and the sub-UARTs must exist before the observers can fire.
     */
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        processor = DS.getProcessor();
        processor.addObserver(new UARTProcessorObserver());
        
        // The first parameter's pattern becomes part of the sub-UART names, e.g. "TXUART1E".
        argPattern = PD.getParam(0).getPattern();

        // Prepare the UART pins
        pins = new HashMap<>(UARTPin.values().length);
        for (UARTPin p : UARTPin.values()) {
            // The map is keyed by label ("TX", "RX"), not by the enum constant.
            pins.put(p.key(), getPin(p.key()));
        }

        // check for enhanced mode
        if(null != sfrData.getMappedSFR(UARTField.UARTSFR.SPBRGH))
            m_enhanced = true;

        /*
         * Create the sub-UARTs and initialize them
         */
        txUART = new TxUART("TXUART" + argPattern);
        txUART.init(DS, PD);
        // Copied after init, so the sub-UART init runs with its own default value of the flag.
        txUART.m_enhanced = m_enhanced;
        rxUART = new RxUART("RXUART" + argPattern);
        rxUART.init(DS, PD);
        rxUART.m_enhanced = m_enhanced;

        // the TXUART may need to do stuff with the rx
        txUART.rxUART = rxUART;

        // Get the essential elements of the UART
        try {
            SFR sfrTXSTA = sfrData.getMappedSFR(UARTField.UARTSFR.TXSTA);
            // Missing registers surface as AssertionError only when assertions are enabled;
            // otherwise a null SFR reaches addObserver and throws NullPointerException, which this
            // catch does not handle.
            assert sfrTXSTA != null: UARTField.UARTSFR.TXSTA +  " not found.";
            SFR sfrRCSTA = sfrData.getMappedSFR(UARTField.UARTSFR.RCSTA);
            assert sfrRCSTA != null: UARTField.UARTSFR.RCSTA +  " not found.";

            // if no enhanced mode, this will be null
            SFR sfrBAUDCON = sfrData.getMappedSFR(UARTField.UARTSFR.BAUDCON);

            // Register the observers
            controlObserver = new UARTSFRObserver();
            // BAUDCON exists only on some devices, so it is observed only when it is mapped.
            if(null != sfrBAUDCON) {
                sfrBAUDCON.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            }
            sfrTXSTA.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrRCSTA.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);

        } catch (AssertionError ae){
            SimulatorException se = sfrData.getFailInitException();
            // The AssertionError is converted into the data store's initialization failure,
            // copying its type and message.
            throw new SimulatorException(se.getType(), se.getMessage());
        }
    }



    private String argPattern = "";

    protected TxUART txUART;
    protected RxUART rxUART;

    protected class UARTSFRObserver implements SFR.SFRObserver {
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // since this is complicated logic, let's print to the log for info
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));

            // Only internal SFR_CHANGED events are handled; every other event is just logged.
            if(event == SFR.SFRObserver.SFREvent.SFR_CHANGED && source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                // UART is complicated so there are subtle things to do...

                // initialize a feature flag for changes
                boolean userChangedRCSTA;

                // The register is identified by name, comparing against the mapped RCSTA on each
                // event.
                if(generator.getName().equals(
                        sfrData.getMappedSFR(UARTField.UARTSFR.RCSTA).getName())) {
                    /*
                     * If the generator didn't cause the change (check with the descendant UARTs),
                     * this is a user-write.
                     */
                    userChangedRCSTA = !rxUART.internalWrite && !txUART.internalWrite && !internalWrite;

                    // The snapshot has to be taken before the stored value is replaced, so the
                    // configure step can XOR the old and new values into a change mask.
                    if(userChangedRCSTA) {
                        // First capture change information and update
                        sfrData.takeSnapshot(UARTField.UARTSFR.RCSTA);
                        sfrData.setStoredValue(UARTField.UARTSFR.RCSTA, generator.read());

                        // setup the connection to the pins, etc
                        configureOnRCSTAChange(generator, event, source);
                    } else {
                        // Internal writes only keep the stored copy in step and trigger no
                        // reconfiguration.
                        sfrData.setStoredValue(UARTField.UARTSFR.RCSTA, generator.read());
                    }

                } else if(generator.getName().equals(
                        sfrData.getMappedSFR(UARTField.UARTSFR.TXSTA).getName())) {
                    /*
                     * If the generator didn't cause the change (check with the descendant UARTs),
                     * this is a user-write.
                     */
                    userChangedRCSTA = !rxUART.internalWrite && !txUART.internalWrite && !internalWrite;

                    if(userChangedRCSTA) {
                        // First capture change information and update
                        sfrData.takeSnapshot(UARTField.UARTSFR.TXSTA);
                        sfrData.setStoredValue(UARTField.UARTSFR.TXSTA, generator.read());

                        // setup the connection to the pins, etc
                        configureOnTXSTAChange(generator, event, source);
                    } else {
                        sfrData.setStoredValue(UARTField.UARTSFR.TXSTA, generator.read());
                    }

                } else if(m_enhanced && generator.getName().equals(
                        sfrData.getMappedSFR(UARTField.UARTSFR.BAUDCON).getName())) {
                    /*
                     * If the generator didn't cause the change (check with the descendant UARTs),
                     * this is a user-write.
                     */
                    userChangedRCSTA = !rxUART.internalWrite && !txUART.internalWrite && !internalWrite;

                    if(userChangedRCSTA) {
                        // First capture change information and update
                        sfrData.takeSnapshot(UARTField.UARTSFR.BAUDCON);
                        sfrData.setStoredValue(UARTField.UARTSFR.BAUDCON, generator.read());

                        // setup the connection to the pins, etc
                        configureOnBAUDCONChange(generator, event, source);
                    } else {
                        sfrData.setStoredValue(UARTField.UARTSFR.BAUDCON, generator.read());
                    }
                }
            }
        }
    }

    /**
     * Perform the configuration for the changes based on the BAUDCON changing.
     *
     * @param generator passed in from observer
     * @param event passed in from observer
     * @param source passed in from observer
     */
    protected void configureOnBAUDCONChange(SFR generator, SFR.SFRObserver.SFREvent event,
            SFR.SFRObserver.SFREventSource source) {
        // the new value is in the SFR
        // which fields changed?
        long changedMask = sfrData.getLastSnapshot(UARTField.UARTSFR.BAUDCON)
                ^ sfrData.getStoredValue(UARTField.UARTSFR.BAUDCON);

        // get the field values and determine some behavior
        if((sfrData.getFieldValue(UARTField.UARTSFR.BAUDCON, UARTField.WUE, changedMask) > 0)
                && (getFieldValue(UARTField.UARTSFR.RCSTA, UARTField.SPEN) > 0)
                && (getFieldValue(UARTField.UARTSFR.RCSTA, UARTField.CREN) > 0) ) {
            // wake up on start bit if pin state is changed using WUE && UART is on
            rxUART.setSleep();
        }

        // if this is in 16 bit, the rates have to change
        if(sfrData.getFieldValue(UARTField.UARTSFR.BAUDCON, UARTField.BRG16, changedMask) > 0) {
            // Frame length in bits: 10 for 8-bit data, 11 when the 9th bit is enabled.
            rxUART.computeCharRate((getFieldValue(UARTField.UARTSFR.RCSTA, UARTField.RX9) > 0) ? 11 : 10);
            txUART.computeCharRate((getFieldValue(UARTField.UARTSFR.TXSTA, UARTField.TX9) > 0) ? 11 : 10);
        }
    }

    /**
     * Perform the configuration for the changes based on the RCSTA changing.
     *
     * @param generator passed in from observer
     * @param event passed in from observer
     * @param source passed in from observer
     */
    protected void configureOnRCSTAChange(SFR generator, SFR.SFRObserver.SFREvent event,
            SFR.SFRObserver.SFREventSource source) {
        // the new value is in the SFR

        // if we are serial port enabled
        if (getFieldValue(UARTField.UARTSFR.RCSTA, UARTField.SPEN) == 1) {
            // set some UART things
            rxUART.computeCharRate((getFieldValue(UARTField.UARTSFR.RCSTA, UARTField.RX9) > 0) ? 11 : 10);
            txUART.computeCharRate((getFieldValue(UARTField.UARTSFR.TXSTA, UARTField.TX9) > 0) ? 11 : 10);

            // Set behavior based on single or dual address computation (if available)
            if(sfrData.isFieldAvailable(UARTField.UARTSFR.RCSTA, UARTField.ADDEN) && (getFieldValue(UARTField.UARTSFR.RCSTA, UARTField.RX9) > 0))
                rxUART.setRead8Or9BitMode((byte)getFieldValue(UARTField.UARTSFR.RCSTA, UARTField.ADDEN));
            else
                rxUART.setRead8BitMode();   //Set that we are in 8 bit mode

            // Set the internal RX state
            if (getFieldValue(UARTField.UARTSFR.RCSTA, UARTField.CREN) == 0) {
                // RX runs only when both SPEN and CREN are set.
                rxUART.disableRx();
            } else {
                rxUART.enableRx();
                // After RX is enabled, the wake-up-on-start-bit state is rechecked.
                rxUART.testForWUE();
            }

            // Set the internal TX state
            if (getFieldValue(UARTField.UARTSFR.TXSTA, UARTField.TXEN) > 0) {
                // TXEN is re-applied here as well, since SPEN changes from RCSTA writes also gate
                // the transmitter.
                txUART.enableTx();
                txUART.setWriteMode(TxUART.WriteMode.BUFFER_AND_SEND);
            } else {
                txUART.disableTx();
                txUART.setWriteMode(TxUART.WriteMode.MEMORY);
            }
        } else {
            // turn these off
            rxUART.disableRx();
            txUART.disableTx();
            // With the port disabled, TX falls back to MEMORY mode so data is no longer shifted
            // out.
            txUART.setWriteMode(TxUART.WriteMode.MEMORY);
        }
    }

    /**
     * Perform the configuration for the changes based on the TXSTA changing.
     *
     * @param generator passed in from observer
     * @param event passed in from observer
     * @param source passed in from observer
     */
    protected void configureOnTXSTAChange(
            SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        // the new value is in the SFR

        if(getFieldValue(UARTField.UARTSFR.TXSTA, UARTField.SYNC) > 0) {
            // sync mode is not handled
        }

        // Both char rates are recomputed because TXSTA holds BRGH, which changes the timing of
        // both directions.
        if (getFieldValue(UARTField.UARTSFR.RCSTA, UARTField.SPEN) > 0) {
            // set some UART things
            txUART.computeCharRate((getFieldValue(UARTField.UARTSFR.TXSTA, UARTField.TX9) > 0) ? 11 : 10);
            rxUART.computeCharRate((getFieldValue(UARTField.UARTSFR.RCSTA, UARTField.RX9) > 0) ? 11 : 10);

            // Set the internal TX state
            if (getFieldValue(UARTField.UARTSFR.TXSTA, UARTField.TXEN) == 0) {
                txUART.disableTx();
                // turn off transmit shift register
                // drop anything stored in the buffer or in the shift
                txUART.setWriteMode(TxUART.WriteMode.MEMORY);
            } else {
                txUART.enableTx();
                // turn on transmit shift register
                // start writing to it
                txUART.setWriteMode(TxUART.WriteMode.BUFFER_AND_SEND);
            }
        } else {
            // turn these off
            txUART.disableTx();
            // turn off transmit shift register
            // drop anything stored in the buffer or in the shift
            txUART.setWriteMode(TxUART.WriteMode.MEMORY);
        }
    }

    /**
     * Only the wrapper is in the peripheral set, so a device reset reaches the sub-UARTs here.
     */
    @Override
    public void reset() {
        txUART.reset();
        rxUART.reset();
    }

    @Override
    public void disableExtCtrl(UARTPin pin) {
        // Both halves share the pins, so each one gets the release.
        txUART.disableExtCtrl(pin);
        rxUART.disableExtCtrl(pin);
    }


    /**
     * Helper method to display info about what the UARTs are doing.
     * It is logged at the FINE level.
     *
     * @param name The name of the UART
     * @param description The description of what happened
     * @param eventName The type of event
     * @return the notice text
     */
    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        // Example: "Peripheral UART1 received SFR_CHANGED notice for TXSTA".
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }

    /*
     * Extra fields needed for peripheral
     */
    protected long baudCtrlPrevious = 0;

    private SFR.SFRObserver controlObserver = null;
    protected boolean loopbackEnabled = false;

    protected boolean nineBitModeEnabled = false;
    protected int prevRxInterruptSelect = 0;

    protected boolean uartEnabledPrev = false;
    protected boolean uartEnabled = false;

}
