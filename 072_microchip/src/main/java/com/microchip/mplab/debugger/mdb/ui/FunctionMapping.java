package com.microchip.mplab.debugger.mdb.ui;

/**
 * Helper to map PC values to function names.
 * 
 */
class FunctionMapping
{
    /**
     * Name of the function that covers the address range below.
     */
    public String cFuntionName = "";
    public long  cStartAddress = 0L;
    public long  cEndAddress   = 0L;
    
    public FunctionMapping()
    {
        
    }
}
