/*
 * Connects one assembly and one comm tool to the controller. Engage stores the assembly and
 * SetHWTool stores the comm tool. The first ConnectToTool then runs Init, which builds the data
 * object, memory handler and com object, and getToolInterfaces2 builds one provider stack per
 * controller interface, with the program, connection and debug handlers on top. Program, read,
 * verify, erase and blank check are gated by BeginOperation and EndOperation, while run, step,
 * halt, reset and memory access go straight to the debug stack through debugInterface. Handler
 * failures are printed and rethrown as MDBCommonToolException, and observers are sent ToolEvent
 * notifications along the way.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceFacades.InitInterfaceFacade;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders.ConnectLoggingStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders.ConnectToolStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders.DebugLoggingStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders.DebugToolStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders.PTGLoggingStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders.PTGToolStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders.ProgramLoggingStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders.ProgramToolStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders.StatusLoggingStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders.StatusToolStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.CompoundControllerInterfaces;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerInterfacesProvider;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackManager;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.FamilyCreator;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolRuntimeProperties;
import com.microchip.mplab.mdbcore.RI4Tool.operation.status.StatusOutputWindowDisplayer;
import com.microchip.mplab.mdbcore.RI4Tool.operation.status.StatusRetrieverFactory;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;
import com.microchip.mplab.mdbcore.RI4Tool.utils.TestControllerInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.TestRIControllerProvider;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.util.observers.Observable;
import com.microchip.mplab.util.observers.Observer;
import org.openide.util.Lookup;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Tool class of the RI4 generation. It is the Party an assembly engages and the MDBDebugTool the
 * debugger drives; the work is done by the handlers it builds (connection, program, memory, debug)
 * over the controller provider stacks. Subclasses name the controller package (ControllerPrefix)
 * and supply the com object, messages and data object through the Create/Get hooks.
 */
@ServiceProviders({
    // Registered under both service types, so a lookup for either MDBDebugTool or RI4ToolBase
    // finds this class.
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = RI4ToolBase.class)
})
public class RI4ToolBase extends Observable implements Party, MDBDebugTool {

    /** Whether a connection is made for debugging or for programming only. */
    public enum ToolMode {
        Debugger,
        Programmer
    }

    /** Set to run against the test controller instead of the real controller stacks. */
    public static boolean useTestInterfaces = Boolean.getBoolean("gen4.use.test.interfaces");
    /** Largest number of bytes sent to the tool in one memory chunk. */
    public static int MaxChunkSize = 614400;

    // Log prefixes; the method name is appended at each ENTERING/EXITING log call.
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RI4Tool.RI4ToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RI4Tool.RI4ToolBase.";
    /** Package (with trailing dot) of the controller classes loaded by name. */
    protected String ControllerPrefix = "com.microchip.mplab.libs.RI4ToolsController.";

    // Set by Engage and cleared by Dismiss. Init fails with FAILED_GETTING_DEVICE while it is
    // null.
    protected Assembly assembly;
    // Set by SetHWTool. Init refuses to build the com object while it is null.
    protected MPLABCommTool ComTool;
    // Attached to the com object in CreateCom, so unplug events reach this tool's observers.
    protected Observer PnPObsever = new PlugNPlayObserver();
    protected RIMessagesInterface Msgs;
    // Shared hub: Init and getToolInterfaces2 register the memory, program, connect and debug
    // handlers and the stack manager in it, and BeginOperation/EndOperation keep its busy flag.
    protected RI4DataInterface Data;
    protected RI4DbgToolComInterface Com;
    protected MemoryHandler MemHandler;
    protected ProgramHandler PgmHndlr;
    protected ConnectionHandler ConnectHndlr;
    protected DebugHandler DebugHndlr;
    protected RI4InitInterface RI4Init;
    protected ControllerStackManager StackManager;
    // Set true only at the very end of a successful Init; Dismiss clears it so the next connect
    // runs Init again.
    protected boolean Initialized = false;
    // Set when Init fails and cleared again by SetHWTool.
    protected boolean FailedInit = false;
    // True only while ConnectToTool runs; BeginOperation refuses to start work during a connect.
    protected volatile boolean Connecting = false;
    // Set from the result of RunTarget and cleared by HaltTarget; Abort halts only while it is
    // set.
    protected volatile boolean Running = false;
    // Passed as the size argument to CreateCom in Init.
    protected int MaxStreamingSize = 0x10000;

    public RI4ToolBase() {
        super();
    }

    ////////////////////////////////////////////////////////////
    ///	Party
    ////////////////////////////////////////////////////////////

    @Override
    public void Engage(Assembly a) {
        MPLABLogger.mplog.fine(EnterFunc + "Engage()");
        assembly = a;
    }

    @Override
    public void Dismiss() {
        MPLABLogger.mplog.fine(EnterFunc + "Dismiss()");
        // A failed disconnect is only logged, so the com cleanup and reset below still run.
        if (ConnectHndlr != null) {
            try {
                ConnectHndlr.Disconnect();
            } catch (RIExceptions ex) {
                MPLABLogger.mplog.fine("Disconnect on dismiss failed: " + ex.GetMajorException());
            }
        }
        if (Com != null) {
            Com.cleanup();
        }
        // Clearing Initialized forces a full Init on the next ConnectToTool.
        Initialized = false;
        assembly = null;
    }

    ////////////////////////////////////////////////////////////
    ///	Hooks for the tool subclasses
    ////////////////////////////////////////////////////////////

    protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        return new RI4Messages("");
    }

    protected RI4DataInterface CreateDataObject() throws RIExceptions {
        return new RI4Data(Msgs, assembly);
    }

    protected RI4DbgToolComInterface CreateCom(RIMessagesInterface Msgs, int Size) throws RIExceptions {
        // Reads Data's log queue provider, so Data must already exist; Init creates it first.
        RI4Com com = new RI4Com(ComTool, Msgs, Size, Data.getLogQueueProvider());
        com.SetPlugNPlayObserver(PnPObsever);
        return com;
    }

    // Called with the BasicInfo before RI4Init.init, so an override can adjust it before the
    // controller sees it.
    protected void SetToolFlavor(BasicInfo BI) {
    }

    // An empty list leads Init to pass product id 0.
    public ArrayList<String> getToolPids() {
        return new ArrayList<String>();
    }

    protected RI4ToolRuntimeProperties getRunTimePropertiesProvider() {
        return new RI4ToolRuntimeProperties();
    }

    protected FamilyCreator getFamilyCreator(xPIC pic) {
        return new FamilyCreator(pic);
    }

    /**
     * The module is named by the emulation engine of the device's tool description:
     * debuggermodules.&lt;engine&gt;DebuggerModule. No engine (or no such class) means no debugging.
     */
    protected DebuggerModuleInterface CreateDebuggerModule() throws RIExceptions {
        // For an engine named Foo, the class looked up is
        // com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.FooDebuggerModule.
        String engine = Data.GetEmulationEngineName();
        if (engine == null || engine.isEmpty()) {
            return null;
        }
        String name = RI4ToolBase.class.getPackage().getName() + ".debuggermodules." + engine + "DebuggerModule";
        try {
            Class<?> c = Class.forName(name);
            // The module needs a public constructor taking (RI4DataInterface, Assembly,
            // MemoryHandler); Init calls this method only after MemHandler is built.
            return (DebuggerModuleInterface) c.getConstructor(RI4DataInterface.class, Assembly.class, MemoryHandler.class)
                    .newInstance(Data, assembly, MemHandler);
        } catch (ClassNotFoundException ex) {
            MPLABLogger.mplog.fine("No debugger module " + name);
            return null;
        } catch (ReflectiveOperationException | ClassCastException ex) {
            // A class that exists but cannot be built, or is of the wrong type, is a MAJOR error,
            // unlike a missing class.
            throw new RIExceptions(Msgs.GetString("CANT_CREATE_CONTROLLER") + " " + ex.getMessage(), RIExceptions.Type.MAJOR);
        }
    }

    protected DebugHandler CreateDebugHandler(RI4DebugInterface Debugger, RI4DataInterface RData, MemoryHandler MH, RI4DbgToolComInterface RCom) throws RIExceptions {
        return new DebugHandler(Debugger, RData, MH, RCom);
    }

    protected ConnectionHandler CreateConnectionHandler(RI4ConnectInterface CI) throws RIExceptions {
        // Uses the Data and Com fields rather than parameters, so both must be set before
        // getToolInterfaces2 runs.
        return new ConnectionHandler(Data, CI, Com);
    }

    protected ProgramHandler CreateProgramHandler(RI4ProgramInterface PgmInt, RI4DataInterface Info, MemoryHandler Mem) throws RIExceptions {
        return new ProgramHandler(PgmInt, Info, Mem);
    }

    // No-op hook, run after the controller stacks exist.
    protected void CreateToolMediator() throws RIExceptions {
    }

    protected void initializeScriptingEngines() throws RIExceptions {
    }

    // Prints the exception's major text first, then the fixed CONNECTION_FAILED line.
    protected void printConnectionFailedMessage(RIExceptions RIEx) {
        OutputErrorMessage(RIEx);
        Msgs.KeyOutputErrorMessage("CONNECTION_FAILED", false);
    }

    ////////////////////////////////////////////////////////////
    ///	Controller stacks
    ////////////////////////////////////////////////////////////

    /**
     * Loads the controller's init provider by name: for the package
     * "...libs.XToolsController." the class is "XInitInterfaceProvider".
     */
    protected RI4InitInterface getInitInterfaceProvider() throws Exception {
        // Worked example with the default prefix: pkg becomes
        // com.microchip.mplab.libs.RI4ToolsController, last becomes RI4ToolsController and then
        // RI4, so the class is
        // com.microchip.mplab.libs.RI4ToolsController.RI4InitInterfaceProvider.
        String pkg = ControllerPrefix.endsWith(".") ? ControllerPrefix.substring(0, ControllerPrefix.length() - 1) : ControllerPrefix;
        String last = pkg.substring(pkg.lastIndexOf('.') + 1);
        // A last segment that does not end in ToolsController is used whole.
        if (last.endsWith("ToolsController")) {
            last = last.substring(0, last.length() - "ToolsController".length());
        }
        Class<?> c = Class.forName(pkg + "." + last + "InitInterfaceProvider");
        // Any lookup or construction failure propagates to getToolInterfaces2, which turns it into
        // CANT_CREATE_CONTROLLER.
        return (RI4InitInterface) c.getDeclaredConstructor().newInstance();
    }

    protected TestControllerInterface getTestController() {
        return new TestRIControllerProvider();
    }

    protected CompoundControllerInterfaces getCompoundInterfacesProvider() {
        return new ControllerInterfacesProvider();
    }

    protected LogAssist getLogAssist() {
        // Reuses RI4Data's own LogAssist; for other data objects, each call builds a new one.
        return (Data instanceof RI4Data) ? ((RI4Data) Data).GetLogAssist() : new LogAssist(Msgs, Data.getLogQueueProvider());
    }

    protected List<ControllerStackProvider> getInitInterfaces(RI4InitInterface init, boolean output) {
        List<ControllerStackProvider> l = new ArrayList<>();
        // The init stack has a single level; InitStackLevel refuses any next level.
        l.add(new InitStackLevel(new InitInterfaceFacade(init, getLogAssist(), output)));
        return l;
    }

    protected List<ControllerStackProvider> getProgramInterfaces(RI4ProgramInterface pgm, boolean output) {
        List<ControllerStackProvider> l = new ArrayList<>();
        // Each stack lists its logging level before the level that wraps the controller's own
        // interface.
        l.add(new ProgramLoggingStackProvider(getLogAssist(), output, Data.GetDeviceName()));
        l.add(new ProgramToolStackProvider(pgm));
        return l;
    }

    protected List<ControllerStackProvider> getConnectInterfaces(RI4ConnectInterface con, boolean output) {
        List<ControllerStackProvider> l = new ArrayList<>();
        l.add(new ConnectLoggingStackProvider(getLogAssist(), output, Data.GetDeviceName()));
        l.add(new ConnectToolStackProvider(con));
        return l;
    }

    protected List<ControllerStackProvider> getDebugInterfaces(RI4DebugInterface dbg, boolean output) {
        List<ControllerStackProvider> l = new ArrayList<>();
        l.add(new DebugLoggingStackProvider(getLogAssist(), output, Data.GetDeviceName()));
        l.add(new DebugToolStackProvider(dbg));
        return l;
    }

    protected List<ControllerStackProvider> getPTGInterfaces(ProgrammerToGo ptg, boolean output) {
        List<ControllerStackProvider> l = new ArrayList<>();
        // Unlike the other stacks, the PTG logging level gets no device name.
        l.add(new PTGLoggingStackProvider(getLogAssist(), output));
        l.add(new PTGToolStackProvider(ptg));
        return l;
    }

    protected List<ControllerStackProvider> getStatusInterfaces(Status stat, boolean output) {
        List<ControllerStackProvider> l = new ArrayList<>();
        l.add(new StatusLoggingStackProvider(getLogAssist(), output, Data.GetDeviceName()));
        l.add(new StatusToolStackProvider(stat));
        return l;
    }

    protected void createStatusRetriever(Status status) {
        // The retriever gets the raw Status provider, not the logged stack built from it.
        StatusRetrieverFactory.createStatusRetriever(new StatusOutputWindowDisplayer(Msgs), status);
    }

    /**
     * Builds the init stack, initialises the controller, then builds the PTG, program, connect,
     * debug and status stacks and the handlers that sit on them.
     */
    protected void getToolInterfaces2() throws RIExceptions {
        try {
            // Only the exact string "true" enables output from the logging levels.
            boolean output = "true".equals(System.getProperty("gen4.output.controller.methods"));
            TestControllerInterface tC = getTestController();
            // A fresh manager is made on every call and stored in Data before any stack is set.
            StackManager = ControllerStackManager.createControllerStackManager(getCompoundInterfacesProvider(), false);
            Data.setControllerStackManager(StackManager);

            // In test mode, the single test controller object is given for every interface except
            // Status, in place of the loaded providers.
            if (useTestInterfaces) {
                Msgs.OutputErrorMessage("!!!!!!!!!!!!!!!!THE TEST INTERFACES ARE BEING USED!!!!!!!!!!!!!!!!!!!!!", false);
                StackManager.setProviderStack(getInitInterfaces(tC, output), RI4InitInterface.class);
            } else {
                StackManager.setProviderStack(getInitInterfaces(getInitInterfaceProvider(), output), RI4InitInterface.class);
            }
            // RI4Init is the stack's provider, so init and the lookups below pass through the init
            // facade.
            RI4Init = StackManager.getRI4InitInterfaceProvider();
            Data.SetControllerInitProvider(RI4Init);

            // BasicInfo gets the tool flavour and both script streams before init, and every
            // interface lookup below comes after init.
            BasicInfo BI = Data.GetControllerBasicInfo();
            SetToolFlavor(BI);
            BI.SetScriptStream(Data.GetScriptsStream());
            BI.setToolScriptsStream(Data.GetToolScriptsStream());
            RI4Init.init(Data.GetControllerDeviceInfo(), BI);

            // The PTG stack is optional and is built only when the controller offers that
            // interface.
            Object p = RI4Init.GetInterfaceProvider(ProgrammerToGo.class.getSimpleName());
            if (p != null) {
                StackManager.setProviderStack(getPTGInterfaces(useTestInterfaces ? tC : (ProgrammerToGo) p, output), ProgrammerToGo.class);
            }

            p = RI4Init.GetInterfaceProvider(RI4ProgramInterface.class.getSimpleName());
            if (p == null) {
                // A missing program interface aborts set-up; the plain Exception carries the
                // interface name, and the catch below turns it into CANT_CREATE_CONTROLLER
                // followed by that name.
                throw new Exception(RI4ProgramInterface.class.getSimpleName());
            }
            StackManager.setProviderStack(getProgramInterfaces(useTestInterfaces ? tC : (RI4ProgramInterface) p, output), RI4ProgramInterface.class);
            Data.SetMemoryHandler(MemHandler);
            // The handler is given the top of the program stack, so its calls go through the
            // logging level.
            PgmHndlr = CreateProgramHandler(StackManager.getRI4ProgramInterfaceProvider(), Data, MemHandler);
            Data.SetProgramHandler(PgmHndlr);

            p = RI4Init.GetInterfaceProvider(RI4ConnectInterface.class.getSimpleName());
            if (p == null) {
                throw new Exception(RI4ConnectInterface.class.getSimpleName());
            }
            StackManager.setProviderStack(getConnectInterfaces(useTestInterfaces ? tC : (RI4ConnectInterface) p, output), RI4ConnectInterface.class);
            // The connection handler is created here, after the program handler, because the PTG
            // wiring just below needs both.
            ConnectHndlr = CreateConnectionHandler(StackManager.getRI4ConnectInterfaceProvider());
            Data.SetConnectHandler(ConnectHndlr);

            PgmHndlr.setPTGProvider(StackManager.getPTGInterfaceProvider());
            ConnectHndlr.setPTGProvider(StackManager.getPTGInterfaceProvider());

            p = RI4Init.GetInterfaceProvider(RI4DebugInterface.class.getSimpleName());
            // Debugging is optional, but test mode always builds the debug stack. When DebugHndlr
            // stays null, debugInterface rejects every debug call.
            if (p != null || useTestInterfaces) {
                StackManager.setProviderStack(getDebugInterfaces(useTestInterfaces ? tC : (RI4DebugInterface) p, output), RI4DebugInterface.class);
                DebugHndlr = CreateDebugHandler(StackManager.getRI4DebugInterfaceProvider(), Data, MemHandler, Com);
                if (DebugHndlr != null) {
                    Data.SetDebugHandler(DebugHndlr);
                }
            }

            p = RI4Init.GetInterfaceProvider(Status.class.getSimpleName());
            if (p != null) {
                // The test flag is not applied to Status; the stack always wraps the provider the
                // controller returned.
                StackManager.setProviderStack(getStatusInterfaces((Status) p, output), Status.class);
                createStatusRetriever((Status) p);
                ConnectHndlr.setStatusProvider(StackManager.getStatusInterfaceProvider());
                PgmHndlr.setStatusProvider(StackManager.getStatusInterfaceProvider());
            }
        } catch (RIExceptions ex) {
            // RIExceptions pass through unchanged; any other exception is wrapped below as a MAJOR
            // RIExceptions.
            throw ex;
        } catch (Exception ex) {
            throw new RIExceptions(Msgs.GetString("CANT_CREATE_CONTROLLER") + " " + ex.getMessage(), RIExceptions.Type.MAJOR);
        }
    }

    ////////////////////////////////////////////////////////////
    ///	Set-up
    ////////////////////////////////////////////////////////////

    /**
     * Builds messages, data, family, memory handler, com object and the controller stacks. Needs
     * the assembly (Engage) and the comm tool (SetHWTool); a failure is reported once and not
     * retried until a new comm tool is given.
     */
    protected boolean Init() {
        MPLABLogger.mplog.fine(EnterFunc + "Init()");
        try {
            // Messages are built once and kept across later Init attempts.
            if (Msgs == null) {
                Msgs = GetMessages();
                // The message mediator is optional; without one in the default Lookup, the
                // messages object is used as created.
                MessageMediator mm = Lookup.getDefault().lookup(MessageMediator.class);
                if (mm != null) {
                    Msgs.SetMessageMediator(mm);
                }
            }
            // Checked after Msgs exists, so the error text can be looked up.
            if (assembly == null) {
                throw new RIExceptions(Msgs.GetString("FAILED_GETTING_DEVICE"), RIExceptions.Type.MAJOR);
            }
            xPIC pic = assembly.GetDevice();
            if (pic == null) {
                throw new RIExceptions(Msgs.GetString("FAILED_GETTING_DEVICE") + " " + assembly.GetDeviceName(), RIExceptions.Type.MAJOR);
            }
            Data = CreateDataObject();
            RI4FamilyInterface family = getFamilyCreator(pic).GetFamily();
            if (Data instanceof RI4Data) {
                List<String> pids = getToolPids();
                // The first product id is parsed as hex, so "00A0" gives 160. A non-hex id throws
                // NumberFormatException, which the generic catch below reports.
                int pid = pids.isEmpty() ? 0 : Integer.parseInt(pids.get(0), 16);
                ((RI4Data) Data).Init(family, 0x04d8, pid);
            }
            Data.SetToolProperties(assembly.GetToolProperties());
            // Order matters: the memory handler needs Data, and CreateDebuggerModule passes
            // MemHandler to the module constructor.
            MemHandler = new MemoryHandler(Data);
            Data.SetMemoryHandler(MemHandler);
            if (Data instanceof RI4Data) {
                ((RI4Data) Data).SetDebuggerModule(CreateDebuggerModule());
            }
            if (ComTool == null) {
                throw new RIExceptions(Msgs.GetString("FAILED_CREATING_COM"), RIExceptions.Type.MAJOR);
            }
            // Built only after Data, because CreateCom reads Data's log queue provider.
            Com = CreateCom(Msgs, MaxStreamingSize);
            getToolInterfaces2();
            CreateToolMediator();
            initializeScriptingEngines();
            // Reached only if every step above succeeded; any failure leaves Initialized false and
            // returns false.
            Initialized = true;
        } catch (RIExceptions ex) {
            FailedInit = true;
            OutputErrorMessage(ex);
        } catch (Exception ex) {
            FailedInit = true;
            if (Msgs != null) {
                // String.valueOf keeps a null exception message from throwing; the text "null" is
                // printed instead.
                Msgs.OutputErrorMessage(String.valueOf(ex.getMessage()), false);
            }
        }
        MPLABLogger.mplog.fine(ExitFunc + "Init()");
        return Initialized;
    }

    @Override
    public void SetHWTool(MPLABCommTool tool) {
        // Clearing FailedInit marks the new comm tool as worth another Init.
        ComTool = tool;
        FailedInit = false;
        // An existing com object is switched to the new tool instead of being rebuilt.
        if (Com != null && tool != null) {
            Com.switchCommTool(tool);
        }
    }

    ////////////////////////////////////////////////////////////
    ///	Operations
    ////////////////////////////////////////////////////////////

    protected boolean BeginOperation(boolean CheckForBusy) {
        // Refuses while uninitialised, while a connect is running, or while not connected, and
        // also when the tool is busy if CheckForBusy is set.
        if (!Initialized || Connecting || ConnectHndlr == null || !ConnectHndlr.GetIsConnected()) {
            return false;
        }
        if (CheckForBusy && Data.IsToolBusy()) {
            return false;
        }
        if (assembly != null) {
            // Tool properties are reloaded from the assembly before each operation.
            Data.SetToolProperties(assembly.GetToolProperties());
        }
        // Every caller that got true must call EndOperation, which the callers do in finally
        // blocks, or later operations stay refused as busy.
        Data.SetToolBusy(true);
        return true;
    }

    protected void EndOperation() {
        if (Data != null) {
            Data.SetToolBusy(false);
        }
    }

    protected void OutputErrorMessage(RIExceptions RIEx) {
        if (Msgs == null || RIEx == null) {
            return;
        }
        // Only the major text is printed, and an empty one is skipped.
        String major = RIEx.GetMajorException();
        if (major != null && !major.isEmpty()) {
            Msgs.OutputErrorMessage(major, false);
        }
    }

    protected MDBCommonToolException toToolException(RIExceptions RIEx) {
        if (RIEx.HasMDBException()) {
            return RIEx.GetMDBException();
        }
        // Without an attached MDB exception, the caller gets a generic FAILED with an empty
        // message.
        return new MDBCommonToolException("", MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
    }

    @Override
    public boolean ConnectToTool(Debugger.CONNECTION_TYPE type) throws MDBCommonToolException {
        MPLABLogger.mplog.fine(EnterFunc + "ConnectToTool()");
        // From here on, a live connect is handled exactly like a debugger connection.
        if (type == Debugger.CONNECTION_TYPE.DEBUGGER_LIVE_CONNECT) {
            type = Debugger.CONNECTION_TYPE.DEBUGGER;
        }
        // Init runs on demand; if it fails, the connect fails with a generic FAILED after the
        // message.
        if (!Initialized && !Init()) {
            if (Msgs != null) {
                Msgs.KeyOutputErrorMessage("CONNECT_FAILED_NOT_INITIALIZED", false);
            }
            throw new MDBCommonToolException("", MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
        }
        if (assembly != null) {
            Data.SetToolProperties(assembly.GetToolProperties());
        }
        Connecting = true;
        try {
            // PTG mode is set from the connection type before either connect path runs.
            ConnectHndlr.setProgrammerToGodMode(type == Debugger.CONNECTION_TYPE.PROGRAMMER_TO_GO, false);
            // SELF_TEST and QUICK use the abbreviated connect; all other types use the full one.
            if (type == Debugger.CONNECTION_TYPE.SELF_TEST || type == Debugger.CONNECTION_TYPE.QUICK) {
                ConnectHndlr.AbbreviatedConnect(type);
            } else {
                ConnectHndlr.Connect(type);
            }
            // Debug mode is set only for a debugger connection when a debug handler exists.
            if (type == Debugger.CONNECTION_TYPE.DEBUGGER && DebugHndlr != null) {
                Data.SetDebugMode(true);
                PgmHndlr.SetDebugMode(true);
            }
            Notify(ToolEvent.EVENTS.CONNECTED);
            // CONNECTED is sent whenever no exception was thrown; the return value is the
            // handler's actual connection state.
            return ConnectHndlr.GetIsConnected();
        } catch (RIExceptions RIEx) {
            printConnectionFailedMessage(RIEx);
            throw toToolException(RIEx);
        } finally {
            // Cleared even on failure, otherwise BeginOperation would refuse all later operations.
            Connecting = false;
        }
    }

    @Override
    public boolean ProgramTarget(Debugger.PROGRAM_OPERATION op) throws MDBCommonToolException {
        boolean retVal = false;
        if (!BeginOperation(true)) {
            // Listeners get PROGRAM_DONE even when the operation never started, without a
            // PROGRAM_START.
            Notify(ToolEvent.EVENTS.PROGRAM_DONE);
            return false;
        }
        Notify(ToolEvent.EVENTS.PROGRAM_START);
        try {
            PgmHndlr.setProgrammerToGodMode(op == Debugger.PROGRAM_OPERATION.PROGRAMMER_TO_GO, false);
            // The null first argument and the operation are handed to ProgramHandler unchanged.
            PgmHndlr.ProgramDevice(null, op);
            // In debug mode the debug handler follows up after programming.
            if (Data.GetInDebugMode() && DebugHndlr != null) {
                DebugHndlr.PostProgram();
            }
            Msgs.KeyOutputStandardMessage("PROGRAM_COMPLETE", false);
            retVal = true;
        } catch (RIExceptions RIEx) {
            OutputErrorMessage(RIEx);
            Msgs.KeyOutputErrorMessage("PROGRAM_FAILED", false);
            throw toToolException(RIEx);
        } finally {
            // PTG mode is always switched off and the busy flag released, on success or failure.
            PgmHndlr.setProgrammerToGodMode(false, false);
            EndOperation();
            Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        }
        return retVal;
    }

    @Override
    public boolean ReadTarget() throws MDBCommonToolException {
        // notified also records that BeginOperation succeeded, so false is returned when the read
        // could not start.
        boolean retVal = true, notified = false;
        try {
            if (BeginOperation(true)) {
                Notify(ToolEvent.EVENTS.UPLOAD_START);
                notified = true;
                Msgs.KeyOutputStandardMessage("READING", false);
                // The null first argument and the three flags are passed to ReadDevice unchanged.
                PgmHndlr.ReadDevice(null, true, false, false);
                Msgs.KeyOutputStandardMessage("READ_COMPLETE", false);
            }
        } catch (RIExceptions RIEx) {
            retVal = false;
            OutputErrorMessage(RIEx);
            Msgs.KeyOutputErrorMessage("READ_DID_NOT_COMPLETE", true);
            throw toToolException(RIEx);
        } finally {
            // EndOperation and UPLOAD_DONE run only if the operation actually began.
            if (notified) {
                EndOperation();
                Notify(ToolEvent.EVENTS.UPLOAD_DONE);
            }
        }
        return retVal && notified;
    }

    @Override
    public boolean VerifyTarget() throws MDBCommonToolException {
        // Returns whether the operation could start, not whether it passed; failures arrive as
        // exceptions.
        boolean began = BeginOperation(true);
        try {
            if (began) {
                PgmHndlr.VerifyDevice(true);
                Msgs.KeyOutputStandardMessage("VERIFY_COMPLETE", false);
            }
        } catch (RIExceptions RIEx) {
            OutputErrorMessage(RIEx);
            Msgs.KeyOutputErrorMessage("VERIFY_FAILED", false);
            throw toToolException(RIEx);
        } finally {
            if (began) {
                EndOperation();
            }
        }
        return began;
    }

    @Override
    public boolean EraseTarget() throws MDBCommonToolException {
        // Same pattern as VerifyTarget: the return value says only whether the erase started.
        boolean began = BeginOperation(true);
        try {
            if (began) {
                PgmHndlr.EraseDevice(null, false);
                Msgs.KeyOutputStandardMessage("ERASE_COMPLETE", false);
            }
        } catch (RIExceptions RIEx) {
            OutputErrorMessage(RIEx);
            Msgs.KeyOutputErrorMessage("ERASE_FAILED", false);
            throw toToolException(RIEx);
        } finally {
            if (began) {
                EndOperation();
            }
        }
        return began;
    }

    @Override
    public boolean BlankCheckTarget() throws MDBCommonToolException {
        boolean began = BeginOperation(true);
        try {
            if (began) {
                // Unlike verify and erase, no completion message is printed here.
                PgmHndlr.BlankCheckDevice();
            }
        } catch (RIExceptions RIEx) {
            OutputErrorMessage(RIEx);
            Msgs.KeyOutputErrorMessage("FAILED_BLANK_CHECK", false);
            throw toToolException(RIEx);
        } finally {
            if (began) {
                EndOperation();
            }
        }
        return began;
    }

    protected RI4DebugInterface debugInterface() throws MDBCommonToolException {
        // Debug calls need a finished Init and a debug handler; otherwise a generic FAILED is
        // thrown.
        if (!Initialized || StackManager == null || DebugHndlr == null) {
            throw new MDBCommonToolException("", MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
        }
        return StackManager.getRI4DebugInterfaceProvider();
    }

    // Returns rather than throws, so callers write throw controllerFailure(ex). If Data's handler
    // converts the error to an RIExceptions, that becomes the result; otherwise a generic FAILED
    // carries the controller's message.
    protected MDBCommonToolException controllerFailure(RI4ControllerException ex) {
        try {
            Data.GetRI4ExHandler().HandleControllerException(ex);
        } catch (RIExceptions RIEx) {
            OutputErrorMessage(RIEx);
            return toToolException(RIEx);
        }
        return new MDBCommonToolException(String.valueOf(ex.getMessage()), MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
    }

    @Override
    public void HoldTargetInReset() throws MDBCommonToolException {
        // The hold flag is recorded in Data before the handler call and stays set even if the call
        // fails.
        Data.SetMCLRHoldInReset(true);
        try {
            PgmHndlr.HoldInReset();
        } catch (RIExceptions RIEx) {
            OutputErrorMessage(RIEx);
            throw toToolException(RIEx);
        }
    }

    @Override
    public void ReleaseTargetFromReset() throws MDBCommonToolException {
        // Cleared before the call, and stays cleared even if the release fails.
        Data.SetMCLRHoldInReset(false);
        try {
            PgmHndlr.ReleaseFromReset();
        } catch (RIExceptions RIEx) {
            OutputErrorMessage(RIEx);
            throw toToolException(RIEx);
        }
    }

    @Override
    public boolean RunTarget() throws MDBCommonToolException {
        RI4DebugInterface dbg = debugInterface();
        try {
            // RUN is sent only when the controller reports that the target started.
            Running = dbg.RunTarget(DebugHndlr);
            if (Running) {
                Notify(ToolEvent.EVENTS.RUN);
            }
            return Running;
        } catch (RI4ControllerException ex) {
            throw controllerFailure(ex);
        }
    }

    @Override
    public boolean SingleStepTarget() throws MDBCommonToolException {
        try {
            boolean ok = debugInterface().StepTarget(1);
            // HALT is sent after the step whatever its result.
            Notify(ToolEvent.EVENTS.HALT);
            return ok;
        } catch (RI4ControllerException ex) {
            throw controllerFailure(ex);
        }
    }

    @Override
    public boolean BeginFastOp() throws MDBCommonToolException {
        // Fast operations are BeginFastOp once, any number of FastStep calls without events, then
        // EndFastOp, which frees the busy flag and sends a single HALT.
        return BeginOperation(true);
    }

    @Override
    public boolean FastStep() throws MDBCommonToolException {
        try {
            return debugInterface().StepTarget(1);
        } catch (RI4ControllerException ex) {
            throw controllerFailure(ex);
        }
    }

    @Override
    public boolean EndFastOp() throws MDBCommonToolException {
        EndOperation();
        Notify(ToolEvent.EVENTS.HALT);
        return true;
    }

    @Override
    public boolean HaltTarget() throws MDBCommonToolException {
        try {
            boolean ok = debugInterface().HaltTarget();
            // Running is cleared and HALT is sent even when the controller returns false.
            Running = false;
            Notify(ToolEvent.EVENTS.HALT);
            return ok;
        } catch (RI4ControllerException ex) {
            throw controllerFailure(ex);
        }
    }

    @Override
    public boolean ResetTarget() throws MDBCommonToolException {
        try {
            debugInterface().ResetTarget();
            Notify(ToolEvent.EVENTS.RESET);
            return true;
        } catch (RI4ControllerException ex) {
            throw controllerFailure(ex);
        }
    }

    @Override
    public void SetPC(long newPC) throws MDBCommonToolException {
        try {
            debugInterface().SetPC(newPC);
        } catch (RI4ControllerException ex) {
            throw controllerFailure(ex);
        }
    }

    @Override
    public long GetPC() throws MDBCommonToolException {
        try {
            return debugInterface().GetPC();
        } catch (RI4ControllerException ex) {
            throw controllerFailure(ex);
        }
    }

    @Override
    public long ReadTargetMemory(MDBDebugTool.MEMTYPE memType, long addr, long len, byte[] data) throws MDBCommonToolException {
        // The debugger memory type is mapped to the controller's type. The call is all or nothing:
        // len on success, 0 otherwise.
        MemoryTypes.Type type = MemoryHandler.MPLABMem2ControllerMem(memType);
        try {
            return debugInterface().DebugReadTargetMemory(type, addr, len, data) ? len : 0;
        } catch (RI4ControllerException ex) {
            throw controllerFailure(ex);
        }
    }

    @Override
    public long WriteTargetMemory(MDBDebugTool.MEMTYPE memType, long addr, long len, byte[] data) throws MDBCommonToolException {
        MemoryTypes.Type type = MemoryHandler.MPLABMem2ControllerMem(memType);
        try {
            return debugInterface().DebugWriteTargetMemory(type, addr, len, data) ? len : 0;
        } catch (RI4ControllerException ex) {
            throw controllerFailure(ex);
        }
    }

    @Override
    public void Abort() throws MDBCommonToolException {
        // Only a running target is halted; otherwise Abort does nothing.
        if (Running) {
            HaltTarget();
        }
    }

    @Override
    public Long GetStopwatchValue() {
        // null when there is no data object or no control point handler.
        ControlPointHandler cph = (Data == null) ? null : Data.GetControlPointHandler();
        return (cph == null) ? null : cph.GetStopwatchValue();
    }

    @Override
    public boolean SupportsDebugModeRead() {
        // Debug-mode reads are supported exactly when a debug handler was built.
        return DebugHndlr != null;
    }

    @Override
    public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo() {
        if (ConnectHndlr == null) {
            // Empty until getToolInterfaces2 has created the connection handler.
            return Collections.emptyList();
        }
        return ConnectHndlr.GetEnvironmentInfo();
    }

    @Override
    public void TestTool() {
    }

    @Override
    public long GetPreviousPC() {
        return 0;
    }

    ////////////////////////////////////////////////////////////
    ///	Plug and play
    ////////////////////////////////////////////////////////////

    /** Turns the com object's plug-and-play events into tool events. */
    protected class PlugNPlayObserver implements Observer {
        @Override
        public void Update(Object what) {
            if (what instanceof com.microchip.mplab.comm.MPLABCommEvent) {
                com.microchip.mplab.comm.MPLABCommEvent ev = (com.microchip.mplab.comm.MPLABCommEvent) what;
                // Event type 0 is reported as DISCONNECTED; every other comm event is ignored.
                if (ev.EventType == 0) {
                    Notify(ToolEvent.EVENTS.DISCONNECTED);
                }
            }
        }
    }

    /** Bottom (and only) level of the init stack: forwards to the controller's init provider. */
    protected static class InitStackLevel implements RI4InitInterface, ControllerStackProvider {
        private final RI4InitInterface init;

        InitStackLevel(RI4InitInterface init) {
            this.init = init;
        }

        @Override
        public void init(com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo deviceInfo, BasicInfo basicInfo) throws RI4ControllerException {
            init.init(deviceInfo, basicInfo);
        }

        @Override
        public void setDeviceInfo(com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo deviceInfo) {
            init.setDeviceInfo(deviceInfo);
        }

        @Override
        public Object GetInterfaceProvider(String InterfaceName) {
            return init.GetInterfaceProvider(InterfaceName);
        }

        @Override
        public void setNextLevelProvider(ControllerStackProvider next) throws IllegalArgumentException {
            // Only null is accepted, so this level is always the last one in its stack.
            if (next != null) {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public ControllerStackProvider getCurrentLevelProvider() {
            return this;
        }
    }
}
