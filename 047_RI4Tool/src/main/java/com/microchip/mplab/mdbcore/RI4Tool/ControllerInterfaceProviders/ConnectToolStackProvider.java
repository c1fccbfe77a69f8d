/*
 * Joins a fixed RI4ConnectInterface, given at construction, with an optional next level in the
 * controller stack. Each call goes first to the wrapped interface and then, if a next level is
 * linked, to that level with the same arguments. For calls that return a value, the next level's
 * result replaces the wrapped result, so the wrapped result is returned only while no next level
 * is linked. An exception from the wrapped interface stops the call before the next level is
 * reached.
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

public class ConnectToolStackProvider implements RI4ConnectInterface, ControllerStackProvider {

    private ControllerStackProvider nextLevel;
    /**
     * Every method calls this first without a null test, so it must be non-null before any call.
     */
    private RI4ConnectInterface connect;
    /**
     * Null until setNextLevelProvider links a level; each method tests it before forwarding.
     */
    private RI4ConnectInterface connectNextLevel = null;

    public ConnectToolStackProvider(RI4ConnectInterface connect) {
        this.connect = connect;
    }

    @Override
    public boolean EstablishCommunincations(RI4ComInterface Com) throws RI4ControllerException {
        // The wrapped call runs even when its result will be overwritten, so its effect on the
        // tool still happens. Example: if the wrapped interface returns true and the next level
        // returns false, false is returned.
        boolean retVal = connect.EstablishCommunincations(Com);
        if (connectNextLevel != null) {
            retVal = connectNextLevel.EstablishCommunincations(Com);
        }
        return retVal;
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        FirmwareInfo retVal = connect.GetFirmwareInfo();
        if (connectNextLevel != null) {
            retVal = connectNextLevel.GetFirmwareInfo();
        }
        return retVal;
    }

    @Override
    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
        VoltagesInfo retVal = connect.GetVoltageInfo();
        if (connectNextLevel != null) {
            retVal = connectNextLevel.GetVoltageInfo();
        }
        return retVal;
    }

    @Override
    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
        TargetIDInfo retVal = connect.GetTargetIDInfo();
        if (connectNextLevel != null) {
            retVal = connectNextLevel.GetTargetIDInfo();
        }
        return retVal;
    }

    @Override
    public void SetPowerInfo(PowerInfo Power) throws RI4ControllerException {
        // Setters act on both levels in a fixed order: the wrapped interface first, then the next
        // level.
        connect.SetPowerInfo(Power);
        if (connectNextLevel != null) {
            connectNextLevel.SetPowerInfo(Power);
        }
    }

    @Override
    public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException {
        connect.SetToolInfo(Tool);
        if (connectNextLevel != null) {
            connectNextLevel.SetToolInfo(Tool);
        }
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {
        connect.SetUpdateFirmwareInfo(info);
        if (connectNextLevel != null) {
            connectNextLevel.SetUpdateFirmwareInfo(info);
        }
    }

    @Override
    public void SetLEDBrightness(int Level) throws RI4ControllerException {
        connect.SetLEDBrightness(Level);
        if (connectNextLevel != null) {
            connectNextLevel.SetLEDBrightness(Level);
        }
    }

    @Override
    public void SendFirmareDownload(FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        connect.SendFirmareDownload(Type, StartAddr, Buf);
        if (connectNextLevel != null) {
            connectNextLevel.SendFirmareDownload(Type, StartAddr, Buf);
        }
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
        connect.EnterFirmwareUpgradeMode();
        if (connectNextLevel != null) {
            connectNextLevel.EnterFirmwareUpgradeMode();
        }
    }

    @Override
    public byte[] HandleConfig() throws RI4ControllerException {
        byte[] retVal = connect.HandleConfig();
        if (connectNextLevel != null) {
            retVal = connectNextLevel.HandleConfig();
        }
        return retVal;
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException {
        // If the wrapped self test returns 3 and the next level returns 0, the caller sees 0; with
        // no next level linked, it sees 3.
        int retVal = connect.RunSelfTest();
        if (connectNextLevel != null) {
            retVal = connectNextLevel.RunSelfTest();
        }
        return retVal;
    }

    @Override
    public void Disconnect(RI4ComInterface Com) throws RI4ControllerException {
        // Disconnect keeps the same order, so the wrapped interface disconnects before the next
        // level does.
        connect.Disconnect(Com);
        if (connectNextLevel != null) {
            connectNextLevel.Disconnect(Com);
        }
    }

    @Override
    public void selectCore(String name) throws RI4ControllerException {
        connect.selectCore(name);
        if (connectNextLevel != null) {
            connectNextLevel.selectCore(name);
        }
    }

    @Override
    public long GetSecureJtagId() throws RI4ControllerException {
        long retVal = connect.GetSecureJtagId();
        if (connectNextLevel != null) {
            retVal = connectNextLevel.GetSecureJtagId();
        }
        return retVal;
    }

    @Override
    public byte[] GetSecureJtagUuid() throws RI4ControllerException {
        byte[] retVal = connect.GetSecureJtagUuid();
        if (connectNextLevel != null) {
            retVal = connectNextLevel.GetSecureJtagUuid();
        }
        return retVal;
    }

    @Override
    public byte[] GetSecureJtagNounce() throws RI4ControllerException {
        byte[] retVal = connect.GetSecureJtagNounce();
        if (connectNextLevel != null) {
            retVal = connectNextLevel.GetSecureJtagNounce();
        }
        return retVal;
    }

    @Override
    public void SecuredJtagHostResponse(byte[] HostResponde) throws RI4ControllerException {
        connect.SecuredJtagHostResponse(HostResponde);
        if (connectNextLevel != null) {
            connectNextLevel.SecuredJtagHostResponse(HostResponde);
        }
    }

    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
        //we are requiring that an lower neighbor of us provides a RI4ConnectInterface
        if (nextLevel != null) {
            // Rejected before any field is assigned, so a failed call keeps the previous link.
            if (!(nextLevel instanceof RI4ConnectInterface)) {
                throw new IllegalArgumentException();
            }
        }
        this.nextLevel = nextLevel;
        // A null argument unlinks the next level, because the cast of null succeeds.
        connectNextLevel = (RI4ConnectInterface) nextLevel;
    }

    @Override
    public ControllerStackProvider getCurrentLevelProvider() {
        // Returns this wrapper, not the wrapped interface.
        return this;
    }
}
