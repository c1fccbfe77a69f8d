/*
 * Translates a toolchain meta ID into the condition value packs use, through the PackCondition
 * enum.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

public class MPLABPackCondition {
    
    public enum PackCondition {
        // Maps a toolchain meta ID to the condition value used in packs
        AVR("GCC"),
        AVRASM("AVRASM"),
        ARM("GCC");

        private final String packCondition;

        private PackCondition(String toolChainMetaID) {
            this.packCondition = toolChainMetaID;
        }

        public String getPackCondition() {
            return this.packCondition;
        }
    }
    
    public static String getMPLABPackCondition(String ToolchainMetaID) {
        String packCondition = "";
        if (null != ToolchainMetaID) {
            // Matching ignores case because the ID is upper-cased first; "avr" and "arm" both
            // yield "GCC" and "avrasm" yields "AVRASM", while null or any other ID leaves the
            // empty string.
            switch (ToolchainMetaID.toUpperCase()) {
                case "AVR":
                    packCondition = PackCondition.AVR.getPackCondition();
                    break;
                case "AVRASM":
                    packCondition = PackCondition.AVRASM.getPackCondition();
                    break;
                case "ARM":
                    packCondition = PackCondition.ARM.getPackCondition();
                    break;
            }
        }
        return packCondition;
    }
}
