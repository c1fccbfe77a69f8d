/*
 * Holds one process-wide interrupt flag in an eagerly created singleton. The private constructor
 * makes getInstance the only access, and the flag stays false until something sets it.
 */
package com.microchip.mplab.lib.scripting;

public class InterruptableObject {

    private boolean interruptFlag;

    static private InterruptableObject object = new InterruptableObject();

    private InterruptableObject() {
        interruptFlag = false;
    }

    public static InterruptableObject getInstance() {
        return object;
    }

    public boolean getInterruptFlag(){
        return interruptFlag;
    }

    public void setInterruptFlag(boolean b){
        interruptFlag = b;
    }
}
