/*
 * Drives an AVR debug/programming tool over one connection. Setters record the wanted physical
 * interface, clock, activation, timers and target voltage, and init loads the device description
 * and creates the program, debug, diagnostic and connect interfaces. setCom then runs the sequence
 * chosen by the initialisation state. The full sequence discovers command handlers on a new
 * transport, builds the physical interface from them, passes handlers and device data into the RI4
 * interfaces, attaches event monitors and applies target power. The discovered handler fields are
 * shared by all later steps, and uninit ends the housekeeping session.
 */
package com.microchip.mplab.libs.atmelice;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.crownkingx.xPICFactory;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.atmelice.device.DeviceContext;
import com.microchip.mplab.libs.atmelice.device.DeviceContextFactory;
import com.microchip.mplab.libs.atmelice.device.DeviceInfoFactory;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;
import com.microchip.mplab.libs.atmelice.implementations.ConnectInterface;
import com.microchip.mplab.libs.atmelice.implementations.DebugInterface;
import com.microchip.mplab.libs.atmelice.implementations.DiagnosticInterfaceImpl;
import com.microchip.mplab.libs.atmelice.implementations.ExternalResetMonitor;
import com.microchip.mplab.libs.atmelice.implementations.IspDebugWireSwitcher;
import com.microchip.mplab.libs.atmelice.implementations.PowerEventMonitor;
import com.microchip.mplab.libs.atmelice.implementations.ProgramInterface;
import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventDispatcher;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3DebugWireInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3IspPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3JtagPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3PdiPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3TpiPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3UpdiPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Mk3PhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.protocol.BlockingMk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.IspProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3CoprocessorProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3DiscoveryProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3EdbgProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3HousekeepingProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.SuppliesVoltage;
import com.microchip.mplab.libs.atmelice.implementations.protocol.TpiProtocol;
import com.microchip.mplab.libs.atmelice.implementations.transport.AvrDapTransport;
import com.microchip.mplab.libs.atmelice.implementations.transport.AvrDapTransportFlushed;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;
import com.microchip.mplab.libs.atmelice.interfaces.AIceNativeComInterface;
import com.microchip.mplab.libs.atmelice.interfaces.AtmelIceNativeControllerDiagnosticsInterface;
import com.microchip.mplab.libs.atmelice.interfaces.DapProtocol;
import com.microchip.mplab.logger.MPLABLogger;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Most fields stay null or empty until the matching init, discovery or setter call has run, so
 * getters return null before that.
 */
public class AtmelIceNativeController {



    private DeviceInfo deviceInfo;
    private BasicInfo basicInfo;

    /**
     * Derived from deviceInfo's device name in initDevice. context stays empty whenever atdf is
     * empty, and pic stays empty if the PIC lookup fails.
     */
    private Optional<AvrToolsDeviceFileType> atdf = Optional.empty();
    private Optional<DeviceContext> context = Optional.empty();
    private Optional<PIC> pic = Optional.empty();
    private AIceNativeComInterface comInterface;
    private RI4ConnectInterface connectInterface;
    private DebugInterface debugInterface;
    private ProgramInterface programInterface;
    private AtmelIceNativeControllerDiagnosticsInterface diagnosticInterface;
    private BlockingMk3Avr8GenericProtocol avr8generic;
    private Mk3HousekeepingProtocol housekeeping;
    private IspProtocol ispProtocol;
    private TpiProtocol tpiProtocol;
    private Mk3PhysicalInterface mk3physical;
    private Mk3EventDispatcher eventDispatcher;
    private AvrDapTransport dapProtocol;
    private ExternalResetMonitor externalResetMonitor;
    private PowerEventMonitor powerEventMonitor;
    private Mk3EdbgProtocol edbgProtocol;
    /**
     * When empty, initTargetPower leaves the target supply untouched.
     */
    private Optional<Float> targetSupplyVoltage = Optional.empty();
    /**
     * Mapped by toActivation for UPDI only; empty or unknown text gives Activation.NONE.
     */
    private Optional<String> physicalActivation = Optional.empty();
    /**
     * Passed as RUN or STOP to the JTAG and debugWIRE physical interfaces only.
     */
    private boolean runTimers = true;

    /**
     * Selects what setCom does. NONE runs the full initMk3 and moves to APPLICATION, and
     * CMSIS_DAP_ONLY runs only discovery and power setup. Any other state makes setCom just store
     * the connection.
     */
    private enum InitializationState {
        NONE,
        APPLICATION,
        BOOT,
        CMSIS_DAP_ONLY,
    }

    private InitializationState initializationState = InitializationState.NONE;

    /**
     * Lower-cased in initPhysical to pick the physical interface; the empty default means none
     * chosen, and initPhysical then throws.
     */
    private String physicalInterface = "";
    /**
     * Narrowed from long to short by setCommunicationInterface, so speeds above 32767 kHz wrap,
     * e.g. 40000 becomes -25536.
     */
    private short physicalInterfaceClock;
    /**
     * Set only when discovery reports handler 0x21; getCoProcessor wraps it in an Optional.
     */
    private Mk3CoprocessorProtocol coprocessor;


    public AtmelIceNativeController() {
    }



    /**
     * Must run before setCom: initMk3 reads the device data loaded here, basicInfo, and the
     * interfaces created below.
     */
    public void init(DeviceInfo deviceInfo, BasicInfo basicInfo) throws RI4ControllerException {
        this.deviceInfo = deviceInfo;
        this.basicInfo = basicInfo;
        initDevice();
        createRI4Interfaces();
    }

    /**
     * Each interface receives this controller and is created uninitialised; initRI4Interfaces
     * later hands the program and debug interfaces the discovered handlers.
     */
    private void createRI4Interfaces() {
        this.debugInterface = new DebugInterface(this);
        this.programInterface = new ProgramInterface(this);
        this.diagnosticInterface = new DiagnosticInterfaceImpl(this);
        this.connectInterface = new ConnectInterface(this);
    }

    /**
     * A missing device file leaves both atdf and context empty, while the PIC lookup does not
     * depend on them.
     */
    private void initDevice() throws RI4ControllerException {
        String deviceName = deviceInfo.getDeviceName();
        atdf = DeviceInfoFactory.get(deviceName);
        context = atdf.flatMap(DeviceContextFactory::get);
        pic = getPic(deviceName);
    }

    /**
     * Each of the listed lookup and parsing failures yields an empty Optional instead of an
     * exception; initRI4Interfaces later reports the empty value as FatalError.
     */
    private Optional<PIC> getPic(String deviceName) throws RI4ControllerException {
        try {
            return Optional.of(xPICFactory.getInstance().get(deviceName));
        } catch (Anomaly | IOException | ParserConfigurationException | SAXException ex1) {
            return Optional.empty();
        }
    }

    @SuppressFBWarnings(value = "DE_MIGHT_IGNORE", justification = "We want to not throw here, we're tearing down")
    public void uninit() {
        // Runtime exceptions from ending the session are discarded so teardown does not fail on
        // them.
        try {
            endHouskeeperSession();
        } catch (RuntimeException ignore) { }
    }

    @SuppressFBWarnings(value = "DE_MIGHT_IGNORE", justification = "We want to not throw here, we're tearing down")
    private void endHouskeeperSession() {
        // Does nothing when discovery never created a housekeeping handler, and an
        // RI4ControllerException from endSession is discarded.
        if (housekeeping != null) {
            try {
                housekeeping.endSession(Mk3HousekeepingProtocol.Action.NOTHING);
            } catch (RI4ControllerException ignored) {
                /* We don't really care, but we have to endSession() */
            }
        }
    }




    /**
     * Returns the same field as getEventDispatcher; it is null until discoverMk3Handlers has run.
     */
    public Mk3EventDispatcher getDispatcher() {
        return this.eventDispatcher;
    }


    public DeviceInfo getDevInfo() {
        return deviceInfo;
    }


    public AIceNativeComInterface getCom() {
        return comInterface;
    }


    public Mk3EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public Optional<AvrToolsDeviceFileType> getAtdf() {
        return atdf;
    }

    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    /*
     *** Mk3Transport creation ***
     */

    Mk3Transport createTransport(AIceNativeComInterface com) {
        // Replaces dapProtocol on every call, so getDapProtocol returns the DAP layer of the most
        // recent transport.
        dapProtocol = new AvrDapTransportFlushed(com);
        // basicInfo is still null when a transport is built without init, as ApplicationModeImpl
        // does; then no log queue is attached.
        if (basicInfo != null) {
            return new Mk3Transport(dapProtocol, basicInfo.getLogQueue());
        } else {
            return new Mk3Transport(dapProtocol);
        }
    }


    /*
     *** Protocol discovery and initialisation ***
     */

    void discoverMk3Handlers(Mk3Transport transport) throws RI4ControllerException {
        // The dispatcher must exist before the loop because case 0x12 registers a listener on it.
        // It is created only once, so later calls with a new transport keep the first dispatcher.
        if (this.eventDispatcher == null) {
            createEventDispatcher(transport);
        }
        Mk3DiscoveryProtocol discover = new Mk3DiscoveryProtocol(transport);
        // Each reported ID fills one handler field. A repeated ID replaces the earlier handler,
        // and for 0x01 starts another session.
        byte[] commandHandlerIds = discover.getCommandHandlers();
        for (byte commandHandlerId : commandHandlerIds) {
            switch (commandHandlerId) {
                case 0x01:
                    MPLABLogger.mplog.log(Level.FINEST, Bundle.ProtocolDiscovered("Mk3HousekeepingProtocol"));
                    housekeeping = new Mk3HousekeepingProtocol(transport);
                    // The session opened here is closed by endHouskeeperSession during uninit.
                    housekeeping.startSession();
                    break;
                case 0x11:
                    MPLABLogger.mplog.log(Level.FINEST, Bundle.ProtocolDiscovered("ISPProtocol"));
                    ispProtocol = new IspProtocol(transport);
                    break;
                case 0x12:
                    MPLABLogger.mplog.log(Level.FINEST, Bundle.ProtocolDiscovered("AVR8Generic"));
                    // The AVR8 generic handler is registered with the dispatcher so it can receive
                    // events, and it is also kept for the physical and RI4 interfaces.
                    avr8generic = eventDispatcher.addListener(new BlockingMk3Avr8GenericProtocol(transport, eventDispatcher));
                    break;
                case 0x14:
                    MPLABLogger.mplog.log(Level.FINEST, Bundle.ProtocolDiscovered("TPIProtocol"));
                    tpiProtocol = new TpiProtocol(transport);
                    break;
                case 0x20:
                    MPLABLogger.mplog.log(Level.FINEST, Bundle.ProtocolDiscovered("EdbgProtocol"));
                    edbgProtocol = new Mk3EdbgProtocol(transport);
                    break;
                case 0x21:
                    coprocessor = new Mk3CoprocessorProtocol(transport);
                    break;
                default:
                    MPLABLogger.mplog.log(Level.FINEST, String.format("Discovered but and will NOT handle protocol ID '0x%02X'", commandHandlerId));
            }
        }
        // Runs after the loop so ISP and TPI handlers exist even when the tool did not report
        // them.
        setDefaultProtocols(transport);
    }

    /**
     * Only queries the interface list; no field is set from the result.
     */
    void discoverSupportedPhysicalInterfaces(Mk3Transport transport) throws RI4ControllerException {
        Mk3DiscoveryProtocol discover = new Mk3DiscoveryProtocol(transport);
        byte[] interfaceIds = discover.getInterfaces();

        // Discovered interfaces are currently not acted upon
        for (byte interfaceId : interfaceIds) {
            switch (interfaceId) {
                default:
                    break;
            }
        }
    }

    /**
     * Fills only the ISP and TPI slots left null by discovery, and other unreported handlers stay
     * null.
     */
    protected void setDefaultProtocols(Mk3Transport transport) {
        if (ispProtocol == null) {
            MPLABLogger.mplog.log(Level.FINEST, Bundle.OverridingISPProtocol());
            ispProtocol = new IspProtocol(transport);
        }
        if (tpiProtocol == null) {
            MPLABLogger.mplog.log(Level.FINEST, Bundle.OverridingTPIProtocol());
            tpiProtocol = new TpiProtocol(transport);
        }
    }

    private Mk3EventDispatcher createEventDispatcher(Mk3Transport transport) {
        eventDispatcher = new Mk3EventDispatcher(transport);
        return eventDispatcher;
    }


    /*
     ** Mode Initialisation
     */

    public void setModeToOnlyCmsisDap() {
        // Must be called before setCom. From then on, setCom skips the physical interface, the RI4
        // interfaces and the event monitors.
        this.initializationState = InitializationState.CMSIS_DAP_ONLY;
    }

    public void initCmsisDap() throws RI4ControllerException {
        // Uses the connection that setCom stored just before calling this; only handlers and
        // target power are set up.
        discover(comInterface);
        initTargetPower();
    }


    public void initMk3() throws RI4ControllerException {
        // Reuses the connection last passed to setCom.
        initMk3(comInterface);
    }

    public void initMk3(AIceNativeComInterface com) throws RI4ControllerException {
        // Order matters: discovery supplies avr8generic, ispProtocol and the dispatcher, which
        // initPhysical, initRI4Interfaces and initEventListeners need, and target power is applied
        // last.
        discover(com);
        initPhysical();
        initRI4Interfaces();
        initEventListeners();
        initTargetPower();
    }

    private void discover(AIceNativeComInterface com) throws RI4ControllerException {
        // Every call builds a fresh transport over com and rediscovers handlers on it.
        final Mk3Transport transport = createTransport(com);
        discoverMk3Handlers(transport);
        discoverSupportedPhysicalInterfaces(transport);
    }

    private void initEventListeners() {
        // Both monitors attach to the dispatcher made during discovery; a repeated initMk3 adds
        // new monitors and replaces the stored references.
        powerEventMonitor = eventDispatcher.addListener(new PowerEventMonitor());
        externalResetMonitor = eventDispatcher.addListener(new ExternalResetMonitor());
    }

    private void initRI4Interfaces() throws RI4ControllerException {
        // Throws FatalError when init found no device file or PIC description, before either
        // interface is touched.
        AvrToolsDeviceFileType deviceFile = atdf.orElseThrow(() -> new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.UnsetATDF()));
        PIC picFile = pic.orElseThrow(() -> new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.UnsetPICFile()));
        programInterface.initialize(mk3physical, avr8generic, ispProtocol, tpiProtocol, deviceFile, picFile);
        // basicInfo must already be set by init, since its live-connecting flag is read here.
        debugInterface.initialize(mk3physical, avr8generic, deviceFile, picFile, basicInfo.isLiveConnecting());
    }

    private void initTargetPower() throws RI4ControllerException {
        // Skips quietly when no voltage was requested or when neither the EDBG nor the
        // housekeeping handler can set one.
        if (!targetSupplyVoltage.isPresent())
            return;
        Optional<SuppliesVoltage> maybeSupplier = getVoltageSupplier();
        if (!maybeSupplier.isPresent())
            return;

        final float voltage = targetSupplyVoltage.get();
        final SuppliesVoltage supplier = maybeSupplier.get();

        try {
            supplier.setTargetSupplyVoltage(voltage);
        } catch (RI4ControllerException cause) {
            String message = Bundle.FailedToSetTargetSupplyVoltage(Float.toString(voltage));
            // Keeps the original reason and cause, but replaces the message with one naming the
            // requested voltage, e.g. 3.3f appears as "3.3".
            throw new RI4ControllerException(cause.getReason(), message, cause);
        }
    }

    private Optional<SuppliesVoltage> getVoltageSupplier() throws RI4ControllerException {
        // EDBG takes precedence; housekeeping is asked only when EDBG is absent or cannot set the
        // voltage.
        if (edbgProtocol != null && edbgProtocol.canSetTargetSupplyVoltage())
            return Optional.of(edbgProtocol);
        if (housekeeping != null && housekeeping.canSetTargetSupplyVoltage())
            return Optional.of(housekeeping);
        return Optional.empty();
    }

    private void initPhysical() throws RI4ControllerException {
        // Created as a supplier so a missing device context throws FatalError only for the
        // interfaces that need it; ISP and TPI do not use the context.
        Supplier<RI4ControllerException> noDeviceContext = () -> new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.NoDeviceContext());
        // Matching ignores case, e.g. "UPDI" selects the UPDI case. Each case passes the
        // avr8generic field, which is null if the tool did not report handler 0x12.
        switch (physicalInterface.toLowerCase(Locale.ENGLISH)) {
            case "jtag":
                mk3physical = new Jtagice3JtagPhysicalInterface(
                        avr8generic,
                        context.orElseThrow(noDeviceContext),
                        physicalInterfaceClock,
                        runTimers ? Mk3PhysicalInterface.Timers.RUN : Mk3PhysicalInterface.Timers.STOP,
                        Jtagice3JtagPhysicalInterface.DaisyChain.EMPTY
                );
                break;
            case "updi":
                mk3physical = new Jtagice3UpdiPhysicalInterface(
                        avr8generic,
                        context.orElseThrow(noDeviceContext),
                        physicalInterfaceClock,
                        toActivation(physicalActivation)
                );
                break;
            case "dw":
                mk3physical = new Jtagice3DebugWireInterface(
                        avr8generic,
                        context.orElseThrow(noDeviceContext),
                        runTimers ? Mk3PhysicalInterface.Timers.RUN : Mk3PhysicalInterface.Timers.STOP
                );
                break;
            case "pdi":
                mk3physical = new Jtagice3PdiPhysicalInterface(
                        avr8generic,
                        context.orElseThrow(noDeviceContext),
                        physicalInterfaceClock
                );
                break;
            case "isp":
                mk3physical = new Jtagice3IspPhysicalInterface(
                        avr8generic,
                        ispProtocol,
                        physicalInterfaceClock
                );
                break;
            case "tpi":
                mk3physical = new Jtagice3TpiPhysicalInterface(avr8generic);
                break;
            // Reached when setCommunicationInterface was never called or was given an empty name.
            case "":
                throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, Bundle.InterfaceNotSelected());
            default:
                throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, Bundle.InterfaceNotSupported(physicalInterface));
        }
    }

    public PowerEventMonitor getPowerEventMonitor() {
        return powerEventMonitor;
    }

    public ExternalResetMonitor getExternalResetMonitor() {
        return externalResetMonitor;
    }

    public Mk3HousekeepingProtocol getHouskeeper() {
        return housekeeping;
    }

    public Mk3EdbgProtocol getEdbg() {
        return edbgProtocol;
    }

    public DapProtocol getDapProtocol() {
        return dapProtocol;
    }

    public Optional<Mk3CoprocessorProtocol> getCoProcessor() {
        return Optional.ofNullable(coprocessor);
    }


    /*
     ** Interface implementation
     */

    public void setCom(RI4ComInterface com) throws RI4ControllerException {
        // Any other com type is rejected with an unchecked IllegalArgumentException rather than an
        // RI4ControllerException.
        if (com instanceof AIceNativeComInterface)
            setCom((AIceNativeComInterface) com);
        else
            throw new IllegalArgumentException(Bundle.WrongCommunicationInterfaceWhenCreatingDAP());
    }

    public void setCom(AIceNativeComInterface com) throws RI4ControllerException {
        // Stored before any initialisation because initCmsisDap reads comInterface rather than
        // taking the argument.
        comInterface = com;
        if (this.initializationState.equals(InitializationState.NONE)) {
            initMk3(com);
            // The state moves to APPLICATION only after initMk3 returns. A failed attempt leaves
            // NONE, so the next setCom runs the full sequence again.
            initializationState = InitializationState.APPLICATION;
        } else if (this.initializationState.equals(InitializationState.CMSIS_DAP_ONLY)) {
            // The state stays CMSIS_DAP_ONLY, so every later setCom repeats discovery and power
            // setup.
            initCmsisDap();
        }
    }

    public RI4DebugInterfaceWithBP getDebugInterface() {
        return debugInterface;
    }

    public RI4ProgramInterface getProgramInterface() {
        return programInterface;
    }

    public Object getDiagnosticInterface() {
        return diagnosticInterface;
    }

    public RI4ConnectInterface getConnectInterface() {
        return connectInterface;
    }

    public void setTargetSupplyVoltage(float voltage) {
        targetSupplyVoltage = Optional.of(voltage);
    }

    public void setPhysicalActivation(String physicalActivation) {
        this.physicalActivation = Optional.ofNullable(physicalActivation);
    }


    public void setRunTimers(boolean runTimers) {
        this.runTimers = runTimers;
    }

    public void setCommunicationInterface(String interfaceName, long speedInKHz) throws RI4ControllerException {
        this.physicalInterface = interfaceName;
        this.physicalInterfaceClock = (short) speedInKHz;

        // Validates only when init has already loaded a device file. Called before init, the name
        // is checked only later by the switch in initPhysical.
        if (atdf.isPresent())
            validatePhysicalInterfaceChoice(atdf.get());
    }

    private void validatePhysicalInterfaceChoice(AvrToolsDeviceFileType atdf) throws RI4ControllerException {
        if (physicalInterface.isEmpty())
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.InterfaceNotSelected());

        DeviceQuery query = new DeviceQuery(atdf);
        final List<ProgDbgInterfaceType> interfaces = query.getInterfaces();
        // An empty interface list in the device file accepts any name. Otherwise the name must
        // equal some interface's type or name, ignoring case.
        if (!interfaces.isEmpty() && interfaces.stream().noneMatch(i -> progDbgInterfaceTypeEquals(i, physicalInterface))) {
            final String interfaceNames = interfaces.stream()
                    .map(i -> i.getName().value())
                    .collect(Collectors.joining(", "));
            // The message shows the chosen interface's display name and all allowed interface
            // names joined by ", ". It falls back to an empty device name when the query finds
            // none.
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.InvalidPhyiscalInterface(query.getDeviceName().orElse(""), toDisplayName(physicalInterface), interfaceNames));
        }
    }

    private static String toDisplayName(String phy) {
        // Matching is case-sensitive: "dw" and "aw" get fixed display names, and anything else is
        // upper-cased, e.g. "updi" becomes "UPDI".
        switch (phy) {
            case "dw":
                return "debugWIRE";
            case "aw":
                return "aWire";
            default:
                return phy.toUpperCase(Locale.ENGLISH);
        }
    }

    private static Jtagice3UpdiPhysicalInterface.Activation toActivation(Optional<String> activationMode) {
        return activationMode.map(mode -> {
            // Keys must match exactly and in lower case, e.g. "SimplePulse" falls to the default
            // and gives NONE.
            switch (mode) {
                case "simplepulse":
                    return Jtagice3UpdiPhysicalInterface.Activation.SIMPLE_PULSE;
                case "autopowertoggle":
                    return Jtagice3UpdiPhysicalInterface.Activation.AUTO_POWER_TOGGLE;
                case "userpowertoggle":
                    return Jtagice3UpdiPhysicalInterface.Activation.USER_POWER_TOGGLE;
                default:
                    return Jtagice3UpdiPhysicalInterface.Activation.NONE;
            }
        }).orElse(Jtagice3UpdiPhysicalInterface.Activation.NONE);
    }

    private static boolean progDbgInterfaceTypeEquals(ProgDbgInterfaceType i, String name) {
        // True when the name equals either the interface's type value or its name value, ignoring
        // case.
        return i.getType().value().equalsIgnoreCase(name) || i.getName().value().equalsIgnoreCase(name);
    }


    public String getCommunicationInterfaceName() {
        return physicalInterface;
    }

    public String getDeviceArchitecture() {
        // Returns an empty string when no device file is loaded or the query finds no architecture
        // in it.
        return atdf
                .map(DeviceQuery::new)
                .flatMap(DeviceQuery::getDeviceArchitecture)
                .orElse("");
    }

    public IspDebugWireSwitcher createIspDebugwireSwitcher() {
        // Unlike initRI4Interfaces, a missing device file raises an unchecked RuntimeException
        // here. The handlers are passed as discovered and may be null.
        AvrToolsDeviceFileType deviceFile = atdf.orElseThrow(() -> new RuntimeException(Bundle.UnsetATDF()));
        return new IspDebugWireSwitcher(
                deviceFile,
                avr8generic,
                edbgProtocol,
                ispProtocol,
                physicalInterfaceClock
        );
    }
}
