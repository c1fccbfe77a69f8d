/*
 * Gives each kind of embedded make project a fixed integer code, which getValue returns; the codes
 * run 1 to 5 and then jump to 9.
 */
package com.microchip.mplab.mdbcore.common.debug.constants;

public class EmbeddedMakeProjectConstants {
    
    public static enum ProjectType {
        FROMMCP(1),

        APPLICATION(2),

        LIBRARY(3),

        PREBUILT(4),

        SUITE(5),

        USERMAKEFILE(9);

        private int value;

        private ProjectType (int value) {
            this.value = value;
        }

        public int getValue () {
            return value;
        }
    }

    
}
