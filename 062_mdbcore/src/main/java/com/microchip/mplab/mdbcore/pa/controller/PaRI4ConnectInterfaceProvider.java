/*
 * PA connect provider whose real work is a firmware update followed by a check that the adapter is
 * still attached. EnterFirmwareUpgradeMode sends UPDATE_FIRMWARE, which polls GET_STATUS until the
 * service reports done or none, then confirms the serial number appears among the attached units
 * and prints the service and tool pack versions. The informational getters return null and several
 * setters are empty overrides, while HandleConfig, RunSelfTest, Disconnect and
 * SetUpdateFirmwareInfo throw UnsupportedOperationException.
 */
package com.microchip.mplab.mdbcore.pa.controller;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetServiceVersion;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetServiceVersionReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetStatus;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandGetStatusReturn;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandUpdateFirmware;
import com.microchip.mplab.mdbcore.pa.service.commands.CommandUpdateFirmwareReturn;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5RI4ConnectInterfaceProvider;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.openide.util.Exceptions;

/**
 *
 * Handle Pa connection responsibilities
 */
public class PaRI4ConnectInterfaceProvider extends Pm5RI4ConnectInterfaceProvider {
    /**
     * Milliseconds to wait after the firmware update reports done, handed to getCommandStatus as
     * postOpPause.
     */
    private final long postFWUpdatePause = 4000;

    public PaRI4ConnectInterfaceProvider(ServiceCom paCom, String sNum, String ipa, MessageOutput msgs, Pm5ControllerData data, ServiceQueries serviceQueries) {
        super(paCom, sNum, ipa, msgs, data, serviceQueries);
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        // Reports no firmware information; callers receive null.
        return null;
    }

    @Override
    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
        return null;
    }

    @Override
    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
        return null;
    }

    /**
     * Power settings are accepted and ignored.
     */
    @Override
    public void SetPowerInfo(PowerInfo Power) throws RI4ControllerException {
    }

    @Override
    public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException {
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void SetLEDBrightness(int Level) throws RI4ControllerException {
    }

    /**
     * Firmware download requests are ignored; firmware is sent through updateFirmware instead.
     */
    @Override
    public void SendFirmareDownload(RI4ConnectInterface.FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
        // The update runs first, and getCommandStatus returns only after the service reports done
        // or none, so the attached-unit lookup below runs only once polling has ended.
        updateFirmware();

        List<String> units = getAttachedSerialNums();
        // Exact, case-sensitive match against this provider's serial number; no match throws
        // CANT_FIND_ADAPTER with the serial number filled in.
        Optional<String> match = units.stream().filter(p -> p.equals(serialNum)).findFirst();
        if (!match.isPresent())
            throw new RI4ControllerException(null, String.format(msgBundle.getString("CANT_FIND_ADAPTER"), serialNum));

        getServiceVersion();
        printToolPackVersion();
    }

    @Override
    protected void updateFirmware() throws RI4ControllerException {
        CommandUpdateFirmware uf;
        String commandKey = "UPDATE_FIRMWARE";
        try {
            uf = new CommandUpdateFirmware();
            uf.serialNumber = serialNum;
            uf.toolpackPath = cData.getPacksPath(true);
            // The firmware path is the packs path from cData with "/firmware" appended, e.g. a
            // packs path of "/packs" gives "/packs/firmware".
            uf.toolpackPath += "/firmware";
            CommandUpdateFirmwareReturn retCmd = (CommandUpdateFirmwareReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, uf));
            String returnId = retCmd.request.commandId;
            String commandId = defines.get(commandKey);
            if (!returnId.equals(defines.get(commandKey))) {
                commandKey = "INVALID_COMMAND_RESPONSE";
                throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, String.format(msgBundle.getString(commandKey), commandId, returnId));
            }

            // A "failed" status on the immediate reply stops the update before any polling, with
            // the service's message as the error text.
            if (retCmd.status.equals("failed")) {
                throw new RI4ControllerException(RI4EnumExceptions.TODO, retCmd.message);
            }

            // Polls every 100 ms and, once done, waits postFWUpdatePause (4000 ms) before
            // returning.
            getCommandStatus(100, postFWUpdatePause);
        } catch (IOException ioEx) {
            throw this.getCreateCmdStrFailMsg(commandKey);
        }
    }
    
    @Override
    protected void getServiceVersion() throws RI4ControllerException {
        CommandGetServiceVersion gsv;
        CommandGetServiceVersionReturn retCmd;
        String commandKey = "GET_VERSION";
        try {
            gsv = new CommandGetServiceVersion();
            // Unlike the other commands, this reply's command id is not checked; its message is
            // printed as the version after the PACMD_VERSION text, followed by a newline.
            retCmd = (CommandGetServiceVersionReturn)sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, gsv));
            messages.displayMessageDirect(msgBundle.getString("PACMD_VERSION") + retCmd.message + "\n");
        } catch (IOException ioEx) {
            throw this.getCreateCmdStrFailMsg(commandKey);
        }
    }
    
    @Override
    protected void getCommandStatus(int pollInterval, long postOpPause) throws RI4ControllerException {
        CommandGetStatus gs;
        CommandGetStatusReturn retCmd;
        String commandKey = "GET_STATUS";
            try {
                gs = new CommandGetStatus();
                gs.serialNumber = serialNum;
                boolean firstTime = true;
                do {
                    // Each pass rebuilds and resends the same GET_STATUS request for this serial
                    // number.
                    retCmd = (CommandGetStatusReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, gs));
                    String returnId = retCmd.request.commandId;
                    String commandId = defines.get(commandKey);
                    if (!returnId.equals(defines.get(commandKey))) {
                        commandKey = "INVALID_COMMAND_RESPONSE";
                        throw new RI4ControllerException(RI4EnumExceptions.CustomComDefined, String.format(msgBundle.getString(commandKey), commandId, returnId));
                    }

                    // The error text joins the top-level message and the nested error message with
                    // one space.
                    if (retCmd.status.equals("failed"))
                        throw new RI4ControllerException(RI4EnumExceptions.TODO, retCmd.message + " " + retCmd.error.message);

                    // "none" ends polling with no output and no pause.
                    if (retCmd.message.equals("none"))
                        break;

                    // "done" ends the line of progress output, throws if the nested error carries
                    // any text, and otherwise sleeps postOpPause ms; an interrupted sleep also
                    // just ends the loop.
                    if (retCmd.message.equals("done")) {
                        messages.displayMessage("\n", false);
                        if (retCmd.error.message != null && !retCmd.error.message.isEmpty()) {
                            throw new RI4ControllerException(RI4EnumExceptions.TODO, retCmd.error.message);
                        }

                        if (postOpPause > 0) {
                            try {
                                Thread.sleep(postOpPause);
                            } catch (InterruptedException ex) {
                                break;
                            }
                        }
                        break;
                    }

                    // progress messages containing "%" overwrite the current line
                    if (!retCmd.message.equals("working")) {
                        if (retCmd.message.contains("%")) {
                            messages.displayMessageDirect("\b");
                            messages.displayMessageDirect(retCmd.message + "\r");
                        }
                        else
                            messages.displayMessage("\n" + retCmd.message, false);
                    }

                    firstTime = false;
                    try {
                        // An interrupted poll sleep is printed as a stack trace and polling
                        // continues.
                        Thread.sleep(pollInterval);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                } while (true);
            } catch (IOException ioEx) {
                throw this.getCreateCmdStrFailMsg(commandKey);
            }
    }
    
    /**
     * No authentication step is performed for this adapter.
     */
    @Override
    protected void authenticateUnit() throws RI4ControllerException {
    }

    @Override
    public byte[] HandleConfig() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void Disconnect(RI4ComInterface Com) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }    
}
