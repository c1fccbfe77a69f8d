/*
 * Simulates the transmit half of a UART. Characters written to TXREG are queued in a four-slot
 * ring buffer, and on each update tick that reaches charXRate one character is handed to a capture
 * file, an output window, the paired receiver (loopback) or simply consumed, while the UXSTA
 * status bits TRMT and UTXBF and the TX interrupt flag are kept in step. An SFR observer on TXREG
 * sends writes to putTxChar once enabled (BUFFER_AND_SEND) or to loadShiftReg while disabled
 * (MEMORY). init must run first because it caches sfrUXSTA and sfrTXIF; enable applies the output
 * route chosen by openTxFile, and disable closes the file and empties the queue. The ring indices
 * txIn and txOut and the count txChars are shared by putTxChar, the shift methods and clearTx.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.UARTConfiguration;
import com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART.UARTField.UARTSFR;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.openide.util.Exceptions;

public class TxUART extends GenericUART {

    /**
     * Ring index of the next character to emit; wraps from FIFO_SIZE-1 back to 0.
     */
    private int txOut = 0;
    /**
     * Number of queued characters, kept between 0 and FIFO_SIZE by putTxChar's overflow check.
     */
    private int txChars = 0;
    /**
     * Ring index of the slot the next queued character is written to; wraps like txOut.
     */
    private int txIn = 0;
    /**
     * When true, update shortens the wait before the next character: with charXRate 10 and
     * breakCharTransmissionRate 3, txTime restarts at 7 and the next send comes 3 ticks later.
     */
    private boolean synchBreak = false;
    /**
     * Output route m_transmit actually uses; takeExtCtrl copies sendMode here and releaseExtCtrl
     * resets it to voidMode.
     */
    private TransmitMode transmitMode = TransmitMode.SHIFT;
    /**
     * Route chosen by openTxFile from the file type; it has no effect until takeExtCtrl copies it
     * into transmitMode.
     */
    private TransmitMode sendMode = TransmitMode.SHIFT;
    /**
     * Chosen by setLoopBack; decides whether consuming a character also passes it to rxUART.
     */
    private ShiftMode shiftMode = ShiftMode.TXSHIFT;
    private final TransmitMode voidMode = TransmitMode.SHIFT;
    private RxUART rxUART = null;
    public static final int FIFO_SIZE = 4;
    private FileOutputStream txFileStream = null;
    private File txFile = new File("");
    /**
     * The ring indices only cover slots 0 to FIFO_SIZE-1, so the last slot is reached only through
     * loadShiftReg's direct write.
     */
    private final int[] txFIFOQueue = new int[FIFO_SIZE + 1]; // +1 = txShiftRegister
    private UARTConfiguration.FileType txFileType = UARTConfiguration.FileType.SRF_WINDOW;
    
    /**
     * Null until init sets MEMORY; the TXREG observer switches on this value.
     */
    private WriteMode writeMode = null;
    private final UARTSFRObserver controlObserver = new UARTSFRObserver();

    /**
     * Created once by openTxFile for window output and reused for every character, with only its
     * text replaced.
     */
    private Message messageToWindow = null;
    /**
     * Set by configureInterrupt; setInterrupt consults it after each character sent.
     */
    private TransmitInterruptMode irqMode = TransmitInterruptMode.ANY_TX_TO_TSR;
    private SFR sfrTXIF;


    void setRunInPowerSave(boolean b) {
        this.runInPowerSave = b;
    }

    @Override
    public void reset() {
        // disable runs first so the file is closed and the queue emptied before the power-save
        // flag is set.
        disable();
        setRunInPowerSave(true);
    }
   
    public RxUART getRxUART() {
        return rxUART;
    }

    public void setRxUART(RxUART rxUART) {
        this.rxUART = rxUART;
    }
    
    public File getTxFile() {
        return txFile;
    }

    public void setTxFile(File txFile) {
        this.txFile = txFile;
    }

    public UARTConfiguration.FileType getTxFileType() {
        return txFileType;
    }

    public void setTxFileType(UARTConfiguration.FileType txFileType) {
        this.txFileType = txFileType;
    }

    public enum TransmitMode {

        TOWINDOW, ASCII, NUMHEX, NUMDEC, FORMATTED, SHIFT
    }
    
    public enum ShiftMode {

        TXSHIFT, SHIFTUARTRX
    }

    public enum TransmitInterruptMode {

        RESERVED(0x03),
        TX_TO_TSR_AND_BUFFER_EMPTY(0x02),
        LAST_TX_DONE(0x01),
        ANY_TX_TO_TSR(0x00);

        private final int bitValue;

        TransmitInterruptMode(int bitValue) {
            this.bitValue = bitValue;
        }

        public int bitValue(){
            return bitValue;
        }        
    }

    public enum WriteMode {

        MEMORY, BUFFER_AND_SEND
    }
    
    public enum OpenOption {

        WRITE, APPEND
    }
    
    public TxUART(String name) {
        super(name);
    }

    /**
     * Called once per simulation tick while this peripheral is on the active list. txTime counts
     * up to charXRate; for example with charXRate 4 the first three calls return early and the
     * fourth emits a character. When the queue is empty it instead marks the transmitter idle,
     * raises the flag in last-done mode and leaves the active list, so ticks stop until putTxChar
     * or enable adds it again.
     */
    @Override
    public void update() {
        long uxstaCopy; // original values of UXSTA
        long uxstaVal; // update UXSTA with this, so its values can be passed onto SFR, if modified        
        txTime++;
        if (txTime < charXRate) {
            return; // transfer in progress
        }
        // get UXSTA 
        uxstaCopy = readUXSTA();
        uxstaVal = uxstaCopy;
        //output character
        txTime = 0;
        if (txChars > 0) {
            if (synchBreak) {
                txTime = charXRate - breakCharTransmissionRate;
            }
            m_transmit();
            setInterrupt();
            // Starts from a fresh readUXSTA rather than uxstaCopy because the shift just wrote
            // UTXBF=0 to UXSTA, and rebuilding from the stale copy would write the old bit back.
            uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.TRMT, readUXSTA(), 0);
        } else {
            // Last-done mode is read straight from UXSTA here, not from irqMode, because
            // setInterrupt does nothing for that mode.
            int txiselValue = (int)data.getFieldValue(UARTSFR.UXSTA, UARTField.UTXISEL, readUXSTA());
            if (txiselValue == TransmitInterruptMode.LAST_TX_DONE.bitValue()) {
                setInterruptFlag();
            }
            uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.TRMT, readUXSTA(), 1);
            removeFromActiveList();
        }
        // if UXSTA modified, update SFR
        if ((uxstaVal ^ uxstaCopy) > 0) {
            writeUXSTA(uxstaVal);
        }
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // MEMORY mode makes TXREG writes go to the shift-register slot until enable switches to
        // queueing.
        super.init(DS, PD);
        setWriteMode(WriteMode.MEMORY);
        try {
            SFR sfrTXREG = data.getMappedSFR(UARTSFR.TXREG);
            sfrTXREG.addObserver(controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
            sfrUXSTA = data.getMappedSFR(UARTSFR.UXSTA);
            sfrTXIF = data.getFieldSFR(UARTField.UXTXIF);
        } catch (AssertionError ae) {
            // A failed SFR lookup shows up as an AssertionError; it is rethrown as a
            // SimulatorException carrying the data store's stored failure type and message.
            SimulatorException e = data.getFailInitException();
            throw new SimulatorException(e.getType(),e.getMessage());
        }
    }

    /**
     * Acts only on internally sourced SFR_CHANGED events whose generator is TXREG, and routes the
     * written value according to the current write mode.
     */
    protected class UARTSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            MPLABLogger.mplog.fine(GenericUART.peripheralObserverNotice(name,generator.getName(),event.name()));
            if (event == SFREvent.SFR_CHANGED) {
                if (source == SFREventSource.INTERNAL) {
                    if (generator.getName().equals(data.getMappedSFR(UARTSFR.TXREG).getName())) {
                        switch (getWriteMode()) {
                            case MEMORY:
                                loadShiftReg((char) generator.read());
                                break;
                            case BUFFER_AND_SEND:
                                putTxChar((int) generator.read());
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Consumes the character at txOut; in loopback mode it is passed to the receiver first.
     */
    protected void processShift() {
        switch(shiftMode) {
            case TXSHIFT:
                txShift();
                break;
            case SHIFTUARTRX:
                txShiftUartRx();
                break;
        }
    }

    /**
     * Advancing txOut wraps 3 to 0 with FIFO_SIZE 4; UTXBF is cleared because one slot is now
     * free.
     */
    protected void txShift() {
        txChars--;
        txOut++;
        if (txOut >= FIFO_SIZE) {
            txOut = 0;
        }

        long uxstaVal = readUXSTA();
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.UTXBF, uxstaVal, 0);
        writeUXSTA(uxstaVal);
    }
 
    /**
     * rxUART must have been set with setRxUART before loopback is selected; the character is read
     * from txOut before the index advances.
     */
    protected void txShiftUartRx() {
        // shift out data to UARTRx
        RxUART rxUart = getRxUART();
        rxUart.putRxSR(txFIFOQueue[txOut]);
        txChars--;
        txOut++;
        if (txOut >= FIFO_SIZE) {
            txOut = 0;
        }
        // Clear UTXBF
        long uxstaVal = readUXSTA();
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.UTXBF, uxstaVal, 0);
        writeUXSTA(uxstaVal);
   }  
    
    /**
     * Queues one character. When all FIFO_SIZE slots are taken it warns of overflow and drops the
     * character with no state change. If TRMT shows the transmitter idle, the character is sent at
     * once and the peripheral joins the active list so update paces the rest. Example: empty queue
     * and TRMT 1, so the character goes to slot 0, txChars becomes 1, m_transmit consumes it
     * (txChars 0) and TRMT is cleared.
     */
    protected void putTxChar(int c) {
        byte transmitValue;
        long uxstaCopy; // original values of UXSTA
        long uxstaVal; // update UXSTA with this, so its values can be passed onto SFR, if modified

        if (txChars == FIFO_SIZE) {
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W001_TX_OVERFLOW);
            return;
        }
       // get UXSTA 
        uxstaCopy = readUXSTA();
        uxstaVal = uxstaCopy;
        //store character
        txFIFOQueue[txIn++] = c;
        ++txChars;
        // UTXBF is set only when this character fills the last free slot.
        if (txChars == FIFO_SIZE) {
            uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.UTXBF, readUXSTA(), 1);
        }
        if (txIn >= FIFO_SIZE) {
            txIn = 0;
        }
        // If idle, transmit directly and add to active list
        transmitValue = (byte)data.getFieldValue(UARTSFR.UXSTA, UARTField.TRMT, readUXSTA());
        if (transmitValue == 1) {
            m_transmit();
            setInterrupt();
            addToActiveList();
            // Clearing TRMT makes later characters wait in the queue for update instead of being
            // sent immediately.
            uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.TRMT, readUXSTA(), 0);
        }
        // if UXSTA modified, update SFR
        if ((uxstaVal ^ uxstaCopy) > 0) {
            writeUXSTA(uxstaVal);
        }
    }

    /**
     * Ignored unless UTXEN is set. The character bypasses txIn, txOut and txChars, so it is never
     * counted as queued.
     */
    protected void loadShiftReg(char c) {
        byte txEnableValue = (byte)data.getFieldValue(UARTSFR.UXSTA, UARTField.UTXEN, readUXSTA());
        if (txEnableValue > 0) {
            txFIFOQueue[FIFO_SIZE] = c; // directly into shift register
            long uxstaVal = readUXSTA();
            uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.TRMT, uxstaVal, 0);
            writeUXSTA(uxstaVal);
        }
    }

    protected void setIntOnTransmit(boolean t) {
        // check UTXISEL (Interrupt Mode Selection bits)
        // which is checked by setInterrupt() rather than this routine
       setInterruptFlag();        
    }

    protected void setInterrupt(){
        // RESERVED is never stored in irqMode because configureInterrupt maps it to another mode,
        // and LAST_TX_DONE is raised by update once the queue drains.
        switch(irqMode){
            case LAST_TX_DONE:
                setInterruptFlagOnDoneTransferring();
                break;
            case TX_TO_TSR_AND_BUFFER_EMPTY:
                setInterruptFlagOnEmptyBuf();
                break;
            case ANY_TX_TO_TSR:
                setInterruptFlagOnTransfer();
                break;
        }        
    }
    
    /**
     * Also zeroes the shift-register slot; setting TRMT marks the transmitter idle so the next
     * putTxChar sends straight away.
     */
    protected void clearTx() {
        // Clear anything still in buffers
        txIn = 0;
        txOut = 0;
        txChars = 0;
        txTime = 0;
        Arrays.fill(txFIFOQueue, 0); 
        // set UXSTA TRMT bit
        long uxstaVal = readUXSTA();
        uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.TRMT, uxstaVal, 1);
        writeUXSTA(uxstaVal);
    }
     
    /**
     * With an empty file name the route falls back to SHIFT, which consumes characters without
     * output. Otherwise the file type picks the route. Window output needs no stream; every other
     * type closes any earlier stream and opens the file, truncating for WRITE or appending for
     * APPEND. An IOException falls back to SHIFT.
     */
    protected void openTxFile(OpenOption mode) {
        if (!txFile.getName().isEmpty()) {
            switch (getTxFileType()) {
                case SRF_WINDOW: sendMode = TransmitMode.TOWINDOW;
                    if (messageToWindow == null) {
                        String periphArg = UARTConfiguration.getPeripheralNumber(getName());
                        // The title is built from the number UARTConfiguration derives from this
                        // peripheral's name.
                        String windowTitle = String.format("UART %s Output", periphArg);
                        messageToWindow = new Message("", windowTitle, Color.BLACK, false, false);                    
                    }
                    break;
                case SRF_RAW: sendMode = TransmitMode.ASCII;
                    break;
                case SRF_HEX: sendMode = TransmitMode.NUMHEX;
                    break;
                case SRF_DEC: sendMode = TransmitMode.NUMDEC;
                    break;
                case SRF_SCL: sendMode = TransmitMode.FORMATTED;
                    break;
                default: sendMode = TransmitMode.SHIFT;
           }
            if (sendMode != TransmitMode.TOWINDOW)
                try {
                    // close any previously opened file
                    closeTxFile();
                    boolean appendFlag = false;   // default flag setting -- turns off append
                    if (mode == OpenOption.APPEND) {
                        appendFlag = true;
                    }
                    txFileStream = new FileOutputStream(getTxFile(),appendFlag);
                // If the new stream's channel reports closed, the path is reported in a warning
                // and the stream is closed.
                if (!txFileStream.getChannel().isOpen()) {
                    warningHandler.outputWarning(MessageHandler.WARNING.UART_W002_TX_CAPTUREFILE,getTxFile().getPath());
                    txFileStream.close();
                }
                } catch (IOException ex) {
                    sendMode = TransmitMode.SHIFT;
                    Exceptions.printStackTrace(ex);
                }
        } else {
            sendMode = TransmitMode.SHIFT;
        }
    }

    /**
     * Raises the flag only when the character just shifted out left the queue empty.
     */
    protected void setInterruptFlagOnEmptyBuf() {
        // empty buffer and empty shift              
        if (txChars == 0) {
            setInterruptFlag();
        }
    }

    protected void setInterruptFlagOnTransfer() {
        // empty shift register to tx buffer
        setInterruptFlag();
    }

    /**
     * Intentionally empty: in last-done mode update raises the flag once the queue is empty.
     */
    protected void setInterruptFlagOnDoneTransferring() {
    }
    
    protected void clearInterruptFlag() {
        // Read-modify-write so the other bits of the IFS register keep their values.
        long ifsVal = sfrTXIF.read();
        ifsVal = data.setFieldValue(UARTSFR.IFS,UARTField.UXTXIF,ifsVal, 0);
        sfrTXIF.write(ifsVal);
    }
    
    protected void setInterruptFlag() {
        long ifsVal = sfrTXIF.read();
        ifsVal = data.setFieldValue(UARTSFR.IFS,UARTField.UXTXIF,ifsVal,1);
        sfrTXIF.write(ifsVal);
    }    

    /**
     * An empty name closes the stream and clears txFile, so later openTxFile calls choose SHIFT.
     * Otherwise the file is opened with truncation and closed again unless both UARTEN and UTXEN
     * are 1. enable then reopens it in append mode, so each capture starts from an empty file.
     */
    protected void initTxResponse(String txFileName, UARTConfiguration.FileType t) {
        if (txFileName.isEmpty()) {    // no Tx File assigned so close the file
            try {
                closeTxFile();
                setTxFile(new File(""));
             } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
             }
       } else {
            // open the file
            setTxFileType(t);
            setTxFile(new File(txFileName));
            openTxFile(OpenOption.WRITE);
            byte uartEnableValue = (byte)data.getFieldValue(UARTSFR.UXMODE, UARTField.UARTEN, data.getStoredValue(UARTSFR.UXMODE));
            byte txEnableValue = (byte)data.getFieldValue(UARTSFR.UXSTA, UARTField.UTXEN, readUXSTA());
            if (!((uartEnableValue == 1) && (txEnableValue == 1))) {
                try {
                    closeTxFile(); // never activated, so don't need the file
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
       }
     }

    /**
     * Switches TXREG writes to queueing and reopens the file in append mode so earlier output is
     * kept. If characters are already queued, sending starts at once. The TX interrupt flag is
     * raised and the route chosen by openTxFile is then applied.
     */
    @Override
    public boolean enable() {
        setWriteMode(WriteMode.BUFFER_AND_SEND);                                                
        openTxFile(OpenOption.APPEND);
        if (txChars > 0) { // already something to be sent, waiting for shift reg
            m_transmit();
            addToActiveList();
            long uxstaVal = readUXSTA();
            uxstaVal = data.setFieldValue(UARTSFR.UXSTA, UARTField.TRMT, uxstaVal, 0);
            writeUXSTA(uxstaVal);
        }
        setInterruptFlag();
        takeExtCtrl();
       return true;
    }

    protected void takeExtCtrl() {
        this.transmitMode = sendMode;
    }

    protected void releaseExtCtrl() {
        this.transmitMode = voidMode;
    }

    @Override
    public void disable() {
        try {
            // Returns TXREG writes to MEMORY mode, closes the file, stops ticks and empties the
            // queue; a failed close is rethrown as a SimulatorException.
            setWriteMode(WriteMode.MEMORY);
            closeTxFile();
            removeFromActiveList();
            clearTx();
        } catch (IOException ex) {
            throw new SimulatorException(SimulatorException.FailType.SIM007_ATTEMPT_TO_SET_PIN);
        }
    }    

    /**
     * Does nothing when there is no stream or it is already closed, so callers such as disable and
     * initTxResponse may call it repeatedly.
     */
    protected void closeTxFile() throws IOException {
        if ((txFileStream != null) && (txFileStream.getChannel().isOpen())) {
            txFileStream.close();
        }
    }
    
    protected void setLoopBack(boolean loopback){
        if(loopback){
            shiftMode = ShiftMode.SHIFTUARTRX;
        }
        else{
            shiftMode = ShiftMode.TXSHIFT;
        }
    }

    /**
     * val is the UTXISEL field value. Example: on a single-bit field (mask 0x8000) a 1 becomes
     * 0x02, giving TX_TO_TSR_AND_BUFFER_EMPTY, while 0 stays 0. On a two-bit field 3 is reserved
     * and is replaced with TX_TO_TSR_AND_BUFFER_EMPTY after a warning. Any value not matched falls
     * back to ANY_TX_TO_TSR.
     */
    protected void configureInterrupt(long val) {
        // single-bit UTXISEL field: shift value to match the two-bit mode encoding
        if (data.getMask(UARTSFR.UXSTA,UARTField.UTXISEL) == 0x8000L) {
           val <<= 1;
        }
        if (val == TransmitInterruptMode.RESERVED.bitValue()) {
            // reserved mode 0x03 selected -- fall back to 0x02
            irqMode = TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY;
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W003_TX_INVALIDINTERRUPTMODE,String.valueOf(val));
        }
        else if (val == TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY.bitValue()) {
            irqMode = TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY;
        } else if (val == TransmitInterruptMode.LAST_TX_DONE.bitValue()) {
            irqMode = TransmitInterruptMode.LAST_TX_DONE;
        } else {
             irqMode = TransmitInterruptMode.ANY_TX_TO_TSR;
        }   
    }
    
    /**
     * Relies on messageToWindow having been created by openTxFile. Only the low 7 bits are shown,
     * so 0xC1 appears as 'A' (0x41).
     */
    protected void sendToWindow() {
        messageToWindow.setMessageString(String.valueOf((char)(txFIFOQueue[txOut] & 0x7F)));
        simulatorOutputWindow.handleMessage(messageToWindow, 3);
        processShift();
    }

    /**
     * Writes the low 7 bits as a single byte. When the channel is closed nothing is written, but
     * the character is still consumed.
     */
    protected void sendASCII() throws IOException {
        if ((txFileStream.getChannel().isOpen())) {
            txFileStream.write((byte)(txFIFOQueue[txOut] & 0x7F));
        }
        processShift();
    }

    protected void sendFormatted() throws IOException {
        if ((txFileStream.getChannel().isOpen())) {
            txFileStream.write(String.format("16#%x#\n",getQueueByte()).getBytes());
        }
        processShift();
    }

    protected void sendNumHex() throws IOException {
        if ((txFileStream.getChannel().isOpen())) {
            txFileStream.write(String.format("%x\n",getQueueByte()).getBytes());
        }
        processShift();
    }

    protected void sendNumOct() throws IOException{
        if ((txFileStream.getChannel().isOpen())) {
            txFileStream.write(String.format("%o\n",getQueueByte()).getBytes());
        }
        processShift(); 
    }
    
    protected void sendNumDec() throws IOException{
        if ((txFileStream.getChannel().isOpen())) {
            txFileStream.write(String.format("%d\n",getQueueByte()).getBytes());
        }
        processShift();
    }

    /**
     * In 9-bit mode (TX9 = 1) the bit read from the ABAUD field becomes bit 8: 0x41 with that bit
     * set gives 0x141. Otherwise the queued value is returned unchanged.
     */
    protected int getQueueByte() {
        byte bit9ModeValue = (byte)data.getFieldValue(UARTSFR.UXSTA, UARTField.TX9, readUXSTA());
        byte bit9DataValue = (byte)data.getFieldValue(UARTSFR.UXSTA, UARTField.ABAUD, readUXSTA());
        return bit9ModeValue == 1 ? txFIFOQueue[txOut] | (bit9DataValue << 8) : txFIFOQueue[txOut];
    }

    protected void setWriteMode(WriteMode w) {
        writeMode = w;
    }

    protected WriteMode getWriteMode() {
        return writeMode;
    }

    /**
     * Every route ends in processShift, so each call consumes exactly one character. An
     * IOException from a file write is printed, and in that case processShift is skipped and the
     * character stays queued.
     */
    protected void m_transmit() {
        try {
            switch (transmitMode) {
                case ASCII: sendASCII();
                    break;
                case FORMATTED: sendFormatted();
                    break;
                case NUMDEC: sendNumDec();
                    break;
                case NUMHEX: sendNumHex();
                    break;
                case SHIFT: processShift();
                    break;
                case TOWINDOW: sendToWindow();
                    break;
            }
        } catch (IOException e) {
            Exceptions.printStackTrace(e);
        }
    }
}
