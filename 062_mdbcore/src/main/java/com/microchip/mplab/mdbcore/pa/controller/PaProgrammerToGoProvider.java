/*
 * Drives a PA adapter's programmer-to-go image through service commands. enabledPTG is the entry
 * point: it compares the environment id the service reports for this serial number with one
 * computed locally, transfers the environment when they differ, and then, if programImage is set,
 * sends uninit, init and then a program or verify command. Each command method builds a command
 * object for the one serial number, serializes it with cBuilder, sends it under a key, and checks
 * that the reply echoes the command id the defines map holds for that key.
 */
package com.microchip.mplab.mdbcore.pa.controller;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandProgramTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandProgramTargetReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandReturnBase;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandRunPtgInit;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandRunPtgInitReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandRunPtgUninit;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandRunPtgUninitReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandVerifyTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandVerifyTargetReturn;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5ProgrammerToGoProvider;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.environments.EnvironmentHandlerFactory;
import com.microchip.mplab.mdbcore.pm5.environments.Pm5EnvironmentDetails;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PaProgrammerToGoProvider extends Pm5ProgrammerToGoProvider {   
    
    public PaProgrammerToGoProvider(ProgrammerToGo ptg, ServiceCom pCom, String sNum, String ipa, MessageOutput msgs, Pm5ControllerData data, ServiceQueries serviceQueries) {
        super(ptg, pCom, sNum, ipa, msgs, data, serviceQueries);
    }

    @Override
    public void enabledPTG(boolean enable) throws RI4ControllerException {
        if (enable) {
           // The transfer happens whenever doesCRCMatch returns false, including when the service
           // reports no id at all.
           if (!doesCRCMatch())
                transferImageToAdapter();

            if (programImage) {
                // The order is uninit, then init, then program or verify; an exception from any
                // step stops the steps after it.
                runPtgUninit();
                runPtgInit();
                programPtgImage();
            }
        }
    }
    
    @Override
    protected boolean doesCRCMatch() throws RI4ControllerException {
        try {
            Map<String, String> paCrcs = sQueries.getSubsActiveEnvironmentUniqueId(new ArrayList(Arrays.asList(serialNum)));

            String crc;
            Pm5EnvironmentDetails details = cData.getEnvData().getPM5EnvironmentDetails();
            try {
                // The local id comes from the environment creator for the configured environment
                // location and programmer-to-go name; an IOException is swallowed and an empty
                // value is compared instead.
                crc = EnvironmentHandlerFactory.getEnvironmentCreator().insertEnvironmentCRC(details.getEnvLocation(), details.getPtgName());
            }
            catch (IOException ex) {
                crc = "";
            }

            if (!paCrcs.isEmpty()) {
                for (String value: paCrcs.values()) {
                    // For example "id = 1A 2B" splits into "id " and " 1A 2B", and the second part
                    // becomes "1A2B"; a value with no '=' or with two gives a length other than 2
                    // and fails the match.
                    String[] temp = value.split("=");
                    if (temp.length == 2) {
                        value = temp[1].replace(" ", "");
                        if (value == null || !value.equals(crc))
                            return false;
                    }
                    else
                        return false;
                }
            }
            else {
                // An empty map means the service reported nothing for this serial number, which
                // counts as a mismatch.
                return false;
            }
        } catch (ServiceQueryException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getErrorMessage());
        }

        return true;
    }    
    
    /**
     * Sends RUN_PTG_UNINIT for this adapter's serial number and only validates the reply; no data
     * in it is used.
     */
    protected void runPtgUninit() throws RI4ControllerException {
        CommandRunPtgUninit unInit;
        String commandKey = "RUN_PTG_UNINIT";
        try {
            unInit = new CommandRunPtgUninit();
            unInit.serialNumbers = new String[1];
            unInit.serialNumbers[0] = serialNum;
            CommandReturnBase retCmd = (CommandReturnBase)sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, unInit));
            String commandId = defines.get(commandKey);
            // A reply of any other type means the service answered a different command, and the
            // error names the expected command id.
            if (!(retCmd instanceof CommandRunPtgUninitReturn)) {
                commandKey = "UNKNOWN_COMMAND_RESPONSE";
                throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, String.format(msgBundle.getString(commandKey), commandId));
            }
            String returnId = ((CommandRunPtgUninitReturn)retCmd).request.commandId;
            // Compares against the id for RUN_PTG_UNINIT, since commandKey changes only on the
            // throwing paths.
            if (!returnId.equals(defines.get(commandKey))) {
                commandKey = "INVALID_COMMAND_RESPONSE";
                throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, String.format(msgBundle.getString(commandKey), commandId, returnId));
            }
        } catch (IOException ioEx) {
            // An IOException from building or sending the command becomes a controller exception
            // named after the command key.
            throw this.getCreateCmdStrFailMsg(commandKey);
        }
    }
    
    /**
     * Same request and reply checks as runPtgUninit, for the RUN_PTG_INIT command.
     */
    protected void runPtgInit() throws RI4ControllerException {
        CommandRunPtgInit init;
        String commandKey = "RUN_PTG_INIT";
        try {
            init = new CommandRunPtgInit();
            init.serialNumbers = new String[1];
            init.serialNumbers[0] = serialNum;
            CommandReturnBase retCmd = (CommandReturnBase)sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, init));
            String commandId = defines.get(commandKey);
            if (!(retCmd instanceof CommandRunPtgInitReturn)) {
                commandKey = "UNKNOWN_COMMAND_RESPONSE";
                throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, String.format(msgBundle.getString(commandKey), commandId));
            }
            String returnId = ((CommandRunPtgInitReturn)retCmd).request.commandId;
            if (!returnId.equals(defines.get(commandKey))) {
                commandKey = "INVALID_COMMAND_RESPONSE";
                throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, String.format(msgBundle.getString(commandKey), commandId, returnId));
            }
        } catch (IOException ioEx) {
            throw this.getCreateCmdStrFailMsg(commandKey);
        }
    }    
    
    protected void programPtgImage() throws RI4ControllerException {
        // With verifyInsteadOfProgram set, the image is verified against the target instead of
        // programmed.
        if (verifyInsteadOfProgram)
            verifyPtgImage();
        else {
            CommandProgramTarget pt;
            String commandKey = "PROGRAM_TARGET";
            try {
                pt = new CommandProgramTarget();
                String[] nums = {serialNum};
                pt.serialNumbers = nums;
                pt.environment = cData.getEnvData().getPM5EnvironmentDetails().getEnvLocation();
                // The reply is cast directly, so an unexpected reply type surfaces as
                // ClassCastException rather than the UNKNOWN_COMMAND_RESPONSE error the init
                // commands use.
                CommandProgramTargetReturn retCmd = (CommandProgramTargetReturn)sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, pt));
                String commandId = defines.get(commandKey);
                String returnId = retCmd.request.commandId;
                if (!returnId.equals(defines.get(commandKey))) {
                    commandKey = "INVALID_COMMAND_RESPONSE";
                    throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, String.format(msgBundle.getString(commandKey), commandId, returnId));
                }

                // one serial number is passed in; a failure is denoted by a message
                // and a status of "failed"
                for (int i=0; i < retCmd.data.length; i++) {
                    String msg = retCmd.data[0].message;
                    // A failure needs both a non-empty message and the status "failed"; a "failed"
                    // status with an empty message does not throw.
                    if (!msg.isEmpty() && retCmd.data[0].status.equals("failed"))
                        throw new RI4ControllerException(RI4EnumExceptions.TODO, msg);
                }
            } catch (IOException ioEx) {
                throw this.getCreateCmdStrFailMsg(commandKey);
            }
        }
    }
    
    /**
     * Mirrors the program branch with VERIFY_TARGET and fails on the same rule of a non-empty
     * message plus a "failed" status.
     */
    protected void verifyPtgImage() throws RI4ControllerException {
        CommandVerifyTarget pt;
        String commandKey = "VERIFY_TARGET";
        try {
            pt = new CommandVerifyTarget();
            String[] nums = {serialNum};
            pt.serialNumbers = nums;
            pt.environment = cData.getEnvData().getPM5EnvironmentDetails().getEnvLocation();
            CommandVerifyTargetReturn retCmd = (CommandVerifyTargetReturn)sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, pt));
            String commandId = defines.get(commandKey);
            String returnId = retCmd.request.commandId;
            if (!returnId.equals(defines.get(commandKey))) {
                commandKey = "INVALID_COMMAND_RESPONSE";
                throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, String.format(msgBundle.getString(commandKey), commandId, returnId));
            }

            // one serial number is passed in; a failure is denoted by a message
            // and a status of "failed"
            for (int i=0; i < retCmd.data.length; i++) {
                String msg = retCmd.data[0].message;
                if (!msg.isEmpty() && retCmd.data[0].status.equals("failed"))
                    throw new RI4ControllerException(RI4EnumExceptions.TODO, msg);
            }
        } catch (IOException ioEx) {
            throw this.getCreateCmdStrFailMsg(commandKey);
        }
    }

    protected void transferImageToAdapter() throws RI4ControllerException {
        try {
            // Sends the environment at ptgDirPath to this one serial number through the service.
            sQueries.transferEnvironment(ptgDirPath, new ArrayList(Arrays.asList(serialNum)));
        } catch (ServiceQueryException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getErrorMessage());
        }
        finally {
            // ptgFiles is cleared in finally, so the file list is dropped whether the transfer
            // succeeds or throws.
            ptgFiles.clear();
        }

    }
}
