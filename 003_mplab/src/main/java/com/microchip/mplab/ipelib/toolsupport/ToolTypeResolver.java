/*
 * Sorts a tool name into families by comparing it, ignoring case, with the identifiers of fixed
 * sets of ToolType constants. Each check is a chain of equalsIgnoreCase calls, so a null name
 * throws NullPointerException, and a name matches only if it equals a whole identifier.
 */
package com.microchip.mplab.ipelib.toolsupport;

public class ToolTypeResolver 
{

    public static boolean isToolEdbgVariant(String toolName) 
    {
        // SKDEPIC32 counts as an EDBG-family tool here, so ToolSupportProvider looks it up by
        // device without a header; "EDBGTOOL" also matches Edbg.
        return (toolName.equalsIgnoreCase(ToolType.Edbg.getToolId()) || toolName.equalsIgnoreCase(ToolType.NEdbg.getToolId()) || toolName.equalsIgnoreCase(ToolType.SKDEPIC32.getToolId()) || toolName.equalsIgnoreCase(ToolType.MEdbg.getToolId()));
    }

    public static boolean isToolJLinkVariant(String toolName) 
    {
        return (toolName.equalsIgnoreCase(ToolType.JLink.getToolId()));
    }

    public static boolean isToolSamIceVariant(String toolName) 
    {
        return (toolName.equalsIgnoreCase(ToolType.SEGGER_SAM_ICE.getToolId()));
    }

    public static boolean isNEdbgTool(String toolName) 
    {
        return (toolName.equalsIgnoreCase(ToolType.NEdbg.getToolId()));
    }

    public static boolean isToolGen3Variant(String toolName) 
    {
        // Five tools match; for example, "icd3platformtool" returns true.
        return toolName.equalsIgnoreCase(ToolType.ICD3.getToolId()) 
                || toolName.equalsIgnoreCase(ToolType.PICkit3.getToolId()) 
                || toolName.equalsIgnoreCase(ToolType.PM3.getToolId()) 
                || toolName.equalsIgnoreCase(ToolType.Licensed_Debugger_PK3.getToolId()) 
                || toolName.equalsIgnoreCase(ToolType.RealIce.getToolId());
    }

    public static boolean isToolGen4_Gen5_Variant(String toolName) 
    {
        // Ten identifiers match. PICkit_4_2 and ICD_4, whose strings are "PK4Tool" and
        // "icd4hybrid", are not among them and return false.
        return toolName.equalsIgnoreCase(ToolType.ICD_4_2.getToolId()) 
                || toolName.equalsIgnoreCase(ToolType.ICD_5.getToolId()) 
                || toolName.equalsIgnoreCase(ToolType.ICE_4.getToolId()) 
                || toolName.equalsIgnoreCase(ToolType.PICkit_4.getToolId()) 
                || toolName.equalsIgnoreCase(ToolType.PICkit_5.getToolId())
                || toolName.equalsIgnoreCase(ToolType.Curiosity_Starter_Kits.getToolId()) 
                || toolName.equalsIgnoreCase(ToolType.Snap.getToolId())
                || toolName.equalsIgnoreCase(ToolType.PICKITBasic.getToolId()) 
                || toolName.equalsIgnoreCase(ToolType.PM5PA.getToolId())
                || toolName.equalsIgnoreCase(ToolType.PM5.getToolId());
    }
}
