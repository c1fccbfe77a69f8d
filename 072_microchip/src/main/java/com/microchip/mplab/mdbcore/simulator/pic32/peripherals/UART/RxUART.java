package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjection;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjectionSet;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * this is the receive class for a UART.
 */
public class RxUART extends UART {

    public static final int FIFO_SIZE = 4;
    public static final int DATA_9BIT_MASK = 0x1FF;
    public static final int DATA_8BIT_MASK = 0xFF;
    private int[] inBuf;

    public enum InterruptMode {
        INTONTXFER,
        INTON3CHARS,
        INTONFULLBUF
    }

    public enum ReadMode {
        READDATA,
        READADD,
        VOID
    }

    public enum OperationalState {
        UPDATELOOPBACK,
        UPDATE,
        IDLEUPDATE
    }

    protected enum ReadRegisterMode {
        READ_BUFFER,
        READ_MEMORY
    }

    public RxUART(String name) {
        super(name);
    }

    @Override
    public void reset() {
        this.charXRate = 160L;  //8 bits + Start bit + 1 Stop bit * 16
        this.bitXRate = 16L;
        loopBack = false;
        dataAvailable = false;
        setRunInPowerSave(true);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        this.processor = DS.getProcessor();
        pins = new HashMap<>(UARTPin.values().length);

        try {
            for (UARTPin p : UARTPin.values()) {
                pins.put(p.key(), getPin(p.key()));
            }
            SFR sfrRXREG = data.getMappedSFR(UARTField.UARTSFR.RXREG);
            assert sfrRXREG != null; // done for findbugs flag
            sfrRXREG.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrRXREG.addObserver(readObserver, SFR.SFRObserver.SFRObserverType.READ);

            SCL scl = dataStore.getSCL();
            RegisterInjectionSet injectionSet = scl.getRegisterInjectionSet();
            this.rxRegInjection = injectionSet.getRegisterInjection(sfrRXREG.getName());
            this.rxListener = new UARTRxInjectionListener();
        } catch (AssertionError ae) {
            SimulatorException e = data.getFailInitException();
            throw new SimulatorException(e.getType(), e.getMessage());
        }
        this.inBuf = new int[FIFO_SIZE + 1];
        Arrays.fill(inBuf, 0);
        this.internalWrite = false;
        this.rxFIFOQueue = new char[FIFO_SIZE + 1];
    }

    protected class UARTRxInjectionListener implements RegisterInjection.RegisterInjectionListener {

        @Override
        public void notify(RegisterInjection.RegisterInjectionListener.RegisterInjectionEvent event) {
            processPacketInjection();
        }
    }

    protected void processPacketInjection() {
        int len = rxRegInjection.numberAvailableValues();
        StringBuilder s = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            s.append(Character.toChars((int) rxRegInjection.nextValue()));
        }
        this.loadRxPacket(s.toString(), len,
                data.getMappedSFR(UARTField.UARTSFR.RXREG).getName() + " INJECTION", true);
    }

    protected class UARTSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));
            if (event == SFREvent.SFR_READ && source == SFREventSource.INTERNAL) {
                switch (readRegMode) {
                    case READ_BUFFER:
                        if (generator.getName().equals(data.getMappedSFR(UARTField.UARTSFR.RXREG).getName())) {
                            //automatically drive the simulated UART every read of RXREG
                            writeRxReg(lastRxChar);
                            lastRxChar = getRxChar();
                        }
                        break;
                    case READ_MEMORY:
                        break;
                }
            }
        }
    }

    /**
     * Set or reset the loopback mode.
     *
     * @param b true sets loopback; false resets it
     */
    public void setLoopBack(boolean b) {
        if (b) {
            rxStimulusBuffer = new int[2];
            stimBufferPos = 0;
            savedState = OperationalState.UPDATELOOPBACK;
            currentState = OperationalState.UPDATELOOPBACK;
            loopBack = true;
        } else {
            savedState = OperationalState.UPDATE;
            currentState = OperationalState.UPDATE;
            if (loopBack) {
                rxStimulusBuffer = null;
                stimBufferPos = 0;
                loopBack = false;
            }
        }
    }

    /**
     * Provides for sleep mode. If the mode is true, certain functions will
     * be halted in sleep mode. If it is false, those functions will continue
     * to be enabled while sleeping.
     *
     * @param mode true or false
     */
    public void setRunInPowerSave(boolean mode) {
        runInPowerSave = mode;
    }

    /**
     * Enable UART reception, if possible.
     *
     * @return true if data is in buffer
     */
    public boolean enableRx() {
        this.readRegMode = ReadRegisterMode.READ_BUFFER;
        if(this.rxRegInjection.numberAvailableValues() > 0) {
            processPacketInjection();
        }
        this.rxRegInjection.attach(this.rxListener);
        boolean valid = false;
        if (rxStimulusBuffer != null) {
            if (!loopBack && dataAvailable) {  //no need to do this for a loopback
                this.setActiveState();
                long uxstaVal = readUXSTA();
                uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 0L);
                writeUXSTA(uxstaVal);
            }
            valid = true;
        }
        return valid;
    }

    /**
     * Disable the UART receiver.
     */
    public void disableRx() {
        this.readRegMode = ReadRegisterMode.READ_MEMORY;
        this.removeFromActiveList();
        this.clearRx();
    }

    /**
     * This routine determines the mode of character reception and sets the
     * data mask, read mode and interrupt mode appropriately.
     *
     * @param addenValue a byte value gotten from the uxmode
     */
    public void setRead8Or9BitMode(byte addenValue) {
        this.dataBitsMask = DATA_9BIT_MASK;
        if (addenValue > 0) {
            irqMode = InterruptMode.INTONTXFER;
            readMode = ReadMode.READADD;
        } else {
            readMode = ReadMode.READDATA;
            setIntType();  // just the normal 8-bit mode
        }
    }

    public void setRead8BitMode() {
        this.dataBitsMask = DATA_8BIT_MASK;
        readMode = ReadMode.READDATA;
        setIntType();
    }

    /**
     * Clear the receive FIFO queue. This is done only if character
     * reception is suspended
     */
    public void clearRx() { // clear the receive fifo queue.
        //this happens only when a reception is suspended.
        rxIn = 0;
        rxOut = 0;
        rxChars = 0;
        data.getMappedSFR(UARTField.UARTSFR.RXREG).writeWithoutNotify(0L);  //unmodifiable SFR needs to bypass observer
        rsrFull = false;
        Arrays.fill(rxFIFOQueue, '\u0000');
        long uxstaVal = readUXSTA();
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, uxstaVal, 0L);
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.PERR, uxstaVal, 0L);
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.FERR, uxstaVal, 0L);
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA, uxstaVal, 0L);
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 1L);
        writeUXSTA(uxstaVal);
    }

    /**
     * Load a packet into the UART receive buffer for reception.
     *
     * @param buffer a String of data to be loaded
     * @param numWords number of valid words in the String
     * @param signalName name of the associated signal calling this
     * @param overWrite overwrite existing data and start anew
     * @return true if data is loaded
     */
    public boolean loadRxPacket(String buffer, int numWords, String signalName, boolean overWrite) {
        boolean enable = false;
        dataAvailable = true;
        if (rxStimulusBuffer == null) { //initialization
            this.nRxStimulusBuffer = numWords;
            rxStimulusBuffer = new int[numWords];
            stimBufferPos = 0;
            this.inBufPos = 0;
            Arrays.fill(rxStimulusBuffer, 0);
            System.arraycopy(buffer.chars().toArray(), 0, rxStimulusBuffer, 0, numWords);
        } else if (overWrite) {
            this.nRxStimulusBuffer = numWords;
            rxStimulusBuffer = null;
            this.inBuf = null;
            this.inBufPos = 0;
            stimBufferPos = 0;
            this.rxStimulusBuffer = new int[numWords];
            System.arraycopy(buffer.chars().toArray(), 0, rxStimulusBuffer, 0, numWords);
        } else { //appending
            int nRemainChar = this.nRxStimulusBuffer - (this.inBufPos - stimBufferPos);
            this.nRxStimulusBuffer = nRemainChar + numWords;
            int[] tmpBuffer = new int[this.nRxStimulusBuffer];
            Arrays.fill(tmpBuffer, 0);
            System.arraycopy(inBuf, inBufPos, tmpBuffer, 0, nRemainChar);
            System.arraycopy(buffer.chars().toArray(), 0, tmpBuffer, nRemainChar, numWords);
            rxStimulusBuffer = tmpBuffer;
            stimBufferPos = 0;
            this.inBufPos = 0;
            this.inBuf = null;
        }
        if (nRxStimulusBuffer > 0) {
            enable = true;
            inBuf = rxStimulusBuffer;
            inBufPos = stimBufferPos;
            dataAvailable = true;  // set the data available flag
            this.setActiveState();
            if (data.getFieldValue(UARTField.UARTSFR.UXMODE, UARTField.UARTEN,
                    data.getStoredValue(UARTField.UARTSFR.UXMODE)) > 0) {
                long uxstaVal = readUXSTA();
                uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 0L);
                writeUXSTA(uxstaVal);
            }
        } else {
            dataAvailable = false;
            rxStimulusBuffer = null;
        }
        return enable;
    }

    /**
     * Read the UARTxBRG.
     * @return long with the brg value
     */
    @Override
    protected long getBaudReg() {
        return data.getStoredValue(UARTField.UARTSFR.UXBRG);
    }

    /**
     * Get a character from the receive FIFO queue and manage the queue
     * accordingly. There is anticipated readout problems if the processor
     * incorrectly programmed.
     */
    public int getRxChar() { // retrieve a character from the fifo.
        int val = rxFIFOQueue[rxOut];

        if (rxChars == 0) {
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W004_RX_EMPTY_QUEUE);  // should never get here
        } else if (--rxChars > 0) {
            if (rsrFull) {
                rxFIFOQueue[rxIn++] = rxFIFOQueue[FIFO_SIZE];
                if (rxIn >= FIFO_SIZE) rxIn = 0;
                rxChars++;
                rsrFull = false;
            }
            if (++rxOut >= FIFO_SIZE) rxOut = 0;
        } else {
            // FIFO empty so reset flag
            long uxstaVal = readUXSTA();
            uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA, uxstaVal, 0L);
            writeUXSTA(uxstaVal);
        }
        return val;
    }

    /**
     * Set the state to idle.
     */
    public void setIdleState() {
        this.currentState = OperationalState.IDLEUPDATE;
    }

    /**
     * Set the state to active.
     */
    public void setActiveState() {
        this.rxTime = 0;
        currentState = this.savedState;
        this.addToActiveList();
    }

    /**
     * This is the update routine for normal receipt of characters. A dataBuffer
     * is transferred from the Ux Shift Register (simulated) into the RSR.
     * the receipt of data is
     * at the baud rate. The charXRate has been set for that.
     */
    public void rxUpdate() {
        rxTime = rxTime + 1;
        if (rxTime < charXRate) return;
        rxTime = 0;

        //Good.  Here only if time is up.
        long uxstaCopy = readUXSTA();
        long uxstaVal = uxstaCopy;
        if (data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, readUXSTA()) == 0) {
            if (rxChars < FIFO_SIZE) { // FIFO not full yet.  Continue normal operation.
                if (receive()) {
                    this.setInterrupt();
                    uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA, readUXSTA(), 1L);
                } else if (readMode == ReadMode.VOID) updateStimBuffer();  // readAdd has moved past a skipped word
            } else { // FIFO is full
                int rxPlaceHolder = rxIn;
                rxIn = FIFO_SIZE;
                if (receive()) {
                    rxChars--;   // the char in the RSR is not queued yet
                    rsrFull = true;
                    uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, readUXSTA(), 1L);
                }
                rxIn = rxPlaceHolder;
            }
            if ((uxstaVal ^ uxstaCopy) > 0) {
                writeUXSTA(uxstaVal);
            }
        }
    }

    @Override
    public void update() {
        switch (currentState) {
            case UPDATELOOPBACK:
                updateLoopback();
                break;
            case UPDATE:
                rxUpdate();
                break;
            case IDLEUPDATE:
                idleUpdate();
                break;
        }
    }

    /**
     * When a loopback is active, a dataBuffer is transferred directly from
     * the UxTx register to UxRx register for each baud rate period.
     */
    public void updateLoopback() { // the receiving (Rx) function

        rxTime = rxTime + 1;
        if (rxTime < charXRate) return;
        //Good.  Here only if time is up.
        rxTime = 0;
        long uxstaCopy = readUXSTA();
        long uxstaVal = uxstaCopy;
        if (data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, readUXSTA()) == 0) {
            inBuf = rxStimulusBuffer;
            inBufPos = stimBufferPos;
            if (rxChars < FIFO_SIZE) { // FIFO not full yet.  Continue normal operation.
                if (receive()) {
                    this.setInterrupt();
                    uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA, readUXSTA(), 1L);
                }
            } else {
                int rxPtr = rxIn;
                rxIn = FIFO_SIZE;
                if (receive()) {
                    rxChars--;   //for loopback where the buffer == 0
                    rsrFull = true;
                    uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, readUXSTA(), 1L);
                }
                rxIn = rxPtr;
            }
        }
        if ((uxstaVal ^ uxstaCopy) > 0) {
            writeUXSTA(uxstaVal);
        }
        setIdleState();  // this is a loopback  special operation
    }

    /**
     * After the prescribed delay, a dataBuffer has been received. Here the
     * dataBuffer is processed and acted on according to the readmode selected
     * by the uxmode.
     * @return true if at least one character
     */
    public boolean receive() {
        switch (readMode) {
            case READADD:
                return readAdd();
            case READDATA:
                return readData();
            case VOID:
                return false;
        }
        return false;
    }

    /**
     * This update routine handles the idle period when the receive registers
     * are temporarily full with a byte ready to go to the output buffer (U1RX)
     * and a byte in the receive shift register so the shift state machine
     * is stuck until the processor accesses U1RX.
     */
    public void idleUpdate() {
        rxTime = rxTime + 1;
        if (rxTime < bitXRate) return;
        rxTime = 0;
        long uxstaVal = readUXSTA();
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 1L);
        writeUXSTA(uxstaVal);
        currentState = savedState;  // resume operation;
        removeFromActiveList();
    }

    /**
     * Place a word (could be a character) in the input buffer for transmission at the
     * next update baud rate.
     *
     * this is an automatic loaded input
     * @param value the character to be transmitted into the UART
     */
    public void putRxSR(int value) {
        rxStimulusBuffer[stimBufferPos] = value; //place dataBuffer here
        this.setActiveState();
        long uxstaVal = readUXSTA();
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 0L);
        writeUXSTA(uxstaVal);
        dataAvailable = false;  // that's all that comes in here for testing
    }

    /**
     * Initialize the charXRate for a transmission
     * @param bits 7, 8, or 9 bits wide
     * @return the char transmission rate
     */
    @Override
    protected int computeCharRate(int bits) {
        int factor = super.computeCharRate(bits);
        this.bitXRate = factor * (getBaudReg() + 1);  // for idle update
        return factor;
    }

    /**
     * Initialize interrupt actions.
     */
    public void setInterrupt() {
        switch (irqMode) {
            case INTON3CHARS:
                this.setIntOn3Chars();
                break;
            case INTONFULLBUF:
                this.setIntOnFullBuf();
                break;
            case INTONTXFER:
                this.setIntOnTxfer();
                break;
        }
    }

    /**
     * Selects the receive interrupt mode from the URXISEL field.
     */
    public void setIntType() {
        int intrptVal = (int) data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXISEL, readUXSTA());

        switch (intrptVal) {
            case 2:
                this.irqMode = InterruptMode.INTON3CHARS;
                break;
            case 3:
                this.irqMode = InterruptMode.INTONFULLBUF;
                break;
            default:
                this.irqMode = InterruptMode.INTONTXFER;
                break;
        }
    }

    /**
     * This deals with data input during reception into the U1RXREG.
     *
     * @return true if buffer accepted
     */
    public boolean readData() {

        readStimBuffer();
        updateStimBuffer();
        return true;

    }

    /**
     * Writes the receive register, controlling against stray writes to the
     * mapped SFR that should only be read.
     * @param val the value to write
     */
    private void writeRxReg(long val) {
        this.lastRxChar = val;
        data.getMappedSFR(UARTField.UARTSFR.RXREG).privilegedWrite(val);
    }

    /**
     * Read the character string buffer at the current IN position. This may
     * be only a single character. If the IN position is 0, the character is
     * returned directly; if it is greater than zero, the buffer is progressively
     * filled up to the latest position. Note that this function ignores the
     * state of the 9th bit.
     */
    public void readStimBuffer() {
        MPLABLogger.mplog.log(Level.INFO, "inBufPos: {0}", Integer.toString(inBufPos));
        rxFIFOQueue[rxIn] = (char) (inBuf[inBufPos] & dataBitsMask);  // fill FIFO queue
        if (rxChars == 0) writeRxReg(rxFIFOQueue[rxIn]);  // immediately into shift register
        else {
            rxIn++;
        }
        if (rxIn >= FIFO_SIZE) rxIn = 0;  // keep it cycling
        rxChars++;
    }

    /**
     * Set any flags appropriately when the stimulus buffer character is sent,
     * or the end has been reached.
     */
    public void updateStimBuffer() {
        if (++inBufPos >= nRxStimulusBuffer) { // has the input buffer been read?
            if (!loopBack) {
                inBuf = null;
                this.rxStimulusBuffer = null;
                inBufPos = 0;
                stimBufferPos = 0;
            }
            dataAvailable = false;
            this.setIdleState(); //done
        }
    }

    public boolean readVoid() {
        return false;
    }

    /**
     * Set an interrupt when there are 3 characters in the receive buffer.
     */
    public void setIntOn3Chars() {
        if (rxChars >= 3) {
            long ifsVal = sfrIFS.read();
            ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS, UARTField.UXRXIF, ifsVal, 1L);
            internalWrite = true;
            sfrIFS.write(ifsVal);
            internalWrite = false;
        }
    }

    /**
     * Interrupt when the buffer is full.
     */
    public void setIntOnFullBuf() {
        if (rxChars == FIFO_SIZE) {
            long ifsVal = sfrIFS.read();
            ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS, UARTField.UXRXIF, ifsVal, 1L);
            internalWrite = true;
            sfrIFS.write(ifsVal);
            internalWrite = false;
        }
    }

    /**
     * Set an interrupt after each byte is received.
     */
    public void setIntOnTxfer() {
        long ifsVal = sfrIFS.read();
        ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS, UARTField.UXRXIF, ifsVal, 1L);
        internalWrite = true;
        sfrIFS.write(ifsVal);
        internalWrite = false;
    }

    /**
     * Halts activity while in sleep.
     */
    public void sleep() {
        setRunInPowerSave(false);
    }

    /**
     * Restores receipt of bytes.
     */
    public void wakeup() {
        if (data.getFieldValue(UARTField.UARTSFR.UXMODE, UARTField.USIDL,
                data.getStoredValue(UARTField.UARTSFR.UXMODE)) > 0) { // USIDL active
            setRunInPowerSave(false);
        } else setRunInPowerSave(true);
    }

    /**
     * This is invoked when the 9 bit mode is on.  Set a reading and flag if
     * the 9th bit is set, then store it locally in a fifo queue and display
     * the 8 bits in the U1RXB.
     */
    protected boolean readAdd() {
        boolean read = false;
        if ((inBuf[inBufPos] & 0x100) > 0) {  // top bit set  means greater than 0
            readStimBuffer();
            read = true; // loads and displays the char
        }
        updateStimBuffer();
        return read;
    }


    private int nRxStimulusBuffer = 0;
    private int rxStimulusBuffer[];
    private char rxFIFOQueue[];  // this and the rsr are the receive fifo queue
    private int rxIn = 0; // fifo queue in and out limit (circular buffer)
    private int rxOut = 0;
    private char dataBitsMask = '\0';
    private int rxChars = 0;
    private long rxTime = 0;  // to update character times
    private boolean loopBack = false;
    private boolean dataAvailable = false;  // flag to show whether stimulus data is available
    private boolean rsrFull = false;
    private int inBufPos = 0;
    private int stimBufferPos = 0;
    private UARTSFRObserver controlObserver = new UARTSFRObserver();
    private UARTSFRObserver readObserver = new UARTSFRObserver();

    private InterruptMode irqMode = InterruptMode.INTONTXFER;
    private ReadMode readMode = ReadMode.READDATA;
    private OperationalState currentState = OperationalState.UPDATE;
    private OperationalState savedState = OperationalState.UPDATE;
    private RegisterInjection.RegisterInjectionListener rxListener;
    private RegisterInjection rxRegInjection;
    private long lastRxChar;
    private RxUART.ReadRegisterMode readRegMode;
}
