/*
 * Sends blank-check and read operations to the adapter as JSON commands and hands every other
 * operation to the inherited implementation. For each of the two handled operations, a command
 * object is filled with the packs path and one adapter entry built from the controller data and
 * serial number. The builder serializes the object under the command key, the string is sent, and
 * the reply is checked. A reply is accepted only if it is the expected return type and echoes the
 * command id defined for that key; otherwise an RI4ControllerException is thrown.
 */
package com.microchip.mplab.mdbcore.pa.controller;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.mdbcore.pa.service.commands.AdapterReadInfo;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandBlankCheckTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandBlankCheckTargetReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandReadTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandReadTargetReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandReturnBase;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5RI4ProgramInterfaceProvider;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.commands.AdapterInfo;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;

import java.io.IOException;
import java.nio.file.Paths;

public class PaRI4ProgramInterfaceProvider extends Pm5RI4ProgramInterfaceProvider
{
	
	public PaRI4ProgramInterfaceProvider(ServiceCom paCom,String sNum, String ipa, 
            MessageOutput msgs, Pm5ControllerData data,
            ServiceQueries serviceQueries) 
    {
        super(paCom,sNum, ipa,msgs, data, serviceQueries);
    }
	
	/**
	 * Extends the inherited sending of operations to include BLANK_CHECK_TARGET
	 * and READ_TARGET/UPLOAD
	 */
	@Override
	public void SendOperation(OperationInfo Info) throws RI4ControllerException {
		// Blank check and read are handled here; any other operation type is passed on to the
		// superclass.
		if (Info.GetOperationType().equals(OperationInfo.Operation.blankcheck)) {
			
			// The key selects the builder's serialization case and the defines entry holding the
			// command id that the reply must echo.
			String commandKey = "BLANK_CHECK_TARGET";
			try {
				CommandBlankCheckTarget bt = new CommandBlankCheckTarget();
				bt.toolpack_path = cData.getPacksPath(false);
				// The array has one element, so the command targets only the adapter with this
				// controller's serial number, using the device, settings and dual-partition flag
				// from cData.
				AdapterInfo[] ai = new AdapterInfo[1];
				ai[0] = new AdapterInfo();
				ai[0].device = cData.getDevice();
				ai[0].serial_number = serialNum;
				ai[0].settings = cData.getPtgSettings();
				ai[0].in_dual_partition_mode = cData.getIsInDualParitionMode();
				bt.adapters = ai;
				
                // The command object is serialized under the same key and sent, and the reply is
                // cast to CommandReturnBase before its type is checked.
                CommandReturnBase retCmd = (CommandReturnBase) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, bt));
				String commandId = defines.get(commandKey);
                if (!(retCmd instanceof CommandBlankCheckTargetReturn)) {
                	throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, 
								String.format(msgBundle.getString("UNKNOWN_COMMAND_RESPONSE"), commandId));
                }
				String returnId = ((CommandBlankCheckTargetReturn)retCmd).request.commandId;
				// This is the second check: the reply must carry the id defined for
				// BLANK_CHECK_TARGET, so an answer to another request is rejected with
				// INVALID_COMMAND_RESPONSE.
				if(!returnId.equals(defines.get(commandKey))){
					throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, 
								String.format(msgBundle.getString("INVALID_COMMAND_RESPONSE"), commandId, returnId));
				}
								
			} catch (IOException ioEx) {
				// An IOException raised in the try, for example while the command is serialized,
				// is replaced by the exception that getCreateCmdStrFailMsg builds for this key.
				throw getCreateCmdStrFailMsg(commandKey);
			}
		} else if (Info.GetOperationType().equals(OperationInfo.Operation.read)) {
			
			String commandKey = "READ_TARGET";
			try {
				String pm5DataFilepath = Paths.get(readHexFilePath).getParent().toString();
				pm5DataFilepath += "/"+"pm5Data.json";
				CommandReadTarget rt = new CommandReadTarget();
				rt.toolpack_path = cData.getPacksPath(false);
				AdapterReadInfo[] aris = new AdapterReadInfo[1];
				aris[0] = new AdapterReadInfo();
				aris[0].device = cData.getDevice();
				aris[0].serial_number = serialNum;
				aris[0].settings = cData.getPtgSettings();
				aris[0].in_dual_partition_mode = cData.getIsInDualParitionMode();
				// Unlike blank check, the read command also carries readHexFilePath as the output
				// path for the adapter.
				aris[0].output_path = readHexFilePath;
				rt.adapters = aris;
				
                CommandReturnBase retCmd = (CommandReturnBase) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, rt));
				String commandId = defines.get(commandKey);
                if (!(retCmd instanceof CommandReadTargetReturn)) {
                	throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, 
								String.format(msgBundle.getString("UNKNOWN_COMMAND_RESPONSE"), commandId));
                }
				String returnId = ((CommandReadTargetReturn)retCmd).request.commandId;
				// The read reply gets the same type and command-id checks as blank check, here
				// against READ_TARGET.
				if(!returnId.equals(defines.get(commandKey))){
					throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, 
								String.format(msgBundle.getString("INVALID_COMMAND_RESPONSE"), commandId, returnId));
				}
								
			} catch (IOException ioEx) {
				throw getCreateCmdStrFailMsg(commandKey);
			}
		} else {
			super.SendOperation(Info);
		}
	}
	
	
}
