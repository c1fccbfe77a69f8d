package com.microchip.mplab.ipecmd.commandline;
import com.microchip.crownking.Pair;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipecmd.common.TableGenerator;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;

public class CmdApp {

    private IPELibrary ipeLibrary;
    private long m_OperationFlags = 0;
    private int m_ReadMemorySelectionFlags = 0;
    private ArrayList connectedToolList;
    private boolean displayToolList = false;
    private String activeToolSelection = "";
    private String activeToolSerialNo = "";
    private boolean activeToolSelected = false;
    private String m_HexFilePath = "";
    private boolean m_SnoSelected = false;
    private SharedData sharedData;
    private boolean bRedoFlag = false;
    private long lPassCount = 0;
    private boolean exe_flag = false; // make it true if it is for running ipecmd.exe
    private boolean jar_flag = false;
    private String m_PgmMemSpecificRangeStartAddress = "";
    private String m_PgmMemSpecificRangeEndAddress = "";
    private String serialport = "";
    private boolean isSerialcom = false;
    private boolean BigA = false;


    private boolean loadHexFileToMemory(boolean enableProgressBar) {
        boolean returnValue = true;

        if (isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE)) {
            int nStatus;

            if (isOperationFlagSet(CommandCodes.NOCLEAR_DEBUG_BIT)) {
                ArrayList<String> list = new ArrayList<>();
                // Each ';'-separated entry becomes one hex file, and trailing empty entries are
                // dropped, so "a.hex;b.hex;" gives two files. The else branch only runs when the
                // path holds nothing but semicolons, because that is the only case where split
                // returns an empty array.
                String[] hexFiles = m_HexFilePath.split(";");
                if (hexFiles.length > 0) {
                    for (String hexFile : hexFiles) {
                        list.add(hexFile);
                    }
                } else {
                    list.add(m_HexFilePath);
                }
                // Under NOCLEAR_DEBUG_BIT the file loads with false, and a status of 1 only prints
                // a warning before going on.
                nStatus = ipeLibrary.loadHexFile(list, false);
                if (nStatus == 1) {
                    sharedData.printScreen("IPECMD.DBG_WARNING_CONT");
                }
            } else {
                ArrayList<String> list = new ArrayList<>();
                String[] hexFiles = m_HexFilePath.split(";");
                if (hexFiles.length > 0) {
                    for (String hexFile : hexFiles) {
                        list.add(hexFile);
                    }
                } else {
                    list.add(m_HexFilePath);
                }
                nStatus = ipeLibrary.loadHexFile(list, true);
            }


            // -1 is the only load status treated as a failure here. Status 1 from the true branch
            // falls through as success.
            if (nStatus == -1) {
                sharedData.quitAndSendErrorCode(
                        sharedData.getStringFromBundle("IPECMD.INV_HEXFILE"),
                        CommandCodes.FILE_OPEN_ERROR);
                returnValue = false;
            } else {
                if (activeToolSelection.equalsIgnoreCase("PM3")) {
                    // The image is pushed to PM3 only for a plain load. It is skipped when an
                    // environment is set, when BigA is set, when programming is requested, or when
                    // no progress bar is wanted.
                    if (!isOperationFlagSet(CommandCodes.ENVIRONMENT_SET) && !BigA && !isOperationFlagSet(CommandCodes.PROGRAM_DEVICE) && enableProgressBar) {
                        sharedData.IPEPrint("Transfering image to PM3...");
                        if (!ipeLibrary.transferImageToPM3()) {
                            sharedData.quitAndSendErrorCode("Unable to Transfer the Image",
                                    CommandCodes.OPFAILURE);
                            returnValue = false;
                        }
                    }
                }
            }


        }

        return returnValue;
    }

    private boolean showToolList() {
        boolean returnValue = true;

        if (displayToolList) {
            connectedToolList = ipeLibrary.queryToolList();
            displayToolList();
            // Listing tools ends the run with OP_MISC. The false return tells the caller to stop.
            sharedData.quitAndSendErrorCode("", CommandCodes.OP_MISC);
            returnValue = false;
        }

        return returnValue;
    }



    private boolean processToolAndCreateDebuggerSession() {
        String fullDeviceName = "";
        boolean returnValue = true;

        // If no tool is selected, fullDeviceName stays empty and the session step below always
        // fails with DBG_SESSION_FAILED.
        if (activeToolSelected) {
            if (m_SnoSelected) {
                // get the full tool name: e. g. "PM3 S.No xyz"
                fullDeviceName = getFullToolIdentifierBySno(activeToolSerialNo);

                if (fullDeviceName.equals("")) {
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.NO_SNO_EXIST"),
                            CommandCodes.INVALID_CMDLINE_ARG);
                    return false;
                } else {
                    sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.SEL_TOOL_SNO") + activeToolSerialNo);
                }
            } else {
                int toolNum = getNoOfToolConnected(activeToolSelection);

                // more than one tool is connected
                if (((toolNum > 1)) && (jar_flag == true) && (!activeToolSelection.equalsIgnoreCase("pm5pa"))) {
                    displayToolList();

                    sharedData.IPEPrint("More than one " + activeToolSelection + " is connected");
                    sharedData.IPEPrint("Please enter your choice:");

                    String toolID = "";
                    int id;

                    try {
                        BufferedReader is = new BufferedReader(new InputStreamReader(System.in));
                        toolID = is.readLine();

                        if (!sharedData.isNumeric(toolID)) {
                            sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.INV_INPUT"),
                                    CommandCodes.INVALID_CMDLINE_ARG);
                            return false;
                        } else {
                            id = Integer.parseInt(toolID);
                            // get full name
                            fullDeviceName = getFullToolIdentifierByID(id - 1);

                            if (fullDeviceName.equals("")) {
                                sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.INV_INPUT"));
                                // An unknown choice does not return here. The empty name then
                                // reaches the session check below, which quits with
                                // DBG_SESSION_FAILED.
                                returnValue = false;
                            }
                        }
                    } catch (IOException ex) {
                        sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.INV_INPUT"),
                                CommandCodes.INVALID_CMDLINE_ARG);
                        return false;
                    }
                } else {
                    // Several connected tools without an explicit selection are an error for the exe
                    if (!isSerialcom && toolNum > 1 && exe_flag == true) {
                        sharedData.quitAndSendErrorCode(
                                sharedData.getStringFromBundle("IPECMD.MUTIPLETOOL"),
                                CommandCodes.INVALID_CMDLINE_ARG);
                        return false;
                    } else if (!isSerialcom && exe_flag && activeToolSelection.compareToIgnoreCase("PM3") == 0) {
                        // For the exe, PM3 gets this fixed identifier without looking it up among
                        // the connected tools.
                        fullDeviceName = "PM3 S." + "No" + " : " + "None (VID 04D8, PID A001)";

                    } else {

                        fullDeviceName = getFullToolIdentifierName(activeToolSelection);

                        if (fullDeviceName.equals("")) {
                            sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.NO_PRM_EXIST"),
                                    CommandCodes.INVALID_PROGRAMMER);
                            return false;
                        }
                    }
                }
            }
        }

        // create the session only when a tool identifier was resolved

        if (fullDeviceName.compareToIgnoreCase("") != 0) {
            if (isSerialcom) {
                // A serial connection replaces whatever identifier was resolved, e.g. serialport
                // "5" gives "PM3 COM5". This happens only once some identifier was found.
                fullDeviceName = "PM3" + " COM" + serialport;
                if (!ipeLibrary.createDebuggerSession(fullDeviceName)) {
                    sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.COM_OPEN_ERROR") + " " + serialport,
                            CommandCodes.COM_OPEN_ERROR);
                    returnValue = false;
                }
            } else {
                if (!ipeLibrary.createDebuggerSession(fullDeviceName)) {
                    sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.DBG_SESSION_FAILED"),
                            CommandCodes.OPFAILURE);
                    returnValue = false;
                }
            }
        } else {
            sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.DBG_SESSION_FAILED"),
                    CommandCodes.OPFAILURE);
            returnValue = false;
        }

        return returnValue;

    }

    private void batchModeOperation() {
        try {
            // Reset on every call, so a pass repeats only when the user explicitly asks for it.
            bRedoFlag = false;

            if (isOperationFlagSet(CommandCodes.BATCH_PROCESSING)) {
                // The count goes up before the prompt, so the first prompt shows 1.
                lPassCount++;

                sharedData.IPEPrint("\nBatch Mode Count : " + lPassCount);

                sharedData.IPEPrint("\n\nBatch Mode:  Press Enter to repeat the same operation ! Enter (quit) or (q) to abort the operation");

                Scanner sc1 = new Scanner(System.in);
                String s1 = sc1.nextLine();
                // Only an empty line repeats the pass. Both quit and any other input leave last
                // error code 1.
                if (s1.equals("")) {
                    bRedoFlag = true;
                } else if (s1.equalsIgnoreCase("q") || s1.equalsIgnoreCase("quit")) {
                    sharedData.IPEPrint("\n\nBatch Mode: Exiting Batch Mode...");
                    sharedData.setLastErrorCode(1);
                    bRedoFlag = false;
                } else {
                    sharedData.setLastErrorCode(1);
                    sharedData.IPEPrint("\n\nBatch Mode:  Invalid entry !!! Exiting Batch Mode.");
                    bRedoFlag = false;
                }
            }
        } catch (Exception ex) {
        }
    }

    private void reprogramTarget() {
        // Reprogram is expanded into erase plus program over all memory regions. It has to run
        // before eraseTarget and programTarget, which act only on these flags.
        if (isOperationFlagSet(CommandCodes.REPORGRAM_MEMORY)) {
            m_ReadMemorySelectionFlags |= CommandCodes.M_AllMEM_REGION_SELECTED;
            m_OperationFlags |= CommandCodes.PROGRAM_DEVICE;
            m_OperationFlags |= CommandCodes.ERASE_FLASH;
        }
    }

    /**
     * Method used to get PTG Image List.
     *
     */
    private void getPK5PTGImageList() {
        try {
            List<PtgImageInfo> getImageInfo = ipeLibrary.getPK5PTGImageList();
            // An empty image list is reported as not found, and no table is printed.
            if ((getImageInfo != null) && (getImageInfo.isEmpty())) {
                sharedData.quitAndSendErrorCode(
                        sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"),
                        CommandCodes.OPFAILURE);
            } else {
                List<String> table_hdr = new ArrayList<String>();
                table_hdr.add("Image Name");
                table_hdr.add("Total Count");
                table_hdr.add("Pass Count");

                List<List<String>> data = new ArrayList<List<String>>();

                TableGenerator tg = new TableGenerator();

                for (PtgImageInfo info : getImageInfo) {
                    String imageName = info.getImageName();
                    int totalCount = info.getTotalProgramCount();
                    int totalCountPassCount = info.getTotalProgramPassCount();

                    List<String> localList = new ArrayList<String>();
                    localList.add(imageName);
                    localList.add(String.valueOf(totalCount));
                    localList.add(String.valueOf(totalCountPassCount));
                    data.add(localList);
                }

                String output = tg.generateTable(table_hdr, data);
                sharedData.IPEPrint(output);


            }
        } catch (RIExceptions e) {
            // Tool exceptions are only logged at INFO level. No error code is set.
            MPLABLogger.mplog.log(Level.INFO, "Exception ", e);
        }
    }

    private boolean eraseTarget() {
        boolean returnValue = true;

        if (isOperationFlagSet(CommandCodes.ERASE_FLASH)) {

            // PM3 refuses erase outright when isSEESST() is true, without calling the library.
            if (activeToolSelection.equalsIgnoreCase("PM3") && (isSEESST() == true)) {

                sharedData.quitAndSendErrorCode(
                        sharedData.getStringFromBundle("IPECMD.NO_ERASE_FLASH_FOR_DEV"),
                        CommandCodes.OPFAILURE);
                returnValue = false;
            } else if (!ipeLibrary.eraseTarget()) {
                // A PM3 failure reports the tool's own error code instead of OPFAILURE, here and
                // in the program and read steps.
                if (isActiveToolPM3()) { //PM3
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.ERASE_FAILED"),
                            ipeLibrary.getPM3ErrorCode());
                    returnValue = false;
                } else {
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.ERASE_FAILED"),
                            CommandCodes.OPFAILURE);
                    returnValue = false;
                }
            }
        }
        return returnValue;
    }

    /*
     * Loads the hex file(s) for the reprogram operation
     */
    private boolean loadReprogramHexFile() {
        boolean returnValue = true;

        if (isOperationFlagSet(CommandCodes.REPORGRAM_MEMORY)) {
            ArrayList<String> list = new ArrayList<>();
            String[] hexFiles = m_HexFilePath.split(";");
            if (hexFiles.length > 0) {
                for (String hexFile : hexFiles) {
                    list.add(hexFile);
                }
            } else {
                list.add(m_HexFilePath);
            }
            // Reprogram always loads with false. A status of 1 is fatal unless NOCLEAR_DEBUG_BIT
            // is set, in which case only a warning is printed.
            int nStatus = ipeLibrary.loadHexFile(list, false);

            if (nStatus == -1) {
                sharedData.quitAndSendErrorCode(
                        sharedData.getStringFromBundle("IPECMD.INV_HEXFILE"),
                        CommandCodes.FILE_OPEN_ERROR);
                returnValue = false;
            } else if (nStatus == 1) {
                if (!isOperationFlagSet(CommandCodes.NOCLEAR_DEBUG_BIT)) {
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.DBG_WARNING"),
                            CommandCodes.OPFAILURE);
                    returnValue = false;
                } else {
                    sharedData.printScreen("IPECMD.DBG_WARNING_CONT");
                }
            }
        }

        return returnValue;
    }

    public boolean checkBasicOperationForConnect() {
        boolean toConnect = false;

        // PM3 always connects
        if (activeToolSelection.equalsIgnoreCase("PM3")) {
            toConnect = true;
        } // Check if any of the basic operations are present

        else if (isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)
                || isOperationFlagSet(CommandCodes.READ_TARGET)
                || isOperationFlagSet(CommandCodes.ERASE_FLASH)
                || isOperationFlagSet(CommandCodes.VERIFY_DEVICE)
                || isOperationFlagSet(CommandCodes.BLANK_CHECK_DEVICE)) {
            // PK3, PK4 and PK5 in PTG mode do not connect for the basic operations.
            if (((activeToolSelection.equalsIgnoreCase("PK3"))
                    || (activeToolSelection.equalsIgnoreCase("PK4"))
                    || (activeToolSelection.equalsIgnoreCase("PK5"))) && isOperationFlagSet(CommandCodes.PTG_SUPPORT)) {

                toConnect = false;
            } else {
                toConnect = true;
            }
        } // Check that only a JustConnect is being used
        else if (isOperationFlagSet(CommandCodes.JUST_CONNECT)) {
            toConnect = true;
        }

        // Check for read deviceID
        else if (
                isDeviceIDInfo()) {
            toConnect = true;
        }
        return toConnect;
    }

    private boolean programTarget() {
        boolean returnValue = true;

        if (isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)) {
            if (isOperationFlagSet(CommandCodes.PROGRAM_MEMORY_RANGE)) {
                // With no start address given, the start of the device's program memory range is
                // used. The end address has no such default.
                if (m_PgmMemSpecificRangeStartAddress.length() == 0) {
                    m_PgmMemSpecificRangeStartAddress = ((Long) ipeLibrary.getMemoryRange("program").first).toString();
                }

                // set program start,end address
                sharedData.setCoreParameters("AutoSelectMemRanges", "manual");
                sharedData.setCoreParameters("memories.programmemory.start",
                        m_PgmMemSpecificRangeStartAddress);

                Pair returnObject = ipeLibrary.isValidpgmStartAddress(m_PgmMemSpecificRangeStartAddress);
                Pair endReturnObject = ipeLibrary.isValidpgmEndAddress(m_PgmMemSpecificRangeEndAddress);

                if (!(Boolean) returnObject.first) {
                    sharedData.quitAndSendErrorCode(
                            (String) returnObject.second,
                            CommandCodes.OPFAILURE);
                    return false;
                }

                if (!(Boolean) endReturnObject.first) {
                    sharedData.quitAndSendErrorCode(
                            (String) endReturnObject.second,
                            CommandCodes.OPFAILURE);
                    return false;
                }
                sharedData.setCoreParameters("memories.programmemory.end",
                        m_PgmMemSpecificRangeEndAddress);
            }




            if (!ipeLibrary.programTarget()) {

                if (isActiveToolPM3()) { //PM3
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.PGRM_FAILED"),
                            ipeLibrary.getPM3ErrorCode());

                    returnValue = false;
                } else {
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.PGRM_FAILED"),
                            CommandCodes.OPFAILURE);
                    returnValue = false;
                }
            } else {


                // Once the programming is successful we update the SKU info in the sqtp file

                programSuccessUpdate();

                if (!UpdateSQTPFileIfProgramSuccess()) {
                    returnValue = false;
                }

            }
        } else {
            // When programming is not requested, this flag alone turns the step into a failure
            // with OPFAILURE.
            if (sharedData.getJtagArgNotUsedFlag()) {
                returnValue = false;
                sharedData.setLastErrorCode(CommandCodes.OPFAILURE);
            }
        }

        return returnValue;
    }

    private void programSuccessUpdate() {
        // Selections not mapped below print the report with an empty tool name. For example, "PK3"
        // prints "PICKIT3 Program Report".
        String activeToolname = "";

        if (activeToolSelection.equalsIgnoreCase("PM3")) {
            activeToolname = "PM3";
        }

        if (activeToolSelection.equalsIgnoreCase("RICE")) {
            activeToolname = "REALICE";
        }

        if (activeToolSelection.equalsIgnoreCase("PK3")) {
            activeToolname = "PICKIT3";
        }

        if (activeToolSelection.equalsIgnoreCase("ICD3")) {
            activeToolname = "ICD3";
        }

        if (activeToolSelection.equalsIgnoreCase("ICD4")) {
            activeToolname = "ICD4";
        }

        if (activeToolSelection.equalsIgnoreCase("ICD5")) {
            activeToolname = "ICD5";
        }

        if (activeToolSelection.equalsIgnoreCase("ICE4")) {
            activeToolname = "ICE4";
        }

        if (activeToolSelection.equalsIgnoreCase("SNAP")) {
            activeToolname = "SNAP";
        }
        if (activeToolSelection.equalsIgnoreCase("AICE")) {
            activeToolname = "AICE";
        }
        if (activeToolSelection.equalsIgnoreCase("PKBASIC")) {
            activeToolname = "PICKITBASIC";
        }

        sharedData.IPEPrint(activeToolname + " Program Report");
        // Prints the local time in the pattern yyyy-MM-dd, HH:mm:ss.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");

        Date date = new Date();


        sharedData.IPEPrint(dateFormat.format(date));
        sharedData.IPEPrint("Device Type:" + ipeLibrary.getXPICDeviceInfo().getName());
        sharedData.IPEPrint("Program Succeeded.");
    }

    private boolean readTarget() {
        boolean returnValue = true;

        if (isOperationFlagSet(CommandCodes.READ_TARGET)) {
            returnValue = readEntireTarget();
        }

        // The returned value comes from the last read step that ran. A hex or region read replaces
        // the result of readEntireTarget.
        if (isOperationFlagSet(CommandCodes.READ_INTO_HEX)) {
            if (isOperationFlagSet(CommandCodes.PROGRAM_MEMORY_RANGE)) {
                // The range must be set up before the read into hex. If setup fails, the read into
                // hex is skipped.
                if (readProgramMemoryRange()) {
                    returnValue = readTargetIntoHex(true);
                } else {
                    returnValue = false;
                }
            } else {
                returnValue = readTargetIntoHex(false);
            }
        } else if (m_ReadMemorySelectionFlags != 0) {
            setReadMemoryRegionToRead();
            returnValue = readSpecificRegionFromTarget();
        }

        return returnValue;
    }

    private boolean readEntireTarget() {
        boolean returnValue = true;

        // When all executable regions are used, the full program memory ranges are passed with
        // manual range selection so that the whole memory is read.
        if (ipeLibrary.useAllExecutableRegions()) {
            // set the program memory range as a core parameter
            String programMemory = ipeLibrary.getProgramMemoryRange();
            sharedData.setCoreParameters("memories.programmemory.ranges",
                    programMemory);
            // set memory start-end address
            sharedData.setCoreParameters("AutoSelectMemRanges", "manual");
        }

        if (!ipeLibrary.readTarget()) {
            if (ipeLibrary.isPartitionMisMatch()) {
                String msg = ipeLibrary.getPartitionMisMatchErrorMsg();
                sharedData.IPEPrint(msg);
                // The suggestion depends on the message wording. The eighth space-separated word
                // (index 7) must exist, and it decides whether -OT is added or removed.
                String[] strArr = msg.split(" ");
                if (strArr[7].contains("Dual")) {
                    sharedData.IPEPrint("Please use -OT to switch to dual-partition mode.");
                } else {
                    sharedData.IPEPrint("Please remove -OT from the arguments.");
                }
                sharedData.quitAndSendErrorCode(
                        sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                        CommandCodes.OPFAILURE);
                returnValue = false;
            } else {
                if (isActiveToolPM3()) { //PM3
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                            ipeLibrary.getPM3ErrorCode());
                    returnValue = false;
                } else {
                    sharedData.quitAndSendErrorCode(
                            sharedData.getStringFromBundle("IPECMD.READ_FAILED"),
                            CommandCodes.OPFAILURE);
                    returnValue = false;
                }
            }
        } else {
            sharedData.IPEPrint("Read successfully.");
        }

        return returnValue;
    }

}
