package com.microchip.mplab.mdbcore.loader;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.memory.MemoryModel;

import java.util.HashMap;
import java.util.List;

/**
 * Interface to load and manage loading programs of various kinds
 * into the the microcontroller's memory.
 */
public interface Loader {
    /**
     * Each status carries a string name; get() maps that name back to the constant.
     */
    public static enum eLoadStatus {

        /**
         * Loaded debug code and symbols
         */
        eDebugLoad("DebugCodeAndSymbols"),
        /**
         * Loaded just debug code (no symbols)
         */
        eDebugLoadCode("DebugCodeOnly"),
        /**
         * Loaded production code
         */
        eProductionLoadCode("ProductionCode"),
        /**
         * If no program has been loaded yet
         */
        eNotLoaded("NotLoaded"),
        /**
         * If an exception occurred during file load processing.
         */
        eLoadFailed("LoadFailure"),
        /**
         * If an exception occurred during code loading
         */
        eLoadCodeFailed("LoadingCodeFailed"),
        eLoadingCode("LoadingCode"),
        eLoadedCode("LoadedCode");

        /**
         * Filled once in the static block from values(), so every constant is reachable by its
         * string name.
         */
        private static final HashMap<String, eLoadStatus> hashmap;

        static {
            hashmap = new HashMap<>();
            for (eLoadStatus elem : eLoadStatus.values()) {
                // The names are distinct, so no constant overwrites another in the map.
                hashmap.put(elem.value, elem);
            }
        }

        private String value;
        /**
         * This is a mutable public field on a shared enum constant, so a value set here is seen by
         * every user of that constant.
         */
        public String file;

        /**
         * Construct a symbolic value which has a string representation.
         *
         * @param value The symbolic value.
         */
        private eLoadStatus(String value) {
            this.value = value;
        }

        /**
         * Look up an enum based on the string value.
         *
         * @param val The string value.
         * @return The associated {@code eLoadStatus}.
         */
        public static eLoadStatus get(String val) {
            // An unknown or null name yields null rather than throwing.
            return hashmap.get(val);
        }

        /**
         * Get the string representation of this enum.
         *
         * @return The string value of this symbol.
         */
        public String value() {
            return value;
        }
    }

    /**
     * An interface to communicate messages/errors to higher
     * layers. (e.g. windows, terminals, etc.)
     */
    public interface Output {

        /**
         * Print a message to some output device.
         *
         * @param msg The message.
         */
        public void PrintMessage(String msg);

        /**
         * Print an error to some output device
         *
         * @param err The error.
         */
        public void PrintError(String err);
    }

    /**
     * Check the debug state of the program.
     *
     * @param debug Whether or not debugging.
     * @return Whether or not the state of {@code debug} should be
     * changed.
     */
    public boolean IsDebugEnabled(boolean debug);

    /**
     * Load a program from a file.
     *
     * @param file The file.
     * @return The 1s count of everything loaded on the target device.
     * @throws LoadException If there is a problem accessing the disk.
     */
    public int Load(String file) throws LoadException;

    /**
     * Save the destructive memory loads (RAM, hightide flash).
     *
     * @param file The loaded file name.
     * @throws LoadException If there was a problem creating the hex file.
     */
    public void Save(String file) throws LoadException;

    /**
     * Save the memory loads, writing to non-destructive memory (EEPROM, data flash)
     * if requested with {@code writeDestructive}.
     *
     * @param file             The loaded file name.
     * @param writeDestructive Whether or not to overwrite EEPROM/data flash.
     * @throws LoadException If there was a problem creating the hex file.
     */
    public void Save(String file, boolean writeDestructive) throws LoadException;

    /**
     * Save the memories of specific memory types.
     *
     * @param file             The filename to save to.
     * @param memorytypes_list The list of memory types (FlashData, EEData, etc.) to write out.
     * @throws LoadException If there was a problem creating the hex file.
     */
    public void Save(String file, List<Class<? extends MemoryModel>> memorytypes_list) throws LoadException;

    /**
     * Load multiple HEX and/or IS32 binary files
     *
     * @param strings - List of string defining files to be loaded.
     * @return the number of files loaded
     * @throws LoadException if there was a problem opening or loading a file.
     */
    public int Load(List<String> strings) throws LoadException;

    /**
     * Load one or more program files.
     *
     * @param files File(s) to load.
     * @param out   Where to send status messages about the loading process.
     * @return The result count of the load operation.
     * @throws LoadException If there is a problem during file load operations.
     */
    public int Load(List<String> files, Output out) throws LoadException;

    /**
     * Load one or more program files.
     *
     * @param files File(s) to load.
     * @param searchForAlternatePaths
     * @param debug
     * @param out   Where to send status messages about the loading process.
     * @return The 1s count of what was loaded as measured by the number of valid memory entries loaded into the memory
     *         (program and otherwise).  Does not include ignored and invalid memory entries.
     * @throws LoadException If there is a problem during file load operations.
     */
    public int Load(List<String> files, List<String> searchForAlternatePaths, boolean debug, Output out) throws LoadException;

    /**
     * Set/unset whether or not the Loader should load debugging symbols only.
     *
     * @param debug {@code true} if debugging, {@code false} if not.
     */
    public void SetDebug(boolean debug);

    /**
     * What is the current load status of this program?
     *
     * @return The current status of the program.
     */
    public eLoadStatus getLoadStatus();

    /**
     * Check if this program is/would be loaded with debug enabled.
     *
     * @return Whether or not the program is loaded with debugging.
     */
    public boolean IsDebug();

    /**
     * Reset bytes when loading if they represent invalid configuration bits
     *
     * @param reset
     */
    public void ResetInvalidConfigurationBits(boolean reset);

    /**
     * Set which partition is the active one to get debugging info.
     *
     * @param partition The partition number.
     * @deprecated This method should be used as last resort only. Normally
     * the partition being loaded is inferred from the address in the HEX file.
     */
    @Deprecated
    public void SetActivePartition(int partition);

    /**
     * This method should be used as last resort only. Normally
     * the partition containing the debugging info is inferred from
     * the debugging info in the symbol file.
     * <p>
     * This method allows you to set the active partition after
     * the program has been loaded, and by setting the active partition,
     * the active partition will update with the corresponding debugging
     * info from the loading of the code blocks load when the program is loaded.
     *
     * @param partition The enumeration of the partition.  If
     *                  {@code eProgramMemoryPartition::eNoPartition} is
     *                  specified, then debugging info is removed from all
     *                  partitions.
     */
    public void UpdatePartitionDebugInfo(CommonEnumerations.eProgramMemoryPartition partition);
    
}
