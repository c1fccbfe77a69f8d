/*
 * Simulates the transmit half of a PIC18 UART. An SFR write observer catches each character
 * written to TXREG and either parks it in a shift-register slot (MEMORY write mode, before
 * transmission is enabled) or queues it in a one-entry FIFO, sending it at once if the transmitter
 * is idle (BUFFER_AND_SEND). While the peripheral is on the active list, update() paces characters
 * by charXRate ticks and hands each one to m_transmit. m_transmit either shifts the character out
 * or writes it to a capture file or output window according to transmitMode, while TXSTA.TRMT and
 * the TX interrupt flag are kept in step. A DelayedInterrupt settles TXIF on the first update
 * after a TXREG write, and enableTx and disableTx switch between the two write modes and open or
 * close the capture file. init must run first, since it registers the observer, fills the pin map
 * and binds the delayed interrupt.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DelayedInterrupt;
import com.microchip.mplab.mdbcore.simulator.peripheral.UARTConfiguration;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.openide.util.Exceptions;

public class TxUART extends UART{

    /**
     * Recorded by setIntOnTransmit: true when a TXREG write started transmission at once, so the
     * delayed update sets TXIF; false when the write was only queued, in which case TXIF is
     * cleared while TRMT still reads 0.
     */
    private boolean trmtAtLoad = false;
    /**
     * Index of the next character to send; the send methods read txFIFOQueue[txOut] and txShift
     * advances it, wrapping at FIFO_SIZE, so with one slot it stays 0.
     */
    private int txOut;
    /**
     * Characters waiting to go out; putTxChar raises it, txShift lowers it, and update treats zero
     * as the transmitter having nothing left.
     */
    private int txChars;
    /**
     * Write index into the FIFO, advanced by putTxChar and wrapped at FIFO_SIZE like txOut.
     */
    private int txIn;

    /**
     * Set when TXREG is written in MEMORY mode with TXEN set; the character then waits in
     * txFIFOQueue[FIFO_SIZE] until enableTx hands it to putTxChar, which sends it even though TRMT
     * reads 0.
     */
    private boolean shiftRegWaitingTransmit = false;

    /**
     * Mode that m_transmit dispatches on; it is copied from sendMode when this peripheral takes
     * the TX pin and set to voidMode when it releases it.
     */
    private TransmitMode transmitMode = TransmitMode.SHIFT;
    /**
     * Output chosen by openTxFile from txFileType; it falls back to shiftMode when no file name is
     * set or the file cannot be opened.
     */
    private TransmitMode sendMode = TransmitMode.SHIFT;
    /**
     * SHIFT normally and SHIFTUARTRX in loopback; processShift only consumes a character in SHIFT.
     */
    private TransmitMode shiftMode = TransmitMode.SHIFT;
    /**
     * Mode used while the pin is released: characters are only shifted, and nothing is written
     * out.
     */
    private final TransmitMode voidMode = TransmitMode.SHIFT;

    private static final int FIFO_SIZE = 1;

    private FileOutputStream txFileStream;
    protected File txFile = new File("");
    /**
     * Holds FIFO_SIZE + 1 entries: the indexes below FIFO_SIZE form the ring buffer, and the last
     * entry holds the character parked by loadShiftReg.
     */
    private int[] txFIFOQueue = new int[FIFO_SIZE + 1];
 
    protected UARTConfiguration.FileType txFileType = UARTConfiguration.FileType.SRF_WINDOW;

    /**
     * MEMORY after disableTx and BUFFER_AND_SEND after enableTx; UARTSFRObserver uses it to choose
     * how a TXREG write is handled.
     */
    private WriteMode writeMode = WriteMode.BUFFER_AND_SEND;
    private UARTSFRObserver controlObserver = new UARTSFRObserver();

    /**
     * Built once by openTxFile for window output and reused for each character, with only its text
     * replaced.
     */
    private Message messageToWindow;

    // Selects when the TX interrupt flag is set; sub-classes can override the
    // setInterruptFlagOn* methods to implement the various behaviors.
    private TransmitInterruptMode irqMode = TransmitInterruptMode.ANY_TX_TO_TSR;

    /**
     * Settles TXIF on the update after a TXREG write; it is created in the constructor and bound
     * to PIR and the TXIF mask in init.
     */
    private DelayedInterrupt delayedIFSet;

    public enum WriteMode {

        MEMORY, BUFFER_AND_SEND
    }

    public enum OpenOption {
        WRITE, APPEND
    }

    /**
     * TOWINDOW, ASCII, NUMHEX, NUMDEC and FORMATTED write the character out in m_transmit, while
     * SHIFT only consumes it; SHIFTUARTRX has no case there and does nothing.
     */
    public enum TransmitMode {

        TOWINDOW, ASCII, NUMHEX, NUMDEC, FORMATTED, SHIFT, SHIFTUARTRX
    }

    public enum TransmitInterruptMode {

        /**
         * bitValue is the two-bit setting matched by configureInterrupt; 0x03 is reserved and
         * treated as TX_TO_TSR_AND_BUFFER_EMPTY.
         */
        RESERVED(0x03), TX_TO_TSR_AND_BUFFER_EMPTY(0x02), LAST_TX_DONE(0x01), ANY_TX_TO_TSR(0x00);

        private final int bitValue;

        TransmitInterruptMode(int bitValue) {
            this.bitValue = bitValue;
        }


        public int bitValue() {
            return bitValue;
        }

    }

    void setRunInPowerSave(boolean b) {
        this.runInPowerSave = b;
    }

    /**
     * Drives the TX pin through the pins map, which is filled only in init.
     */
    void setTxPinLow() {
        this.pins.get(UARTPin.TX.key()).set(Pin.PinState.LOW);
    }

    void releaseTxPinLow() {
        this.pins.get(UARTPin.TX.key()).set(Pin.PinState.HIGH);
    }

    /**
     * Calls disableTx, then clears the parked character and its waiting flag whatever TXEN reads,
     * whereas disableTx alone keeps them while TXEN is set.
     */
    @Override
    public void reset() {
        super.reset();
        disableTx();
        setRunInPowerSave(false);
        Arrays.fill(txFIFOQueue, 0);
        shiftRegWaitingTransmit = false;
    }

    /**
     * Only the TX pin is handled. When regIOControlled() holds, output resumes with sendMode;
     * otherwise observers get PERIPH_ENABLED. In both cases register I/O is enabled afterwards.
     */
    @Override
    public void enableExtCtrl(UARTPin p) {
        if (p == UARTPin.TX) {
            if (regIOControlled()) {
                transmitMode = sendMode;
            } else {
                // notify observers of external control
                notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_ENABLED, p);
            }
            setDisableRegIO(false);
        }
    }

    /**
     * Returns early if register I/O is already disabled, so observers are not told twice.
     * Otherwise output reverts to voidMode when regIOControlled() holds, register I/O is disabled
     * and PERIPH_DISABLED is sent.
     */
    @Override
    public void disableExtCtrl(UARTPin p) {
        if (p == UARTPin.TX) {
            if (regIODisabled()) {
                return;
            }
            if (regIOControlled()) {
                transmitMode = voidMode;
            }
            setDisableRegIO(true);
            // notify observers of external control
            notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DISABLED, p);
        }
    }

    public TxUART(String name) {
        super(name);

        // delayCounter is decremented on each update and the body acts only once it reaches zero;
        // with the count of 1 set in init, that happens on the first update after activation.
        this.delayedIFSet = new DelayedInterrupt(name + "_DELAYTXIF") {

            @Override
            public void update() {
                if (--this.delayCounter > 0) {
                    return;
                }
                SFR txcon = TxUART.this.sfrData.getMappedSFR(UARTField.UARTSFR.TXSTA);
                long txconVal = txcon.read();


                // TXIF is cleared only when the write was queued behind a busy transmitter
                // (trmtAtLoad false) and TRMT still reads 0; every other case sets it.
                if (!TxUART.this.trmtAtLoad && TxUART.this.sfrData.getFieldValue(UARTField.UARTSFR.TXSTA, UARTField.TRMT, txconVal) == 0) {
                    TxUART.this.clearInterruptFlag();
                } else {
                    TxUART.this.setInterruptFlag();
                }
                this.reset();

            }

        };

    }

    /**
     * Runs each tick while on the active list; rateTimer must reach charXRate, so one character
     * period passes between actions. At each boundary a pending character is sent, or, when none
     * is left, TRMT goes to 1, TXIF is set and the peripheral leaves the active list. Example: a
     * single write to an idle UART is sent by putTxChar, and charXRate ticks later txChars is 0,
     * so TRMT returns to 1.
     */
    @Override
    public void update() {

        this.rateTimer += 1;
        if (this.rateTimer < charXRate) {
            return;
        }
        this.rateTimer = 0;

        long setTxSTA = sfrData.getMappedSFR(UARTField.UARTSFR.TXSTA).read();
        long originalTxSTA = setTxSTA;

        if (this.txChars > 0) {                                                                                      // txChars holds the number of chars waiting to be sent (including TSR)
            if (sfrData.isFieldAvailable(UARTField.UARTSFR.TXSTA, UARTField.SENDB) && getTransmitField(UARTField.SENDB) == 1) { // if SENDB is available and set
                // rateTimer was just zeroed, so this start value puts the next boundary
                // breakCharTransmissionRate ticks away; for example, charXRate 100 and
                // breakCharTransmissionRate 13 give 87, which leaves 13 ticks.
                this.rateTimer = this.charXRate - breakCharTransmissionRate;                                         // decrement rate for break transmission
            }
            m_transmit();
            // Follows irqMode; in LAST_TX_DONE the base class sets nothing here, so TXIF rises
            // only in the idle branch below.
            setInterrupt();
            setTxSTA = sfrData.setFieldValue(UARTField.UARTSFR.TXSTA, UARTField.TRMT, setTxSTA, 0); // tell hardware that UART busy
            if (sfrData.isFieldAvailable(UARTField.UARTSFR.TXSTA, UARTField.SENDB)) {
                setTxSTA = sfrData.setFieldValue(UARTField.UARTSFR.TXSTA, UARTField.SENDB, setTxSTA, 0); // clear SENDB after the character is sent
            }

        } else {
            setTxSTA = sfrData.setFieldValue(UARTField.UARTSFR.TXSTA, UARTField.TRMT, setTxSTA, 1); // tell hardware that UART done
            setInterruptFlag();
            if (sfrData.isFieldAvailable(UARTField.UARTSFR.TXSTA, UARTField.SENDB)) {
                setTxSTA = sfrData.setFieldValue(UARTField.UARTSFR.TXSTA, UARTField.SENDB, setTxSTA, 0); // only prevent continuous tx of Break char
            }
            // Once off the active list, the next character has to be started by putTxChar, which
            // adds the peripheral back.
            removeFromActiveList();
            this.txChars = 0;
        }
        // TXSTA is written only when a bit changed, and without notifying observers; internalWrite
        // is raised for just that write.
        if (originalTxSTA != setTxSTA) {
            internalWrite = true;
            sfrData.getMappedSFR(UARTField.UARTSFR.TXSTA).privilegedWriteWithoutNotify(setTxSTA);
            internalWrite = false;
        }
    }




    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        processor = DS.getProcessor();

        // Sized for every UARTPin; the loop below fills it via getPin.
        pins = new HashMap<>(UARTPin.values().length);

        try {
            SFR sfrTXREG = sfrData.getMappedSFR(UARTField.UARTSFR.TXREG);
            // The assert runs only when Java assertions are enabled; if it fails, the
            // AssertionError becomes a SimulatorException carrying the data store's init failure
            // type and message.
            assert sfrTXREG != null : UARTField.UARTSFR.TXREG + " not found.";
            this.controlObserver = new UARTSFRObserver();
            // Only writes to TXREG are observed, so this observer is where every character sent by
            // the program enters.
            sfrTXREG.addObserver(this.controlObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        } catch (AssertionError ae) {
            SimulatorException.FailType ft = sfrData.getInitFailType();
            String fm = sfrData.getInitFailMessage();
            throw new SimulatorException(ft, fm);
        }

        for (UARTPin p : UARTPin.values()) {
            pins.put(p.key(), getPin(p.key()));
        }

        this.txChars = 0;
        this.txOut = 0;
        this.txIn = 0;
        transmitMode = TransmitMode.SHIFT;
        sendMode = TransmitMode.SHIFT;
        shiftMode = TransmitMode.SHIFT;

        internalWrite = false;

        // Binds the delayed interrupt to the PIR register and its TXIF bit, with a delay count of
        // 1.
        this.delayedIFSet.init(DS, PD, sfrData.getMappedSFR(UARTField.UARTSFR.PIR), sfrData.getMask(UARTField.UARTSFR.PIR, UARTField.TXIF));
        this.delayedIFSet.setDelayCount(1);

    }

    /**
     * Handles TXREG writes. Only SFR_CHANGED events whose generator has TXREG's name and whose
     * source is INTERNAL are processed, and the value goes to loadShiftReg in MEMORY mode or to
     * putTxChar in BUFFER_AND_SEND mode.
     */
    protected class UARTSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {

            MPLABLogger.mplog.fine(UART.peripheralObserverNotice(TxUART.this.name, generator.getName(), event.name()));

            // Process UART related SFR Writes
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                if (sfrData.getMappedSFR(UARTField.UARTSFR.TXREG).getName().equals(generator.getName())) {
                    if (source.equals(SFR.SFRObserver.SFREventSource.INTERNAL)) {
                        if (writeMode == WriteMode.MEMORY) {
                            loadShiftReg((int) generator.read());

                        } else if (writeMode == WriteMode.BUFFER_AND_SEND) {
                            putTxChar((int) generator.read());
                        }
                    }

                }
            }
        }
    }


    /**
     * Called after a character has been written to a file or window. In SHIFT it consumes the
     * character via txShift; in SHIFTUARTRX and any other mode, txChars and txOut stay as they
     * are.
     */
    protected void processShift() {

        switch (shiftMode) {
            case SHIFT:
                txShift();
                break;
            case SHIFTUARTRX:
                break;
            default:
                break;
        }
    }

    /**
     * Consumes one character: it lowers txChars and advances txOut modulo FIFO_SIZE, so with
     * FIFO_SIZE 1, txOut goes from 0 to 1 and wraps back to 0.
     */
    protected void txShift() {
        this.txChars -= 1;
        this.txOut += 1;
        if (this.txOut >= FIFO_SIZE) {
            this.txOut = 0;
        }
    }

    /**
     * Queues one character and, when TRMT reads 1 or a parked character is waiting, sends it at
     * once, marks TRMT busy and joins the active list so update paces what follows. Example: on an
     * idle UART, a write of 0x41 gives txChars 1, m_transmit consumes it back to 0 and TXIF is set
     * one update later. A second write while TRMT is 0 is only queued, and the delayed update
     * clears TXIF.
     */
    protected void putTxChar(int c) {

        // A write to a full buffer warns and is dropped without changing the count; with
        // FIFO_SIZE 1 the second pending write sees 1 == 1.
        if (this.txChars == FIFO_SIZE) {
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W001_TX_OVERFLOW);
            return; // ignore writes when buffer is full
        }
        this.txChars++;
        if (sfrData.isFieldAvailable(UARTField.UARTSFR.TXSTA, UARTField.SENDB) && getTransmitField(UARTField.SENDB) == 1) { // if SENDB is available and set
            this.txFIFOQueue[this.txIn++] = 0; // send 8 zero's if break is active
        } else {
            this.txFIFOQueue[this.txIn++] = c;
        }
        if (this.txIn >= FIFO_SIZE) {
            this.txIn = 0;
        }

        // Read before TRMT is cleared below; 1 means the shift register is empty.
        byte transmitValue = (byte) getTransmitField(UARTField.TRMT);

        if ((transmitValue == 1) || shiftRegWaitingTransmit) {
            shiftRegWaitingTransmit = false; // the register is shifted out
            if (sfrData.isFieldAvailable(UARTField.UARTSFR.TXSTA, UARTField.SENDB) && getTransmitField(UARTField.SENDB) == 1) { // if SENDB is available and set
                this.rateTimer = this.charXRate - breakCharTransmissionRate; // decrement rate for break transmission
            }

            m_transmit();
            // true makes the delayed update set TXIF once the calling TXREG write has finished.
            setIntOnTransmit(true);
            this.addToActiveList();
            setTransmitField(UARTField.TRMT, 0); // tell hardware that UART busy

        } else {
            // Queued behind a busy transmitter, so the delayed update clears TXIF while TRMT stays
            // 0.
            setIntOnTransmit(false);
        }
    }

    /**
     * Used in MEMORY mode. With TXEN set, the character is parked in the slot past the FIFO,
     * marked waiting and TRMT shows busy; with TXEN clear, the write is ignored. Nothing is sent
     * before enableTx.
     */
    protected void loadShiftReg(int c) {

        long txEnableValue = getTransmitField(UARTField.TXEN);

        if (txEnableValue > 0) {
            shiftRegWaitingTransmit = true;
            txFIFOQueue[FIFO_SIZE] = c;
            setTransmitField(UARTField.TRMT, 0);// tell hardware that UART busy
        }
    }

    /**
     * Delays setting the interrupt flag so that processing of a write to
     * this register can finish first.
     * 
     * @param t whether the shift register was loaded for transmission
     */
    protected void setIntOnTransmit(boolean t) {
        // Only activates the delayed interrupt; on its next update, the flag is decided from this
        // value and TRMT.
        trmtAtLoad = t;
        delayedIFSet.addToActiveList();
    }

    /**
     * Called by update after each character is sent and dispatches to the overridable
     * setInterruptFlagOn* methods. configureInterrupt never stores RESERVED, so the default case
     * is not reached through it.
     */
    protected void setInterrupt() {

        switch (irqMode) {
            case LAST_TX_DONE:
                setInterruptFlagOnDoneTransferring();
                break;
            case TX_TO_TSR_AND_BUFFER_EMPTY:
                setInterruptFlagOnEmptyBuf();
                break;
            case ANY_TX_TO_TSR:
                setInterruptFlagOnTransfer();
                break;
            default:
                break;
        }

    }

    /**
     * Empties the FIFO and the parked slot, zeroes the indexes and count and restarts the
     * character period; TRMT and shiftRegWaitingTransmit are left unchanged.
     */
    protected void clearTx() {
        this.txIn = 0;
        this.txOut = 0;
        this.txChars = 0; // number of chars waiting to be sent (including TSR)
        this.rateTimer = 0;
        Arrays.fill(this.txFIFOQueue, 0);
    }

    /**
     * Sets sendMode from txFileType and, for file outputs, closes any old stream and opens txFile;
     * WRITE truncates it and APPEND keeps its content. With no file name, a channel that is not
     * open or an IOException, sendMode falls back to shiftMode. Only sendMode changes here;
     * transmitMode picks it up in takeExtCtrl or enableExtCtrl.
     */
    protected void openTxFile(OpenOption mode) {
        if (!txFile.getName().isEmpty()) {
            // assign the filter according to mode: add modes here
            switch (txFileType) {
                case SRF_WINDOW:
                    this.sendMode = TransmitMode.TOWINDOW;
                    if (messageToWindow == null) {
                        String periphArg = UARTConfiguration.getPeripheralNumber(getName());
                        String windowTitle = String.format("UART %s Output", periphArg);
                        // pre-allocate window message to minimize overhead
                        messageToWindow = new Message("", windowTitle, Color.BLACK, false, false);
                    }
                    break;
                case SRF_RAW:
                    this.sendMode = TransmitMode.ASCII;
                    break;
                case SRF_HEX:
                    this.sendMode = TransmitMode.NUMHEX;
                    break;
                case SRF_DEC:
                    this.sendMode = TransmitMode.NUMDEC;
                    break;
                case SRF_SCL:
                    this.sendMode = TransmitMode.FORMATTED;
                    break;
                default:
                    // stay shifting
                    sendMode = shiftMode;
                    break;
            }
            // Window output needs no file, so the stream is left untouched.
            if (this.sendMode != TransmitMode.TOWINDOW) {
                try {
                    closeTxFile();
                    boolean appendFlag = false;
                    if (mode == OpenOption.APPEND) {
                        appendFlag = true;
                    }
                    this.txFileStream = new FileOutputStream(txFile, appendFlag);
                    // A channel that is not open right after construction counts as a failed open:
                    // it warns, closes and falls back to shifting.
                    if (!this.txFileStream.getChannel().isOpen()) {
                        warningHandler.outputWarning(MessageHandler.WARNING.UART_W002_TX_CAPTUREFILE, txFile.getPath()); // unable to open file  
                        this.txFileStream.close();
                        this.sendMode = shiftMode;
                    }
                } catch (IOException ex) {
                    this.sendMode = shiftMode;
                    Exceptions.printStackTrace(ex);
                }
            }
        } else {
            this.sendMode = shiftMode;
        }

    }


    /**
     * This can be used by sub-classes to implement multiple characters 
     * Tx Fifo/buffer, and where you can trigger an interrupt at a 
     * specific level in the buffer.
     * Can be overridden by sub-classes to implement different behaviors.
     */
    protected void setInterruptFlagOnEmptyBuf() {
        // Called after m_transmit has consumed the character, so the flag is set once that leaves
        // txChars at zero.
        if (txChars == 0) {
            setInterruptFlag();
        }

    }

    /**
     * Can be overridden by sub-classes to implement different behaviors.
     */
    protected void setInterruptFlagOnTransfer() {
        setInterruptFlag();
       
    }

    /**
     * Can be overridden by sub-classes to implement different behaviors.
     */
    protected void setInterruptFlagOnDoneTransferring() {
        // Intentionally do nothing here.
    }

    /**
     * This will clear the respective TX interrupt flag for the sub-class on 
     * reset and/or when TxReg is written to. Can be overridden by sub-classes 
     * to implement different behaviors.
     */
    protected void clearInterruptFlag() {
        setPIRField(UARTField.TXIF, 0);
    }

    /**
     * This will set the respective TX interrupt flag for the sub-class.
     * It can be overridden by sub-classes to implement different behaviors. 
     */
    protected void setInterruptFlag() {
        setPIRField(UARTField.TXIF, 1);
    }

    /**
     * An empty name closes any stream and clears txFile. Otherwise the file is opened with WRITE,
     * which truncates it, then closed again unless both SPEN and TXEN read 1. sendMode stays as
     * chosen, and the send methods skip writing while the channel is closed but still call
     * processShift.
     */
    protected void initTxResponse(String txFileName, UARTConfiguration.FileType t) {
        if (txFileName.isEmpty()) {
            try {

                closeTxFile();
                this.txFile = new File("");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else {
            this.txFileType = t;
            this.txFile = new File(txFileName);
            openTxFile(OpenOption.WRITE);

            byte uartEnableValue = (byte) getReceiveField(UARTField.SPEN);
            byte txEnableValue = (byte) getTransmitField(UARTField.TXEN);

            if (uartEnableValue != 1 || txEnableValue != 1) {
                try {
                    closeTxFile();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    /**
     * Opens the file with APPEND, so earlier output is kept, then sends any parked character
     * through putTxChar, where shiftRegWaitingTransmit bypasses the TRMT check, and clears that
     * slot. It then sets TXIF, puts output on sendMode and routes later TXREG writes to putTxChar.
     */
    protected void enableTx() {
        openTxFile(OpenOption.APPEND);

        if (shiftRegWaitingTransmit) {
            putTxChar(txFIFOQueue[FIFO_SIZE]);                                  // transmit the character waiting in the shift register
            this.txFIFOQueue[FIFO_SIZE] = 0;
        }

        setInterruptFlag();

        takeExtCtrl();
        setWriteMode(WriteMode.BUFFER_AND_SEND);
    }

    protected void takeExtCtrl() {
        transmitMode = this.sendMode;
    }

    protected void releaseExtCtrl() {
        transmitMode = voidMode;
    }

    /**
     * Closes the file, leaves the active list, clears TXIF and empties the FIFO. A parked
     * character is dropped and TRMT set to 1 only while TXEN reads 0. Output reverts to voidMode
     * and writes go to loadShiftReg. If closing throws, the exception is printed and the remaining
     * steps are skipped.
     */
    protected void disableTx() {
        try {
            closeTxFile();
            this.removeFromActiveList();
            this.clearInterruptFlag();

            clearTx();
            if (getTransmitField(UARTField.TXEN) == 0) {
                shiftRegWaitingTransmit = false;
                setTransmitField(UARTField.TRMT, 1); // tell hardware that UART done transmission
            }

            releaseExtCtrl();                                                   // let Tx pin be released, can transition as desired.
            setWriteMode(WriteMode.MEMORY);

        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Does nothing when no stream exists or its channel is already closed; the stream reference is
     * kept after closing.
     */
    protected void closeTxFile() throws IOException {
        if (this.txFileStream != null) {
            if (this.txFileStream.getChannel().isOpen()) {
                this.txFileStream.close();
            }
        }
    }

    /**
     * In loopback, processShift stops consuming characters that were written to a file or window.
     */
    protected void setLoopBack(boolean loopback) {
        if (loopback) {
            shiftMode = TransmitMode.SHIFTUARTRX;
        } else {
            shiftMode = TransmitMode.SHIFT;
        }
    }

    /**
     * Maps the two-bit field: 3 is reserved, so it warns and acts as 2
     * (TX_TO_TSR_AND_BUFFER_EMPTY); 1 selects LAST_TX_DONE; 0 and any other value select
     * ANY_TX_TO_TSR.
     */
    protected void configureInterrupt(long val) {
        if (val == TransmitInterruptMode.RESERVED.bitValue()) {
            irqMode = TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY;
            warningHandler.outputWarning(MessageHandler.WARNING.UART_W003_TX_INVALIDINTERRUPTMODE, String.valueOf(val));
        } else if (val == TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY.bitValue()) {
            irqMode = TransmitInterruptMode.TX_TO_TSR_AND_BUFFER_EMPTY;
        } else if (val == TransmitInterruptMode.LAST_TX_DONE.bitValue()) {
            irqMode = TransmitInterruptMode.LAST_TX_DONE;
        } else {
            irqMode = TransmitInterruptMode.ANY_TX_TO_TSR;
        }
    }

    /**
     * Shows the character at txOut masked to seven bits, so 0xC1 shows as 'A' (0x41);
     * messageToWindow must already exist, as created by openTxFile in window mode.
     */
    protected void sendToWindow() {
        this.messageToWindow.setMessageString(Character.toString((char) (this.txFIFOQueue[this.txOut] & 0x7F)));
        this.simulatorOutputWindow.handleMessage(this.messageToWindow, 5);
        processShift();
    }

    /**
     * Writes the character at txOut as one raw byte masked to seven bits; this output skips the
     * 9th bit that getQueueByte adds.
     */
    protected void sendASCII() throws IOException {
        if (this.txFileStream.getChannel().isOpen()) {
            this.txFileStream.write((byte) (this.txFIFOQueue[this.txOut] & 0x7F));
        }
        processShift();
    }

    /**
     * For example, 0x41 writes "16#41#", and in 9-bit mode with ABDEN 1 it writes "16#141#".
     */
    protected void sendFormatted() throws IOException {
        if (this.txFileStream.getChannel().isOpen()) {
            this.txFileStream.write((String.format("16#%x#\n", (getQueueByte())).getBytes()));
        }
        processShift();
    }

    /**
     * For example, 0x41 writes "41" followed by a newline.
     */
    protected void sendNumHex() throws IOException {
        if (this.txFileStream.getChannel().isOpen()) {
            this.txFileStream.write((String.format("%x\n", (getQueueByte())).getBytes()));
        }
        processShift();
    }

    /**
     * For example, 0x41 writes "101" followed by a newline.
     */
    protected void sendNumOct() throws IOException {
        if (this.txFileStream.getChannel().isOpen()) {
            this.txFileStream.write((String.format("%o\n", (getQueueByte())).getBytes()));
        }
        processShift();
    }

    /**
     * For example, 0x41 writes "65", or "321" in 9-bit mode with ABDEN 1.
     */
    protected void sendNumDec() throws IOException {
        if (this.txFileStream.getChannel().isOpen()) {
            this.txFileStream.write((String.format("%d\n", (getQueueByte())).getBytes()));
        }
        processShift();
    }

    /**
     * Returns the character at txOut, with the ABDEN value shifted into bit 8 when TX9 reads 1;
     * for example, 0x41 with ABDEN 1 gives 0x141. No seven-bit mask is applied.
     */
    protected int getQueueByte() {

        byte bit9ModeValue = (byte) getTransmitField(UARTField.TX9);                       // each UART model has a slightly unique setup!

        // if 9-bit mode, then we need to clock higher 9th bit (Address/Data) from ABDEN in baud register 
        byte bit9DataValue = (byte) getBaudField(UARTField.ABDEN);                 // each UART model has a slightly unique setup!

        return (bit9ModeValue == 1) ? this.txFIFOQueue[this.txOut] | (bit9DataValue << 8) : this.txFIFOQueue[this.txOut];
    }

    protected void setWriteMode(WriteMode w) {
        this.writeMode = w;
    }

    /**
     * Sends the character at txOut according to transmitMode: SHIFT consumes it directly, while
     * the output modes write it first and then call processShift. Modes without a case, such as
     * SHIFTUARTRX, do nothing, and an IOException from writing is printed, not rethrown.
     */
    protected void m_transmit() {

        try {
            switch (transmitMode) {
                case SHIFT:
                    txShift();
                    break;
                case ASCII:
                    sendASCII();
                    break;
                case FORMATTED:
                    sendFormatted();
                    break;
                case NUMDEC:
                    sendNumDec();
                    break;
                case NUMHEX:
                    sendNumHex();
                    break;
                case TOWINDOW:
                    sendToWindow();
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            Exceptions.printStackTrace(e);
        }
    }

}
