/*
 * Base for simulated UART peripherals. It sets up shared SFR access and the message handler, and
 * computes the character rate from the baud register and the BRGH field. It also tracks membership
 * in the processor's active peripheral list. init must run before the other methods, because it
 * sets processor and the BRGH availability flag that they rely on.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.simulator.ActivePeripheral;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import org.openide.util.Lookup;

public abstract class GenericUART extends PeripheralDefault implements ActivePeripheral {

    public GenericUART(String name) {
        super(name);
    }

    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        processor = DS.getProcessor();
        internalWrite = false;
        warningHandler = DS.getMessageHandler();
        // Checked once here, so computeCharRate skips the field read on parts without BRGH.
        brghIsAvailable = data.isFieldAvailable(UARTField.UARTSFR.UXMODE, UARTField.BRGH);
    }

    public abstract void disable();

    public abstract boolean enable();

    /**
     * Sets charXRate as the oversampling factor times (UxBRG + 1) times bits, and returns the
     * factor. For example, with BRGH set, UxBRG 25 and 10 bits, the result is 4 * 26 * 10 = 1040,
     * and the method returns 4. With BRGH clear or unavailable, the factor is 16.
     */
    protected int computeCharRate(int bits) {
        int oscRateFactor;
        if (brghIsAvailable) {
            if (data.getFieldValue(UARTField.UARTSFR.UXMODE, UARTField.BRGH, data.getStoredValue(UARTField.UARTSFR.UXMODE)) > 0) {
                oscRateFactor = 4;
            } else {
                oscRateFactor = 16;
            }
        } else {
            oscRateFactor = 16;
        }
        charXRate = oscRateFactor * (getBaudValue() + 1) * bits;
        return (oscRateFactor);
    }

    public long getBaudValue() {
        return data.getStoredValue(UARTField.UARTSFR.UXBRG);
    }

    /**
     * Builds text such as "Peripheral A received X notice for B" from the three arguments.
     */
    protected static String peripheralObserverNotice(String instance, String peripheral, String notice) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("Peripheral ");
        strBuf.append(instance);
        strBuf.append(" received ");
        strBuf.append(notice);
        strBuf.append(" notice for ");
        strBuf.append(peripheral);
        return strBuf.toString();
    }

    /**
     * The flag is checked first, so repeated calls do not touch the peripheral set twice. The flag
     * must stay in step with the list.
     */
    public void removeFromActiveList() {
        if (isActive()) {
            processor.getPeripheralSet().removeFromActivePeripheralList(this);
            peripheralOnActiveList = false;
        }
    }

    public void addToActiveList() {
        if (!isActive()) {
            processor.getPeripheralSet().addToActivePeripheralList(this);
            peripheralOnActiveList = true;
        }
    }

    public boolean isActive() {
        return peripheralOnActiveList;
    }

    /**
     * The UXSTA SFR is looked up on the first write and cached. internalWrite stays true only
     * during privilegedWrite, so write handlers can tell these writes apart from program writes.
     */
    protected void writeUXSTA(long val) {
        if (sfrUXSTA == null) {
            sfrUXSTA = data.getMappedSFR(UARTField.UARTSFR.UXSTA);
        }
        internalWrite = true;
        sfrUXSTA.privilegedWrite(val);
        internalWrite = false;
    }
    
    /**
     * Reads the stored value directly, without going through the mapped SFR.
     */
    protected long readUXSTA() {
        return data.getStoredValue(UARTField.UARTSFR.UXSTA);
    }
    
    protected boolean brghIsAvailable = false;    
    protected MessageHandler warningHandler = null;
    private Processor processor;
    protected SFR sfrUXSTA;
    protected long charXRate = 0;
    protected long bitXRate = 0;
    protected long breakCharTransmissionRate = 0;
    protected long txTime = 0;
    protected boolean runInPowerSave = false;
    /**
     * Looked up from the global Lookup when the instance is constructed, before init runs.
     */
    MessageMediator simulatorOutputWindow = Lookup.getDefault().lookup(MessageMediator.class);
    protected boolean internalWrite = false;
    protected PeripheralSFRData<UARTField.UARTSFR, UARTField> data;
    protected boolean peripheralOnActiveList = false;
}
