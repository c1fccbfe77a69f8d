/*
 * Holds the integer and long constants used across the command line. Command options and memory
 * regions are single bits that can be combined into one mask. The result, status and family values
 * are plain numbers that are compared one at a time.
 */
package com.microchip.mplab.ipecmd.commandline;

public class CommandCodes {
    

	/**
	 * Each command code is a distinct power of two, so several can be OR-ed into one long and
	 * tested with AND; for example PROGRAM_DEVICE | VERIFY_DEVICE gives 0x12, and (mask &
	 * VERIFY_DEVICE) != 0 detects the verify request.
	 */
	public static long TRANSFER_HEX_FILE = 0x1;
	public static long PROGRAM_DEVICE = 0x2;
	public static long DISPLAY_PM3_HELP = 0x4;
	public static long ERASE_FLASH = 0x8;
	public static long VERIFY_DEVICE = 0x10;
	public static long BLANK_CHECK_DEVICE = 0x20;
	public static long READ_INTO_HEX = 0x40;
	public static long DISPLAY_EXIT_CODES = 0x80;
	public static long SQTP_SELECTED = 0x100;
	public static long BATCH_PROCESSING = 0x200; 
	public static long POWERUP_TARGET = 0x400; 
	public static long PORGRAM_CALIB = 0x800;	
	public static long RESET_MODE = 0x1000;
	public static long REPORGRAM_MEMORY = 0x2000;
	public static long HIGH_VOLTAGE_MCLR = 0x4000;
	public static long PROGRAM_MEMORY_RANGE = 0x8000;	
        public static long LOW_VOLTAGE_PROGRAM = 0x10000;
        public static long VDD_MIN = 0x20000;
        public static long VDD_MAX = 0x40000;
        public static long VPP = 0x80000;
        public static long VDD_NOMINAL = 0x100000;
        public static long NOCLEAR_DEBUG_BIT = 0x200000;
        public static long VDD_APP = 0x400000;
        public static long DISPLAY_SPECIFIC_HELP = 0x800000;
        public static long DOWNLOAD_FIRMWARE = 0x1000000;
        public static long DISPLAY_CHECKSUM = 0x2000000;
        public static long DISPLAY_PM3_CHECKSUM = 0x4000000;
        public static long PRESERVE_EPROM_PROG = 0x8000000;
        public static long DEVICE_ID_READ = 0x10000000;
        public static long ENVIRONMENT_SET = 0x20000000;
        public static long READ_TARGET = 0x40000000;
        /**
         * From here on the literals need the L suffix. Without it, 0x80000000 is a negative int
         * that sign-extends to 0xFFFFFFFF80000000 when widened to long, which sets every upper bit
         * and collides with all the higher flags.
         */
        public static long EXPORT_INTO_HEX = 0x80000000L;
        public static long HOLD_IN_RESET = 0x100000000L;
        public static long RELEASE_FROM_RESET = 0x200000000L;
        public static long PRESERVE_PROG_MEMORY = 0x400000000L;
        public static long SAFE_MODE = 0x800000000L;
        public static long VDD_FIRST = 0x1000000000L;	
        public static long VPP_FIRST = 0x2000000000L;
        public static long DISPLAY_TOOLS_HELP = 0x4000000000L;	
        public static long DISPLAY_IPECMD_HELP = 0x8000000000L;

        
        
        /**
         * Environment operations form their own int bit set, separate from the command mask. Their
         * values repeat command bits such as 0x1, so the two masks must never be mixed.
         */
        public static int M_ENV_LOAD = 0x1;
        public static int M_ENV_SAVE = 0x2;
        public static int M_ENV_DELETE = 0x4;
        public static int M_ENV_COPY = 0x8;
        public static int M_ENV_VIEW = 0x10;
	
	/**
	 * These result values are sequential rather than bit flags, so compare them with equality and
	 * do not combine them.
	 */
	public static int ALL_SUCCESS = 0;
	public static int INVALID_ARG = 1;
	public static int RI_ICD3_COMFAILED = 2;	
	public static int OP_FALED = 3;
	public static int RUNTIME_FAIL = 4;	
	public static int INVALID_DEVICE = 5;
	public static int SQTP_FAILED = 6;	
	
	
	/**
	 * Family identifiers are arbitrary distinct values, not powers of two, so a variable holds
	 * exactly one family.
	 */
	public static int BASELINE_FAMILY = 0x80;
	public static int MIDRANGE_FAMILY = 0xA0;
	public static int SEVENTEEN_FAMILY = 0xD0;
	public static int EIGHTEEN_FAMILY = 0xB0;
	public static int DSPIC_FAMILY = 0;
	public static int HCS_FAMILY = 2;
	public static int SEE_FAMILY = 7;
	public static int THIRTYTWOMX_FAMILY = 32;	
	
	
	/**
	 * Memory regions are powers of two from 1 to 64, so a selection of several regions fits in one
	 * int mask.
	 */
	public static int M_PROGRAM_REGION = 1;
	public static int M_EEDATA_REGION = 2;
	public static int M_ID_REGION = 4;
	public static int M_CFG_REGION = 8;
	public static int M_BOOTFLASH_REGION = 16;
	public static int M_AllMEM_REGION_SELECTED = 32;
	public static int M_AUXILIARY_REGION = 64;

	
	/**
	 * Status values run from 0 to 22 and then jump to 30, 32 and 36, so a new code must not reuse
	 * one of the numbers in between without checking callers.
	 */
	public static int OPSUCCESS = 0;		
	public static int SERIAL_RECEIVE_ERROR = 1;		
	public static int SERIAL_SEND_ERROR = 2;		
	public static int DEVICE_ERROR = 3;		
	public static int SOCKET_ERROR2 = 4;		
	public static int VOLTAGE_ERROR = 5;		
	public static int COMMAND_ERROR = 6;		
	public static int OPFAILURE = 7;		
	public static int TRANSFER_CHECKSUM_ERROR =  8;		
	public static int INVALID_PROGRAMMER =  9;		
	public static int NO_PROGRAMMER =  10;		
	public static int WRONG_OS =  11;		
	public static int DEVICE_MATCH_ERROR =  12;		
	public static int RECEIVE_CHECKSUM_ERROR =  13;		
	public static int COM_OPEN_ERROR =  14;	
        public static int FILE_OPEN_ERROR =  15;	
        public static int ERASE_FAILURE =  16;	
        public static int SQTPFILE_OPEN_ERROR =  17;    
        public static int TRANSFER_SQTP_ERROR =  18;    
        public static int DEVICE_CODE_PROTECTED =  19;   
        public static int DEVICE_DATA_PROTECTED =  20;  
        public static int VDDNOMICSP_ERROR =  21;  
        public static int SAFEMODEOFF_ERROR =  22;  
        public static int PARITY_ERROR =  30;  
        public static int INVALID_CAL_BITS = 32;
        public static int INCOMPATIBLEFW_ERROR = 36;

}
