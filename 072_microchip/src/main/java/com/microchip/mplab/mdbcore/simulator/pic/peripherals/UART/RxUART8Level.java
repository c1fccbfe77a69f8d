package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRInterceptorDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Receive side of the UART with an 8 level RxFIFO.
 * 
 * UXSTA.URXISEL bits:
 * 00 = Interrupt is set on any rx character
 * 01 = Interrupt is set when the RxFIFO is half full
 * 10 = Interrupt is set when the RxFIFO is three quarters full
 * 11 = Reserved
 */
public class RxUART8Level extends RxUART {

    /**
     * The thresholds in setIntOnHalfFull and setIntThreeQuarters are taken from this size, so 8
     * gives 4 and 6 characters.
     */
    private final static int FIFO_SIZE = 8;
    private SFR sfrRXIF;
    private SFRInterceptorDefault interruptIntercept = null;

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        interruptIntercept = new InterruptInterceptor();
        sfrRXIF = data.getFieldSFR(UARTField.UXRXIF);
        // The same object is both the write interceptor and a write observer, so a cleared flag
        // can be forced back and the stored IFS copy stays current.
        sfrRXIF.addInterceptor(interruptIntercept);
        sfrRXIF.addObserver((SFR.SFRObserver) interruptIntercept, SFR.SFRObserver.SFRObserverType.WRITE);
    }

    public RxUART8Level(String name) {
        super(name);
    }

    @Override
    protected int getFIFOSize() {
        return FIFO_SIZE;
    }

    @Override
    public void setIntType() {

        // set the initial state
        int intrptVal = (int) data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXISEL, readUXSTA());

        // Any value outside 0 to 3 leaves the current interrupt mode unchanged.
        switch (intrptVal) {
            case 0:
                setIrqMode(InterruptMode.INTONTXFER);
                break;
            case 1:
                setIrqMode(InterruptMode.INTONHALF);
                break;
            case 2:
                setIrqMode(InterruptMode.INTONTHREEQUARTERS);
                break;
            case 3:
                setIrqMode(InterruptMode.RESERVED);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setIntThreeQuarters() {

        // With 8 levels this fires at 6 or more characters; the flag is set while the condition
        // holds and only the condition is cleared below it.
        if (getRxChars() >= (getFIFOSize() - 2)) {
            long ifsVal = sfrRXIF.read();
            ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS,
                    UARTField.UXRXIF,
                    ifsVal,
                    1);
            setRxInterruptFlag(ifsVal);
            setInterruptCondition(true);
        } else {
            setInterruptCondition(false);
        }
    }

    @Override
    protected void setIntOnHalfFull() {
        // With 8 levels this fires at 4 or more characters.
        if (getRxChars() >= (getFIFOSize() - 4)) {
            long ifsVal = sfrRXIF.read();
            ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS,
                    UARTField.UXRXIF,
                    ifsVal,
                    1);
            setRxInterruptFlag(ifsVal);
            setInterruptCondition(true);
        } else {
            setInterruptCondition(false);
        }
    }

    @Override
    public void setIntOnTxfer() {
        // Any received character raises the flag; an empty FIFO only drops the condition and
        // leaves UXRXIF as it is.
        if (getRxChars() > 0) {
            long ifsVal = sfrRXIF.read();
            ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS,
                    UARTField.UXRXIF,
                    ifsVal,
                    1);
            setRxInterruptFlag(ifsVal);
            setInterruptCondition(true);
        } else {
            setInterruptCondition(false);
        }
    }

    /**
     * Keeps IFSx.UXRXIF set in the IFS SFR while the interrupt condition holds.
     * The SFRInterceptorDefault can only write to the SFR that it is attached to,
     * so the IFS is updated with a privileged write.
     * 
     * We only care about UARTField.UXRXIF here.
     * On a write, if the interrupt condition is true, and we are writing a zero
     * to UARTField.UXRXIF, we need to write a 1 to UARTField.UXRXIF field in IFS.
     */
    public class InterruptInterceptor extends SFRInterceptorDefault implements SFR.SFRObserver {

        /**
         * Set only around the privileged write below, so that write passes through instead of
         * being intercepted again.
         */
        private boolean internalWrite = false;

        @Override
        public boolean write(long newValue) {

            if (internalWrite) {
                return false;
            }
            
            // When the condition is false, the write goes ahead unchanged and software can clear
            // UXRXIF.
            if (isInterruptCondition()) {
                long prevVal = data.getStoredValue(UARTField.UARTSFR.IFS);
                long rxifValNew = data.getFieldValue(UARTField.UARTSFR.IFS, UARTField.UXRXIF, newValue);
                long rxifValPrev = data.getFieldValue(UARTField.UARTSFR.IFS, UARTField.UXRXIF, prevVal);
                // The flag is forced back only on a 1-to-0 change; writes that leave UXRXIF alone
                // or set it pass through.
                long rxifChanged = rxifValNew ^ rxifValPrev;
                if ((rxifChanged > 0) && (rxifValNew == 0)) {
                    // we are trying to clear it, and the interrupt is still true
                    long writeValue = data.setFieldValue(UARTField.UARTSFR.IFS,
                            UARTField.UXRXIF,
                            newValue,
                            1);
                    // guard against re-entering this interceptor during our own write
                    internalWrite = true;
                    data.getMappedSFR(UARTField.UARTSFR.IFS).privilegedWrite(writeValue);
                    internalWrite = false;

                    // Returning true reports the write as handled, because the privileged write
                    // already stored the value with UXRXIF kept at 1.
                    return true;
                }
            }
            return false;
        }

        /**
         * When the SFR has changed, takes a snapshot of the IFS and stores its
         * current value, so the previous value is known on the next write.
         */
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // The stored IFS value is what write compares against, so it must follow every change,
            // including the privileged one.
            if (SFREvent.SFR_CHANGED == event) {
                // take a snapshot if changed
                data.takeSnapshot(UARTField.UARTSFR.IFS);
                // update the data model SFR storage as well
                data.setStoredValue(UARTField.UARTSFR.IFS, generator.read());
            }
        }
    }
}
