/*
 * Plain holder of combiner limits and feature flags; every field is public and starts at zero or
 * false until filled in.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public class CombinerSupport {

    public int maxCombiners = 0;
    public int maxStages = 0;
    public boolean canSequenceStages = false; 
    public boolean cpCanResetStage = false;
    public boolean canResetChainStages = false;
    public boolean outputCanBeTriggerOut = false;
    public boolean outputCanControlTrace = false;
    public boolean outputCanRecordStack = false;
    
}
