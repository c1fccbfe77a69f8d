package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads values from a file and writes them one at a time to an SFR or to SFR memory at a fixed
 * address. The static fields must be set by init before any instance is built or injected.
 */
public class FileInjection {
    protected static final MemoryEvent CHANGED_MEMORY_EVENT = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED);
    protected static Memory fileMem = null;
    protected static SCLMessageHandler messageHandler = null;
    protected static SFRSet sfrSet = null;
    public enum FileMode {
        BINARY,      // binary file
        HEX,         // hex characters
        FORMATTED,   // formatted values (binary, octal, hex, based or decimal)
        DEC;         // decimal

        /**
            Convert an integer value to a FileMode enum constant.

            @param intFileMode The enum value represented in an integer
            @return The matching FileMode enum constant, HEX if none matches
         */
        public static FileMode getFileMode(int intFileMode) {
            FileMode retVal = FileMode.HEX;
            switch (intFileMode) {
            case 0:
                retVal = FileMode.BINARY;
                break;
            case 1:
                retVal = FileMode.HEX;
                break;
            case 2:
                retVal = FileMode.FORMATTED;
                break;
            case 3:
                retVal = FileMode.DEC;
                break;
            default:
                break;
            }
            return retVal;
        }

    }
    public enum TriggerMode {
        ON_DEMAND,   // injection occurs on invocation of the inject method
        PC,          // injection triggered by the program counter
        PERIPHERAL;  // injection occurs when the peripheral requests a value

        /**
         Convert an integer value to a TriggerMode enum constant.

            @param intTriggerMode The enum value represented in an integer
            @return The matching TriggerMode enum constant, ON_DEMAND if none matches
         */
        public static TriggerMode getTriggerMode(int intTriggerMode) {
            TriggerMode retVal = ON_DEMAND;
            switch (intTriggerMode) {
            case 0:
                retVal = ON_DEMAND;
                break;
            case 1:
                retVal = PC;
                break;
            case 2:
                retVal = PERIPHERAL;
                break;
            default:
                break;
            }
            return retVal;
        }
    };

    /**
     * Long.MAX_VALUE and Integer.MAX_VALUE act as "not set" markers; a curToken past the token
     * array forces the first line to be read.
     */
    protected long address = Long.MAX_VALUE;
    protected boolean complete = false;
    protected int curToken = Integer.MAX_VALUE;
    protected boolean injected = false;
    protected DataInputStream inStream = null;
    protected String fileName = null;
    protected FileMode fileMode = FileMode.HEX;
    protected BufferedReader reader = null;
    protected boolean rewind = false;
    protected SFR sfr = null;
    protected String[] tokens = new String[0];
    protected TriggerMode triggerMode = TriggerMode.ON_DEMAND;

    /**
     * Create a FileInjection instance.
     */
    public FileInjection() {
        // do nothing
    }
    /**
     * Create a FileInjection instance.
     *
     * This constructor initializes all the fields at once.
     * @param address The memory address to write to
     * @param fileName The path to the file to read the values from
     * @param fileMode The format to use when reading from the file
     * @param rewind True if the file should be rewound when the data is consumed
     */
    public FileInjection(long address, String fileName, FileMode fileMode, boolean rewind) {
        this.address = address;
        this.fileName = fileName;
        this.fileMode = fileMode;
        this.rewind = rewind;
        this.triggerMode = TriggerMode.ON_DEMAND;
        // sfrSet is static, so this constructor throws a NullPointerException unless init has run
        // first.
        sfr = sfrSet.getSFR(address);
    }


    /**
     * Must be called before constructing instances, since the constructors and setAddress look up
     * the SFR through sfrSet.
     */
    public static void init(SCLDataStore sclDataStore) {
        fileMem = sclDataStore.getSimulatorDataStore().getSFRMemory();
        sfrSet = sclDataStore.getSimulatorDataStore().getProcessor().getSFRSet();
        messageHandler = sclDataStore.getSCLMessageHandler();
    }
    /**
     * Get the memory address.
     * @return The address of the memory location to write to
     */
    public long getAddress() {
        return address;
    }
    /**
     * Get the current completion state.
     * @return Returns true if the injection file is no longer being read
     */
    public boolean getComplete() {
        return complete;
    }
    /**
     * Get the file name.
     * @return The path to the file used to read values
     */
    public String getFileName() {
        return fileName;
    }
    /**
     * Get the file mode.
     * @return The format type used to read values from the file
     */
    public FileMode getFileMode() {
        return fileMode;
    }
    /**
     * Get the current injection state.
     * @return Returns true if a value has been injected and the state not yet cleared
     */
    public boolean getInjected() {
        return injected;
    }
    /**
     * Get the rewind state.
     * @return Returns true if the file should be rewound when the data is consumed
     */
    public boolean getRewind() {
        return rewind;
    }

    /**
     * Get the trigger mode used by this injection
     * @return the trigger mode enum
     */
    public TriggerMode getTriggerMode() {
        return triggerMode;
    }

    /**
     * Set the memory address.
     * @param address The address of the memory location to write to
     */
    public void setAddress(long address) {
        this.address = address;
        // Looks the SFR up again so writes go to the register at the new address; a null result
        // falls back to a plain memory word write.
        sfr = sfrSet.getSFR(address);
    }
    /**
     * Set the file name used to read values from.
     * @param fileName The path to the file to read values from
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    /**
     * Set the file reading mode for this injection.
     * @param fileMode The format type to read the values from the file.
     *        One of:
     *        <UL>
     *          <LI>FileMode.BINARY
     *          <LI>FileMode.HEX
     *          <LI>FileMode.FORMATTED
     *          <LI>FileMode.DEC
     *        </UL>
     */
    public void setFileMode(FileMode fileMode) {
        this.fileMode = fileMode;
    }
    /**
     * Set the file rewind flag.
     * @param rewind Set to true to rewind the file when the input is consumed
     */
    public void setRewind(boolean rewind) {
        this.rewind = rewind;
    }
    /**
     * Set the trigger mode used by this injection
     * @param triggerMode The new trigger mode
     */
    public void setTriggerMode(TriggerMode triggerMode) {
        this.triggerMode = triggerMode;
    }
    /**
     * Clear the injected state so the injection can occur again.
     */
    public void clearInjected() {
        injected = false;
    }
    /**
     * Perform the injection of the next piece of data.
     *
     * If the rewind flag is set, when the end of the file is reached
     * the reader will start over.  Otherwise will set the completed
     * flag thus disabling future injections.
     */
    public void performInjection() {
        // Any read or parse exception ends this injection for good by setting complete, and is
        // reported as a warning rather than passed on.
        try {
            if (!complete && !injected) {
                if (sfr != null) {
                    sfr.write(getNextInjectionValue());
                } else {
                    fileMem.WriteWord(address, getNextInjectionValue());
                }
                // Peripheral-triggered injections never stay latched, so the next peripheral
                // request reads a new value without needing clearInjected.
                injected = (triggerMode != TriggerMode.PERIPHERAL) ? true
                    : false;
            }
        } catch (Exception e) {
            complete = true;
            messageHandler.warning(SCLMessageHandler.SCLErrorType.SCL036_FAILED_TO_READ_FILE,
                e.getMessage());
        }
    }
    /**
     * Gets the next value to be used for injection.
     *
     * @return The next injection value read from the file.
     *         Long.MAX_VALUE if the injection could not occur.
     * @throws FileNotFoundException Thrown if the file cannot be found.
     * @throws IOException Thrown for any read errors.
     */
    public long getNextInjectionValue() throws FileNotFoundException,
        IOException {
        // BINARY reads 8-byte longs, while the three text modes share one tokenizer and differ
        // only in decodeToken.
        long retVal = Long.MAX_VALUE;

        switch (fileMode) {
        case BINARY :
            retVal = getNextBinaryInjectionValue();
            break;
        case HEX :
            retVal = getNextTextInjectionValue();
            break;
        case FORMATTED :
            retVal = getNextTextInjectionValue();
            break;
        case DEC :
            retVal = getNextTextInjectionValue();
            break;
        default :
            break;
        }
        return retVal;
    }
    protected long getNextTextInjectionValue() throws FileNotFoundException,
        IOException {
        long retVal = Long.MAX_VALUE;
        String nextLine = null;
        boolean rewound = false;

        // Each pass either loads a line, skips an empty token, or decodes one token; the loop ends
        // once a value is taken or data runs out.
        while (!complete && !injected) {
            if (reader == null) {
                reader = new BufferedReader(new FileReader(this.fileName));
                if (reader == null) {
                    complete = true;
                    messageHandler.error(
                        SCLMessageHandler.SCLErrorType.SCL035_FILE_NOT_FOUND, fileName);
                }
            }
            if (curToken >= tokens.length) {
                nextLine = reader.readLine();
                if (nextLine != null) {
                    // The reluctant "+?" splits on single whitespace characters, so "1  2" yields
                    // an empty token between them, which the empty-token check skips.
                    tokens = nextLine.split("[ \\t\\n]+?");
                    curToken = 0;
                    continue;
                } else {
                    reader.close();
                    // Rewinding reopens the file from the start; if the file holds no tokens at
                    // all, a second end of file in the same call ends the injection.
                    if (rewind && !rewound) {
                        rewound = true;
                        reader =
                                new BufferedReader(new FileReader(this.fileName));
                        continue;
                    } else {
                        // Without rewind, running out of tokens marks the injection complete, and
                        // Long.MAX_VALUE is returned.
                        complete = true;
                        messageHandler.error(
                            SCLMessageHandler.SCLErrorType.SCL038_OUT_OF_INJECTION_DATA);
                    }
                }
            }
            if (tokens[curToken].length() == 0) {
                curToken++;
                continue;
            }
            retVal = decodeToken(tokens[curToken++]);
            injected = true;
        }
        // Clears the flag set inside the loop so peripheral mode can read again on the next
        // request.
        if (injected && triggerMode == TriggerMode.PERIPHERAL) {
            injected = false;
        }
        return retVal;
    }
    protected long getNextBinaryInjectionValue() throws FileNotFoundException,
        IOException {
        long retVal = Long.MAX_VALUE;
        boolean rewound = false;

        while (!complete && !injected) {
            if (inStream == null) {
                inStream =
                        new DataInputStream(new FileInputStream(this.fileName));
                if (inStream == null) {
                    complete = true;
                    messageHandler.error(
                        SCLMessageHandler.SCLErrorType.SCL035_FILE_NOT_FOUND, fileName);
                }
            }
            // Fewer than 8 bytes left counts as the end of data, so a trailing partial long is
            // never read; for example a 20-byte file gives two values.
            if (inStream.available() < 8) {
                if (rewind && !rewound) {
                    rewound = true;
                    inStream.close();
                    inStream =
                            new DataInputStream(new FileInputStream(fileName));
                    continue;
                } else {
                    inStream.close();
                    complete = true;
                    messageHandler.error(
                        SCLMessageHandler.SCLErrorType.SCL038_OUT_OF_INJECTION_DATA);
                }
            }
            retVal = inStream.readLong();
            injected = true;
        }
        if (injected && triggerMode == TriggerMode.PERIPHERAL) {
            injected = false;
        }
        return retVal;
    }
    /**
     * A token that fails to parse is reported and Long.MAX_VALUE is returned, and that value is
     * still injected.
     */
    protected long decodeToken(String token) {
        long retVal = Long.MAX_VALUE;

        try {
            switch (fileMode) {
            case HEX :
                retVal = Long.valueOf(token, 16);
                break;
            case FORMATTED :
                // Prefix letters are checked in the order B, O, X; a token containing B is read as
                // binary only when it has no X and no '#'.
                if (token.toUpperCase().contains("B") && !token.toUpperCase().contains("X")
                        && !token.contains("#")) {
                    retVal = Long
                            .parseLong(token.replaceAll("[bB_]", ""), 2);
                } else if (token.toUpperCase().contains("O")) {
                    retVal = Long.parseLong(token.replaceAll("[oO_]", ""), 8);
                } else if (token.toUpperCase().contains("X")) {
                    retVal = Long
                            .parseLong(token.replaceAll("[xX_]", ""), 16);
                } else if (token.contains("#")) {
                    // Based form "radix#digits", for example "16#FF" gives 255; underscores are
                    // removed from both parts.
                    int splatPos = token.indexOf('#');

                    if (splatPos != -1 && splatPos < token.length()) {
                        int radix =
                                Integer
                                        .parseInt(token
                                                .substring(0, splatPos)
                                                .replaceAll("[_]", ""));
                        retVal =
                                Long.parseLong(
                                        token.substring(splatPos + 1)
                                                .replaceAll("[_]", ""), radix);
                    }
                } else {
                    // With no marker, the token is read as signed decimal.
                    retVal = Long.parseLong(token);
                }
                break;
            case DEC :
                retVal = Long.valueOf(token, 10);
                break;
            default :
                break;
            }
        } catch (NumberFormatException e) {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL039_INVALID_NUMBER_FORMAT,
                token);
        }
        return retVal;
    }
}
