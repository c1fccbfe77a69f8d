/*
 * Outcome of a CodeGuard check: a pass flag and an error text to report when it fails.
 */
package com.microchip.mplab.mdbcore.CodeGuardMediator;

public class CodeGuardResult {
    
    public boolean Pass;
    public String  Error;
    
    public CodeGuardResult(boolean Pass, String ErrorString) {
        this.Pass=Pass;
        this.Error = ErrorString;
    }        
}
