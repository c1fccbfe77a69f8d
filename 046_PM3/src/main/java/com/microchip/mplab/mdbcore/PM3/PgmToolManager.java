/*
 * Drives a PM3 programmer through the debugger tool interface and the SD card interface. A session
 * is attached by Engage. SetHWTool then stores the communication tool and, while not yet
 * initialized, runs Init. Init pulls the device, memories, message mediator and config checker
 * from lookups and builds the com link, family object, device database, the RC command layer and
 * the PgmToolBase engine, in that order. Target operations check Initialized, delegate to PM3Tool,
 * pick a path from the database's big EE data or big A flags, and report progress through Msgs.
 * Card methods clear RC.OperationError, call RC directly, and log exceptions instead of throwing
 * them.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Manager for PM3 operations.<br>
 * All communication with the PM3 is done through this class.
 *
 */
@ServiceProviders({
    // Registers the class in the NetBeans lookup under both MDBDebugTool and PgmToolManager, so it
    // can be found as a generic debug tool or by its own class.
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = PgmToolManager.class)
})
public class PgmToolManager implements Party, Subject, MDBDebugTool,SDCardInterface {
    // Command layer built in Init on top of the com link and the device database. Methods here
    // that use it without a null check rely on Init having built it.
    PM3ToolCommands RC;
    
    // Operation engine built in Init right after RC. The target operations and the observer
    // methods delegate to it.
    protected PgmToolBase PM3Tool;

    // Set by Engage and cleared by Dismiss. Init reads the device, tool properties and memories
    // from its lookup, and builds nothing when it is null.
    protected Assembly PM3Session;
    // Stored by SetHWTool before Init runs. Init throws FAILED_CREATING_COM when it is still null.
    protected MPLABCommTool ComTool;

    /**
     * Used by Assembly to associate this Party with a Session.
     * You shouldn't need to call this.
     * @param session
     */
    public void Engage(Assembly session)     {
        PM3Session = session;
    }
    /**
     * Used by Assembly to disassociate this Party with a Session.
     * You shouldn't need to call this.
     */
    public void Dismiss() {
        PM3Session = null;
    }
      
     /**
     * Used to access the PM3 SD Card
     */
    public boolean SaveEnvironmentToPM3SDCard(byte[] b,byte[] s2,File[] f,String fileName)
    {
        boolean i=false;
        try {
            // Clears any error code left by an earlier command, so the result reflects only this
            // save.
            RC.OperationError =0;
               i =SaveEnv(b,s2,f,fileName);
            } catch (IOException ex) {
                // An IOException from reading one of the local files leaves i false, so the
                // failure message below is printed.
                Exceptions.printStackTrace(ex);
            }
                        
        if(i)
            Msgs.OutputMessage(Color.BLUE,"Environment successfully created.",false);
        else
            Msgs.OutputMessage(Color.RED,"Creating environment failed.",false);
                    
        return i;
    }
    public ArrayList getAllPM3SDCardentries(String path)
    {
         // Lists the card entries at path through getAllentries, which filters with "pm3".
         RC.OperationError =0;
        return getAllentries(path);
    }
    
    public boolean DeletePM3SDcardFile(String path)
    {
        boolean retVal=false;
        try {
            RC.OperationError =0;
            // Either checked exception from RC is logged and leaves the result false.
            retVal=RC.DeletePM3SDcardFile(path);
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
        }
        return retVal;
        
    }
    
       
    
   
       /**
     * This method is used to format the PM3 Device's SD Card. 
     * @return boolean value telling the status
     */
        
    /**
     * Removes a folder from the PM3 card: the folder is looked up in its parent directory and its
     * entry erased, the same way DeletePM3SDcardFile removes an environment directory.
     */
    @Override
    public boolean DeleteFolderInCard(String folderName)
    {
        boolean retVal = false;
        try {
            RC.OperationError = 0;
            retVal = RC.DeletePM3CardFolder(folderName);
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }
        return retVal;
    }

    /**
     * Nothing in this driver knows where on the card the PM3 looks for an operating system image,
     * so the OS is not stored and false is returned.
     */
    @Override
    public boolean SaveOStoPM3Card()
    {
        MPLABLogger.mplog.fine("SaveOStoPM3Card: storing the OS on the PM3 card is not supported by this driver");
        return false;
    }

    /**
     * Writes the PM3 operating system image (.hex) at the given path to the programmer.
     */
    public boolean DownloadOS(String pFileName)
    {
        return DownloadFirmwareFile(PM3FirmwareDownloader.FWType.OS, pFileName);
    }

    /**
     * Writes the PM3 BIOS image (.hex) at the given path to the programmer.
     */
    public boolean DownloadBIOS(String pFileName)
    {
        return DownloadFirmwareFile(PM3FirmwareDownloader.FWType.BIOS, pFileName);
    }

    /**
     * Writes the PM3 device database image (.bin) at the given path to the programmer.
     */
    public boolean DownloadDB(String pFileName)
    {
        return DownloadFirmwareFile(PM3FirmwareDownloader.FWType.DB, pFileName);
    }

    // Returns false without contacting the programmer when Init has not completed, or when the
    // path is null or does not name an existing regular file, such as a directory.
    private boolean DownloadFirmwareFile(PM3FirmwareDownloader.FWType type, String pFileName)
    {
        boolean retVal = false;
        if (!Initialized || PM3Tool == null) {
            System.out.println("Debug tool failed to initialize: Invalid Session");
        } else if (pFileName != null && new File(pFileName).isFile()) {
            if (RC != null) {
                // Clears a leftover error code before the download starts.
                RC.OperationError = 0;
            }
            retVal = PM3Tool.DownloadFirmwareFile(type, pFileName);
        }
        return retVal;
    }

    public boolean FormatPM3SDCard()
    {
        boolean rt=false ;
        try {
            RC.OperationError =0;
           // Formats the card through RC.FormatMMC. A PM3Exceptions is logged and reported as
           // false.
           rt= RC.FormatMMC();
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }
        return rt;
        
    }
    public String GetPM3EnvironmentFromPM3SDCard(String path,boolean copy)
    {
        String rt="";
        try {
            RC.OperationError =0;
            // The copy flag is passed through unchanged. An exception gives the empty string.
            rt= RC.GetPM3Environment(path,copy);
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }
       return rt;
    }
    
    
    public byte[] MMCGetDiskInfo()
    {
        byte[] ret = null;
        try {       
            // The size calculation can take a while, so the wait message is shown before the
            // query.
            Msgs.OutputMessage(Color.BLACK,"Calculating PM3 SD Card size... Please wait.",false);
            RC.OperationError =0;
            // Stays null when RC throws, so callers must handle a null result.
            ret= RC.MMCGetDiskInfo();            
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }
        return ret;
    }
    // Observers are held by PM3Tool, so attaching only works after Init has created it. Before
    // that, Attach and Detach return false and Notify does nothing.
    public boolean Attach(Observer who, Object what) {
        if(PM3Tool == null)
            return false;
        return PM3Tool.Attach(who, what);
    }

    public boolean Detach(Observer who, Object what) {
        if(PM3Tool == null)
            return false;
        return PM3Tool.Detach(who, what);
    }

    public void Notify(Object what) {
        if(PM3Tool != null)
            PM3Tool.Notify(what);
    }

    protected boolean Init() {
        
        // With no session the whole body is skipped and true is returned, while Initialized stays
        // false.
        boolean RetVal = true;
        
        PM3MessagesInterface Messages = null;
        
        try {
            if(PM3Session != null) {                
            
                // The transfer manager and config checker come from the session lookup. The
                // message mediator comes from the global lookup instead.
                TargetMemoryTransferMgr TMgr = PM3Session.getLookup().lookup(TargetMemoryTransferMgr.class);
                ControlPointMediator Mediator = PM3Session.getLookup().lookup(ControlPointMediator.class);
                MemoryModel Mem = (MemoryModel) PM3Session.getLookup().lookup(ProgramMemory.class);            
                MessageMediator MessageMed = Lookup.getDefault().lookup(MessageMediator.class);
                ConfigBitsCheckerInterface CFI = PM3Session.getLookup().lookup(ConfigBitsCheckerInterface.class);

                try {
                    // Messages are loaded first because every later error text comes from them. A
                    // missing resource makes Init return false at once, before anything else is
                    // built.
                    Messages = GetMessages();
                    Messages.SetPM3Logger(MPLABLogger.getLogger("MPLAB"));
                    Msgs = Messages;
                } catch (FileNotFoundException ex) {
                    return false;
                }                    

                // Skipped when no MessageMediator is registered.
                if(MessageMed != null) 
                    Msgs.SetMessageMediator(MessageMed);

                // create the PM3 object here
                if(ComTool == null)
                     throw new PM3Exceptions(Messages.GetString("FAILED_CREATING_COM"), PM3Exceptions.Type.MAJOR);

                // Wraps ComTool through the overridable CreateCom factory.
                PM3Com = CreateCom(Messages);

                // create subclasses
                MPLABLogger.mplog.fine("Getting PIC");
                // Check for valid device
                xPIC pic = PM3Session.GetDevice();

                if(pic == null) {
                    // Builds the error text from the session's device name, because no device
                    // object is available to describe.
                    String Error = String.format(Messages.GetString("FAILED_GETTING_DEVICE"), PM3Session.GetDeviceName());
                    RetVal = false;
                    throw new PM3Exceptions(Error, PM3Exceptions.Type.MAJOR);
                }

                // Create Family object
                MPLABLogger.mplog.fine("Creating Family");
                // Both the family and the database are chosen from the device's sub-family. An
                // unlisted sub-family makes CreateFamilyClass throw a MAJOR exception.
                PM3FamilyBase Family = CreateFamilyClass(pic.getSubFamily());

                // create the database
                MPLABLogger.mplog.fine("Creating Database");
                PM3Data Data = CreateDatabase(pic.getSubFamily());

                MPLABLogger.mplog.fine("Initing Family");
                // The database must be bound to the family before it becomes ToolData and is
                // handed to RC and PM3Tool.
                Data.Init(Family);

               
                MPLABLogger.mplog.fine("Setting Tool properties");
                ToolData = Data;
                // get the tool properties from the session's lookup
                ToolData.SetToolProperties(PM3Session.GetToolProperties());

				
               // RC must exist before PM3Tool, which is constructed around it.
               RC = new PM3ToolCommands(PM3Com, Messages, Data);
				
               PM3Tool = new PgmToolBase(RC, Messages);

				// Registers the session's memories with PM3Tool, so it must run after PM3Tool is
				// constructed.
				SetPM3Memories();
                
				PM3Tool.SetFamilyObject(Family);
				PM3Tool.SetPM3DataObject(Data);
                                PM3Tool.SetMemoryTransferMgr(TMgr);
                                
                MPLABLogger.mplog.fine("PM3Tool.SetConfigChecker");

				PM3Tool.SetConfigChecker(CFI);
                    // if we got here without problems, we are initialized
                                Initialized = true;
            }

        } catch(PM3Exceptions PM3Ex) {
            // handle tool specific errors
            String Message = PM3Ex.GetMajorException();
            // Shows the exception's major message if it has one, otherwise the generic database
            // failure text.
            if(Message != null)
                Messages.OutputMessage(Message, false);
            else
                Messages.OutputMessage(Messages.GetString("CANT_CREATE_DATABASE"), false);
        } catch(Exception Ex) {
            MPLABLogger.mplog.fine("Exception thrown");
            RetVal = false;
            String ExStr = Ex.getMessage();

            ExStr = "PM3ExceptionHeader " + ExStr;

            if(ExStr != null)
               Messages.OutputMessage(ExStr, false);
            Messages.OutputMessage(Messages.GetString("CANT_CREATE_DATABASE"), false);

        }

        // A failure clears Initialized, so the next SetHWTool call runs Init again.
        if(RetVal == false)
            Initialized = false;

        MPLABLogger.mplog.fine("Exit PgmToolManager.Init()");
        // A nonzero error code left by a command during Init sets FailedInit, which VerifyTarget
        // checks.
        if(RC != null && RC.OperationError !=0)
            FailedInit = true;

        return RetVal;
    }

    protected PM3MessagesInterface GetMessages() throws FileNotFoundException {
                        
        // Loads the output strings from this resource path. It is protected so a subclass can
        // supply another message source, and a FileNotFoundException makes Init return false.
        return new PM3Messages("com/microchip/mplab/mdbcore/PM3/PM3OutputMsgStrings");
    }

    // Returns false while the tool is connecting or not connected, and also when CheckForBusy is
    // set and the tool is busy. On success it refreshes the tool properties from the session.
    // ReadTarget calls it before reading, and it needs PM3Tool to be non-null.
    boolean BeginOperation(boolean CheckForBusy) {
        boolean RetVal = true;
        // PM3Tool should be valid at this point

        if(PM3Tool.IsToolConnecting() || !PM3Tool.IsToolConnected()) {
            RetVal = false;
        }

        if(CheckForBusy && PM3Tool.IsToolBusy())
            RetVal = false;

        if(RetVal) {
            if(ToolData != null)
                ToolData.SetToolProperties(PM3Session.GetToolProperties());
        }                   

        return RetVal;
    }
    
    public void SetHWTool(MPLABCommTool Tool) {
        // Before initialization the tool is only stored and Init builds the com link around it.
        // Afterwards, a null tool disconnects the existing link and a non-null one reconnects that
        // same link object.
        ComTool = Tool;
        if(!Initialized)
            Init();
        else {
            if(Tool == null) {
                PM3Com.Disconnect();
            }
            else {
                PM3Com.Connect(Tool);
            }
        }
    }

    public boolean ConnectToTool(Debugger.CONNECTION_TYPE type) {

       // QUICK uses the abbreviated connect without refreshing properties. Any other type
       // refreshes the tool properties and runs the full connect, whose PM3Exceptions is logged
       // and gives false. A null ToolData also gives false.
       boolean RetVal = false;

        if(!Initialized) {
            System.out.println("Debug tool failed to initialize: Invalid Session");
        } else {
            // PM3Tool should be valid at this point
            if(PM3Tool == null) {
                MPLABLogger.mplog.fine("PM3Tool equals null");
            }

			else if(type == Debugger.CONNECTION_TYPE.QUICK) {
                
			    RetVal = PM3Tool.AbbreviatedConnect();
            }
            else if(ToolData != null) {
                ToolData.SetToolProperties(PM3Session.GetToolProperties());
                try {
                    RetVal = PM3Tool.Connect();
                } catch (PM3Exceptions ex) {
                    Exceptions.printStackTrace(ex);
                }

            }                
            MPLABLogger.mplog.fine("Exit ConnectToTool" + RetVal);
        }
        return RetVal;
    }

    public boolean ProgramTarget(Debugger.PROGRAM_OPERATION op) throws MDBCommonToolException {
        
        boolean RetVal = false;
        if(!Initialized) {
            System.out.println("Debug tool failed to initialize: Invalid Session");
        } else {            
                Msgs.OutputMessage("Programming target...", false);
                // Big EE data is tested before big A, so a device reporting both takes the big EE
                // data path. The same order is used by ReadTarget and VerifyTarget.
                if(ToolData.HasBigEEData())
                    RetVal = PM3Tool.ProgramBigEEData();
                else if(ToolData.HasBigA())
                    RetVal = PM3Tool.ProgramBigA();
                else
                    RetVal = PM3Tool.ProgramDevice();
                
                if(RetVal)
                    Msgs.OutputMessage("Programming completed", false);
                else
                    Msgs.OutputMessage("Programming failed", false);
        }
        return RetVal;
    }

     public boolean TransferToPM3() {
         // Any exception from the transfer is swallowed and reported as false, the same as in
         // TransferToPC.
         try {
            boolean RetVal = false;
            if(!Initialized) {
                System.out.println("Debug tool failed to initialize: Invalid Session");
            } else {
                    RetVal = PM3Tool.TransferDataToPM3();
            }
             return RetVal;
         } catch (Exception e) {
         }
         return false;
    }
     
     public boolean TransferToPC() {
         try {
            boolean RetVal = false;
            if(!Initialized) {
                System.out.println("Debug tool failed to initialize: Invalid Session");
            } else {
                   if(PM3Tool.TransferToPC())
                        RetVal = true;                   
            }
             return RetVal;
         } catch (Exception e) {
         }
         return false;
    }

    // Empty, like ReleaseTargetFromReset: neither call has any effect on the target here.
    public void HoldTargetInReset(){

    }
    public void ReleaseTargetFromReset(){

    }
    
    public boolean ReadTarget() {
        
        boolean RetVal = false;
        if(!Initialized) {
            // Msgs is only set once Init has loaded the messages, so it can still be null here.
            if(Msgs != null)
                Msgs.OutputMessage("Programmer failed to initialize", false);
            System.out.println("Debug tool failed to initialize: Invalid Session");
        } else {
            // Unlike programming, reading goes through BeginOperation. It returns false without
            // any message when the tool is not connected, still connecting or busy.
            if(BeginOperation(true)) {
                Msgs.OutputMessage("Reading...", false);                
                if(ToolData.HasBigEEData())
                    RetVal = PM3Tool.ReadBigEEData(null, false);
                else if(ToolData.HasBigA())
                    RetVal = PM3Tool.ReadBigA(null, false);
                else
                    RetVal = PM3Tool.ReadDevice(null, false);
                
                if(RetVal)
                    Msgs.OutputMessage("Reading completed", false);
                else
                    Msgs.OutputMessage("Reading failed", false);
            }
        }
        return RetVal;
    }

    public boolean SendCommand(short command1) throws PM3Exceptions
    {
        boolean RetVal = false;
        // Runs the standard connect before every command. It counts as success only when RC
        // returns the same value, e.g. sending 5 and getting 5 back gives true, while getting 0
        // back gives false.
        if(PM3Tool.StandardPM3Connect())
        {
            int test = RC.SendCommand(command1);
            if(test == command1) return true;
        }
        return RetVal;
    }

    /**
     * Called once the PM3 is reached through a serial (COM) port rather than USB: runs the standard
     * PM3 connect sequence over that link, as SendCommand does before a command, so that card and
     * programming commands can follow. Returns true when the PM3 answered it.
     */
    public boolean PM3SerialConnection()
    {
        boolean RetVal = false;
        if (Initialized && PM3Tool != null) {
            try {
                if (RC != null) {
                    // Clears any earlier error code before the connect sequence.
                    RC.OperationError = 0;
                }
                RetVal = PM3Tool.StandardPM3Connect();
            } catch (PM3Exceptions ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return RetVal;
    }

    public int GetErrorCode() {
        // No data before Init has made it (e.g. the PM3's files were not found): no PM3 error
        // code then, -1 as ToolsLookup gives without a PM3.
        return (ToolData == null) ? -1 : ToolData.GetErrCode();
    }

    public int GetDeviceChecksum() {
            int CSum = 0;
            String msgs = null;
            try {
                // Returns 0 when the tool throws, so a failure cannot be told apart from a
                // checksum of 0. The device ID and revision getters below behave the same way.
                CSum = PM3Tool.GetDeviceCSum();
            } catch (PM3Exceptions ex) {
                Exceptions.printStackTrace(ex);
            }

        return CSum;
    }

    public int GetDeviceId() {
        int DeviceId = 0;
        String msgs = null;
        try {
            DeviceId = PM3Tool.GetDeviceID();
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }

        return DeviceId;
    }

    public int GetDeviceIdRevision() {
        int DeviceIdRevision = 0;
        String msgs = null;
        try {
            DeviceIdRevision = PM3Tool.GetDeviceIDRevision();
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }

        return DeviceIdRevision;
    }

    public void setSafeMode(boolean flag){
        try {
            // Any exception, including one raised because RC is not yet built, is logged and not
            // thrown.
            if(flag) RC.SafeModeOn();
            else RC.SafeModeOff();
        }
        catch(Exception e){
            Exceptions.printStackTrace(e);
        }
    }


    public boolean BlankCheckTarget() {
        boolean RetVal = false;
        if(!Initialized) {
            System.out.println("Debug tool failed to initialize: Invalid Session");
        } else {
                Msgs.OutputMessage("Blank checking...", false);
                // Blank checks the device through PM3Tool, reporting the result as a message.
                RetVal = PM3Tool.BlankCheckDevice();
                if(RetVal)
                    Msgs.OutputMessage("Blank check completed", false);
                else
                    Msgs.OutputMessage("Blank check failed", false);
        }
        return RetVal;
    }

    public boolean VerifyTarget() {
        boolean RetVal = false;
        // Also refuses after an Init that left an operation error. The other target operations
        // check only Initialized.
        if(!Initialized || FailedInit) {
            System.out.println("Debug tool failed to initialize: Invalid Session");
        } else {
                    Msgs.OutputMessage("Verifying ...", false);
                    if(ToolData.HasBigEEData())
                        RetVal = PM3Tool.VerifyBigEEDevice();
                    else if(ToolData.HasBigA())
                        RetVal = PM3Tool.VerifyBigADevice();
                    else
                        RetVal = PM3Tool.VerifyDevice();
                    if(RetVal)
                        Msgs.OutputMessage("Verify completed", false);
                    else
                        Msgs.OutputMessage("Verify failed", false);
        }
        return RetVal;
    }

    // Execution control is not available on this programmer: run, step and the three
    // fast-operation calls all return false.
    public boolean RunTarget() {
        return false;
    }

    public boolean SingleStepTarget() {
        return false;
    }
    
    public boolean BeginFastOp() {
        return false;
    }

    public boolean FastStep() {
        return false;
    }

    public boolean EndFastOp() {
        return false;
    }

    public boolean EraseTarget() {
        boolean RetVal = false;
        if(!Initialized) {
            System.out.println("Debug tool failed to initialize: Invalid Session");
        } else {               
                Msgs.OutputMessage("Erasing...", false);
                // Bulk erases the whole device through PM3Tool.
                RetVal = PM3Tool.BulkEraseDevice();
                if(RetVal)
                    Msgs.OutputMessage("Erase complete", false);
                else
                    Msgs.OutputMessage("Erase failed", false);
        }
        return RetVal;
    }

    public boolean HaltTarget() {
        return false;
    }

    public boolean ResetTarget() {
        return false;
    }

    public long ReadTargetMemory(MDBDebugTool.MEMTYPE memtype, long address, long size, byte[] data) {

            // No data moves. For file registers the requested size is reported as read and data is
            // left untouched; any other memory type reports 0 bytes. WriteTargetMemory works the
            // same way.
            long BytesRead = 0;
            if(memtype == MEMTYPE.FILE_REGISTERS) {
                BytesRead = size;
            }
            return BytesRead;
    }

    public long WriteTargetMemory(MDBDebugTool.MEMTYPE memtype, long address, long size, byte[] data) {

        long BytesWritten = 0;

        if(memtype == MEMTYPE.FILE_REGISTERS) {
            BytesWritten = size;
        }
        return BytesWritten;
    }

    public long GetPC() {
        // -1 is returned because this tool reports no program counter. GetPreviousPC returns
        // Long.MAX_VALUE instead.
        return -1;
    }

    public void Abort() throws MDBCommonToolException {
            // Needs PM3Tool to exist, so Init must have got that far.
            PM3Tool.AbortOperation();
    }

    public void TestTool() {
    }

   

    public long GetPreviousPC() {
    return Long.MAX_VALUE;
    }

    protected void SetPM3Memories() {
	    // Hands PM3Tool the physical memory behind each memory type the session provides, in a
	    // fixed order from program memory to test memory. A type missing from the lookup is
	    // skipped, so a device without EE data simply has none registered.
	    MemoryModel Mem = (MemoryModel) PM3Session.getLookup().lookup(ProgramMemory.class);

        if(Mem != null)
			PM3Tool.SetMemory(Mem.GetPhysicalMemory());

		Mem = (MemoryModel) PM3Session.getLookup().lookup(ConfigurationBits.class);

        if(Mem != null)
			PM3Tool.SetMemory(Mem.GetPhysicalMemory());

        Mem = (MemoryModel) PM3Session.getLookup().lookup(BootMemory.class);

        if(Mem != null)
			PM3Tool.SetMemory(Mem.GetPhysicalMemory());

        Mem = (MemoryModel) PM3Session.getLookup().lookup(FileRegisters.class);

        if(Mem != null)
			PM3Tool.SetMemory(Mem.GetPhysicalMemory());

        Mem = (MemoryModel) PM3Session.getLookup().lookup(PeripheralMemory.class);

        if(Mem != null)
			PM3Tool.SetMemory(Mem.GetPhysicalMemory());

        Mem = (MemoryModel) PM3Session.getLookup().lookup(UserID.class);

        if(Mem != null)
			PM3Tool.SetMemory(Mem.GetPhysicalMemory());

        Mem = (MemoryModel) PM3Session.getLookup().lookup(EEData.class);

        if(Mem != null)
			PM3Tool.SetMemory(Mem.GetPhysicalMemory());

        Mem = (MemoryModel) PM3Session.getLookup().lookup(FlashData.class);

        if(Mem != null)
            PM3Tool.SetMemory(Mem.GetPhysicalMemory());

        Mem = (MemoryModel) PM3Session.getLookup().lookup(TestMemory.class);

        if(Mem != null)
            PM3Tool.SetMemory(Mem.GetPhysicalMemory());
    }

    // No stream limits or polling are offered: both getLimits overloads return null and
    // setPollTime returns -1.
    public Object getLimits(int stream, int resource, int Connection) {
       return null;
    }

    public int setPollTime(long milliseconds) {
        return -1;
    }

    public Object getLimits(int stream, int resource) {
        return null;
    }

    /*******************************************************************************************************************************/
    /**************************************** PROTECTED INITIALIZATION METHODS*****************************************************************/
    /********************************************************************************************************************************/
    protected PM3Data CreateDatabase(FamilyDefinitions.SubFamily subFamily) {
        PM3Data Data = null;
        
        String DevName = PM3Session.GetDeviceName();
        
        // The database is built from the session's device name and reports through Msgs. The
        // method is protected so a subclass can supply its own.
        Data = new PM3Data(DevName, Msgs, PM3Session);
        
        return Data;
    }

    protected PM3FamilyBase CreateFamilyClass(FamilyDefinitions.SubFamily subFamily) throws PM3Exceptions {
        PM3FamilyBase Family = null;
       // Maps the sub-family to its family class, e.g. PIC24H to PIC_24_33_Family and PIC18K to
       // PIC18FEgg_Family. Any sub-family not listed throws a MAJOR PM3Exceptions, which Init
       // reports. Msgs must already be loaded.
       if(subFamily == FamilyDefinitions.SubFamily.PIC32)
            Family = new com.microchip.mplab.mdbcore.PM3.PM3DaytonaFamily();
        else if(subFamily == FamilyDefinitions.SubFamily.PIC32MZ)
             Family = new com.microchip.mplab.mdbcore.PM3.PM3PIC32MZFamily();
        else if((subFamily == FamilyDefinitions.SubFamily.DSPIC33) || (subFamily == FamilyDefinitions.SubFamily.PIC24F)
                || (subFamily == FamilyDefinitions.SubFamily.PIC24EP) || (subFamily == FamilyDefinitions.SubFamily.PIC24H)
                || (subFamily == FamilyDefinitions.SubFamily.PIC24F_EDS) || (subFamily == FamilyDefinitions.SubFamily.DSPIC30)
                || (subFamily == FamilyDefinitions.SubFamily.DSPIC30SMPS) || (subFamily == FamilyDefinitions.SubFamily.DSPIC33LIGHT))
            Family = new PIC_24_33_Family();
        else if(subFamily == FamilyDefinitions.SubFamily.PIC18)
            Family = new PIC18F_Family();
        else if((subFamily == FamilyDefinitions.SubFamily.PIC18EGG) ||
                (subFamily == FamilyDefinitions.SubFamily.PIC18J) ||
                (subFamily == FamilyDefinitions.SubFamily.PIC18K))
            Family = new PIC18FEgg_Family();
        else if((subFamily == FamilyDefinitions.SubFamily.Midrange) || (subFamily == FamilyDefinitions.SubFamily.MidrangeEnh))
            Family = new Midrange_Family();
        else if((subFamily == FamilyDefinitions.SubFamily.Baseline) || (subFamily == FamilyDefinitions.SubFamily.BaselineEnh))
            Family = new Baseline_Family();
        else if (subFamily == FamilyDefinitions.SubFamily.SEE)
            Family = new SEE_Family();
        else if (subFamily == FamilyDefinitions.SubFamily.HCS)  // HCS devices use the SEE family class
            Family = new SEE_Family();
        else
           throw new PM3Exceptions(Msgs.GetString("FAILED_CREATING_FAMILY"), PM3Exceptions.Type.MAJOR);
        
        return Family;
    }

   

    protected PM3ToolComInterface CreateCom(PM3MessagesInterface Msgs) {
        // Protected factory so a subclass can substitute the com link. It wraps whatever ComTool
        // holds at the time of the call.
        return new PM3ToolCom(ComTool, Msgs);
    }

    public Long GetStopwatchValue() {
        // Stopwatch reads, debug-mode reads and PC writes throw UnsupportedOperationException
        // instead of returning a default value.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean SupportsDebugModeRead(){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void SetPC(long address){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Collection<Debugger.ProjectStatusInfo> GetProjectStatusInfo() {
        return null;
    }

    public ArrayList getAllentries(String path) {
        
       // A path ending in "MPLAB PM3 Card" is taken as the card root and jumps there; any other
       // path is navigated to first. The listing then uses the filter "pm3" and the val1 field,
       // and an empty list is returned when RC throws.
       if(path.endsWith("MPLAB PM3 Card")) {
            RC.MMCGotoRoot();
        } else {
            RC.NavigatePM3Card(path);
        }
        String Filter = "pm3";
        ArrayList FilesList = new ArrayList();

        /* Start Getting files and folders list */
        try {
            FilesList = RC.MMCGetAllEntries(null, Filter, val1);
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }
        return FilesList;
    }

    public boolean SaveEnv(byte[] penByteArray,byte[] binByteArray,File[] f,String fileName)throws IOException  {
        boolean retVal=false;
        Msgs.OutputMessage(Color.BLACK,"Saving environment to PM3 SD Card... Please wait.",false);
        
        byte[] s2=null; 
        byte[] b=null;
                
        // Copies are made first. The odd-length branch below replaces a copy with a one-longer
        // array whose last byte keeps the default zero, e.g. 7 bytes become 8 with byte 7 equal to
        // 0.
        b = new byte[penByteArray.length];
        System.arraycopy( penByteArray, 0, b, 0, penByteArray.length );
        
        s2 = new byte[binByteArray.length];
        System.arraycopy( binByteArray, 0, s2, 0, binByteArray.length );

        // pad odd-length data to an even number of bytes
        if(penByteArray.length%2 != 0) {
            b = new byte[penByteArray.length+1];
            System.arraycopy(penByteArray, 0, b, 0, penByteArray.length);
        }
        if(binByteArray.length%2 != 0) {
           s2 = new byte[binByteArray.length+1];
           System.arraycopy(binByteArray, 0, s2, 0, binByteArray.length);
        }             
        try {
            // Nothing is written unless the programmer is enabled. The result then comes from
            // CreatePM3Environment, and the card writes for fileName.pm3 and fileName.bin follow
            // it.
            retVal = RC.EnableProgrammer();
            if(retVal) {
                retVal=RC.CreatePM3Environment(fileName);
                RC.CreateFileinCard(fileName.concat(".pm3"),b);
                RC.CreateFileinCard(fileName.concat(".bin"),s2);

                // Each non-null extra file is read whole into memory, padded to even length like
                // the main buffers, and stored under its own name. An IOException while reading
                // leaves SaveEnv and is caught by SaveEnvironmentToPM3SDCard.
                for(int k=0;k<f.length;k++) {
                    if(f[k] != null) {
                        String name=f[k].getName();
                        RandomAccessFile racc=new RandomAccessFile(f[k],"rw");
                        byte[] fileData;
                        try {
                            fileData = new byte[(int)racc.length()];
                            racc.read(fileData);
                        } finally {
                            // Closed in finally so the file handle is released even when the read
                            // throws.
                            racc.close();
                        }
                        byte[] bd=null;
                        bd = new byte[fileData.length];
                        System.arraycopy(fileData, 0, bd, 0, fileData.length);
                        if(fileData.length%2 != 0){
                            bd = new byte[fileData.length+1];
                            System.arraycopy(fileData, 0, bd, 0, fileData.length);
                        }
                        RC.CreateFileinCard(name,bd);
                    }
                }
                try {
                        // Waits one second after the last card write before returning.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
            }
        } catch (PM3Exceptions ex) {
            retVal=false;
            Exceptions.printStackTrace(ex);
        }
   
        return retVal;

    }
     // Same call as GetPM3EnvironmentFromPM3SDCard, but without clearing RC.OperationError first,
     // so an earlier error code stays in place.
     public String GetPM3Environment(String path,boolean copy)
	{
            String rt="";
            try {
	                rt= RC.GetPM3Environment(path,copy);
            } catch (PM3Exceptions ex) {
                Exceptions.printStackTrace(ex);
            }
	return rt;
      }

     /**
     * This method is used to check whether PM3 has an SD Card connected. 
     * It returns the corresponding boolean value
     * @return boolean value of SD Card's connection.
     */
    
    public boolean PM3hasSDCard()
    {
        boolean cardAvailable = false;
        int Status = 0;
        // Returns false when RC is not built yet or the status query throws, since Status then
        // stays 0.
        if(RC != null) {
            try {
                RC.OperationError =0;
                Status = RC.MMCGetStatus();
            } catch (PM3Exceptions ex) {
                Exceptions.printStackTrace(ex);
            }
        
            if((Status & 1) != 0) //If the Attribute Bit is set, card is present
                cardAvailable = true;
        }
        return cardAvailable;
    }

    // Set at the end of a successful Init and cleared on failure. Most public operations check it
    // first.
    boolean Initialized = false;
  
    // Loaded in Init from GetMessages and null before that, which is why ReadTarget checks it.
    protected PM3MessagesInterface Msgs;

    // Child PM3 Session operations classes
    protected PM3ToolComInterface PM3Com = null;
    // Passed unchanged to MMCGetAllEntries by getAllentries. Nothing here assigns it, so it keeps
    // 0 unless set from outside.
    public int val1;
    // Set by Init when RC holds a nonzero error code afterwards. Only VerifyTarget reads it, and
    // nothing here clears it.
    protected boolean FailedInit = false;
    

    // Device database from Init. Its big EE data and big A flags pick the operation path, and
    // GetErrorCode returns -1 while it is null.
    protected PM3Data ToolData = null;


    // A response of 0 from RC counts as success. Any other value, or an exception, gives false.
    public boolean UpdatePm3SQTPFile(String Path){
            int resp = 0;
        
        try {
            resp = RC.MMCUpdateSQTPFile(Path);

        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
            return false;
        }
        if(resp == 0){
            return true;
        }
        return false;
     }
}
