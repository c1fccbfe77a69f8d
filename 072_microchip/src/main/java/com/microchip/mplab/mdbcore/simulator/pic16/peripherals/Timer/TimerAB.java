package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer;

/**
 *
 * Timer0,1,3,5 common attributes are implemented here
 *
 */
public class TimerAB extends Timer0
{
  public TimerAB(String name)
  {
    super(name);
  }

  @Override
  public void configure(long txconVal)
  {
    AbstractMode mode;
    // The previous state is the starting point, so a TXCON rewrite while running keeps any state
    // that is still valid.
    AbstractState state = timerState;
    long tmrxonVal = data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXON, txconVal);

    if (tmrxonVal == 1) {

      setEnabled(true);

      // timer has 3 modes - timer, counter on rising edge and counter on falling edge
      if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXCS, txconVal) == 1) {
        // external clock
        if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSE, txconVal) == 1) {
          mode = AbstractMode.COUNTER_FALL;
        }
        else {
          mode = AbstractMode.COUNTER_RISE;
        }
      }
      else {
        // timer
        mode = AbstractMode.TIMER;

        // re-evaluate the previous state of the clock input pin
        reevaluatePrevPinState();
      }

      if (data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.PSA, txconVal) == 1) {
        // prescaler is disabled

        // determine next state depending on the last state
        if (isPSEnabled() || (timerState == AbstractState.INVALID)) {
          state = AbstractState.NOPS_REGINC;
        }
        // Without a prescaler these timers roll over at their fixed maximum, not at a period
        // register.
        if ((getTMR() == getTMRMax()) && (state == AbstractState.NOPS_REGINC)) {
          state = AbstractState.NOPS_ROLLREG;
        }

        // During INHIBIT_PERIOD the new state is saved rather than applied, and it takes effect
        // after the inhibit ends.
        if (currentState == TimerDiscreteState.INHIBIT_PERIOD) {
          setSavedStateNoPS(mode, state);
        }
        else {
          setCurrentStateNoPS(mode, state);
        }
      }
      else {
        // prescaler is enabled

        // determine next state depending on the last state
        // - set update state with PS
        if (!isPSEnabled() || (state == AbstractState.INVALID)) {
          state = AbstractState.WITHPS_PSINC;
        }

        // init prescaler
        refreshPSVal(txconVal);

        // check for match between the timer register and its maximum, and move to new state
        if (getTMR() == getTMRMax()) {
          if (state == AbstractState.WITHPS_PSINC) {
            state = AbstractState.WITHPS_ROLLPSINC;
          }
          else if (state == AbstractState.WITHPS_REGINC) {
            state = AbstractState.WITHPS_ROLLREGINC;
          }
        }

        if (currentState == TimerDiscreteState.INHIBIT_PERIOD) {
          setSavedStateWithPS(mode, state);
        }
        else {
          setCurrentStateWithPS(mode, state);
        }
      }
      addToActiveList();
    }
    else {
      // setEnabled(false) is called twice in this branch.
      setEnabled(false);
      timerState = AbstractState.INVALID;
      setEnabled(false);
      setPSCount(0);
      removeFromActiveList();
    }
  }
}
