/*
 * Adapts the generic RI4 tool base to a programmer that is driven through a service connection,
 * with the kind of tool chosen by the type field. Setup happens in stages. CreateCom builds the
 * controller data and the service link. getToolInterfaces2 then builds the query provider and
 * stacks of init, programmer-to-go, program, connect and status interfaces, and creates the
 * program and connection handlers that later operations use. Read, verify and program run through
 * the program handler in programmer-to-go mode, while erase, blank check and the ServiceQueries
 * methods call the query provider. The sub-unit serial chosen at connect time is copied into the
 * raw providers held by rawInitProvider.
 */
package com.microchip.mplab.mdbcore.pm5;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;
import com.microchip.mplab.mdbcore.ControlPointMediator.FieldPosition;
import com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.DebugHandler;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.ProgramHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Com;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4ToolBase;
import com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter.ControllerArbiter;
import com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter.ControllerArbiterFactory;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackManager;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.FamilyCreator;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.TestControllerInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.pa.MessageOutputProvider;
import com.microchip.mplab.mdbcore.pa.service.commands.FirmwareInfo;
import com.microchip.mplab.mdbcore.pm5.OperationHandlers.Pm5ConnectionHandler;
import com.microchip.mplab.mdbcore.pm5.OperationHandlers.Pm5ProgramHandler;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5ProgrammerToGoProvider;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5RI4ConnectInterfaceProvider;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5RI4InitInterfaceProvider;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerDataProvider;
import com.microchip.mplab.mdbcore.pm5.data.Pm5DataProvider;
import com.microchip.mplab.mdbcore.pm5.data.Pm5EnvData;
import com.microchip.mplab.mdbcore.pm5.environments.EnvironmentInfo;
import com.microchip.mplab.mdbcore.pm5.families.Pm5FamilyCreator;
import com.microchip.mplab.mdbcore.pm5.service.Pm5ServiceComFactory;
import com.microchip.mplab.mdbcore.pm5.service.ServiceCom;
import com.microchip.mplab.mdbcore.pm5.service.commands.responses.Pm5Versions;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueries;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueriesFactory;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;
import com.microchip.mplab.mdbcore.pm5.service.utils.SubUnitInfo;

import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Registered in the NetBeans lookup under both MDBDebugTool and its own class, so a lookup of
 * either type can return this implementation.
 */
@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = Pm5ToolBase.class)
})
public class Pm5ToolBase extends RI4ToolBase implements ServiceQueries {
    // Static and non-final, so an assignment through any instance changes the value for every
    // instance.
    public static String connectionLogHeader = "Pm5_Connection_Log_";
    
    // Created in CreateCom from type and cData, then handed to the query factory and the init
    // provider in getToolInterfaces2, so CreateCom has to run before interface creation.
    protected ServiceCom serviceCom;
    // The constructor sets this to pm5. CreateCom passes it to the controller-data and service
    // factories, and ConnectToTool, ReadTarget and EraseTarget branch on it.
    protected toolType type;
   
    // Holds whatever Data referred to when the constructor ran; a later reassignment of Data is
    // not reflected here.
    protected Pm5DataProvider Pm5Data;
    // Built in CreateCom. It feeds the service link, the init provider, the query provider, the
    // pack path in eraseTarget and the socket address set by setSocketAddress.
    protected Pm5ControllerData cData;
    
    public static enum toolType  {
        pm5,
        pa
    } 
    
    // Static, and set only to true by the constructor, so once one instance sees the property,
    // every later instance also reports test mode.
    public static boolean useTestMode = false;
    // The unstacked init provider, kept so that code can reach its raw connect, PTG and PMG
    // sub-providers directly instead of through the logging stacks. It is assigned in
    // getInitInterfaceProvider, and most methods that use it do no null check.
    protected Pm5RI4InitInterfaceProvider rawInitProvider;
    // Created first in getToolInterfaces2, before the init provider, because that provider's
    // constructor receives it.
    protected ServiceQueries serviceQeriesProvider; 
    
    
    public Pm5ToolBase() {
        // The comparison ignores case, so "TRUE" or "True" enables test mode; a missing property
        // falls back to "false" and leaves the flag as it was.
        if (System.getProperty("pm5.test.mode", "false").toLowerCase().equals("true")) {
            useTestMode = true;
        }
        
        // Per-instance strings inherited from the base class, assigned before any other setup in
        // this constructor.
        EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.pm5.Pm5ToolBase.";
        ExitFunc = "EXITING: com.microchip.mplab.mdbcore.pm5.Pm5ToolBase.";
        ControllerPrefix = "com.microchip.mplab.libs.PK4ToolsController.";
        type = toolType.pm5;
        // The superclass constructor runs before this body, so this captures Data as the base left
        // it. A non-null Data of another type fails here with ClassCastException.
        Pm5Data = (Pm5DataProvider)Data;
    }
    
    @Override
    public void Dismiss() {
        // rawInitProvider is only set during interface creation: a tool dismissed before that
        // (e.g. its data found no tool pack) has none to clean up.
        super.Dismiss();
        if (rawInitProvider != null) {
            rawInitProvider.cleanup();
        }
    }
    
    // Builds the controller in a fixed order: query provider, init provider, stack manager
    // registered in Data, init stack, init call, then the PTG, program, connect and status stacks
    // with their handlers. Any exception along the way becomes a MAJOR RIExceptions whose text is
    // the CANT_CREATE_CONTROLLER string followed by the cause's message.
    protected void getToolInterfaces2() throws RIExceptions {
        RI4InitInterface baseInitInterface;
        boolean sendLoggingToOutput;
        String output;

        try {
            // Must come before getInitInterfaceProvider. If the order were swapped, the init
            // provider would receive this field while it is still null or holds a previous
            // instance.
            serviceQeriesProvider = ServiceQueriesFactory.getServiceQueriesProvider(serviceCom, cData, new MessageOutputProvider(Msgs));

            // Also assigns rawInitProvider as a side effect, which CreateProgramHandler and the
            // later raw-provider lookups rely on.
            baseInitInterface = getInitInterfaceProvider();

            sendLoggingToOutput = false;
            // Only the exact lowercase string "true" turns on controller-method logging. Unlike
            // pm5.test.mode this check is case-sensitive, and an absent property yields null,
            // which the check below handles.
            output = System.getProperty("gen4.output.controller.methods");

            if (output != null && output.equals("true")) {
                sendLoggingToOutput = true;
            }

            TestControllerInterface tC = getTestController();

            ControllerStackManager stackManager = ControllerStackManager.createControllerStackManager(
                getCompoundInterfacesProvider(), false
            );

            // The manager is registered in Data before any stack is set on it.
            Data.setControllerStackManager(stackManager);

            // useTestInterfaces swaps the test controller in as the base of the init, program and
            // connect stacks. The PTG and status stacks always wrap the real providers.
            if (useTestInterfaces) {
                Msgs.OutputErrorMessage("!!!!!!!!!!!!!!!!THE TEST INTERFACES ARE BEING USED!!!!!!!!!!!!!!!!!!!!!", false);
                stackManager.setProviderStack(
                        getInitInterfaces(tC, sendLoggingToOutput), RI4InitInterface.class
                );
            }
            else {
                stackManager.setProviderStack(
                        getInitInterfaces(baseInitInterface, sendLoggingToOutput), RI4InitInterface.class
                );
            }

            // RI4Init IS THE TOP OF THE INIT INTERFACE *STACK* HERE!!!
            RI4Init = stackManager.getRI4InitInterfaceProvider();
            // Data is given the top of the stack, so callers that go through Data also pass
            // through the logging layers.
            Data.SetControllerInitProvider(RI4Init);

            BasicInfo BI = Data.GetControllerBasicInfo();
            // The script streams are attached to BasicInfo before init, because init receives that
            // object.
            BI.SetScriptStream(Data.GetScriptsStream());
            BI.setToolScriptsStream(Data.GetToolScriptsStream());

            // The sub-providers below are fetched after init, each by the simple name of its
            // interface; for example, RI4ProgramInterface.class.getSimpleName() gives
            // "RI4ProgramInterface".
            RI4Init.init(Data.GetControllerDeviceInfo(), BI);

            // set up ProgrammerToGo Provider *STACK*
            Object intProvider = RI4Init.GetInterfaceProvider(ProgrammerToGo.class.getSimpleName());
            // The PTG provider is optional. When it is absent, no PTG stack is set, and the
            // handlers later receive whatever the manager returns for that stack.
            if (intProvider != null) {
                ((Pm5ProgrammerToGoProvider)intProvider).setProgramImage(Data.getProgrammertoGoProgramDevice());
                stackManager.setProviderStack(getPTGInterfaces((ProgrammerToGo)intProvider, sendLoggingToOutput), ProgrammerToGo.class);
            }

            // set up RI4Program Provider *STACK*
            intProvider = RI4Init.GetInterfaceProvider(RI4ProgramInterface.class.getSimpleName());
            // A missing program provider aborts setup. The bare Exception has a null message, so
            // the wrapped text ends in "null" through string concatenation.
            if (intProvider == null)
                throw new Exception();

            if (useTestInterfaces) {
                stackManager.setProviderStack(getProgramInterfaces(tC, sendLoggingToOutput), RI4ProgramInterface.class);
            }
            else {
                stackManager.setProviderStack(getProgramInterfaces((RI4ProgramInterface)intProvider, sendLoggingToOutput), RI4ProgramInterface.class);
            }

            // The memory handler is placed in Data before the program handler is built with it.
            Data.SetMemoryHandler(MemHandler);
            // The program handler wraps the top of the program stack, and through
            // CreateProgramHandler it also gets the raw PMG and PTG providers from
            // rawInitProvider.
            PgmHndlr = CreateProgramHandler(stackManager.getRI4ProgramInterfaceProvider(),
                    Data, MemHandler);

            // set up RI4Connect Provider *STACK*
            intProvider = RI4Init.GetInterfaceProvider(RI4ConnectInterface.class.getSimpleName());
            ((Pm5Com)Com).setConnectProvider((Pm5RI4ConnectInterfaceProvider)intProvider);
            // The connect provider is mandatory in the same way as the program provider.
            if (intProvider == null)
                throw new Exception();

            if (useTestInterfaces) {
                stackManager.setProviderStack(getConnectInterfaces(tC, sendLoggingToOutput), RI4ConnectInterface.class);
            }
            else {
                stackManager.setProviderStack(getConnectInterfaces((RI4ConnectInterface)intProvider, sendLoggingToOutput), RI4ConnectInterface.class);
            }

            // One arbiter per tool serial number. It is given the top of the connect stack
            // together with the device name.
            ControllerArbiter arb = ControllerArbiterFactory.createControllerArbiter(Com.getToolSerialNumber());
            arb.setConnectProvider(stackManager.getRI4ConnectInterfaceProvider(), Data.GetDeviceName());

            // The program handler is stored in Data only after the connect stack exists. The
            // connection handler is then built on the stacked connect provider.
            Data.SetProgramHandler(PgmHndlr);
            ConnectHndlr = CreateConnectionHandler(stackManager.getRI4ConnectInterfaceProvider());
            Data.SetConnectHandler(ConnectHndlr);

            // Both handlers share the top of the PTG stack.
            PgmHndlr.setPTGProvider(stackManager.getPTGInterfaceProvider());
            ConnectHndlr.setPTGProvider(stackManager.getPTGInterfaceProvider());

            // set up Status provider *STACK*
            intProvider = RI4Init.GetInterfaceProvider(Status.class.getSimpleName());
            // The status provider is optional. The status retriever is given the raw provider
            // rather than the top of the stack.
            if (intProvider != null) {
                stackManager.setProviderStack(getStatusInterfaces((Status)intProvider, sendLoggingToOutput), Status.class);
                createStatusRetriever((Status)intProvider);
            }
        }
        catch (Exception ex) {
            // Only the cause's message survives in the new exception's text.
            throw new RIExceptions(Msgs.GetString("CANT_CREATE_CONTROLLER: ") + ex.getMessage(),
                    RIExceptions.Type.MAJOR);
        }
    }
    
    // Wraps the base init provider together with the service link, the tool serial and IP from
    // Com, a message output, the controller data and the query provider. Each call replaces
    // rawInitProvider, which Dismiss later cleans up.
    @Override
    protected RI4InitInterface getInitInterfaceProvider() throws Exception {
        rawInitProvider = new Pm5RI4InitInterfaceProvider(super.getInitInterfaceProvider(), serviceCom, 
                ((RI4Com)Com).getToolSerialNumber(),((RI4Com)Com).getIPAddress() , 
                new MessageOutputProvider(Msgs), cData, serviceQeriesProvider);
        
        return rawInitProvider;
    }
    
    // Turns programmer-to-go mode on for the read and turns it off in finally, so a read that
    // throws still restores the handler's mode.
    public boolean readProgrammerToGo() throws MDBCommonToolException {
        try {
            PgmHndlr.setProgrammerToGodMode(true,true);
            return ReadTarget();
        }
        finally {
            PgmHndlr.setProgrammerToGodMode(false,true);
        }
    }
    
    protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        return new Pm5Messages("");
    }

    // Produces the Pm5DataProvider type that the constructor and ProgramTarget cast Data to.
    protected RI4DataInterface CreateDataObject() throws RIExceptions {
        return new Pm5DataProvider(Msgs, assembly);
    }
    
    protected ConnectionHandler CreateConnectionHandler(RI4ConnectInterface CI) throws RIExceptions {
        return new Pm5ConnectionHandler(Data, CI, Com);
    }

    @Override
    public void programUnits(String environmentPath, List<String> serialNums)
            throws ServiceQueryException {
    }
    
    // Chooses between two paths using the data's program-active-image flag. When it is set, the
    // service programs every sub-unit ("all") of the connected tool, and a ServiceQueryException
    // is printed and rethrown as FAILED. Otherwise the base programming runs with all sub-units
    // selected on the raw PTG provider.
    @Override
    public boolean ProgramTarget(Debugger.PROGRAM_OPERATION op) 
                       throws MDBCommonToolException
    {
        if (((Pm5DataProvider)Data).getProgramActiveImage()) {
            try {
                Msgs.OutputMessage(Msgs.GetString("PROGRAMMING_ACTIVE_IMAGE"), true);
                // The tool serial comes from Com, and the sub-unit list holds only "all".
                serviceQeriesProvider.programSubUnitTargets("", Com.getToolSerialNumber(), Arrays.asList("all"));
            } catch (ServiceQueryException ex) {
                Msgs.OutputErrorMessage(ex.getErrorMessage(), false);
                throw new MDBCommonToolException("", MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
            }
            Msgs.OutputMessage(Msgs.GetString("PROGRAM_COMPLETE"), false);
            return true;
        }
        else {
            // The caller's op is replaced, so every call on this path programs in programmer-to-go
            // mode whatever operation was requested.
            op = Debugger.PROGRAM_OPERATION.PROGRAMMER_TO_GO;
            rawInitProvider.getRawPtgProvider().setSelectedPaSerialNum("all");
            return super.ProgramTarget(op);
        }
    }
    
    public long ReadTargetMemory(MDBDebugTool.MEMTYPE memtype, long address, long size, byte[] data) 
                       throws MDBCommonToolException
    {
        return 0;
    }
    
    // Builds cData first, because the service factory needs it. Data is passed as Pm5EnvData, so
    // it must implement that type. The Msgs parameter shadows the field, which is why the error
    // path names this.Msgs.
    protected RI4DbgToolComInterface CreateCom(RIMessagesInterface Msgs,
                              int Size) throws RIExceptions {
        try {
            cData = new Pm5ControllerDataProvider(type, Data.getToolPackRelease(), assembly, (Pm5EnvData)Data);
        }
        catch (FileNotFoundException ex) {
            // A FileNotFoundException while building the controller data is reported as a MAJOR
            // error with the CANT_FIND_DEFINES text.
            throw new RIExceptions(this.Msgs.GetString("CANT_FIND_DEFINES"),
                    RIExceptions.Type.MAJOR);
        }

        serviceCom = Pm5ServiceComFactory.getPaServicComProvider(type, cData);
        // getToolInterfaces2 later casts Com to Pm5Com, which depends on this return type.
        return new Pm5Com(ComTool, Msgs, Size, Data.getLogQueueProvider());
    }
    
    protected DebugHandler CreateDebugHandler (RI4DebugInterface Debugger,
                   RI4DataInterface RData, MemoryHandler MH, RI4DbgToolComInterface RCom) throws RIExceptions
    {
        return null;
    }
    
    // The parameter named type shadows the field; the field is read as this.type. The argument
    // itself is never used, because the base connect is always called with PROGRAMMER_TO_GO.
    @Override
    public boolean ConnectToTool(Debugger.CONNECTION_TYPE type) throws MDBCommonToolException {
        
        String ipAddr = assembly.GetToolProperties().getProperty("pm5.ethernet.ipaddress", "0.0.0.0");
        
        // Only the exact default string skips this step. Any other value is stored in cData as a
        // socket address on port 5000, before the base connect runs.
        if (!ipAddr.contentEquals("0.0.0.0")) { 
            setSocketAddress(new InetSocketAddress(ipAddr, 5000), "");
        }
        
        boolean connect = super.ConnectToTool(Debugger.CONNECTION_TYPE.PROGRAMMER_TO_GO);
        
        // After a successful pm5 connect, the sub-unit serial that the connect provider selected
        // is copied to the PTG and PMG providers, so later reads target the same sub-unit.
        // VerifyTarget and ProgramTarget overwrite the PTG selection with "all".
        if (this.type.equals(toolType.pm5) && connect) {
            String paSerialNum = rawInitProvider.getRawConnectProvider().getSelectedPaSerialNum();
            rawInitProvider.getRawPtgProvider().setSelectedPaSerialNum(paSerialNum);
            rawInitProvider.getRawPmgProvider().setSelectedPaSerialNum(paSerialNum);
        }
        return connect;
    }
    
    // The match is on message text: when the major exception's text equals the localized
    // PM5_SHUTDOWM string, it is shown as an ordinary message instead of the base failure report.
    @Override
    protected void printConnectionFailedMessage(RIExceptions RIEx) {
        if (!RIEx.GetMajorException().equals(Msgs.GetString("PM5_SHUTDOWM"))) {
            super.printConnectionFailedMessage(RIEx);
        }
        else {
            Msgs.OutputMessage(RIEx.GetMajorException(), false);
        }
    }
    
    /**
     * UPLOAD_DONE is sent only when UPLOAD_START was sent, so listeners always get the events in
     * pairs. EndOperation runs only when BeginOperation succeeded; a refused read returns false.
     */
    public boolean ReadTarget() throws MDBCommonToolException
     {
        // notified records whether UPLOAD_START went out, and the finally block uses it to decide
        // on cleanup.
        boolean retVal = true, notified = false;
        try {
            if(BeginOperation(true))
            {
                Notify(ToolEvent.EVENTS.UPLOAD_START);
                notified = true;
                // For pm5, the message names the device and the sub-unit serial selected at
                // connect time; for the other type, a generic reading message is shown.
                if(type.equals(toolType.pm5))
                {
                    String paSerialNum = rawInitProvider.getRawConnectProvider().getSelectedPaSerialNum();
                    Msgs.OutputMessage(String.format(Msgs.GetString("READ_FIRST_ADAPTER"), Data.GetDeviceName(),
                            paSerialNum), false);
                } else {
                    Msgs.KeyOutputStandardMessage("READING",false);
                }
                PgmHndlr.ReadDevice(null, true,false,false);
                Msgs.KeyOutputStandardMessage("READ_COMPLETE",false);
            }
        }
        catch(RIExceptions RIEx)
        {
            // The catch always rethrows, so this false value never reaches the return.
            retVal = false;
            OutputErrorMessage(RIEx);

            Msgs.KeyOutputErrorMessage("READ_DID_NOT_COMPLETE",true);
            // An MDB exception wrapped inside the RIExceptions is thrown as-is; otherwise a
            // generic FAILED exception is thrown.
            if(RIEx.HasMDBException())
                throw RIEx.GetMDBException();
            else
                throw new MDBCommonToolException("",MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
        }
        finally {
            if (notified) {
                EndOperation();
                Notify(ToolEvent.EVENTS.UPLOAD_DONE);
            }
        }
        // Because the catch always throws, the result here is false only when BeginOperation
        // refused, for example when another operation is running and notified stays false.
        return retVal && notified;
    }
    
    /**
     * Blank-checks every sub-unit ("all") of the connected tool through the service. If
     * BeginOperation returns false, nothing is checked and the method returns false.
     */
    public boolean BlankCheckTarget() throws MDBCommonToolException {
        boolean retVal = true;
        // BeginOperation is called outside the try, so an exception it throws skips the finally
        // and EndOperation.
        boolean began = BeginOperation(true);
        try {
            if (began) {
                SubUnitInfo sInfo = new SubUnitInfo();
                sInfo.deviceName = Data.GetDeviceName();
                sInfo.serialNumber = "all";
                // The list holds only the tool serial from Com, and element 0 is that serial.
                List<String> serialNum = new ArrayList<>(Arrays.asList(((RI4Com)Com).getToolSerialNumber()));
                // The arguments are the tool serial, the tool-pack path and a single SubUnitInfo
                // that names the device with the serial "all".
                serviceQeriesProvider.blankCheckSubUnitTargets(serialNum.get(0), "", new ArrayList<>(Arrays.asList(sInfo)));
            }
        }
        catch (ServiceQueryException ex) {
            retVal = false;
            Msgs.OutputErrorMessage(ex.getErrorMessage(), false);
            Msgs.KeyOutputErrorMessage("FAILED_BLANK_CHECK", true);
            // The service error text is printed first, then the failure is reported as a generic
            // FAILED exception.
            throw new MDBCommonToolException("",MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
        }
        finally {
            if (began) {
                EndOperation();
            }
        }

        return retVal && began;
    }

    public boolean VerifyTarget() throws MDBCommonToolException
    {
        boolean retVal = true;
        // As in BlankCheckTarget, an exception from BeginOperation escapes before the finally
        // block.
        boolean began = BeginOperation(true);
        try
        {
            if(began) 
            {
                // Verification covers all sub-units, which replaces any serial copied in by
                // ConnectToTool.
                rawInitProvider.getRawPtgProvider().setSelectedPaSerialNum("all");
                ((Pm5ProgramHandler)PgmHndlr).setVerifyInsteadOfProgram(true);
                // The verify flag and programmer-to-go mode are both set only when the operation
                // began, and the finally block resets them under the same condition before
                // EndOperation.
                PgmHndlr.setProgrammerToGodMode(true,false);
                // With the verify flag set, the program handler verifies instead of programming on
                // this pass.
                PgmHndlr.VerifyDevice(true);
                Msgs.KeyOutputStandardMessage("VERIFY_COMPLETE",false);
            }
        }
        catch(RIExceptions RIEx)
        {
            retVal = false;
            OutputErrorMessage(RIEx);
            Msgs.KeyOutputErrorMessage("VERIFY_FAILED",false);

            // Same rethrow rule as in ReadTarget, after the VERIFY_FAILED message.
            if(RIEx.HasMDBException())
                throw RIEx.GetMDBException();
            else
                throw new MDBCommonToolException("",MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
        }
        finally
        { 
            if(began)
            {
                ((Pm5ProgramHandler)PgmHndlr).setVerifyInsteadOfProgram(false);
                PgmHndlr.setProgrammerToGodMode(false,false);
                EndOperation(); 
            }
        }
        return retVal && began;
    }
    
    public boolean EraseTarget() throws MDBCommonToolException
    {
        boolean retVal = true;
        // Unlike the connect-time selection, both branches below erase more than the selected
        // sub-unit.
        boolean began = BeginOperation(true);
        try
        {
            if(began) 
            {
                SubUnitInfo sInfo = new SubUnitInfo();
                sInfo.deviceName = Data.GetDeviceName();
                List<String> serialNum = new ArrayList<>(Arrays.asList(((RI4Com)Com).getToolSerialNumber()));
                // pm5 erases every sub-unit of the tool through the sub-unit call. The other type
                // passes the tool serial itself as the sub-unit serial, with the packs path taken
                // from cData.
                if(type.equals(toolType.pm5))
                {
                    sInfo.serialNumber = "all";
                    serviceQeriesProvider.eraseSubUnitTargets(serialNum.get(0), "", new ArrayList<>(Arrays.asList(sInfo)));
                } else {
                    sInfo.serialNumber = serialNum.get(0);
                    serviceQeriesProvider.eraseTarget(cData.getPacksPath(false), new ArrayList<>(Arrays.asList(sInfo)));
                }
                Msgs.KeyOutputStandardMessage("ERASE_COMPLETE",false);
            }
        }
        catch (ServiceQueryException ex) {
            retVal = false;
            Msgs.OutputErrorMessage(ex.getErrorMessage(), false);
            Msgs.KeyOutputErrorMessage("FAILED_ERASING", true);
            // Any ServiceQueryException from either branch ends as a generic FAILED exception
            // after the service message is printed.
            throw new MDBCommonToolException("",MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
        }
        finally
        { 
            if(began)
            {
                EndOperation(); 
            }
        }
        return retVal && began;
    }

    // Returns a local module whose only answering method is bpsSetNatively, which returns false;
    // every other method throws UnsupportedOperationException.
    protected DebuggerModuleInterface CreateDebuggerModule() throws RIExceptions {
        class myDebuggerModule implements DebuggerModuleInterface {

            public RI4MemoryWriteInfo[] ArrangeDbgData() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public RI4MemoryWriteInfo[] GetDebugInfoData(boolean RefreshEmulMem) throws RIExceptions {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public RI4MemoryWriteInfo[] GetDebugInfoDataChangeOnly(RI4MemoryWriteInfo[] OldInfo) throws RIExceptions {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public BitInfo GetEmulMemShadowInfo() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public RI4MemoryWriteInfo[] GetReadsForManuallyStartingStopWatch() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public RIResourceAssemblerInterface.EmulBufPosAndData ManuallyStartSWOnStartBPBreak(RI4MemoryWriteInfo[] Mwis) {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public RI4MemoryWriteInfo[] GetHasCombinerFiredReads() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public RI4MemoryWriteInfo[] GetResetCombinerWrites(RI4MemoryWriteInfo[] MWI) {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public boolean ExitingDbgModeExecutesInstructionReg() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public boolean DecrementLocalPCOnSWBPHalt() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public BitInfo HasHaltInstFlag() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public long GetStopwatchStartAddr() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public int GetStopwatchNumBytes() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public boolean IsEmulMemInFileRegisterSpace() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public long GetStopwatchValue(byte[] Buf) {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public RI4MemoryWriteInfo[] GetReadModifyWriteEmulReads() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public List<RIResourceAssemblerInterface.EmulBufPosAndData> GetReadModifyWriteEmulMods(RI4MemoryWriteInfo[] Writes, RI4MemoryWriteInfo[] Reads) {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public ArrayList<RI4MemoryWriteInfo> GetForceSWBPInstructionWrites(long Instruction, RI4DebugInterface DbgInt) throws RI4ControllerException {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public boolean MustManuallyDisableHardwareBPs() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public int GetStepOverSWBPFlags() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public boolean PCDoesIncrementWhenForcingSWBPs() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public boolean runtimeClockRateIsFixed() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public boolean dataCaptureNeedsLongAck() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public boolean supportsTrace() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public void setCPUStallOnTraceFull(boolean stall) {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public void setEnableJumpTrace(boolean enable) {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public boolean supportsStackSnapshot() {
                throw new UnsupportedOperationException("Not supported yet."); 
            }

            public boolean bpsSetNatively() { return false; }

            public Collection<FieldPosition> GetPostDynamicEmulMemWrites() { throw new UnsupportedOperationException("Not supported yet."); }
            
        }
        return new myDebuggerModule();
    }
    
    // Reads the raw PMG and PTG providers from rawInitProvider, so it must be called after
    // getInitInterfaceProvider, as getToolInterfaces2 does.
    protected ProgramHandler CreateProgramHandler(RI4ProgramInterface PgmInt, RI4DataInterface Info, MemoryHandler Mem) throws RIExceptions {
        return new Pm5ProgramHandler(PgmInt, Info, Mem, rawInitProvider.getRawPmgProvider(), rawInitProvider.getRawPtgProvider());
    }
    
    protected void CreateToolMediator() throws RIExceptions {
    }

    protected void initializeScriptingEngines() throws RIExceptions{
    }

    // Every delegating query method below follows this pattern: establish the connection, then
    // forward to serviceQeriesProvider. Only an RIExceptions from connecting is converted, into a
    // ServiceQueryException carrying its major text; exceptions from the provider pass through
    // unchanged.
    @Override
    public List<String> listUnits(String ipaddress) throws ServiceQueryException {
        List<String> results = new ArrayList<>();
        try {
            ConnectHndlr.EstablishConnection();
            // The empty list is replaced by the provider's result, so whatever the provider
            // returns, null included, is what the caller gets.
            results = serviceQeriesProvider.listUnits(ipaddress);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
        return results;
    }

    @Override
    public List<String> listSubUnits(String serialNum) throws ServiceQueryException {
        List<String> results = new ArrayList<>();
        try {
            ConnectHndlr.EstablishConnection();
            results = serviceQeriesProvider.listSubUnits(serialNum);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
        return results;
    }

    @Override
    public List<String> listEnvironments(String serialNum) throws ServiceQueryException {
        List<String> results = new ArrayList<>();
        try {
            ConnectHndlr.EstablishConnection();
            results = serviceQeriesProvider.listEnvironments(serialNum);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
        return results;
    }
    
    @Override
    public Map<String, List<String>> listEnvironments(List<String> serialNumbers) throws ServiceQueryException {
        Map<String, List<String>> results = new HashMap<>();
        try {
            ConnectHndlr.EstablishConnection();
            results = serviceQeriesProvider.listEnvironments(serialNumbers);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
        return results;
    }
    
    @Override
    public Map<String, List<String>> listSubEnvironments(String serialNum, List<String> subSerialNumbers) throws ServiceQueryException {
        Map<String, List<String>> results = new HashMap<>();
        try {
            ConnectHndlr.EstablishConnection();
            results = serviceQeriesProvider.listSubEnvironments(serialNum, subSerialNumbers);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
        return results;
    }
    
    @Override
    public Map<String, String> getActiveEnvironments(List<String> serialNumbers) throws ServiceQueryException {
        Map<String, String> results = new HashMap<>();
        try {
            ConnectHndlr.EstablishConnection();
            results = serviceQeriesProvider.getActiveEnvironments(serialNumbers);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
        return results;
    }
    
    @Override
    public Map<String, String> getSubsActiveEnvironments(String serialNum, List<String> subSerialNumbers) throws ServiceQueryException {
        Map<String, String> results = new HashMap<>();
        try {
            ConnectHndlr.EstablishConnection();
            results = serviceQeriesProvider.getSubsActiveEnvironments(serialNum, subSerialNumbers);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
        return results;
    }
    
    @Override
    public void setActiveEnvironments(List<String> serialNum, String environment) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.setActiveEnvironments(serialNum, environment);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public void setSubsActiveEnvironments(String serialNum, List<String> subSerialNums, String environment) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.setSubsActiveEnvironments(serialNum, subSerialNums, environment);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public void deleteEnvironments(String environment, List<String> serialNums) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.deleteEnvironments(environment, serialNums);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public void deleteEnvironment(String environment, String serialNum) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.deleteEnvironment(environment, serialNum);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public void deleteSubEnvironments(String environment, String serialNum, List<String> subSerialNums) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.deleteSubEnvironments(environment, serialNum, subSerialNums);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public Map<String, FirmwareInfo> getFirmwareInfo(List<String> serialNums) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            return serviceQeriesProvider.getFirmwareInfo(serialNums);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public Pm5Versions getFirmwareInfo(String serialNum) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            return serviceQeriesProvider.getFirmwareInfo(serialNum);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }

    @Override
    public void transferEnvironment(String environment, List<String> serialNums) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.transferEnvironment(environment, serialNums);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public void transferEnvironment(String environment, String serialNum) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.transferEnvironment(environment, serialNum);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public void transferEnvironmentToSubs(String environment, String serialNum, List<String> serialNums) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.transferEnvironmentToSubs(environment, serialNum, serialNums);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
  
    @Override
    public Map<String, FirmwareInfo> getSubFirmwareInfo(String serialNum, List<String> subSerialNums) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            return serviceQeriesProvider.getSubFirmwareInfo(serialNum, subSerialNums);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public Map<String, String> listSubPgmStats(String environment, String serialNum, List<String> subSerialNumbers) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            return serviceQeriesProvider.listSubPgmStats(environment, serialNum, subSerialNumbers);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        } 
    }
    
    @Override
    public void eraseTarget(String toolPackPath, List<SubUnitInfo> subInfo) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.eraseTarget(cData.getPacksPath(false),subInfo);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public void eraseSubUnitTargets(String serialNum, String toolPackPath, List<SubUnitInfo> subInfo) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.eraseSubUnitTargets(serialNum, toolPackPath, subInfo);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public void programSubUnitTargets(String environmentPath, String serialNum, List<String> subSerialNums) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.programSubUnitTargets(environmentPath, serialNum, subSerialNums);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }

    @Override
    public void verifySubUnitTargets(String environmentPath, String serialNum, List<String> subSerialNums) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.verifySubUnitTargets(environmentPath, serialNum, subSerialNums);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public void blankCheckSubUnitTargets(String serialNum, String toolPackPath, List<SubUnitInfo> subInfo) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.blankCheckSubUnitTargets(serialNum, toolPackPath, subInfo);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public Map<String, String> getSubsActiveEnvironmentUniqueId(List<String> subSerialNums) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported"); 
    }
    
    @Override
    public String getActiveEnvironmentUniqueId (String serialNum) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            return serviceQeriesProvider.getActiveEnvironmentUniqueId(serialNum);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public Map<String, EnvironmentInfo> getActiveEnvironmentInfo(List<String> subSerialNums) throws ServiceQueryException {
        throw new UnsupportedOperationException("Not supported");
    }
    
    @Override
    public List<String> getToolPackList(String serialNum) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            return serviceQeriesProvider.getToolPackList(serialNum);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    @Override
    public void switchToolpack(String serialNum, String toolpackVersion) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.switchToolpack(serialNum, toolpackVersion);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }        
    }
    
    @Override
    public void readSubUnitTargets(String serialNum, String toolPackPath, List<SubUnitInfo> subInfo) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.readSubUnitTargets(serialNum, toolPackPath, subInfo);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }

    @Override
    public void getAuthentication(String serialNum) throws ServiceQueryException {
        try {
            ConnectHndlr.EstablishConnection();
            serviceQeriesProvider.getAuthentication(serialNum);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
    }
    
    // Device families are created by Pm5FamilyCreator for the given part.
    protected FamilyCreator getFamilyCreator(xPIC pic) {
        return new Pm5FamilyCreator(pic);
    }

    // Same connect-then-forward pattern; the initial empty string is replaced by the provider's
    // result.
    @Override
    public String getPM5Logs(String serialNum) throws ServiceQueryException {
        String results = "";
        try {
            ConnectHndlr.EstablishConnection();
            results = serviceQeriesProvider.getPM5Logs(serialNum);
        } catch (RIExceptions riex) {
            throw new ServiceQueryException(riex.GetMajorException());
        }
        return results;
    }
    
    // AdditionalInfo is not used. cData must already exist, since a null cData makes this call
    // throw; ConnectToTool calls it before the base connect.
    public void setSocketAddress(InetSocketAddress socketAddress, String AdditionalInfo) {
        ((Pm5ControllerDataProvider)cData).setSocketAddress(socketAddress);
    }
}
