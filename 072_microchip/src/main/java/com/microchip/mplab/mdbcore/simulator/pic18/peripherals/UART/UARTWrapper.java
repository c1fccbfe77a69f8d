package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART;

import static com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART.UARTField.ADDEN;
import static com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART.UARTField.BRG16;
import static com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART.UARTField.CREN;
import static com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART.UARTField.RX9;
import static com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART.UARTField.SPEN;
import static com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART.UARTField.SYNC;
import static com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART.UARTField.TX9;
import static com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART.UARTField.TXEN;
import static com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART.UARTField.WUE;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.UARTConfiguration;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART.UARTField.UARTSFR;

import java.util.HashMap;

/**
 * This is a UART that can be used in both traditional and enhanced modes. The
 * traditional mode uses the 8-bit SPBRG SFR as the divisor and the enhanced
 * mode can combine SPBRG and SPBRGH into a 16-bit divisor.
 *
 * See the Microchip website in order to learn more about the UART peripheral
 */
public class UARTWrapper extends UART {

    public UARTWrapper(String name) {
        super(name);
    }

    @Override
    public void enableExtCtrl(UARTPin p) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    private String argPattern = "";
    protected TxUART txUART;
    protected RxUART rxUART;

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        processor = DS.getProcessor();
        processor.addObserver(new UARTProcessorObserver());
        argPattern = PD.getParam(0).getPattern();
        pins = new HashMap<>(UARTPin.values().length);

        try {
            // Configure our callbacks.
            SFR sfrRCSTA = sfrData.getMappedSFR(UARTSFR.RCSTA);
            assert sfrRCSTA != null : UARTSFR.RCSTA + " not found.";

            SFR sfrTXSTA = sfrData.getMappedSFR(UARTSFR.TXSTA);
            assert sfrTXSTA != null : UARTSFR.TXSTA + " not found.";

            SFR sfrBAUD = sfrData.getMappedSFR(UARTSFR.BAUDCON);
            // BAUDCON may be missing only when the device description lacks it too; a failed
            // mapping of a described register aborts init.
            assert (sfrBAUD != null) || !((PD.getSFRWithKey(UARTSFR.BAUDCON.key()) != null)) :
                    UARTSFR.BAUDCON + " not found.";

            SFR sfrSBPRGH = sfrData.getMappedSFR(UARTSFR.SPBRGH);
            assert sfrSBPRGH != null || !((PD.getSFRWithKey(UARTSFR.SPBRGH.key()) != null)): UARTSFR.SPBRGH + "not found.";

            // Enhanced mode is set purely by whether SPBRGH mapped; without it SPBRG must exist.
            if (sfrSBPRGH != null) {
                m_enhanced = true;
            }
            // if SPBRGH is null then SPBRG must exist if not fail.
            else {
                SFR sfrSPBRG = sfrData.getMappedSFR(UARTSFR.SPBRG);
                assert sfrSPBRG != null : UARTSFR.SPBRG + " not found.";

                m_enhanced = false;
            }

            controlObserver = new UARTSFRObserver();

            sfrRCSTA.addObserver(controlObserver);
            sfrTXSTA.addObserver(controlObserver);

            if (sfrBAUD != null) {
                sfrBAUD.addObserver(controlObserver);
            }
        }

        catch (AssertionError ae) {
            // Assertions are turned into the data store's init failure so the simulator reports
            // it; this path runs only when assertions are enabled.
            SimulatorException se = sfrData.getFailInitException() ;
            throw new SimulatorException(se.getType() ,se.getMessage());
        }

        for (UARTPin p : UARTPin.values()) {
            pins.put(p.key(), getPin(p.key()));
        }

        // Now that our SFR's and pins are linked to us create our subsystems.
        txUART = new TxUART("TX" + getName());
        // The transmitter and receiver are built only after SFRs and pins are mapped, and inherit
        // m_enhanced afterwards since they do not derive it themselves.
        txUART.init(DS, PD);
        txUART.m_enhanced = m_enhanced;

        rxUART = new RxUART("RX" + getName());
        rxUART.init(DS, PD);
        rxUART.m_enhanced = m_enhanced;

        internalWrite = false;
    }

    /**
     * The baudRate is selected by this SFR. Updates the char rate if the
     * baudrate has changed.
     *
     * @param generator
     */
    protected void configureOnBAUDCONChange(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
        // XOR of the previous and current stored values leaves only the bits that changed in this
        // write.
        long changed = sfrData.getLastSnapshot(UARTSFR.BAUDCON) ^ sfrData.getStoredValue(UARTSFR.BAUDCON);

        if ((changed & sfrData.getMask(UARTSFR.BAUDCON, WUE)) > 0) {
            // A WUE change forces the receiver toward sleep only while the port and continuous
            // receive are on.
            if ((getReceiveField(SPEN) > 0) && (getReceiveField(CREN) > 0)) {
                rxUART.setSleep();
            }
        }

        if ((changed & sfrData.getMask(UARTSFR.BAUDCON, BRG16)) > 0) {
            // Frames are 10 bits, or 11 when the ninth bit is enabled. Receiver and transmitter
            // use their own ninth-bit flags.
            rxUART.computeCharRate((getReceiveField(RX9) > 0) ? 11 : 10);
            txUART.computeCharRate((getTransmitField(TX9) > 0) ? 11 : 10);
        }
    }

    /**
     * Changes in the registers that affect the state of the UART such as
     * baudrate triggers a reconfigure of the UART.
     *
     * @param generator
     */
    protected void configureOnRCSTAChange(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
        // if the SPEN just came on then configure the UART.
        if (getReceiveField(SPEN) == 1) {
            // Update our character rate.
            rxUART.computeCharRate((getReceiveField(RX9) > 0) ? 11 : 10);
            txUART.computeCharRate((getTransmitField(TX9) > 0) ? 11 : 10);

            // Actually change the mode bytes.
            if (getReceiveField(RX9) > 0) {
                // In 9-bit mode ADDEN is passed as the address-detect flag.
                rxUART.setRead8Or9BitMode((byte) ((int)getReceiveField(ADDEN)));
            } else {
                rxUART.setRead8BitMode();
            }

            // Turn on or off the receiver.
            if (getReceiveField(CREN) == 0) {
                rxUART.disableRx();
            } else {
                rxUART.enableRx();
                // Check for popped off of sleep condition.
                rxUART.testForWUE();
            }

            // Turn on or off the transmitter.
            if (getTransmitField(TXEN) > 0) {
                txUART.enableTx();
            } else {
                txUART.disableTx();
            }
        } else {
            // Clearing SPEN stops both directions regardless of CREN and TXEN.
            rxUART.disableRx();
            txUART.disableTx();
        }
    }

    /**
     * Changes in the registers that affect the state of the UART such as
     * transmit rate triggers a reconfigure of the UART.
     *
     * @param generator
     */
    protected void configureOnTXSTAChange(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
        // Synchronous mode has no effect here; the UART still runs asynchronously.
        if (getTransmitField(SYNC) > 0) {
            // Synchronous mode is not supported by the simulator.
        }

        if (getReceiveField(SPEN) > 0) {
            txUART.computeCharRate((getTransmitField(TX9) > 0) ? 11 : 10);
            rxUART.computeCharRate((getReceiveField(RX9) > 0) ? 11 : 10);

            // Turn on or off the transmitter.
            if (getTransmitField(TXEN) == 0) {
                txUART.disableTx();
            } else {
                txUART.enableTx();
            }
        } else {
            txUART.disableTx();
        }
    }

    /**
     * Disable the signaling where the UART takes control over the pins
     *
     * @param p - the UARTPin enum indicating which pin to check
     */
    @Override
    public void disableExtCtrl(UARTPin p) {
        // Pass this signal onto the transmitter and receiver.
        txUART.disableExtCtrl(p);
        rxUART.disableExtCtrl(p);
    }

    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }
    private SFRObserver controlObserver = new UARTSFRObserver();

    protected class UARTSFRObserver implements SFR.SFRObserver {

        public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));

            if (event == SFRObserver.SFREvent.SFR_CHANGED) {
                if (generator.getName().equals(sfrData.getMappedSFR(UARTSFR.RCSTA).getName())) {
                    // Avoid if being updated by our internal code.
                    if (!rxUART.internalWrite && !txUART.internalWrite && !internalWrite) {
                        // The snapshot is taken before storing the new value so later XORs see
                        // what changed.
                        sfrData.takeSnapshot(UARTSFR.RCSTA);
                        sfrData.setStoredValue(UARTSFR.RCSTA, generator.read());

                        configureOnRCSTAChange(generator, event, source);
                    }
                } else if (generator.getName().equals(sfrData.getMappedSFR(UARTSFR.TXSTA).getName())) {
                    // Avoid if being updated by our internal code.
                    if (!rxUART.internalWrite && !txUART.internalWrite && !internalWrite) {
                        sfrData.takeSnapshot(UARTSFR.TXSTA);
                        sfrData.setStoredValue(UARTSFR.TXSTA, generator.read());

                        configureOnTXSTAChange(generator, event, source);
                    }
                } else if ((m_enhanced) && (generator.getName().equals(sfrData.getMappedSFR(UARTSFR.BAUDCON).getName()))) {
                    sfrData.takeSnapshot(UARTSFR.BAUDCON);
                    sfrData.setStoredValue(UARTSFR.BAUDCON, generator.read());

                    configureOnBAUDCONChange(generator, event, source);
                }
            } // Nothing to do for other events.
        }
    }

    /**
     * Handles activation on external events based on the assignment of a
     * mechanism to the pin.
     */
    public class UARTObserver implements Peripheral.PeripheralObserver {
        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object value) {
            //if this pin not assigned the disableExtCtrl method will break
            if (value instanceof UARTPin) {
                disableExtCtrl((UARTPin) value);
            }
        }
    }

    /**
     * Handles startup initialization.
     */
    private class UARTProcessorObserver implements Processor.ProcessorObserver {
        @Override
        public void notify(ProcessorEvent event, Object value) {
            // The transmit output file is picked at session start, so configuration changes take
            // effect on the next session.
            if (event == ProcessorEvent.SESSION_START) {
                UARTConfiguration.FileWithType f = UARTConfiguration.getTxFile(dataStore, periphDesc);
                txUART.txFile = f.file();
                txUART.txFileType = f.type();
            }
        }
    }
}
