/*
 * Polls a provider for trace test-pattern buffers for a bounded time and checks that each byte
 * follows the one before it according to a fixed table of allowed successors. Run drives the loop
 * and hands each non-empty buffer to ValidateData. ValidateData keeps the last masked byte in
 * CurrentVal, so the check carries on across buffers and across Run calls. Halt can be called from
 * another thread to end the loop early, and SetSleepDelay sets the pause between polls.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import org.openide.util.Exceptions;

public class ME2TraceTestPatternHandler {
    public ME2TraceTestPatternHandler(ME2TraceTestPatternProviderInterface PI) {
        Provider=PI;
    }

    //return true upon success, false if corrupt data
    public boolean Run(long Duration) {
        boolean RetVal=true;
        // Clears any earlier Halt so that a stop request from a previous run does not end this one
        // at once.
        Halt=false;
        long StartTime=System.currentTimeMillis();
        boolean DataCollected=false;
        do {
            if(SleepDelay!=0) {
                // An interrupt is only logged, and polling goes on.
                try{Thread.sleep(SleepDelay);} catch(InterruptedException ex) {Exceptions.printStackTrace(ex);}
            }
            Thread.yield();
           byte[] Data=Provider.GetTestPatterData();
           if((Data!=null)&&(Data.length>0)) {
               DataCollected=true;
               if(!ValidateData(Data)) {RetVal=false; break;}
           }
        }while((!Halt)&&((System.currentTimeMillis()-StartTime)<=Duration));

        return RetVal;
    }

    public boolean ValidateData(byte[] Buf) {
        boolean RetVal=true;

        for(byte Byte:Buf) {
            // Only the low seven bits are compared, so 0x85 and 0x05 count as the same value.
            byte Val=(byte)(Byte&0x7F);
            // Each case lists the masked values allowed right after the previous one; for example,
            // after 0x02 only 0x01 passes. A previous value with no case accepts any next byte,
            // and that includes the initial (byte)255, which is -1.
            switch(CurrentVal) {
                case 0:
                    if((Val!=0x7F)&&(Val!=0x40)) {return false;}
                    break;
                case 1:
                    if(Val!=0x7F) {return false;}
                    break;
                case 2:
                    if(Val!=0x01) {return false;}
                    break;
                case 4:
                    if(Val!=0x02) {return false;}
                    break;
                case 8:
                    if(Val!=0x04) {return false;}
                    break;
                case 0x10:
                    if(Val!=0x08) {return false;}
                    break;
                case 0x20:
                    if(Val!=0x10) {return false;}
                    break;
                case 0x40:
                    if(Val!=0x20) {return false;}
                    break;
                case 0x7f:
                    if((Val!=0x00)&&(Val!=0x3f)&&(Val!=0x2a)) {return false;}
                    break;
                case 0x3f:
                    if(Val!=0x5f) {return false;}
                    break;
                case 0x6f:
                    if(Val!=0x77) {return false;}
                    break;
                case 0x77:
                    if(Val!=0x7b) {return false;}
                    break;
                case 0x7b:
                    if(Val!=0x7d) {return false;}
                    break;
                case 0x7d:
                    if(Val!=0x7e) {return false;}
                    break;
                case 0x7e:
                    if(Val!=0x00) {return false;}
                    break;

                case 0x55:
                    if((Val!=0x2a)&&(Val!=0x7f)) {return false;}
                    break;

                case 0x5f:
                    if(Val!=0x6f) {return false;}
                    break;
                case 0x2a:
                    if(Val!=0x55) {return false;}
                    break;
            }
            // Kept between calls, so the first byte of the next buffer is checked against the last
            // byte of this one.
            CurrentVal=Val;
        }
        return RetVal;
    }

    public void SetSleepDelay(int Delay) {
        SleepDelay=Delay;
    }

    public void Halt() {
        Halt=true;
    }

    byte CurrentVal=(byte)255;
    /**
     * Volatile so that a Halt call from another thread is seen by the polling loop.
     */
    volatile boolean Halt=false;
    /**
     * Milliseconds to sleep before each poll; 0 leaves only the yield.
     */
    int SleepDelay=1;
    ME2TraceTestPatternProviderInterface Provider;
}
