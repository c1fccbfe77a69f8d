package com.microchip.mplab.mdbcore.simulator.scl;

/**
 * This interface is how a register is accessed to inject values: <BR>
 * <ul>
 * <li>attach as a listener to new values. <LI>detach as a listener. <LI>get the next value
 * associated with a register. <LI>get the number of available values.
 * </ul>
 * 
 * 
 */
public interface RegisterInjection
{
    /**
     * This interface contains the enum RegisterInjectionEvent
     *
     */
    interface RegisterInjectionListener
    {
        /**
         * This enum contains the possible register injection events. <br> <br> Only one event at
         * the moment. <ul><li>: Added a new list of values.</ul>
         * 
         */
        enum RegisterInjectionEvent
        {
            /**
             * Added a new list of values.
             */
            NEW_VALUES
        }

        /**
         * Called after values are added, so a listener may read them in the same call.
         */
        void notify(RegisterInjectionEvent event);
    }

    /**
     * Attaches a listener to the RegisterInjection class.
     * @param listener - listener to associate with RegisterInjection.
     */
    void attach(RegisterInjectionListener listener);

    /**
     * Detatches a listener from the RegisterInjection class.
     * @param listener - listener to remove from RegisterInjection.
     */
    void detach(RegisterInjectionListener listener);

    /**
     * 
     * @return retval - the next register value
     */
    long nextValue();

    /**
     * 
     * @return retval - the number of available values
     */
    int numberAvailableValues();
}
