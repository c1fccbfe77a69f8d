package com.microchip.mplab.ipecmd.commandline;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Versions;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each action method below does nothing unless its own is...CmdActive flag is set. It returns true
 * when the flag is off or no branch matches. It returns false only after reporting an error
 * through quitAndSendErrorCode. Tool selection "PM5PA" addresses adapters directly, while "PM5"
 * addresses the main unit by pm5MainSerial or the adapters under it.
 */
public class CmdApp {

    private IPELibrary ipeLibrary;
    private String activeToolSelection = "";
    private SharedData sharedData;
    private boolean isFakeAssemblyRequired = false;
    private boolean isPM5orPACommand = false;
    private List<String> adaptersList = new ArrayList<String>();
    private String pm5MainSerial = "";

    private boolean isSaeCmdActive = false;
    private boolean isGaeCmdActive = false;
    private boolean isTeCmdActive = false;
    private boolean isDeCmdActive = false;
    private boolean isGfiCmdActive = false;
    private boolean isLpm5CmdActive = false;
    private boolean isPrgStatsCmdActive = false;
    private boolean isGetLogCmdActive = false;

    private boolean getActiveEnvironments(List<String> genericResult, List<String> subAdapterResult){
        boolean status = true;
        try {
            if (isGaeCmdActive) {
                if(activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(subAdapterResult)){
                    Map<String, String> activeEnvironment = ipeLibrary.getActiveEnvironments(adaptersList);
                    for(String adapter: activeEnvironment.keySet()){
                        sharedData.IPEPrint("\nAdapter: " + adapter);
                        sharedData.IPEPrint(activeEnvironment.get(adapter));
                    }
                } else if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)){
                    Map<String, String> pm5SubActiveEnvironment = ipeLibrary.getPM5MainSubActiveEnvironments(pm5MainSerial, adaptersList);
                    for(String adapter: pm5SubActiveEnvironment.keySet()){
                        sharedData.IPEPrint("\nAdapter: " + adapter);
                        sharedData.IPEPrint(pm5SubActiveEnvironment.get(adapter));
                    }
                } 

            }
        } catch(ServiceQueryException ex){
            status = false;
            sharedData.quitAndSendErrorCode(ex.getErrorMessage(), CommandCodes.GET_ACTIVE_ENVIRONMENT_ERROR);
        }
        return status;
    }

    private boolean getFirmwareInfo(List<String> genericResult, List<String> subAdapterResult){
        boolean status = true;
        try {
            if (isGfiCmdActive) {
                if(activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(subAdapterResult)){
                    Map<String, Object> firmwareInfo = ipeLibrary.getFirmwareInfo(adaptersList);

                    ObjectMapper objectMapper = new ObjectMapper();
                    for (String key : firmwareInfo.keySet()){
                        sharedData.IPEPrint("\nAdapter: " + key);
                        Object value = firmwareInfo.get(key);

                        // Serialising and re-reading turns an arbitrary response object into a
                        // tree whose top-level fields can be listed generically. A nested object
                        // or array value gives empty text from asText, so only scalar fields show
                        // a value here.
                        String jsonString = objectMapper.writeValueAsString(value);
                        JsonNode rootNode = objectMapper.readTree(jsonString);
                        rootNode.fields().forEachRemaining(field -> {
                            // Keys are upper-cased on this path only; the main-plus-adapter path
                            // below prints them as returned.
                            sharedData.IPEPrint(field.getKey().toUpperCase() + ": " + field.getValue().asText());
                        });
                    }
                } else if(activeToolSelection.equalsIgnoreCase("PM5") && subAdapterResult.isEmpty() && pm5MainSerialSanity(genericResult)) {
                    Pm5Versions pm5MainFirmwareInfo = ipeLibrary.getPM5MainFirmwareInfo(pm5MainSerial);

                    sharedData.IPEPrint("PM5 Firmware Info:");
                    ObjectMapper objectMapper = new ObjectMapper();
                    String jsonString = objectMapper.writeValueAsString(pm5MainFirmwareInfo);
                    JsonNode jsonNode = objectMapper.readTree(jsonString);
                    sharedData.IPEPrint("---");
                    traverseJsonNode(jsonNode);

                } else if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)) {
                    Map<String, Object> pm5MainSubFirmwareInfo = ipeLibrary.getPM5MainSubFirmwareInfo(pm5MainSerial, adaptersList);

                    sharedData.IPEPrint("PA Firmware Info:");
                    ObjectMapper objectMapper = new ObjectMapper();
                    for(String key: pm5MainSubFirmwareInfo.keySet()){
                        sharedData.IPEPrint("\nAdapter: " + key);
                        Object value = pm5MainSubFirmwareInfo.get(key);
                        String jsonString = objectMapper.writeValueAsString(value);
                        JsonNode rootNode = objectMapper.readTree(jsonString);

                        rootNode.fields().forEachRemaining(field -> {
                            sharedData.IPEPrint(field.getKey() + ": " + field.getValue().asText());
                        });
                    }
                    
                }
            }
        } catch (ServiceQueryException ex){
            status = false;
            sharedData.quitAndSendErrorCode(ex.getErrorMessage(), CommandCodes.GET_FIRMWARE_INFORMATION_ERROR);
        } catch (JsonProcessingException e) {
            status = false;
            sharedData.quitAndSendErrorCode(e.getMessage(), CommandCodes.GET_FIRMWARE_INFORMATION_ERROR);
        }
        return status;
    }

    private boolean setActiveEnvironments(List<String> genericResult, List<String> subAdapterResult, String environemntName){
        boolean status = true;
        try {
            if (isSaeCmdActive) {
                if(activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(subAdapterResult)){
                    ipeLibrary.setActiveEnvironments(adaptersList, environemntName);
                } else if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)){
                    ipeLibrary.setPM5MainSubActiveEnvironments(pm5MainSerial, adaptersList, environemntName);
                }
            }
        } catch (ServiceQueryException ex){
            status = false;
            sharedData.quitAndSendErrorCode(ex.getErrorMessage(), CommandCodes.SET_ACTIVE_ENVIRONMENT_ERROR);
        }
        return status;
    }

    private boolean deleteEnvironments(List<String> genericResult, List<String> subAdapterResult, String environemntName){
        boolean status = true;
        try {
            if (isDeCmdActive) {
                if(activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(subAdapterResult)){
                    ipeLibrary.deleteEnvironments(environemntName, adaptersList);
                } else if(activeToolSelection.equalsIgnoreCase("PM5") && subAdapterResult.isEmpty() && pm5MainSerialSanity(genericResult)){
                    ipeLibrary.deletePM5MainEnvironments(environemntName, pm5MainSerial);
                } else if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)){
                    ipeLibrary.deletePM5MainSubEnvironments(environemntName, pm5MainSerial, adaptersList);
                }
            }
        } catch (ServiceQueryException ex){
            status = false;
            sharedData.quitAndSendErrorCode(ex.getErrorMessage(), CommandCodes.DELETE_ENVIRONEMNT_ERROR);
        }
        return status;
    }

    private boolean transferEnvironment(List<String> genericResult, List<String> subAdapterResult, String envPath){
        boolean status = true;
        try {
            if (isTeCmdActive) {
                // The path must already exist as a directory, and this is checked before any tool
                // branch. A file path or a missing path is reported as a transfer error.
                if(isValidDirectoryPath(envPath)){
                    if(activeToolSelection.equalsIgnoreCase("PM5PA") && adapterSanity(subAdapterResult)){
                        ipeLibrary.transferEnvironment(envPath, adaptersList);
                    } else if(activeToolSelection.equalsIgnoreCase("PM5") && subAdapterResult.isEmpty() && pm5MainSerialSanity(genericResult)){
                        ipeLibrary.transferPM5MainEnvironment(envPath, pm5MainSerial);
                    } else if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)){
                        ipeLibrary.transferEnvironmentToPM5MainSub(envPath, pm5MainSerial, adaptersList);
                    }
                } else {
                    status = false;
                    sharedData.quitAndSendErrorCode("The provided environment path is incorrect for transfer.", CommandCodes.TRANSFER_ENVIRONMENT_ERROR);
                }
            }
        } catch (ServiceQueryException ex){
            status = false;
            sharedData.quitAndSendErrorCode(ex.getErrorMessage(), CommandCodes.TRANSFER_ENVIRONMENT_ERROR);
        }
        return status;
    }

    private boolean listPM5PgmStats(List<String> genericResult, List<String> subAdapterResult, String environment){
        boolean status = true;
        try {
            if (isPrgStatsCmdActive) {
                // Statistics are only available through a PM5 main unit and its adapters; a PM5PA
                // selection falls through and returns true without output.
                if(activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult) && pm5MainAdapterSanity(pm5MainSerial, subAdapterResult)){
                    Map<String, String> programSatus = ipeLibrary.listPM5MainSubPgmStats(environment, pm5MainSerial, adaptersList);
                    sharedData.IPEPrint("PM5 Environments Stats:");

                    for (Map.Entry<String, String> entry : programSatus.entrySet()) {
                        sharedData.IPEPrint("\nAdapter: "+entry.getKey());
                        String lists = entry.getValue();
                        // Worked example: "env,Pass,10,Fail,2" splits into 5 items, so the loop
                        // visits indices 1 and 3 and prints "Pass : 10" and "Fail : 2". If an odd
                        // item is left after the pairs, it is dropped, and a value with only the
                        // leading field prints nothing for that adapter.
                        List<String> valueList = Arrays.asList(lists.trim().split(","));
                        // after the leading field, values come as label/value pairs
                        for(int ij = 1; ij < valueList.size() - 1; ij+= 2){
                            String label = valueList.get(ij);
                            String value = valueList.get(ij + 1);
                            sharedData.IPEPrint(label+" : "+value);
                        }      
                    }

                }
            }
        } catch (ServiceQueryException e) {
            status = false;
            sharedData.quitAndSendErrorCode(e.getErrorMessage(), CommandCodes.GET_PRG_STATS_ERROR);
        }
        return status;
    }

    private boolean listPM5Units(){
        boolean status = true;
        try {
            if(isLpm5CmdActive){
                List<String> pm5Units = ipeLibrary.listPM5Units();
                sharedData.IPEPrint("PM5 Main:");
                for(int ik = 0; ik < pm5Units.size(); ik ++) {
                    // Numbering is 1-based for display; an empty list prints only the heading.
                    sharedData.IPEPrint((ik + 1) +") "+pm5Units.get(ik));
                }
            }
        } catch (ServiceQueryException e) {
            status = false;
            sharedData.quitAndSendErrorCode(e.getErrorMessage(), CommandCodes.LIST_PM5_ERROR);
        }
        return status;
    }

   private boolean getPM5Logs(List<String> genericResult){
    boolean status = true;
    try {
        if(isGetLogCmdActive && activeToolSelection.equalsIgnoreCase("PM5") && pm5MainSerialSanity(genericResult)) {
            String logs = ipeLibrary.getPM5Logs(pm5MainSerial);
            sharedData.IPEPrint("\n"+logs);
        }
        
    } catch (ServiceQueryException e) {
        status = false;
        sharedData.quitAndSendErrorCode(e.getErrorMessage(), CommandCodes.LIST_ADAPTER_ERROR);
    }
    return status;
   }

   private boolean checkFakeAssemblyRequirement(){
    // PTG support takes precedence, so when it is set the PM5 and PA selection is not considered.
    // Nothing here resets the flag to false, so once set it stays set for later calls.
    if(isOperationFlagSet(CommandCodes.PTG_SUPPORT)){
        if(IsPTGImageFlagSet(CommandCodes.LIST_PTGIMAGES) || IsPTGImageFlagSet(CommandCodes.SETACTIVE_PTGIMG) || 
           IsPTGImageFlagSet(CommandCodes.DELETE_PTGIMAGE) || IsPTGImageFlagSet(CommandCodes.RESET_PTGIMG) ||
           IsPTGImageFlagSet(CommandCodes.GETACTIVE_PTGIMG) || IsPTGImageFlagSet(CommandCodes.PRESS_PTG_GO)){
            isFakeAssemblyRequired = true;
        }

    } else if(isPM5orPACommand){
        if(activeToolSelection.equalsIgnoreCase("PM5PA") || activeToolSelection.equalsIgnoreCase("PM5")) {
            isFakeAssemblyRequired = true;
        } 
    }

    return isFakeAssemblyRequired;
   }

   /**
    * Container fields print their key, then their contents, then a "---" separator. Scalar values
    * print through JsonNode.toString, so text values keep their JSON quotes. A scalar root node
    * prints nothing.
    */
   public void traverseJsonNode(JsonNode node) {
    if (node.isObject()) {
        node.fields().forEachRemaining(field -> {
            if (field.getValue().isObject() || field.getValue().isArray()) {
                sharedData.IPEPrint(field.getKey());
                traverseJsonNode(field.getValue());
                sharedData.IPEPrint("---");
            } else {
                sharedData.IPEPrint(field.getKey() + ": " + field.getValue());
            }
        });
    } else if (node.isArray()) {
        node.elements().forEachRemaining(arrayElement -> {
            // Each array element is printed whole first and then walked if it is a container, so
            // nested content appears twice.
            sharedData.IPEPrint("Array value: " + arrayElement);
            if (arrayElement.isObject() || arrayElement.isArray()) {
                traverseJsonNode(arrayElement);
            }
        });
    }
   }

   public boolean isValidDirectoryPath(String path) {
    try {
        // A malformed path makes Paths.get throw and a null path throws too. Both land in the
        // catch and yield false rather than an error.
        Path dirPath = Paths.get(path);
        return Files.exists(dirPath) && Files.isDirectory(dirPath);
    } catch (Exception e) {
        return false;
    }
   }
};
