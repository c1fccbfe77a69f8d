/*
 * Gathers display data for one project assembly and turns it into localized summary strings:
 * device family, debug tool and serial number, loader image kind, memory use, checksum and
 * breakpoint resources. The three-argument constructor runs init, which caches the device and
 * family, the loader's debug flag, the debugger and a DataMemoryStats built from the assembly. The
 * memory getters delegate to that DataMemoryStats and convert program memory to words for some
 * families. The breakpoint getters read counters that only getCPM_BP_Data fills, so call it before
 * them to get current values. deInit drops the assembly, debugger, device and memory stats, after
 * which the assembly-based getters fall back to empty or default results.
 */
package com.microchip.mplab.nbide.projectenv.data;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.checksum.Checksum;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.Debugger.ProjectStatusInfo;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.platformtool.util.PlatformMPLABCommStringParser;
import com.microchip.mplab.nbide.projectenv.ProjectEnvironmentView;
import com.microchip.mplab.nbide.projectenv.data.DataMemoryStats.eMemoryType;
import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;

import java.util.Collection;

public class DataAssembly {

    private Assembly m_Assembly;
    private Debugger m_Debugger;
    private xPIC m_pic;
    private DataMemoryStats m_DataMemoryStats;

    /**
     * Localized "None" label, assigned in init; it is the starting text for the language and
     * license fields and for the summaries in getAvailProgramCPs and getSWBP.
     */
    private String strNone;
    /**
     * Returned by the formatting getters whenever there is nothing to show, for example before
     * init has created memory stats or after deInit.
     */
    private final String strEMPTY = "";
    private String m_DebugToolName;
    private String m_LanguageToolName;
    private String m_LanguageLicenseSource;
    private String m_LanguageBestOwnedLicense;
    private String m_LanguagePreferredLicense;
    private String m_CompilerOptimizeLevel;
    private String m_PluginBoardConfig;
    private String m_HeaderConfig;
    private String m_ChecksumTooltip;
    /**
     * Holds whatever setProjectStatusInfo last stored; it is null until that setter runs.
     */
    private Collection<ProjectStatusInfo> m_ProjectStatusInfo;

    /**
     * Set from Loader.IsDebug in init; it picks the image label in getLanguageToolName and
     * switches getChecksum into its debug-image form.
     */
    private boolean m_bDebugImageLoaded;
    private boolean m_bDebugToolSimulator;
    /**
     * Last known connection state; getDebuggerConnectedState refreshes it on every call while a
     * debugger is present.
     */
    private boolean m_bConnected;
    /**
     * The breakpoint flags and counters below are written only by getCPM_BP_Data and read by the
     * summary getters.
     */
    private boolean m_bSWBPSupport;
    private boolean m_bSWBPEnabled;
    private boolean m_bSeparateBPs;
    private boolean m_bDataCaptureSupported;

    private int m_nMaxInstrBPs;
    private int m_nMaxDataBPs;
    private int m_nMaxAdvancedBPs;
    private int m_nUsedDataCaptureCPs;
    private int m_nAvailProgramCPs;
    private int m_nAvailAdvCPs;
    private int m_nAvailDataCPs;

    /**
     * Left null until init finds a device; getDisplayInWords then falls back to bytes.
     */
    Family m_Family;
    SubFamily m_SubFamily;

    /**
     * Returned by getSWBPState; getSWBP maps the same flags to display text.
     */
    public enum eSWBPStates {

        eSWBPEnabled,
        eSWBPDisabled,
        eSWBPNoSupport
    }

    /**
     * Runs no init, so the tool name, strNone and the label fields stay null and every
     * assembly-based getter returns its fallback.
     */
    public DataAssembly() {

    }

    /**
     * DebugToolName must be non-null, because init calls equalsIgnoreCase on it even when no
     * assembly is given.
     */
    public DataAssembly(ProjectEnvironmentView view,
            Assembly assembly,
            String DebugToolName) {

        m_Assembly = assembly;
        m_DebugToolName = DebugToolName;
        init();
    }

    private void init() {

        if (m_Assembly instanceof Assembly) {

            if (m_pic instanceof xPIC) {
                m_pic = null;
            }
            // The instanceof test below is false for null, so a missing device leaves the family
            // fields unset without throwing.
            m_pic = m_Assembly.GetDevice();

            if (m_pic instanceof xPIC) {
                m_Family = m_pic.getFamily();
                m_SubFamily = m_pic.getSubFamily();

                // Fall back to PIC32 when the device reports no family
                if (m_Family == null) {
                    m_Family = FamilyDefinitions.Family.PIC32;
                }
            }

            m_bDebugImageLoaded = false;
            // Without a Loader in the assembly's lookup, the image is treated as a production
            // image.
            Loader loader = m_Assembly.getLookup().lookup(Loader.class);
            if (loader instanceof Loader) {
                m_bDebugImageLoaded = loader.IsDebug();
            }

            m_bConnected = false;
            // The debugger is kept in a field so that getDebuggerConnectedState can poll it later.
            m_Debugger = m_Assembly.getLookup().lookup(Debugger.class);
            if (m_Debugger instanceof Debugger) {
                m_bConnected = m_Debugger.IsConnected();
            }

            // Memory stats exist only when an assembly is present; without them the memory getters
            // return empty strings or 0.
            m_DataMemoryStats = new DataMemoryStats();
            m_DataMemoryStats.Initialize(m_Assembly);
        }
        m_bDebugToolSimulator = false;
        // Case-insensitive exact match; any other name counts as a hardware tool, so
        // getDebugToolName appends its serial number.
        if (m_DebugToolName.equalsIgnoreCase("Simulator")) {
            m_bDebugToolSimulator = true;
        }

        strNone = BundleStrings.getBundleString("LBL_Node_None", "None.");
        m_LanguagePreferredLicense = strNone;
        m_LanguageBestOwnedLicense = strNone;
        m_LanguageLicenseSource = strNone;
        m_LanguageToolName = strNone;
        // These start as empty strings rather than the None label, so they show blank until their
        // setters run.
        m_HeaderConfig = strEMPTY;
        m_PluginBoardConfig = strEMPTY;
        m_CompilerOptimizeLevel = strEMPTY;
    }

    public void deInit() {

        m_pic = null;
        m_Debugger = null;
        // Lets the memory stats release their own resources before the reference is dropped; the
        // later getters rely on the instanceof checks to handle the null.
        if (m_DataMemoryStats instanceof DataMemoryStats) {
            m_DataMemoryStats.deInit();
        }
        m_DataMemoryStats = null;
        m_Assembly = null;
    }

    public String getDeviceName() {

        // Stays empty when there is no assembly, as after deInit.
        String devName = new String();
        if (m_Assembly instanceof Assembly) {
            devName = m_Assembly.GetDeviceName();
        }
        return devName;
    }

    public void setLanguageToolName(String LanguageToolName) {
        m_LanguageToolName = LanguageToolName;
    }

    /**
     * Prefixes the stored name with the image kind; with the built-in fallback texts and no name
     * set, a production build gives "Production Image. : None.".
     */
    public String getLanguageToolName() {

        String strReturn = m_LanguageToolName;
        String strBuild = "";

        if (m_bDebugImageLoaded) {
            strBuild = BundleStrings.getBundleString("LBL_Node_Debug_Image", "Debug Image.");
        } else {
            strBuild = BundleStrings.getBundleString("LBL_Node_Production_Image", "Production Image.");
        }
        strReturn = strBuild + " : " + strReturn;
        return strReturn;
    }

    public void setLanguageLicenseSource(String LicenseSource) {
        m_LanguageLicenseSource = LicenseSource;
    }

    public String getLanguageLicenseSource() {

        return m_LanguageLicenseSource;
    }

    public void setLanguageBestOwnedLicense(String LanguageBestOwnedLicense) {
        m_LanguageBestOwnedLicense = LanguageBestOwnedLicense;
    }

    public String getLanguageBestOwnedLicense() {

        return m_LanguageBestOwnedLicense;
    }

    public void setLanguagePreferredLicense(String LanguagePreferredLicense) {
        m_LanguagePreferredLicense = LanguagePreferredLicense;
    }

    public String getLanguagePreferredLicense() {

        return m_LanguagePreferredLicense;
    }

    public void setCompilerOptimizeLevel(String CompilerOptimizeLevel) {
        m_CompilerOptimizeLevel = CompilerOptimizeLevel;
    }

    public String getCompilerOptimizeLevel() {

        return m_CompilerOptimizeLevel;
    }

    public void setHeaderConfig(String HeaderConfig) {
        m_HeaderConfig = HeaderConfig;
    }

    public String getHeaderConfig() {

        return m_HeaderConfig;
    }

    public void setPluginBoardConfig(String PluginBoardConfig) {
        m_PluginBoardConfig = PluginBoardConfig;
    }

    public String getPluginBoardConfig() {

        return m_PluginBoardConfig;
    }

    public String getDebugToolName() {

        String DebugToolName = m_DebugToolName;

        // A simulator name is returned unchanged; a hardware tool gets ": " and its serial, e.g.
        // "Tool: ABC123", but only when the serial is non-empty.
        if (!m_bDebugToolSimulator) {

            String SN = getSerialNumber();

            if (!SN.isEmpty()) {
                DebugToolName = DebugToolName + ": " + SN;
            }

        }
        return DebugToolName;
    }

    public String getSerialNumber() {

        String SN = new String();

        if (m_Assembly instanceof Assembly) {
            String toolID = m_Assembly.GetToolID();
            // An empty tool ID skips the parser and yields an empty serial.
            if (!toolID.isEmpty()) {
                SN = PlatformMPLABCommStringParser.getSerialNumber(toolID);
            }
        }
        return SN;
    }

    public boolean getDebugToolIsSim() {
        return m_bDebugToolSimulator;
    }

    public boolean getDebuggerConnectedState() {

        // Refreshes the cached state only while a debugger exists; otherwise the value from init
        // or the last call is returned.
        if (m_Debugger instanceof Debugger) {
            m_bConnected = m_Debugger.IsConnected();
        }
        return m_bConnected;
    }

    public void setProjectStatusInfo(Collection<ProjectStatusInfo> projectStatusInfo) {
        m_ProjectStatusInfo = projectStatusInfo;
    }

    public Collection<ProjectStatusInfo> getDebugToolStatus() {

        return m_ProjectStatusInfo;
    }

    /**
     * Program memory is shown in words for 16-bit, Midrange and Baseline families. All other
     * memory types and families are shown in bytes. m_Family stays null when init found no device,
     * and then bytes are used.
     */
    private boolean getDisplayInWords(eMemoryType memType) {

        boolean bRet = false;
        if (memType == eMemoryType.eMTProgram && m_Family != null) {

            if (m_Family.is16Bit()
                    || (m_Family == FamilyDefinitions.Family.Midrange)
                    || (m_Family == FamilyDefinitions.Family.Baseline)) {
                bRet = true;
            }
        }
        return bRet;
    }

    public String getTotalMemory(eMemoryType memType) {

        // Example: 32768 bytes of program memory with a word size of 2 on a word-addressed family
        // gives " 16384 (0x4000) words."; the leading space is part of the result.
        String strTotalMemory = strEMPTY;
        if (m_DataMemoryStats instanceof DataMemoryStats) {
            long totalMem = m_DataMemoryStats.getTotalMemory(memType);
            String strBytes = BundleStrings.getBundleString("LBL_Node_Bytes", "bytes.");
            if (getDisplayInWords(memType)) {
                strBytes = BundleStrings.getBundleString("LBL_Node_Words", "words.");
                long wordsize = m_DataMemoryStats.getMemoryWordSize(memType);
                totalMem /= wordsize;
            }
            strTotalMemory = String.format(" %d (0x%X) %s", totalMem, totalMem, strBytes);
        }
        return strTotalMemory;
    }

    public String getUsedFreeMemory(eMemoryType memType) {

        String strUsedFreeMemory = strEMPTY;
        if (m_DataMemoryStats instanceof DataMemoryStats) {
            long totalMem = m_DataMemoryStats.getTotalMemory(memType);
            long usedMem = m_DataMemoryStats.getUsedMemory(memType);
            long reserved = m_DataMemoryStats.getReservedMemory(memType);
            // Reserved memory counts as neither used nor free. Example: total 4096, used 1000 and
            // reserved 96 give free 3000; with a word size of 2 this shows used 500 and free 1500,
            // and integer division drops any odd byte.
            long freeMem = totalMem - usedMem - reserved;

            if (getDisplayInWords(memType)) {
                long wordsize = m_DataMemoryStats.getMemoryWordSize(memType);
                freeMem /= wordsize;
                usedMem /= wordsize;
            }
            String strUsed = BundleStrings.getBundleString("LBL_Node_Used", "Used.");
            String strFree = BundleStrings.getBundleString("LBL_Node_Free", "Free.");

            strUsedFreeMemory = String.format("%s: %d (0x%X) %s: %d (0x%X)",
                    strUsed, usedMem, usedMem,
                    strFree, freeMem, freeMem);
        }
        return strUsedFreeMemory;
    }

    public float getMemoryPercentUsed(eMemoryType memType) {
        // Gives 0 when there are no memory stats.
        Float retF = 0f;
        if (m_DataMemoryStats instanceof DataMemoryStats) {
            retF = m_DataMemoryStats.getMemoryPercentUsed(memType);
        }

        return retF;
    }

    public String getFmtReservedMemory(eMemoryType memType) {

        String strMemory = strEMPTY;
        if (m_DataMemoryStats instanceof DataMemoryStats) {
            strMemory = m_DataMemoryStats.getFmtReservedMemory(memType);
        }
        return strMemory;
    }

    public String getReservedMemoryDetails(eMemoryType memType) {

        String strMemory = strEMPTY;
        if (m_DataMemoryStats instanceof DataMemoryStats) {
            strMemory = m_DataMemoryStats.getReservedMemoryDetails(memType);
        }
        return strMemory;
    }

    public String getMemoryReservedHeap() {

        String strMemory = strEMPTY;
        if (m_DataMemoryStats instanceof DataMemoryStats) {
            long heapBytes = m_DataMemoryStats.getMemoryReservedHeap();
            // The heap shows only when it is larger than zero and is always given in bytes,
            // whatever the family.
            if (heapBytes > 0) {
                String strBytes = BundleStrings.getBundleString("LBL_Node_Bytes", "bytes.");
                strMemory = String.format(" %d (0x%X) %s", heapBytes, heapBytes, strBytes);
            }
        }

        return strMemory;
    }

    public String getChecksumTooltip() {
        return m_ChecksumTooltip;
    }

    public String getChecksum() {

        String strChecksum = strEMPTY;
        // The tooltip is cleared on each call, so getChecksumTooltip reflects only the most recent
        // getChecksum call and stays empty for production images.
        m_ChecksumTooltip = strChecksum;

        try {
            if (m_Assembly instanceof Assembly) {
                long csm = 0;

                Checksum csmobj = m_Assembly.getLookup().lookup(Checksum.class);
                if (csmobj != null) {
                    csm = csmobj.getChecksum(false);
                    // A checksum of -1 shows as the NA label; other values are padded to at least
                    // four hex digits, e.g. 0x00AB, and larger values print in full.
                    if (csm == -1) {
                        strChecksum = BundleStrings.getBundleString("LBL_Node_Checksum_NA", "NA.");
                    } else {
                        strChecksum = String.format("0x%04X", csm);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup or the checksum call also shows NA rather than
            // propagating.
            strChecksum = BundleStrings.getBundleString("LBL_Node_Checksum_NA", "NA.");
        }

        // For a debug image the real checksum moves into the tooltip and the returned text becomes
        // the debug-image label; with the fallback texts the tooltip reads "Checksum.:Debug Image.
        // - 0x1234 - not for production use.".
        if (m_bDebugImageLoaded) {
            m_ChecksumTooltip = strChecksum;

            strChecksum = BundleStrings.getBundleString("LBL_Node_Debug_Image", "Debug Image.");
            String tooltip = BundleStrings.getBundleString("LBL_Node_Checksum", "Checksum.");
            String NotForProd = BundleStrings.getBundleString("LBL_Node_NotForProd", "not for production use.");
            m_ChecksumTooltip = String.format("%s:%s - %s - %s", tooltip, strChecksum, m_ChecksumTooltip, NotForProd);

        }

        return strChecksum;
    }

    public String getStatusFlags() {

        // Always returns a new empty string.
        String strStatusFlags = new String();

        return strStatusFlags;
    }

    /**
     * Refreshes the breakpoint and control-point fields from the assembly's ControlPointMediator;
     * the return value is false on every path, so callers must read the results through the other
     * getters.
     */
    public boolean getCPM_BP_Data() {

        boolean bRet = false;
        if (m_Assembly instanceof Assembly) {

            try {

                // Counters are zeroed first, so a missing mediator, capability set or store leaves
                // zeros in place of stale counts.
                m_bSWBPEnabled = false;
                m_bSWBPSupport = false;
                m_bSeparateBPs = false;
                m_nMaxAdvancedBPs = 0;
                m_nMaxDataBPs = 0;
                m_nMaxInstrBPs = 0;
                m_nUsedDataCaptureCPs = 0;
                m_nAvailDataCPs = 0;
                m_nAvailAdvCPs = 0;
                m_nAvailProgramCPs = 0;

                ControlPointMediator cpm = m_Assembly.getLookup().lookup(ControlPointMediator.class);
                if (cpm instanceof ControlPointMediator) {

                    EmulationCapabilities emuCap = cpm.getEmulationCapabilities();
                    if (emuCap instanceof EmulationCapabilities) {
                        m_nMaxInstrBPs = emuCap.getMaxInstructionBPs();
                        m_nMaxDataBPs = emuCap.getMaxDataBPs();
                        m_nMaxAdvancedBPs = emuCap.getMaxAdvancedBPs();
                        m_bSeparateBPs = emuCap.getInstructionAndDataBPsSeparate();
                        m_bDataCaptureSupported = emuCap.getDataCaptureSupported();
                        m_bSWBPSupport = emuCap.getSoftwareBreakpointsSupported();
                    }

                    ControlPointStore cpts = cpm.getControlPointStore();
                    if (cpts instanceof ControlPointStore) {
                        m_nAvailProgramCPs = cpts.getNumberAvailableProgramControlPoints();
                        m_nAvailAdvCPs = cpts.getNumberAvailableAdvancedControlPoints();
                        m_nAvailDataCPs = cpts.getNumberAvailableDataControlPoints();

                        m_bSWBPEnabled = cpts.getSoftwareBreakpointsEnabled();

                        // Counts only the control points that are enabled, capture data and break
                        // on data access; it is 0 when data capture is unsupported.
                        if (m_bDataCaptureSupported) {
                            Collection<ControlPoint> collPt
                                    = cpts.query(new ControlPointQuery() {
                                        @Override
                                        public boolean filter(ControlPoint cp) {
                                            return cp.getEnabled()
                                                    && cp.getDataCapture()
                                                    && (cp.getBreakType() == ControlPoint.BreakType.DATA);
                                        }
                                    });
                            if (collPt instanceof Collection) {
                                m_nUsedDataCaptureCPs = collPt.size();
                            }
                        }
                    }
                }
            } catch (NullPointerException npe) {
            }
        }
        return bRet;
    }

    public boolean getSeparateBPs() {

        return m_bSeparateBPs;
    }

    public String getAvailAdvCPs() {
        return String.format("%d", m_nAvailAdvCPs);
    }

    /**
     * Used is the maximum number of instruction breakpoints minus the available ones, and both
     * values are clamped at 0; the separate-breakpoint branch computes the same values. Example: a
     * maximum of 6 with 4 available gives "Program BP Used: 2   Available: 4.".
     */
    public String getAvailProgramCPs() {

        String strSummaryBP = strNone;
        int availBPs = m_nAvailProgramCPs;
        int usedBPs = m_nMaxInstrBPs - availBPs;
        if (m_bSeparateBPs) {
            availBPs = m_nAvailProgramCPs;
            usedBPs = m_nMaxInstrBPs - m_nAvailProgramCPs;
        }
        availBPs = Math.max(0, availBPs);
        usedBPs = Math.max(0, usedBPs);

        String format = BundleStrings.getBundleString("LBL_Node_Program_BP_Summary",
                "Program BP Used: %d   Available: %d.");
        strSummaryBP = String.format(format, usedBPs, availBPs);

        return strSummaryBP;
    }

    public String getAvailDataCPs() {
        String strSummaryBP;

        // A maximum of zero is reported as no support. Otherwise, a maximum of 2 with 1 available
        // shows used 1 and available 1; only the used count is clamped at 0.
        if (m_nMaxDataBPs > 0) {
            int usedDataBPs = m_nMaxDataBPs - m_nAvailDataCPs;
            if (m_bSeparateBPs) {
                usedDataBPs = m_nMaxDataBPs - m_nAvailDataCPs;
            }
            usedDataBPs = Math.max(0, usedDataBPs);
            String format = BundleStrings.getBundleString("LBL_Node_Data_BP_Summary",
                    "Data BP Used: %d   Available: %d.");
            strSummaryBP = String.format(format, usedDataBPs, m_nAvailDataCPs);
        } else {
            strSummaryBP = BundleStrings.getBundleString("LBL_Node_Data_BP_No_Support",
                    "Data BP: No Support.");
        }
        return strSummaryBP;
    }

    public String getAvailDataCaptureCPs() {
        String strSummaryBP;
        if (m_bDataCaptureSupported) {

            // This reduces to available data control points minus used capture points; for
            // example, a maximum of 4, 3 available and 1 capture gives (4-1)-(4-3) = 2, clamped at
            // 0.
            int availDataCaptureBPs = (m_nMaxDataBPs - m_nUsedDataCaptureCPs)
                    - (m_nMaxDataBPs - m_nAvailDataCPs);
            availDataCaptureBPs = Math.max(0, availDataCaptureBPs);
            String format = BundleStrings.getBundleString("LBL_Node_Data_Capture_BP_Summary",
                    "Data Capture BP Used: %d   Available: %d.");
            strSummaryBP = String.format(format, m_nUsedDataCaptureCPs, availDataCaptureBPs);
        } else {
            strSummaryBP = BundleStrings.getBundleString("LBL_Node_Data_Capture_BP_No_Support",
                    "Data Capture BP: No Support.");
        }
        return strSummaryBP;
    }

    public boolean getSWBPSupported() {
        return m_bSWBPSupport;
    }

    public eSWBPStates getSWBPState() {
        // Enabled takes precedence, so the state reads enabled even when the support flag is
        // false.
        eSWBPStates state = eSWBPStates.eSWBPNoSupport;
        if (m_bSWBPEnabled) {
            state = eSWBPStates.eSWBPEnabled;
        } else if (m_bSWBPSupport) {
            state = eSWBPStates.eSWBPDisabled;
        } else {
            state = eSWBPStates.eSWBPNoSupport;
        }
        return state;
    }

    public String getSWBP() {

        String strSWBP = strNone;
        // Same precedence as getSWBPState, with one extra case: a simulator that reports neither
        // flag gets its own label instead of "No Support.".
        if (m_bSWBPEnabled) {
            strSWBP = BundleStrings.getBundleString("LBL_Node_SWBP_Enabled", "Enabled.");
        } else if (m_bSWBPSupport) {
            strSWBP = BundleStrings.getBundleString("LBL_Node_SWBP_Disabled", "Disabled.");
        } else if (m_bDebugToolSimulator) {
            strSWBP = BundleStrings.getBundleString("LBL_Node_SWBP_Simulator", "Simulator.");
        } else {
            strSWBP = BundleStrings.getBundleString("LBL_Node_SWBP_NoSupport", "No Support.");
        }
        return strSWBP;
    }
}
