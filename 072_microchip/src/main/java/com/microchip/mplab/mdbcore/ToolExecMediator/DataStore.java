/*
 * Builds a list of executive descriptors for the assembly's device once, at construction, by
 * scanning each ".toolMediator" XML document the locator finds, then answers lookups by tool and
 * parameter. The constructor stores the assembly, the device name and an optional control point
 * store, then calls retrieveDeviceExecInfo. That method walks each document's lookup table to the
 * device record and hands each fileref, with its matching execdesc node, to retrieveExecDesc.
 * Lookups re-read the tool class from the assembly on every call, so the current tool can change
 * while the descriptor list stays fixed.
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

/**
 *
 * This class handles all the details regarding retrieving data specific to
 * the tool and device currently in the assembly object.
 *
 */
public class DataStore {

	/**
	 * Prefix joined to a memory name in getMemoryClass to form the class name passed to
	 * Class.forName.
	 */
	protected static final String MEMORY_CLASS_QUALIFIED_NAME_OFFSET = "com.microchip.mplab.mdbcore.memory.memorytypes.";
	private Assembly assembly = null;
	private ControlPointStore cpStore = null;
	private String device = null;
	private Logger logger = null;
	/**
	 * Base names of the documents found, without extension; each name also becomes the tool tag of
	 * the descriptors read from that document.
	 */
	private Vector<String> texFilenames = new Vector<String>();
	private String toolName = null;
	/**
	 * Filled only during construction; getExecDesc searches it in insertion order and returns the
	 * first match.
	 */
	private Vector<ExecDesc> execDescs = new Vector<ExecDesc>();
        
	public DataStore(Assembly assembly) {
		this.assembly = assembly;
		logger = MPLABLogger.mplog;
		device = this.assembly.GetDeviceName();
                // The mediator is optional; without it cpStore stays null and getControlPointStore
                // returns null.
                ControlPointMediator cpm = this.assembly.getLookup().lookup(ControlPointMediator.class);
                if (cpm != null) {
                    cpStore = cpm.getControlPointStore();
                }

        // Runs after device is assigned, because device records are selected by that name.
        retrieveDeviceExecInfo();
	}

	protected void retrieveDeviceExecInfo() {
		TexDendron perUtil = null;

		try {
			perUtil = new TexDendron();
			TexDocumentLocator texDocumentLocator = new TexDocumentLocator();
			// The regular expression first lists every mediator document; it is cleared before the
			// second loop so that setFileName picks one document at a time.
			texDocumentLocator.setFileRegularExpression(".*\\.toolMediator");
			String execDescPath = null;
			PlatformToolMeta toolMeta = null;
			String className = assembly.GetToolClass();
			// If the tool class, its meta or its descriptor path is missing, the locator keeps its
			// default class and path settings.
			if (className != null) {
				toolMeta = PlatformToolMetaManager.getToolWithClassName(className);
			}
			if (toolMeta != null) {
				execDescPath = toolMeta.getExecutiveDescriptorPath();
			}
			if (execDescPath != null) {
				texDocumentLocator.setClassName(className);
				texDocumentLocator.setClassPath(execDescPath);
			}
			// get texFilenames list from path
			ArrayList<String> temp_array = texDocumentLocator.findDocs();
			int len = 0;
			int s = 0;
			// Example: "a/b/foo.toolMediator" has length 20 and its last slash at 3, so s becomes
			// 4 and substring(4, 7) gives "foo"; the 13 is the length of ".toolMediator". With no
			// slash, -1 advances to 0.
			for (String i : temp_array) {
				len = i.length();                                
				s = i.lastIndexOf("/");
				if (s !=len) s++;                      
				texFilenames.add(i.substring(s, len-13));
			}
			texDocumentLocator.setFileRegularExpression(null);
			
			// A document that fails any step below is logged and skipped, so the remaining
			// documents are still read.
			for (String toolname : texFilenames) {
				texDocumentLocator.setFileName(toolname + ".toolMediator");
					Document texDoc = DocumentIndex.openDoc(texDocumentLocator);
					if (texDoc == null) {
						logger.log(Level.WARNING, "Failed to open " + toolName + ".tex XML file");
						continue;
					}
					// get document node
					Node docNode = texDoc.getDocumentElement();
					if (docNode == null) {
						logger.log(Level.WARNING, "Failed to get " + toolName + ".tex document node");
						continue;
					}
					// get lookup table
					Node lookup = perUtil.first(docNode, "lookuptable");
					if (lookup == null) {
						logger.log(Level.WARNING, "Failed to get " + toolName + ".tex lookuptable");
						continue;
					}
					// get device record
					Node devrec = perUtil.first(lookup, new TexDendron.SpecificNodePredicate("devicerecord", "device", device));
					if (devrec == null) {
						logger.log(Level.WARNING, "Failed to get " + toolName + ".tex devrec for " + device);
						continue;
					}
					// get all exec descriptors for this tool and device
					Node fileref = perUtil.first(devrec, "fileref");
					// Each fileref names a descid; the matching execdesc is searched from the
					// document element, not inside the device record.
					while (fileref != null) {
						String param = perUtil.get(fileref, "param");
						String descid = perUtil.get(fileref, "descid");
						TexDendron.SpecificNodePredicate pred = new TexDendron.SpecificNodePredicate("execdesc", "descid", descid);
						Node execdesc = perUtil.first(docNode, pred);
						if (execdesc != null) {
							// A failure on one descriptor, including the INVALID_EXECDESC thrown
							// when memoryload is absent, is logged and the loop moves on to the
							// next fileref.
							try {
								ExecDesc execDesc = retrieveExecDesc(fileref, execdesc);
								if (execDesc != null) {
									execDesc.setTool(toolname);
									execDesc.setParam(param);
									execDescs.add(execDesc);
								}
							} catch (Exception e) {
								logger.log(Level.WARNING, "Failed to retrieve exec descriptor for "
											+ toolName + ".tex descid NODE for "+ device + "." + descid);
							}
						} else {
							logger.log(Level.WARNING, "Failed to get " + toolName + ".tex descid NODE for "
										+ device + "." + descid);
						}
										
						fileref = perUtil.next(fileref,  "fileref");
					}
			}
					
		}catch (Exception e) {
			// Any other exception, such as one from finding or opening documents, is wrapped as
			// INIT_FAIL and leaves the constructor.
			throw new TEMException(TEMException.FailType.INIT_FAIL, e);
		}
	}

	// build the ExecDesc object from the fileref node and execdesc node
	protected ExecDesc retrieveExecDesc(Node execref, Node execdesc) {
		ExecDesc execDesc = new ExecDesc();
		TexDendron perUtil = new TexDendron();
		String descid = perUtil.get(execref, "descid");
                
		// Optional attributes fall back to null through getElse.
		execDesc.setFilename(perUtil.getElse(execdesc, "filename", null));
		execDesc.setFileRegExp(perUtil.getElse(execdesc, "fileregexp", null));
		execDesc.setRootDir(perUtil.getElse(execdesc, "rootdir", null));
		execDesc.setJarFile(perUtil.getElse(execdesc, "jarfile", null));
		execDesc.setJarPath(perUtil.getElse(execdesc, "jarpath", null));
		execDesc.setEnviron(perUtil.getElse(execdesc, "environ", null));
		execDesc.setEnvironPath(perUtil.getElse(execdesc, "environpath", null));
		execDesc.setExecID(descid);
		
		String filetype = perUtil.get(execdesc, "filetype");
		// Only "hex" and "bin" set a file type; any other value leaves the ExecDesc default
		// unchanged.
		if (filetype.contentEquals("hex")) execDesc.setFileType(ToolExecMediator.FileType.FT_HEX);
		else if (filetype.contentEquals("bin")) execDesc.setFileType(ToolExecMediator.FileType.FT_BIN);

		Node memoryLoad = perUtil.first(execdesc, "memoryload");
		if (memoryLoad != null) {
			execDesc.setMemory(perUtil.get(memoryLoad, "memory"));
			execDesc.setNumBytes(perUtil.getAsIntegerElse(memoryLoad, "numbytes", 0));

			// "AT_END" becomes Long.MAX_VALUE; any other value is read as a long, defaulting to 0.
			if (perUtil.get(memoryLoad, "loadat").contentEquals("AT_END")) {
				execDesc.setLoadAt(Long.MAX_VALUE);
			} else {
				execDesc.setLoadAt(perUtil.getAsLongElse(memoryLoad, "loadat", 0L));
			}

			// populate reserve reigons
			Node reserve = perUtil.first(execdesc, "reserve");
			while (reserve != null) {
				ReserveRegion resReg = new ReserveRegion();
				// getMemoryClass returns null when the class cannot be loaded, so a region's
				// memory may be null.
				resReg.setMemory(getMemoryClass(perUtil.get(reserve, "memory")));
				resReg.setStart(perUtil.getAsLong(reserve, "start"));
				resReg.setEnd(perUtil.getAsLong(reserve, "end"));
                                // A region counts as in the build unless inbuild says otherwise.
                                resReg.setInBuild(perUtil.getAsBooleanElse(reserve, "inbuild", Boolean.TRUE));
				execDesc.addReserveRegion(resReg);
				reserve = perUtil.next(reserve, "reserve");
			}
			// populate remap reigons;
			Node remap = perUtil.first(execdesc, "remap");
			while (remap != null) {
				RemapRegion remapReg = new RemapRegion();
				remapReg.setReqMemory(perUtil.get(remap, "reqmemory"));
				remapReg.setReqStart(perUtil.getAsLong(remap, "reqstart"));
				remapReg.setReqEnd(perUtil.getAsLong(remap, "reqend"));
				remapReg.setUserMemoryID(perUtil.getAsInteger(remap, "userid"));
				remapReg.setRemStart(perUtil.getAsLong(remap, "remstart"));
				execDesc.addRemapRegion(remapReg);
				remap = perUtil.next(remap, "remap");
			}
		} else {
			// Without memoryload the descriptor is rejected; the caller in retrieveDeviceExecInfo
			// catches the exception and logs it.
			logger.log(Level.WARNING, "Failed to get tex.tex memoryload NODE for " + device + "." + descid);
                        throw new TEMException(TEMException.FailType.INVALID_EXECDESC, 
                             " " + device + "." + descid);
		}
		return execDesc;
	}

	/**
	 * Example: memory "Foo" loads MEMORY_CLASS_QUALIFIED_NAME_OFFSET + "Foo"; any exception is
	 * swallowed and yields null.
	 */
	protected Class getMemoryClass(String memory) {
		Class retVal = null;
		try {
			retVal = Class.forName(MEMORY_CLASS_QUALIFIED_NAME_OFFSET + memory);
		} catch (Exception e) {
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
	 * Strips the package, so "a.b.Tool" becomes "Tool", the form matched against the tool tags
	 * taken from document names; null stays null.
	 */
	protected void refreshCurrentToolName() {
		toolName = assembly.GetToolClass();
		if (toolName != null) {
			if (toolName.contains("."))
				toolName = toolName.substring(toolName.lastIndexOf('.') + 1);
		}
	}

	public ExecDesc getDEDesc() {
		return getExecDesc("de");
	}
          
	public ExecDesc getPEDesc() {
            ExecDesc RetVal = null;
            // With no header name the plain "pe" descriptor is used; with header "X", "XPE" is
            // tried first and "pe" is the fallback.
            if(assembly.GetHeaderName() == null || assembly.GetHeaderName().isEmpty() ) {
                RetVal = getExecDesc("pe");
            }
            else {
                String PeParam = assembly.GetHeaderName() + "PE";
                RetVal = getExecDesc(PeParam);
                if(RetVal == null) {
                    RetVal = getExecDesc("pe");
                }
            }

            return RetVal;
	}

	public ExecDesc getExecDesc(String param) {
          ExecDesc retVal = null;
          // Refreshing first makes the match use the assembly's current tool; if nothing matches,
          // a warning is logged and null is returned.
          refreshCurrentToolName();
          for (ExecDesc execDesc : execDescs) {
            if (execDesc.getTool().contentEquals(toolName)
                && execDesc.getParam().contentEquals(param)) {
              retVal = execDesc;
              break;
            }
          }

          if (retVal == null) {
            MPLABLogger.mplog.warning(String.format("WARNING!  Did not find exec desc for %s.%s", toolName, param));
          }
          return retVal;
        }
        
        public ControlPointStore getControlPointStore() {
            return cpStore;
        }
}
