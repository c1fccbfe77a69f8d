/*
 * Adapts the generic service query interface to an adapter service that works on whole lists of
 * adapter serial numbers. Each supported query fills a command object from its arguments and has
 * the inherited cBuilder turn it into a command string under a fixed key. It passes that string to
 * sendCommandString and casts the reply to the matching return type. Queries with results then
 * fold the reply's data entries into a map keyed by serial number. Most methods sort failures the
 * same way: an IOException becomes the command-string failure, a ServiceQueryException passes
 * through unchanged, and any other exception becomes a failed-command error carrying its message.
 * Sub-unit and single-serial operations throw UnsupportedOperationException, except the
 * single-unit transfer, which delegates to the list form.
 */
package com.microchip.mplab.mdbcore.pa.service.utilities;

import com.microchip.mplab.mdbcore.pa.controller.MessageOutput;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandDeleteImage;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandEraseTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetActiveImage;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetActiveImageReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetEnvId;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetEnvIdReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetEnvInfo;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetEnvInfoReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetFirmwareInfo;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetFirmwareInfoReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandListAdaptersReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandListImages;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandListImagesReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandProgramTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandProgramTargetReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandSetActiveImage;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandTransferImage;
import com.microchip.mplab.mdbcore.pa.service.commands.FirmwareInfo;
import com.microchip.mplab.mdbcore.pa.service.commands.ReturnCommandData;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.environments.EnvironmentInfo;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Versions;
import com.microchip.mplab.mdbcore.pm5.service.utils.Pm5ServiceQueriesProvider;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;
import com.microchip.mplab.mdbcore.pm5.service.utils.SubUnitInfo;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own, so every query works through the communication object, controller
 * data and message output passed up to the superclass.
 */
public class PaServiceQueriesProvider extends Pm5ServiceQueriesProvider {

    public PaServiceQueriesProvider(ServiceCom pCom, Pm5ControllerData data, MessageOutput mo) {

        super(pCom, data, mo);
    }

    /**
     * Sends the adapter list request with a null command object and returns each reply entry's
     * serial number in reply order. Only an IOException is translated here. A
     * ServiceQueryException and any unchecked exception, such as a failed cast of the reply, reach
     * the caller unchanged.
     */
    @Override
    public List<String> listUnits(String ipv4_address) throws ServiceQueryException{
        String commandKey = "LIST_ADAPTERS";
        List<String> pas = new ArrayList<>();

        try {
            CommandListAdaptersReturn command = (CommandListAdaptersReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, null));
            for (ReturnCommandData d : command.data) {
                pas.add(d.serialNumber);
            }
            return pas;
        } catch (IOException ioEx) {
            throw getCreateCmdStrFailMsg(commandKey);
        }
   
    }

    @Override
    public List<String> listSubUnits(String serialNum) throws ServiceQueryException {

        throw new UnsupportedOperationException("Not supported");
    }
    
    /**
     * The single-serial form is refused; the overload taking a list of serial numbers is the one
     * that queries the service.
     */
    @Override
    public List<String> listEnvironments(String serialNum) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Returns, for each serial number in the reply, its environment names. Serial numbers the
     * reply does not mention are absent from the map, and if the reply repeats a serial number,
     * the later entry replaces the earlier one.
     */
    @Override
    public Map<String, List<String>> listEnvironments(List<String> serialNumbers) throws ServiceQueryException {
        String commandKey = "LIST_IMAGES_FROM_ADAPTER";
        Map<String, List<String>> results = new HashMap<>();

        CommandListImages listImages = new CommandListImages();
        listImages.serialNumbers = new String[serialNumbers.size()];
        for(int i = 0; i < serialNumbers.size(); i++){
            listImages.serialNumbers[i] = serialNumbers.get(i);
        }
       
        try {
             CommandListImagesReturn retVal = (CommandListImagesReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, listImages));
             for (ReturnCommandData d : retVal.data) {
                 // Arrays.asList gives a fixed-size view of the reply array, so it is copied into
                 // an ArrayList that callers can grow. A null environments array throws here, and
                 // the generic branch reports it.
                 results.put(d.serialNumber, new ArrayList<String>(Arrays.asList(d.environments)));
             }
            return results;
        } catch(IOException ex) {
            throw getCreateCmdStrFailMsg(commandKey);
        } catch(ServiceQueryException sqex) {
            throw sqex;
        } catch (Exception ex) {
            throw getFailedCommandMsg(commandKey, ex.getLocalizedMessage());
        }
    }

    @Override
    public Map<String, List<String>> listSubEnvironments(String serialNum, List<String> subSerialNumbers) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
    /**
     * Maps each reported serial number to the first environment name in its entry; for example, an
     * entry with environments {"envA"} yields serial -> "envA".
     */
    @Override
    public Map<String, String> getActiveEnvironments(List<String> serialNumbers) throws ServiceQueryException {
        String commandKey = "GET_ACTIVE_IMAGE_FROM_ADAPTER";
        Map<String, String> results = new HashMap<>();
        
        CommandGetActiveImage activeImage = new CommandGetActiveImage();
        activeImage.serialNumbers = new String[serialNumbers.size()];
        for(int i = 0; i < serialNumbers.size(); i++) {
            activeImage.serialNumbers[i] = serialNumbers.get(i);
        }
        
        try {
            CommandGetActiveImageReturn retVal = (CommandGetActiveImageReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, activeImage));
            for(ReturnCommandData d : retVal.data) {
                // An entry with an empty environments array throws ArrayIndexOutOfBoundsException,
                // which the generic branch turns into one failed-command error for the whole call,
                // so no partial map is returned.
                results.put(d.serialNumber, d.environments[0]);
            }
            return results;
        } catch(IOException ioEx) {
            throw getCreateCmdStrFailMsg(commandKey);
        } catch (ServiceQueryException sqex) {
            throw sqex;
        } catch(Exception ex) {
            throw getFailedCommandMsg(commandKey, ex.getLocalizedMessage());
        }
    }

    @Override
    public Map<String, String> getSubsActiveEnvironments(String serialNum, List<String> subSerialNumbers) throws ServiceQueryException {
       throw new UnsupportedOperationException("Not supported yet."); 
    }

    /**
     * Applies one environment to every listed serial number in a single command. Nothing in the
     * reply is read, so returning normally means only that no exception was raised.
     */
    @Override
    public void setActiveEnvironments(List<String> serialNums, String environment) throws ServiceQueryException {
        String commandKey = "SET_ACTIVE_IMAGE_TO_ADAPTER"; 
        CommandSetActiveImage cmd = new CommandSetActiveImage();
        cmd.serialNumbers = serialNums.toArray(new String[serialNums.size()]);
        cmd.environment = environment;
        
        try {
            sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, cmd));
        } catch (IOException ex) {
            throw getCreateCmdStrFailMsg(commandKey);
        }catch (ServiceQueryException sqex) {
            throw sqex;
        }
        catch (Exception ex) {
            throw getFailedCommandMsg(commandKey, ex.getLocalizedMessage());
        }

    }

    @Override
    public void setSubsActiveEnvironments(String serialNum, List<String> subSerialNums, String environment) throws ServiceQueryException {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Deletes the named environment from every listed adapter in one command, with the same error
     * routing as setActiveEnvironments and no inspection of the reply.
     */
    @Override
    public void deleteEnvironments(String environment, List<String> serialNums) throws ServiceQueryException {
        String commandKey = "DELETE_IMAGE_FROM_ADAPTER";
        CommandDeleteImage cmd = new CommandDeleteImage();
        cmd.environment = environment;
        cmd.serialNumbers = serialNums.toArray(new String[serialNums.size()]);

        try {
            sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, cmd));
        } catch (IOException ex) {
            throw getCreateCmdStrFailMsg(commandKey);
        } catch (ServiceQueryException sqex) {
            throw sqex;
        } catch (Exception ex) {
            throw getFailedCommandMsg(commandKey, ex.getLocalizedMessage());
        }
    }

    @Override
    public void deleteEnvironment(String environment, String serialNum) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void deleteSubEnvironments(String environment, String serialNum, List<String> subSerialNums) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns the FirmwareInfo object from each reply entry, keyed by that entry's serial number;
     * a repeated serial number keeps the later entry.
     */
    @Override
    public Map<String, FirmwareInfo> getFirmwareInfo(List<String> serialNums) throws ServiceQueryException {
        String commandKey = "GET_FIRMWARE_INFO_OF_ADAPTER";
        CommandGetFirmwareInfo cmd = new CommandGetFirmwareInfo();
        cmd.serialNumbers = serialNums.toArray(new String[serialNums.size()]);

        Map<String, FirmwareInfo> results = new HashMap<>();
        try {
            CommandGetFirmwareInfoReturn retVal = (CommandGetFirmwareInfoReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, cmd));
            for(ReturnCommandData retCmd : retVal.data) {
                results.put(retCmd.serialNumber, retCmd.info);
            }
            return results;
        } catch(IOException ex) {
            throw getCreateCmdStrFailMsg(commandKey);
        } catch(ServiceQueryException sqex) {
            throw sqex;
        } catch(Exception ex) {
            throw getFailedCommandMsg(commandKey, ex.getLocalizedMessage());
        }
    }

    /**
     * The single-serial firmware query returning Pm5Versions is refused by this provider.
     */
    @Override
    public  Pm5Versions  getFirmwareInfo(String serialNum) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported yet.");
     }
    
    @Override
    public void transferEnvironment(String environment, List<String> serialNums) throws ServiceQueryException {
        String commandKey  = "TRANSFER_IMAGE_TO_ADAPTER";
        // A path without a parent, such as a bare name like "app.img", makes getParent return
        // null, and the toString call then throws into the failed-command branch. For
        // "/images/app/app.img", the command carries "/images/app".
        try{
            CommandTransferImage ti = new CommandTransferImage();           
            ti.serialNumbers = serialNums.toArray(new String[serialNums.size()]);
            // The command carries the directory that contains the given image file
            ti.environment = Paths.get(environment).getParent().toString();
            sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, ti));
        } catch(IOException ioEx){
             throw getCreateCmdStrFailMsg(commandKey);
        } catch (ServiceQueryException sqex) {
            throw sqex;
        } catch(Exception ex) {
            throw getFailedCommandMsg(commandKey, ex.getLocalizedMessage());
        }
    }

    /**
     * Wraps the single serial number in a one-element list and reuses the list form, so both
     * overloads send the same command and report errors the same way.
     */
    @Override
    public void transferEnvironment(String environment, String serialNum) throws ServiceQueryException {
        this.transferEnvironment(environment, new ArrayList<>(Arrays.asList(serialNum)));
    }

    @Override
    public void transferEnvironmentToSubs(String environment, String serialNum, List<String> subSerialNums) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<String, FirmwareInfo> getSubFirmwareInfo(String serialNum, List<String> subSerialNums) throws ServiceQueryException {
         throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<String, String> listSubPgmStats(String environment, String serialNum, List<String> subSerialNumbers) throws ServiceQueryException {
        
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Sends the tool pack path together with adapter entries built from subInfo by
     * getPackAdapterInfo. Exceptions thrown while building those entries go through the same
     * branches below.
     */
    @Override
    public void eraseTarget(String toolPackPath, List<SubUnitInfo> subInfo) throws ServiceQueryException {
        String commandKey = "ERASE_TARGET";

        try {
            CommandEraseTarget et = new CommandEraseTarget();
            et.toolpack_path = toolPackPath;
            et.adapters = getPackAdapterInfo(subInfo);
            sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, et));
        } catch (IOException ioEx) {
            throw getCreateCmdStrFailMsg(commandKey);
        } catch (ServiceQueryException sqex) {
            throw sqex;
        } catch (Exception ex) {
            throw getFailedCommandMsg(commandKey, ex.getLocalizedMessage());
        }
    }
    
    @Override
    public void eraseSubUnitTargets(String serialNum, String toolPackPath, List<SubUnitInfo> subInfo) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sends the environment path exactly as given, unlike transferEnvironment, which sends only
     * the parent directory. Passing new String[0] lets toArray allocate an array of the list's
     * size, the same result as the presized form used elsewhere.
     */
    @Override
    public void programUnits(String environmentPath, List<String> serialNums) throws ServiceQueryException {
        String  commandKey = "PROGRAM_TARGET";

        try {
            CommandProgramTarget pt = new CommandProgramTarget();
            pt.serialNumbers = serialNums.toArray(new String[0]);
            pt.environment = environmentPath;
            // The reply is cast to CommandProgramTargetReturn, so a reply of another type raises
            // ClassCastException, which is reported as a failed command.
            CommandProgramTargetReturn cptr = (CommandProgramTargetReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, pt));

        } catch (IOException ioEx) {
            throw getCreateCmdStrFailMsg(commandKey);
        } catch (ServiceQueryException sqex) {
            throw sqex;
        } catch (Exception ex) {
            throw getFailedCommandMsg(commandKey, ex.getLocalizedMessage());
        }
    }
    
    @Override
    public void programSubUnitTargets(String environmentPath, String serialNum, List<String> subSerialNums) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Returns each adapter's active environment id, read from the message field of its reply
     * entry. There is no IOException branch here, so a failure to build the command string goes
     * through getFailedCommandMsg rather than getCreateCmdStrFailMsg.
     */
    @Override
    public Map<String, String> getSubsActiveEnvironmentUniqueId(List<String> serialNums) throws ServiceQueryException {
        String commandKey = "GET_ACTIVE_ENV_ID";
        CommandGetEnvId cmd = new CommandGetEnvId();
        cmd.serialNumbers = serialNums.toArray(new String[serialNums.size()]);

        Map<String, String> results = new HashMap<>();

        try {
            CommandGetEnvIdReturn retVal = (CommandGetEnvIdReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, cmd));
            for(ReturnCommandData retCmd : retVal.data) {
                results.put(retCmd.serialNumber, retCmd.message);
            }
            return results;
        } catch(ServiceQueryException sqex) {
            throw sqex;
        } catch(Exception ex) {
            throw getFailedCommandMsg(commandKey, ex.getLocalizedMessage());
        }
    }

    @Override
    public String getActiveEnvironmentUniqueId(String serialNum) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Builds one EnvironmentInfo per reply entry from the text in its message. Error routing
     * matches the id query above, so an IOException is also reported as a failed command.
     */
    @Override
    public Map<String, EnvironmentInfo> getActiveEnvironmentInfo(List<String> subSerialNums) throws ServiceQueryException {
        String commandKey = "GET_ACTIVE_ENV_INFO";
        CommandGetEnvInfo cmd = new CommandGetEnvInfo();
        cmd.serialNumbers = subSerialNums.toArray(new String[subSerialNums.size()]);

        Map<String, EnvironmentInfo> results = new HashMap<>();

        try {
            CommandGetEnvInfoReturn retVal = (CommandGetEnvInfoReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, cmd));
            for(ReturnCommandData retCmd : retVal.data) {
                EnvironmentInfo info = new EnvironmentInfo();
                // The message is a comma separated list of key=value pairs
                String[] pairs = retCmd.message.split(",");
                for (String pair : pairs) {
                    // The limit of 2 keeps any further '=' inside the value, and a pair with no
                    // '=' is skipped.
                    String[] keyValues = pair.split("=", 2);
                    if (keyValues.length == 2) {
                        String key = keyValues[0].trim();
                        String value = keyValues[1].trim();
                        // Only unique_id and version are read; other keys are ignored, and a
                        // repeated key overwrites the earlier value. For "unique_id=A1,
                        // version=2.0, x", the result has unique_id "A1" and version "2.0", and
                        // "x" is dropped.
                        if (key.equals("unique_id")) {
                            info.unique_id = value;
                        }
                        else if (key.equals("version")) {
                            info.version = value;
                        }

                        // The entry is stored as soon as a pair containing '=' is seen, so a
                        // message with no such pair leaves that serial number out of the map.
                        // Repeated puts store the same object. A null message throws at split and
                        // is reported as a failed command.
                        results.put(retCmd.serialNumber, info);
                    }
                }
            }
            return results;
        } catch(ServiceQueryException sqex) {
            throw sqex;
        } catch(Exception ex) {
            throw getFailedCommandMsg(commandKey, ex.getLocalizedMessage());
        }
    }

    /**
     * Tool pack listing, sub-unit reads and authentication are all refused by this provider.
     */
    @Override
    public List<String> getToolPackList(String serialNum) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void readSubUnitTargets(String serialNum, String toolPackPath, List<SubUnitInfo> subInfo) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void getAuthentication(String serialNum) throws ServiceQueryException {
       throw new UnsupportedOperationException("Not supported");
    }
    
}
