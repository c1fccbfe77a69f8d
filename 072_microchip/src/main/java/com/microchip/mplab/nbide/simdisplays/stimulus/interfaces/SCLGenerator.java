/*
 * Declares one method that writes SCL text into a shared StringBuilder at a given depth.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.interfaces;

public interface SCLGenerator {
    void ToSCL(StringBuilder sb, int depth);
}
