/*
 * Converts between command objects and the JSON strings exchanged with the service, with each
 * command selected by a string key. Outgoing, getCommandStringFromObject picks the command type
 * for the key, writes the key's id from defines into its commandId, and serializes the object
 * through convertCommandToString. Incoming, getReturnCommandFromString maps the key to a return
 * class and deserializes the reply into it. Both switches match keys exactly and fall back to base
 * types for unknown keys. The two key sets differ, so a key can take a specific type in one
 * direction and the base type in the other.
 */
package com.microchip.mplab.mdbcore.pa.service;

import com.microchip.mplab.mdbcore.pa.service.commands.CommandBlankCheckTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandBlankCheckTargetReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandDeleteImage;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandDeleteImageReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandEndTransmission;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandEraseTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandEraseTargetReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetActiveImage;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetActiveImageReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetEnvId;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetEnvIdReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetEnvInfo;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetEnvInfoReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetFirmwareInfo;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetFirmwareInfoReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetServiceVersionReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetStatus;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetStatusReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandListAdaptersReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandListImages;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandListImagesReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandProgramTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandProgramTargetReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandReadTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandReadTargetReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandReturnBase;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandRunPtgInit;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandRunPtgInitReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandRunPtgUninit;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandRunPtgUninitReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandSetActiveImage;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandSetActiveImageReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandTest;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandTransferImage;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandTransferImageReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandUpdateFirmware;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandUpdateFirmwareReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandVerifyTarget;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandVerifyTargetReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.PaCommandBase;
import com.microchip.mplab.mdbcore.pm5.service.Pm5CommandBuilderProvider;

import java.io.IOException;
import java.util.Map;

public class PaCommandBuilderProvider extends Pm5CommandBuilderProvider
{
	/**
	 * Passes the map from command keys to command ids to the superclass; the commandId values
	 * below are read from defines.
	 */
	public PaCommandBuilderProvider(Map<String, String> defines) {
		super(defines);
	}

    /**
     * Converts command object into json string of the command.
     *
     * @param commandKey    name of the map entry containing the commandString
     * @param param         command object to be converted to string
     * @return json string representation of the command
     */
	@Override
    public String getCommandStringFromObject(String commandKey, Object param) throws IOException
    {
	   	// Every case, including default, assigns this or throws, so the empty initial value is
	   	// never returned.
	   	String retVal = "";
		
    	// A String switch compares with equals, so keys are case-sensitive and a null commandKey
    	// throws NullPointerException before any case is tried.
    	switch(commandKey) {
    	// The endTransmission and testCommand cases ignore param and serialize a fresh object that
    	// carries nothing but its commandId.
    	case "endTransmission":
    		CommandEndTransmission command1 = new CommandEndTransmission();
	    	command1.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command1);
	    	break;
    	case "testCommand":
    		CommandTest command2 = new CommandTest();
	    	command2.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command2);
	    	break;
	    // Each keyed case casts param to one command class, so param must be that class or a
	    // ClassCastException follows. The caller's object is changed: its commandId is overwritten
	    // with defines.get(commandKey), and it becomes null if the key has no entry in the map.
	    // For example, a CommandBlankCheckTarget passed with BLANK_CHECK_TARGET gets the id mapped
	    // to that key before it is serialized.
	    case "TRANSFER_IMAGE_TO_ADAPTER":
    		CommandTransferImage command3 = (CommandTransferImage)param;
	    	command3.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command3);
	    	break;
	    case "SET_ACTIVE_IMAGE_TO_ADAPTER":
    		CommandSetActiveImage command4 = (CommandSetActiveImage)param;
	    	command4.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command4);
	    	break;
	    case "PROGRAM_TARGET":
    		CommandProgramTarget command5 = (CommandProgramTarget)param;
	    	command5.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command5);
	    	break;
	    case "VERIFY_TARGET":
    		CommandVerifyTarget command6 = (CommandVerifyTarget)param;
	    	command6.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command6);
	    	break;
	    case "RUN_PTG_UNINIT":
    		CommandRunPtgUninit command7 = (CommandRunPtgUninit)param;
	    	command7.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command7);
	    	break;
	    case "RUN_PTG_INIT":
    		CommandRunPtgInit command8 = (CommandRunPtgInit)param;
	    	command8.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command8);
	    	break;	
	    case "UPDATE_FIRMWARE":
    		CommandUpdateFirmware command9 = (CommandUpdateFirmware)param;
	    	command9.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command9);
	    	break;	
	    case "GET_STATUS":
    		CommandGetStatus command10 = (CommandGetStatus)param;
	    	command10.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command10);
	    	break;
	    // READ_TARGET and BLANK_CHECK_TARGET are the keys PaRI4ProgramInterfaceProvider sends,
	    // each with a command object it has filled with packs path and adapter data.
	    case "READ_TARGET":
    		CommandReadTarget command11 = (CommandReadTarget)param;
	    	command11.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command11);
	    	break;
	    case "LIST_IMAGES_FROM_ADAPTER":
    		CommandListImages command12 = (CommandListImages)param;
	    	command12.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command12);
	    	break;
	    case "GET_ACTIVE_IMAGE_FROM_ADAPTER":
    		CommandGetActiveImage command13 = (CommandGetActiveImage)param;
	    	command13.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command13);
	    	break;
	    case "DELETE_IMAGE_FROM_ADAPTER":
    		CommandDeleteImage command14 = (CommandDeleteImage)param;
	    	command14.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command14);
	    	break;
	    case "GET_FIRMWARE_INFO_OF_ADAPTER":
    		CommandGetFirmwareInfo command15 = (CommandGetFirmwareInfo)param;
	    	command15.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command15);
	    	break;
	    case "ERASE_TARGET":
    		CommandEraseTarget command16 = (CommandEraseTarget)param;
	    	command16.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command16);
	    	break;
	    case "BLANK_CHECK_TARGET":
    		CommandBlankCheckTarget command17 = (CommandBlankCheckTarget)param;
	    	command17.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command17);
	    	break;
	    case "GET_ACTIVE_ENV_ID":
    		CommandGetEnvId command18 = (CommandGetEnvId)param;
	    	command18.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command18);
	    	break;
	    case "GET_ACTIVE_ENV_INFO":
    		CommandGetEnvInfo command19 = (CommandGetEnvInfo)param;
	    	command19.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command19);
	    	break;	    	
    	// An unmatched key ignores param and sends a bare PaCommandBase that holds only the
    	// looked-up commandId, so any fields the caller set on param are not sent.
    	default:
    		PaCommandBase command0 = new PaCommandBase();
	    	command0.commandId = defines.get(commandKey);
	    	retVal = convertCommandToString(command0);
    		break;
    	}
    	
        return retVal;
    }
    
    /**
     * Converts command object into json string of the command.
     *
     * @param command       command object to be converted to string
     * @return json string representation of the command
     */
    protected String convertCommandToString(PaCommandBase command) throws IOException
    {
    	return ow.writeValueAsString(command);
    }
    
    /**
     * Converts JSON-formated return string into Command object.
     *
     * @param commandKey    name of the command string containing the return string
     * @param commandStr    JSON-formated command string to be converted to Command object
     * @return CommandReturnBase object or other object extending CommandReturnBase
     */
	@Override
    public Object getReturnCommandFromString(String commandKey, String commandStr) throws IOException
    {
		CommandReturnBase c1;
		
		System.out.println("");
		try {
			// The key alone selects the class the JSON is read into; the content of commandStr
			// plays no part in that choice. Keys with no case here, such as endTransmission and
			// testCommand, are read as a plain CommandReturnBase.
			switch(commandKey)
			{
			case "TRANSFER_IMAGE_TO_ADAPTER":
						return or.readValue(commandStr, CommandTransferImageReturn.class);
			case "SET_ACTIVE_IMAGE_TO_ADAPTER":
						return or.readValue(commandStr, CommandSetActiveImageReturn.class);
			case "PROGRAM_TARGET":
						return or.readValue(commandStr, CommandProgramTargetReturn.class);
			case "VERIFY_TARGET":
						return or.readValue(commandStr, CommandVerifyTargetReturn.class);
			// LIST_ADAPTERS and GET_VERSION have reply types here but no case in
			// getCommandStringFromObject, so their outgoing command is the bare PaCommandBase from
			// its default branch.
			case "LIST_ADAPTERS":
						return or.readValue(commandStr, CommandListAdaptersReturn.class);
			case "RUN_PTG_UNINIT":
						return or.readValue(commandStr, CommandRunPtgUninitReturn.class);
			case "RUN_PTG_INIT":
						return or.readValue(commandStr, CommandRunPtgInitReturn.class);
			case "UPDATE_FIRMWARE":
						return or.readValue(commandStr, CommandUpdateFirmwareReturn.class);	
			case "GET_STATUS":
						return or.readValue(commandStr, CommandGetStatusReturn.class);
			case "GET_VERSION":
						return or.readValue(commandStr, CommandGetServiceVersionReturn.class);	
			case "READ_TARGET":
						return or.readValue(commandStr, CommandReadTargetReturn.class);
			case "LIST_IMAGES_FROM_ADAPTER":
						return or.readValue(commandStr, CommandListImagesReturn.class);
			case "GET_ACTIVE_IMAGE_FROM_ADAPTER":
						return or.readValue(commandStr, CommandGetActiveImageReturn.class);
			case "DELETE_IMAGE_FROM_ADAPTER":
						return or.readValue(commandStr, CommandDeleteImageReturn.class);
			case "GET_FIRMWARE_INFO_OF_ADAPTER":
						return or.readValue(commandStr, CommandGetFirmwareInfoReturn.class);	
			case "ERASE_TARGET":
						return or.readValue(commandStr, CommandEraseTargetReturn.class);
			case "BLANK_CHECK_TARGET":
						return or.readValue(commandStr, CommandBlankCheckTargetReturn.class);
			case "GET_ACTIVE_ENV_ID":
						return or.readValue(commandStr, CommandGetEnvIdReturn.class);
			case "GET_ACTIVE_ENV_INFO":
						return or.readValue(commandStr, CommandGetEnvInfoReturn.class);		
			default:
						// Any unlisted key is parsed as the common base type, so a caller casting
						// the result to a more specific return class fails for such keys.
						return c1 = or.readValue(commandStr, CommandReturnBase.class);
			}
		} catch (IOException iOEx) {
			// A parse failure is rethrown as a new IOException whose message is the raw text
			// received, so the caller sees the input that could not be read rather than the
			// parser's own message.
			throw new IOException(commandStr);
		}
    }
}
