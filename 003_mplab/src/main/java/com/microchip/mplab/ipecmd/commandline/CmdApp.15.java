package com.microchip.mplab.ipecmd.commandline;
import com.microchip.mplab.ipecmd.common.SharedData;

/**
 * Builds the command-line help text. Both help methods only write through sharedData, so
 * sharedData must be set before either runs. Neither method reads input or returns a value.
 */
public class CmdApp {
    private String activeToolSelection = "";
    private SharedData sharedData;

    /**
     * Prints the per-tool option table. The banner depends on activeToolSelection, but the table
     * below prints for every selection. With the default empty string, or any code that matches no
     * branch, the table appears with no banner. activeToolSelection must not be null, because
     * equalsIgnoreCase is called on it.
     */
    private void displayOtherToolsHelp() {
        // Matching is case-insensitive, so "rice", "Rice" and "RICE" all choose this banner. The
        // first matching branch wins, so at most one banner is printed.
        if (activeToolSelection.equalsIgnoreCase("RICE")) {
            sharedData.IPEPrint("REALICE COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("PK3")) {
            sharedData.IPEPrint("PICKIT3 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("ICD3")) {
            sharedData.IPEPrint("ICD3 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("ICD4")) {
            sharedData.IPEPrint("ICD4 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("ICD5")) {
            sharedData.IPEPrint("ICD5 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("ICE4")) {
            sharedData.IPEPrint("ICE4 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("PK4")) {
            sharedData.IPEPrint("PK4 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("PK5")) {
            sharedData.IPEPrint("PK5 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("AICE")) {
            sharedData.IPEPrint("ATMEL ICE COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("SNAP")) {
            sharedData.IPEPrint("SNAP COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("J32")) {
            sharedData.IPEPrint("J32 COMMAND LINE HELP");
        } else if (activeToolSelection.equalsIgnoreCase("PKBASIC")) {
            sharedData.IPEPrint("PKBASIC COMMAND LINE HELP");
        }


       
        // The option column is 21 characters wide ("Options" plus 14 spaces), so descriptions
        // start at column 22. Continuation lines inside the multi-line strings below are indented
        // 21 spaces to line up under them. Keep that width when adding rows.
        sharedData.IPEPrint("Options              Description                              Default\n");
        sharedData.IPEPrint("----------------------------------------------------------------------------\n");
        sharedData.IPEPrint("B                    Batch Mode Operation                     None\n");
        sharedData.IPEPrint("C                    Blank Check Device                       Do not Blank Check\n");
        sharedData.IPEPrint("E                    Erase Flash Device                       Do Not Erase\n");
        sharedData.IPEPrint("F< file>              Hex File Selection                       None\n");
        // A single call carries a whole multi-line entry. The embedded newlines and 21-space
        // indents keep the sub-lines under the description column.
        sharedData.IPEPrint("G<Type><range/path>  Read functions                           None\n                        Type F: = read into hex file, \n                     path = full file path,\n                     range is not used\n                     Types P,E,I,C,B: = ouput read of Program,\n                     EEPROM, ID ,Boot and/or Configuration\n                     Memory to the screen. P and E \n                     must be followed by an address \n                     range in the form of x-y where\n                     x is the start address and y is\n                     the end address both in hex,\n                     path is not used\n                     ");
        sharedData.IPEPrint("H                    Hold in reset                            Hold in reset\n");
        sharedData.IPEPrint("I                    High Voltage MCLR                        Not Selected  \n");
        sharedData.IPEPrint("L                    Release from reset                       Do Not Release\n");
        sharedData.IPEPrint("M<memory region>     Program Device                           Do Not Program\n");
        sharedData.IPEPrint("                     memory regions:\n");
        sharedData.IPEPrint("                     P = Program memory\n                     E = EEPROM\n                     I = ID memory\n                     C = Configuration memory\n                     B = Boot memory\n                     If no region is entered, the entire\n                     device will be programmed.\n                     ");
        sharedData.IPEPrint("N####,####           Program memory range                     None\n");
        sharedData.IPEPrint("                     #### is a hexdecimal number    ");
        sharedData.IPEPrint("                     representing Start and End Address   ");
        sharedData.IPEPrint("                     in sequence  ");
        sharedData.IPEPrint("P<part>              Part Selection. Example: 16f877          None\n");
        sharedData.IPEPrint("R< file>              Reprogram                                Do Not Reprogram\n");
        sharedData.IPEPrint("S< file>              SQTP File Selection                      None\n");
		// The V row is left out only for the RICE selection. It uses the same case-insensitive
		// comparison as the banner above, so "rice" hides it too. Every other selection, including
		// the empty default, shows it.
		if(!activeToolSelection.equalsIgnoreCase("RICE"))
		{
        sharedData.IPEPrint("V                    Power from tool                          Externally power target\n");
		}
        sharedData.IPEPrint("Y<memory region>     Verify Device                            Do Not Verify\n");
        sharedData.IPEPrint("                     P = Program memory\n                     E = EEPROM\n                     I = ID memory\n                     C = Configuration memory\n                     B = Boot memory\n                     If no region is entered, the entire\n                     device will be verified.\n                     ");
        sharedData.IPEPrint("?                    Help Screen                              Not Shown\n\n");
 
        // This footer on switches, case and exit codes is repeated word for word in
        // displayIpecmdHelp. A change to the described syntax has to be made in both places.
        sharedData.IPEPrint("\n\nEach option must be immediately preceeded by a switch, Which can\n");
        sharedData.IPEPrint("be either a dash <-> or a slash </> and options must be separated\n");
        sharedData.IPEPrint("by a single space.\n\n");
        sharedData.IPEPrint("\n\nCommands and their parameters are not case sensitive. Commands will\nbe processed according to command order of precedence, not the order\nin which they appear on the command line.\n\nThe program will return an exit code upon completion which will\nindicate either successful completion, or describe the reason for \nfailure.");
        
        // The version is fetched from sharedData each time help is printed, not fixed in the text.
        sharedData.IPEPrint("\n\nVersion " + sharedData.getVersion() + "\n");
        sharedData.IPEPrint("\nCopyright (C) Sample Vendor Co. 2013 ");

    }

    /**
     * Prints the general ipecmd help. Unlike displayOtherToolsHelp, it never looks at
     * activeToolSelection, so its output is the same for every selection.
     */
    private void displayIpecmdHelp() {

        sharedData.IPEPrint("------------------------------------------------------------------------------------------------------\n");
        sharedData.IPEPrint("                                    IPECMD COMMAND LINE HELP                                          \n");
        sharedData.IPEPrint("------------------------------------------------------------------------------------------------------\n");
        sharedData.IPEPrint("Usage: ipecmd <deviceName> <toolName> [Options] \n");
        sharedData.IPEPrint("Note: More examples available in [Readme for IPECMD.html] under installation docs folder\n");
        sharedData.IPEPrint("------------------------------------------------------------------------------------------------------\n");
        // The option column is again 21 characters wide, but the Default column sits further right
        // than in displayOtherToolsHelp. Rows copied between the two tables need their padding
        // adjusted.
        sharedData.IPEPrint("Options              Description                                            Default\n");
        sharedData.IPEPrint("------------------------------------------------------------------------------------------------------\n");
        
        sharedData.IPEPrint("#                    Communication Ports 1 thru 255 supported.  \n");
        sharedData.IPEPrint("                     Com Port 5 indicates USB.\n");
        sharedData.IPEPrint("                     Other Com ports indicates RS232\n");
		sharedData.IPEPrint("A                    VDDAPP(Applicable only for PM3)                         Device Specific\n");
        sharedData.IPEPrint("B<Operation><path>   Environment Operation                                   None\n                     Operation L: = Load Environment,\n                     All paths = full file\n                     path. All paths located\n                     on the PM3Card must be\n                     preceeded by a 'P' All\n                     Paths on the computer\n                     must be preceeded by a\n                      'C'\n                     ");
        sharedData.IPEPrint("                     Operation S: = Save Environment,\n                     All paths = full environment\n                     path. All paths located\n                     on the PM3Card must be\n                     preceeded by a 'P' All\n                     Paths on the computer\n                     must be preceeded by a\n                     'C'\n                     ");
        sharedData.IPEPrint("                     Operation D: = Delete Environment,\n                     All paths = full file\n                     path. All paths located\n                     on the PM3Card must be\n                     preceeded by a 'P' All\n                     Paths on the computer\n                     must be preceeded by a\n                     'C'\n                     ");
        sharedData.IPEPrint("                     Operation C: = Copy Environment,\n                     path = full file path to\n                     the environment file of\n                     the environemnt to be copied,\n                     followed by the path to\n                     the destination directory.\n                     The two paths must be\n                     separated by an asterisk\n                     (*), and each path must\n                     be preceded by either 'C'\n                     if the path is on the\n                     computer or 'P' if the\n                     path is on the PM3.\n                     ");
        sharedData.IPEPrint("                     Operation V: = View Environment,\n                     path = full file path to\n                     the environment file of\n                     the environemnt to be viewed.\n                     All paths located\n                     on the PM3Card must be\n                     preceeded by a 'P' All\n                     Paths on the computer\n                     must be preceeded by a\n                     'C'\n                     ");
        sharedData.IPEPrint("C                    Blank Check Device                                       Do not Blank Check\n");
        sharedData.IPEPrint("D< file>              OSSuite File Selection                                   None\n");
        sharedData.IPEPrint("E                    Erase Flash Device                                       Do Not Erase\n");
        sharedData.IPEPrint("F< file>              Hex File Selection                                       None\n");
        sharedData.IPEPrint("G<Type><range/path>  Read functions                                           None\n                     Type F: = read into hex file, \n                     path = full file path,\n                     range is not used\n                     Types P,E,I,C,B,A,D: = ouput read of Program,\n                     EEPROM, ID ,Configuration\n                     Boot and Auxiliary,\n          Device Information Area\n                   Memory to the screen. P and E \n                     must be followed by an address \n                     range in the form of x-y where\n                     x is the start address and y is\n                     the end address both in hex,\n                     path is not used\n                     ");
        sharedData.IPEPrint("I                    Display Device ID                                         Do Not Display\n");
        sharedData.IPEPrint("J                    High voltage MCLR(Not Selected)                           Selected\n");
        sharedData.IPEPrint("K                    Display Hex File Checksum                                 Do Not Display\n");
        sharedData.IPEPrint("L                    Low voltage programming(For devices that support PGM pin) Not Selected\n");
        sharedData.IPEPrint("M<memory region>     Program Device                                            Do Not Program\n");
        sharedData.IPEPrint("                     memory regions:\n");
        sharedData.IPEPrint("                       P = Program memory\n                       E = EEPROM\n                       I = ID memory\n                       C = Configuration memory\n                       B = Boot memory\n                       A = Auxiliary memory\n                      If no region is entered, the entire\n                     device will be programmed.\n                     ");
        sharedData.IPEPrint("N                    VDD Nominal(Applicable only for PM3)                      Device Specific\n");
        // Options starting with O take one or two more letters to pick the function. For example,
        // OG, OGS and OGM are separate options, not one option with different arguments.
        sharedData.IPEPrint("OA<Type><Value>      ICD4, ICD5 and ICE4 Setting                                              None\n");
        sharedData.IPEPrint("                     Types:\n");
        sharedData.IPEPrint("                       A = PGC resistor value in Kohms\n                       B = PGC resistor value in Kohms\n                       C =PGC Config 0-None, 1-Pull up, 2-Pull down\n                       D =PGD Config 0-None, 1-Pull up, 2-Pull down\n                       S =Programming Speed 0-Minimum, 1-Medium, 2-Maximum\n                       L =LED Brightness 1-10\n                       ");
        sharedData.IPEPrint("OB                   Batch Mode Operation                                      None \n");
        sharedData.IPEPrint("OD                   VDD First(Applicable only for PICKIT3, ICD3, ICD4, ICD5 and ICE4)           VPP First \n");
        sharedData.IPEPrint("OE                   Description file for saving environment                   None \n");
        sharedData.IPEPrint("OK                   Just Connect                                              None \n");
        sharedData.IPEPrint("OL                   Release from Reset(Not Applicable for PM3)                Hold in reset \n");
        sharedData.IPEPrint("OM                   Miscellaneous file for saving environment                 None \n");
        sharedData.IPEPrint("OP<range>            Preserve Program memory                                   Do Not Preserve \n");
        sharedData.IPEPrint("                     E.g - OP0-1FF");
        sharedData.IPEPrint("OG<imagename>        PICKIT3/PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT3/PICKIT4/PICKIT5)     None");
        sharedData.IPEPrint("OGS<imagename>       PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Send Image alone)     None");
        sharedData.IPEPrint("OGM<imagename>       PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Program Device alone)     None");
        sharedData.IPEPrint("OGL                  PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Lists the PTG images from SDCard)     None");
        sharedData.IPEPrint("OGA<imagename>       PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Sets given image as active image)     None");
        sharedData.IPEPrint("OGD<imagename>       PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Delete the given image)     None");
        sharedData.IPEPrint("OGR<imagename>       PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Reset the statistics for the given image)     None");
        sharedData.IPEPrint("OGG                  PICKIT4/PICKIT5 Programmer-to-go(Applicable only for PICKIT4/PICKIT5 Gets the current active image)     None");
        sharedData.IPEPrint("OH                   Erase All Before Programming (Not Selected)               Selected");
        sharedData.IPEPrint("OC<memory region>    Select memory regions(Applicable with Programmer-to-go)   All regions selected\n");
        sharedData.IPEPrint("                     memory regions:\n");
        sharedData.IPEPrint("                       P = Program memory\n                       E = EEPROM\n                       I = ID memory\n                       C = Configuration memory\n                       ");
        sharedData.IPEPrint("OI                   Display Device ID Revision(Applicable only for PM3)       Do Not Display\n");
        sharedData.IPEPrint("OID                  Preserve User ID memory on Program                                Do Not Preserve\n");
        sharedData.IPEPrint("OJ<Value>            JTAG interface selection 2wire or 4wire                   None\n");
        sharedData.IPEPrint("ORI<Value>           Interface setting for AVR/ SAM devices Interfaces: [JTAG, SWD, UPDI, ISP, TPI, PDI, HVPP, HVSP] \n");
        sharedData.IPEPrint("ORS<Value>           Speed setting for AVR/ SAM devices Speed in MHz\n");
        sharedData.IPEPrint("ORN                  No high voltage activation mode");
        sharedData.IPEPrint("ORH                  Simple pulse activation mode");
        sharedData.IPEPrint("ORU                  User Power Toggle");
        sharedData.IPEPrint("OSC                  CP=OFF Checksum.\n");
        sharedData.IPEPrint("OSB                  Disable bluetooth from PICkit5.\n");
        // The level names are those of java.util.logging.Level, numbered from 0 for OFF to 7 for
        // FINEST.
        sharedData.IPEPrint("OSL<Level0..7><Path> Enable diagnostics log Levels: [0=OFF, 1=SEVERE, 2=WARNING, 3=INFO, 4=CONFIG, 5=FINE, 6=FINER, 7=FINEST] \n");
        sharedData.IPEPrint("OGP                  PTG-Go-To.\n");
        sharedData.IPEPrint("OSO                  Enable OTP Program\n");
        sharedData.IPEPrint("OSF                  Enable OTP Fuse Config bit programming\n");
        sharedData.IPEPrint("OT                   Switches the memory from single partition to dual partition mode.    Do Not Overwrite\n");
        sharedData.IPEPrint("OU                   Overwrite Calibration memory                                 Do Not Overwrite\n");
        sharedData.IPEPrint("OV                   Verify Device ID before program                              None\n");
        // OWD and OWT each appear twice. Given alone they list installed packs; given a version
        // argument they select one.
        sharedData.IPEPrint("OWD                  Lists installed device packs                                 None\n");
        sharedData.IPEPrint("OWD<DFP VERSION>     Set specific device pack                                     None\n");
        sharedData.IPEPrint("OWT                  Lists installed tool packs                                   None\n");
        sharedData.IPEPrint("OWT<TOOLPACK VER>    Set specific tool pack                                       None\n");
        sharedData.IPEPrint("OZ                   CRC32 Checksum                                               None\n");
        sharedData.IPEPrint("ORR                  Reset Before and After Programming for J32Debug Probe       Selected\n");        
        sharedData.IPEPrint("P<part>              Part Selection. Example: 16f877                           None\n");
        sharedData.IPEPrint("Q                    Quiet Mode, no screen output(Applicable only for PM3)     Quiet mode off\n");
        sharedData.IPEPrint("R<on> <off>          Safe/Restricted Mode(Applicable only for PM3)             None\n");
        sharedData.IPEPrint("S< file>              SQTP File Selection                                       None\n");
        // T takes a second letter. P selects a tool by the short codes listed below, and S selects
        // one by serial number, as in the printed examples.
        sharedData.IPEPrint("T                    P = Tool Selection.\n                      E.g -TPRICE for RealICE -TPPK3 for PICKIT3 \n");
        sharedData.IPEPrint("                     S = Specific Tool Selection using Serial No.\n                      E.g -TSBUR1234566 \n");
        // The left column is the tool's display name and the right column is the short code given
        // after -TP. Several of these codes, such as RICE, PK3 and SNAP, are the same strings
        // displayOtherToolsHelp compares to choose its banner.
        sharedData.IPEPrint("                     Short Name for Tools\n");
        sharedData.IPEPrint("                     REALICE - RICE      \n");
        sharedData.IPEPrint("                     ICD3    - ICD3      \n");
        sharedData.IPEPrint("                     PICKIT3 - PK3       \n");
        sharedData.IPEPrint("                     PM3     - PM3       \n");
        sharedData.IPEPrint("                     ICD4     - ICD4       \n");
        sharedData.IPEPrint("                     ICD5     - ICD5       \n");
        sharedData.IPEPrint("                     ICE4     - ICE4       \n");
        sharedData.IPEPrint("                     PICKIT4  - PK4       \n");
        sharedData.IPEPrint("                     PICKIT5  - PK5       \n");
        sharedData.IPEPrint("                     SNAP    - SNAP       \n");
        sharedData.IPEPrint("                     PKOB3    - PKOB       \n");
        sharedData.IPEPrint("                     PKOB4    - PKOB4       \n");
         sharedData.IPEPrint("                     PICKITBASIC  -  PKBASIC       \n");
        sharedData.IPEPrint("                     J-32      - J32       \n");
        sharedData.IPEPrint("V                    VPP(Applicable only for PM3)                              Device Specific\n");
        sharedData.IPEPrint("W                    Power target from tool                                  Externally power target\n ");
        sharedData.IPEPrint("X                    VDD Max(Applicable only for PM3)                          Device Specific\n");
        sharedData.IPEPrint("Y<memory region>     Verify Device                                             Do Not Verify\n");
        sharedData.IPEPrint("                     P = Program memory\n                     E = EEPROM\n                     I = ID memory\n                     C = Configuration memory\n                     B = Boot memory\n                     A = Auxiliary memory\n                     If no region is entered, the entire\n                     device will be verified.\n                     ");
        sharedData.IPEPrint("Z                    Preserve EEData on Program                                Do Not Preserve\n");
        sharedData.IPEPrint("?                    Help Screen                                               Not Shown\n\n");

        
        // This is the same footer as in displayOtherToolsHelp. Keep both copies in step.
        sharedData.IPEPrint("\n\nEach option must be immediately preceeded by a switch, Which can\n");
        sharedData.IPEPrint("be either a dash <-> or a slash </> and options must be separated\n");
        sharedData.IPEPrint("by a single space.\n\n");
        sharedData.IPEPrint("\n\nCommands and their parameters are not case sensitive. Commands will\nbe processed according to command order of precedence, not the order\nin which they appear on the command line.\n\nThe program will return an exit code upon completion which will\nindicate either successful completion, or describe the reason for \nfailure.");
        
        // As in the other table, the version comes from sharedData at print time.
        sharedData.IPEPrint("\n\nVersion " + sharedData.getVersion() + "\n");
        sharedData.IPEPrint("\nCopyright (C) Sample Vendor Co. 2013 ");

    }
}
