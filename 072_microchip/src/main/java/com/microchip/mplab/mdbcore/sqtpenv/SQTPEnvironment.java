package com.microchip.mplab.mdbcore.sqtpenv;

import java.io.RandomAccessFile;
import java.util.Properties;

/**
 * The SQTP Environment API defines all of the utility functions that correspond to the .hex file manipulation and SQTP file modifying operations
 * located in the GUI world.
 *
 */
public interface SQTPEnvironment {

    /**
     * Return type of LoadSQTPValue and LoadNextSQTPValue. SUCCESS is listed last, so adding or
     * reordering constants changes the ordinal of every value, including SUCCESS.
     */
    public enum SQTPError {

        /**
         * FILE_EXHAUSTED is separate from SUCCESS, so a caller stepping with LoadNextSQTPValue can
         * tell "no more values" apart from a good load.
         */
        FILE_EXHAUSTED, INVALID_FILE, OTHER_ERROR, NO_FILE_FOUND, INVALID_FOR_THIS_DEVICE, INVALID_USER_PARAMETER, SUCCESS
    }

    /**
     * Initialize SQTP environment and prepare for use
     * @return boolean result of command execution
     *
     */
    boolean intializeEnvironment();

    /**
     * This method selects the user parameters to be stored in the eight (8) files created by this method. User creates a 'names
     * hashtable' which is usually a representation of the SQTP dialog user window. This hashtable is used to determine the user's choices
     * of parameters to be included in the file. The information required to reconstruct the names hashtable is stored in the
     * file and can be recalled at any time.
     *
     * @param deviceName Name of device
     * @param row
     * @return byte[] byteArrayResultFromERTE
     *
     */
    byte[] CreateEnvironmentFile(String deviceName, Properties row);

    boolean copyEnvironment(String row1, String row3, String row4, String row5);

    /**
     * This method loads the default environment file. The environment file and SQTP file are one
     * in the same.
     *
     * @param fileName
     * @return boolean loadPM3FileResult
     *
     */
    boolean LoadPM3File(String fileName);

    /**
     * This API call fetches the environment information in the 'deviceName' from the enviroment file and returns the description
     *
     * @param deviceName
     * @return true
     *
     */
    boolean viewEnvironment(String deviceName);

    /**
     * This API is provided to get the entire environment memory structure to facilitate use of this data without resorting to a separate
     * device-specific set of API calls. This effectively makes this API a composite user of the public API.
     *
     * @return EnvStructure
     *
     */
    pm3EnvExtractor.EnvStructure getEnvStructure();

    /**
     * This method erases an environment with the name 'deviceName'
     *
     * @param deviceName
     * @return boolean result of operation
     *
     */
    boolean deleteEnvironment(String deviceName);

    /**
     * This method saves an environment with the name 'deviceName' and description desc optionally with 'ertecminppsfiles' flag. If any
     * environment with the name 'deviceName' exists, it will be overwritten by this method.
     *
     * @param memFileName
     * @param tagName
     * @param description
     * @param dutID
     * @param minFlag
     * @param deviceName
     * @return boolean loadEnvironmentResult
     *
     */
    boolean saveEnvironment(String deviceName, String memFileName, boolean minFlag, String dutID, String description, String tagName);

    /**
     * This method loads an environment from the environments file. An environment may be fetched from any file using 'loadfromfile' flag
     * set to true. This environment can also be used to provide values to the definition manager. If 'loadfromstring' is set
     * memoryimagefile is ignored. If any nvironment with the name 'deviceName' doesn't exist, SQTP file (default or newly created) provides
     * alternate vauels.
     *
     * @param deviceName
     * @return boolean loadEnvironmentResult
     *
     */
    boolean LoadEnvironment(String deviceName);

    /**
     * This method allocates memory for SQTP file on to the random access file 'f' and program it with the data contained in the user
     * parameters specified in the 'names' hashtable, before saving the file.
     *
     * @param sQTPFile
     * @param row2
     * @return boolean result of operation
     *
     */
    boolean CreateSQTPFile(RandomAccessFile sQTPFile, Properties row2);

    /**
     * This method loads the user parameter 'valueName' to be used by 'loaduserparameters' method.
     *
     * @param deviceName
     * @return SQTPError result of operation
     *
     */
    SQTPError LoadSQTPValue(String deviceName);

    /**
     * This method loads the next user parameter to be used by 'loaduserparameters' method. Next value is prepared with its defaults from
     * SQTP file.
     *
     * This method loads a user parameter 'valueName' based on index 'keyIndex' into the table 'G'
     *
     * @return SQTPError result of operation
     *
     */
    SQTPError LoadNextSQTPValue();

    /**
     * This method deletes the obects allocated previously and related to this SQTP file.
     *
     *
     */
    void UnloadSQTPFile();

    /** Keeps PIC32 SQTP data in file order (the older byte order) when enabled. */
    void Load_like_MPLAB8(boolean enable);

    /** True when the SQTP file's next record addresses the user ID (or PIC32 DCR) area. */
    boolean isUserIDSQTP(String sqtpFile);

    /** Address, memory region and data of the SQTP record last loaded; null before any load. */
    Long getAddressValue();

    String getmemType();

    String getNextSqtpValuetobeLoaded();

    /**
     * Holder for one environment record. Nested in an interface, this class is implicitly static.
     * Its fields have package access, so only classes in this package can read or fill them.
     * getEnvStructure returns pm3EnvExtractor.EnvStructure, which is a different type from this
     * class.
     */
    static class EnvStructure {

        /**
         * A Java long is 64 bits wide.
         */
        long MagicKey;
        Version version;
        /**
         * Fixed-length buffers are allocated when the object is created. Shorter text leaves the
         * tail at the default zero char, and assigning a new array replaces the length.
         */
        char[] Tag = new char[40];
        byte[] Description = new byte[510];
        byte[] ProcID = new byte[2];
        /**
         * Each char is 16 bits, so 50 chars take 100 bytes. The byte-array fields hold one byte
         * per element instead.
         */
        char[] deviceName = new char[50];
        byte source, reserved;
        /**
         * binFileName and the ten miscFileN buffers are 510 bytes each. miscFiles holds ten
         * 255-char rows, which is the same 510 bytes per row.
         */
        byte[] binFileName = new byte[510];
        byte[] miscFile1 = new byte[510];
        byte[] miscFile2 = new byte[510];
        byte[] miscFile3 = new byte[510];
        byte[] miscFile4 = new byte[510];
        byte[] miscFile5 = new byte[510];
        byte[] miscFile6 = new byte[510];
        byte[] miscFile7 = new byte[510];
        byte[] miscFile8 = new byte[510];
        byte[] miscFile9 = new byte[510];
        byte[] miscFile10 = new byte[510];
        /**
         * Indexes run 0..9 for the rows and 0..254 within a row. An index outside either range
         * throws ArrayIndexOutOfBoundsException.
         */
        char[][] miscFiles = new char[10][255];
        long deviceChecksum;
        /**
         * These nested option objects start as null, so each one must be assigned before its
         * fields are read.
         */
        MemoryOptions memOptions;
        Voltages voltages;
        ICSPoptions icsp;
        PM3Options pm3Options;
        SQTPOptions sqtp;
        checksumType chkSumType;
    }

    static class Version {

        /**
         * Java bytes are signed, so a version part above 127 reads back negative unless it is
         * masked with & 0xFF.
         */
        byte major, minor, revision, pad;
    }

    static class MemoryOptions {

        boolean RangeSet;
        /**
         * RangeStartAddrs and RangeSize are signed 32-bit ints. Their sum can overflow for large
         * values.
         */
        int RangeStartAddrs;
        int RangeSize;
        boolean SelectPgmMemory;
        boolean SelectConfigs;
        boolean SelectId;
        boolean SelectEEPROM;
        boolean SelectCalData;
        boolean EraseAllB4Pgm;
        boolean PreserveEEPROM;
        boolean SelectFlashMem;
        boolean SelectBootFlashMem;
        /**
         * All seven Features flags start as false.
         */
        boolean[] Features = new boolean[7];
    }

    static class Voltages {

        /**
         * Voltage levels are signed bytes in the range -128..127, and their unit is not fixed by
         * this class.
         */
        byte Vdd_Min;
        byte Vdd_Max;
        byte Vdd_Nom;
        byte Vdd_App;
        byte Vpp;
    }

    static class ICSPoptions {

        boolean LowVoltageProgramming;
        boolean Pm3Powered;
        boolean HighVoltageOnMCLR;
        byte[] futures = new byte[10];
    }

    static class PM3Options {

        boolean safeMode;
        byte[] futures = new byte[10];
    }

    static class SQTPOptions {

        boolean useSQTP;
        /**
         * SQTPfileName is 510 bytes and futures is 521 chars. All of them start zeroed.
         */
        byte align;
        byte[] SQTPfileName = new byte[510];
        char[] futures = new char[521];

    }

    static class checksumType {

        /**
         * type holds two bytes, both zero until they are set.
         */
        byte[] type = new byte[2];
        long value;

    }

}
