package com.microchip.mplab.ipecmd.commandline;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Command-line front end that checks the parsed options against the attached tool and device
 * through IPELibrary. Each check reports failures through sharedData.quitAndSendErrorCode and
 * returns false, so callers should stop on false.
 */
public class CmdApp
{
    private IPELibrary ipeLibrary;
    private String m_FormatedDeviceString = "";
    private String activeToolSelection = "";
    private SharedData sharedData;
    private boolean isLaCmdActive = false;
    private boolean isLeCmdActive = false;


    /**
     * The -OT option is accepted only with read, verify or read-partition-config operations. The
     * device counts as multi-partition when getIDOntoPartition() is non-empty. Returns false only
     * on the two -OT error paths; the PROGRAM_DEVICE path always returns true.
     */
    private boolean switchToDualPartitionMode() {
        boolean args_pass = true;
        if (isOperationFlagSet(CommandCodes.SWITCH_TO_DUAL_PARTITION)) {
            if((!isOperationFlagSet(CommandCodes.READ_TARGET)) && (!isOperationFlagSet(CommandCodes.VERIFY_DEVICE)) && (!isOperationFlagSet(CommandCodes.READ_PARTITION_CONFIG))){
                String sError = "-OT argument can be used only for read and verification operations in dual partition mode -" + m_FormatedDeviceString;
                sharedData.quitAndSendErrorCode(sError, CommandCodes.INVALID_CMDLINE_ARG);
                args_pass =  false;
            }
            else if(!ipeLibrary.getXPICDeviceInfo().getIDOntoPartition().isEmpty()) /* multi-partition device */{
                Assembly activeAssembly = ipeLibrary.getAssemblySession();
                // The lookup holds one MemoryModel per registered class. Only those that are also
                // MultiPartition get their mode changed, and every such model is switched, not
                // just the first.
                Collection<? extends Class> c = activeAssembly.getLookup().lookupResult(MemoryModel.class).allClasses();
                Iterator<? extends Class> iterator = c.iterator();

                while(iterator.hasNext())
                {
                    Class clazz = iterator.next();

                    MemoryModel mem = (MemoryModel)activeAssembly.getLookup().lookup(clazz);

                    if(mem instanceof MultiPartition)
                    {
                        ((MultiPartition)mem).SetMode(MultiPartition.MODE.MULTIPLE);
                    }
                }
            }
            else {
                String sError = sharedData.getStringFromBundle("IPECMD.DEVICE_MULTIPARTITIONED") + " -" + m_FormatedDeviceString;
                sharedData.quitAndSendErrorCode(sError, CommandCodes.INVALID_DEVICE);
                args_pass =  false;
            }
        }
        else if(isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)){
            // Without -OT, programming still uses multiple-partition mode when the device is both
            // partition-capable and currently partitioned. Partition 1 is made the active target.
            if(!ipeLibrary.getXPICDeviceInfo().getIDOntoPartition().isEmpty()){ /* multipartition device */
                if(ipeLibrary.isPartitioned()){
                    Assembly activeAssembly = ipeLibrary.getAssemblySession();
                    Collection<? extends Class> c = activeAssembly.getLookup().lookupResult(MemoryModel.class).allClasses();
                    Iterator<? extends Class> iterator = c.iterator();

                    while(iterator.hasNext())
                    {
                        Class clazz = iterator.next();

                        MemoryModel mem = (MemoryModel)activeAssembly.getLookup().lookup(clazz);

                        if(mem instanceof MultiPartition)
                        {
                            ((MultiPartition)mem).SetMode(MultiPartition.MODE.MULTIPLE);
                            ((MultiPartition)mem).SetActivePartition(1);
                        }
                    }
                }
            }   
        }
        return args_pass;
	}
	
	/**
	 * JTAG is mapped to a plugin board only for PIC32MX, PIC32MZ and PIC32WK device names. Any
	 * other device returns false without calling quitAndSendErrorCode, so the caller must report
	 * it. Without the JTAG flag this always returns true.
	 */
	private boolean updatePluginBoard(){
        boolean args_pass = true;
        if (isOperationFlagSet(CommandCodes.JTAG_SUPPORT)) {
            if(ipeLibrary.getAssemblySession().GetDeviceName().startsWith("PIC32MX")) {
                ipeLibrary.getAssemblySession().SetPluginBoard("PIC32JTAG");
            }
            else if(ipeLibrary.getAssemblySession().GetDeviceName().startsWith("PIC32MZ")) {
                ipeLibrary.getAssemblySession().SetPluginBoard("PIC32MZJTAG");
            }
            else if(ipeLibrary.getAssemblySession().GetDeviceName().startsWith("PIC32WK")) {
                ipeLibrary.getAssemblySession().SetPluginBoard("PIC32WKJTAG");
            }
            else {
                args_pass = false;
            }
        }
        return args_pass;
	}

    /*
     *Sanity of EE Range addresses to check if the addresses are same or invalid
     */    
    private boolean ValidateEERangeAddresses(String EERange)
    {
        String EESplitRange[] = EERange.toLowerCase().split("-");
        String startAddress = EESplitRange[0];//Start Address for EE Range
        String endAddress = EESplitRange[1];//End Address for EE Range
        return ipeLibrary.isValidRange(Long.parseLong(startAddress, 16), Long.parseLong(endAddress, 16), "eeprom");
    }
    
    private void checkIfDeviceIsPartitioned()
    {
        if(isOperationFlagSet(CommandCodes.CHECK_PARTITION))
        {
            if(m_FormatedDeviceString!=null)
            {
                if(ipeLibrary.CheckAssemblySessionActive())
                {
                    if(!ipeLibrary.getXPICDeviceInfo().getIDOntoPartition().isEmpty())
                        sharedData.IPEPrint(m_FormatedDeviceString+" is a partitioned device");
                    else
                        sharedData.IPEPrint(m_FormatedDeviceString+" is not a partitioned device");
                }
                else
                {
                    sharedData.quitAndSendErrorCode("Error in fetching assembly session for the device", CommandCodes.DEVICE_ERROR);
                }
            }
            else
            {
                sharedData.quitAndSendErrorCode("Device seems to be null", CommandCodes.DEVICE_ERROR);
            }
        }
    }
    private void listDeviceActions()
    {
        Map<String, String> devActions = ipeLibrary.getDeviceActionsMap();
        if (!devActions.isEmpty()) {
            Set entrySet = devActions.entrySet();
            Iterator it = entrySet.iterator();
            Map.Entry me;
            while (it.hasNext()) {
                me = (Map.Entry) it.next();
                // Keys are printed with all whitespace removed, which is the same form that
                // validateDeviceActions compares against.
                sharedData.IPEPrint("Device Actions : " + ((String) me.getKey()).replaceAll("\\s+",""));
            }
        }
        else
        {
            sharedData.IPEPrint("Device Actions Not found");
        }
    }
    /**
     * Set only by validateDeviceActions on a match and used by SubmitDeviceAction. It stays
     * unchanged when no action matches.
     */
    private String m_DevActionFuncName = "";
    /**
     * Matching ignores case and all whitespace on both sides, so "Erase All" and "eraseall" are
     * equal. The first matching entry wins, and its value, not its key, is kept as the function
     * name.
     */
    private boolean validateDeviceActions(String devActionName) {
        Map<String, String> devActions = ipeLibrary.getDeviceActionsMap();
        boolean validate = false;
        Set entrySet = devActions.entrySet();
        Iterator it = entrySet.iterator();
        Map.Entry me;
        while (it.hasNext()) {
            me = (Map.Entry) it.next();
            if (((String) me.getKey()).replaceAll("\\s+", "").equalsIgnoreCase(devActionName.replaceAll("\\s+", ""))) {
                m_DevActionFuncName = (String) me.getValue();
                validate = true;
                break;
            }
        }
        return validate;
    }
    
    private String m_PTGImageName = "";
    /**
     * The PTG sub-commands run in a fixed order within one call: list, set active, delete, reset,
     * get active, press GO. One invocation can therefore combine them, for example setting an
     * image active and then reading it back.
     */
    private boolean browsePTGImage()
    {
        boolean args_pass = true;
        if (isOperationFlagSet(CommandCodes.PTG_SUPPORT))
        {
            if (IsPTGImageFlagSet(CommandCodes.LIST_PTGIMAGES))
                getPK5PTGImageList();

            if (IsPTGImageFlagSet(CommandCodes.SETACTIVE_PTGIMG))
            {
                if (m_PTGImageName == null || m_PTGImageName.isEmpty())
                {
                    sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"));
                    args_pass = false;
                }
                else
                {
                    PtgImageInfo img = new PtgImageInfo(m_PTGImageName);
                    // An unknown image name here ends through quitAndSendErrorCode with OPFAILURE
                    // while args_pass stays true.
                    if (validatePTGImages(m_PTGImageName))
                    {
                        ipeLibrary.setPK5PTGActiveImage(img);
                        try {
                            if (ipeLibrary.getPK5PTGActiveImage().getImageName() == null)
                                sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.ACTIVEIMAGE_NOTFOUND"));
                            else
                                sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.ACTIVEIMAGE") + ipeLibrary.getPK5PTGActiveImage().getImageName());
                        } catch (Exception ex) {
                            MPLABLogger.mplog.log(Level.WARNING, "Exception ", ex);
                        }
                    }
                    else
                    {
                        sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"), CommandCodes.OPFAILURE);

                    }
                }
            }

            if (IsPTGImageFlagSet(CommandCodes.DELETE_PTGIMAGE))
            {
                if (m_PTGImageName == null || m_PTGImageName.isEmpty())
                {
                    sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"));
                    args_pass = false;
                }
                else
                {
                    PtgImageInfo img = new PtgImageInfo(m_PTGImageName);
                    // Deletion requires the image to exist and an active image to be set. If no
                    // active image is set, the request falls to CANNOT_DELETEIMAGE.
                    if (validatePTGImages(m_PTGImageName) && ipeLibrary.getPK5PTGActiveImage().getImageName() != null)
                    {
                        // The active image is never deleted; only a warning is printed.
                        if (m_PTGImageName.equals(ipeLibrary.getPK5PTGActiveImage().getImageName())) {
                            sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTG_DEL_WARNING"));
                        }
                        else {
                            ipeLibrary.deletePK5PTGImage(img);
                            sharedData.IPEPrint(m_PTGImageName + " " + sharedData.getStringFromBundle("IPECMD.DELETEIMAGE"));
                        }
                    }
                    else
                    {
                        sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.CANNOT_DELETEIMAGE"));
                    }
                }
            }

            if(IsPTGImageFlagSet(CommandCodes.RESET_PTGIMG))
            {
                PtgImageInfo img = new PtgImageInfo(m_PTGImageName);

                if (m_PTGImageName == null || m_PTGImageName.isEmpty())
                {
                    sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"));
                    args_pass = false;
                }
                else
                {
                    if (validatePTGImages(m_PTGImageName))
                    {
                        ipeLibrary.resetPK5PTGStats(img);
                        sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.RESETSTATS") + m_PTGImageName);
                    }
                    else
                    {
                        sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"));
                        args_pass = false;
                    }
                }
            }

            if(IsPTGImageFlagSet(CommandCodes.GETACTIVE_PTGIMG))
            {
                try {
                    if (ipeLibrary.getPK5PTGImageList() != null && ipeLibrary.getPK5PTGActiveImage().getImageName() != null)
                    {
                        sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.ACTIVEIMAGE") + ipeLibrary.getPK5PTGActiveImage().getImageName());
                    }
                    else
                    {
                        sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"));
                        args_pass = false;
                    }
                } catch(NullPointerException | RIExceptions ex)
                {
                    MPLABLogger.mplog.log(Level.INFO, "Exception ", ex);
                }
            }
            if(IsPTGImageFlagSet(CommandCodes.PRESS_PTG_GO))
            {
                try {
                    // GO is pressed only after connectAsPTG succeeds. Any exception is logged and
                    // does not change args_pass.
                    if (ipeLibrary.connectAsPTG()) {
                        ipeLibrary.runPtgGoButton();
                        sharedData.IPEPrint("Programmed Succesfully in PTG mode");
                    }
                } catch (Exception ex) {
                    MPLABLogger.mplog.log(Level.INFO, "Exception ", ex);
                }

            }
        }
        return args_pass;
	}

    /**
     * Names are compared exactly and case-sensitively. A null image list ends through
     * quitAndSendErrorCode. An RIExceptions is logged and the method returns false. A match
     * returns true directly, so imgFound is only the not-found result.
     */
    private boolean validatePTGImages(String imgName)
    {
        boolean imgFound = false;
        List<PtgImageInfo> imageList;
        try
        {
            imageList = ipeLibrary.getPK5PTGImageList();
            if (imageList != null)
            {
                for (int i = 0; i < imageList.size(); i++)
                {
                    if (imageList.get(i).getImageName().equals(imgName))
                    {
                        return true;
                    }
                }
            }
            else
                sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.PTGIMAGE_NOTFOUND"), CommandCodes.OPFAILURE);
        }
        catch(RIExceptions ex)
        {
            MPLABLogger.mplog.log(Level.WARNING,"Exception",ex);
        }
        return imgFound;
    }

    private void SubmitDeviceAction() {
        ipeLibrary.runner.submitFunctionCall(m_DevActionFuncName, new Object[]{});
    }

    private String parseErrorMsg = "";
    private List<String> adaptersList = new ArrayList<>();
    private String pm5MainSerial = "";
    /**
     * The local adaptersList hides the field of the same name. With no serial given, exactly one
     * attached adapter must exist. With one serial, it must be among the attached adapters, and
     * the field then receives the full discovered list. More than one serial is rejected.
     */
    private boolean adapterSanity(List<String> toolSerial) throws ServiceQueryException {
        boolean args_pass = true;
        List<String> adaptersList = ipeLibrary.listAdapters();
        if (toolSerial.isEmpty()) {
            if (adaptersList.isEmpty()) {
                parseErrorMsg = sharedData.getStringFromBundle("IPECMD.PM5PA_NOT_FOUND");
                sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                args_pass = false;
            } else if (adaptersList.size() == 1) {
                this.adaptersList = adaptersList;
            } else if (adaptersList.size() > 1) {
                parseErrorMsg = sharedData.getStringFromBundle("IPECMD.MULTIPLE_ADAPTER_AVL");
                sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                args_pass = false;
            }
        } else if (toolSerial.size() == 1) {
            boolean matchSerial = false;
            for (String toolSerial1 : toolSerial) {
                if (adaptersList.contains(toolSerial1)) {
                    matchSerial = true;
                }
            }
            if (!matchSerial) {
                parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INCORRECT_ADAPTER_SERIAL");
                sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                args_pass = false;
            } else {
                this.adaptersList = adaptersList;
            }
        } else if (toolSerial.size() > 1) {
            parseErrorMsg = sharedData.getStringFromBundle("IPECMD.MULTIPLE_ADAPTER");
            sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
            args_pass = false;
        }
        return args_pass;
    }

    /**
     * Resolves pm5MainSerial, which pm5MainAdapterSanity and the PM5 listings depend on. With no
     * serial given, exactly one PM5 unit must be attached; a single given serial must match an
     * attached unit. ServiceQueryException from the listing is handled here with LIST_PM5_ERROR.
     */
    private boolean pm5MainSerialSanity(List<String> toolSerial) throws ServiceQueryException {
        boolean args_pass = true;
        try {
            List<String> pm5List = ipeLibrary.listPM5Units();
            if (toolSerial.isEmpty()) {
                if (pm5List.isEmpty()) {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.PM5_NOT_FOUND");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                } else if (pm5List.size() == 1) {
                    pm5MainSerial = pm5List.get(0);
                } else if (pm5List.size() > 1) {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.MULTIPLE_PM5_AVL");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                }
            } else if (toolSerial.size() == 1) {
                boolean matchSerial = false;
                for (String toolSerial1 : toolSerial) {
                    if (pm5List.contains(toolSerial1)) {
                        matchSerial = true;
                    }
                }
                if (!matchSerial) {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INCORRECT_PM5_SERIAL");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                } else {
                    pm5MainSerial = toolSerial.get(0);
                }
            } else if (toolSerial.size() > 1) {
                parseErrorMsg = sharedData.getStringFromBundle("IPECMD.MULTIPLE_PM5");
                sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                args_pass = false;
            }
        }
        catch (ServiceQueryException serv) {
            sharedData.quitAndSendErrorCode(serv.getErrorMessage(), CommandCodes.LIST_PM5_ERROR);
            args_pass = false;
        }
        return args_pass;
    }

    /**
     * pm5MainSerial must already be resolved. Every given serial must be a sub-unit of that main
     * unit; the first miss fails the check. An empty serial list always fails, with one message
     * when no sub-units exist and another when some exist but none were named. On success the
     * field holds exactly the given serials.
     */
    private boolean pm5MainAdapterSanity(String pm5MainSerial, List<String> toolSerial) {
        boolean args_pass = true;
        try {
            List<String> adpList = ipeLibrary.listPM5MainSubUnits(pm5MainSerial);
            if (!toolSerial.isEmpty()) {
                boolean matchSerial = false;
                for (String toolSerial1 : toolSerial) {
                    if (adpList.contains(toolSerial1)) {
                        matchSerial = true;
                    } else {
                        matchSerial = false;
                        break;
                    }
                }
                if (!matchSerial) {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INCORRECT_ADAPTER_SERIAL");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                } else {
                    this.adaptersList = toolSerial;
                }
            } else {
                if (adpList.isEmpty()) {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.PM5PA_NOT_FOUND");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                } else {
                    parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_ADAPTER_SERIAL");
                    sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
                    args_pass = false;
                }
            }
        }
        catch (ServiceQueryException serv) {
            sharedData.quitAndSendErrorCode(serv.getErrorMessage(), CommandCodes.LIST_ADAPTER_ERROR);
            args_pass = false;
        }
        return args_pass;
    }

    private boolean listAdapters(List<String> toolSerial) {
        boolean args_pass = true;
        try {
            // Runs only when the list-adapters command was requested. For PM5 the main unit is
            // resolved first, and its sub-units are listed.
            if (isLaCmdActive) {
                if (activeToolSelection.equalsIgnoreCase("PM5PA")) {
                    List<String> adaptersList = ipeLibrary.listAdapters();
                    sharedData.IPEPrint("\nAdapters:");
                    for (int i = 0; i < adaptersList.size(); i++) {
                        sharedData.IPEPrint((i + 1) + ") " + adaptersList.get(i));
                    }
                }
                if (activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(toolSerial)) {
                    List<String> adaptersList = ipeLibrary.listPM5MainSubUnits(pm5MainSerial);
                    sharedData.IPEPrint("\nAdapters:");
                    for (int i = 0; i < adaptersList.size(); i++) {
                        sharedData.IPEPrint((i + 1) + ") " + adaptersList.get(i));
                    }
                }
            }
        } catch (ServiceQueryException serv) {
            sharedData.quitAndSendErrorCode(serv.getErrorMessage(), CommandCodes.LIST_ADAPTER_ERROR);
            args_pass = false;
        }
        return args_pass;
    }

    /**
     * Runs only when the list-environments command was requested. For PM5PA, adapterSanity must
     * run first because it fills the adaptersList field passed to listEnvironments.
     */
    private boolean listEnvironments(List<String> toolSerial, List<String> adaptSerial) {
        boolean args_pass = true;
        try {
            if (isLeCmdActive) {
                if (activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(adaptSerial)) {
                    Map<String, List<String>> environment = ipeLibrary.listEnvironments(adaptersList);
                    for (String adapter : environment.keySet()) {
                        sharedData.IPEPrint("\nAdapter: " + adapter);
                        for (int i = 0; i < environment.get(adapter).size(); i++) {
                            String env = environment.get(adapter).get(i);
                            sharedData.IPEPrint((i + 1) + ") " + env);
                        }
                    }
                } else if (activeToolSelection.equalsIgnoreCase("PM5") && adaptSerial.isEmpty() && pm5MainSerialSanity(toolSerial)) {
                    List<String> envList = ipeLibrary.listPM5MainEnvironments(pm5MainSerial);
                    sharedData.IPEPrint("PM5 Environments:");
                    for (int i = 0; i < envList.size(); i++) {
                        sharedData.IPEPrint((i + 1) + ") " + envList.get(i));
                    }
                } else if (activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(toolSerial) && pm5MainAdapterSanity(pm5MainSerial, adaptSerial)) {
                    Map<String, List<String>> environment = ipeLibrary.listPM5MainSubEnvironments(pm5MainSerial, adaptersList);
                    sharedData.IPEPrint("PM5 Environments:");
                    for (String adapter : environment.keySet()) {
                        sharedData.IPEPrint("\nAdapter: " + adapter);
                        for (int i = 0; i < environment.get(adapter).size(); i++) {
                            String env = environment.get(adapter).get(i);
                            sharedData.IPEPrint((i + 1) + ") " + env);
                        }
                    }
                }
            }
        } catch (ServiceQueryException serv) {
            sharedData.quitAndSendErrorCode(serv.getErrorMessage(), CommandCodes.LIST_ENVIRONMENT_ERROR);
            args_pass = false;
        }
        return args_pass;
    }
}
