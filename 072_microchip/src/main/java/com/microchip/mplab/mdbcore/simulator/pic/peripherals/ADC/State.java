package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

/**
 * Implemented by each ADC state. The ADC's current state may be null, which the ADxCON1 handler
 * treats as idle.
 */
public interface State
{
  String getName();

  /**
   * This operation is called after each cycle or pin event and is responsible to determine if :
   * -the state machine can evolve to another state;
   * -the current action should be aborted
   */
  void update();
}
