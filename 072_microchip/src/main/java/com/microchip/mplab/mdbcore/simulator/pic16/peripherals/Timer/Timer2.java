/*
 * Simulates an 8-bit timer that counts up to its period register, rolls back to zero, and sets its
 * interrupt flag, optionally through a prescaler and a postscaler. The observer registered in init
 * watches two registers: writes to the control register go through configure, and external writes
 * to the counter register go through initCounter. Both pick an abstract state, which is mapped to
 * the discrete state in currentState. Each call to update runs one handler for currentState; the
 * handler advances the counter or the prescaler count and chooses the next state. setTMR raises
 * internalWrite around its own writes so the observer skips them, and every handler does nothing
 * while the period register reads zero.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Timer2 extends Timer
{
  public Timer2(String name)
  {
    super(name);
  }

  @Override
  protected void configure(long txconVal)
  {

    // A TXCON value with TMRXON set to 1 enables the timer; any other value disables it, clears
    // the prescaler count and marks the state INVALID.
    if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal) == 1) {

      setEnabled(true);
      // The postscaler is TOUTPS+1, or 0 where the field is absent; setPostVal enables it only
      // above 1.
      setPostVal(getPostscalerValue());
      long prescaler = getPrescalerValue();
      // A prescaler value of 0 comes from TXCKPS 0, which is a 1:1 ratio, so the timer uses the
      // no-prescaler states.
      if (prescaler == 0) // prescale disable
      {
        // The state is reset only when coming from prescaled mode or from disabled; otherwise the
        // current no-prescaler state is kept, so reconfiguring mid-count keeps the next step.
        if (isPSEnabled() || (timerState == AbstractState.INVALID)) {
          timerState = AbstractState.NOPS_REGINC;
        }

        // If the counter already equals PR, the next step must roll over rather than increment
        // past the period.
        if ( (getTMR() == getPR()) && (timerState == AbstractState.NOPS_REGINC)) {
          timerState = AbstractState.NOPS_ROLLREG;
        }

        setPSCount(0);
        setCurrentStateNoPS(AbstractMode.TIMER, timerState);
      }
      else // prescale enable
      {
        setPSVal(prescaler);

        if (!isPSEnabled() || timerState == AbstractState.INVALID) {
          timerState = AbstractState.WITHPS_PSINC;
        }

        // At a period match, each increment state becomes its rollover twin (PSINC to ROLLPSINC,
        // REGINC to ROLLREGINC); a state that is already a rollover is kept.
        if (getTMR() == getPR()) {
          if (timerState == AbstractState.WITHPS_PSINC) {
            timerState = AbstractState.WITHPS_ROLLPSINC;
          }
          else if (timerState == AbstractState.WITHPS_REGINC) {
            timerState = AbstractState.WITHPS_ROLLREGINC;
          }
        }

        setCurrentStateWithPS(AbstractMode.TIMER, timerState);
      }

      delayedAddPeripheral();
    }
    else {
      timerState = AbstractState.INVALID;
      setEnabled(false);
      setPSCount(0);
      delayedRemovePeripheral();
    }
  }

  @Override
  protected void set8BitMode(boolean mode8Bit)
  {
    throw new java.lang.UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void initCounter(long tmr)
  {
    // Runs after an external counter write: the prescaler count restarts, and the new value
    // decides whether the next step increments or rolls over, keeping the current timerMode.
    setPSCount(0);
    if (isPSEnabled()) {
      if (tmr == getPR()) {
        timerState = AbstractState.WITHPS_ROLLPSINC;
      }
      else {
        timerState = AbstractState.WITHPS_PSINC;
      }
      currentState = getMappedState(timerMode, timerState);
    }
    else {
      if (tmr == getPR()) {
        timerState = AbstractState.NOPS_ROLLREG;
      }
      else {
        timerState = AbstractState.NOPS_REGINC;
      }
      currentState = getMappedState(timerMode, timerState);
    }
  }

  /**
   * Sent on every rollover, with a null payload, so observers such as a gated Timer1 can react.
   */
  protected void setTimer1Gate()
  {
    // X modules can control a gate of Timer 1
    notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
  }

  @Override
  protected void setTMR(long value)
  {
    // one register has 8 bits, cutting bits
    internalWrite = true;
    // Only the low 8 bits are written, so 0x100 stores 0x00; internalWrite stops the observer from
    // treating this write as a user write.
    data.getMappedSFR(TimerField.TimerSFR.TMRXL).write(value & 0xFF);
    internalWrite = false;
  }

  @Override
  protected long getTMR()
  {
    return data.getMappedSFR(TimerField.TimerSFR.TMRXL).read();
  }

  @Override
  public void inputCaptureClear()
  {
    // not applicable to Timer2
  }

  /**
   * The only mode here has overflow 0xFF, which init copies into timerMax.
   */
  public static enum Timer2Mode
  {
    Mode8Bit(0xFF);

    Timer2Mode(int overflow)
    {
      this.overflow = overflow;
    }

    public int overflow()
    {
      return this.overflow;
    }

    int overflow;
  }

  // Event handler - reacts to changes of the timer register and the control register
  protected class TimerSFRObserver implements SFR.SFRObserver
  {
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source)
    {
      MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.getName(), event.name()));

      // Only internally sourced SFR_CHANGED events are acted on; every event is still logged
      // above.
      if (event == SFREvent.SFR_CHANGED && source == SFREventSource.INTERNAL) {
        // check for specific events and call your needed implementation
        if (generator.getName().equals(data.getMappedSFR(TimerField.TimerSFR.TMRXL).getName())) {

          // Writes made by setTMR are skipped; any other counter write resyncs the state, restarts
          // the postscaler count and, if the timer is enabled, calls delayExecution.
          if (!internalWrite) {
            initCounter(generator.read());
            resetPostCount();

            if (isEnabled()) {
              delayExecution();
            }

          }
        }
        else if (generator.getName().equals(sfrTXCON.getName())) {
          // A control register change reconfigures the timer from the register's current value.
          configure(sfrTXCON.read());
        }
      }
    }

  }

  @Override
  public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc)
  {
    super.init(dataStore, periphDesc);

    // The first descriptor parameter's pattern is passed to PeripheralSFRData together with the
    // TimerField enums.
    String periphArg = periphDesc.getParam(0).getPattern();
    processor = dataStore.getProcessor();
    prescalerLookup = getPrescalerRange();

    data = new PeripheralSFRData<TimerField.TimerSFR, TimerField>(dataStore, periphDesc, periphArg,
            TimerField.TimerSFR.class, TimerField.class, null);

    // The asserts report missing registers only when assertions are enabled; the AssertionError is
    // rethrown as a SimulatorException carrying the data store's failure type and message.
    try {
      sfrTXCON = data.getMappedSFR(TimerField.TimerSFR.TXCON);
      assert sfrTXCON != null;
      SFR sfrTMRXL = data.getMappedSFR(TimerField.TimerSFR.TMRXL);
      assert sfrTMRXL != null;
      // SFR observers
      if (controlObserver != null) {
        // remove the observers to avoid duplicates
        sfrTXCON.removeObserver(controlObserver);
        sfrTMRXL.removeObserver(controlObserver);
      }

      controlObserver = new TimerSFRObserver();
      sfrTXCON.addObserver(controlObserver);
      sfrTMRXL.addObserver(controlObserver);
    }
    catch (AssertionError err) {
      SimulatorException exception = data.getFailInitException();
      throw new SimulatorException(exception.getType(), exception.getLocalizedMessage());
    }

    timerMax = Timer2Mode.Mode8Bit.overflow();

    // The postscaler stays off until TXCON is configured, and the state table must exist before
    // the counter is cleared.
    setPostVal(0);
    initStateTable();
    setTMR(0);
    modeIs8Bit = true;
  }

  /**
   * Prescaler count limits indexed by TXCKPS: 0 (1:1), 3 (1:4) and 15 (1:16).
   */
  public List<Integer> getPrescalerRange()
  {
    return Arrays.asList(0, 3, 15);
  }

  protected void resetPostCount()
  {
    postCount = 0;
  }

  @Override
  public void reset()
  {
    super.reset();
    setRunInPowerSave(false);
    resetPostCount();
    modeIs8Bit = true;
  }

  @Override
  protected void initStateTable()
  {
    // Only TIMER-mode pairs are mapped, which is the only mode configure requests.
    stateMap = new HashMap<ModeState, TimerDiscreteState>(6);
    stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_NOPS);
    stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_ROLLREG), TimerDiscreteState.TIMER_ROLLOVER_NOPS);
    stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_PSINC), TimerDiscreteState.TIMER_PSINCREMENT);
    stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_WITHPS);
    stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT);
    stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLREGINC),
            TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS);
  }

  @Override
  public void update()
  {
    // States without a case here, such as INHIBIT_PERIOD, do nothing on this step.
    switch (currentState) {
      case TIMER_REGINCREMENT_NOPS:
        timerRegIncrementNoPS();
        break;
      case TIMER_ROLLOVER_NOPS:
        timerRollOverNoPS();
        break;
      case TIMER_PSINCREMENT:
        timerPSIncrement();
        break;
      case TIMER_REGINCREMENT_WITHPS:
        timerRegIncrementWithPS();
        break;
      case TIMER_ROLLOVERPSINCREMENT:
        timerRollOverPSIncrement();
        break;
      case TIMER_ROLLOVERREGINCREMENT_WITHPS:
        timerRollOverRegIncrementWithPS();
        break;
      case WAIT_ONE_CYCLE:
        waitOneCycle();
        break;
      case DELAY_REMOVAL:
        delayRemoval();
        break;
      default:
        break;
    }
  }

  @Override
  public long getPrescalerValue()
  {
    long txconVal = sfrTXCON.read();
    long preScaleRatio = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCKPS, txconVal);

    // TXCKPS is a 2-bit field, and values 2 and 3 both map to index 2: 0 gives 0, 1 gives 3, 2 or
    // 3 gives 15.
    // With a wider range (see getPrescalerRange) the field value is the index itself.
    assert preScaleRatio >= 0 && preScaleRatio <= Math.max(3, prescalerLookup.size() - 1);

    // The index is clamped to the lookup size, so with the three-entry table TXCKPS 3 gives min(3,
    // 2) = 2, which yields 15.
    int index = (int) Math.min(preScaleRatio, prescalerLookup.size() - 1);
    return prescalerLookup.get(index);
  }

  protected void setPostVal(long postVal)
  {
    this.postVal = postVal;
    // A postVal of 0 (no TOUTPS field) or 1 (1:1) both disable the postscaler, so every rollover
    // sets the interrupt directly.
    postEnabled = (postVal > 1);
  }

  @Override
  protected void timerRegIncrementNoPS()
  {
    // With PR = 3 the counter steps 1, 2, 3 and then rolls to 0, so one period takes PR+1 = 4
    // updates.
    long pr = getPR();

    if (pr != 0) {

      long tmrVal = getTMR();

      // A counter written above PR never equals it; it climbs to 255, and the 8-bit mask in setTMR
      // wraps it to 0 without an interrupt.
      tmrVal += 1;
      setTMR(tmrVal);

      if (tmrVal == pr) {
        timerState = AbstractState.NOPS_ROLLREG;
        currentState = TimerDiscreteState.TIMER_ROLLOVER_NOPS;
      }
    }
  }

  @Override
  protected void setInterrupt()
  {
    SFR pir = data.getMappedSFR(TimerField.TimerSFR.PIR);
    // Read-modify-write, so only TMRXIF is set and the other PIR bits are kept.
    long pirVal = pir.read();
    pirVal = data.setFieldValue(TimerField.TimerSFR.PIR, TimerField.TMRXIF, pirVal, 1);
    pir.write(pirVal);
  }

  @Override
  protected void timerRollOverNoPS()
  {
    long pr = getPR();

    if (pr != 0) {
      if (isPostEnabled()) {
        incrementPost();
      }
      else {
        setInterrupt();
      }
      // The counter is cleared before the gate notification and the PWM/CCP hook, so both see the
      // restarted counter.
      setTMR(0);

      setTimer1Gate();

      updatePWMAndCCP();

      timerState = AbstractState.NOPS_REGINC;
      currentState = TimerDiscreteState.TIMER_REGINCREMENT_NOPS;
    }
  }

  @Override
  protected void timerRegIncrementWithPS()
  {
    long pr = getPR();

    if (pr != 0) {

      long tmrVal = getTMR();

      // The prescaler count restarts on each register increment; reaching PR moves to the state
      // that finishes the last prescaler interval before rolling over.
      setPSCount(0);
      tmrVal += 1;
      setTMR(tmrVal);

      if (tmrVal == pr) {
        timerState = AbstractState.WITHPS_ROLLPSINC;
        currentState = TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT;
      }
      else {
        timerState = AbstractState.WITHPS_PSINC;
        currentState = TimerDiscreteState.TIMER_PSINCREMENT;
      }
    }
  }

  @Override
  protected void timerRollOverPSIncrement()
  {
    // The counter sits at PR while the prescaler runs out its final interval; the rollover happens
    // only on the following update.
    if (getPR() != 0) {

      incPSCount();

      if (prescaleIsMax()) {
        // rollover and prescaler increment
        timerState = AbstractState.WITHPS_ROLLREGINC;
        currentState = TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS;
      }
    }
  }

  @Override
  protected void timerRollOverRegIncrementWithPS()
  {
    if (getPR() != 0) {

      // The rollover restarts the prescaler count, then either the postscaler or the interrupt
      // flag handles the period end before the counter is cleared.
      setPSCount(0);

      if (isPostEnabled()) {
        incrementPost();
      }
      else {
        setInterrupt();
      }

      setTMR(0);
      updatePWMAndCCP();

      // timer 1 can be gated by timer2
      setTimer1Gate();

      timerState = AbstractState.WITHPS_PSINC;
      currentState = TimerDiscreteState.TIMER_PSINCREMENT;
    }
  }

  @Override
  protected void timerPSIncrement()
  {
    if (getPR() != 0) {

      incPSCount();

      // The register increments only after the prescaler reaches its limit, which lengthens each
      // count by the prescaler ratio.
      if (prescaleIsMax()) {
        // prescaler reached its maximum, increment the register next
        timerState = AbstractState.WITHPS_REGINC;
        currentState = TimerDiscreteState.TIMER_REGINCREMENT_WITHPS;
      }
    }
  }

  protected void updatePWMAndCCP()
  {
    // this only needed for devices with PWM/ECCP modules
  }

  /**
   * TOUTPS 0 gives a 1:1 ratio and TOUTPS 15 gives 1:16.
   */
  protected long getPostscalerValue()
  {
    long txconVal = sfrTXCON.read();

    if (data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TOUTPS)) {
      long postScale = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TOUTPS, txconVal);
      postScale += 1;
      assert postScale >= 1 && postScale <= 16;
      return postScale;
    }
    return 0;
  }

  protected void incrementPost()
  {
    // With postVal 4 the interrupt is set on every fourth rollover, and the count then restarts at
    // 0.
    postCount += 1;
    if (postCount >= postVal) {
      setInterrupt();
      resetPostCount();
    }
  }

  protected boolean isPostEnabled()
  {
    return postEnabled;
  }

  protected long getPR()
  {
    // The period is the whole PRL register value; 0 stops all counting in the handlers above.
    return data.getMappedSFR(TimerField.TimerSFR.PRL).read();
  }

  // -----------------variables---------------
  // sfr observer
  protected SFR.SFRObserver controlObserver = null;

  // post
  protected long postCount = 0;
  /**
   * postVal is the postscaler ratio set by setPostVal, and postEnabled caches whether it is above
   * 1.
   */
  protected long postVal = 0;
  protected boolean postEnabled = false;

}
