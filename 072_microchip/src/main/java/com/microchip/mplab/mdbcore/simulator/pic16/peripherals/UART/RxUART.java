package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.UART;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjection;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjectionSet;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

import java.util.Arrays;
import java.util.HashMap;

/**
 *         UART RX implementation
 * 
 */
public class RxUART extends UART {

  // states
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
    IDLEUPDATE,
  }


  // queue constants
  static final public int FIFO_SIZE = 1;

  static final public int DATA_9BIT_MASK = 0x01FF;
  static final public int DATA_8BIT_MASK = 0x00FF;

  public RxUART(String name) {
    super(name);
  }

  @Override
  public void reset() {
    // reset disables the receiver, and that detaches rxListener, so init must run first to set
    // rxRegInjection.
    charXRate = 40L;
    disableRx();
    dataAvailable = false;
  }

  @Override
  public void init(SimulatorDataStore instatiatingDataStore,
                   SimulatorDataStore.PeriphDesc periphDesc) {

    super.init(instatiatingDataStore, periphDesc);

    processor = instatiatingDataStore.getProcessor();

    pins = new HashMap<String, Pin>(UARTPin.values().length);

    try {
      SFR sfrRXREG = sfrData.getMappedSFR(UARTField.UARTSFR.RXREG);
      assert (sfrRXREG != null) : UARTField.UARTSFR.RXREG + " not found";

      readObserver = new UARTSFRObserver();
      sfrRXREG.addObserver(readObserver, SFR.SFRObserver.SFRObserverType.READ);

      // Add ourselves as an injection listener
      SCL scl = dataStore.getSCL();
      RegisterInjectionSet injectionSet = scl.getRegisterInjectionSet();
      rxRegInjection = injectionSet.getRegisterInjection(sfrRXREG.getName());
      rxListener = new UARTRxInjectionListener();

    } catch (AssertionError ae) {
      SimulatorException.FailType failType = sfrData.getInitFailType();
      String failMessage = sfrData.getInitFailMessage();
      throw new SimulatorException(failType, failMessage);
    }

    dataBitsMask = DATA_8BIT_MASK;

    // set up the pins
    for (UARTPin p : UARTPin.values()) {
      // Only the RX pin is registered and observed. A null pin is caught only when assertions are
      // enabled.
      if (p == UARTPin.RX) {
        Pin currentPin = getPin(p.key());

        assert (currentPin != null);

        pins.put(p.key(), currentPin);

        currentPin.addObserver(pinObserver);
      }
    }
  }

  /**
   * Loads injected register values when no stimulus data is pending.
   */
  protected class UARTRxInjectionListener
      implements
      RegisterInjection.RegisterInjectionListener {

    @Override
    public void notify(RegisterInjectionEvent event) {

      // Injections are held back while stimulus data is pending. They are collected later when the
      // packet ends (updateStimBuffer) or when Rx is enabled.
      if (!dataAvailable) {
        processPacketInjection();
      }

    }

  }

  protected void processPacketInjection() {
    // Every queued injection value is drained into one packet. Each value is turned into a char,
    // so values above 0xFFFF become surrogate pairs and the string can end up longer than len.
    int len = rxRegInjection.numberAvailableValues();
    StringBuilder s = new StringBuilder(len);

    for (int i = 0; i < len; i++) {
      s.append(Character.toChars((int) rxRegInjection.nextValue()));
    }

    // overWrite is false, so the injected words are appended after any stimulus words still
    // unread.
    loadRxPacket(s.toString(), len,
                 sfrData.getMappedSFR(UARTField.UARTSFR.RXREG).getName() +
                                 " INJECTION",
                 false);
  }

  /**
   * Updates RXREG after it has been read internally.
   */
  protected class UARTSFRObserver
      implements
      SFR.SFRObserver {
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
      MPLABLogger.mplog.fine(UART.peripheralObserverNotice(name,
                                                           generator.getName(),
                                                           event.name()));

      // Only reads made by the core (INTERNAL) consume a character. Other reads of RXREG leave the
      // queue as it is.
      if ((event == SFREvent.SFR_READ) &&
          (source == SFREventSource.INTERNAL) &&
          generator.getName().equals(sfrData.getMappedSFR(UARTField.UARTSFR.RXREG).getName())) {

        // An internal read of RXREG reloads it with the last character before the queue is popped.
        // getRxChar always returns 0, so lastRxChar ends up 0 after every read.
        writeRxReg(lastRxChar);
        lastRxChar = getRxChar();
      }
    }

  }

  private void writeRxReg(int val) {
    lastRxChar = val;
    sfrData.getMappedSFR(UARTField.UARTSFR.RXREG).privilegedWrite(val);
  }

  /**
   * Class to handle activity on any pins to which the Rx and Tx are connected.
   * For synchronous mode these may be Clock and Data.
   */
  protected class UARTPinObserver
      implements
      Pin.PinObserver {

    @Override
    public void update(Pin generator, PinEvent event) {
      MPLABLogger.mplog.fine(UART.peripheralObserverNotice(name,
                                                           generator.toString(),
                                                           event.name()));

      if (generator.isNamed(UARTPin.RX.key())) {
        // A low level on RX while sleep is armed counts as the start edge. It wakes the processor
        // only if the processor is actually asleep.
        if (generator.get().equals(Pin.PinState.LOW) && m_sleep) {
          // Start edge from sleep has occurred.
          OperatingMode processorMode = processor.getOperatingMode();
          if (processorMode.isSleep()) {
            processor.requestOperatingMode(OperatingMode.RUN,
                                           ProcessorWakeSource.PERIPHERAL);
          }
          currentState = OperationalState.UPDATE;
          enableRx();
          irqMode = InterruptMode.INTONTXFER;
          setInterrupt(); // Rx will interrupt
          rxChars++;

          wokeFromSleep = true; // Next byte to arrive is immediately loaded
                                // into RCREG and the sleep-exit is cleared
        } else if (wokeFromSleep) {
          wokeFromSleep = false;
          internalWrite = true;
          setFieldValue(UARTField.UARTSFR.BAUDCON, UARTField.WUE, 0);
          internalWrite = false;
        }

      }
    }
  }


  public void setRunInPowerSave(boolean b) {
    runInPowerSave = b;
  }

  public boolean enableRx() {
    
    // Only want to process the packet injection when this is enabled
    if (rxRegInjection.numberAvailableValues() > 0) {
      processPacketInjection();
    }
    
    rxRegInjection.attach(rxListener);

    boolean valid = false;
    m_sleep = false;
    currentState = OperationalState.UPDATE;

    // valid is true only when a stimulus buffer exists. The pin I/O setup below runs whether or
    // not it does.
    if (rxStimulusBuffer != null) {
      if (dataAvailable) {
        addToActiveList();

        if (m_enhanced) {
          internalWrite = true;
          setFieldValue(UARTField.UARTSFR.BAUDCON, UARTField.RCIDL, 0);
          internalWrite = false;
        }
      }
      valid = true;
    }
    if (!regIODisabled()) {
      takeExtCtrl(); // Receive is connected to the stimulus
      setControlRegIO(true); // enable I/O on the RX pin
    }
    return valid;
  }

  public void disableRx() {
    // The listener is detached first, so a late injection cannot reload data while the receiver is
    // being cleared.
    rxRegInjection.detach(rxListener);
    
    removeFromActiveList();
    m_sleep = false;
    currentState = OperationalState.UPDATE;

    clearRx();

    releaseExtCtrl(); // Give up RX control of the pin
  }

  public void setRead8Or9BitMode(byte addenValue) {

    dataBitsMask = DATA_9BIT_MASK;
    // Any positive ADDEN value selects address mode. Both branches use the 9-bit mask.
    if (addenValue > 0x0000) {
      readMode = ReadMode.READADD;
    }
    else {
      readMode = ReadMode.READDATA;
    }
  }


  public void setRead8BitMode() {

    dataBitsMask = DATA_8BIT_MASK;
    readMode = ReadMode.READDATA;
  }

  public void clearRx() {
    rxIn = 0;
    rxOut = 0;
    rxChars = 0;
    internalWrite = true;
    writeRxReg(0);
    internalWrite = false;
    rsrFull = false;
    Arrays.fill(rxFIFOQueue, 0);
    // OERR and FERR are cleared on a copy of RCSTA, which is then written back without notifying
    // observers.
    long rcstaVal = sfrData.getMappedSFR(UARTField.UARTSFR.RCSTA).read();
    rcstaVal = sfrData.setFieldValue(UARTField.UARTSFR.RCSTA, UARTField.OERR,
                                     rcstaVal, 0);
    rcstaVal = sfrData.setFieldValue(UARTField.UARTSFR.RCSTA, UARTField.FERR,
                                     rcstaVal, 0);
    internalWrite = true;
    sfrData.getMappedSFR(UARTField.UARTSFR.RCSTA).privilegedWriteWithoutNotify(
                                                                               rcstaVal);
    internalWrite = false;

    if (m_enhanced) {
      internalWrite = true;
      setFieldValue(UARTField.UARTSFR.BAUDCON, UARTField.RCIDL, 1);
      internalWrite = false;
    }
  }


  /**
   * Request has come from SCL. Loads the stimulus buffer and enables Rx
   * 
   * @param buffer
   * @return true if enabled, otherwise false
   */
  public boolean loadRxPacket(String buffer, int numWords, String signalName,
                              boolean overWrite) {

    boolean enable = false; // Don't enable unless good buffer

    dataAvailable = true;
    this.signalName = signalName;

    if (rxStimulusBuffer == null) { // Buffer free no need to preserve existing
                                    // contents
      nRxStimulusBuffer = numWords;
      // Fresh buffer: the read positions start at 0 and exactly numWords chars are copied. buffer
      // must hold at least numWords chars or arraycopy throws.
      rxStimulusBuffer = new char[numWords];
      stimBufferPos = 0;
      inBufPos = 0;
      Arrays.fill(rxStimulusBuffer, (char) 0x00);
      System.arraycopy(buffer.toCharArray(), 0, rxStimulusBuffer, 0, numWords);
    }
    else {
      // Overwrite discards any unread words along with the old buffer.
      if (overWrite) { // Previous contents are discarded
        nRxStimulusBuffer = numWords;
        rxStimulusBuffer = null;
        inBuf = null;
        inBufPos = 0;
        stimBufferPos = 0;
        rxStimulusBuffer = new char[numWords];
        System.arraycopy(buffer.toCharArray(), 0, rxStimulusBuffer, 0, numWords);
      }
      else { // New contents added to end of remaining content
        // The remaining count assumes inBufPos and stimBufferPos index the same buffer. Example:
        // 10 words loaded and inBufPos 4 leaves 6 unread words, so appending 3 gives a buffer of
        // 9.
        int nRemainChar = nRxStimulusBuffer - (inBufPos - stimBufferPos);
        nRxStimulusBuffer = nRemainChar + numWords;
        char[] tmpBuffer = new char[nRxStimulusBuffer];
        Arrays.fill(tmpBuffer, (char) 0x00);
        // This reads from inBuf, so appending relies on inBuf being the live buffer set by an
        // earlier load.
        System.arraycopy(inBuf, inBufPos, tmpBuffer, 0, nRemainChar);
        System.arraycopy(buffer.toCharArray(), 0, tmpBuffer, nRemainChar,
                         numWords);
        rxStimulusBuffer = tmpBuffer;
        stimBufferPos = 0;
        inBufPos = 0;
        inBuf = null;
      }
    }

    // An empty packet (numWords 0) leaves the receiver inactive and returns false; its empty
    // buffer is released and dataAvailable, set to true above, is cleared again.
    if (nRxStimulusBuffer > 0) {
      enable = true; // Enable the Receive
      inBuf = rxStimulusBuffer;
      inBufPos = stimBufferPos;
      dataAvailable = true;
      addToActiveList();

      // RCIDL is cleared only on enhanced parts and only while SPEN is set.
      if (m_enhanced && (getFieldValue(UARTField.UARTSFR.RCSTA,
                                       UARTField.SPEN) > 0)) {
        internalWrite = true;
        setFieldValue(UARTField.UARTSFR.BAUDCON, UARTField.RCIDL, 0);
        internalWrite = false;
      }
    }
    else {
      dataAvailable = false;
      rxStimulusBuffer = null;
    }
    return enable;
  }

  /**
   * Only add ourself to the active peripheral list once. There may be multiple
   * instances of notifyPeripheral calls for the same registers. However, we
   * only require adding ourself once and then running until the RX is
   * complete/cleared.
   */
  private void addToActiveList() {
    if (!isActive) {
      processor.getPeripheralSet().addToActivePeripheralList(this);
      isActive = true;
    }
  }

  private void removeFromActiveList() {
    if (isActive) {
      processor.getPeripheralSet().removeFromActivePeripheralList(this);
      isActive = false;
    }
  }

  private boolean isActive() {
    return isActive;
  }

  protected void clearIntFlag() {
    setFieldValue(UARTField.UARTSFR.PIR, UARTField.RCIF, 0);
  }

  /**
   * Removes the character at the head of the queue
   */
  public int getRxChar() {
    int expectedChar = 0;
    clearIntFlag();
    // An empty queue only produces a warning; the caller still gets 0.
    if (rxChars == 0) { // Has been cleared so nothing to return
      warningHandler.outputWarning(MessageHandler.WARNING.UART_W004_RX_EMPTY_QUEUE);
      return expectedChar;
    }
    else {
      --rxChars; // Decrement number of chars in the queue by removing this one

      // The head only moves when characters remain, so with a single entry rxOut stays on the slot
      // just read.
      if (rxChars > 0) { // Not at end
        ++rxOut;
        if (rxOut >= FIFO_SIZE) {
          rxOut = 0;
        }
      }
    }

    return expectedChar;
  }

  /**
   * Pause
   */
  public void setIdleState() {
    currentState = OperationalState.IDLEUPDATE;
  }

  /**
   * Activate
   */
  public void setActiveState() {
    // The rate counter is restarted so the next character takes a full charXRate period.
    rateTimer = 0;
    currentState = savedState;
    addToActiveList();
  }

  public void rxUpdate() {
    rateTimer += 1;
    // One character is taken every charXRate update calls. reset sets this to 40.
    if (rateTimer >= charXRate) {

      rateTimer = 0;
      // A word is moved into RXREG only when no earlier character is still unread. Otherwise the
      // incoming word is skipped and OERR is set.
      if (rxChars < 1) { // Nil O/S Received bytes so this one goes straight
                         // into the RCREG
        if (receive()) { // Get a waiting byte into the RXFIFO if there is one
          // In 9-bit mode bit 8 of the received word (mask 0x0100) is copied to RX9D before RXREG
          // is written.
          if (getFieldValue(UARTField.UARTSFR.RCSTA,
                            UARTField.RX9) == 1) { // bit 8 needs to go into
                                                   // RX9
            internalWrite = true;
            setFieldValue(UARTField.UARTSFR.RCSTA, UARTField.RX9D,
                          (rxFIFOQueue[rxOut] & 0x0100) >> 8);
            internalWrite = false;
          }

          internalWrite = true;
          sfrData.getMappedSFR(UARTField.UARTSFR.RXREG).privilegedWrite(rxFIFOQueue[rxOut]);
          internalWrite = false;

          setIntOnTxfer();
        }
        else {
          // In address mode a word without bit 8 set is skipped here. The position was already
          // advanced inside readAdd, so it is advanced here only in the other modes.
          if (readMode != ReadMode.READADD) {
            updateStimBuffer();
          }
        }
      }
      else { // Already one character received and unread
        // The incoming word is consumed without being stored, so the character already in RXREG is
        // the one kept.
        updateStimBuffer(); // Discard last byte received and set overrun error

        internalWrite = true;
        setFieldValue(UARTField.UARTSFR.RCSTA, UARTField.OERR, 1);
        internalWrite = false;
      }

    }
  }

  @Override
  public void update() {
    switch (currentState) {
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

  /**
   * Loads the RSR with the temporary byte
   * 
   * @return false if there was a problem with the temporary byte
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

  public void idleUpdate() {
    rateTimer += 1;

    // Idle timing counts in bit periods (bitXRate) rather than whole characters, so RCIDL is set
    // again sooner than a character time.
    if (rateTimer < bitXRate) {
      return; // Baud rate counter is here in bit overs not character overs
    }

    rateTimer = 0;

    // handle the device
    internalWrite = true;
    setFieldValue(UARTField.UARTSFR.BAUDCON, UARTField.RCIDL, 1);
    internalWrite = false;
    // After this call the receiver takes itself off the active list, so nothing advances until
    // something re-adds it.
    currentState = savedState; // Restores the stored state depending on the
                               // hardware conditions

    removeFromActiveList(); // Stop calling Idle Update

  }

  /**
   * Stores a value in the stimulus buffer and activates the receiver
   * 
   * @param value
   */
  public void putRxSR(int value) {
    // The value is written at stimBufferPos, so rxStimulusBuffer must already exist or this
    // throws.
    rxStimulusBuffer[stimBufferPos] = (char) value;
    setActiveState();

    internalWrite = true;
    setFieldValue(UARTField.UARTSFR.BAUDCON, UARTField.RCIDL, 0);
    internalWrite = false;

    // dataAvailable is cleared so that injection notifications are accepted again.
    dataAvailable = false;
  }

  /**
   * Sets the interrupt depending set mode setting of irqMode property This is
   * the method that internal peripherals call to generate an interrupt
   */
  public void setInterrupt() {
    switch (irqMode) {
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

  public void setIntType() {
  }

  public boolean readData() {
    readStimBuffer();
    updateStimBuffer();
    return true;
  }

  /**
   * Writes the received character to the Rx FIFO buffer
   * 
   * If the queue is clear, write directly to RXREG. If there is already a
   * character in the Rx FIFO, handle it in that case
   * 
   * 
   */
  public void readStimBuffer() {
    // The stored word is masked to 8 or 9 bits: with the 8-bit mask, 0x1A5 becomes 0xA5. When the
    // queue is empty the word also goes straight into RXREG and rxIn stays put.
    rxFIFOQueue[rxIn] = inBuf[inBufPos] & dataBitsMask;
    if (rxChars == 0) {
      writeRxReg(rxFIFOQueue[rxIn]);
    }
    else {
      ++rxIn;
    }

    // With FIFO_SIZE 1 the tail always wraps back to slot 0, so rxFIFOQueue never uses its second
    // slot.
    if (rxIn >= FIFO_SIZE) {
      rxIn = 0;
    }

    ++rxChars;
  }

  public void updateStimBuffer() {
    // The position is advanced before the test. When the last word has been consumed, the stimulus
    // is dropped and the receiver leaves the active list, so update() stops calling it.
    if (++inBufPos >= nRxStimulusBuffer) {
      dataAvailable = false;
      inBuf = null;
      rxStimulusBuffer = null;
      inBufPos = 0;
      stimBufferPos = 0;

      removeFromActiveList(); // Stop being updated
      if (m_enhanced) {
        internalWrite = true;
        setFieldValue(UARTField.UARTSFR.BAUDCON, UARTField.RCIDL, 1);
        internalWrite = false;
      }
      
      // If finished packet and someone has injected more packet bytes, grab them
      if (rxRegInjection.numberAvailableValues() > 0) {
        processPacketInjection();
      }

    }

  }

  private void clearInterruptFlag() {
    long pirVal = sfrData.getFieldSFR(UARTField.RCIF).read();
    pirVal = sfrData.setFieldValue(UARTField.UARTSFR.PIR, UARTField.RCIF, pirVal, 0);
    sfrData.getFieldSFR(UARTField.RCIF).privilegedWrite(pirVal);
  }

  /**
   * Interrupt set and clear directly manipulate the interrupt flag bit without
   * checking the interrupt enable bit
   */
  private void setInterruptFlag() {
    long pirVal = sfrData.getFieldSFR(UARTField.RCIF).read();
    pirVal = sfrData.setFieldValue(UARTField.UARTSFR.PIR, UARTField.RCIF, pirVal, 1);
    sfrData.getFieldSFR(UARTField.RCIF).privilegedWrite(pirVal);
  }

  public boolean readVoid() {
    return false;
  }

  public void setIntOn3Chars() {
    // rxChars is never negative, so this always sets the flag.
    if (rxChars >= 0) {
      setInterruptFlag();
    }
  }

  public void setIntOnFullBuf() {
    // With FIFO_SIZE 1, a single character counts as a full buffer.
    if (rxChars == 1) {
      setInterruptFlag();
    }

  }

  public void setIntOnTxfer() {
    setInterruptFlag();
  }

  public void sleep() {
    setRunInPowerSave(false);

  }

  /**
   * Sleep clears the receive queue and the error flags, then arms m_sleep so the next low level on
   * RX wakes the part.
   */
  public void setSleep() {
    // clear FIFO
    clearRx();
    wokeFromSleep = false;
    m_sleep = true;
    currentState = OperationalState.IDLEUPDATE;

  }

  public void testForWUE() {

    if (m_enhanced &&
        (getFieldValue(UARTField.UARTSFR.BAUDCON, UARTField.WUE) > 0)) {
      setSleep();
    }
  }

  @Override
  public void disableExtCtrl(UARTPin p) {
    if (p == UARTPin.RX) {
      if (regIODisabled()) {
        return; // Request to hand control back to the registers has been
                // received previously
      }

      // Only when the registers held control does the receive mode switch to VOID. The disable
      // notice is sent either way.
      if (regIOControlled()) { // Control of these pins was taken
        receiveMode = ReadMode.VOID;
      }
      notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DISABLED, p);
      setDisableRegIO(true); // Ext 'disable' request is being honored.
    }
  }

  @Override
  public void enableExtCtrl(UARTPin p) {
    if (p == UARTPin.RX) {
      if (regIOControlled()) {
        receiveMode = readMode;
      }
      else {
        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_ENABLED, p);
        setDisableRegIO(false); // Ext 'enable' request is being honored.
      }
    }
  }

  public void takeExtCtrl() {
    notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DISABLED, extCtrlPin);
    receiveMode = readMode;
  }

  public void releaseExtCtrl() {
    notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_ENABLED, extCtrlPin);
    // receiveMode is updated here, but receive() switches on readMode.
    receiveMode = ReadMode.VOID; // Prevents 'alternative' registers and pin
                                 // from being written to and overriding the
                                 // notification
  }

  /**
   * Reads the current stimulus word only if its address bit (bit 8) is set.
   * The stimulus position is advanced in either case.
   */
  protected boolean readAdd() {

    boolean read = false;
    if ((inBuf[inBufPos] & 0x0100) > 0x0000) {
      readStimBuffer();
      read = true;
    }

    updateStimBuffer();
    return read;
  }

  protected String signalName = null;

  protected char[] inBuf; // What is currently being sent
  protected int nRxStimulusBuffer = 0;
  protected char[] rxStimulusBuffer; // Array of 8 bit words to be sent

  protected int[] rxFIFOQueue = new int[2]; // Receive Character FIFO
                                            // implemented as a queue
  protected int rxIn; // Receive Tail
  protected int rxOut; // Receive Head
  protected int rxIRQMask; // Receive interrupt mask
  protected int dataBitsMask; // 8 or 9 bit
  protected int rxChars; // Number of bytes in the receiver FIFO
  protected boolean loopBack = false; // loop-back selection

  protected boolean dataAvailable; // false if nothing to send
  protected boolean rsrFull; // false if flag needs clearing
  protected int extPinMask; // Pin Mask to disable external pin control

  protected int inBufPos = 0; // Current status of char buffer stream -
                              // InBuffer
  protected int stimBufferPos = 0; // Current status of char buffer stream -
                                   // stimulusBuffer

  protected UARTPin extCtrlPin; // Pin reported when taking or releasing
                                // external control

  protected boolean m_sleep = false;
  protected boolean wokeFromSleep = false;

  private UARTPinObserver pinObserver = new UARTPinObserver();

  private UARTSFRObserver readObserver = new UARTSFRObserver();

  protected InterruptMode irqMode = InterruptMode.INTONTXFER;
  protected ReadMode readMode = ReadMode.READDATA;
  protected ReadMode receiveMode = ReadMode.READDATA;
  protected OperationalState currentState = OperationalState.UPDATE;
  protected OperationalState savedState = OperationalState.UPDATE;

  private int lastRxChar;
  private boolean isActive;
  
  protected RegisterInjection.RegisterInjectionListener rxListener;
  protected RegisterInjection rxRegInjection;

}
