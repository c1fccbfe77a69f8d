/*
 * Base for controllers that talk to a tool's bootloader, where only connecting, firmware info and
 * firmware download apply. GetTargetIDInfo answers with null. The voltage, power, tool, LED,
 * upgrade-mode, config, self-test, disconnect and interface-setting calls throw the nested
 * UnsupportedOperationException. Subclasses supply the remaining calls and run downloads through
 * the static update helper, and logging is inherited from ControllerFacadeWithLoggingImpl.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.atmelice.implementations.firmware.FirmwareUpdater;

public abstract class BootControllerFacade extends ControllerFacadeWithLoggingImpl
{
    /**
     * Has the same simple name as the JDK exception it extends, so the throws below resolve to
     * this class. Callers can still catch it as java.lang.UnsupportedOperationException.
     */
    public static class UnsupportedOperationException extends java.lang.UnsupportedOperationException {
        UnsupportedOperationException() {
            super( "Not supported yet." );
        }

        UnsupportedOperationException( String s ) {
            super( s );
        }
    }

    @Override
    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
        // Returns null rather than throwing, so asking for a target ID in boot mode yields no
        // result instead of a failure.
        return null;
    }

    @Override
    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void SetPowerInfo( PowerInfo power ) throws RI4ControllerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void SetToolInfo( ToolInfo tool ) throws RI4ControllerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void SetLEDBrightness( int level ) throws RI4ControllerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] HandleConfig() throws RI4ControllerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void Disconnect( RI4ComInterface com ) throws RI4ControllerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void SetCommunicationInterface( String interfaceName, long interfaceSpeed ) {
        throw  new UnsupportedOperationException();
    }

    /**
     * Static and protected so that subclasses such as AvrBootController can run any
     * FirmwareUpdater; exceptions from update() pass straight to the caller.
     */
    protected static void update( FirmwareUpdater firmwareUpdater ) throws RI4ControllerException {
        firmwareUpdater.update();
    }
}
