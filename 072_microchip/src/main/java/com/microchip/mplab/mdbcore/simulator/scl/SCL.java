package com.microchip.mplab.mdbcore.simulator.scl;

import java.io.Reader;
import java.util.ArrayList;

/**
 * This interface handles all I/O operations for SCL, namely FileInjections and RegisterInjections.
 * 
 */

public interface SCL
{
    /**
     * 
     * @param reader
     */
    void append(Reader reader);

    /**
     * 
     * @param mytriggerCount
     * @param trigger
     */
    void performInjection(long mytriggerCount, FileInjection.TriggerMode trigger);

    /**
     * 
     * @return fileInjectionSet
     */
    FileInjectionSet getFileInjectionSet();

    /**
     * 
     * @return processNames
     */
    ArrayList<String> getProcessNames();

    /**
     * 
     * @return registerInjectionSet
     */
    RegisterInjectionSet getRegisterInjectionSet();

    /**
     * 
     * @param processName
     */
    void removeProcess(String processName);

    /**
     * Unlike the other methods, reset and run carry no documentation of their own.
     */
    void reset();

    void run();

    /**
     * 
     * @param triggerCount
     */
    void run(long triggerCount);
}
