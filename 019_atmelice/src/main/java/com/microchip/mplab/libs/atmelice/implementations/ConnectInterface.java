package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.atmelice.AtmelIceNativeController;
import com.microchip.mplab.libs.atmelice.interfaces.AIceNativeComInterface;
import com.microchip.mplab.libs.atmelice.interfaces.AIceNativeComInterfacePid;
import com.microchip.mplab.libs.atmelice.interfaces.DFU;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Responsible for determining the correct underlying
 * {@link ControllerFacade} and redirecting any calls to the underlying interface
 *
 * Does not provide its own logging capability but hands the log queue of the
 * native controller to the used underlying {@link ControllerFacade}s.
 */
public class ConnectInterface implements RI4ConnectInterface
{
    private ControllerFacade controller;
    private final AtmelIceNativeController nativeController;
    private long interfaceSpeed;
    private String interfaceName;
    private AIceNativeComInterface com;
    /**
     * USB product ids that mark a boot-mode interface; HID interfaces with these ids get a
     * SecureBootController instead of the normal native controller.
     */
    private final List<Integer> mk3BootPids = Arrays.asList(8518, 8514, 8506, 8556);
    /**
     * J3 interfaces are handled only when their product id is in this list; other J3 ids get no
     * controller at all.
     */
    private final List<Integer> jtagice3BootPids = Arrays.asList(8464);

    public ConnectInterface( AtmelIceNativeController atmelIceNativeController )
    {
        this.nativeController = atmelIceNativeController;
    }

    /**
     * Returns null until EstablishCommunincations has found a matching controller.
     */
    protected ControllerFacade getControllerFacade() {
        return controller;
    }

    /**
     * Establish initial communication with an Atmel-Ice device.
     *
     * Creates a controller (either application or boot mode) and delegates
     * communication establishment to that controller.
     *
     * @param com communication interface abstraction
     * @return true if a controller was created for the interface, false otherwise
     * @throws RI4ControllerException Thrown if communication cannot be established
     */
    @Override
    public boolean EstablishCommunincations( RI4ComInterface com )
            throws RI4ControllerException
    {
        // Nothing is replaced when no controller matches, so an earlier controller stays active
        // after a failed attempt.
        Optional<ControllerFacade> maybeController = createController(com);

        if (maybeController.isPresent()) {
            controller = maybeController.get();

            // The returned value from the chosen controller is ignored; success here means only
            // that a controller was chosen.
            controller.EstablishCommunincations(com);

            return true;
        }

        return false;
    }

    /**
     * Chooses a controller from the interface type: HID gives a native or secure boot controller,
     * DFU gives a DFU boot controller, and J3 gives an AVR boot controller only for known boot
     * product ids.
     */
    private Optional<ControllerFacade> createController(RI4ComInterface com) throws RI4ControllerException {
        if (com instanceof AIceNativeComInterface) {
            // The interface is remembered even when no controller is then chosen, so getCom
            // reflects the latest attempt.
            this.com = (AIceNativeComInterface) com;

            if (this.com.is(AIceNativeComInterface.Type.HID)) {
                return Optional.of(createNativeController(this.com))
                               .map(this::setQueue);
            }

            if (this.com.is(AIceNativeComInterface.Type.DFU)) {
                // Assumes a DFU-typed interface also implements DFU; if it does not, the cast
                // throws ClassCastException.
                DFU dfu = (DFU) com;

                return Optional.of(DFUBootController.create(dfu))
                               .map(this::setQueue);
            }

            if (this.com.is(AIceNativeComInterface.Type.J3)) {
                // Assumes a J3-typed interface also implements AIceNativeComInterfacePid; if it
                // does not, the cast throws ClassCastException.
                AIceNativeComInterfacePid com1 = (AIceNativeComInterfacePid)com;

                // The product id is compared against boxed Integer values here; this works through
                // unboxing because the other operand is primitive.
                if (jtagice3BootPids.stream().anyMatch(pid -> pid == com1.getUSBPID())) {
                    return Optional.of(new AvrBootController(com))
                                   .map(this::setQueue);
                }
            }
        }

        return Optional.empty();
    }

    private ControllerFacade setQueue(ControllerFacade controllerFacade) {
        // Logging is attached only when the native controller has basic info; otherwise the new
        // controller logs nothing.
        if (nativeController.getBasicInfo() != null) {
            controllerFacade.setLog(nativeController.getBasicInfo().getLogQueue());
        }

        return controllerFacade;
    }

    private ControllerFacade createNativeController( AIceNativeComInterface com )
            throws RI4ControllerException {
        if (mk3BootPids.stream().anyMatch(pid -> pid == com.getUSBPID())) {
            return new SecureBootController( com );
        }

        ControllerFacade newController = new NativeController( nativeController );

        // Uses whatever name and speed were set before connecting, so SetCommunicationInterface
        // must come first to take effect.
        newController.SetCommunicationInterface(interfaceName, interfaceSpeed);

        return newController;
    }

    /**
     * Set target supply voltage
     *
     * Delegates to the currently used {@link AtmelIceNativeController} to set a target supply voltage.
     *
     * @param voltage target supply voltage
     */
    public void setTargetSupplyVoltage( float voltage )
    {
        nativeController.setTargetSupplyVoltage( voltage );
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException
    {
        // This and the other delegating methods throw NullPointerException if no controller has
        // been established yet.
        return controller.GetFirmwareInfo();
    }

    @Override
    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException
    {
        return controller.GetVoltageInfo();
    }

    @Override
    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException
    {
        return controller.GetTargetIDInfo();
    }

    @Override
    public void SetPowerInfo( PowerInfo power ) throws RI4ControllerException
    {
        controller.SetPowerInfo( power );
    }

    @Override
    public void SetToolInfo( ToolInfo tool ) throws RI4ControllerException
    {
        controller.SetToolInfo( tool );
    }

    @Override
    public void SetLEDBrightness( int level ) throws RI4ControllerException
    {
        controller.SetLEDBrightness( level );
    }

    @Override
    public void SendFirmareDownload(
            RI4ConnectInterface.FWUpdateType type, long startAddress, byte[] data )
            throws RI4ControllerException
    {
        controller.SendFirmareDownload( type, startAddress, data );
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException
    {
        controller.EnterFirmwareUpgradeMode();
    }

    @Override
    public byte[] HandleConfig() throws RI4ControllerException
    {
        return controller.HandleConfig();
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException
    {
        return controller.RunSelfTest();
    }

    /**
     * Disconnect from the tool
     *
     * @param com communication interface abstraction
     * @throws RI4ControllerException Thrown if disconnecting fails
     */
    @Override
    public void Disconnect( RI4ComInterface com ) throws RI4ControllerException
    {
        controller.Disconnect( com );
    }

    /**
     * Sets the port name and speed used for interface communication
     *
     * @param interfaceName name of port
     * @param interfaceSpeed speed of communication
     */
    public void SetCommunicationInterface( String interfaceName, long interfaceSpeed )
    {
        // This only stores the values; they reach a controller only when a native controller is
        // created on the next connection.
        this.interfaceName = interfaceName;
        this.interfaceSpeed = interfaceSpeed;
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {
        controller.SetUpdateFirmwareInfo( info );
    }

    /**
     * Returns the communication interface seen by the last connection attempt.
     *
     * @return {@link AIceNativeComInterface}.
     */
    public AIceNativeComInterface getCom()
    {
        return com;
    }

    /**
     * Delegates setting the physical activation to the used
     * {@link AtmelIceNativeController}.
     *
     * @param physicalActivation physical target activation method
     */
    public void setPhysicalActivation( String physicalActivation )
    {
        nativeController.setPhysicalActivation( physicalActivation );
    }

    /**
     * Delegates setting the run timers to the used {@link AtmelIceNativeController}.
     *
     * @param runTimers true: run timers, false: stop timers
     */
    public void setRunTimers( boolean runTimers )
    {
        nativeController.setRunTimers( runTimers );
    }
}
