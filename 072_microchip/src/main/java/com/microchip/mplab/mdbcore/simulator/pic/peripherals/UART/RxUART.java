/*
 * Simulates the receive side of a UART: words from a stimulus buffer (filled by text packets,
 * register injection or loopback via putRxSR) are shifted in once per character period and queued
 * in a four-entry FIFO that the program reads through RXREG. update() is called every tick and
 * dispatches on currentState to rxUpdate, updateLoopback or idleUpdate, and the receiver joins or
 * leaves the active list as data arrives or runs out. The UXSTA bits URXDA, OERR and RIDLE and the
 * RXIF flag follow the queue's state. RxObserver pops the queue on RXREG reads only in READ_BUFFER
 * mode, which enable sets and disable clears. init must run before enable, because it looks up the
 * registers and the injection source.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjection;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjectionSet;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

import java.util.Arrays;
import java.util.logging.Level;

public class RxUART extends GenericUART
{
    /**
     * Queue depth; the queue arrays have FIFO_SIZE + 1 slots, so index FIFO_SIZE can hold a word
     * that arrives while the queue is full.
     */
    public static final int FIFO_SIZE = 4;
    public static final int DATA_9BIT_MASK = 0x01ff;
    public static final int DATA_8BIT_MASK = 0x00ff;
    public enum InterruptMode { INTONTXFER, INTON3CHARS, INTONFULLBUF}; 
    public enum ReadMode { READDATA, READADD, VOID}; 
    public enum OperationalState { UPDATELOOPBACK, UPDATE, IDLEUPDATE}; 
    protected enum ReadRegisterMode { READ_BUFFER, READ_MEMORY };

    private int[] inBuf;
    private int nRxStimulusBuffer = 0;
    private int[] rxStimulusBuffer;
    /**
     * Circular queue written at rxIn and read at rxOut, both wrapping at FIFO_SIZE; slot FIFO_SIZE
     * holds the overrun word while rsrFull is set.
     */
    private char[] rxFIFOQueue;
    private int rxIn = 0;
    private int rxOut = 0;
    private char dataBitsMask = 0;
    private int rxChars = 0;
    /**
     * Tick counter, compared with charXRate while receiving and with bitXRate while idle.
     */
    private long rxTime = 0;
    private boolean loopBack = false;
    private boolean dataAvailable = false;
    private boolean rsrFull = false;
    /**
     * inBuf/inBufPos is the read cursor into the current stimulus; stimBufferPos is where that
     * stimulus starts in rxStimulusBuffer.
     */
    private int inBufPos = 0, stimBufferPos = 0;
    private RxObserver rxObserver = new RxObserver();
    private InterruptMode irqMode = InterruptMode.INTONTXFER;
    private ReadMode readMode = ReadMode.READDATA;
    private OperationalState currentState = OperationalState.UPDATE;
    /**
     * State that idleUpdate and setActiveState return to: UPDATELOOPBACK in loopback, otherwise
     * UPDATE.
     */
    private OperationalState savedState = OperationalState.UPDATE;
    private RegisterInjection.RegisterInjectionListener rxListener;
    private RegisterInjection rxRegInjection;
    /**
     * Value most recently written to RXREG; on each internal read it is replaced by the next word
     * taken from the queue.
     */
    private long lastRxChar;
    private ReadRegisterMode readRegMode;
    private SFR sfrRXIF;


    /** Creates a new instance of RxUART */
    public RxUART(String name) {
        super(name);
    }

    public void reset()
    {
        // A character takes 16 * 10 = 160 calls of update(), and idle detection waits one bit
        // period of 16 calls.
        charXRate = 16 * 10;
        bitXRate = 16;
        loopBack = false;
        dataAvailable = false;
        setRunInPowerSave(true);
    }


    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);
        // Any of these lookups failing an assertion is turned into the data store's init-failure
        // SimulatorException.
        try{
            SFR sfrRXREG = data.getMappedSFR(UARTField.UARTSFR.RXREG);
            assert sfrRXREG != null;
            sfrRXREG.addObserver(rxObserver, SFR.SFRObserver.SFRObserverType.READ);
            sfrUXSTA = data.getMappedSFR(UARTField.UARTSFR.UXSTA);
            sfrRXIF = data.getFieldSFR(UARTField.UXRXIF);
            SCL scl = dataStore.getSCL();
            RegisterInjectionSet injectionSet = scl.getRegisterInjectionSet();
            rxRegInjection = injectionSet.getRegisterInjection(sfrRXREG.getName());
            rxListener = new UARTRxInjectionListener();
        }
        catch(AssertionError ae){
            SimulatorException e = data.getFailInitException();
            throw new SimulatorException(e.getType(),
            e.getMessage());
        }
        // Placeholder stimulus until a packet arrives; the queue gets its FIFO_SIZE + 1 slots
        // here.
        inBuf = new int[5];
        Arrays.fill(inBuf, 0);
        internalWrite = false;
        rxFIFOQueue = new char[5];
    }

    protected  void processPacketInjection()
    {
        String s;

        // Drains every pending injected value into one string, one code point per value, and
        // appends it to unread data because overWrite is false.
        int len = rxRegInjection.numberAvailableValues();
        s = "";
        for ( int i=0; i<len; ++i ) {
            int nextVal = (int)rxRegInjection.nextValue();
            s += new String(Character.toChars(nextVal));
        }
        loadRxPacket(s, len, data.getMappedSFR(UARTField.UARTSFR.RXREG).getName() + " INJECTION", false);
    }

    public void setLoopBack(boolean b)
    {
        // Loopback uses a two-word buffer that putRxSR fills one word at a time; turning loopback
        // off drops that buffer only if it was on.
        if (b)
        {
            rxStimulusBuffer = new int[2];
            stimBufferPos = 0;
            savedState = OperationalState.UPDATELOOPBACK;
            currentState = OperationalState.UPDATELOOPBACK;
            loopBack = true;
        }
        else
        {
            savedState = OperationalState.UPDATE;
            currentState = OperationalState.UPDATE;
            if (loopBack)
            {
                rxStimulusBuffer = null;
                stimBufferPos = 0;
                loopBack = false;
            }
        }

    }

    public void setRunInPowerSave(boolean b)
    {
        runInPowerSave = b;
    }

    public boolean enable()
    {
        boolean valid = false;

        // RXREG reads pop the queue from now on; values injected before enabling are loaded before
        // the listener is attached.
        readRegMode = ReadRegisterMode.READ_BUFFER;
        if (rxRegInjection.numberAvailableValues() > 0 )
            processPacketInjection();
        rxRegInjection.attach(rxListener);
        if (rxStimulusBuffer != null)
        {
            // Only pending non-loopback data restarts reception at once; enable reports true
            // whenever a stimulus buffer exists.
            if (!loopBack && dataAvailable)
            {
                setActiveState();
                long uxstaVal = readUXSTA();
                uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 0);
                writeUXSTA(uxstaVal);
            }
            valid = true;
        }
        return valid;
    }

    public void disable()
    {
        // Reads stop consuming the queue, and the receiver is parked and emptied.
        readRegMode = ReadRegisterMode.READ_MEMORY;
        removeFromActiveList();
        clearRx();
    }

    public void setRead8Or9BitMode(byte addenValue)
    {
        dataBitsMask = (char)DATA_9BIT_MASK;

        // A positive addenValue selects address detection: readAdd keeps only words with bit 8
        // set, and each kept word raises the interrupt.
        if (addenValue > 0)
        {
            irqMode = InterruptMode.INTONTXFER;
            readMode = ReadMode.READADD;
        }
        else
        {
            readMode = ReadMode.READDATA;
            setIntType();
        }
    }


    public void setRead8BitMode()
    {
        dataBitsMask = (char) DATA_8BIT_MASK;
        readMode = ReadMode.READDATA;
        setIntType();
    }


    public void clearRx()
    {
        rxIn = 0;
        rxOut = 0;
        rxChars = 0;
        writeRxReg(0);
        rsrFull = false;
        // Resetting indices and the count empties the queue; the status bits return to no data, no
        // errors and receiver idle.
        Arrays.fill(rxFIFOQueue, '\0');
        long uxstaVal = readUXSTA();
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, uxstaVal, 0);
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.PERR, uxstaVal, 0);
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.FERR, uxstaVal, 0);
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA, uxstaVal, 0);
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 1);
        writeUXSTA(uxstaVal);
    }


    public boolean loadRxPacket(String buffer, int numWords, String signalName, boolean overWrite)
    {

        boolean enable = false;
        dataAvailable = true;

        // Three cases: first stimulus, replacement that drops unread words, or append behind the
        // unread words.
        if (rxStimulusBuffer == null)
        {
            nRxStimulusBuffer = numWords;
            rxStimulusBuffer = new int[nRxStimulusBuffer];
            stimBufferPos = 0;
            inBufPos = 0;
            Arrays.fill(rxStimulusBuffer, 0);
            copyStringToIntArray(buffer, 0, rxStimulusBuffer, 0, numWords);
        }
        else if (overWrite)
        {
            nRxStimulusBuffer = numWords;
            rxStimulusBuffer = null;
            inBuf = null;
            inBufPos = 0;
            stimBufferPos = 0;
            rxStimulusBuffer = new int[nRxStimulusBuffer];
            copyStringToIntArray(buffer, 0, rxStimulusBuffer, 0, numWords);
        }
        else
        {
            // Unread words are those past the cursor: with 10 loaded, stimBufferPos 0 and inBufPos
            // 4, nRemainChar is 6, and appending 3 gives a 9-word buffer.
            int nRemainChar = nRxStimulusBuffer - (inBufPos - stimBufferPos);
            nRxStimulusBuffer = nRemainChar + numWords;
            int[] tmpBuffer = new int[nRxStimulusBuffer];
            Arrays.fill(tmpBuffer, 0);
            System.arraycopy(inBuf, inBufPos, tmpBuffer, 0, nRemainChar);

            copyStringToIntArray(buffer, 0, tmpBuffer, nRemainChar, numWords);
            rxStimulusBuffer = tmpBuffer;

            stimBufferPos = 0;
            inBufPos = 0;
            inBuf = null;
        }
        // A zero-length packet leaves the receiver idle and reports false; its empty buffer is
        // released.
        if (nRxStimulusBuffer > 0) {
            enable = true;

            inBuf = rxStimulusBuffer;
            inBufPos = stimBufferPos;

            dataAvailable = true;

            setActiveState();

            if (data.getFieldValue(UARTField.UARTSFR.UXMODE, UARTField.UARTEN, data.getStoredValue(UARTField.UARTSFR.UXMODE)) > 0)
            {
                long uxstaVal = readUXSTA();
                uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 0);
                writeUXSTA(uxstaVal);
            }
        }
        else
        {
            dataAvailable = false;
            rxStimulusBuffer = null;
        }
        return enable;
    }

    /**
     * Copies numWords chars, each widened to int; buffer must hold at least startPosSrc + numWords
     * chars, or the array access throws.
     */
    private void copyStringToIntArray(String buffer, int startPosSrc, int[] destination, int startPosDest, int numWords) {
        char[] bufArray = buffer.toCharArray();
        int i;
        int j = startPosSrc;
        int k = startPosDest;

        for ( i=0; i<numWords; ++i ) {
            destination[k++] = bufArray[j++];
        }
    }

    public int getRxChar()
    {
        // The head slot is read before the count is checked, so an empty queue returns whatever
        // that slot holds, along with a warning.
        int val = (int)rxFIFOQueue[rxOut];
        if (rxChars == 0)
        {
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W004_RX_EMPTY_QUEUE);
        }
        else if (--rxChars > 0)
        {
            // Taking a word frees a slot, so a word held in the overrun slot moves into the queue
            // and the count rises back.
            if (rsrFull)
            {
                rxFIFOQueue[rxIn++] = rxFIFOQueue[FIFO_SIZE];
                if ( rxIn >= FIFO_SIZE)
                    rxIn = 0;
                rxChars++;
                rsrFull = false;
            }
            if (++rxOut >= FIFO_SIZE)
                rxOut = 0;
        }
        else
        {
            // The last word is gone: URXDA clears and rxOut stays put, matching readStimBuffer,
            // which does not advance rxIn for a word arriving into an empty queue.
            long uxstaVal = readUXSTA();
            uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA, uxstaVal, 0);
            writeUXSTA(uxstaVal);
        }

        return val;
    }

    public void setIdleState()
    {
        currentState = OperationalState.IDLEUPDATE;
    }

    public void setActiveState()
    {
        // Restarting the tick count makes the next word arrive a full character period after
        // activation.
        rxTime = 0;
        currentState = savedState;
        addToActiveList();
    }

    public void rxUpdate()
    {
        rxTime++;
        if (rxTime < charXRate)
            return;
        else
           rxTime = 0;

        long uxstaVal,
            uxstaCopy = readUXSTA();

        uxstaVal = uxstaCopy;

        // While OERR is set nothing more is received; clearRx clears it.
        if (data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, readUXSTA()) == 0)
        {
            if (rxChars < FIFO_SIZE)
            {
                if (receive())
                {
                    setInterrupt();
                    uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA, readUXSTA(), 1);
                }
                else if (readMode == ReadMode.VOID)
                    updateStimBuffer();
            }
            else
            {
                // Full queue: receive writes into slot FIFO_SIZE instead. E.g. with rxChars 4,
                // readStimBuffer stores there and raises the count to 5, the decrement restores 4,
                // and OERR is set.
                int rxPlaceHolder = rxIn;
                rxIn = FIFO_SIZE;
                if (receive())
                {
                    rxChars--;
                    rsrFull = true;
                    uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, readUXSTA(), 1);
                }
                rxIn = rxPlaceHolder;
            }

            // UXSTA is written back only when a bit changed.
            if ((uxstaVal ^ uxstaCopy) > 0) /*changes remain*/
            {
                writeUXSTA(uxstaVal);
            }
        }
    }

    @Override
    public void update() {
        switch (currentState)
        {
            case UPDATELOOPBACK:
                updateLoopback();
                break;
            case UPDATE:
                rxUpdate();
                break;
            case IDLEUPDATE:
                idleUpdate();
                break;
            default:
                break;
        }
    }

    public void updateLoopback()
    {
        rxTime ++;
        if (rxTime < charXRate)
            return;
        else
            rxTime = 0;

        long uxstaVal,
            uxstaCopy = readUXSTA();
        uxstaVal = uxstaCopy;


        if (data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, readUXSTA()) == 0)
        {
            // Loopback always reads from the start of the two-word buffer that putRxSR last
            // filled.
            inBuf = rxStimulusBuffer;
            inBufPos = stimBufferPos;

            if (rxChars < FIFO_SIZE)
            {
                if (receive())
                {
                    setInterrupt();
                    uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXDA, readUXSTA(), 1);
                }
            }
            else
            {
                int rxPtr = rxIn;
                rxIn = FIFO_SIZE;
                if (receive())
                {
                    // In loopback, rxChars drops by one when the shift register fills, as in
                    // rxUpdate, so the count here leaves out the overrun slot.
                    rxChars--;
                    rsrFull = true;
                    uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.OERR, readUXSTA(), 1);
                }
                rxIn = rxPtr;
            }
        }
        if ((uxstaVal ^ uxstaCopy) > 0) /*changes remain*/
        {
            writeUXSTA(uxstaVal);
        }
        // Each loopback word is followed by an idle period, after which idleUpdate drops the
        // receiver from the active list until putRxSR fires again.
        setIdleState();
    }

    public boolean receive()
    {
        switch(readMode)
        {
            case READADD:
                return readAdd();
            case READDATA:
                return readData();
            case VOID:
                return false;
            default:
                return false;
        }
    }

    public void idleUpdate()
    {

        rxTime++;
        // RIDLE is set only after one bit period with no further data.
        if (rxTime < bitXRate)
            return;

        rxTime = 0;

        long uxstaVal = readUXSTA();
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 1);
        writeUXSTA(uxstaVal);
        currentState = savedState;
        removeFromActiveList();
    }


    public void putRxSR(int value)
    {
        // Stores the looped-back word and wakes the receiver; dataAvailable is cleared because
        // this word is not a packet.
        rxStimulusBuffer[stimBufferPos] = value;
        setActiveState();
        long uxstaVal = readUXSTA();
        uxstaVal = data.setFieldValue(UARTField.UARTSFR.UXSTA, UARTField.RIDLE, uxstaVal, 0);
        writeUXSTA(uxstaVal);
        dataAvailable = false;
    }

    protected void setBitRateForFactor(int factor) {
        // E.g. factor 16 and baud value 25 give a bit period of 16 * 26 = 416 ticks.
        bitXRate = factor * (getBaudValue() + 1);
    }

    public void setInterrupt()
    {
        switch (irqMode)
        {
            case INTON3CHARS:
                setIntOn3Chars();
                break;
            case INTONFULLBUF:
                setIntOnFullBuf();
                break;
            case INTONTXFER:
                setIntOnTxfer();
                break;
            default:
                break;
        }
    }


    public void setIntType()
    {
        // URXISEL 2 interrupts at three or more queued words, 3 when the queue is full, and any
        // other value on every word.
        int intrptVal = (int)data.getFieldValue(UARTField.UARTSFR.UXSTA, UARTField.URXISEL, readUXSTA());

        switch (intrptVal)
        {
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


    public boolean readData()
    {
        readStimBuffer();
        updateStimBuffer();
        return true;
    }

    private void writeRxReg(long val) {
        lastRxChar = val;
        data.getMappedSFR(UARTField.UARTSFR.RXREG).privilegedWrite(val);
    }

    public void readStimBuffer()
    {
        MPLABLogger.mplog.log(Level.INFO,"inBufPos: {0}", Integer.toString(inBufPos));
        // Word is masked to 8 or 9 bits; a word arriving into an empty queue goes straight to
        // RXREG, and its slot is reused by the next arrival.
        rxFIFOQueue[rxIn] = (char)(inBuf[inBufPos] & dataBitsMask);
        if (rxChars == 0)
			writeRxReg(rxFIFOQueue[rxIn]);
        else
            rxIn++;
        if (rxIn >= FIFO_SIZE)
            rxIn = 0;
        rxChars++;
    }

    public void updateStimBuffer()
    {
        // End of stimulus: the buffer is released except in loopback, the receiver goes idle, and
        // injected values that arrived meanwhile become the next packet.
        if (++inBufPos >= nRxStimulusBuffer)
        {
            if (!loopBack)
            {
                inBuf = null;
                rxStimulusBuffer = null;
                inBufPos = 0;
                stimBufferPos = 0;
            }
            dataAvailable = false;
            setIdleState();
            if (rxRegInjection.numberAvailableValues() > 0)
                processPacketInjection();
        }
    }


    public boolean readVoid()
    {
        return false;
    }


    public void setIntOn3Chars()
    {
        // Sets RXIF once three or more words are queued, and again on every later word while that
        // holds.
        if (rxChars >= 3)
        {
            /*Add 3 char transfer interrupt*/
            long ifsVal = sfrRXIF.read();
            ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS, UARTField.UXRXIF, ifsVal, 1);
            // internalWrite is true only for the duration of the flag write.
            internalWrite = true;
            sfrRXIF.write(ifsVal);
            internalWrite = false;
        }
    }

    public void setIntOnFullBuf()
    {
        if (rxChars == FIFO_SIZE)
        {
            long ifsVal = sfrRXIF.read();
            ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS, UARTField.UXRXIF, ifsVal, 1);
            internalWrite = true;
            sfrRXIF.write(ifsVal);
            internalWrite = false;
        }
    }


    public void setIntOnTxfer()
    {
        long ifsVal = sfrRXIF.read();
        ifsVal = data.setFieldValue(UARTField.UARTSFR.IFS, UARTField.UXRXIF, ifsVal, 1);
        internalWrite = true;
        sfrRXIF.write(ifsVal);
        internalWrite = false;
    }

    public void sleep() {
        setRunInPowerSave(false);
    }

    public void wakeup() {
        // USIDL set means the receiver stops in power-save mode after wakeup; clear means it keeps
        // running.
        if (data.getFieldValue(UARTField.UARTSFR.UXMODE, UARTField.USIDL, data.getStoredValue(UARTField.UARTSFR.UXMODE)) > 0)
            setRunInPowerSave(false);
        else
            setRunInPowerSave(true);
    }

    protected boolean readAdd()
    {
        boolean read = false;

        int address = inBuf[inBufPos];
        // Only words with bit 8 (0x100) set are queued; the cursor advances either way, so other
        // words are dropped.
        if ((address & 0x100) > 0)
        {
            readStimBuffer();
            read = true;
        }
        updateStimBuffer();
        return read;

    }

    protected class RxObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));
            // Only reads made by the simulated program pop the queue; RXREG is rewritten with the
            // word handed out, and the next queued word is kept for the following read.
            if (event == SFR.SFRObserver.SFREvent.SFR_READ && source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                switch(readRegMode) {
                    case READ_BUFFER:
                        if ( generator.getName().equals(data.getMappedSFR(UARTField.UARTSFR.RXREG).getName()))
                        {
                            writeRxReg(lastRxChar);
                            lastRxChar = getRxChar();
                        }
                    case READ_MEMORY:
                    default:
                        break;
                }
            }
        }
    }
    
     protected class UARTRxInjectionListener implements RegisterInjection.RegisterInjectionListener {

         public void notify(RegisterInjection.RegisterInjectionListener.RegisterInjectionEvent event)
         {
                // Injected values wait while a packet is still being received; updateStimBuffer
                // collects them when that packet ends.
                if (!RxUART.this.dataAvailable)
                        RxUART.this.processPacketInjection();
         }

     }

}
