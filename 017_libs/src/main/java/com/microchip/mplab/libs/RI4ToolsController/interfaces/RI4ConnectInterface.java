/*
 * Declares connection and tool-management calls on a tool, made over an RI4ComInterface. They
 * cover connecting and disconnecting, reading firmware, voltage and target ID information, setting
 * power, tool, firmware-update and LED options, firmware download and entering upgrade mode,
 * configuration, self test, and secure JTAG exchanges. Core selection and the secure JTAG members
 * have defaults, so implementers need not support them.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface RI4ConnectInterface {
    
    /**
     * EstablishCommunincations and Disconnect take the same channel object, so the instance passed
     * in must be the one used for the connection.
     */
    boolean EstablishCommunincations(RI4ComInterface Comm) throws RI4ControllerException;
    FirmwareInfo GetFirmwareInfo() throws RI4ControllerException;
    VoltagesInfo GetVoltageInfo() throws RI4ControllerException;
    TargetIDInfo GetTargetIDInfo() throws RI4ControllerException;
    void SetPowerInfo(PowerInfo Info) throws RI4ControllerException;
    void SetToolInfo(ToolInfo Info) throws RI4ControllerException;
    /**
     * Sets firmware update parameters of the tool.
     * @param Info
     * @throws RI4ControllerException
     */
    void SetUpdateFirmwareInfo(UpdateFirmwareInfo Info) throws RI4ControllerException;
    void SetLEDBrightness(int brigthness) throws RI4ControllerException;
    
    /**
     * Selects which firmware image SendFirmareDownload writes at the given address.
     */
    public enum FWUpdateType{Boot,fpga,ap,coprocessor,fx3};
    /**
     * Firmware sending to tool. 
     * @param typ - firmware type sent to tool
     * @param programmingAddress
     * @param programmingPayload
     * @throws RI4ControllerException
     */
    void SendFirmareDownload(FWUpdateType typ, long programmingAddress, byte[] programmingPayload) throws RI4ControllerException;
    /**
     *  switch tool from normal to FW upgrade mode.
     */
    void EnterFirmwareUpgradeMode() throws RI4ControllerException;//Normal->FW mode

    byte[] HandleConfig() throws RI4ControllerException;
    int RunSelfTest() throws RI4ControllerException;
    
    void Disconnect(RI4ComInterface Comm) throws RI4ControllerException;

    /**
     * The default ignores the core name.
     */
    default void selectCore(String coreName)throws RI4ControllerException{
    }
	    
    /**
     * Interface fields are implicitly static final. The char values widen to int, so the defaults
     * below allocate arrays of 10 and 32 bytes.
     */
    static final char SJTAG_UUID_SIZE = 10;
    static final char SJTAG_NOUNCE_SIZE = 32;

    default long GetSecureJtagId() throws RI4ControllerException{
        // The default reports an ID of 0.
        return 0;
    }
    
    default byte[] GetSecureJtagUuid() throws RI4ControllerException{
        // The default returns a new, zero-filled array of SJTAG_UUID_SIZE bytes on every call.
        return new byte[SJTAG_UUID_SIZE];
    }
    
    default byte[] GetSecureJtagNounce() throws RI4ControllerException{
        // The default returns a new, zero-filled array of SJTAG_NOUNCE_SIZE bytes on every call.
        return new byte[SJTAG_NOUNCE_SIZE];
    }
    
    /**
     * The default discards the response.
     */
    default void SecuredJtagHostResponse(byte[] HostResponde) throws RI4ControllerException{
        
    }    
    
    
}
