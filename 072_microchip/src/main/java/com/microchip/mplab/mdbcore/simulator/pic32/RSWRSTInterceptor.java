/*
 * Intercepts writes to the RSWRST register and gates them on the state of the SYSKEY lock
 * peripheral. The constructor resolves that peripheral and the SYSKEY SFR from the processor;
 * PIC32SFRs attaches an instance when RSWRST is first accessed.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRInterceptorDefault;
import com.microchip.mplab.mdbcore.simulator.pic32.peripherals.SYSKEYLock;
import com.microchip.mplab.mdbcore.simulator.pic32.peripherals.SYSKEYLock.LockState;

public class RSWRSTInterceptor extends SFRInterceptorDefault
{
    PIC32Processor processor;
    SYSKEYLock  syskeyLock;
    
    SFR sfrSYSKEY;
    
    
    /**
     * Needs the processor's peripheral set to hold a SYSKEYLock under the name SYSKEYLOCK; another
     * type there fails the cast.
     */
    RSWRSTInterceptor(PIC32Processor processor)
    {
        this.processor = processor;
        
        PeripheralSet periphSet = processor.getPeripheralSet();
                
        sfrSYSKEY = processor.getSFRSet().getSFR("SYSKEY");
        syskeyLock = (SYSKEYLock)periphSet.getPeripheral("SYSKEYLOCK");
    }

    /**
     * Returns false only while the lock reports UNLOCKED and true in every other state; the
     * written value is not examined.
     */
    @Override
    public boolean write(long value) 
    {
        boolean ret = true;
        
        LockState lockState = syskeyLock.getLockState();
        if(lockState == LockState.UNLOCKED)
            ret = false;
        
        return ret;
    }
   
}
