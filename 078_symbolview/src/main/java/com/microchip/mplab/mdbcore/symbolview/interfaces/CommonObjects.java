/*
 * Holds the eErrorLogTypes enum, which pairs each error-log kind with a fixed integer code and
 * maps codes back to constants through a static lookup table filled when the enum class loads.
 */
package com.microchip.mplab.mdbcore.symbolview.interfaces;

import java.util.HashMap;

/**==============================================================================
 * @class  CommonObjects
 *
 * @brief  CommonObjects includes common definitions
 *         shared by the symbol view interfaces.
 *
 ============================================================================*/
public final class CommonObjects {
    
    public enum eErrorLogTypes {
        OutOfScope(1),
        NotRecognized(2),
        NoError(3),
        Unknown(4);

        private final int value;

        eErrorLogTypes(int value){
            this.value = value;
        }

        public int value(){
            return value;
        }

        private static final HashMap<Integer, eErrorLogTypes> hashmap = new HashMap<Integer, eErrorLogTypes>();

        static {
            // The table is filled from values() once, during class initialization, so get needs no
            // setup call first.
            for(eErrorLogTypes elem : eErrorLogTypes.values()){
                hashmap.put(elem.value(), elem);
            }
        }

        /**
         * Returns null for any code outside 1 to 4, for example get(5); get(3) returns NoError.
         */
        public static eErrorLogTypes get(int val){
            return hashmap.get(val);
        }
    }
    
}
