package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjection;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjectionSet;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

public class RxUART extends UART {


    private HashMap<String, Pin> pins;
    /**
     * Creates a new instance of RxUART
     *
     * @param name
     */
    public RxUART(String name) {
        super(name);
    }

    public static final int FIFO_SIZE = 4;
    public static final int DATA_9BIT_MASK = 511;
    public static final int DATA_8BIT_MASK = 255;


    @Override
    public void reset() {
        charXRate = 160L;
        bitXRate = 16L;
        loopBack = false;
        dataAvailable = false;
        setRunInPowerSave(true);


    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        processor = DS.getProcessor();

        pins = new HashMap<>(UARTPin.values().length);

        try {
            for (UARTPin p : UARTPin.values()) {
                pins.put(p.key(), getPin(p.key()));
            }

            SFR sfrRXREG = data.getMappedSFR(UARTField.UARTSFR.RXREG);
            assert (sfrRXREG != null);

            sfrRXREG.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrRXREG.addObserver(readObserver, SFR.SFRObserver.SFRObserverType.READ);


            //setup Injection data points
            SCL scl = dataStore.getSCL();
            RegisterInjectionSet injectionSet = scl.getRegisterInjectionSet();
            rxRegInjection = injectionSet.getRegisterInjection(sfrRXREG.getName());
            rxListener = new UARTRxInjectionListener();


        } catch (AssertionError ae) {
            SimulatorException e = data.getFailInitException();
            throw new SimulatorException(e.getType(), e.getMessage());
        }
        // Holds FIFO_SIZE + 1 words, matching the queue plus the RSR.
        inBuf = new int[5];
        Arrays.fill(inBuf, 0);
        internalWrite = false;
        // FIFO_SIZE slots form the ring queue; the one extra slot at index FIFO_SIZE is the RSR
        // used when the queue is full.
        rxFIFOQueue = new char[FIFO_SIZE + 1];  //extra space for use as RSR

    }

    protected class UARTRxInjectionListener implements RegisterInjection.RegisterInjectionListener {
        @Override
        public void notify(RegisterInjection.RegisterInjectionListener.RegisterInjectionEvent event) {
            //there is data to process
            processPacketInjection();
        }
    }

    protected void processPacketInjection() {
        int len = rxRegInjection.numberAvailableValues();
        StringBuilder s=new StringBuilder(len);
        for (int i=0; i<len; i++){
            // Each injected value is turned back into chars so the packet can go through the same
            // string path as other stimulus.
            s.append(Character.toChars((int)rxRegInjection.nextValue()));
        }
        // Injected data always replaces any stimulus still pending, because overWrite is true.
        loadRxPacket(s.toString(),
                len,
                data.getMappedSFR(UARTField.UARTSFR.RXREG).getName() + " INJECTION",
                true);
    }

    protected class UARTSFRObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event,
                           SFR.SFRObserver.SFREventSource source) {

            MPLABLogger.mplog.fine(UART.peripheralObserverNotice(RxUART.this.name, generator.getName(),
                    event.name()));

            //UXRXREG
            if (event == SFR.SFRObserver.SFREvent.SFR_READ &&
                    generator.getName().equals(data.getMappedSFR(UARTField.UARTSFR.RXREG).getName())) {
                // A program read of RXREG pops the next char from the queue and writes it into
                // RXREG, so each read moves the queue forward by one.
                generator.privilegedWrite(getRxChar());
            }
        }
    }
    /**
     * <p>
     * sets enables the loopback mode.
     * <p>
     * Loopback mode should be entered before data is loaded into the rxBuffer
     *
     * @param b
     */
    public void setLoopBack(boolean b) {
        if (b) {
            // Loopback uses a fixed 2-word buffer that putRxSR writes into; it stays allocated at
            // the end of data because updateStimBuffer only frees it outside loopback.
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

    public void setRunInPowerSave(boolean b) {
        runInPowerSave = b;
    }

    /**
     * Enables rx if data is available.
     * processes pending injected data and attaches the injection listener
     * add itself to activePerphList
     *
     * @return true if Rx mode enabled
     */
    public boolean enableRx() {
        // Values injected before rx was enabled are loaded first so they are not lost once the
        // listener is attached.
        if (rxRegInjection.numberAvailableValues() > 0) {
            processPacketInjection();
        }
        rxRegInjection.attach(rxListener);

        boolean valid = false;

        // Rx is reported as enabled only when a stimulus buffer exists; in loopback mode it always
        // does, since setLoopBack allocates one.
        if (rxStimulusBuffer != null) {
            if (!loopBack && dataAvailable) {
                setActiveState();

                internalWrite = true;
                data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE,
                        data.getStoredValue(UARTField.UARTSFR.UXSTA), 0));
                sfrUXSTA.privilegedWrite(data.getStoredValue(UARTField.UARTSFR.UXSTA));
                internalWrite = false;
            }
            valid = true;
        }
        return valid;
    }

    /**
     * disable Rx mode
     * remove itself from the activePeriphList
     */
    public void disableRx() {

        removeFromActiveList();
        clearRx();
    }

    /**
     * sets the read mode for 8 or 9 bit data.
     *
     * @param addenValue if > 0 readADD should be called.
     */
    public void setRead8Or9BitMode(byte addenValue) {

        // 9-bit data keeps bit 8, which readAdd tests to tell an address word from data.
        dataBitsMask = DATA_9BIT_MASK;
        if (addenValue > 0) {
            // In address mode every accepted address word raises the interrupt, whatever URXISEL
            // selects.
            irqMode = InterruptMode.INTONTXFER;
            readMode = ReadMode.READADD;
        } else {
            readMode = ReadMode.READDATA;
            setIntType();
        }
    }

    /**
     * set Read mode to read in 8bit data
     */
    public void setRead8BitMode() {

        dataBitsMask = DATA_8BIT_MASK;
        readMode = ReadMode.READDATA;
        setIntType();
    }
    /**
     * reset the regs used in Rx mode
     * sets URXDA to 0
     * sets rxChar to 0
     */
    public void clearRx() {
        rxIn = 0;
        rxOut = 0;
        rxChars = 0;
        data.getMappedSFR(UARTField.UARTSFR.RXREG).writeWithoutNotify(0);
        rsrFull = false;
        Arrays.fill(rxFIFOQueue, '\0'); //clear the Queue

        data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, data.getStoredValue(UARTField.UARTSFR.UXSTA), 0l));
        data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.PERR, data.getStoredValue(UARTField.UARTSFR.UXSTA), 0l));
        data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.FERR,  data.getStoredValue(UARTField.UARTSFR.UXSTA), 0l));
        data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA, data.getStoredValue(UARTField.UARTSFR.UXSTA), 0l));
        data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, data.getStoredValue(UARTField.UARTSFR.UXSTA), 1l));

        internalWrite = true;
        sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTField.UARTSFR.UXSTA));
        internalWrite = false;
    }


    private void copyStringToIntArray(String buffer, int startPosSrc, int[] destination, int startPosDest, int numWords) {

        char[] bufArray = buffer.toCharArray();
        for (int i = 0, j = startPosSrc, k = startPosDest; i < numWords; i++, k++, j++) {
            destination[k] = bufArray[j];
        }
    }

    /**
     * load a packet of data into the Rx simulation buffer
     *
     * @param buffer     String containing packet data
     * @param numWords   int number of words to load from buffer
     * @param signalName String containing Signal name from which the data is read
     * @param overWrite  boolean, will cause the buffer to be overwritten
     * @return boolean true if data loaded
     */

    public boolean loadRxPacket(String buffer, int numWords, String signalName,
                                boolean overWrite) {
        boolean enable = false;
        dataAvailable = true;
        this.signalName = signalName;
        // First load: the words are copied from position 0 and reading starts at the beginning.
        if (rxStimulusBuffer == null) {    //allocate space and load the buffer
            nRxStimulusBuffer = numWords;
            rxStimulusBuffer = new int[numWords];
            stimBufferPos = 0;
            inBufPos = 0;
            Arrays.fill(rxStimulusBuffer, 0);
            copyStringToIntArray(buffer, 0, rxStimulusBuffer, 0, numWords);
        } else if (overWrite) { //dump old buffer and load new one
            nRxStimulusBuffer = numWords;
            rxStimulusBuffer = null;
            inBuf = null;
            inBufPos = 0;
            stimBufferPos = 0;
            rxStimulusBuffer = new int[numWords];
            copyStringToIntArray(buffer, 0, rxStimulusBuffer, 0, numWords);
        } else {      //ADD words to existing buffer

            // Chars not yet consumed are counted from inBufPos, so they are copied from inBuf
            // rather than rxStimulusBuffer. Example: 10 words loaded, inBufPos 4, stimBufferPos 0
            // leaves 10 - 4 = 6, and adding 3 words gives a 9-word buffer.
            int nRemainChar = nRxStimulusBuffer - (inBufPos - stimBufferPos);
            nRxStimulusBuffer = nRemainChar + numWords;
            int[] tmpBuffer = new int[nRxStimulusBuffer];
            Arrays.fill(tmpBuffer, 0);

            // inBuf must still point at the old buffer here; this branch is only taken when
            // rxStimulusBuffer is not null.
            System.arraycopy(inBuf, inBufPos, tmpBuffer, 0, nRemainChar);

            copyStringToIntArray(buffer, 0, tmpBuffer, nRemainChar, numWords);

            rxStimulusBuffer = tmpBuffer;
            stimBufferPos = 0;
            inBufPos = 0;
            inBuf = null;
        }


        // A packet of zero words enables nothing; its empty buffer is released.
        if (nRxStimulusBuffer > 0) {
            enable = true;
            inBuf = rxStimulusBuffer;
            inBufPos = stimBufferPos;
            dataAvailable = true;
            setActiveState();
            // RIDLE is cleared only while UARTEN is set, marking a receive in progress.
            if (data.getFieldValue(UARTField.UARTSFR.UXMODE, UARTField.UARTEN, data.getStoredValue(UARTField.UARTSFR.UXMODE)) > 0) {
                internalWrite = true;
                data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE,
                        data.getStoredValue(UARTField.UARTSFR.UXSTA), 0));
                sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTField.UARTSFR.UXSTA));
                internalWrite = false;
            }
        } else {
            dataAvailable = false;
            rxStimulusBuffer = null;
        }
        return enable;
    }

    /**
     * @return the value of the baud rate register
     */
    @Override
    protected long getBaudReg() {
        return data.getStoredValue(UARTField.UARTSFR.UXBRG);
    }

    /**
     * reads the next char from the receive queue
     *
     * @return the data read from the queue
     */
    public int getRxChar() {
        // The value at rxOut is read before the empty check, so an empty queue still returns
        // whatever that slot holds, normally 0 after clearRx, along with a warning.
        int val = (int)rxFIFOQueue[rxOut];
        if (rxChars == 0) {
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W004_RX_EMPTY_QUEUE);
        } else {
            rxChars--;

            if (rxChars > 0) {
                if (rsrFull) {            //need to load the contents of rsr
                    // The queue was full, so the char held in the spare slot at index FIFO_SIZE
                    // moves into the slot just freed; rxChars is raised again because that char
                    // now counts as queued.
                    rxFIFOQueue[rxIn++] = rxFIFOQueue[FIFO_SIZE];
                    if (rxIn >= FIFO_SIZE) {
                        rxIn = 0;
                    }
                    rxChars++;
                    rsrFull = false;
                }
                rxOut++;
                if (rxOut >= FIFO_SIZE) {
                    rxOut = 0;
                }
            } else {                                //returning last value in queue
                // Handing out the last queued char clears URXDA so the program sees no data
                // pending.
                internalWrite = true;
                data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA, data.getStoredValue(UARTField.UARTSFR.UXSTA), 0));
                sfrUXSTA.privilegedWrite(data.getStoredValue(UARTField.UARTSFR.UXSTA));
                internalWrite = false;
            }
        }

        return val;
    }


    public void setIdleState() {

        currentState = OperationalState.IDLEUPDATE;

    }

    public void setActiveState() {
        rxTime = 0;
        currentState = savedState;
        addToActiveList();
    }


    /**
     * This method is repeatedly called; once every charXRate calls,
     * if the OERR flag is clear, data is read into the queue from the buffer.
     * if the queue is full the data goes into the RSR and the OERR flag is set.
     * the OERR flag stays set until it is reset by clearing the RX buffers, this is done using the clearRx method
     */
    public void rxUpdate() {

        // Work is done only once every charXRate calls, which models the time to shift in one
        // char; with the reset value 160 that is every 160th call.
        ++rxTime;
        if (rxTime >= charXRate) {
            rxTime = 0;
        } else {
            return;
        }
        long uxstaCopy = data.getStoredValue(UARTField.UARTSFR.UXSTA);

        // Once OERR is set nothing more is received until clearRx resets it; the stimulus position
        // does not advance meanwhile.
        if (data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, data.getStoredValue(UARTField.UARTSFR.UXSTA)) == 0) {
            if (rxChars < FIFO_SIZE) {    //space in the queue for the data!
                if (receive()) {
                    setInterrupt();
                    data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA,
                            data.getStoredValue(UARTField.UARTSFR.UXSTA), 1));
                } else if (readMode != ReadMode.READADD) {
                    // A receive that stores nothing (VOID) still moves past the word so the stream
                    // keeps going; address mode has already moved past a skipped data word.
                    updateStimBuffer();
                }
            } else {
                //no space in the buffer so data goes into
                //in the RSR shift register.
                //if new data is read before this data is flushed
                //           the buffer Overflow error is flagged

                int rxPlaceHolder = rxIn;
                // rxFIFOQueue holds FIFO_SIZE + 1 chars, so index FIFO_SIZE is in range and is the
                // RSR.
                rxIn = FIFO_SIZE;
                if (receive()) {
                    rxChars--;
                    rsrFull = true;
                    data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, data.getStoredValue(UARTField.UARTSFR.UXSTA), 1));
                }
                rxIn = rxPlaceHolder;
            }
            // The XOR is non-zero only when some UXSTA bit changed on this tick, so the SFR is
            // rewritten only then.
            if ((data.getStoredValue(UARTField.UARTSFR.UXSTA) ^ uxstaCopy) > 0) {
                internalWrite = true;
                sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTField.UARTSFR.UXSTA));
                internalWrite = false;
            }
        }

    }

    /**
     * the uart is in one of the following 3 states:
     * UPDATELOOPBACK- reads data in loopback mode, then goes idle
     * UPDATE- called every internal clock cycle until it reaches the rxTime, then reads data
     * IDLEUPDATE- increments rxtime until rxTime>=bitXRate
     */
    @Override
    public void update() {
        switch (currentState) {

            case UPDATELOOPBACK: {
                updateLoopback();
                break;
            }
            case UPDATE: {
                rxUpdate();
                break;
            }
            case IDLEUPDATE: {
                idleUpdate();
                break;
            }
            default:
                break;
        }
    }

    public void updateLoopback() {

        ++rxTime;
        if (rxTime >= charXRate) {
            rxTime = 0;
        } else {
            return;
        }
        long uxstaCopy = data.getStoredValue(UARTField.UARTSFR.UXSTA);
        if (data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, data.getStoredValue(UARTField.UARTSFR.UXSTA)) == 0) {
            // Loopback always reads from the start of the stimulus buffer, where putRxSR wrote the
            // char.
            inBuf = rxStimulusBuffer;
            inBufPos = stimBufferPos;

            if (rxChars < FIFO_SIZE) {    //space in the queue for the data!
                if (receive()) {
                    setInterrupt();
                    data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA,
                            data.getStoredValue(UARTField.UARTSFR.UXSTA), 1));
                }
            } else {
                //no space in the buffer so data goes into
                //in the RSR shift register.
                //if new data is read before this data is flushed
                //           the buffer Overflow error is flagged

                int rxPtr = rxIn;
                rxIn = FIFO_SIZE;
                if (receive()) {
                    // As in rxUpdate, the loopback path undoes the count added by readStimBuffer,
                    // so a char parked in the RSR is not counted as queued until getRxChar moves
                    // it in.
                    rxChars--;
                    rsrFull = true;
                    data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, data.getStoredValue(UARTField.UARTSFR.UXSTA), 1));

                }
                rxIn = rxPtr;
            }
        }

        if ((data.getStoredValue(UARTField.UARTSFR.UXSTA) ^ uxstaCopy) > 0) {
            internalWrite = true;
            sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTField.UARTSFR.UXSTA));
            internalWrite = false;
        }

        // Exactly one char is taken per loopback transfer, then the receiver goes idle until
        // putRxSR reactivates it.
        setIdleState();
    }

    public boolean receive() {
        switch (readMode) {

            case READADD:
                return readAdd();
            case READDATA:
                return readData();
            default:
                break;
            case VOID:
                return readVoid();
        }
        return false;
    }

    public void idleUpdate() {
        ++rxTime;
        // After bitXRate calls RIDLE is set again and the peripheral leaves the active list, so it
        // stops being updated until new data arrives.
        if (rxTime >= bitXRate) {
            rxTime = 0;
        } else {
            return;
        }
        data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, data.getStoredValue(UARTField.UARTSFR.UXSTA), 1l));
        internalWrite = true;
        sfrUXSTA.privilegedWriteWithoutNotify(data.getStoredValue(UARTField.UARTSFR.UXSTA));
        internalWrite = false;

        // Returning to savedState lets the next activation resume in UPDATE or UPDATELOOPBACK as
        // chosen by setLoopBack.
        currentState = savedState;
        removeFromActiveList();
    }


    public void putRxSR(int value) {
        // The value is written at stimBufferPos, which stays 0 in loopback, so each new char
        // replaces the previous one.
        rxStimulusBuffer[stimBufferPos] = value;
        setActiveState();
        data.setStoredValue(UARTField.UARTSFR.UXSTA, data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, sfrUXSTA.read(), 0));
        internalWrite = true;
        sfrUXSTA.privilegedWrite(data.getStoredValue(UARTField.UARTSFR.UXSTA));
        internalWrite = false;
        dataAvailable = false;
    }

    /**
     * @param bits - number of bits in UART transmission
     * @return BaudRatex mode factor
     */
    @Override
    protected int computeCharRate(int bits) {
        int factor = super.computeCharRate(bits);

        // bitXRate is the idle time in update calls: factor times (UXBRG + 1). Example: factor 16
        // with UXBRG 9 gives 160.
        bitXRate = factor * (getBaudReg() + 1);

        return factor;
    }

    /**
     * Function call when data is ready to be read from queue
     */
    public void setInterrupt() {
        switch (irqMode) {

            case INTON3CHARS: {
                setIntOn3Chars();
                break;
            }
            case INTONFULLBUF: {
                setIntOnFullBuf();
                break;
            }
            case INTONTXFER: {
                setIntOnTxfer();
                break;
            }
            default:
                break;

        }
    }

    public void setIntType() {

        // URXISEL 2 interrupts on 3 queued chars, 3 on a full queue; any other value interrupts on
        // every char.
        int intrptVal = (int) data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXISEL,
                data.getStoredValue(UARTField.UARTSFR.UXSTA));

        switch (intrptVal) {

            case 2:
                irqMode = InterruptMode.INTON3CHARS;
                break;
            case 3:
                irqMode = InterruptMode.INTONFULLBUF;
                break;
            default:
                irqMode = InterruptMode.INTONTXFER;
                break;
        }
    }

    public boolean readData() {
        readStimBuffer();
        updateStimBuffer();
        return true;
    }

    public void readStimBuffer() {
        MPLABLogger.mplog.log(Level.INFO,"inBufPos: {0}",Integer.toString(inBufPos));
        // The char is always stored at rxIn, but rxIn only advances when the queue was not empty:
        // the first char of an empty queue goes straight into RXREG and its slot is reused by the
        // next char.
        rxFIFOQueue[rxIn] = (char) (inBuf[inBufPos] & dataBitsMask);

        if (rxChars == 0) {
            // An empty queue means the program has no pending char, so this one is placed in RXREG
            // at once and a read of RXREG returns it without waiting.
            data.getMappedSFR(UARTField.UARTSFR.RXREG).privilegedWrite(rxFIFOQueue[rxIn]);
         } else //if we are not going into RXREG we will increment the rxIn for FIFO fill
            rxIn++;
        if (rxIn >= FIFO_SIZE) {
            rxIn = 0;
        }

        rxChars++;
    }

    public void updateStimBuffer() {
        // When the last word has been consumed the buffer is released, unless in loopback, and the
        // receiver goes idle.
        if (++inBufPos >= nRxStimulusBuffer) {
            if (!loopBack) {
                inBuf = null;
                rxStimulusBuffer = null;
                inBufPos = 0;
                stimBufferPos = 0;
            }
            dataAvailable = false;
            setIdleState();
        }
    }

    public boolean readVoid() {
        return (false);
    }

    public void setIntOn3Chars() {
        // The flag is raised on every received char while at least 3 are queued, not only on
        // reaching 3.
        if (rxChars >= 3) {
            long ifsVal = sfrIFS.read();
            ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS,UARTField.UXRXIF,ifsVal,1L);
            internalWrite = true;
            sfrIFS.write(ifsVal);
            internalWrite = false;
        }
    }

    public void setIntOnFullBuf() {
        if (rxChars == FIFO_SIZE) {
            long ifsVal = sfrIFS.read();
            ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS,UARTField.UXRXIF,ifsVal,1L);
            internalWrite = true;
            sfrIFS.write(ifsVal);
            internalWrite = false;
        }
    }

    public void setIntOnTxfer() {
        long ifsVal = sfrIFS.read();
        ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS,UARTField.UXRXIF,ifsVal,1L);
        internalWrite = true;
        sfrIFS.write(ifsVal);
        internalWrite = false;
    }

    public void sleep() {
        setRunInPowerSave(false);
    }

    public void wakeup() {
        // USIDL set means the receiver stops in idle mode; clear means it keeps running.
        if (data.getFieldValue(UARTField.UARTSFR.UXMODE, UARTField.USIDL, data.getStoredValue(UARTField.UARTSFR.UXMODE)) > 0) {
            setRunInPowerSave(false);
        } else {
            setRunInPowerSave(true);
        }
    }

    protected boolean readAdd() {
        boolean read = false;
        // Bit 8 marks an address word; words without it are skipped but the position still
        // advances.
        if ((inBuf[inBufPos] & 0x100) > 0) {
            readStimBuffer();
            read = true;
        }
        updateStimBuffer();
        return read;
    }
    /**
     * the name of the signal coming in to the port
     */
    protected String signalName = null;
    /**
     * A pointer to the input data buffer
     */
    protected int[] inBuf;
    /**
     * nRxStimulusBuffer can be a positive int value, minimum is 0
     * the size of the stimulus data buffer
     */
    protected int nRxStimulusBuffer = 0;
    /**
     * attached to the first address on the stimulus array
     */
    protected int[] rxStimulusBuffer;
    /**
     * the receive queue; the extra last position is used as a temporary place (RSR) to write data
     * when the queue is full.
     */
    protected char[] rxFIFOQueue;
    /**
     * each time a char is read into the queue rxIn must be incrementally updated
     */
    protected int rxIn = 0;
    /**
     * position of the next char to be read from the queue
     */
    protected int rxOut = 0;
    /**
     * <p>
     * the state at which the **peripheral** will generate interupts
     */
    protected int rxIRQMask = 0;
    /**
     * <p>
     * mask for bits 0-7 or 0-8
     */
    protected char dataBitsMask = 0;

    /**
     * Number of chars present in the input queue
     */
    protected int rxChars = 0;
    /**
     * rxTime is incremented on every update call
     */
    protected long rxTime = 0;

    protected boolean loopBack = false;
    /**
     * Stores a value that describes if there is data in the incoming data stream.
     * this is set by loadRxPacket.
     * after the data has been read this is cleared.
     */
    protected boolean dataAvailable = false;
    /**
     * true when the RSR holds a char that did not fit in the queue
     */
    protected boolean rsrFull = false;
    /**
     * position in the input data buffer (rxStimulusBuffer)
     */
    protected int inBufPos = 0;

    /**
     * position of the stimulus buffer
     */
    protected int stimBufferPos = 0;

    protected UARTPin extCtrlPin = null;
    private UARTSFRObserver controlObserver = new UARTSFRObserver();
    private UARTSFRObserver readObserver = new UARTSFRObserver();

    protected OperationalState currentState = OperationalState.UPDATE;
    protected OperationalState savedState = OperationalState.UPDATE;


    protected InterruptMode irqMode = InterruptMode.INTONTXFER;
    protected ReadMode readMode = ReadMode.READDATA;
    protected ReadMode receiveMode = ReadMode.READDATA;

    protected RegisterInjection.RegisterInjectionListener rxListener;
    protected RegisterInjection rxRegInjection;

    public enum InterruptMode {

        INTONTXFER,
        INTON3CHARS,
        INTONFULLBUF;
    }

    public enum ReadMode {

        READDATA,
        READADD,
        VOID
    }

    public enum OperationalState {

        UPDATELOOPBACK, UPDATE, IDLEUPDATE
    }
}
