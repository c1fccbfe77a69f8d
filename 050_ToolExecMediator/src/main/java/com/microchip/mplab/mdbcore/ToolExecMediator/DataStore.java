/*
 * Builds the list of executive descriptors for an assembly's device by reading ".toolMediator" XML
 * documents, then answers lookups for the descriptor that matches the current tool and a parameter
 * such as "de" or "pe". The constructor records the device name and the control point store, then
 * calls retrieveDeviceExecInfo. That method gathers tool names from the matching file names and
 * opens each tool's document. In it, the method finds the device's devicerecord and sends each
 * fileref with its execdesc to retrieveExecDesc. Parsed descriptors build up in execDescs, and
 * getExecDesc reads the tool class again on every call, so lookups follow a tool change without
 * rebuilding the list.
 */
package com.microchip.mplab.mdbcore.ToolExecMediator;

import com.microchip.crownking.DocumentIndex;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DataStore {

	/**
	 * Prefix that getMemoryClass joins with a memory name to form a fully qualified class name.
	 */
	protected static final String MEMORY_CLASS_QUALIFIED_NAME_OFFSET = "com.microchip.mplab.mdbcore.memory.memorytypes."; //$NON-NLS-1$

	private Assembly assembly = null;
        private ControlPointStore cpStore = null;
	private String device = null;
	private Logger logger = null;
	/**
	 * One tool name per document found, with the directory and the 13-character extension removed;
	 * the per-tool loop adds the extension back to open each document.
	 */
	private Vector<String> texFilenames = new Vector<String>();
	private String toolName = null;
	/**
	 * Descriptors from all tools for this device, in document and fileref order; getExecDesc
	 * returns the first match, so a later entry with the same tool and param is never returned.
	 */
	private Vector<ExecDesc> execDescs = new Vector<ExecDesc>();
	
	/**
	 * The device must be set before retrieveDeviceExecInfo runs, because it selects the
	 * devicerecord; cpStore stays null when the lookup holds no ControlPointMediator.
	 */
	public DataStore(Assembly assembly) {
            this.assembly = assembly;
            this.logger = MPLABLogger.mplog;

            // set the device
            device = assembly.GetDeviceName();
            // retrieve a reference to the cpStore
            ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
            if (cpm != null) {
                cpStore = cpm.getControlPointStore();
            }
		
            // Any failure while scanning ends construction with an INIT_FAIL TEMException, since
            // retrieveDeviceExecInfo wraps every exception it does not handle itself.
            retrieveDeviceExecInfo();
	}
	
	protected void retrieveDeviceExecInfo() {
            System.out.println("1");
		try {
			TexDendron perUtil = new TexDendron();
			System.out.println("2");
			TexDocumentLocator texDocumentLocator = new TexDocumentLocator();
			System.out.println("3");
			texDocumentLocator.setFileRegularExpression(".*\\.toolMediator"); //$NON-NLS-1$
			System.out.println("4");			
			
			String execDescPath = null;
			PlatformToolMeta toolMeta = null;
			String className = assembly.GetToolClass();
			// Only when the tool class is registered and has an executive descriptor path is the
			// locator narrowed to that class and path; otherwise it searches with the file pattern
			// alone.
			if(className != null) {
				toolMeta = PlatformToolMetaManager.getToolWithClassName(className);
			}
			
			if(toolMeta != null) {
				execDescPath = toolMeta.getExecutiveDescriptorPath();
			}
                        
			if(execDescPath != null) {
				texDocumentLocator.setClassName(className);
				texDocumentLocator.setClassPath(execDescPath);
			}
			
			System.out.println("5");
			
			ArrayList<String> tempArray = texDocumentLocator.findDocs();
			
			System.out.println("5.5");
			System.out.println(tempArray);
			
			int len = 0;
			int start = 0;
			
			for(String s : tempArray) {
				len = s.length();
				// With no slash, lastIndexOf gives -1 and start becomes 0. For
				// "a/b/pk3.toolMediator" (length 20), start is 3 then 4, and substring(4, 7)
				// yields "pk3".
				start = s.lastIndexOf("/");
				if(start != len) {
					start++;
				}
				// strip the path and the 13-character ".toolMediator" extension
				texFilenames.add(s.substring(start, len-13));
			}

			// The pattern is cleared before the per-tool lookups, which set an exact file name
			// instead.
			texDocumentLocator.setFileRegularExpression(null);	
			System.out.println("6");
			Document texDoc;
			Node docNode;
			Node lookup;
			Node devrec;
			Node fileref;
			TexDendron.SpecificNodePredicate pred;
			Node execdesc;
			ExecDesc execDesc;
			String param;
			String descid;
			
			for(String toolname : texFilenames) {
				System.out.println(toolname);
				texDocumentLocator.setFileName(toolname + ".toolMediator"); //$NON-NLS-1$
				
				texDoc = DocumentIndex.openDoc(texDocumentLocator);
				System.out.println("7");
				// A missing document, root, lookuptable or device record logs a warning and skips
				// only that tool, so the other tools still load.
				if(texDoc == null) {
					logger.log(Level.WARNING, "Failed to open " + toolname + ".tex XML file");
					continue;
				}
				
				docNode = texDoc.getDocumentElement();
				System.out.println("8");
				if(docNode == null) {
					logger.log(Level.WARNING, "Failed to get " + toolname + ".tex document node");
					continue;
				}
				System.out.println("9");
				lookup = perUtil.first(docNode, "lookuptable");  //$NON-NLS-1$
				if(lookup == null) {
					logger.log(Level.WARNING, "Failed to get " + toolname + ".tex lookuptable");
					continue;
				}
				System.out.println("10");				
				// Takes the first devicerecord whose device value equals this assembly's device; a
				// tool without one adds no descriptors.
				devrec = perUtil.first(lookup, new TexDendron.SpecificNodePredicate("devicerecord", "device", device)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				System.out.println("11");
				if(devrec == null) {
					logger.log(Level.WARNING, "Failed to get " + toolname + ".tex devrec for " + device);
					continue;
				}
				System.out.println("12");
				// Each fileref gives at most one descriptor: its param is what getExecDesc later
				// matches, and its descid names the execdesc to parse.
				for(fileref = perUtil.first(devrec, "fileref"); fileref != null;  //$NON-NLS-1$
						fileref = perUtil.next(fileref, "fileref")) { //$NON-NLS-1$
					System.out.println("13");
					param = perUtil.get(fileref, "param"); //$NON-NLS-1$
					descid = perUtil.get(fileref, "descid"); //$NON-NLS-1$
					System.out.println("14");
					pred = new TexDendron.SpecificNodePredicate("execdesc", "descid", descid); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					System.out.println("15");
					// The execdesc search starts at the document root, not at the device record,
					// so any execdesc in the document with that descid can be used.
					execdesc = perUtil.first(docNode, pred);
					System.out.println("16");
					if(execdesc != null) {						
						try {						
							System.out.println("17");
							execDesc = retrieveExecDesc(fileref, execdesc);
							System.out.println("18");
							if(execDesc != null) {
							   execDesc.setTool(toolname);
							   execDesc.setParam(param);							
							   execDescs.add(execDesc);
							}
						} catch (Exception e) {
							System.out.println("19");
							logger.log(Level.WARNING, "Failed to retrieve exec descriptor for " + toolname + ".tex descid NODE for " + device + "." + descid);
						}
					} else {
						logger.log(Level.WARNING, "Failed to get " + toolname + ".tex descid NODE for " + device + "." + descid);
					}
					System.out.println("20");
				}
			}
		} catch (Exception e) {
			System.out.println("100");
			throw new TEMException(TEMException.FailType.INIT_FAIL, e);
		}
	}
	
	/**
	 * Fills a descriptor from an execdesc node: optional text values default to null, and the id
	 * comes from the fileref's descid. A filetype other than "hex" or "bin" leaves the file type
	 * unset.
	 */
	protected ExecDesc retrieveExecDesc(Node execref, Node execdesc) {
		ExecDesc execDesc = new ExecDesc();
		TexDendron perUtil = new TexDendron();
		String descid = perUtil.get(execref, "descid"); //$NON-NLS-1$
		execDesc.setFilename(perUtil.getElse(execdesc, "filename", null)); //$NON-NLS-1$
		execDesc.setFileRegExp(perUtil.getElse(execdesc, "fileregexp", null)); //$NON-NLS-1$
		execDesc.setRootDir(perUtil.getElse(execdesc, "rootdir", null)); //$NON-NLS-1$
		execDesc.setJarFile(perUtil.getElse(execdesc, "jarfile", null)); //$NON-NLS-1$
		execDesc.setJarPath(perUtil.getElse(execdesc, "jarpath", null)); //$NON-NLS-1$
		execDesc.setEnviron(perUtil.getElse(execdesc, "environ", null)); //$NON-NLS-1$
		execDesc.setEnvironPath(perUtil.getElse(execdesc, "environpath", null)); //$NON-NLS-1$
		execDesc.setExecID(descid);		
		String filetype = perUtil.get(execdesc, "filetype"); //$NON-NLS-1$
		if(filetype.contentEquals("hex")) { //$NON-NLS-1$
			execDesc.setFileType(ToolExecMediator.FileType.FT_HEX);
		} else if(filetype.contentEquals("bin")) { //$NON-NLS-1$
			execDesc.setFileType(ToolExecMediator.FileType.FT_BIN);
		}
		
		Node memoryLoad = perUtil.first(execdesc, "memoryload"); //$NON-NLS-1$
		// A memoryload element is required; without it the method throws INVALID_EXECDESC, which
		// the caller's loop catches and logs.
		if(memoryLoad != null) {			
			execDesc.setMemory(perUtil.get(memoryLoad, "memory")); //$NON-NLS-1$
			execDesc.setNumBytes(perUtil.getAsIntegerElse(memoryLoad, "numbytes", 0)); //$NON-NLS-1$
			// "AT_END" is stored as Long.MAX_VALUE as a marker; any other value is read as a long,
			// defaulting to 0 when absent.
			if(!perUtil.get(memoryLoad, "loadat").contentEquals("AT_END")) { //$NON-NLS-1$ //$NON-NLS-2$
				execDesc.setLoadAt(perUtil.getAsLongElse(memoryLoad, "loadat", 0L)); //$NON-NLS-1$
			} else {
				execDesc.setLoadAt(Long.MAX_VALUE);
			}
		} else {		
			logger.log(Level.WARNING, "Failed to get tex.tex memoryload NODE for " + device + "." + descid);
			throw new TEMException(TEMException.FailType.INVALID_EXECDESC, " " + device + "." + descid);
		}				
		
		Node reserve;
		// Each reserve element adds one region; its memory name becomes a class through
		// getMemoryClass (null when unknown), and inbuild defaults to true.
		for(reserve = perUtil.first(execdesc, "reserve"); reserve != null;  //$NON-NLS-1$
				reserve = perUtil.next(reserve, "reserve")) { //$NON-NLS-1$
			ReserveRegion resReg = new ReserveRegion();
			resReg.setMemory(getMemoryClass(perUtil.get(reserve, "memory"))); //$NON-NLS-1$
			resReg.setStart(perUtil.getAsLong(reserve, "start")); //$NON-NLS-1$
			resReg.setEnd(perUtil.getAsLong(reserve, "end")); //$NON-NLS-1$
			resReg.setInBuild(perUtil.getAsBooleanElse(reserve, "inbuild", true)); //$NON-NLS-1$
			execDesc.addReserveRegion(resReg);
		}
		
		Node remap;
		// Each remap element records a requested range in a named memory, a user memory id and the
		// start it maps to.
		for(remap = perUtil.first(execdesc, "remap"); remap != null;  //$NON-NLS-1$
				remap = perUtil.next(remap, "remap")) { //$NON-NLS-1$
			RemapRegion remapReg = new RemapRegion();
			remapReg.setReqMemory(perUtil.get(remap, "reqmemory")); //$NON-NLS-1$
			remapReg.setReqStart(perUtil.getAsLong(remap, "reqstart")); //$NON-NLS-1$
			remapReg.setReqEnd(perUtil.getAsLong(remap, "reqend")); //$NON-NLS-1$
			remapReg.setUserMemoryID(perUtil.getAsInteger(remap, "userid")); //$NON-NLS-1$
			remapReg.setRemStart(perUtil.getAsLong(remap, "remstart")); //$NON-NLS-1$
			execDesc.addRemapRegion(remapReg);
		}
		
		return execDesc;
	}
	
	/**
	 * Returns null rather than throwing when no class exists for the name; for example
	 * "ProgramMemory" is looked up as the memorytypes package name plus "ProgramMemory".
	 */
	protected Class getMemoryClass(String memory) {
		Class retVal = null;
		
		try {
			retVal = Class.forName(MEMORY_CLASS_QUALIFIED_NAME_OFFSET + memory);
		} catch(Exception e) {
		}
		
		return retVal;
	}
	
	public Assembly getAssembly() {
		return assembly;
	}
	
	public String getDevice() {
		return device;
	}
	
	public String getToolName() {
		refreshCurrentToolName();
		return toolName;
	}
	
	/**
	 * Keeps only the simple class name, so "a.b.PK3" gives "PK3"; getExecDesc compares it with
	 * names taken from document file names, so a tool matches only when its document is named
	 * after its class.
	 */
	protected void refreshCurrentToolName() {
		toolName = assembly.GetToolClass();
		if(toolName != null && toolName.contains(".")) { //$NON-NLS-1$
   		      toolName = toolName.substring(toolName.lastIndexOf('.') + 1);
		}
	}
	
	public ExecDesc getDEDesc() {
		return getExecDesc("de");
	}
	
	public ExecDesc getPEDesc() {
		return getExecDesc("pe");
	}
	
	/**
	 * Linear scan over execDescs for the first entry with both the current tool and the given
	 * param; when none matches, it logs a warning and returns null.
	 */
	public ExecDesc getExecDesc(String param) {		
		ExecDesc retVal = null;
		
		refreshCurrentToolName();
		for(ExecDesc execDesc : execDescs) {
			if(execDesc.getTool().contentEquals(toolName) && execDesc.getParam().contentEquals(param)) {
				retVal = execDesc;
				break;
			}
		}
		
		if(retVal == null) {
			MPLABLogger.mplog.warning(String.format("WARNING!  Did not find exec desc for %s.%s", toolName, param));
		}
		
		return retVal;
	}
        
        public ControlPointStore getControlPointStore() {
            return cpStore;
        }
}
