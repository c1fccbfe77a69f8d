/*
 * Models a UART transmitter with an eight-entry FIFO on top of TxUART, and stops software from
 * clearing the transmit interrupt flag while the transmit interrupt condition is active. init
 * attaches one InterruptInterceptor to the IFS register as both a write interceptor and a write
 * observer. The interceptor replaces a blocked clear with a privileged write that keeps TXIF at 1.
 * The observer copies each IFS change into the stored value that the next write is compared
 * against. transitionToEnable checks the interrupt state once when the transmitter is enabled.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRInterceptorDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class TxUART8Level extends TxUART {

    private SFRInterceptorDefault interruptIntercept = null;

    public TxUART8Level(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD ) {
        super.init(DS, PD);
        interruptIntercept = new InterruptInterceptor();
        SFR ifs = data.getMappedSFR(UARTField.UARTSFR.IFS);
        ifs.addInterceptor(interruptIntercept);
        // The same object is registered twice so that the stored IFS value tracks every change
        // that write() later compares against.
        ifs.addObserver((SFR.SFRObserver)interruptIntercept, SFR.SFRObserver.SFRObserverType.WRITE);

    }

    @Override
    protected int getFIFOSize() {
        // The FIFO depth of eight that the parent class and the interrupt check use.
        return FIFO_SIZE;
    }

    @Override
    public void transitionToEnable() {
        // check the interrupt state once on enable
        boolean interruptState = getTxInterrupt().checkInterruptState(getTxChars(), getFIFOSize(), true);
        getTxInterrupt().setInterruptWithModeGate(interruptState,
                        TransmitInterruptHandler.TransmitInterruptMode.ANY_TX_TO_TSR,
                        TransmitInterruptHandler.TransmitInterruptMode.LAST_TX_DONE,
                        TransmitInterruptHandler.TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY);
    }

    boolean interruptConditionActive = false;

    public class InterruptInterceptor extends SFRInterceptorDefault implements SFR.SFRObserver {

        private boolean internalWrite = false;

        @Override
        public boolean write(long newValue) {

            // If the privileged write below comes back through this method, the flag makes it
            // return false at once.
            if(internalWrite) {
                return false;
            }

            if (getTxInterrupt().isInterruptConditionActive()) {

                long prevVal = data.getStoredValue(UARTField.UARTSFR.IFS);

                long txifValNew = data.getFieldValue(UARTField.UARTSFR.IFS, UARTField.UXTXIF, newValue);
                long txifValPrev = data.getFieldValue(UARTField.UARTSFR.IFS, UARTField.UXTXIF, prevVal);
                long txifChanged = (txifValNew ^ txifValPrev);
            
                // TXIF cannot be cleared while the interrupt condition is active
                if(txifChanged > 0 && txifValNew == 0) {
                    long writeValue = data.setFieldValue(UARTField.UARTSFR.IFS, UARTField.UXTXIF, newValue, 1);
                    // write value for IFS as privilege write to override the execute results
                    internalWrite = true;
                    data.getMappedSFR(UARTField.UARTSFR.IFS).privilegedWrite(writeValue);
                    internalWrite = false;
                    return true;
                }
            }
    
            return false;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if(SFR.SFRObserver.SFREvent.SFR_CHANGED == event) {
                // Snapshots the old IFS value, then stores what the register now reads.
                data.takeSnapshot(UARTField.UARTSFR.IFS);
                data.setStoredValue(UARTField.UARTSFR.IFS, generator.read());
            }
        }
    }

    private static final int FIFO_SIZE = 8;
}
