/*
 * Holds constants shared by the GUI code: user-facing message and title strings, preference key
 * strings with default values, and integer bit values and masks. Strings that begin with <HTML>
 * are rendered as HTML by Swing components, so their <BR> tags become line breaks. The RESP_
 * values describe one byte split into three fields, and Utils.getCBRespMode and
 * Utils.setCBRespMode combine and decode them.
 */
package com.microchip.mplab.mcp19111.buckpowersupply.utils;

public class Const {

    public static final String WARNING_PIN_ALLREADY_USED =
            "Waring: The selected pin was allready used for another operaton. The next pin will be automatically selected";
    
    public static final String SELECTED_PROJ_NULL = "No MCP19111 project selected";
    public static final String SELECTED_PROJ_ASM = "Assembly MCP19111 project selected";
    public static final String SELECTED_PROJ_HTC = "MCP19111 project rev: ";

    public static final String TEST_TAB_TITLE = "Bench Test";
    public static final String PMB_TAB_TITLE = "PMBus\u2122";
    public static final String GUI_REV_TXT = "GUI rev: ";
    public static final String GUI_REV = "1.3.52";
    public static final String STR_INTERNAL_FREQ = "Generated Frequency";
    public static final String STR_SLAVE_FREQ = "Expected Master Frequency";
    public static final String STATUS_BAD_PROJ = "MCP1911X project not selected";
    public static final String STATUS_OK = "The MCP1911X project is correctly selected as main project";
    public static final String EXEC_OK = "Execute";
    public static final String PROJ_NAME_ASM = "/mcp19111.X";
    public static final String PROJ_NAME_HTC = "/MCP19111";
    public static final String PROJ_SRC_ERR = "The MCP1911X project sources contains error";
    public static final String PROJ_HEX_FOLDER = "/dist/default/production";
    public static final String PROJ_HEX_FOLDER_ERR = "Error while trying to open the firmware folder";
    public static final String RON_PREF = "ron_pref";
    public static final String PROFILE_PREF = "prof_pref";
    /**
     * Keep the HTML and BODY tags paired; the <BR> splits the message into two lines when it is
     * shown in a Swing dialog or label.
     */
    public static final String WARNING_UPDATE_GUI = "<HTML><BODY>This action will override your most recent changes within the GUI. <BR>It is suggested to save your current profile before continuing. Otherwise, press Yes.</BODY></HTML>" ;
    public static final String WARNING = "Warning";
    public static final String WARNING_UV_TOO_HIGH = "The under voltage value should be lower than the output voltage value" ;
    public static final String WARNING_OV_TOO_HIGH = "The over voltage value should be higher than the output voltage value" ;
    public static final String SS_TOO_HIGH_ERR = "The soft start value is too long for the used output voltage. Decrease the output voltage or increase the Soft Start" ; 
    public static final String SS_TOO_LOW_ERR = "The soft start value is too short for the used output voltage. Increase the output voltage or recude the Soft Start" ; 
    public static final String PREFERRED_ID="MCP19111View";


    public static final String WARNING_PROFILE_EXIST = "The current profile will be overwrite. Click yes to overwrite it" ;
    public static final String WARNING_PROFILE_NOT_EXIST = "Error: Current profile not found" ;

    public static final String DB_WRITE_DONE = "Update done." ;
    public static final String DB_WRITE_UNKNOW_DBG = "This features requires the part running in Debug Mode. To use this features, please program the part in debug mode" ;
    public static final String DB_WRITE_DBG_ERROR = "Error: Cannot control debugger." ;
    public static final String DB_WRITE_ERROR = "Error occures while writting memory." ;
    public static final String DB_WRITE_GET_MEM_ERROR = "Error: Cannot get memory from the part." ;
    public static final String DB_WRITE_GET_ADDRESS_ERROR = "Error: Cannot get some register address from the part." ;
    public static final String DB_WRITING = "Writting...";
    public static final String DB_WRITE = "Direct updating part with debug mode";

    public static final String NO_PROFILE_ERR = "Error: No profile can be found." ;

    public static final String EXPERT_PREF = "export_mode" ;
    public static final boolean EXPERT_PREF_DEF = false ;
    public static final int RON_PREF_DEF = 10 ;
    public static final String PROFILE_PREF_DEF = "Evaluation Board - ADM00397" ;
    public static final String PROFILE_FIXED_ERROR_T = "This profile cannot be modified." ;
    /**
     * Concatenated at compile time from PROFILE_PREF_DEF, so renaming the default profile changes
     * this message too; it reads The, then that name, then cannot be modified.
     */
    public static final String PROFILE_FIXED_ERROR = "The " + Const.PROFILE_PREF_DEF + " cannot be modified." ;

    public static final int MP_GAIN_EN_POS = 4;
    public static final int MP_SLAVE_EN_POS = 2;

    public static final String CREATE_NEW_PROFILE = "Please enter the new profile name" ;
    public static final String DELETE_PROFILE = "The selected profile will be removed. Press OK to confirm it" ;
    public static final String DEF_PROFILE_NAME = "def";
    /**
     * The enabled and disabled values differ only in bit 2: 0x1f has it set and 0x1b has it clear
     * (0x1f - 0x1b = 0x04).
     */
    public static final int ON_OFF_CONFIG_START_PIN_EN = 0x1f ;
    public static final int ON_OFF_CONFIG_START_PIN_DIS = 0x1b ;
    /**
     * Single-bit values: 4 is bit 2 and 8 is bit 3, so they can be OR-ed with each other or with
     * OPERATION_ENABLED (bit 7) without overlap.
     */
    public static final int OPERATION_IGNORE_FAULT = 4 ;
    public static final int OPERATION_ACT_ON_FAULT = 8 ;
    public static final int OPERATION_ENABLED = 0x80 ;//the operation is enabled if the bit 7 is set

    /**
     * Restart field values live in bits 6 and 7 (0x00, 0x40, 0x80, 0xC0); RESP_DO_NOTHIONG and
     * RESP_TRY_NEVER share the value 0, so a zero byte matches both.
     */
    public static final int RESP_DO_NOTHIONG = 0;
    public static final int RESP_RESTART = 0x40;
    public static final int RESP_RESTART_DELAY = 0x80;   
    public static final int RESP_RESTART_NEVER = 0xc0;
    /**
     * Try field values live in bits 3 to 5, and 0x18 and 0x38 differ only in bit 5 (0x20); when
     * the restart field is 0x40 or 0x80, setCBRespMode compares the whole try field with 0x38 and
     * treats any other value like 0x18.
     */
    public static final int RESP_TRY_4_TIMES = 0x18;
    public static final int RESP_TRY_INFINIT = 0x38;
    public static final int RESP_TRY_NEVER = 0x00;
    /**
     * The delay occupies bits 0 to 2, so it ranges from 0 to 7.
     */
    public static final int RESP_DEF_DELAY = 0x03;     //default

    /**
     * Masks for taking a byte apart, e.g. 0x9B & 0xC0 = 0x80 (restart), 0x9B & 0x38 = 0x18 (try),
     * 0x9B & 0x07 = 0x03 (delay); together the three masks cover all eight bits without overlap.
     */
    public static final int RESP_RESTART_MASK = 0xc0 ;
    public static final int RESP_TRY_MASK = 0x38 ;
    public static final int RESP_DELAY_MASK = 0x7 ;

    public static final String INIT_PMB_WARNING = "<HTML><BODY>Warning: <BR>If this option is"
            + " activated, the PMBus commands will be applied with the hardcoded values from"+
            " the firmware. <BR>So, the peripherals register values may vary a bit because the "
            + "format of the PMBus value does not directly correspond to the register format</BODY></HTML>";

    public static final String INIT_FLASH_WARNING = "<HTML><BODY>Warning:"
            + "<BR> If this option is activated, the flash has to be filled with applicable values "
            + "that has to be previously set using a PMBus tools. <BR>If no values are set in flash, "
            + "the IC will not be able to start.</BODY></HTML>";

     public static final int VIN_CB_OFFSET = 0;
}
