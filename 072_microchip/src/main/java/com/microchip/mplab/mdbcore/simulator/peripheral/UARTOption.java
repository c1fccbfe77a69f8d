/*
 * Names the per-UART property keys for simulator UART I/O settings. Each UARTController joins its
 * id with an option's key to form a property name, and carries the number text used to match it
 * against a peripheral description.
 */
package com.microchip.mplab.mdbcore.simulator.peripheral;

import java.util.Arrays;
import java.util.List;

public enum UARTOption {
    OUTPUT_MODE("output"), OUTPUT_FILE("outputfile"), OUTPUT_DIRECTORY("outputdirectory"), IO_ENABLED("uartioenabled");

    private final String key;

    private UARTOption(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    public enum UARTController {
        UART1("uart1io", "1", OUTPUT_MODE, OUTPUT_FILE, OUTPUT_DIRECTORY, IO_ENABLED),
        UART2("uart2io", "2", OUTPUT_MODE, OUTPUT_FILE, OUTPUT_DIRECTORY, IO_ENABLED),
        UART3("uart3io", "3", OUTPUT_MODE, OUTPUT_FILE, OUTPUT_DIRECTORY, IO_ENABLED),
        UART4("uart4io", "4", OUTPUT_MODE, OUTPUT_FILE, OUTPUT_DIRECTORY, IO_ENABLED),
        UART5("uart5io", "5", OUTPUT_MODE, OUTPUT_FILE, OUTPUT_DIRECTORY, IO_ENABLED),
        UART6("uart6io", "6", OUTPUT_MODE, OUTPUT_FILE, OUTPUT_DIRECTORY, IO_ENABLED),
        UART7("uart7io", "7", OUTPUT_MODE, OUTPUT_FILE, OUTPUT_DIRECTORY, IO_ENABLED),
        UART8("uart8io", "8", OUTPUT_MODE, OUTPUT_FILE, OUTPUT_DIRECTORY, IO_ENABLED),
        UART9("uart9io", "9", OUTPUT_MODE, OUTPUT_FILE, OUTPUT_DIRECTORY, IO_ENABLED),
        /**
         * initArg "1" is a substring of "10", so matching must prefer the longer value, as the
         * longest-match selection in UARTConfiguration does.
         */
        UART10("uart10io", "10", OUTPUT_MODE, OUTPUT_FILE, OUTPUT_DIRECTORY,IO_ENABLED);

        private final String id;
        private final List<UARTOption> opt;
        private final String initArg;

        private UARTController(String id, String initArg, UARTOption... arg) {
            this.id = id;
            this.initArg = initArg;
            opt = Arrays.asList(arg);
        }

        public String getKey(UARTOption o) {
            // Every controller lists all four options, so for these constants the fallback return
            // is not reached; UART2.getKey(IO_ENABLED) gives "uart2io.uartioenabled".
            if (opt.contains(o)) {
                return id + "." + o.key;
            }
            return "";
        }

        public String initArg(){
            return this.initArg;
        }

        

    }
}
