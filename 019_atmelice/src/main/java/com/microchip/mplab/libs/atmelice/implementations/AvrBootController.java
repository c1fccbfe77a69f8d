/*
 * Drives a firmware download to a tool running its bootloader, over the AvrBldr protocol.
 * EstablishCommunincations builds a transport on the given com interface and a protocol on top of
 * it, and SetUpdateFirmwareInfo supplies the page size. SendFirmareDownload needs both of these to
 * have run first and throws otherwise. It then hands the image to an AvrBldrFirmwareUpdater
 * through the inherited update helper. GetFirmwareInfo asks the protocol for the bootloader's
 * version and reports it as boot-mode firmware.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.atmelice.implementations.firmware.AvrBldrFirmwareUpdater;
import com.microchip.mplab.libs.atmelice.implementations.firmware.FirmwareUpdater;
import com.microchip.mplab.libs.atmelice.implementations.protocol.AvrBldrProtocol;
import com.microchip.mplab.libs.atmelice.implementations.transport.AvrBldrTransport;

public class AvrBootController extends BootControllerFacade
{
    /**
     * Set only by createProtocolStack; while it is null, downloads fail and GetFirmwareInfo
     * returns null.
     */
    private AvrBldrProtocol bootProtocol;
    /**
     * Supplied only through SetUpdateFirmwareInfo; its page size is what the updater is built
     * with.
     */
    private UpdateFirmwareInfo updateInfo;
    private RI4ComInterface com;

    public AvrBootController( RI4ComInterface com )
    {
        this.com = com;
    }

    @Override
    public boolean EstablishCommunincations( RI4ComInterface com ) throws RI4ControllerException
    {
        log( "SecureBootController::EstablishCommunincations entry" );

        // Replaces the interface given to the constructor, and this one is what the new protocol
        // stack is built on.
        this.com = com;

        createProtocolStack( this.com );

        log( "SecureBootController::EstablishCommunincations exit" );

        return true;
    }

    @Override
    public void SendFirmareDownload( RI4ConnectInterface.FWUpdateType type, long startAddress, byte[] data )
            throws RI4ControllerException
    {
        log( "SecureBootController::SendFirmareDownload entry" );

        // A download before EstablishCommunincations has no protocol and is reported as
        // NotInBootMode rather than as a fatal error.
        if( bootProtocol == null )
        {
            log( "SecureBootController::SendFirmareDownload exception: bootProtocol is null" );
            throw new RI4ControllerException( RI4EnumExceptions.NotInBootMode );
        }

        // The page size comes from here, so SetUpdateFirmwareInfo must be called with a non-null
        // value before any download.
        if( updateInfo == null )
        {
            log( "SecureBootController::SendFirmareDownload exception: updateInfo is null" );
            throw new RI4ControllerException(
                    RI4EnumExceptions.FatalError,
                    Bundle.NoFirmwareInformationAvailable() );
        }

        // Only the application image type is accepted. startAddress plays no part; the updater
        // gets just the data, the protocol and the page size.
        if( !type.equals( RI4ConnectInterface.FWUpdateType.ap ) )
        {
            log( "SecureBootController::SendFirmareDownload exception: expected app" );
            throw new RI4ControllerException(
                    RI4EnumExceptions.FatalError,
                    Bundle.UnsupportedFirmwareType() );
        }


        FirmwareUpdater firmwareUpdater = new AvrBldrFirmwareUpdater( data, bootProtocol, updateInfo.getPageSize() );
        update( firmwareUpdater );

        log( "SecureBootController::SendFirmareDownload exit" );
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException
    {
        log( "SecureBootController::GetFirmwareInfo entry" );

        if( bootProtocol == null )
        {
            // Without a protocol stack the version cannot be asked for, so callers get null
            // instead of an exception.
            return null;
        }

        AvrBldrProtocol.Version bootVersion = bootProtocol.getSoftwareVersion();

        FirmwareInfo firmwareInfo = createFirmwareInfo( bootVersion );

        log( "SecureBootController::GetFirmwareInfo exit" );

        return firmwareInfo;
    }

    private FirmwareInfo createFirmwareInfo( AvrBldrProtocol.Version bootVersion )
    {
        FirmwareInfo firmwareInfo = new FirmwareInfo();

        firmwareInfo.setBootVersion( bootVersion.toVersionDesc() );

        // Only the boot version is filled in, and the boot flag tells callers the tool is in its
        // bootloader.
        firmwareInfo.setBoot( true );

        return firmwareInfo;
    }

    private void createProtocolStack( RI4ComInterface com )
    {
        log( "SecureBootController::createProtocolStack entry" );

        // Each call builds a new transport and protocol, replacing any earlier stack.
        AvrBldrTransport bootTransport = new AvrBldrTransport( com );
        bootProtocol = new AvrBldrProtocol( bootTransport );

        log( "SecureBootController::createProtocolStack exit" );
    }

    @Override
    public void SetUpdateFirmwareInfo( UpdateFirmwareInfo info ) throws RI4ControllerException
    {
        // Stored as given, even null; a null here makes a later SendFirmareDownload fail with
        // FatalError.
        updateInfo = info;
    }
}
