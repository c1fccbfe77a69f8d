package com.microchip.mplab.mdbcore.pm5.controller;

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
import com.microchip.mplab.mdbcore.pa.controller.MessageOutput;
import com.microchip.mplab.mdbcore.pm5.OperationHandlers.Pm5FirmwareUpdateHandler;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.service.Pm5ServiceException;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandGetStatus;
import com.microchip.mplab.mdbcore.pm5.service.commands.Pm5CommandUpdateFirmware;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5GetStatusReturn;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Versions;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import org.openide.util.Exceptions;

/**
 * Implements the RI4 RI4ConnectInterface interface. This provides the startup
 * (connect with pm5) and final disconnect operations (disconnect from pm5) for
 * both PM5 and PA tool packs
 *
 */
public class Pm5RI4ConnectInterfaceProvider extends Pm5ControllerBase implements RI4ConnectInterface {

    /**
     * The reference returned by connect is passed back in on reconnect and later used to
     * disconnect.
     */
    protected int sComRefNum = 0;
    protected Pm5Versions pm5Versions = null;

    /**
     * @param pCom the service interface
     * @param sNum serial number of the unit
     * @param ipa the PM5 address if PM5 is accessed over network
     * @param msgs class for printing messages
     * @param data controller data info
     * @param serviceQueries provider of high level service queries
     */
    public Pm5RI4ConnectInterfaceProvider(ServiceCom pCom, String sNum, String ipa,
            MessageOutput msgs, Pm5ControllerData data, ServiceQueries serviceQueries) {
        super(pCom, sNum, ipa, msgs, data, serviceQueries);
    }

    /**
     * start the communication with the PM5 or the PA to connect to either the
     * PM5 or the selected PA (based on the tool type the user has selected)
     *
     * @param Com
     * @return
     * @throws RI4ControllerException
     */
    public boolean EstablishCommunincations(RI4ComInterface Com) throws RI4ControllerException {
        try {
            // Establish socket connection
            sComRefNum = serviceCom.connect("", 0, sComRefNum);

            // Firmware versions must be read before EnterFirmwareUpgradeMode, which dereferences
            // pm5Versions.
            getServiceVersion();

            if (cData.getToolType().equals(Pm5ToolBase.toolType.pm5)) {
                List<String> units = getAttachedSerialNums();
                // This test is true whenever ipaddress is non-null, so the serial number is then
                // replaced by the first listed unit; a null ipaddress throws in contains, and an
                // empty list throws on get(0).
                if (!ipaddress.contains("null") || ipaddress != null) {
                    serialNum = units.get(0);
                }
                Optional<String> selectedUnit = units.stream().filter(p -> p.equals(serialNum)).findFirst();
                if (!selectedUnit.isPresent()) {
                    // Reached only when the serial number is not among the listed units.
                    throw new RI4ControllerException(null, String.format(msgBundle.getString("CANT_FIND_ADAPTER"), serialNum));
                }
            }
            return true;
        } catch (Pm5ServiceException ex) {
            throw new RI4ControllerException(null, ex.getErrorMessage());
        }
    }

    public String getSelectedPaSerialNum() {
        return selectedPaSerialNum;
    }

    public void disconnect() throws Pm5ServiceException {

        serviceCom.disconnect(sComRefNum);
    }

    /**
     * Authenticate the unit before attempting to do anything with it.
     *
     * @throws RI4ControllerException
     */
    protected void authenticateUnit() throws RI4ControllerException {
        try {
            messages.displayMessage(msgBundle.getString("AUTHENTICATING"), false);
            sQueries.getAuthentication(serialNum);
        } catch (ServiceQueryException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getErrorMessage());
        }
    }

    /**
     * read the firmware versions of the unit
     *
     * @throws RI4ControllerException
     */
    protected void getServiceVersion() throws RI4ControllerException {
        try {
            // The literal string "null" as a serial number causes a unit listing first; its result
            // is discarded.
            if (serialNum.equalsIgnoreCase("null")) {
                sQueries.listUnits(ipaddress);
            }
            pm5Versions = sQueries.getFirmwareInfo(serialNum);
        } catch (ServiceQueryException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getErrorMessage());
        }
    }

    /**
     * get the serial numbers of every attached unit
     *
     * @return
     * @throws RI4ControllerException
     */
    protected List<String> getAttachedSerialNums() throws RI4ControllerException {
        try {
            return sQueries.listUnits(ipaddress);
        } catch (ServiceQueryException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getErrorMessage());
        }
    }

    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        return null;
    }

    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
        return null;
    }

    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
        return null;
    }

    public void SetPowerInfo(PowerInfo Power) throws RI4ControllerException {

    }

    public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException {

    }

    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void SetLEDBrightness(int Level) throws RI4ControllerException {

    }

    public void SendFirmareDownload(FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException {

    }

    /**
     * Switches to the selected toolpack, updating the firmware if the unit
     * does not have it.
     *
     * @throws RI4ControllerException
     */
    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException {

        // Only when the requested toolpack differs from the unit's does the unit switch packs or
        // update firmware.
        if (!cData.getToolpackVersion().equals(pm5Versions.toolpack.pm5_tool_pack)) {
            try {
                // retrieve toolpack list to see if it's available
                List<String> tpVersions = sQueries.getToolPackList(serialNum);
                // When the unit does not hold the requested pack, the firmware is updated, which
                // always ends in the shutdown exception.
                if (tpVersions.stream().noneMatch((s) -> (s.equals(cData.getToolpackVersion())))) {
                    updateFirmware();
                }
                else {
                    sQueries.switchToolpack(serialNum, cData.getToolpackVersion());
                }
            } catch (ServiceQueryException ex) {
                throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getErrorMessage());
            }
        }

        printToolPackVersion();

        /**
         * todo: this step will have to be repeated when toolpacks are switched
         * this is also user-driven. how do we want to handle that?
         */
        if (cData.getToolType().equals(Pm5ToolBase.toolType.pm5)) {
            // Only the PM5 tool selects a program adapter here; for PA tools the serial number is
            // set from outside.
            getProgramAdapter();
        }
    }

    protected void printToolPackVersion() {

        String toolPackVersion = cData.getToolpackVersion();
        // The user-selected note is added only for a non-null version that the user picked
        // explicitly.
        if (cData.isSpecificToolPack() && toolPackVersion != null) {
            toolPackVersion += " " + msgBundle.getString("USER_SELECTED_PACK");
        }
        messages.displayMessage(msgBundle.getString("TOOL_PACK_INFO") + " " + toolPackVersion, false);

    }

    /**
     * If firmware update is required, download the firmware files
     *
     * @throws RI4ControllerException
     */
    protected void updateFirmware() throws RI4ControllerException {
        String firmwareZipPath = "";

        try {
            String commandKey = "UPDATE_FIRMWARE";

            Pm5FirmwareUpdateHandler fuHandler = new Pm5FirmwareUpdateHandler(msgBundle, messages);

            Pm5CommandUpdateFirmware updateFw = new Pm5CommandUpdateFirmware();

            firmwareZipPath = fuHandler.createUpdateZip(cData.getEnvData().getPm5FirmwareFilesFolder(), pm5Versions);

            // include the firmware zip file and the unit address or serial number in the command
            updateFw.firmware_location = firmwareZipPath;

            // A network unit is addressed by IPv4 host address, and a local unit by serial number,
            // never both.
            InetSocketAddress socketAddr = cData.getSocketAddress();
            if (socketAddr != null) {
                updateFw.ipv4_address = socketAddr.getAddress().getHostAddress();
            } else {
                updateFw.pm5_serial_number = serialNum;
            }

            sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, updateFw));
            // because this command can take a long time to complete, poll it with getStatus calls until it is done
            getCommandStatus(100, 0);
            // the PM5 shuts down after the update
            throw new RI4ControllerException(RI4EnumExceptions.TODO, msgBundle.getString("PM5_SHUTDOWM") );

        } catch (Exception ex) {
            if (ex instanceof RI4ControllerException) {
                RI4EnumExceptions reason = ((RI4ControllerException) ex).getReason();
                String message = ((RI4ControllerException) ex).getLocalizedMessage();
                // The shutdown exception is rethrown with its text unchanged so the exception
                // handler can recognise it; any other failure is wrapped with its own message.
                if (reason == RI4EnumExceptions.TODO && msgBundle.getString("PM5_SHUTDOWM").equals(message)) {
                    throw new RI4ControllerException(RI4EnumExceptions.TODO, message);
                }
            }
            throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getLocalizedMessage());
        } finally {
            // delete the temporary firmware zip file
            if (!firmwareZipPath.isEmpty()) {
                try {
                    messages.displayMessage(msgBundle.getString("DELETE_TEMP_ZIP") + " " + firmwareZipPath + "\n", false);
                    Files.delete(Paths.get(firmwareZipPath));

                } catch (IOException ex) {
                    // delete failure should not be a reason to kill the update
                }
            }
        }
    }

    /**
     * Poll the PM5 status until it reports "none" or "done"
     *
     * @param pollInterval how often to resend the command to get the status
     * @param postOpPause how long to pause after the operation is fully
     * completed
     * @throws RI4ControllerException
     */
    protected void getCommandStatus(int pollInterval, long postOpPause) throws RI4ControllerException {
        String commandKey = "GET_STATUS";
        try {
            Pm5CommandGetStatus gs = new Pm5CommandGetStatus();

            InetSocketAddress socketAddr = cData.getSocketAddress();
            if (socketAddr != null) {
                gs.ipv4_address = socketAddr.getAddress().getHostAddress();
            } else {
                gs.pm5_serial_number = serialNum;
            }

            // Set but never read.
            boolean firstTime = true;
            // There is no timeout: the loop ends only on "none", "done" or an exception.
            for (;;) {
                Pm5GetStatusReturn retCmd = (Pm5GetStatusReturn) sendCommandString(commandKey, cBuilder.getCommandStringFromObject(commandKey, gs));
                if (retCmd.message.equals("none")) {
                    break;
                }
                if (retCmd.message.equals("done")) {
                    messages.displayMessage("\n", false);
                    if (retCmd.error.message != null && !retCmd.error.message.isEmpty()) {
                        // A non-empty error message on "done" fails the operation, and the
                        // post-operation pause is then skipped.
                        throw new RI4ControllerException(RI4EnumExceptions.TODO, retCmd.error.message);
                    } else if (postOpPause > 0) {
                        try {
                            Thread.sleep(postOpPause);
                        } catch (java.lang.InterruptedException ex) {

                        }
                    }
                    break;
                } else if (retCmd.message.equals("working")) {
                    // still busy, nothing to show
                } else if (retCmd.message.contains("%")) {
                    // Progress text containing "%" is rewritten on one line through backspace and
                    // carriage return.
                    messages.displayMessageDirect("\b");
                    messages.displayMessageDirect(retCmd.message + "\r");
                } else {
                    messages.displayMessage("\n" + retCmd.message, false);
                }

                firstTime = false;

                try {
                    Thread.sleep(pollInterval);
                } catch (java.lang.InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        } catch (IOException ex) {
        }
    }

    public byte[] HandleConfig() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int RunSelfTest() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void Disconnect(RI4ComInterface Com) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Select the first adapter attached to the PM5.
     *
     * @throws RI4ControllerException if no adapter is attached
     */
    public void getProgramAdapter() throws RI4ControllerException {
        String commandKey = "LIST_ADAPTERS";
        try {
            // Queries sub units of the PM5 serial number; the first one listed is always chosen.
            List<String> adapters = sQueries.listSubUnits(serialNum);
            if (adapters.isEmpty()) {
                throw new RI4ControllerException(null, msgBundle.getString("NO_ADAPTERS_CONNECTED_TO_PM5"));
            }
            selectedPaSerialNum = adapters.get(0);
        } catch (ServiceQueryException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getErrorMessage());
        }
    }

}
