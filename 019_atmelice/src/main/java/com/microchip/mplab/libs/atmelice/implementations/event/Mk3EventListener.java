/*
 * Callbacks the dispatcher invokes with decoded device events. The enums give two-state results,
 * and UNSPECIFIED stands for any break cause byte other than 1.
 */
package com.microchip.mplab.libs.atmelice.implementations.event;

public interface Mk3EventListener
{

    void onAvr8Break(int pc, Avr8BreakCause cause, byte[] extendedInfo);

    void onIdrMessage(byte message);

    void onPowerEvent(PowerState state);

    void onSleepEvent(SleepState state);

    void onExternalResetEvent(ExternalReset state);

    enum Avr8BreakCause
    {
        UNSPECIFIED, PROGRAM_BREAKPOINT
    }

    enum SleepState
    {
        AWAKE, ASLEEP;
    }

    enum ExternalReset
    {
        RELEASED, APPLIED;
    }

    enum PowerState
    {
        GONE_OFF, RESTORED
    }
}
