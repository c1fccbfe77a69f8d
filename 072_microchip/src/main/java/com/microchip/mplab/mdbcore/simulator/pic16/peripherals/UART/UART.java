package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART;

import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.UARTSFR;

import java.util.Map;

import org.openide.util.Lookup;

import static com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.BRG16;
import static com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART.UARTField.BRGH;

public abstract class UART extends PeripheralDefault {

    public UART(String name) {
        super(name);
    }

    /**
     * Performs initialization of UART Peripheral
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        String perArg = PD.getParam(0).getPattern();
        this.warningHandler = new MessageHandler(DS);
        this.sfrData = new PeripheralSFRData<UARTSFR, UARTField>(DS, PD, perArg, UARTSFR.class, UARTField.class, null);
    }

    protected boolean regIODisabled() {
        return this.regDisabled;
    }

    protected boolean regIOControlled() {
        return this.regControlled;
    }

    protected void setDisableRegIO(boolean b) {
        this.regDisabled = b;
    }

    protected void setControlRegIO(boolean b) {
        this.regControlled = b;
    }

    protected void notifyObservers() {
        for (Peripheral.PeripheralObserver po : observers) {
            po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
        }
    }

    protected long getDblBRG() {
        // SPBRGH supplies bits 8 to 15 above SPBRG; for example SPBRGH 0x01 with SPBRG 0x0A gives
        // 0x10A.
        return sfrData.getMappedSFR(UARTSFR.SPBRG).read() | sfrData.getMappedSFR(UARTSFR.SPBRGH).read() << 8;
    }

    protected long getBRG() {
        return sfrData.getMappedSFR(UARTSFR.SPBRG).read();
    }

    protected int computeCharRate(int bits) {

        // Compute the port character rate. This is the number of abstract processor
        // cycles
        // required to transmit or receive a character from the UART.
        // In this simulator it is the prescale times the BRG rate times the number of
        // bits
        // in the character. Prescale in 16 bit mode is 16, or 1 with BRGH;
        // otherwise 16, or 4 with BRGH.
        // Transmit Shift buffers the data and then sends it out at the correct baud
        // rate.
        int oscRate = 0;
        // In 16-bit mode the prescale is 16, or 1 when BRGH is set, and each character takes bits
        // bit times. With BRG 25, BRGH 0 and bits 10, that is 16 * 26 * 10 = 4160 ticks.
        if (m_enhanced && (getFieldValue(UARTSFR.BAUDCON, BRG16) > 0)) {
            oscRate = 16; // highspeed disabled
            oscRate = (getFieldValue(UARTSFR.TXSTA, BRGH) > 0) ? 1 : oscRate;
            charXRate = oscRate * (getDblBRG() + 1) * bits;
            // A break always lasts 14 bit times; it is only calculated in 16-bit mode, so in the
            // 8-bit branch it keeps its earlier value.
            this.breakCharTransmissionRate = oscRate * (getDblBRG() + 1) * 14;
        }
        else { // 8-bit baud rate generator
            // In 8-bit mode the prescale is 16, or 4 with BRGH, and there is no extra +8. With BRG
            // 25, BRGH 0 and bits 10, that gives 16 * 26 * 10 = 4160 ticks.
            oscRate = getFieldValue(UARTSFR.TXSTA, BRGH) == 0 ? 16 : 4;
            charXRate = oscRate * (getBRG() + 1) * bits;
        }
        return oscRate;
    }

    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }

    public abstract void enableExtCtrl(UARTPin p);

    public abstract void disableExtCtrl(UARTPin p);

    /**
     * This is a read-modify-write of the register holding field f, and the privileged write goes
     * around the normal write checks.
     */
    protected void setFieldValue(UARTSFR sfr, UARTField f, long val) {
        long sfrVal = sfrData.getFieldSFR(f).read();
        sfrVal = sfrData.setFieldValue(sfr, f, sfrVal, val);
        sfrData.getFieldSFR(f).privilegedWrite(sfrVal);
    }

    protected long getFieldValue(UARTSFR sfr, UARTField f) {
        long val = sfrData.getFieldSFR(f).read();
        return sfrData.getFieldValue(sfr, f, val);
    }

    // Begin Protected Members
    protected boolean m_enhanced = false; // Enhanced UART on/off flag (true is on, false is off)
    protected boolean highBaudRateSelect;
    protected long charXRate = 0;
    protected long bitXRate = 0;
    protected boolean regDisabled = false;
    protected boolean regControlled = false;
    protected long breakCharTransmissionRate = 0;
    protected long rateTimer = 0;
    protected boolean runInPowerSave = false;
    protected PeripheralSFRData<UARTSFR, UARTField> sfrData = null;
    MessageMediator simulatorOutputWindow = Lookup.getDefault().lookup(MessageMediator.class);
    protected Map<String, Pin> pins;
    protected Processor processor;
    protected boolean enhancedMode;
    protected boolean enable16BitBaud;
    protected boolean internalWrite = false;
    protected boolean peripheralActive = false;
    protected MessageHandler warningHandler = null;

    // End Protected Members
}
