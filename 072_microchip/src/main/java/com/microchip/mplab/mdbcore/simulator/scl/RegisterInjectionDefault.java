package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.SimulatorException;

import java.util.ArrayList;

/**
 * This class is based on RegisterInjection, which is how a register is accessed to inject values.
 * The default class has the following attributes: <BR>
 * <li>observers - a list of listeners
 * <li>signalValue - the value that signals an event
 * <li>values - the list of values associated with that register. <BR>
 * 
 * 
 */
public class RegisterInjectionDefault implements RegisterInjection
{
    /**
     * Each listener is held at most once; attach and detach compare with equals.
     */
    protected ArrayList<RegisterInjectionListener> observers = new ArrayList<RegisterInjectionListener>();
    protected SymbolValue signalValue = null;
    protected ArrayList<Long> values = new ArrayList<Long>();

    /**
     * This method is used to attach as a listener to new values.
     */
    @Override
    public void attach(RegisterInjectionListener listener)
    {
        if (!observers.contains(listener))
        {
            observers.add(listener);
        }
    }

    /**
     * This method is used to detach as a listener to new values.
     */
    @Override
    public void detach(RegisterInjectionListener listener)
    {
        if (observers.contains(listener))
        {
            observers.remove(listener);
        }
    }

    /**
     * This method gets and removes the next register value. A SimulatorException is thrown if there
     * are no values available
     * 
     * @return retVal - the next register value
     */
    @Override
    public long nextValue()
    {
        if (!values.isEmpty())
        {
            // Values come out first in, first out, from the front of the list.
            long retVal = values.get(0);
            values.remove(0);
            // The signal is set to 1 only when this call takes the last value, not when the list
            // was empty already.
            if (values.isEmpty() && (signalValue != null))
            {
                signalValue.setValueLong(1);
            }
            return retVal;
        }
        else
        {
            // Callers should check numberAvailableValues() first to avoid this exception.
            throw new SimulatorException(SimulatorException.FailType.SIM005_NO_VALUE_AVAILABLE);
        }
    }

    /**
     * Returns N, the number of available values
     * 
     * @return retVal - the number of available values
     */
    @Override
    public int numberAvailableValues()
    {
        return values.size();
    }

    /**
     * Inject the values into RegisterInjection. If append is true, the values are appended to the
     * back of the list. Otherwise, the list is cleared first.
     * 
     * @param newValues - the range of new values
     * @param append - whether or not to append to the list.
     */
    public void addValues(ArrayList<Long> newValues, boolean append)
    {
        if (!append)
        {
            // Without append, queued values are dropped before the new ones are added.
            values.clear();
        }
        values.addAll(newValues);
        // Listeners are told even when newValues is empty.
        for (RegisterInjectionListener listener : observers)
        {
            listener.notify(RegisterInjectionListener.RegisterInjectionEvent.NEW_VALUES);
        }
    }

    /**
     * Sets the SignalValue of RegisterInjection.
     * @param value - the new signal value
     */
    public void setSignalValue(SymbolValue value)
    {
        signalValue = value;
    }
}
