package com.microchip.mplab.mdbcore.streamingdataprocessing;

//********************************************************************
// Class Name: ProviderLimits
// Description:
//  This class holds information about possible poll times to limit
//  how often incoming streaming data is received.
//
//********************************************************************
public class ProviderLimits {

    /**
     * Use this member to set or disable the size limit if needed. Use setSizeLimit to set the cSizeLimit value.
     */
    public long cSizeLimit;
    /**
     * Use this member to set the current poll time desired. 
     * Use setPollTimes to properly set the cCurrentPollTime member.
     */
    public long cCurrentPollTime;
    /**
     * Use this member to set the minimum poll time allowed.
     * Use setPollTimes to properly set the cMinPollTime.
     */
    public long cMinPollTime;
    /**
     * Use this member to set the maximum poll time allowed. 
     * Use setPollTimes to properly set the cMaxPollTime.
     */
    public long cMaxPollTime;

    /**
     * PL_UNUSED and PL_UNDEFINED_DELAY share -1, so a -1 poll time cannot tell the two apart.
     */
    public static final long PL_NONE = 0;               // No limits
    public static final long PL_UNUSED = -1;             
    public static final long PL_UNDEFINED_DELAY = -1;   // Undefined poll times
    
    /**
     * Selectors passed to isAlterable; only PL_CURRENT_POLL_TIME is accepted as alterable.
     */
    public static final int PL_SIZE_LIMIT = 0;          // Limits supplied
    public static final int PL_CURRENT_POLL_TIME = 1;   
    public static final int PL_MIN_POLL_TIME = 2;       
    public static final int PL_MAX_POLL_TIME = 3;           

    
    /**
     * With no arguments there is no size limit and no current poll time, and the minimum and
     * maximum poll times are marked undefined.
     */
    public ProviderLimits() {
        cSizeLimit = PL_NONE;
        cCurrentPollTime = PL_NONE;
        cMinPollTime = PL_UNDEFINED_DELAY;
        cMaxPollTime = PL_UNDEFINED_DELAY;
    }
    
    public ProviderLimits(long sizeLimit) {
        cSizeLimit = sizeLimit;
        cCurrentPollTime = PL_NONE;
        cMinPollTime = PL_UNDEFINED_DELAY;
        cMaxPollTime = PL_UNDEFINED_DELAY;
    }
    
    /**
     * Stores the values as given; no check that min is at most current and current at most max.
     */
    public ProviderLimits(long sizeLimit, long currentPollTime, long minPollTime, long maxPollTime) {
        cSizeLimit = sizeLimit;
        cCurrentPollTime = currentPollTime;
        cMinPollTime = minPollTime;
        cMaxPollTime = maxPollTime;
    }
    
    public void setSizeLimit(long sizeLimit) {
        cSizeLimit = sizeLimit;
    }
    
    /**
     * All three times are set together and none is checked against the others.
     */
    public void setPollTimes(long currentPollTime, long minPollTime, long maxPollTime) {
        cCurrentPollTime = currentPollTime;
        cMinPollTime = minPollTime;
        cMaxPollTime = maxPollTime;
    }
    
    public long getSizeLimit() {
        return cSizeLimit;
    }
    
    public long getCurrentPollTime() {
        return cCurrentPollTime;
    }
    
    public long getMinPollTime() {
        return cMinPollTime;
    }
    
    public long getMaxPollTimes() {
        return cMaxPollTime;
    }
    
    // Only the current poll time may be altered
    public boolean isAlterable(int selection) {
    	if (selection == PL_CURRENT_POLL_TIME)
    		return true;
    	else
    		return false;
    } //end isAlterable
} // end class definition
