/*
 * Holds the state and helpers shared by PM5 and PA controllers: the constructor picks a message
 * bundle by tool type and builds a command builder from the tool type and the defines map.
 * sendCommandString sends a command string through the service, has the builder turn the reply
 * into a result object for the command key, and then passes that result to
 * validateCommandResponse, which rejects null or failed results. Service and I/O errors are
 * rewrapped as RI4ControllerException with localized text, so callers see a single exception type.
 * cleanup is an empty hook that subclasses may override.
 */
package com.microchip.mplab.mdbcore.pm5.controller;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.mdbcore.pa.controller.MessageOutput;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.service.CommandBuilder;
import com.microchip.mplab.mdbcore.pm5.service.CommandBuilderFactory;
import com.microchip.mplab.mdbcore.pm5.service.Pm5ServiceException;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.commands.CommandResult;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;

import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;

/**
 * Base controller class containing common variables and functions needed by all
 * controllers
 *
 */
public class Pm5ControllerBase {
    /**
     * Converts between command keys, command objects and their string forms; it is created once in
     * the constructor and shared by every command sent.
     */
    protected CommandBuilder cBuilder;
    protected ResourceBundle msgBundle;
    protected ServiceCom serviceCom;
    protected String serialNum = "";
    protected String ipaddress = "";
    protected MessageOutput messages;
    protected Pm5ControllerData cData;
    protected Map<String, String> defines;
    /**
     * Stays null until setSelectedPaSerialNum is called.
     */
    protected String selectedPaSerialNum;
    protected ServiceQueries sQueries;

    /**
     * @param pCom the service interface
     * @param sNum serial number of the unit
     * @param ipa the PM5 address if PM5 is accessed over network
     * @param msgs class for printing messages
     * @param data controller data info
     * @param serviceQueries provider of high level service queries
     */
    public Pm5ControllerBase(ServiceCom pCom, String sNum, String ipa, MessageOutput msgs,
            Pm5ControllerData data, ServiceQueries serviceQueries) {

        // Tool type pa uses the PA bundle; any other tool type falls through to the PM5 bundle.
        if (data.getToolType().equals(Pm5ToolBase.toolType.pa)) {
            msgBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/pa/controller/bundle");
        } else {
            msgBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/pm5/controller/bundle");
        }
        serviceCom = pCom;
        serialNum = sNum;
        messages = msgs;
        ipaddress = ipa;
        cData = data;
        // The builder receives the same defines map that is kept in the defines field.
        cBuilder = CommandBuilderFactory.getCommandBuilder(data.getToolType(), data.getDefinesMap());
        defines = data.getDefinesMap();
        sQueries = serviceQueries;
    }

    /**
     * Cleans up controller resources; does nothing by default.
     */
    public void cleanup() {

    }

    public void setSelectedPaSerialNum(String serialNum) {
        selectedPaSerialNum = serialNum;
    }

    /**
     * Message is FAILED_SENDING_COMMAND formatted with the command, plus a space and
     * FAILED_CREATING_COMMAND; the exception is returned for the caller to throw.
     */
    protected RI4ControllerException getCreateCmdStrFailMsg(String command) {
        String msg = String.format(msgBundle.getString("FAILED_SENDING_COMMAND"), command);
        msg += " " + msgBundle.getString("FAILED_CREATING_COMMAND");
        return new RI4ControllerException(RI4EnumExceptions.CustomComDefined, msg);
    }

    protected Object sendCommandString(String commandKey, String commandStr) throws RI4ControllerException {
        Object retCmd = null;

        try {
            // The reply string is parsed into a result object for commandKey and validated before
            // it is returned, so callers only receive results that passed validation.
            retCmd = cBuilder.getReturnCommandFromString(commandKey, serviceCom.sendAndReceiveData(commandStr, 0));
            validateCommandResponse(commandKey, retCmd);
            return retCmd;
        } catch (Pm5ServiceException ex) {
            // Service errors keep their own localized text.
            String error = ex.getLocalizedMessage();
            throw new RI4ControllerException(RI4EnumExceptions.TODO, error);

        } catch (IOException ioEx) {
            // COMMAND_PROTOCOL_ERROR is formatted with the command key first and then the I/O
            // error text.
            String msg = String.format(msgBundle.getString("COMMAND_PROTOCOL_ERROR"), commandKey, ioEx.getLocalizedMessage());
            throw new RI4ControllerException(RI4EnumExceptions.TODO, msg);
        }
    }

    /**
     * perform verification on the command response and throw exceptions on
     * failures
     *
     * @param sentCommandKey
     * @param response
     * @throws RI4ControllerException
     */
    protected void validateCommandResponse(String sentCommandKey, Object response) throws RI4ControllerException {
        // A null parse result means the builder did not recognize the key, so it is reported as an
        // unknown command key.
        if (response == null) {
            String message = String.format(msgBundle.getString("UNKNOWN_COMMAND_KEY"), sentCommandKey);
            throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, message);
        }

        // The response must be a CommandResult or this cast throws; the message is read first so
        // that it becomes the exception text on failure.
        String message = ((CommandResult) response).getResultMessage();

        if (((CommandResult) response).getFailed()) {
            throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, message);
        }
    }
}
