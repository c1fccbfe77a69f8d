package com.microchip.mplab.nbide.SelfTest;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.util.List;
import java.util.ResourceBundle;

import org.openide.util.Lookup;

/**
 * SelfTestOperations
 * This class manages self test operation sequence:<br>
 *	-1. Load an assembly module<br>
 *	-2. Run a self test utility via the Debugger Java wrapper interface<br>
 */
public class SelfTestOperations {
	protected String ToolId = "";
	protected String ToolType = "";
	protected Debugger debugger = null;
	protected AssemblyFactory Factory;
	protected Assembly assembly;
	protected ResourceBundle bundle = null;

	/**
	 * Constructor
	 * @param ToolId Holds a tool ID
	 * @param ToolArchitecture Holds a tool Architecture
	 */
	public SelfTestOperations(String ToolId, String ToolArchitecture) {
		this.ToolId = ToolId;
		// Matching ignores case and accepts names with or without a space; a name matching none of
		// these leaves ToolType empty, so no tool meta will match it.
		ToolArchitecture = ToolArchitecture.toLowerCase();
		if (ToolArchitecture.contains("realice") || ToolArchitecture.contains("real ice")) {
			this.ToolType = "Real ICE";
		} else if (ToolArchitecture.contains("icd3") || ToolArchitecture.contains("icd 3")) {
			this.ToolType = "ICD 3";
		} else if (ToolArchitecture.contains("pickit3") || ToolArchitecture.contains("pickit 3")) {
			this.ToolType = "PICkit3";
		} else if (ToolArchitecture.contains("icd2") || ToolArchitecture.contains("icd 2")) {
			this.ToolType = "ICD 2";
		} else if (ToolArchitecture.contains("pm3")) {
			this.ToolType = "PM3";
		} else if (ToolArchitecture.contains("simulator")) {
			this.ToolType = "Simulator";
		}
		bundle = ResourceBundle.getBundle("com.microchip.mplab.nbide.SelfTest.Bundle");
	}

	/**
	 * Finds an assembly module and the tool driver.
	 * @throws Exception
	 */
	public void Init() throws Exception {
		try {
			FindAssembly();
			AcquireTool();
			GetDebugger();
		} catch (Exception Ex) {
			throw Ex;
		}
	}

	/**
	 * Runs the self test.
	 * @throws Exception
	 */
	public void RunSelfTest() throws Exception {
		boolean Connected = false;
		try {
			try {
				// Any connect failure is reported as a missing debug tool, and the original
				// exception is dropped.
				debugger.Connect(Debugger.CONNECTION_TYPE.SELF_TEST);
				Connected = true;
			} catch (Exception Ex) {
				throw new Exception(GetString("NO_DEBUG_TOOL"));
			}
			try {
				debugger.RunSelfTest();
			} catch (Exception Ex) {
				throw new Exception(GetString("SELF_TEST_INCOMPLETE"));
			}
		} finally {
			// Disconnect happens only after a successful connect; otherwise the finally block
			// throws, replacing any exception already in flight.
			if (Connected) {
				debugger.Disconnect();
			} else {
				throw new Exception(GetString("NO_DEBUG_TOOL"));
			}
		}
	}

	/**
	 * Unloads an assembly module.
	 */
	public void Unload() {
		// Safe to call more than once, since assembly is cleared after it is destroyed.
		if (Factory != null && assembly != null) {
			Factory.Destroy(assembly);
			assembly = null;
		}
	}

	/**
	 * Finds a default assembly module.
	 * @throws Exception
	 */
	protected void FindAssembly() throws Exception {
		Factory = Lookup.getDefault().lookup(AssemblyFactory.class);
		// A fixed device is used only to obtain an assembly that can host a tool; the self test
		// does not depend on the target device.
		assembly = Factory.Create("PIC16F877");
		if (assembly != null) {
			assembly.SetHeader("");
		} else {
			throw new Exception(GetString("NO_ASSEMBLY"));
		}
	}

	/**
	 * Gets a tool driver.
	 * @throws Exception
	 */
	protected void AcquireTool() throws Exception {
		try {
			List<PlatformToolMeta> Metas = PlatformToolMetaManager.getAllTools();
			PlatformToolMeta Meta = null;
			if (Metas != null) {
				for (PlatformToolMeta m: Metas) {
					// The tool is matched by exact display name, so ToolType must equal the name
					// the tool meta reports.
					if (m.getName().equals(this.ToolType)) {
						Meta = m;
						break;
					}
				}
			}
			// If no tool matches, the assembly keeps its default tool and no error is raised here.
			if (Meta != null) {
				Factory.ChangeTool(this.assembly, Meta.getConfigurationObjectID(), Meta.getClassName(), Meta.getFlavor(), this.ToolId);
			}
		} catch (Exception Ex) {
			// The original cause is discarded and the message is empty, so the user sees only the
			// red title lines.
			throw new Exception("");
		}
	}

	/**
	 * Gets a Java Debugger wrapper interface class.
	 * @throws Exception
	 */
	protected void GetDebugger() throws Exception {
		debugger = this.assembly.getLookup().lookup(Debugger.class);
		if (debugger == null) {
			throw new Exception(GetString("NO_DEBUGGER"));
		}
	}

	/**
	 * Gets a localized string.
	 * @param StringKey Holds a key to the string which should be returned
	 * @return Returns a localized string
	 */
	protected String GetString(String StringKey) {
		String RetStr = "";
		if (bundle != null) {
			// getString throws MissingResourceException when the key is absent, rather than
			// returning an empty string.
			RetStr = bundle.getString(StringKey);
		}
		return RetStr;
	}

}
