package com.microchip.mplab.mdbcore.ControlPointMediator;

public interface DeviceTriggerController {

    public enum TriggerPolarity {

        /**
         * Positive Trigger
         */
        Pos,
        /**
         * Negative Trigger
         */
        Neg
    }

    public enum TriggerDirection {

        /**
         * Input Trigger
         */
        In,
        /**
         * Output Trigger
         */
        Out
    }

    /**
     * Sets the polarity of the trigger inputs/output
     *
     * Empty {@code SetTriggerPolarity()/GetTriggerPolarity()} calls should
     * return default values
     *
     * @param Direction Input or Output
     * @param TriggerNum Indicator of Input 0 or 1 OR Output 0 or 1
     * @param Polarity Positive or Negative
     */
    void SetTriggerPolarity(TriggerDirection Direction, int TriggerNum, TriggerPolarity Polarity);

    /**
     * Gets the polarity of the trigger inputs/output
     *
     * Empty {@code SetTriggerPolarity()/GetTriggerPolarity()} calls should
     * return default values (Pos)
     *
     * @param Direction Input or Output
     * @param TriggerNum Indicator of Input 0 or 1 OR Output 0 or 1
     * @return Polarity Positive or Negative
     */
    TriggerPolarity GetTriggerPolarity(TriggerDirection Direction, int TriggerNum);

    /**
     * Sets the voltage slew rate of trigger output
     *
     * Empty {@code SetSlewRateLimiting()/GetSlewRateLimiting()} calls should
     * return default value (On or true)
     *
     * @param Direction Input or Output
     * @param TriggerNum Indicator of Output 0 or 1
     * @param Enabled flag to turn limiting on or off
     */
    void SetSlewRateLimiting(TriggerDirection Direction, int TriggerNum, boolean Enabled);

    /**
     * Gets the voltage slew rate of trigger output
     *
     * Empty {@code SetSlewRateLimiting()/GetSlewRateLimiting()} calls should
     * return default value (On or true)
     *
     * @param Direction Input or Output
     * @param TriggerNum Indicator of Output 0 or 1
     * @return Enabled flag to indicate limiting on or off
     */
    boolean GetSlewRateLimiting(TriggerDirection Direction, int TriggerNum);

    /**
     * Sets the trigger output to be a one shot. When set to OneShot mode, will
     * disable the output trigger mechanism after a breakpoint event has
     * occurred, requiring a processor reset to reenable.
     *
     * Empty {@code SetOneShot/GetOneShot} calls should return default values
     * (true)
     *
     * @param Direction Input or Output
     * @param TriggerNum Indicator of Output 0 or 1
     * @param Enabled flag to turn oneshot on or off
     */
    void SetOneShot(TriggerDirection Direction, int TriggerNum, boolean Enabled);

    /**
     * Gets whether the trigger output is a one shot. When set to OneShot mode,
     * will disable the output trigger mechanism after a breakpoint event has
     * occurred, requiring a processor reset to reenable.
     *
     * Empty {@code SetOneShot/GetOneShot} calls should return default values
     * (true)
     *
     * @param Direction Input or Output
     * @param TriggerNum Indicator of Output 0 or 1
     * @return Enabled flag to indicate oneshot on or off
     */
    boolean GetOneShot(TriggerDirection Direction, int TriggerNum);

    /**
     * Sets a noise rejection filter applied to the input signal (reject short
     * glitches)
     *
     * Empty {@code SetNoiseReductionFilter()/GetNoiseReductionFilter()} calls
     * should return default values (true)
     *
     * @param Direction Input or Output
     * @param TriggerNum Indicator of Input 0 or 1
     * @param Enabled flag switches filter on or off
     */
    void SetNoiseReductionFilter(TriggerDirection Direction, int TriggerNum, boolean Enabled);

    /**
     * Gets the setting of the noise rejection filter applied to the input
     * signal (reject short glitches)
     *
     * Empty {@code SetNoiseReductionFilter()/GetNoiseReductionFilter()} calls
     * should return default values (true)
     *
     * @param Direction Input or Output
     * @param TriggerNum Indicator of Input 0 or 1
     * @return Enabled flag to indicate filter on or off
     */
    boolean GetNoiseReductionFilter(TriggerDirection Direction, int TriggerNum);

    /**
     * Forces the pin of the specified output trigger
     *
     * Empty {@code SetTriggerOutForce()/GetTriggerOutForce()} calls should
     * return default value (false)
     *
     * @param TriggerNum Indicator of Output 0 or 1
     * @param Enabled flag to indicate trigger forced or not
     */
    void SetTriggerOutForce(int TriggerNum, boolean Enabled);

    /**
     * Gets whether the pin of the specified output trigger is forced
     *
     * Empty {@code SetTriggerOutForce()/GetTriggerOutForce()} calls should
     * return default value (false)
     *
     * @param TriggerNum Indicator of Output 0 or 1
     * @return Enabled flag to indicate trigger forced or not
     */
    boolean GetTriggerOutForce(int TriggerNum);

    /**
     * Sets whether the trigger input is added to trace
     *
     * @param Direction Input or Output
     * @param TriggerNum Indicator of Input 0 or 1
     * @param Enabled flag to turn trigger trace on or off
     */
    void SetTriggerTrace(TriggerDirection Direction, int TriggerNum, boolean Enabled);

    /**
     * Gets whether the trigger input is added to trace
     *
     * @param Direction Input or Output
     * @param TriggerNum Indicator of Input 0 or 1
     * @return Enabled flag to indicate trigger trace on or off
     */
    boolean GetTriggerTrace(TriggerDirection Direction, int TriggerNum);

    /**
     * Allows Observers to register for updates (notify)
     *
     * @param Observer the observer to register
     */
    void AddObserver(DeviceTriggerObserver Observer);

    /**
     * Allows Observers to deregister for updates
     *
     * @param Observer the observer to deregister
     */
    void RemoveObserver(DeviceTriggerObserver Observer);

    /**
     * Notify function for observer type trigger configuration
     */
    void Notify();
}
