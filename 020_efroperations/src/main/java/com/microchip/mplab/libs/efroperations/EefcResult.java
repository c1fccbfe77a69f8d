/*
 * Holds a single mutable long result, so a value can be passed by reference.
 */
package com.microchip.mplab.libs.efroperations;

class EefcResult 
{
    public long     cResult;
    
}
