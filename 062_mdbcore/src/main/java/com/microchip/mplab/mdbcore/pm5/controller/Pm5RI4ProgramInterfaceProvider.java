/*
 * Implements the RI4 program interface for a Pm5 tool, where only read operations do any work. A
 * read operation becomes one sub-unit read request sent through the service queries. That request
 * carries the controller's device name, the path set through setHexFileForRead and the selected
 * sub-unit serial number. Any other operation type returns without sending anything. Call
 * setHexFileForRead before SendOperation; otherwise the request carries the initial empty path.
 */
package com.microchip.mplab.mdbcore.pm5.controller;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.pa.controller.MessageOutput;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;
import com.microchip.mplab.mdbcore.pm5.service.utils.SubUnitInfo;

import java.util.Arrays;
import java.util.List;

public class Pm5RI4ProgramInterfaceProvider extends Pm5ControllerBase implements RI4ProgramInterface {
   
    /**
     * Path copied into every later read request; it keeps its value until setHexFileForRead
     * replaces it.
     */
    protected String readHexFilePath = "";
    
    public Pm5RI4ProgramInterfaceProvider(ServiceCom paCom, String sNum, String ipa, MessageOutput msgs, Pm5ControllerData data, ServiceQueries serviceQueries) {
        super(paCom, sNum, ipa, msgs, data, serviceQueries);
    }

    /**
     * Called upon programming a target; nothing is done here.
     * @param Type
     * @param StartAddr
     * @param Buf
     * @return always true
     * @throws RI4ControllerException 
     */
    public boolean SetProgramExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        // Reports success without sending the buffer anywhere, so programming callers proceed
        // normally.
        return true;
    }
    
    /**
     * UnsupportedOperationException is unchecked, so it reaches callers past the declared
     * RI4ControllerException; the same holds for the other unsupported methods below.
     */
    public boolean SetDebugExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 
     * Only read operations are handled.
     * 
     * @param Info
     * @throws RI4ControllerException 
     */
    @Override
    public void SendOperation(OperationInfo Info) throws RI4ControllerException {
        //get operation type and look for a read
        if(Info.GetOperationType().equals(OperationInfo.Operation.read)){
            
            // Only the read branch gets here; a ServiceQueryException is turned into an
            // RI4ControllerException that keeps its error message.
            try{
                //build all the necessary info for multi pa read
                SubUnitInfo sInfo = new SubUnitInfo();
                sInfo.deviceName = this.cData.getDevice();
                sInfo.filePath = this.readHexFilePath;
                // The sub-unit entry carries selectedPaSerialNum from the base class, while the
                // request itself is addressed by this tool's serialNum.
                sInfo.serialNumber = selectedPaSerialNum;
                // Arrays.asList yields a fixed-size list holding exactly this one sub-unit.
                List<SubUnitInfo> sInfoList = Arrays.asList(sInfo);
                this.sQueries.readSubUnitTargets(this.serialNum, "", sInfoList);
            } catch (ServiceQueryException ex) {
                throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getErrorMessage());
            }
        }
    }

    public void SendCodeGuardSetting(RI4ProgramInterface.CodeGuardSettings Setting) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void SignalTest(byte[] Buf, boolean Polarity, int Tries) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * signal end of programming
     * @throws com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException 
     */
    public void endOfOperations() throws RI4ControllerException {
        // Callers signalling the end of programming receive an unchecked exception here rather
        // than a completed call.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void setHexFileForRead(String path) {
        // No check is made on the path; it is stored exactly as given, including null.
        readHexFilePath = path;
    }
    
    
    
    
}
