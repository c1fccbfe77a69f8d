/*
 * Works out where a simulated UART's transmit output goes. getTxFile picks the UART controller
 * whose number best fits the first parameter pattern of the peripheral description and reads that
 * controller's settings from the simulator properties. It returns either a raw file or the IDE
 * window marker, and falls back to the window whenever a property is missing or turned off.
 * getPeripheralNumber separately pulls the numeric suffix out of a UART name.
 */
package com.microchip.mplab.mdbcore.simulator.peripheral;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorProperties;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UARTConfiguration {

    public enum UARTOptionValues {
        WINDOW("window"), FILE("file"), IDE_WINDOW("IDE_WINDOW");

        private final String value;

        private UARTOptionValues(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
        
        public boolean isEqual(String key) {
            return this.value.equalsIgnoreCase(key);
        }

    }
    
    /**
     * Matched against the whole name, so "MyUART12x" yields group "12".
     */
    private static final Pattern regEx = Pattern.compile(".*UART([0-9]+).*");
    
    public static enum FileType{
    	SRF_WINDOW, SRF_RAW, SRF_HEX, SRF_DEC, SRF_SCL
    }
    
    public static class FileWithType {
    	public FileWithType(File file, FileType type) {
    		this.file = file;
    		this.type = type;
    	}
    	File file;
    	FileType type;
    	public File file() { return file; }
    	public FileType type() { return type; }
    }
    
    public static FileWithType getTxFile(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {

    	SimulatorProperties p = DS.getSimulatorProperties();
    	// Without simulator properties no UART settings can be read, so output goes to the IDE
    	// window.
    	if(p == null) return new FileWithType(new File(UARTOptionValues.IDE_WINDOW.value()), FileType.SRF_WINDOW);

        FileType ft;
    	// Matches by substring and keeps the longest match, so a pattern holding "10"
    	// selects UART10 rather than UART1.
    	UARTOption.UARTController match = longestMatch(PD);
    	// When no controller number appears in the pattern, match is null, the loop finds nothing
    	// and the default window result below is returned.
    	for (UARTOption.UARTController uart : UARTOption.UARTController.values()) {

    		if(uart == match) {
    			// Keys are built from id and option, for example "uart3io.outputfile" for UART3.
    			String outputFile = p.get(uart.getKey(UARTOption.OUTPUT_FILE));
    			String outputMode = p.get(uart.getKey(UARTOption.OUTPUT_MODE));
    			String ioEnabled = p.get(uart.getKey(UARTOption.IO_ENABLED));
    	        // The enable flag must be exactly "true", case-sensitive, while the output mode
    	        // below is compared to "file" ignoring case.
    	        if(ioEnabled == null || !ioEnabled.equals("true"))
    	        	return new FileWithType(new File(UARTOptionValues.IDE_WINDOW.value()), FileType.SRF_WINDOW);

                if(outputMode == null || !UARTOptionValues.FILE.isEqual(outputMode))
                    return new FileWithType(new File(UARTOptionValues.IDE_WINDOW.value()), FileType.SRF_WINDOW);
                else {
                    ft  = FileType.SRF_RAW;

                    // With no output file property the name is empty, which the transmitter
                    // takes as no output.
                    return new FileWithType(new File(outputFile == null ? "" : outputFile), ft);
                }
    		}
    	}

        // if no UART params found, be flexible: open default windows
        return new FileWithType(new File(UARTOptionValues.IDE_WINDOW.value()), FileType.SRF_WINDOW);


    }

    private static UARTOption.UARTController longestMatch(SimulatorDataStore.PeriphDesc PD) {
        UARTOption.UARTController best = null;
        for (UARTOption.UARTController uart : UARTOption.UARTController.values()) {
            // Only the first parameter's pattern is examined; equal lengths keep the earlier
            // constant, so a pattern containing "23" yields UART2.
            if (PD.getParam(0).getPattern().contains(uart.initArg())
                    && (best == null || uart.initArg().length() > best.initArg().length()))
                best = uart;
        }
        return best;
    }

 
	public static String getPeripheralNumber(String uartName) {
		Matcher matchCheck = regEx.matcher(uartName);
		if (matchCheck.matches()) {
			return matchCheck.group(1);
		}
		// Names without "UART" followed by digits default to "1".
		return "1";
	}
}
