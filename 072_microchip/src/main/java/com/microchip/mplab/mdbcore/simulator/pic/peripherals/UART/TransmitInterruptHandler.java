package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Controls the bits and interrupt behavior of the transmit side of the UART
 * module.
 * <p>
 * UXSTA.UTXISEL Settings:<ul>
 * <li>00 - Interrupt occurs on any transfer to the TSR
 * <li>01 - Interrupt occurs when the last transmission is done
 * <li>10 - Interrupt occurs on transfer to the TSR with the buffer empty
 * <li>11 - Reserved
 * </ul>
 */
public class TransmitInterruptHandler {

    /**
     * Narrows the choice set to be the same as the 'UXSTA:UTXISEL' bits
     * allowed transmit modes
     */
    public enum TransmitInterruptMode {
        RESERVED(0x3),
        TX_TO_TSR_AND_BUFFER_EMPTY(0x2),
        LAST_TX_DONE(0x1),
        ANY_TX_TO_TSR(0x0);
        private final int bitValue;

        private TransmitInterruptMode(int bitValue) {
            this.bitValue = bitValue;
        }

        public int bitValue() {
            return bitValue;
        }
    }
    private TransmitInterruptMode irqMode = TransmitInterruptMode.ANY_TX_TO_TSR;
    private boolean interruptConditionActive = false;
    private SFR sfrTXIF = null;
    private final PeripheralSFRData<UARTField.UARTSFR, UARTField> data;

    /**
     * Binds the handler with the needed data objects in the parent object context.
     */
    public TransmitInterruptHandler(PeripheralSFRData<UARTField.UARTSFR, UARTField> data, SFR sfrTXIF) {
        this.data = data;
        this.sfrTXIF = sfrTXIF;
    }

    public boolean isInterruptConditionActive() {
        return interruptConditionActive;
    }

    public boolean checkInterruptState(final int txCharCount, final int fifoSize, final boolean inactiveTransmit) {

        boolean needsInterrupt = false;

        // RESERVED never requests an interrupt and always clears the active condition.
        switch (irqMode) {
            case LAST_TX_DONE:
                needsInterrupt = inactiveTransmit && (txCharCount == 0);
                break;
            case TX_TO_TSR_AND_BUFFER_EMPTY:
                needsInterrupt = (txCharCount == 0);
                break;
            case ANY_TX_TO_TSR:
                // Any free FIFO slot counts, so with a size of 8 the condition holds for 0 to 7
                // queued characters.
                needsInterrupt = (txCharCount < fifoSize);
                break;
            default:
                break;
        }
        // Stored on every call, so the last check alone decides isInterruptConditionActive.
        this.interruptConditionActive = needsInterrupt;

        return needsInterrupt;
    }

    /**
     * Sets the interrupt flag if the interrupt state is true and the current
     * interrupt mode is one of the given modes.
     *
     * @param interruptState whether the interrupt should be raised
     * @param modeGates the mode(s) in which the interrupt may be forwarded
     */
    public void setInterruptWithModeGate(boolean interruptState, final TransmitInterruptMode... modeGates) {
        assert modeGates != null: "modeGates can't be null";
        // EnumSet.copyOf throws on an empty list, so at least one mode must be given.
        Set<TransmitInterruptMode> modes = EnumSet.copyOf(Arrays.asList(modeGates));
        
        if (!modes.contains(irqMode)) {
            return;
        }
        // A false state returns without clearing the flag; clearing is done only through
        // clearInterruptFlag.
        if (interruptState) {
            setInterruptFlag();
        }
    }

    /**
     * Sets the interrupt regardless of the transmitting state.
     */
    protected void setIntOnTransmit(boolean transmitting) {
        // The transmitting argument is not read.
        setInterruptFlag();
    }

    protected void clearInterruptFlag() {
        long ifsVal = sfrTXIF.read();
        ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS,
                UARTField.UXTXIF,
                ifsVal,
                0);
        // The write goes through the normal SFR write path, so any interceptors on the IFS
        // register see it.
        sfrTXIF.write(ifsVal);
    }

    protected void setInterruptFlag() {
        long ifsVal = sfrTXIF.read();
        ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS,
                UARTField.UXTXIF,
                ifsVal,
                1);
        sfrTXIF.write(ifsVal);
    }

    /**
     * Configures the interrupt mode from the UARTField.UTXISEL value.
     * When the field mask is a single bit at 0x8000, the value is shifted
     * to line up with the two-bit mode encoding.
     *
     * @param val the UTXISEL field value
     * @return a warning for the reserved mode, otherwise null
     */
    protected MessageHandler.WARNING configureInterrupt(long val) {

        // A single UTXISEL bit at 0x8000 can only give 0 or 1; shifting maps 1 to 2, which selects
        // TX_TO_TSR_AND_BUFFER_EMPTY, and 0 stays ANY_TX_TO_TSR.
        if (data.getMask(UARTField.UARTSFR.UXSTA, UARTField.UTXISEL) == (long) 0x8000) {
            val <<= 1;
        }

        // A value of 3 is replaced by mode 2 and reported to the caller as a warning.
        if (val == TransmitInterruptMode.RESERVED.bitValue()) {
            // normalize - set to value below so the bit value is in range
            irqMode = TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY;
            return MessageHandler.WARNING.UART_W003_TX_INVALIDINTERRUPTMODE;
        }

        if (val == TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY.bitValue()) {
            irqMode = TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY;
        } else if (val == TransmitInterruptMode.LAST_TX_DONE.bitValue()) {
            irqMode = TransmitInterruptMode.LAST_TX_DONE;
        } else {
            // Every value other than 1, 2 or 3, including 0 and out-of-range values, falls back to
            // ANY_TX_TO_TSR.
            irqMode = TransmitInterruptMode.ANY_TX_TO_TSR;
        }

        return null;
    }
}
