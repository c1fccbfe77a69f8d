/*
 * Declares the state-driven flash session that EFROperationsImpl implements, with the state codes
 * it moves through and the action codes accepted by accessGPNVM. State values count down from 5
 * (needs initialization) to 0 (ready), in the order the setup calls are made.
 */
package com.microchip.mplab.libs.efroperations;

public interface EFROperationsInterface 
{
    public static final int EFROP_STATE_NEEDS_INITIALIZATION = 5;
    public static final int EFROP_STATE_NEEDS_BUS_PRESCAN = 4;
    public static final int EFROP_STATE_NEEDS_BUS_POSTSCAN = 3;
    public static final int EFROP_STATE_NEEDS_ACCESS_PREP = 2;
    public static final int EFROP_STATE_NEEDS_RELEASE = 1;
    /**
     * 0 is the only state in which flash read, write, verify, erase and GPNVM calls are accepted.
     */
    public static final int EFROP_STATE_READY_OR_RELEASE = 0;
    
    /**
     * Values for the action argument of accessGPNVM.
     */
    public static final int EFROP_GPNVM_GET = 0;
    public static final int EFROP_GPNVM_SET = 1;
    public static final int EFROP_GPNVM_CLEAR = 2;
    
    public int  		getCurrentState();
    public int          initializeOperations(String optionalPortPath);
    public int          doPreScan();
    public int          doPostScan();
    public String       getPortName();
    public int          accessPreparation();
    
    public long         getFlashBaseAddress();
    
    public int          readFlash(long relativeStartAddress, int byteCount, byte[] dstBuffer);
    public int          writeFlash(long relativeStartAddress, int byteCount, byte[] srcBuffer);
    public int          verifyFlash(long relativeStartAddress, int byteCount, byte[] srcBuffer);
    public int          eraseFlash();
    public int          accessGPNVM(int action, int gpnvmNumber);
    
    public int          releaseAll();
    public int          releaseAll(boolean override);
    
    public int          rawWriteWord(long address, long value);
}
