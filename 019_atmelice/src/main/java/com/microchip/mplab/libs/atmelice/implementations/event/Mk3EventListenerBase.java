/*
 * Gives every listener callback an empty body, so a subclass overrides only the events it needs
 * and can be registered with the dispatcher's addListener.
 */
package com.microchip.mplab.libs.atmelice.implementations.event;

public class Mk3EventListenerBase implements Mk3EventListener
{

    public Mk3EventListenerBase()
    {
    }

    @Override
    public void onAvr8Break(int pc, Avr8BreakCause cause, byte[] extendedInfo)
    {
    }

    @Override
    public void onIdrMessage(byte message)
    {
    }

    @Override
    public void onPowerEvent(PowerState state)
    {
    }

    @Override
    public void onSleepEvent(SleepState state)
    {
    }

    @Override
    public void onExternalResetEvent(ExternalReset state)
    {
    }

}
