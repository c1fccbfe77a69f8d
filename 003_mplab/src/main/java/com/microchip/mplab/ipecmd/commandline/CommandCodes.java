/*
 * Named numeric constants shared by the command-line code, in groups. Operation flags occupy
 * single bits of a long mask, and the option groups occupy single bits of int masks. Device-family
 * and memory-region values follow, then exit codes. Flags are tested with a bitwise AND. The exit
 * codes are returned as the process status: IPECMD exits with SharedData's last error code. When
 * an IOException escapes, it exits with OPFAILURE instead.
 */
package com.microchip.mplab.ipecmd.commandline;

/*
 * Class Holder for Command line Specific Commands.
 */
public class CommandCodes {

    /**
     * Each operation flag uses the next bit up, from bit 0 here to bit 62 at DEVICE_ACTIONS, so
     * any set combines in one long. Example: PROGRAM_DEVICE | VERIFY_DEVICE = 0x12, and (0x12 &
     * VERIFY_DEVICE) != 0 while (0x12 & ERASE_FLASH) == 0.
     */
    public static long TRANSFER_HEX_FILE       			= 0x1L;
    public static long PROGRAM_DEVICE		    		= 0x2L;
    public static long DISPLAY_PM3_HELP                     = 0x4L;
    public static long ERASE_FLASH	                    = 0x8L;
    public static long VERIFY_DEVICE                	= 0x10L;
    public static long BLANK_CHECK_DEVICE               = 0x20L;
    public static long READ_INTO_HEX                    = 0x40L;
    public static long DISPLAY_EXIT_CODES               = 0x80L;
    public static long SQTP_SELECTED                    = 0x100L;
    public static long BATCH_PROCESSING                 = 0x200L;
    public static long POWERUP_TARGET                   = 0x400L;
    public static long PORGRAM_CALIB                    = 0x800L;
    public static long RESET_MODE                       = 0x1000L;
    public static long REPORGRAM_MEMORY                 = 0x2000L;
    public static long HIGH_VOLTAGE_MCLR                = 0x4000L;
    public static long PROGRAM_MEMORY_RANGE       	    = 0x8000L;
    public static long LOW_VOLTAGE_PROGRAM              = 0x10000L;
    public static long VDD_MIN                          = 0x20000L;
    public static long VDD_MAX                          = 0x40000L;
    public static long VPP                              = 0x80000L;
    public static long VDD_NOMINAL                      = 0x100000L;
    public static long NOCLEAR_DEBUG_BIT                = 0x200000L;
    public static long VDD_APP                          = 0x400000L;
    public static long DISPLAY_SPECIFIC_HELP            = 0x800000L;
    public static long DOWNLOAD_FIRMWARE                = 0x1000000L;
    public static long DISPLAY_CHECKSUM                 = 0x2000000L;
    public static long DISPLAY_PM3_CHECKSUM	            = 0x4000000L;
    public static long PRESERVE_EPROM_PROG              = 0x8000000L;
    public static long DEVICE_ID_READ                   = 0x10000000L;
    public static long ENVIRONMENT_SET                  = 0x20000000L;
    public static long READ_TARGET                      = 0x40000000L;
    /**
     * The L suffix matters from here on. Written as an int, 0x80000000 would be negative and would
     * sign-extend to 0xFFFFFFFF80000000 in a long mask. Literals above it would not compile at
     * all.
     */
    public static long EXPORT_INTO_HEX                  = 0x80000000L;
    public static long HOLD_IN_RESET                    = 0x100000000L;
    public static long RELEASE_FROM_RESET               = 0x200000000L;
    public static long PRESERVE_PROG_MEMORY             = 0x400000000L;
    public static long SAFE_MODE                        = 0x800000000L;
    public static long VDD_FIRST                        = 0x1000000000L;
    public static long VPP_FIRST                        = 0x2000000000L;
    public static long ERASE_BEFORE_PROGRAM             = 0x4000000000L;
    public static long MEMORY_REGIONS                   = 0x8000000000L;
    public static long PTG_SUPPORT             		    = 0x10000000000L;
    public static long DEVICE_IDREVISION_READ           = 0x20000000000L;
    public static long DISPLAY_TOOLS_HELP               = 0x40000000000L;
    public static long DISPLAY_IPECMD_HELP              = 0x80000000000L;
    public static long CALIBRATION_MEMORY               = 0x100000000000L;
    public static long VERIFY_DEVICEID_B4_PROGRAM       = 0x200000000000L;
    public static long SWITCH_TO_DUAL_PARTITION         = 0x400000000000L;
    public static long JTAG_SUPPORT                     = 0x800000000000L;
    public static long ICD4_PK4_SETTIING                = 0x1000000000000L;
    public static long JUST_CONNECT                     = 0x2000000000000L;
    public static long COMMUNICATION_SUPPORT            = 0x4000000000000L;
    public static long DISPLAY_DEVICE_SIZE              = 0x8000000000000L;
    public static long CHECK_PARTITION                  = 0x10000000000000L;
    public static long READ_PARTITION_CONFIG            = 0x20000000000000L;
    public static long SPECIAL_SETTING                  = 0x40000000000000L;
    public static long PRESERVE_USER_ID_PROG            = 0x80000000000000L;
    public static long CRC32_CHECKSUM                   = 0x100000000000000L;
    public static long SENDIMAGEPTG                     = 0x200000000000000L;
    public static long PROGRAMDEVICEPTG                 = 0x400000000000000L;
    public static long DFP_VERSION_SWITCH	            = 0x800000000000000L;
    public static long TOOL_PACK_VERSION_SWITCH	        = 0x1000000000000000L;
    public static long RESET_BEFORE_AFTER_PROGRAM       = 0x2000000000000000L;
    public static long DEVICE_ACTIONS					= 0x4000000000000000L;

    /**
     * Separate int bit masks follow, one per option group, so values repeat across groups. For
     * example, SPL_MEM_USER_OTP, AT_INTERFACE and CHIPERASE_KEY are all 1. A value only has
     * meaning against the mask of its own group.
     */
    public static int SPL_MEM_USER_OTP                 = 1;
    public static int SPL_CP_OFF_CSM                   = 2;
    public static int SPL_LOGFILE                      = 4;
    public static int SPL_OTP_FUSE_CONFIG              = 8;

    public static int AT_INTERFACE                     = 1;
    public static int AT_SPEED                         = 2;
    public static int JTAG_INTERFACE                   = 4;
    public static int AT_NOHV                          = 8;
    public static int AT_SimpleHV                      = 16;
    public static int AT_UserPowerToggle		   	   = 32;

    public static int CHIPERASE_KEY                    = 1;
    public static int CHIPERASE_TYPE                   = 2;

    /**
     * These three and the PTG values below take distinct bits from 0x1 to 0x200, so they can all
     * share one int mask without colliding.
     */
    public static int CUSTOM_DFPPACK_PATH              = 1;
    public static int LEGACY_CHECKSUM                  = 2;
    public static int OTP_CECDEVICE                    = 4;

    public static int LIST_PTGIMAGES                   = 0x8;
    public static int SETACTIVE_PTGIMG                 = 0x10;
    public static int DELETE_PTGIMAGE                  = 0x20;
    public static int RESET_PTGIMG                     = 0x40;
    public static int GETACTIVE_PTGIMG                 = 0x80;
    public static int PRESS_PTG_GO                     = 0x100;
    public static int BUFFER_CHECKSUM                  = 0x200;

    /**
     * Seven distinct bits, 1 through 64, so any mix of these settings fits in one int; for example
     * LED plus PGC is 5.
     */
    public static int ICD4_PK4_LED                     = 1;
    public static int ICD4_PK4_SPEED                   = 2;
    public static int ICD4_PK4_PGC                     = 4;
    public static int ICD4_PK4_PGD                     = 8;
    public static int ICD4_PK4_PGCV                    = 16;
    public static int ICD4_PK4_PGDV                    = 32;
    public static int PK5_DISBLE_BT                    = 64;

    /**
     * Environment operations, one bit each; the values are 1, 2, 4, 8 and 16.
     */
    public static int M_ENV_LOAD                       = 1;
    public static int M_ENV_SAVE                       = 2;
    public static int M_ENV_DELETE                     = 4;
    public static int M_ENV_COPY                       = 8;
    public static int M_ENV_VIEW                       = 16;

/******************Exit Codes************************/
	public static int ALL_SUCCESS                      = 0;
	/**
	 * Plain sequential codes, not bits, so they are compared for equality rather than masked. They
	 * reuse small numbers that also appear below; for example, 3 is both OP_FALED and
	 * DEVICE_ERROR.
	 */
	public static int INVALID_ARG                      = 1;
	public static int RI_ICD3_COMFAILED                = 2;
	public static int OP_FALED                         = 3;
	public static int RUNTIME_FAIL                     = 4;
	public static int INVALID_DEVICE                   = 5;
	public static int SQTP_FAILED	                   = 6;

    /**
     * Family values are not single bits and must be compared whole. MIDRANGE_FAMILY 0xa0 equals
     * BASELINE_FAMILY 0x80 OR THIRTYTWOMX_FAMILY 0x20, so masking would confuse them.
     */
    public static int BASELINE_FAMILY       		= 0x80;
    public static int MIDRANGE_FAMILY       		= 0xa0;
    public static int SEVENTEEN_FAMILY      		= 0xd0;
    public static int EIGHTEEN_FAMILY       		= 0xb0;
    public static int DSPIC_FAMILY       			= 0x00;
    public static int HCS_FAMILY       				= 0x02;
    public static int SEE_FAMILY       				= 0x07;
    public static int THIRTYTWOMX_FAMILY       		= 0x20;
    /**
     * Memory-region flags, one bit each from 0x0001 to 0x0100, so several regions combine in one
     * int; program plus config gives 0x0009.
     */
    public static int M_PROGRAM_REGION		   		= 0x0001;
    public static int M_EEDATA_REGION		   		= 0x0002;
    public static int M_ID_REGION             		= 0x0004;
    public static int M_CFG_REGION            		= 0x0008;
    public static int M_BOOTFLASH_REGION	   		= 0x0010;
    public static int M_AllMEM_REGION_SELECTED		= 0x0020;
    public static int M_AUXILIARY_REGION			= 0x0040;
    public static int M_FLASH_DATA             		= 0x0080;
    public static int M_DIA					  		= 0x0100;

    /***************FS TOOLS*******************/
    public static int OPSUCCESS                       =  0;
    /**
     * Status codes numbered from 0 upward. OPFAILURE, 7, is the exit status IPECMD uses for an
     * unexpected IOException, both in one-shot runs and when serving a socket command.
     */
    public static int SERIAL_RECEIVE_ERROR            =  1;
    public static int SERIAL_SEND_ERROR               =  2;
    public static int DEVICE_ERROR                    =  3;
    public static int SOCKET_ERROR2    				  =  4;
    public static int VOLTAGE_ERROR                   =  5;
    public static int COMMAND_ERROR                   =  6;
    public static int OPFAILURE                       =  7;


    /**
     * These continue the same numbering, from 8 to 40. Values 29, 31, 35, 38 and 39 are not
     * assigned, so the next free code must be checked before adding one.
     */
    public static int  TRANSFER_CHECKSUM_ERROR          =  8;
    public static int  INVALID_PROGRAMMER               =  9;
    public static int  NO_PROGRAMMER                    =  10;
    public static int  WRONG_OS                         =  11;
    public static int  DEVICE_MATCH_ERROR           	=  12;
    public static int  RECEIVE_CHECKSUM_ERROR           =  13;
    public static int  COM_OPEN_ERROR       				=  14;
    public static int  FILE_OPEN_ERROR              =  15;
    public static int  ERASE_FAILURE                         =  16;
    public static int  SQTPFILE_OPEN_ERROR                              =  17;
    public static int  TRANSFER_SQTP_ERROR                          =  18;
    public static int  DEVICE_CODE_PROTECTED               =  19;
    public static int  DEVICE_DATA_PROTECTED              =  20;
    public static int  VDDNOMICSP_ERROR                 =  21;
    public static int  SAFEMODEOFF_ERROR                =  22;
    public static int  SENDVOLTAGES_ERROR                =  23;
    public static int  DATABASE_CORRUPT_ERROR       =   24;
    public static int  OS_ERROR                               =  25;
    public static int  BIOS_ERROR                         =  26;
    public static int  MISSINGDOWNLOADFILES_ERROR   =  27;
    public static int  UPGRADE_ERROR                       =   28;
    public static int  PARITY_ERROR                    =  30;
    public static int  NOIMAGE_ERROR                   =  32;
    public static int  EXTERNAL_POWER_ERROR            =   33;
    public static int  PGMVFY_ERROR                         =  34;
    public static int  INVALID_CMDLINE_ARG              =   36;
    public static int  INVALID_HEXFILE                  =   37;
    public static int  LOAD_ENVIRONMENT_ERROR           =   40;

	public static int  OP_MISC                          = 50;  //Some error occurred
	public static int  CMD_OPERATION                    = 51;  //user has passed combination of arguments that is not allowed.
	/**
	 * Codes 52 to 60 name failures of individual list, environment, firmware and statistics
	 * requests. They sit after the general codes 50 and 51.
	 */
	public static int  LIST_ADAPTER_ERROR               = 52;
	public static int  LIST_ENVIRONMENT_ERROR           = 53;
	public static int  GET_ACTIVE_ENVIRONMENT_ERROR     = 54;
	public static int  GET_FIRMWARE_INFORMATION_ERROR   = 55;
	public static int  SET_ACTIVE_ENVIRONMENT_ERROR     = 56;
	public static int  DELETE_ENVIRONEMNT_ERROR         = 57;
	public static int  TRANSFER_ENVIRONMENT_ERROR       = 58;
	public static int  LIST_PM5_ERROR                   = 59;
	public static int  GET_PRG_STATS_ERROR              = 60;

}
