/*
 * Simulates one UART by splitting it into a transmit engine and a receive engine that share a
 * single PeripheralSFRData view of the mode, status and baud-rate registers. init resolves those
 * registers and the matching pins, builds both engines, and attaches one write observer to all
 * three registers. Each later write reaches UARTSFRObserver, which snapshots the old value, stores
 * the new one and calls the configure method for that register. Those methods recompute character
 * rates, loopback, power-save and pin ownership, and enable or disable the engines. Status writes
 * made by this class or by either engine raise an internalWrite flag, so the observer stores them
 * without reconfiguring again.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.Processor.ProcessorObserver;
import com.microchip.mplab.mdbcore.simulator.Processor.ProcessorObserver.ProcessorEvent;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.peripheral.UARTConfiguration;
import com.microchip.mplab.mdbcore.simulator.peripheral.UARTConfiguration.FileWithType;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART.UARTField.UARTSFR;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * This class sets up a UART peripheral for simulation
 * The UART consists of two sub-peripherals: TxUART for transmission functions and RxUART for
 * receive functions.
 * 
 *      The UART module is loaded based on pattern registers, which may be given an additional argument
 *  denoting register sub-set when multiple UART ports are present on the device.
 *      Required registers by this wrapper class are as follows:
 *          U(\d)?MODE
 *          U(\d)?STA
 *          U(\d)?BRG
 * 
 *      If a register is missing from the Data Store that the UART module requests, a SimulatorException
 * is thrown.
 * 
 *      Moreover, pins should be bound for correct operation of the UART module. If the following
 * pins are present, they will be bound and configured correctly:
 *          U(\d)?TX
 *          U(\d)?RX
 *          U(\d)?RTS
 *          U(\d)?CTS
 */

public class UARTWrapper extends PeripheralDefault {
    /**
     * Builds the log text for each observer notification. For example, ("UART1", "U1MODE",
     * "SFR_CHANGED") gives "Peripheral UART1 received SFR_CHANGED notice for U1MODE".
     */
    protected static String peripheralObserverNotice(String periphName, String metaInfo, String eventName) {
        return "Peripheral " + periphName + " received " + eventName +
                " notice for " + metaInfo;
    }
    
    /**
     * Taken from the first descriptor parameter in init. It suffixes the engine names and forms
     * the pin search patterns, so "1" gives "TXUART1" and the pattern "U1TX".
     */
    private String argPattern = "";
    private TxUART txUART;
    private RxUART rxUART;
    private SFR.SFRObserver controlObserver = new UARTSFRObserver();
    
    /**
     * Mirrors LPBACK. It is refreshed only when UXMODE is written while UARTEN is 1.
     */
    private boolean loopbackEnabled = false;
    
    private PeripheralSFRData<UARTSFR, UARTField> data;
    private Processor processor;

    /**
     * Both maps hold only the pins found in init, so either lookup may return null. pins is keyed
     * by UARTPin.key(), while pinNames is keyed by the enum constant.
     */
    private Map<String, Pin> pins;
    private Map<UARTPin, String> pinNames;
    
    /**
     * True only while writeUXSTA runs. The observer checks it together with both engines' flags to
     * avoid re-running configureOnUxSTAChange on this class's own status writes.
     */
    private boolean internalWrite;
    /**
     * Computed once in init. When UEN is absent, pin modes are never applied; when URXEN is
     * absent, clearUxSTAOnDisable leaves that field alone.
     */
    private boolean uenModeAvailable;
    private boolean urxenAvailable;
    /**
     * Last decoded UEN value; it stays MODE_0 until UXMODE is written with the UART on and UEN
     * present.
     */
    private EnableMode uenMode = EnableMode.MODE_0;
    private SFR sfrUXSTA;
    private SFR sfrUXMODE;
    private SFR sfrUXBRG;
    
    private boolean runInPowerSave;

    public UARTWrapper(String name) {
        super(name);
    }
    
    /**
     * setupTransmit is called to start or stop transmission of tx characters
     * this is called whenever UTXEN changes from 0 to 1 or from 1 to 0
     * 
     * @param uxstaVal
     * @param changed
     * @param checkForChange 
     */
    public void setupTransmit(long uxstaVal, long changed, boolean checkForChange) {
        // With checkForChange true, the engine is touched only if the UTXEN bit is set in the
        // changed mask (the XOR of the old and new UXSTA). With false, the engine state is forced
        // from the current UTXEN, as configureOnUxModeChange does when UARTEN turns on.
        boolean transmitOff = data.getFieldValue(UARTSFR.UXSTA, UARTField.UTXEN, uxstaVal) == 0;
        boolean transmitEnableChanged = data.getFieldValue(UARTSFR.UXSTA, UARTField.UTXEN, changed) > 0;
        boolean changeState = transmitEnableChanged | !checkForChange;
        if(changeState) {
            if(transmitOff) {
                txUART.disable();
            } else {
                txUART.enable();
            }
        }
    }  
    
    /**
     * setupReceive is called to start or stop receiving of characters.
     * this is called whenver URXEN changes from 0 to 1 or from 1 to 0, 
     * or when UARTEN changes while the UART is on
     * 
     * @param uxstaVal
     * @param changed
     * @param checkForChange 
     */
    public void setupReceive(long uxstaVal, long changed, boolean checkForChange) {
        // URXEN must read exactly 1 to count as enabled, and any other value disables the
        // receiver. The change test likewise needs the masked change to equal 1.
        boolean receiveEnabled = data.getFieldValue(UARTSFR.UXSTA, UARTField.URXEN, uxstaVal) == 1;
        boolean receiveEnableChanged = data.getFieldValue(UARTSFR.UXSTA, UARTField.URXEN, changed) == 1;
        boolean changeState = receiveEnableChanged | !checkForChange;
        if(changeState) {
            if(!receiveEnabled) {
                rxUART.disable();
            } else {
                rxUART.enable();
            }
        }
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // Order matters: data must exist before the pin search, and both engines receive this same
        // data instance, so all three objects read one consistent register view.
        super.init(DS, PD);
        processor = DS.getProcessor();
        
        // Registered so that each session start re-reads the transmit output file settings.
        processor.addObserver(new UARTProcessorObserver());
        
        argPattern = PD.getParam(0).getPattern();
        
        data = new PeripheralSFRData<UARTSFR, UARTField>(DS, PD, argPattern, UARTSFR.class, UARTField.class, null);
        
        pins = new HashMap<String, Pin>(UARTPin.values().length);
        pinNames = new EnumMap<UARTPin, String>(UARTPin.class);
        
        uenModeAvailable = data.isFieldAvailable(UARTSFR.UXMODE, UARTField.UEN);
        urxenAvailable = data.isFieldAvailable(UARTSFR.UXSTA, UARTField.URXEN);
        
        // Pins that match no device pin are skipped, which leaves them absent from both maps;
        // later pin calls then do nothing for them.
        for(UARTPin p : UARTPin.values()) {
            String pinSearch = "U" + argPattern + p.name();
            String pinName = dataStore.getPinNameMatchingPattern(pinSearch);
            if(pinName != null) {
                Pin pinRef = dataStore.getProcessor().getPinSet().getPin(pinName);
                pins.put(p.key(), pinRef);
                pinNames.put(p,pinName);
            }
        }
        
        // Each engine gets the shared data before its own init runs.
        txUART = new TxUART("TXUART" + argPattern);
        txUART.data = data;
        txUART.init(DS, PD);
        rxUART = new RxUART("RXUART" + argPattern);
        rxUART.data = data;
        rxUART.init(DS, PD);
        
        txUART.setRxUART(rxUART);
        
        // A missing register surfaces as an AssertionError here, and it is rethrown as a
        // SimulatorException built from the failure that data recorded.
        try {
        sfrUXMODE = data.getMappedSFR(UARTSFR.UXMODE);
        sfrUXSTA = data.getMappedSFR(UARTSFR.UXSTA);
        sfrUXBRG = data.getMappedSFR(UARTSFR.UXBRG);
        
        sfrUXMODE.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        sfrUXSTA.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        sfrUXBRG.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        
        // Both engines start disabled and are enabled only by later writes to UARTEN, UTXEN and
        // URXEN.
        rxUART.disable();
        txUART.disable();
        } catch (AssertionError ae) {
            throw new SimulatorException(data.getFailInitException().getType(), data.getFailInitException().getMessage());
        }
    }
    
    protected void configureOnUxBRGChange(SFR generator, SFREvent event, SFREventSource source) {
        // Character length in bits is 9 data bits if PDSEL is nonzero (else 8), plus STSEL, plus
        // 2. For example, PDSEL=0 and STSEL=0 give 10 bits, while PDSEL=3 and STSEL=1 give 12.
        // This runs on every UXBRG write, whatever UARTEN holds.
        int bits = data.getFieldValue(UARTSFR.UXMODE, UARTField.PDSEL,
                data.getStoredValue(UARTSFR.UXMODE)) > 0 ? 9 : 8;
        bits += data.getFieldValue(UARTSFR.UXMODE, UARTField.STSEL,
                data.getStoredValue(UARTSFR.UXMODE)) + 2;
        txUART.computeCharRate(bits);
        // The receive engine returns a factor that then sets its own bit rate, so computeCharRate
        // must run before setBitRateForFactor.
        int factor = rxUART.computeCharRate(bits);
        rxUART.setBitRateForFactor(factor);
    }
    
    protected void configureOnUxSTAChange(SFR generator, SFREvent event, SFREventSource source) {
        long uxmodeVal = data.getStoredValue(UARTSFR.UXMODE);
        long uxstaVal = data.getStoredValue(UARTSFR.UXSTA);
        
        // The observer takes this snapshot just before storing the new value, so the XOR below
        // marks exactly the bits this write flipped.
        long prevUxstaVal = data.getLastSnapshot(UARTSFR.UXSTA);
        
        long uxstaChanged = prevUxstaVal ^ uxstaVal;
        
        // PDSEL equal to 3 puts the receiver into 8-or-9-bit mode governed by ADDEN; every other
        // PDSEL value reads 8 bits.
        if(data.getFieldValue(UARTSFR.UXMODE, UARTField.PDSEL, uxmodeVal) == 3) {
            long addenValue = data.getFieldValue(UARTSFR.UXSTA, UARTField.ADDEN, uxstaVal);
            if(addenValue > 0) {
                if((uxstaChanged > 0) && (data.getFieldValue(UARTSFR.UXSTA, UARTField.URXISEL, uxstaVal) > 0)) {
                    //TO DO -- Generate Interrupt
                }
            }
            rxUART.setRead8Or9BitMode((byte)(addenValue & 0xFF));
        } else {
            rxUART.setRead8BitMode();    
        }
        // UTXISEL is passed on each status write, even while the UART is off.
        txUART.configureInterrupt(data.getFieldValue(UARTSFR.UXSTA, UARTField.UTXISEL, uxstaVal));
        
        final boolean uartEnabled = data.getFieldValue(UARTSFR.UXMODE, UARTField.UARTEN, uxmodeVal) == 1;
        if(uartEnabled) {
            setupTransmit(uxstaVal, uxstaChanged, true);
            setupReceive(uxstaVal, uxstaChanged, true);
            // If OERR was set before this write and has now flipped (that is, software cleared
            // it), the receive side is cleared.
            boolean overflowErrorOn = data.getFieldValue(UARTSFR.UXSTA, UARTField.OERR, prevUxstaVal) > 0;
            boolean overflowErrorChanged = data.getFieldValue(UARTSFR.UXSTA, UARTField.OERR, uxstaChanged) > 0;
            if(overflowErrorOn && overflowErrorChanged) {
                rxUART.clearRx();
            }
        } else {
            // With UARTEN at 0, any status write is followed by the reset of the status bits.
            clearUxSTAOnDisable();
        }
    }
    
    /**
     * configureOnUxModeChange is called when UXMODE register is written to
     */
    protected void configureOnUxModeChange(SFR generator, SFREvent event, SFREventSource source) {
        long uxmodeVal = data.getStoredValue(UARTSFR.UXMODE);
        long uxstaVal = data.getStoredValue(UARTSFR.UXSTA);
        
        // Re-reads the same stored value as uxmodeVal; the XOR with the snapshot marks the bits
        // flipped by this write.
        long uxmodeCurrent = data.getStoredValue(UARTSFR.UXMODE);
        long uxmodePrev = data.getLastSnapshot(UARTSFR.UXMODE);
        long uxmodeChanged = uxmodeCurrent ^ uxmodePrev;
        
        boolean uartEnableChanged = data.getFieldValue(UARTSFR.UXMODE, UARTField.UARTEN, uxmodeChanged) == 1;
        boolean uartIsOn = data.getFieldValue(UARTSFR.UXMODE, UARTField.UARTEN, uxmodeVal) == 1;
        
        boolean uartTurnedOff = uartEnableChanged && !uartIsOn;
        
        if(uartIsOn) {
            if(uartEnableChanged) {
                // On the off-to-on transition, a zero mask with checkForChange false forces both
                // engines to match the current UTXEN and URXEN.
                setupTransmit(uxstaVal, 0, false);
                setupReceive(uxstaVal, 0, false);
            }
            

            if(uenModeAvailable) {
                int uenValue = (int)data.getFieldValue(UARTSFR.UXMODE, UARTField.UEN, uxmodeVal);
                // UEN values outside 0 to 3 leave uenMode unchanged, and enablePins then reapplies
                // the previous mode.
                switch(uenValue) {
                    case 0:
                        uenMode = EnableMode.MODE_0;
                        break;
                    case 1:
                        uenMode = EnableMode.MODE_1;
                        break;
                    case 2:
                        uenMode = EnableMode.MODE_2;
                        break;
                    case 3:
                        uenMode = EnableMode.MODE_3;
                        break;
                }
                enablePins(uenMode);
            }
            
            loopbackEnabled = data.getFieldValue(UARTSFR.UXMODE, UARTField.LPBACK, uxmodeVal) > 0;
            txUART.setLoopBack(loopbackEnabled);
            rxUART.setLoopBack(loopbackEnabled);
            
            // USIDL at 0 means the engines keep running in power-save mode.
            runInPowerSave = data.getFieldValue(UARTSFR.UXMODE, UARTField.USIDL, uxmodeVal) == 0;
            txUART.setRunInPowerSave(runInPowerSave);
            rxUART.setRunInPowerSave(runInPowerSave);
            
            // This uses the same bit count as configureOnUxBRGChange, for example 9+1+2=12 when
            // PDSEL=2 and STSEL=1.
            int bits = data.getFieldValue(UARTSFR.UXMODE, UARTField.PDSEL, uxmodeVal) > 0 ? 9 : 8;
            byte stopSelectValue = (byte)(data.getFieldValue(UARTSFR.UXMODE, UARTField.STSEL, uxmodeVal) & 0xFF);
            bits += (stopSelectValue + 2);
            txUART.computeCharRate(bits);
            int factor = rxUART.computeCharRate(bits);
            rxUART.setBitRateForFactor(factor);
            
            if(data.getFieldValue(UARTSFR.UXMODE, UARTField.PDSEL, uxmodeVal) == 3) {
                rxUART.setRead8Or9BitMode((byte)(data.getFieldValue(UARTSFR.UXSTA, UARTField.ADDEN, uxstaVal) & 0xFF));
            } else {
                rxUART.setRead8BitMode();
            }
        } else {
            // This branch runs on any UXMODE write while UARTEN is 0, not only on the transition.
            // It disables both engines, releases all four pins and resets the status bits each
            // time.
            rxUART.disable();
            txUART.disable();
            disablePins();
            clearUxSTAOnDisable();
        }
    }
    
    
    /**
     * Helper method clearUxSTAOnDisable() is used when UARTEN is changed to 0, clearing related UXSTA bits
     */
    protected void clearUxSTAOnDisable() {
        // Starts from the stored UXSTA, so untouched fields keep their values. The error, buffer
        // and enable bits go to 0, while TRMT and RIDLE go to 1, which shows an idle, empty
        // transmitter and receiver.
        long uxstaVal = data.getStoredValue(UARTSFR.UXSTA);
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.UTXBRK, uxstaVal, 0);
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.UTXEN, uxstaVal, 0);
        if(urxenAvailable) {
            uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.URXEN, uxstaVal, 0);
        }
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.UTXBF, uxstaVal, 0);
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.OERR, uxstaVal, 0);
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.PERR, uxstaVal, 0);
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.FERR, uxstaVal, 0);
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.URXDA, uxstaVal, 0);
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.TRMT, uxstaVal, 1);
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 1);
        
        // This goes through writeUXSTA so the resulting notification is stored without re-entering
        // configureOnUxSTAChange.
        writeUXSTA(uxstaVal);
    }
    
    
    /**
     * Helper method writeUXSTA() is used to privileged write to UXSTA
     * 
     * @param val 
     */
    protected void writeUXSTA(long val) {
        // The flag is raised only for the duration of privilegedWrite, so a notification delivered
        // inside that call skips reconfiguration.
        internalWrite = true;
        sfrUXSTA.privilegedWrite(val);
        internalWrite = false;
    }
    
    
    /**
     * Takes ownership under the pin name matched in init and then sets the direction. It does
     * nothing for pins that were not found.
     */
    private void forcePinOwnershipChange(UARTPin pin, Pin.IOState state) {
        final Pin pinRef = pins.get(pin.key());
        if(pinRef != null) {
            final String pinName = pinNames.get(pin);
            if(pinName != null) {
                pinRef.acquireOwnership(pinName);
                pinRef.setIOState(state);
            }
        }
    }
    
    /**
     * Gives up ownership under the same matched name; unfound pins are ignored.
     */
    private void releasePinIO(UARTPin pin) {
        final Pin pinRef = pins.get(pin.key());
        if(pinRef != null) {
            final String pinName = pinNames.get(pin);
            if(pinName != null) {
                pinRef.releaseOwnership(pinName);
            }
        }
    }
    
    
    private void disablePins() {
        releasePinIO(UARTPin.CTS);
        releasePinIO(UARTPin.RTS);
        releasePinIO(UARTPin.RX);
        releasePinIO(UARTPin.TX);
    }
    
    /**
     * MODE_0 drives TX and RX only. MODE_1 and MODE_3 also drive RTS as an output. MODE_2 adds CTS
     * as an input. Pins not used by a mode are released, so switching modes hands them back.
     */
    private void enablePins(EnableMode mode) {
        switch(mode) {
            case MODE_0:
                forcePinOwnershipChange(UARTPin.TX, Pin.IOState.OUTPUT);
                forcePinOwnershipChange(UARTPin.RX, Pin.IOState.INPUT);
                releasePinIO(UARTPin.CTS);
                releasePinIO(UARTPin.RTS);
                break;
            case MODE_1:
            case MODE_3:
                forcePinOwnershipChange(UARTPin.TX, Pin.IOState.OUTPUT);
                forcePinOwnershipChange(UARTPin.RX, Pin.IOState.INPUT);
                forcePinOwnershipChange(UARTPin.RTS, Pin.IOState.OUTPUT);
                releasePinIO(UARTPin.CTS);
                break;
            case MODE_2:
                forcePinOwnershipChange(UARTPin.TX, Pin.IOState.OUTPUT);
                forcePinOwnershipChange(UARTPin.RX, Pin.IOState.INPUT);
                forcePinOwnershipChange(UARTPin.RTS, Pin.IOState.OUTPUT);
                forcePinOwnershipChange(UARTPin.CTS, Pin.IOState.INPUT);
                break;
        }
    }
    
    public PeripheralSFRData<UARTSFR, UARTField> getData() {
        return data;
    }
    
    public TxUART getTxUART() {
        return txUART;
    }
    
    public RxUART getRxUART() {
        return rxUART;
    }
    
    /**
     * On each SESSION_START, it fetches the configured transmit file and its type and passes both
     * to the transmit engine; other processor events are ignored.
     */
    private class UARTProcessorObserver implements ProcessorObserver {
        @Override
        public void notify(ProcessorEvent event, Object eventObject) {
            if(event == ProcessorEvent.SESSION_START) {
                FileWithType f = UARTConfiguration.getTxFile(dataStore, periphDesc);
                txUART.setTxFile(f.file());
                txUART.setTxFileType(f.type());
            }
        }
    }
    
    /**
     * Handles only SFR_CHANGED events from the INTERNAL source. It identifies the register by
     * comparing the generator's name with the three mapped registers.
     */
    private class UARTSFRObserver implements SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            final String message = peripheralObserverNotice(name, generator.getName(), event.name()); 
            MPLABLogger.mplog.fine(message);
            if(event == SFREvent.SFR_CHANGED) {
                if(source == SFREventSource.INTERNAL) {
                    if(generator.getName().equals(data.getMappedSFR(UARTSFR.UXMODE).getName())) {
                        final long genVal = generator.read();
                        // The snapshot must precede setStoredValue, or the configure method's XOR
                        // would see no change.
                        data.takeSnapshot(UARTSFR.UXMODE);
                        data.setStoredValue(UARTSFR.UXMODE, genVal);
                        // The non-short-circuit & evaluates all three flags. A write flagged by
                        // either engine or by this class is stored but not acted on.
                        if((!txUART.internalWrite) & (!rxUART.internalWrite) & (!internalWrite)) {
                            configureOnUxModeChange(generator, event, source);
                        }
                    } else if(generator.getName().equals(data.getMappedSFR(UARTSFR.UXSTA).getName())) {
                        final long genVal = generator.read();
                        data.takeSnapshot(UARTSFR.UXSTA);
                        data.setStoredValue(UARTSFR.UXSTA, genVal);
                        if((!txUART.internalWrite) & (!rxUART.internalWrite) & (!internalWrite)) {
                            configureOnUxSTAChange(generator, event, source);
                        }
                    } else if(generator.getName().equals(data.getMappedSFR(UARTSFR.UXBRG).getName())) {
                        // UXBRG takes no snapshot and ignores internalWrite, so the rates are
                        // recomputed after every baud-rate write.
                        final long genVal = generator.read();
                        data.setStoredValue(UARTSFR.UXBRG, genVal);
                        configureOnUxBRGChange(generator, event, source);
                    }
                }
            }
        }
    }
}
