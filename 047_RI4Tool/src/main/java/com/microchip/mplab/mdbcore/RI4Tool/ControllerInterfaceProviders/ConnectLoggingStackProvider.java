/*
 * Wraps the next connect-level provider in the controller stack and logs calls through LogAssist.
 * For most methods it logs the method name and arguments, forwards the call, then logs the result,
 * or "none" for void methods. A call is forwarded only once setNextLevelProvider has linked a next
 * level; until then calls are still logged, but they reach nothing, and getters return null, false
 * or 0. The configuration and secure JTAG calls are forwarded without any logging. Every log entry
 * uses one prefix built from the device name, and the same sendToOutput flag.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

import java.util.ArrayList;

public class ConnectLoggingStackProvider implements RI4ConnectInterface, ControllerStackProvider {

    /**
     * Set together with connectNextLevel by setNextLevelProvider, so connectNextLevel is always
     * this same object seen through the connect interface, or null.
     */
    private ControllerStackProvider nextLevel;
    /**
     * Every forwarding method tests this for null, so an unlinked provider logs calls but reaches
     * no device.
     */
    RI4ConnectInterface connectNextLevel;
    LogAssist logAssist;
    protected final String connectLogPrefix = "GEN4_CONNECT_INT_LOG";
    /**
     * Instance initializers run before the constructor body, so this already holds
     * "GEN4_TO_CONTROLLER_LOG:GEN4_CONNECT_INT_LOG" when the constructor appends to it.
     */
    protected String logPrefix = "GEN4_TO_CONTROLLER_LOG:" + connectLogPrefix;
    /**
     * Passed unchanged to every LogAssist call; what it does is decided inside LogAssist.
     */
    protected boolean sendToOutput = false;

    public ConnectLoggingStackProvider(LogAssist la, boolean output, String devName) {
        logAssist = la;
        sendToOutput = output;
        // With devName "dev1" the prefix becomes
        // "GEN4_TO_CONTROLLER_LOG:GEN4_CONNECT_INT_LOG_dev1"; a null devName appends the text
        // "null".
        logPrefix += "_" + devName; // append device name
    }

    @Override
    public boolean EstablishCommunincations(RI4ComInterface Com) throws RI4ControllerException {
        // Boxed so that the post log can show null when no next level is linked, which a primitive
        // false could not tell apart.
        Boolean retVal = null;
        ArrayList<Object> params = new ArrayList<>();
        // Only the string form of the com interface goes into the log, not the object itself.
        params.add(Com.toString());
        logAssist.preMethodLog(logPrefix, "EstablishCommunincations", params, sendToOutput);
        if (connectNextLevel != null) {
            retVal = connectNextLevel.EstablishCommunincations(Com);
        }
        // If the next level throws, this post log is skipped and the exception reaches the caller;
        // the same holds for every forwarding method below.
        logAssist.postMethodLog(logPrefix, "EstablishCommunincations", retVal, sendToOutput);
        // A null result from an unlinked provider becomes false instead of failing on unboxing.
        return retVal != null && retVal;
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        FirmwareInfo fi = null;
        // Methods without arguments pass null to the log instead of an empty list.
        logAssist.preMethodLog(logPrefix, "GetFirmwareInfo", null, sendToOutput);
        if (connectNextLevel != null) {
            fi = connectNextLevel.GetFirmwareInfo();
        }
        // When no next level is linked, null is logged as the result and returned.
        logAssist.postMethodLog(logPrefix, "GetFirmwareInfo", fi, sendToOutput);
        return fi;
    }

    @Override
    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
        VoltagesInfo vi = null;
        logAssist.preMethodLog(logPrefix, "GetVoltageInfo", null, sendToOutput);
        if (connectNextLevel != null) {
            vi = connectNextLevel.GetVoltageInfo();
        }
        logAssist.postMethodLog(logPrefix, "GetVoltageInfo", vi, sendToOutput);
        return vi;
    }

    @Override
    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
        TargetIDInfo id = null;
        logAssist.preMethodLog(logPrefix, "GetTargetIDInfo", null, sendToOutput);
        if (connectNextLevel != null) {
            id = connectNextLevel.GetTargetIDInfo();
        }
        logAssist.postMethodLog(logPrefix, "GetTargetIDInfo", id, sendToOutput);
        return id;
    }

    @Override
    public void SetPowerInfo(PowerInfo Power) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<>();
        params.add(Power);
        logAssist.preMethodLog(logPrefix, "SetPowerInfo", params, sendToOutput);
        if (connectNextLevel != null) {
            connectNextLevel.SetPowerInfo(Power);
        }
        // Void methods log the literal "none" as their result.
        logAssist.postMethodLog(logPrefix, "SetPowerInfo", "none", sendToOutput);
    }

    @Override
    public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<>();
        params.add(Tool);
        logAssist.preMethodLog(logPrefix, "SetToolInfo", params, sendToOutput);
        if (connectNextLevel != null) {
            connectNextLevel.SetToolInfo(Tool);
        }
        logAssist.postMethodLog(logPrefix, "SetToolInfo", "none", sendToOutput);
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<>();
        params.add(info);
        logAssist.preMethodLog(logPrefix, "SetUpdateFirmwareInfo", params, sendToOutput);
        if (connectNextLevel != null) {
            connectNextLevel.SetUpdateFirmwareInfo(info);
        }
        logAssist.postMethodLog(logPrefix, "SetUpdateFirmwareInfo", "none", sendToOutput);
    }

    @Override
    public void SetLEDBrightness(int Level) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<>();
        params.add(Level);
        logAssist.preMethodLog(logPrefix, "SetLEDBrightness", params, sendToOutput);
        if (connectNextLevel != null) {
            connectNextLevel.SetLEDBrightness(Level);
        }
        logAssist.postMethodLog(logPrefix, "SetLEDBrightness", "none", sendToOutput);
    }

    @Override
    public void SendFirmareDownload(FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<>();
        // The firmware buffer is not added, so only the update type and start address appear in
        // the log.
        params.add(Type);
        params.add(StartAddr);
        logAssist.preMethodLog(logPrefix, "SendFirmareDownload", params, sendToOutput);
        if (connectNextLevel != null) {
            connectNextLevel.SendFirmareDownload(Type, StartAddr, Buf);
        }
        logAssist.postMethodLog(logPrefix, "SendFirmareDownload", "none", sendToOutput);
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
        logAssist.preMethodLog(logPrefix, "EnterFirmwareUpgradeMode", null, sendToOutput);
        if (connectNextLevel != null) {
            connectNextLevel.EnterFirmwareUpgradeMode();
        }
        logAssist.postMethodLog(logPrefix, "EnterFirmwareUpgradeMode", "none", sendToOutput);
    }

    @Override
    public byte[] HandleConfig() throws RI4ControllerException {
        // Forwarded with no log entries, unlike the methods above; returns null when unlinked.
        byte[] retVal = null;
        if (connectNextLevel != null) {
            retVal = connectNextLevel.HandleConfig();
        }
        return retVal;
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException {
        // Stays 0, and is logged and returned as 0, when no next level is linked.
        int retVal = 0;
        logAssist.preMethodLog(logPrefix, "RunSelfTest", null, sendToOutput);
        if (connectNextLevel != null) {
            retVal = connectNextLevel.RunSelfTest();
        }
        logAssist.postMethodLog(logPrefix, "RunSelfTest", retVal, sendToOutput);
        return retVal;
    }

    @Override
    public void Disconnect(RI4ComInterface Com) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<>();
        // A null com interface is allowed here; it leaves the parameter list empty rather than
        // calling toString on null.
        if (Com != null) {
            params.add(Com.toString());
        }
        logAssist.preMethodLog(logPrefix, "Disconnect", params, sendToOutput);
        if (connectNextLevel != null) {
            connectNextLevel.Disconnect(Com);
        }
        logAssist.postMethodLog(logPrefix, "Disconnect", "none", sendToOutput);
    }

    @Override
    public void selectCore(String name) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<>();
        // A null core name is still forwarded, but it is left out of the logged parameters.
        if (name != null) {
            params.add(name);
        }
        logAssist.preMethodLog(logPrefix, "selectCore", params, sendToOutput);
        if (connectNextLevel != null) {
            connectNextLevel.selectCore(name);
        }
        logAssist.postMethodLog(logPrefix, "selectCore", "none", sendToOutput);
    }

    /**
     * The secure JTAG methods from here on are forwarded without logging; when unlinked they
     * return 0 or null, and SecuredJtagHostResponse does nothing.
     */
    @Override
    public long GetSecureJtagId() throws RI4ControllerException {
        long retVal = 0;
        if (connectNextLevel != null) {
            retVal = connectNextLevel.GetSecureJtagId();
        }
        return retVal;
    }

    @Override
    public byte[] GetSecureJtagUuid() throws RI4ControllerException {
        byte[] retVal = null;
        if (connectNextLevel != null) {
            retVal = connectNextLevel.GetSecureJtagUuid();
        }
        return retVal;
    }

    @Override
    public byte[] GetSecureJtagNounce() throws RI4ControllerException {
        byte[] retVal = null;
        if (connectNextLevel != null) {
            retVal = connectNextLevel.GetSecureJtagNounce();
        }
        return retVal;
    }

    @Override
    public void SecuredJtagHostResponse(byte[] HostResponde) throws RI4ControllerException {
        if (connectNextLevel != null) {
            connectNextLevel.SecuredJtagHostResponse(HostResponde);
        }
    }

    /**
     * Passing null unlinks this level: the cast of null succeeds, so both fields become null and
     * later calls are only logged.
     */
    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
        //we are requiring that an lower neighbor of us provides a RI4ConnectInterface
        if (nextLevel == null || nextLevel instanceof RI4ConnectInterface) {
            
            connectNextLevel = (RI4ConnectInterface) nextLevel;
            this.nextLevel = nextLevel;
        } else {
            // A provider without the connect interface is rejected before either field changes, so
            // the previous link stays in place.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public ControllerStackProvider getCurrentLevelProvider() {
        // Returns this logging wrapper itself, not the next level.
        return this;
    }
}
