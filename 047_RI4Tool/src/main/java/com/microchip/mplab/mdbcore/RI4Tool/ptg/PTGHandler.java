/*
 * Sits between callers and the program and connect providers, passing programming and connection
 * calls on while recording the data objects (program executive, operations, power, tool and device
 * info) that later describe a PTG image. One shared instance is built by createPTGHandler and
 * dropped by resetPTGHandler, and later create calls only fill fields that are still empty. When
 * doNotProgramDevice is set, most program-side calls and power settings are recorded but never
 * reach the device. createPTGImage collects external files from the tool pack, rebuilds the PTG
 * directory and conf.ptg, and hands everything to the formatter. It can then send the resulting
 * files through the PTG provider, and it always drops the recorded operations and external streams
 * at the end.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ptg;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ProgramExec;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ptgInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.openide.util.NbBundle;

public class PTGHandler implements RI4ProgramInterface,RI4ConnectInterface{
    // <editor-fold defaultstate="collapsed" desc="Public helper methods">
    protected static PTGHandler thePTGHandler;
    /**
     * Taken from the PTG provider when that provider is first stored; a subclass may replace it
     * before createPTGImage runs.
     */
    protected PTGFormatterInterface formatter;
    protected RI4ProgramInterface pgmProvider;
    protected RI4ConnectInterface connectProvider;
    /**
     * addDataObject keeps at most one each of ProgramExec, PowerInfo, ToolInfo and DeviceInfo
     * here, while OperationInfo entries accumulate until the image is built.
     */
    protected Collection<Object> dataObjects;
    
    // <editor-fold defaultstate="collapsed" desc="PTGHandler creation method">
    static public PTGHandler createPTGHandler(PTGHandler pHandler, RI4ProgramInterface pgm, RI4ConnectInterface connect, 
            String deviceName, ProgrammerToGo ptg, ToolPackRelease toolPackRelease, boolean readOperation) throws PTGException {
        // Only the first call, or the first after resetPTGHandler, creates the instance, the list
        // and the bundle; a supplied pHandler becomes the shared instance instead of a plain
        // PTGHandler.
        if (thePTGHandler == null){
            if (pHandler == null)
                thePTGHandler = new PTGHandler();
            else
                thePTGHandler = pHandler;
            thePTGHandler.dataObjects = new ArrayList<>();
            // The bundle supplies the localized error messages used by createPTGDirectory and
            // getPTGExternalFiles.
            thePTGHandler.bundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/RI4Tool/ptg/Bundle");
        }
        // Read mode is refreshed on every call, unlike the fields below, which are only set while
        // still empty or null, so a later caller cannot swap providers or the device name without
        // a reset first.
        thePTGHandler.forReadOperation = readOperation;
        if (thePTGHandler.devName.isEmpty() && deviceName != null)
            thePTGHandler.devName = deviceName;
        if (thePTGHandler.pgmProvider == null)
            thePTGHandler.pgmProvider = pgm;
        if (thePTGHandler.connectProvider == null)
            thePTGHandler.connectProvider = connect;
        // The formatter is fetched only when the PTG provider is first stored; a failure there is
        // wrapped as PTGException and leaves ptgProvider already set.
        if (thePTGHandler.ptgProvider == null && ptg != null){
                thePTGHandler.ptgProvider = ptg;
                    try {
                        thePTGHandler.formatter = ptg.getPTGFormatterInterface();
                    } catch (RI4ControllerException ex) {
                        throw new PTGException(ex);
                    }
                } 
        if (thePTGHandler.toolPackRelease == null && toolPackRelease != null)
            thePTGHandler.toolPackRelease = toolPackRelease;
            
        return thePTGHandler;
    }
    
    /**
     * Clears every recorded object and drops the shared instance, so the next createPTGHandler
     * builds a fresh one with a new list and bundle.
     */
    static public void resetPTGHandler()
    {
        if (thePTGHandler != null){
            thePTGHandler.emptyDataObjects(true);
            thePTGHandler.devName = "";
            thePTGHandler.pgmProvider = null;
            thePTGHandler.connectProvider = null;
            thePTGHandler.ptgProvider = null;
            thePTGHandler.forReadOperation = false;
            thePTGHandler = null;
        }
    }
    // </editor-fold>
    
    protected String ptgDirectoryPath = "C:\\Users\\" + System.getenv("USERNAME") + "\\PTG";
    /**
     * Set by createPTGImage; while it is null, getPTGFilesByteBuffers returns an empty map and
     * nothing is sent.
     */
    protected File ptgDirectory;
    String devName = "";
    protected ProgrammerToGo ptgProvider;
    /**
     * A TreeMap from file name to open stream, so a later file with the same name replaces the
     * earlier one and iteration runs in name order.
     */
    protected TreeMap<String,InputStream> externalFiles = new TreeMap<>();
    /**
     * Path segment that marks tool-pack files belonging in the PTG directory; see
     * getPTGExternalFiles.
     */
    protected String ptgExternalFilesFolderName = "ptg";
    protected String relativeTooljarPath = "mplablibs/modules/ext/pk4files.jar";
    /**
     * Filled from DeviceInfo and used to pick which programmer subfolder under the PTG folder
     * applies.
     */
    protected String programmerType = "";
    /**
     * A file with this name is parsed into ptgctrlContents instead of being copied as an external
     * file.
     */
    protected String ptgctrlName = "ptgctrl";
    /**
     * createPTGDirectory never copies this file into the directory, although it stays in
     * externalFiles for the formatter.
     */
    protected final String gen4ScriptsFileName = "scripts.xml";
    /**
     * Written in the parent of ptgDirectory, so it is not part of the directory listing and
     * sendPTGFiles sends it on its own.
     */
    protected File confPTG;
    public static final String uninitializeDir = "Press to browse for a directory";
    protected ResourceBundle bundle;
    /**
     * When true, objects are still recorded but the device-bound calls that check this flag are
     * skipped.
     */
    protected boolean doNotProgramDevice = false;
    /**
     * Both stay null until setDeviceIDInfo and are passed to ptgInfo only when set.
     */
    protected Long devIDValue = null;
    protected Long devIDMask = null; 
    private ToolPackRelease toolPackRelease = null;
    /**
     * A non-empty list adds a usingDFPscript line to conf.ptg and marks ptgInfo as DFP-supported
     * with these file names.
     */
    private List<Path> dfpToolFiles = new ArrayList<>();
    private List<String> ptgctrlContents = new ArrayList<>();
    /**
     * When true, read operations are recorded whatever their flags; see filterReads.
     */
    private boolean forReadOperation = false;
    // </editor-fold>
    

    // <editor-fold defaultstate="collapsed" desc="Public other methods">
    public void addExternalPTGFile(String name, InputStream file){
        // A later file with the same name replaces the earlier stream.
        externalFiles.put(name, file);
    }
    public void setPTGExternalFilesFolderName(String name){
        ptgExternalFilesFolderName = name;
    }
    public void setRelativeToolJarPath(String path){
        relativeTooljarPath = path;
    }
    public void setPTGDirectoryPath(String path){
        ptgDirectoryPath = path;
    }
    public void setPerformProgramOperation(boolean program) {
        if (program)
            doNotProgramDevice = false;
        else
            doNotProgramDevice = true;
    }
///////// Program methods //////////////////////////
    @Override
    public void beginOperations() throws RI4ControllerException{
        if (!doNotProgramDevice)
            pgmProvider.beginOperations();
    }
 
    @Override
    public boolean SetProgramExec(MemoryTypes.Type Type, long startAddr, byte[] buf) throws RI4ControllerException {
        // The program executive is recorded even when programming is off, replacing any earlier
        // one.
        ProgramExec ped = new ProgramExec(buf, startAddr, Type);
        addDataObject(ped);
        if (doNotProgramDevice)
            return true;
        return pgmProvider.SetProgramExec(Type, startAddr, buf);        
    }

    @Override
    public boolean SetDebugExec(MemoryTypes.Type Type, long StartAddr, byte Buf[])throws RI4ControllerException{
        // Debug executives are never recorded for the image.
        if (doNotProgramDevice)
            return true;
        return pgmProvider.SetDebugExec(Type, StartAddr, Buf);
    }

    @Override
    public void SendOperation(OperationInfo Info) throws RI4ControllerException {
        // Recorded before forwarding; filterReads may leave a read operation out of the list while
        // it is still forwarded.
        addDataObject(Info);
        if (!doNotProgramDevice)
            pgmProvider.SendOperation(Info);
    }

    @Override
    public void SendCodeGuardSetting(CodeGuardSettings Setting)throws RI4ControllerException{
        if (!doNotProgramDevice)
            pgmProvider.SendCodeGuardSetting(Setting);
    }
 
    @Override
    public void SignalTest(byte Buf[], boolean Polarity, int Tries)throws RI4ControllerException{
        if (!doNotProgramDevice)
            pgmProvider.SignalTest(Buf, Polarity, Tries);
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
        if (!doNotProgramDevice)
            pgmProvider.endOfOperations();
    }
    
    @Override
    public HashAlg calculateMemoryHashes(List<TransferAndHash> transfers) throws RI4ControllerException {
        // Forwarded whatever doNotProgramDevice says.
        return pgmProvider.calculateMemoryHashes(transfers);
    }
    
///////// Connect methods //////////////////////////
    @Override
    public boolean EstablishCommunincations(RI4ComInterface Com) throws RI4ControllerException{
        return connectProvider.EstablishCommunincations(Com);
    }

    @Override
    public FirmwareInfo GetFirmwareInfo()throws RI4ControllerException{
        return connectProvider.GetFirmwareInfo();
    }

    @Override
    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException{
        return connectProvider.GetVoltageInfo();
    }

    @Override
    public TargetIDInfo GetTargetIDInfo()throws RI4ControllerException{
        return connectProvider.GetTargetIDInfo();
    }

    @Override
    public void SetPowerInfo(PowerInfo Power) throws RI4ControllerException{
        addDataObject(Power);
        if (!doNotProgramDevice)
            connectProvider.SetPowerInfo(Power);
    }

    @Override
    public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException{
        // Tool info reaches the connect provider even when programming is off.
        addDataObject(Tool);
        connectProvider.SetToolInfo(Tool);
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException{
        connectProvider.SetUpdateFirmwareInfo(info);
    }

    @Override
    public void SetLEDBrightness(int Level) throws RI4ControllerException{
        connectProvider.SetLEDBrightness(Level);
    }

    @Override
    public void SendFirmareDownload(FWUpdateType Type, long StartAddr, byte Buf[]) throws RI4ControllerException{
        connectProvider.SendFirmareDownload(Type, StartAddr, Buf);
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException{
        connectProvider.EnterFirmwareUpgradeMode();
    }

    @Override
    public byte[] HandleConfig() throws RI4ControllerException{
        return connectProvider.HandleConfig();
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException{
        return connectProvider.RunSelfTest();
    }

    @Override
    public void Disconnect(RI4ComInterface Com) throws RI4ControllerException{
        connectProvider.Disconnect(Com);
    }

    public void setPTGScriptFilePaths(List<Path> paths) {
        // Stores a new list, so later changes to the caller's list do not reach it.
        dfpToolFiles = paths.stream().collect(Collectors.toList());
    }

    public void setDeviceInfo(DeviceInfo dInfo) {
        // Must come before createPTGImage, since getPTGExternalFiles uses programmerType to pick
        // the programmer subfolder.
        programmerType = dInfo.getProgrammerType();
        addDataObject(dInfo);
    }

    public void setPreserveInfo(OperationInfo opInfo) {
        // Sets flag bit 0x100 only when EEData transfers exist, e.g. flags 0x3 become 0x103;
        // filterReads keeps read operations carrying that bit.
        if (opInfo.GetTransfers(MemoryTypes.Type.EEData) != null && !opInfo.GetTransfers(MemoryTypes.Type.EEData).isEmpty())
        {
            opInfo.SetFlags(opInfo.GetFlags() | 0x100L);
        }
    }

    public void setDeviceIDInfo(long value, long mask) {
        this.devIDValue = value;
        // A zero value forces a zero mask: (0, 0xFFFF) stores mask 0, while (0x1234, 0xFF00) keeps
        // mask 0xFF00.
        if (value == 0L)
            this.devIDMask = 0L;
        else
            this.devIDMask = mask;
    }
// </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Public creation method">
    public void createPTGImage(boolean sendFiles, boolean avoidCreation) throws PTGException {
        MPLABLogger.mplog.fine("Entering createPTGImage(boolean)");

        try {
            // With avoidCreation, ptgDirectory and confPTG are reused as an earlier call left
            // them, and only sending can happen.
            if (!avoidCreation)
            {
                // Order matters: external files must be loaded before the directory is filled from
                // them, and the directory must exist before conf.ptg names it.
                getPTGExternalFiles();
                ptgDirectory = createPTGDirectory();
                confPTG = createConfFile(ptgDirectory.getAbsoluteFile().getParent());
                ptgInfo pInfo = new ptgInfo(devName, dataObjects, externalFiles, ptgDirectory);
                if (!dfpToolFiles.isEmpty()) {
                    pInfo.setDfpSupportedDevices(true);
                    // Only bare file names reach the formatter, e.g. a/b/x.xml becomes x.xml.
                    pInfo.setDfpScriptFileNames(dfpToolFiles.stream().map(p -> p.getFileName().toString()).collect(Collectors.toList()));
                }
                pInfo.setPtgControlScripts(ptgctrlContents);
                if (devIDValue != null)
                    pInfo.setDeviceIDValue(devIDValue);
                if (devIDMask != null)
                    pInfo.setDeviceIDMask(devIDMask);
                formatter.createPTGImage(pInfo);
            }
            if (sendFiles) {
                Map<String, byte[]> fileData = getPTGFilesByteBuffers();
                sendPTGFiles(fileData);     
            }
        } catch (Exception ex) {            
            // Always throws, so the exit log line is reached only on success.
            convertToPTGException(ex);
        } finally {
            // Runs on success and on failure, removing the operations and external streams so the
            // next image starts from the device, power, tool and program executive info alone.
            postCreatePTGImage();
        }
        
        MPLABLogger.mplog.finer("Exiting createPTGImage(boolean)");
    }
    private void closeExternalFiles(){
    }
    /**
     * Removes an earlier object of the same type among the four single-entry types, so a second
     * PowerInfo replaces the first; OperationInfo never matches and accumulates.
     */
    protected void addDataObject(Object o){
        Object remove = null;
        for (Object current:dataObjects)
        {
            if ((current instanceof com.microchip.mplab.libs.RI4ToolsController.DataClasses.ProgramExec) &&
                    (o instanceof com.microchip.mplab.libs.RI4ToolsController.DataClasses.ProgramExec))
            {
                remove = current;
                break;
            }
            else if ((current instanceof com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo) &&
                    (o instanceof com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo))
            {
                remove = current;
                break;
            }
            else if ((current instanceof com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo) &&
                    (o instanceof com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo))
            {
                remove = current;
                break;
            }
            else if ((current instanceof com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo) &&
                    (o instanceof com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo))
            {
                remove = current;
                break;
            }
        }
        // Removal waits until after the loop so the collection is not changed while it is
        // iterated.
        if (remove != null)
            dataObjects.remove(remove);
        if (okToAddObject(o))
            dataObjects.add(o);
    }
    /**
     * Hook for subclasses; by default it only filters reads.
     */
    protected boolean okToAddObject(Object o){
        return filterReads(o);
    }
    
    /**
     * Drops a read operation unless the handler is in read mode or flag bit 0x100 is set, e.g.
     * flags 0x101 are kept and 0x001 dropped; every other object passes.
     */
    protected boolean filterReads(Object o) {
        boolean retVal = true;
        if (o instanceof OperationInfo && !forReadOperation)
            if (((OperationInfo)o).GetOperationType().equals(OperationInfo.Operation.read))
            {
                OperationInfo op = (OperationInfo)o;
                if ((op.GetFlags() & 0x100L) != 0x100L )
                    retVal = false;
            }
        return retVal;
    }
    
    protected void postCreatePTGImage() {
        emptyDataObjects(false);
        externalFiles.clear();
    }
    
    protected void emptyDataObjects(boolean emptyAll) {
        if (emptyAll)
            dataObjects.clear();
        else // Must empty all OperationInfo objects but not DeviceInfo, PowerInfo, ToolInfo
        {
            // Collected first and removed afterwards so dataObjects is not changed during
            // iteration.
            ArrayList<Object> toRemove = new ArrayList<>();
            for (Object o:dataObjects)
                if (o instanceof OperationInfo)
                    toRemove.add(o);
            for (Object o:toRemove)
                dataObjects.remove(o);
        }
    }  
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public PTG enabler method">
    public void setPTGMode(boolean inPTG) throws PTGException{
        MPLABLogger.mplog.fine("Entering setPTGMode(boolean)");
        try {
           // Does nothing when no PTG provider was given at creation.
           if (ptgProvider != null)
               ptgProvider.enabledPTG(inPTG);
        } catch (Exception ex) {
            convertToPTGException(ex);
        }
        MPLABLogger.mplog.fine("Exiting setPTGMode(boolean)");
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Protected helper methods">
    protected void convertToPTGException(Exception ex) throws PTGException {
        // Never returns normally: a PTGException is rethrown unchanged and anything else is
        // wrapped, so each catch block that calls this ends the method.
        if (ex instanceof PTGException)
            throw (PTGException)ex;
        throw new PTGException(ex);
    }
    
    /**
     * Reads every file in the PTG directory into memory, keyed and sorted by file name.
     */
    protected Map<String, byte[]> getPTGFilesByteBuffers() throws PTGException {
        MPLABLogger.mplog.finer("Entering getPTGFilesByteBuffers()");
        Map<String,byte[]> fileData = new TreeMap<>();

        try {
            if (ptgDirectory != null)
            {
                File files[] = ptgDirectory.listFiles();
                for (File f:files){
                    fileData.put(f.getName(), Files.readAllBytes(f.toPath()));
                }
            } 
        } catch (Exception ex) {
           convertToPTGException(ex);
        } 
        MPLABLogger.mplog.finer("Exiting getPTGFilesByteBuffers()");
        return fileData;
    }
    
    protected void sendPTGFiles(Map<String,byte[]> fileData) throws PTGException{
        MPLABLogger.mplog.finer("Entering sendPTGFiles(Map<String, byte[]>)");
        try {
            // An empty map sends nothing, not even conf.ptg; otherwise conf.ptg goes first, then
            // the directory name, then each file in map order.
            if (fileData != null && fileData.size() > 0){
                // conf.ptg is read back from disk here because it lives outside the directory
                // listing.
                ptgProvider.sendPTGFile("conf.ptg", Files.readAllBytes(confPTG.toPath()));
                sendPtgDirNameToController();
                
                for (Map.Entry pairs : fileData.entrySet()){
                    String name = (String)pairs.getKey();
                    byte buf[] = (byte[])pairs.getValue();
                    ptgProvider.sendPTGFile(name, buf);
                }
            }
        } catch (Exception ex) {
            convertToPTGException(ex);
        }
        MPLABLogger.mplog.finer("Exiting sendPTGFiles(Map<String, byte[]>)");
    }
    
    /**
     * Sends the same folder name that the DIR line in conf.ptg uses.
     */
    protected void sendPtgDirNameToController() throws PTGException {
        try {
            ptgProvider.setPTGDirectoryName(ptgDirectory.getName());
        } catch (Exception ex) {
            convertToPTGException(ex);
        }         
    }
    
    /**
     * Appends /conf.ptg to path and writes the DIR line from ptgDirectory's name, e.g. a directory
     * named PTG gives DIR = "0:/PTG/"; ptgDirectory must be set first.
     */
    protected File createConfFile(
            String path)
            throws FileNotFoundException, UnsupportedEncodingException, IOException
    {
        MPLABLogger.mplog.finer("Entering createConfFile(String)");
        path += "/conf.ptg";
        PrintWriter writer = new PrintWriter(path, "UTF-8");
        writer.println(String.format("DIR = \"0:/%s/\"", ptgDirectory.getName()));
        if (!dfpToolFiles.isEmpty()) {
            writer.println("usingDFPscript = True");
        }
        writer.close();
        File is = new File(path);
        MPLABLogger.mplog.finer("Exiting createConfFile(String)");
        return is;
    }
    
    protected File createPTGDirectory() throws PTGException{
        MPLABLogger.mplog.finer("Entering createPTGDirectory()");
        File dir = null;
        try {
            // The directory is created if missing and its files deleted, so each image starts from
            // an empty folder; a subfolder is removed only if it is empty.
            dir = new File(ptgDirectoryPath);
            if (!dir.exists())
                dir.mkdirs();
            File[] files = dir.listFiles();
            if (files != null){
                for (File file:files)
                    file.delete();
            } 

            for (Map.Entry entry:externalFiles.entrySet()){
                String name = (String)entry.getKey();
                // Every other stream is copied to a file of the same name, then closed, so
                // externalFiles cannot be copied a second time.
                if (!name.equals(gen4ScriptsFileName) ){
                    InputStream is = (InputStream)entry.getValue();
                    byte[] buf = new byte[is.available()];
                    is.read(buf);
                    File out = new File(dir.getCanonicalPath() + "/" + name);
                    OutputStream os = new FileOutputStream(out);
                    os.write(buf);
                    
                    os.close();
                    is.close();
                }
            }
        } catch (Exception ex) {
            // Any failure is reported with the directory path in the localized message, keeping
            // the original as the cause.
            convertToPTGException(new Exception(String.format(bundle.getString("PTG_CANT_CREATE_DIR"), ptgDirectoryPath), ex));
        }
        MPLABLogger.mplog.finer("Exiting createPTGDirectory()");
        return dir;
    }
    
    /**
     * Opens streams for tool-pack files that sit directly in the PTG folder or in its subfolder
     * for programmerType, then adds the DFP script files.
     */
    protected void getPTGExternalFiles() throws PTGException{
        MPLABLogger.mplog.finer("Entering getPTGExternalFiles()");
        try {
            List<Path> ptgFiles = toolPackRelease.getFiles();
            
            String fileName = "";
            String absoluteName;
            String name;
            String divisions[];
            // Setting system property pm5.ignore.ptg.files to true skips every tool-pack PTG file,
            // but the DFP files are still added.
            boolean ignorePtgFiles = System.getProperty("pm5.ignore.ptg.files", "false").equals("true");
            InputStream fileInputStream;
            for (Path path: ptgFiles) {
                fileInputStream = null;
                // Backslashes become slashes so the split on / also works on Windows paths.
                absoluteName = path.toString().replace("\\", "/");
                if (!ignorePtgFiles && absoluteName.contains(ptgExternalFilesFolderName)){
                    // With folder ptg and programmer type X: .../ptg/a.bin gives 2 parts and is
                    // taken, .../ptg/X/b.bin gives 3 and is taken, while .../ptg/Y/c.bin or deeper
                    // paths are skipped.
                    name = absoluteName.substring(absoluteName.indexOf(ptgExternalFilesFolderName), absoluteName.length());
                    divisions = name.split("/");
                    if (divisions.length == 2) {
                        fileName = divisions[1];
                        fileInputStream = getInputStreamOfPath(path);
                        externalFiles.put(fileName, fileInputStream);
                    } else if (divisions.length == 3 && name.startsWith(ptgExternalFilesFolderName + "/" + programmerType + "/")){
                        // Check that file in programmer folder applies to the tool being targeted (eg k32 on pk5)
                        fileName = divisions[2];
                        fileInputStream = getInputStreamOfPath(path);
                        externalFiles.put(fileName, fileInputStream);
                    }
                    // Only files that were actually opened are checked for ptgctrl.
                    if (fileInputStream != null)
                        parseSpecificFiles(fileName, fileInputStream);
                }
            }
            // DFP files come last, so one sharing a name with a tool-pack file replaces it.
            for (Path path : dfpToolFiles)
                addExternalFile(path);
        } catch (Exception ex) {
           // The localized message gets the cause's text appended after a space.
           String error = bundle.getString("PTG_CANT_GET_EXTERNAL_FILES");
           error += " " + ex.getLocalizedMessage();
           convertToPTGException(new Exception(error, ex));
        }
        MPLABLogger.mplog.finer("Exiting getPTGExternalFiles()");
    }

    /**
     * Keys the stream by the last path segment; a file that cannot be opened is skipped without an
     * error.
     */
    protected void addExternalFile(Path path) {
        String absoluteName = path.toString().replace("\\", "/");
        String[] divisions = absoluteName.split("/");

        try {
            externalFiles.put(divisions[divisions.length - 1], getInputStreamOfPath(path));
        } catch (FileNotFoundException e) {}
    }

    private void parseSpecificFiles(String fileName, InputStream fileData){
        // ptgctrl is read into ptgctrlContents, which go to the formatter as control scripts, and
        // is removed from externalFiles so it is never copied into the directory.
        if (fileName.equals(ptgctrlName)) {
            ptgctrlContents = getLinesFromFile(fileData);
            externalFiles.remove(fileName);
        }
    }

    /**
     * Reads the stream to its end, one entry per line with line terminators left off.
     */
    private List<String> getLinesFromFile(InputStream stream) {
        List<String> lines = new ArrayList<>();
        Scanner scanner = new Scanner(stream);
        if (scanner != null){
            while (scanner.hasNextLine()) {
              lines.add(scanner.nextLine());
            }
        }
        return lines;
    }

    private InputStream getInputStreamOfPath(Path path) throws FileNotFoundException {
        return new FileInputStream(path.toFile());
    }

    protected void printDataObjects(RIMessagesInterface msgs) {
        // Prints the count first, then each object's toString.
        msgs.OutputMessage(String.format("The size of dataobjects is %d", dataObjects.size()), true);
        for (Object o:dataObjects)
            msgs.OutputMessage(o.toString(),false);
    } 
    // </editor-fold>
}
