/*
 * Lists the known tools, each paired with the identifier string that names it in tool lookups.
 * ToolTypeResolver compares tool names against these strings, ignoring case.
 */
package com.microchip.mplab.ipelib.toolsupport;

public enum ToolType
{
	Simulator("Simulator"), 
        Starter_Kits("PKOBSKDEPlatformTool"),
	PM3("PM3PlatformTool"),
	PICkit2("PICkit2PlatformTool"),
        Licensed_Debugger_PK3("PK3OBPlatformTool"),
        Licensed_Debugger_PKOB("PKOBLicDbgrPlatformTool"),
	PICkit3("PICkit3PlatformTool"), 
	SKDEPIC32("SKDEPIC32PlatformTool"), 
	SKDE_PIC24H_SENSOR("SKDEPIC24HSENSORPlatformTool"),
	SKDE_PIC24F_1("SKDEPIC24F1PlatformTool"),
	SKDE_PIC18FJ("SKDEPIC18FJPlatformTool"),
	SKDE_Memory("SKDEMemoryPlatformTool"), 
	SKDE_33_AUDIO("SKDE33AUDIOPlatformTool"),
	MICROSTICK("MICROSTICKPlatformTool"),
	MCHV("MCHVPlatformTool"),
	
	/**
	 * PICkit_4 and PICkit_4_2 carry different strings, so each is matched separately.
	 */
	Snap("snap"), 
	ICD_4("icd4hybrid"), 
        Curiosity_Starter_Kits("pkob4hybrid"),
	PICkit_4("pk4hybrid"), 
        PICkit_5("PK5Tool"),
        PICkit_4_2("PK4Tool"),
	NEdbg("nEdbgTool"),
	MEdbg("mEdbgTool"),
        Edbg("EdbgTool"),
        Power_Debugger("PowerDebuggerTool"),
	JTAGICE3("JTAGICE3Tool"),
	AtmelIce("AtmelIceTool"),
	ICD_4_2("ICD4Tool"),
        ICD_5("ICD5Tool"),
	SEGGER_SAM_ICE("samice"),
	JLink("jlink"), 
        RI4Tool("RI4Tool"),
	
	ICD3("ICD3PlatformTool"), 
	RealIce("RealICEPlatformTool"), 
	ICE_4("ri4hybrid"), 
	
	J32("j32"),
	PICKITBasic("pickitbasic"),
        PM5PA("pa"),
        PM5("pm5");

    /**
     * Identifiers mix cases and forms, such as "jlink" and "EdbgTool", so callers compare them
     * with equalsIgnoreCase.
     */
    private final String toolId;

    private ToolType(String toolId)
    {
        this.toolId = toolId;

    }

    public String getToolId()
    {
        return this.toolId;
    }

}
