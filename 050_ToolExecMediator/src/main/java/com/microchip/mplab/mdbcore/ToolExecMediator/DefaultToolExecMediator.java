package com.microchip.mplab.mdbcore.ToolExecMediator;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;
import com.microchip.mplab.util.observers.Observer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Pattern;
import org.openide.util.lookup.ServiceProvider;

/** The tool executable data file mediator.
 * It reads and parses hex and bin files and provides
 * the reserve and remap information of the exec records.
 */
@ServiceProvider(service = ToolExecMediator.class)
public class DefaultToolExecMediator 
    implements  ToolExecMediator,
                    ReserveMediator,
                    RemapMediator,
				Party
    {
    
    /**
     * Prefix joined to the exec record's memory name to form a memory type class name, so the name
     * must match a class in that package exactly.
     */
    protected static final String MEMORY_CLASS_QUALIFIED_NAME_OFFSET = "com.microchip.mplab.mdbcore.memory.memorytypes.";

    protected DataStore dataStore = null;
    protected Assembly assembly = null;
    protected FileRegisters fileRegisters = null;
    protected NMMR NMMRRegisters = null;
    protected CPStoreListener cpStoreListener = null;
    protected ControlPointStore cpStore = null;
    protected LinkedList<Observer> observers = null;
    
    /**
     * Turn the thing on
     */
    public void Engage(Assembly assembly)
        {
	// The assembly must be stored before anything else here, since getDEKey and the load paths
	// read it later.
	this.assembly = assembly;
        dataStore = new DataStore(assembly);
        // The loaders keep the data store in a static field, so engaging a second mediator
        // replaces the store used by every loader.
        HexLoader.Init(dataStore);
        BinLoader.Init(dataStore);
        fileRegisters = assembly.getLookup().lookup(FileRegisters.class);
        NMMRRegisters = assembly.getLookup().lookup(NMMR.class);
        observers = new LinkedList<Observer>();
        // For SEE family devices no control point listener is registered, so cpStore stays null
        // and Dismiss has nothing to remove.
        if(!assembly.GetDevice().getFamily().equals(FamilyDefinitions.Family.SEE))	//Don't add CPstore etc. for SEE devices
            {
            cpStore = dataStore.getControlPointStore();
            cpStoreListener = new CPStoreListener();
            cpStore.addObserver(cpStoreListener);
            }
        }
    
    /**
     * Turn the thing off
     */ 
    public void Dismiss()
        {
        // Both fields are checked because they are set only when Engage ran for a non-SEE device.
        if ((cpStore != null) && (cpStoreListener != null))
            cpStore.removeObserver(cpStoreListener);
        }
    
    /** Combines all the load records into the first one.
     */
    public LoadRecord CollapseLoadRecords(Vector<LoadRecord> records)
        {
        Vector<LoadRecord> tempRecords;
        
        if (records.size() == 0)
            return(null);

        if (records.size() == 1)
            return(records.elementAt(0));

        // Work on a copy so the caller's vector keeps its entries; the records themselves are
        // shared, so the first caller record is still changed by append.
        tempRecords = new Vector(records);  // get a copy
  
        // recNo never advances; the loop ends because each pass removes one element until only the
        // first remains.
        for (int recNo = 0; recNo < tempRecords.size()-1; )
            {
            // Each pass appends the second record onto the first regardless of adjacency, so three
            // records become one after two passes.
            tempRecords.elementAt(0).append(tempRecords.elementAt(1));
            tempRecords.remove(1);
            }

        return(tempRecords.elementAt(0));
        }

    /** Load the debug(DE) record
     */
    public Vector<LoadRecord> LoadDebugExec()
        {
        return(LoadExec(dataStore.getExecDesc(getDEKey())));
        }

    /** Load the program executive record
     */
    public Vector<LoadRecord> LoadProgramExec()
        {
        return(LoadExec(dataStore.getPEDesc()));
        }

    /** Generic load the exec record.
     *  It also converts the load address to target memory addressing.
     */
    protected Vector<LoadRecord> LoadExec(ExecDesc execDesc)
        {
        String fileName = null;
        InputStream inStream;
        Class<?> memClass;
        int memInc;
        Vector<LoadRecord> loadedRecords = new Vector<LoadRecord>();
        MemoryModel mem;
        String memory;
        int memWordSize;
        
        try
            {
            // Resolved first so the catch block can name the file even if a later step fails.
            try
                {
                fileName = getFullFilename(execDesc);  // for exception reporting
                }
            catch (RuntimeException e)
                {
                // A custom tool pack release may still supply the stream below.
                if (customToolpackRelease == null)
                    throw e;
                }

            // figure out the memory type
            memory = execDesc.getMemory();
            memClass = null;
            mem = null;
            memInc = 1;
            memWordSize = 1;
            
            // A BUFFER exec has no memory model; records keep byte addressing with an increment
            // and word size of 1.
            if (memory.contentEquals("BUFFER"))
                {
                memClass = null;
                mem = null;
                memInc = 1;
                }
            else // for all other files
                {
                // Throws ClassNotFoundException for an unknown memory name, which the catch below
                // turns into FAILED_TO_READ_EXEC.
                memClass = Class.forName(MEMORY_CLASS_QUALIFIED_NAME_OFFSET+execDesc.getMemory());
                mem = (MemoryModel) dataStore.getAssembly().getLookup().lookup(memClass);
                memInc = mem.WordIncrement();
                memWordSize = mem.WordSize();
				// Long.MAX_VALUE marks a record with no load address.
				if(execDesc.getLoadAt() == Long.MAX_VALUE)  //no load address given; load at the end of the last component
					{
					Collection<ComponentMemory> componentMemories = mem.GetComponentMemories();
					int size = componentMemories.size();
					if(size>0)
						{
						ComponentMemory[] components = new ComponentMemory[size];
						// The collection is copied into an array only to reach its last element;
						// which component is last depends on the collection's iteration order.
						componentMemories.toArray(components);  //do this to get the last component
						ComponentMemory lastComponent = components[size-1];
						long baseAddress = lastComponent.BaseAddress();  //These are absolute target addresses (byte addresses)
						long memorySize = lastComponent.Size();	//in bytes
						// The component size in bytes is turned into words, then into address
						// units. For example, base 0x0, size 0x8000 bytes, word size 4 and
						// increment 2 give an end of 0x4000.
						long lastAddress = baseAddress + (memorySize / memWordSize * memInc); //get end address, from which subtract numBytes
						// The exec is placed so it ends at the component's end. With the numbers
						// above and numBytes 0x400, loadAt is 0x4000 - 0x200 = 0x3E00.
						long loadAt = lastAddress - ((execDesc.numBytes / memWordSize) * memInc);
						// This writes back into the shared ExecDesc, so later calls such as
						// getReserveds and getStartAddress see the computed address instead of the
						// marker.
						execDesc.setLoadAt(loadAt);
						}
					}
                }
            
            // open up the proper exec file and process it accordingly
            inStream = getInputStream(execDesc);

            // A null stream yields no records; the shift step below would then fail on
            // elementAt(0) when a load address is set.
            if (inStream != null)
                {
                switch(execDesc.getFileType())
                    {
                    case FT_HEX:
                        HexLoader.readHexFile(inStream, loadedRecords);
                        break;

                    case FT_BIN:
                        BinLoader.readBinFile(inStream, loadedRecords);
                        break;
                    }
                
                // The stream is not closed if the reader throws.
                inStream.close();
                }
            // update the address translation params
            for (LoadRecord lr : loadedRecords)
                {
                lr.setMemType(memClass);
                // Byte addresses are converted to target addresses. For example, byte 0x100 with
                // increment 2 and word size 4 maps to 0x80.
                lr.setTargetAddress(((lr.getByteAddress()*memInc)/memWordSize));
                lr.setAddressInc(memInc);
                lr.setWordSize(memWordSize);
                }
            
			//Check here to see if we're loaded where we expect to be loaded;
			//if not, shift all records to the defined load address.
			Long loadAt = execDesc.getLoadAt();
			if(loadAt.longValue() != Long.MAX_VALUE)  //has a uniquely defined load address
				{
				// The whole image is shifted so its first record, the lowest address once sorted,
				// lands on loadAt. An empty record list throws here.
				long addressAdjust = loadAt - loadedRecords.elementAt(0).getTargetAddress();
				if(addressAdjust != 0)
					{
					for (LoadRecord lr : loadedRecords)
						lr.setTargetAddress(lr.getTargetAddress()+addressAdjust); //jam the resulting target address
					}
				}
			
            return(loadedRecords);
            
            } // end try
        catch (Exception e)
            {
            throw(new TEMException(TEMException.FailType.FAILED_TO_READ_EXEC, fileName, e));
            }
        }

    /** Gets the input stream pointing to the resource described by the
     * ExecDesc record.
     * The local filesystem and the jar blob are supported.
     */
    protected InputStream getInputStream(ExecDesc execDesc)
        {
        InputStream retVal = null;

        // A custom tool pack release supplies the exec file matching the record's pattern (the
        // alphabetically last match, as below); without a match the usual lookup runs.
        if (customToolpackRelease != null && (execDesc.getFileRegExp() != null || execDesc.getFilename() != null))
            {
            String regex = execDesc.getFileRegExp() != null ? execDesc.getFileRegExp() : java.util.regex.Pattern.quote(execDesc.getFilename());
            java.util.List<java.nio.file.Path> matches = new ArrayList<java.nio.file.Path>(customToolpackRelease.getFilesThatMatch(regex));
            if (!matches.isEmpty())
                {
                Collections.sort(matches);
                try
                    {
                    return java.nio.file.Files.newInputStream(matches.get(matches.size()-1));
                    }
                catch (java.io.IOException e)
                    {
                    throw(new TEMException(TEMException.FailType.FAILED_TO_READ_EXEC, matches.get(matches.size()-1).toString(), e));
                    }
                }
            }
        
        // Jar lookup is used whenever a jar file is named; otherwise the file is read from the
        // tool directory on disk.
        if (execDesc.getJarFile() != null)  // ONLY if jarFile != null, do this
            {
            MPLABDocumentLocator mdl = new MPLABDocumentLocator();
            ArrayList<String> files;
            String tempFileName;
            int lastBangPos;
            int lastSlashPos;
            
            // set all the MPLABDocumentLocator set functions
            mdl.setFileRegularExpression(execDesc.getFileRegExp());
            mdl.setJar(execDesc.getJarFile());
            mdl.setJarPath(execDesc.getJarPath());
            mdl.setEnvironment(execDesc.getEnviron());
            mdl.setEnvironmentPath(execDesc.getEnvironPath());
            
            files = mdl.findDocs();
            Collections.sort(files);
            // After sorting, the alphabetically last match is taken; an empty result throws
            // IndexOutOfBoundsException.
            tempFileName = files.get(files.size()-1);
            
            // strip everything up to the last '!' or '/' to get the bare file name
            lastBangPos = tempFileName.lastIndexOf("!");
            lastSlashPos = tempFileName.lastIndexOf("/");

            if (lastBangPos != -1 || lastSlashPos != -1)
                tempFileName = tempFileName.substring(Math.max(lastBangPos, lastSlashPos) + 1);

            mdl.setFileName(tempFileName);
            // With the regular expression cleared, locateDoc looks up the exact name found above.
            mdl.setFileRegularExpression(null); // make sure the relative search isn't performed
            
            retVal = mdl.locateDoc();
            }
        else
            try
                {
                // This resolves the same name again through getFullFilename.
                retVal = new FileInputStream(getFullFilename(execDesc));
                }
            catch (FileNotFoundException e)
                {
                throw(new TEMException(TEMException.FailType.FAILED_TO_READ_EXEC, execDesc.getFilename(), e));
                }
        return(retVal);
        }

    /** look up the filename according to execDesc
     * This requires that rootDir and tool are defined
     * and that there are matches to this spec in the filesystem.
     */
    protected String getFullFilename(ExecDesc execDesc)
        {
        String retVal = null;

        if (execDesc != null)
            {
            // this 1st part deals with the jar blob
            if (execDesc.getJarFile() != null)
                {
                MPLABDocumentLocator docLoc = new MPLABDocumentLocator();
                ArrayList<String> files;
            
                // set all the MPLABDocumentLocator set functions
                docLoc.setFileRegularExpression(execDesc.getFileRegExp());
                docLoc.setJar(execDesc.getJarFile());
                docLoc.setJarPath(execDesc.getJarPath());

                files = docLoc.findDocs();
                Collections.sort(files);
                // The alphabetically last match is chosen, as in getInputStream, so both methods
                // pick the same entry.
                retVal = files.get(files.size()-1);
                }
            else    // this 2nd part deal with the filesystem
                {
                if(execDesc == null)
                    throw (new InvalidParameterException("execDesc"));

                // find the user's directory - $MPLAB if there
                String userDir = PathRetrieval.getPath(com.microchip.mplab.mdbcore.ToolExecMediator.DefaultToolExecMediator.class);
                String toolname = execDesc.getTool();
                String toolDirExt = execDesc.getRootDir();

                // check we read $MPLAB correctly
                if(userDir==null)
                    throw(new TEMException(TEMException.FailType.NO_USER_DIR));

                // check we read toolDir correctly
                if(toolDirExt==null)
                    throw(new TEMException(TEMException.FailType.NO_TOOL_DIR, toolname));

                // finalise the toolDirExt
                if(toolDirExt.startsWith("$MPLAB"))
                    {
                    // Only the leading token is meant, but replace substitutes every occurrence in
                    // the string.
                    toolDirExt = toolDirExt.replace("$MPLAB", userDir);
                    }
                else if(toolDirExt.startsWith("$USER"))
                    {
                    toolDirExt = toolDirExt.replace("$USER", userDir);
                    }
                // A trailing slash is always added so the matched file name can be appended
                // directly.
                toolDirExt = toolDirExt + "/";

                // open the tool directory
                File toolDirFile = new File(toolDirExt);

                // check we found it
                if(toolDirFile == null)
                    throw(new TEMException(TEMException.FailType.FAILED_TOOL_DIR_OPEN, toolDirExt));

                // create the list and regex pattern
                Vector<String> matchedFiles = new Vector<String>();
                // list() returns null when the path is not a readable directory; that case falls
                // through to the no-match error below.
                String[] files = toolDirFile.list();
                // The exec file name is used as a case-insensitive regex that must match the whole
                // directory entry name.
                Pattern filePattern = Pattern.compile(execDesc.getFilename(), Pattern.CASE_INSENSITIVE);

                // search for files that match the regex pattern
                if(files != null)
                    for(String file: files)
                        {
                        if(filePattern.matcher(file).matches())
                            matchedFiles.add(file);
                        }

                // check we found at least one!
                if(matchedFiles.size() == 0)
                    throw(new TEMException(TEMException.FailType.FAILED_FILE_FIND,
                            userDir+toolDirExt+execDesc.getFilename()));

                // finally create and return the full file name
                // put them in ASCIbetical order, and pick last one
                Collections.sort(matchedFiles);
                // The result is the tool directory plus a bare entry name, so it is relative to
                // userDir only when rootDir began with a token.
                retVal = toolDirExt + matchedFiles.lastElement();
                }
            }
        return(retVal);
        }

    /**
     * Load a given file identified by an ExecDesc object
     */
    public Vector<LoadRecord> LoadFile(String param)
        {
        // An unknown key gives a null ExecDesc, and LoadExec then wraps the resulting failure as
        // FAILED_TO_READ_EXEC.
        return(LoadExec(dataStore.getExecDesc(param)));
        }

    /** load a given hex or bin file - exposed interface
     */
    public Vector<LoadRecord> LoadFile(String filename, FileType ft)
        {
        // Records from this path keep raw byte addressing with no memory type, unlike LoadExec.
        Vector<LoadRecord> loadedRecords = new Vector<LoadRecord>();
        
        switch(ft)
            {
            case FT_HEX:
                HexLoader.readHexFile(filename, loadedRecords);
                break;

            case FT_BIN:
                BinLoader.readBinFile(filename, loadedRecords);
                break;
            }

        // update the address translation params
        for (LoadRecord lr : loadedRecords)
            {
            lr.setMemType(null);
            lr.setTargetAddress(lr.getByteAddress());
            lr.setAddressInc(1);
            lr.setWordSize(1);
            }

        return(loadedRecords);
        }


    /** Return the key for the selected record.
     *  This may either be the default - "de" - or
     *  any record defined in the hdr file.
     */
    protected String getDEKey()
        {
        String DEFAULT_DE_KEY = "de";
        String retVal = DEFAULT_DE_KEY;
        ControlPointStore cpStore;

        // Figure out what DE key to use based upon 
        // software breakpoint state in the IDE
        if (dataStore != null)
            {
            cpStore = dataStore.getControlPointStore(); 
            // With software breakpoints enabled, the "swbp" record is used.
            if ((cpStore != null) && (cpStore.getSoftwareBreakpointsEnabled()))
                retVal = "swbp";
            }
                
        // Figure out what DE key to use based upon whether an additional
        // hex file was loaded from the hdr
        if ((assembly != null) && (assembly.GetHeaderName() != null) && (!assembly.GetHeaderName().isEmpty()))
            retVal = "hdr";
        
        // Default back to 'de' if the above keys are not defined
        if ((retVal.compareToIgnoreCase(DEFAULT_DE_KEY) != 0) && (dataStore.getExecDesc(retVal) == null))
            retVal = DEFAULT_DE_KEY;
                
        return(retVal);
        }


    /** Get all reserved address ranges for the debug exec (DE).
     *  This is an array of ranges in memory to be reserved
     *  when loading.  This region may or may not overlap load records.
     *  If ReservedFlag is BUILD_ONLY, only the regions marked as
     *  in-build are returned.
     * 
     *  There are two possible sources of reserved regions - the
     *  reserve regions of the exec record and the program memory
     *  range of the exec.
     */
    public ArrayList<ReserveRegion> GetReservedRegions()
        {
        return(getReserveds(ReservedFlag.NONE));
        }


	public ArrayList<ReserveRegion> GetReservedRegions(ReservedFlag flag)
        {
        return(getReserveds(flag));
		}
	
	
  
    /**
     * Returns null when there is no data store, no DE record, or no regions and the memory is not
     * program memory; callers must handle null.
     */
    protected ArrayList<ReserveRegion> getReserveds(ReservedFlag flag)
        {
        ExecDesc execDesc;
        int numDataRegions;
        Class<?> memClass;
        ArrayList<ReserveRegion> res = null;
        ReserveRegion tempRegion = null;
        ReserveRegion progRegion = null;
        int i;

        // if the debug data store exists
        if(dataStore != null)
            {
            execDesc = dataStore.getExecDesc(getDEKey());

            // if the DEExec desc exists
            if(execDesc != null)
                {
                numDataRegions = execDesc.getNumReserveRegions();
                memClass = getMemoryClass(execDesc.getMemory());

                // if we have regions or are writing to program memory
                if((numDataRegions > 0) || (memClass == ProgramMemory.class))
                    {
                    res = new ArrayList<ReserveRegion>();

                    // pull out the ordinary data regions
                    for(i=0;i<numDataRegions;i++)
                        {
                        tempRegion = execDesc.getReserveRegion(i);

                        // if this is to be included - add to the list
                        if((flag == ReservedFlag.NONE) ||
                            (tempRegion.getInBuild()&&(flag==ReservedFlag.BUILD_ONLY)))
                            {
                            res.add(tempRegion);
                            }
                        }

                    // pull out the programming range
                    if(memClass == ProgramMemory.class)
                        {
                        progRegion = new ReserveRegion();
                        progRegion.setMemory(memClass);
                        long loadAt = execDesc.getLoadAt();
                        int numBytes = execDesc.getNumBytes();
                        MemoryModel memModel = (MemoryModel) dataStore.getAssembly().getLookup().lookup(memClass);
                        int memInc = 1;
                        int memWordSize = 1;
                        if (memModel != null) {
                            memInc = memModel.WordIncrement();
                            memWordSize = memModel.WordSize();
                        }
                        // Integer division drops any partial word; for example 10 bytes with word
                        // size 4 give 2 words.
                        int numWords = numBytes / memWordSize;
                        // This mirrors the end-of-component placement in LoadExec, so the reserved
                        // range matches where the exec would be loaded.
                        if(loadAt == Long.MAX_VALUE  && memModel != null)
                            {
                            //This is the case of no load address; the region is placed
                            //at the end of the last ComponentMemory of the device.
                            Collection<ComponentMemory> componentMemories = memModel.GetComponentMemories();
                            int numCompMems = componentMemories.size();
                            if(numCompMems>0)
                                {
								ComponentMemory[] components = new ComponentMemory[numCompMems];
								componentMemories.toArray(components); //do this to get the last component
								ComponentMemory lastComponent = components[numCompMems-1];
								long baseAddress = lastComponent.BaseAddress();  //These are absolute target addresses (byte addresses)
								long memorySize = lastComponent.Size();	//in bytes
								long lastAddress = baseAddress + (memorySize / memWordSize * memInc); //get end address, from which subtract numBytes
								// The region covers the last numWords words. For example, end
								// 0x4000, 0x100 words and increment 2 give a start of 0x3E00.
								progRegion.setStart( lastAddress - (numWords * memInc));
								progRegion.setEnd(lastAddress);
                                }
                            }
                        else
                            {
                            progRegion.setStart(loadAt);
                            // The end is exclusive: loadAt plus the span in address units.
                            progRegion.setEnd(loadAt + (numWords*memInc));
                            }
                        res.add(progRegion);
                        }
                    }
                }
            }

        return(res);
        }


    /** return the Class value found in the exec record in the hdx.
     * This reveals the memory type for the reservation.
     */
    protected Class getMemoryClass(String memory)
        {
        Class retVal = null;
        try
            {
            // An unknown name yields null and the exception is swallowed, so the region is not
            // treated as program memory.
            retVal = Class.forName(MEMORY_CLASS_QUALIFIED_NAME_OFFSET+memory);
            }
        catch (Exception e)
            {
            }
        return(retVal);
        }

    
    /**
     * Gets a list of memory remaps corresponding to the
     * debug MK tool's need for it.
     */
    public MemoryTransfer[] GetRemaps()
        {
        int i;
        RemapRegion r;  // special purpose, temp
        MemoryTransfer[] res = null;
        Class c;
        int bytes;
        RemapRegion[] remaps;
        
        // pull out the remaps the MPLABDataStore non-specific structures
        remaps = GetRemapsAsRegions();
        
        if(remaps != null)
            {
            // One transfer per remap region; a missing DE record gives a null result rather than
            // an empty array.
            res = new MemoryTransfer[remaps.length];
            for(i=0;i<remaps.length;i++)
                {
                r = remaps[i];
                c = r.getReqMemoryAsClass();
                // Gives 0 bytes per address for memory types other than NMMR and FileRegisters.
                bytes = GetBytesPerAddress(c);
                res[i] = new MemoryTransfer(c,
                                r.getReqStart(), r.getReqEnd(), 
                                r.getRemStart(), 
                                bytes,
                                r.getUserMemoryID());
                }
            }

        return(res);
        }

    /**
     * Return the remap information as remap regions and convert to transfers in GetRemaps
     */
    private RemapRegion[] GetRemapsAsRegions()
        {
        ExecDesc execDesc;
        RemapRegion[] res = null;
        int i;
        int size;

        if(dataStore != null)
            {
            execDesc = dataStore.getExecDesc(getDEKey());

            if(execDesc != null)
                {
                size = execDesc.getNumRemapRegions();
                res = new RemapRegion[size];
                for(i=0;i<size;i++)
                    {
                    res[i] = execDesc.getRemapRegion(i);
                    }
                }
            }
        return(res);
        }


    private int GetBytesPerAddress(Class c)
        {
        int res = 0;

        try
            {
            // Bytes per address is word size over increment; for example word size 4 and increment
            // 2 give 2.
            if(c == NMMR.class && NMMRRegisters != null)
                res = NMMRRegisters.WordSize()/NMMRRegisters.WordIncrement();
            else if(c == FileRegisters.class && fileRegisters != null)
                res = fileRegisters.WordSize()/fileRegisters.WordIncrement();
            }
        catch (ArithmeticException e)
            {
            // A zero word increment yields 0 instead of propagating the exception.
            res = 0;
            }

        return(res);
        }
    
        
    public String getFilename(String param)
        {
        return(getFullFilename(dataStore.getExecDesc(param)));
        }
    protected com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease customToolpackRelease = null;

    public void setCustomToolpackRelease(com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease release)
        {
        customToolpackRelease = release;
        }
    public boolean hasExecWithDesc(String param)
        {
        return((dataStore != null) && (dataStore.getExecDesc(param) != null));
        }
    public boolean RequiresSeparateSWBPDebugExec()
        {
        return(hasExecWithDesc("swbp"));
        }
    public long getStartAddress(String param)
        {
        // An unknown key throws NullPointerException. After a LoadExec call with no load address
        // this returns the computed address, otherwise Long.MAX_VALUE.
        return(dataStore.getExecDesc(param).getLoadAt());
        }

    /**
     * Observer implementation (mediator has these as part of the Party interface)
     */
    public   boolean Attach(Observer who)
        {
        // Observers are created in Engage, so attaching before Engage throws NullPointerException.
        return(observers.add(who));
        }
    public   boolean Detach(Observer who)
        {
        return(observers.remove(who));
        }
    public   void Notify(Object what)
        {
        for (Observer o: observers)
            o.Update(what);
        }
    
    /**
     * The listener for sw breakpoints state changes.
     * If the SW breakpoints are enabled or disabled, notify.
     */
    class CPStoreListener implements ControlPointStoreObserver{

        public void update(ControlPointStore eventGenerator, ControlPointStoreObserver.ControlPointStoreEvent event)
            {
            // Only changes to the software breakpoint enable state notify observers, because that
            // state can switch the DE record from "de" to "swbp" and change reserves and remaps.
            if(event == ControlPointStoreObserver.ControlPointStoreEvent.SW_BP_ENABLED_CHANGED)
                {
                Notify(EventType.EVENT_RESOURCES_CHANGED);
                }
            }
    
    }
    
    }
