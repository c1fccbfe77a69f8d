package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART;

import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Map;

import org.openide.util.Lookup;

/**
 * This is a UART that can be used in both traditional and enhanced modes. The
 * traditional mode uses the 8-bit SPBRG SFR as the divisor and the enhanced
 * mode can combine SPBRG and SPBRGH into a 16-bit divisor.
 *
 * See the Microchip website in order to learn more about the UART peripheral and the
 * difference between the traditional and enhanced modes of use.
 */
public abstract class UART extends PeripheralDefault {

    public UART(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        String param = PD.getParam(0).getPattern();
        //the PeripheralSFRData is initialized with the Enumerations of the UARTField for this specific pattern
        sfrData = new PeripheralSFRData<UARTField.UARTSFR, UARTField>(DS, PD, param, UARTField.UARTSFR.class, UARTField.class, null);
        warningHandler = new MessageHandler(DS);
    }

    protected boolean regIODisabled() {
        return regDisabled;
    }

    protected boolean regIOControlled() {
        return regControlled;
    }

    protected void setDisableRegIO(boolean b) {
        regDisabled = b;
    }

    protected void setControlRegIO(boolean b) {
        regControlled = b;
    }

    /**
     * Notify observers of a peripheral event.
     */
    protected void notifyObservers() {
        for (Peripheral.PeripheralObserver po : observers) {
            po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
        }
    }

    /**
     * Concatenates SPBRG (low byte) and SPBRGH (high byte).
     *
     * @return the 16-bit divisor
     */
    protected long getDblBRG() {
        // Example: SPBRG 0x34, SPBRGH 0x01 gives 0x134 (308).
        return (sfrData.getMappedSFR(UARTField.UARTSFR.SPBRG).read()
                | (sfrData.getMappedSFR(UARTField.UARTSFR.SPBRGH).read() << 8));
    }

    /**
     *
     * @return the non-extended divisor
     */
    protected long getBRG() {
        return (sfrData.getMappedSFR(UARTField.UARTSFR.SPBRG).read());
    }

    /**
     * Computes the divisor value according to the divisor value and the
     * selected speed.
     *
     * @param bits - the number of bits in the UART frame
     * @return the clock divisor.
     */
    protected int computeCharRate(int bits) {
        // Returns the clocks per bit, not the divisor: 16 or 1 in 16-bit mode, 16 or 4 otherwise.
        // Always resets rateTimer, so a rate change restarts any timing in progress.
        int oscRate = 0;
        sfrData.getMappedSFR(UARTField.UARTSFR.TXSTA).read();

        // The 16-bit path is taken only when SPBRGH exists (m_enhanced) and BAUDCON has BRG16 set;
        // a device without BAUDCON reads BRG16 as 0 and falls back to the 8-bit path.
        if (m_enhanced && getBaudField(UARTField.BRG16) > 0) {
            oscRate = 16;
            // With BRG16 set, BRGH set gives one clock per bit and BRGH clear keeps 16.
            oscRate = (getTransmitField(UARTField.BRGH) > 0) ? 1 : oscRate;
            // One bit time per frame bit. Example: BRGH clear,
            // divisor 25, 10 bits gives 16 * 26 * 10 = 4160 clocks.
            charXRate = oscRate * (getDblBRG() + 1) * bits;
            //The fixed pattern when sending a break signal is 13 0's followed by a 1
            breakCharTransmissionRate = oscRate * (getDblBRG() + 1) * 14;
        } else {
            // 8-bit mode: BRGH clear gives 16 clocks per bit, set gives 4.
            oscRate = (getTransmitField(UARTField.BRGH) == 0) ? 16 : 4;
            // Example: BRGH clear, SPBRG 25, 10 bits gives 16 * 26 * 10 = 4160 clocks per
            // character. breakCharTransmissionRate keeps its previous value on this path.
            charXRate = oscRate * (getBRG() + 1) * bits;
        }

        rateTimer = 0;
        return oscRate;
    }

    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }

    public abstract void enableExtCtrl(UARTPin p);

    /**
     * Disable the signaling where the UART takes control over the pins
     *
     * @param p - an enum signifying, which pin to control
     */
    public abstract void disableExtCtrl(UARTPin p);

    protected boolean m_enhanced = false;
    protected boolean highBaudRateSelect;
    protected long charXRate = 0;  //the clocks to transfer one character
    protected long bitXRate = 0; //the number of clocks per bit
    protected Map<String, Pin> pins;
    protected boolean alternateIO = false;  /*whether RTDT/RX pins are alternate or RE0/RE1*/
    protected boolean altDisabled = false;  /* RE0/RE1 and RTDT/RX are disabled */
    protected boolean altControlled = false; /* RE0/RE1 and RTDT/RX are controlled by UART */
    protected boolean regDisabled = false;  /*RC6/RC7 are disabled */
    protected boolean regControlled = false;  /*RC6/RC7 are controlled by UART */
    protected long breakCharTransmissionRate = 0;
    protected long rateTimer = 0;
    protected boolean runInPowerSave = false;
    protected Processor processor;
    /**
     * Looked up once per instance at construction, before init runs.
     */
    MessageMediator simulatorOutputWindow = Lookup.getDefault().lookup(MessageMediator.class);
    protected boolean internalWrite = false;
    /**
     * This indicates that the transmit or receive is underway and no
     * configuration change "rate change" is allowed.
     */
    protected boolean peripheralActive = false;
    protected PeripheralSFRData<UARTField.UARTSFR, UARTField> sfrData = null;
    protected boolean peripheralOnActiveList = false;

    protected void removeFromActiveList() {
        // peripheralOnActiveList mirrors the processor's active list only when membership changes
        // go through these two methods.
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
        peripheralOnActiveList = false;
    }

    protected void addToActiveList() {
        processor.getPeripheralSet().addToActivePeripheralList(this);
        peripheralOnActiveList = true;
    }

    public boolean isActive() {
        return peripheralOnActiveList;
    }

    /**
     * Returns the appropriate value for a given field of the receive status
     * SFR.
     *
     * @param f -- the field to retrieve
     * @return the value of the bit.
     */
    protected long getReceiveField(UARTField f) {
        long val = sfrData.getMappedSFR(UARTField.UARTSFR.RCSTA).read();
        return sfrData.getFieldValue(UARTField.UARTSFR.RCSTA, f, val);
    }

    /**
     * Sets the value of a field, v, for a bit in the receive status SFR.
     *
     * @param f -- the field to set.
     * @param v -- the value to store.
     */
    protected void setReceiveField(UARTField f, long v) {
        long val;

        val = sfrData.getMappedSFR(UARTField.UARTSFR.RCSTA).read();
        val = sfrData.setFieldValue(UARTField.UARTSFR.RCSTA, f, val, v);
        // internalWrite is raised around the write so the SFR observer can tell this write came
        // from the peripheral and skip reconfiguration; it must be cleared afterwards or user
        // writes would be ignored.
        internalWrite = true;
        sfrData.getMappedSFR(UARTField.UARTSFR.RCSTA).privilegedWrite(val);
        internalWrite = false;
    }

    /**
     * Returns the value of a field, v, for a bit in the transmit status SFR.
     *
     * @param f -- the field to get.
     * @return the field value
     */
    protected long getTransmitField(UARTField f) {
        long val = sfrData.getMappedSFR(UARTField.UARTSFR.TXSTA).read();
        return sfrData.getFieldValue(UARTField.UARTSFR.TXSTA, f, val);
    }

    /**
     * Sets the value of a field, v, for a bit in the transmit status SFR.
     *
     * @param f -- the field to set.
     * @param v -- the value to store.
     */
    protected void setTransmitField(UARTField f, long v) {
        long val;

        val = sfrData.getMappedSFR(UARTField.UARTSFR.TXSTA).read();
        val = sfrData.setFieldValue(UARTField.UARTSFR.TXSTA, f, val, v);
        // Same guard as setReceiveField: keeps the observer from treating this write as a user
        // change.
        internalWrite = true;
        sfrData.getMappedSFR(UARTField.UARTSFR.TXSTA).privilegedWrite(val);
        internalWrite = false;
    }

    /**
     * Sets the value of a field, v, for a bit in the interrupt flag status SFR.
     *
     * @param f -- the field to set.
     * @param v -- the value to store.
     */
    protected void setPIRField(UARTField f, long v) {
        // The PIR register is located through TXIF, so this assumes every PIR field handled here
        // shares the register that holds TXIF.
        long pirVal = sfrData.getFieldSFR(UARTField.TXIF).read();
        pirVal = sfrData.setFieldValue(UARTField.UARTSFR.PIR, f, pirVal, v);
        sfrData.getFieldSFR(UARTField.TXIF).privilegedWrite(pirVal);
    }

    /**
     * Sets a baud field value.
     *
     * @param f -- the field and peripheral to set.
     * @param v -- the value to store.
     */
    protected void setBaudField(UARTField f, long v) {
        long val;

        // Silently does nothing on devices whose BAUDCON lacks the field, or that have no BAUDCON.
        if (sfrData.isFieldAvailable(UARTField.UARTSFR.BAUDCON, f)) {
            val = sfrData.getMappedSFR(UARTField.UARTSFR.BAUDCON).read();
            val = sfrData.setFieldValue(UARTField.UARTSFR.BAUDCON, f, val, v);
            sfrData.getMappedSFR(UARTField.UARTSFR.BAUDCON).privilegedWrite(val);
        }
    }

    /**
     * Gets a field value.
     *
     * @param f -- the field and SFR to target
     * @return the field value or 0 if not found.
     */
    protected long getBaudField(UARTField f) {
        long val;

        // Returns 0 for a missing field, so optional BAUDCON bits read as cleared.
        if (sfrData.isFieldAvailable(UARTField.UARTSFR.BAUDCON, f)) {
            val = sfrData.getMappedSFR(UARTField.UARTSFR.BAUDCON).read();
            return sfrData.getFieldValue(UARTField.UARTSFR.BAUDCON, f, val);
        } else {
            return 0;
        }
    }

    protected MessageHandler warningHandler = null;
}
