/*
 * Builds and refreshes the Debug Resources branch of a Swing tree from a DataAssembly. The
 * constructor attaches this branch to the given root and fills it only when an assembly is
 * present. In that case four breakpoint leaves are always created. Two optional sub-branches,
 * reserved memory and tool accessories, appear only when the assembly reports non-empty strings
 * for them. Each leaf is an inner class that reads the shared m_dataAssembly and supplies its tree
 * text through toString; updateNodes re-reads only the four breakpoint leaves.
 */
package com.microchip.mplab.nbide.projectenv.model;

import com.microchip.mplab.nbide.projectenv.data.DataAssembly;
import com.microchip.mplab.nbide.projectenv.data.DataMemoryStats;
import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;

public class BranchNodeResources extends BranchNodeBase {
    /**
     * These four leaves are kept in fields so updateNodes can refresh them; all four stay null
     * when the branch was built without an assembly.
     */
    ProgramUsedAvailBP      m_ProgramUsedAvailBP;
    DataUsedAvailBPData     m_DataUsedAvailBPData;
    DataCaptureUsedAvailBP  m_DataCaptureUsedAvailBP;
    SWBP                    m_SWBP;

    private DataAssembly     m_dataAssembly;

    /**
     * The assembly must be stored before createNodes runs, because createNodes and the leaf
     * constructors it triggers all read m_dataAssembly.
     */
    public BranchNodeResources(BranchNodeBase root, DataAssembly dataAssembly) {
        super(BundleStrings.getBundleString("LBL_BranchNode_Resources", "Debug Resources."), "resource/BP_Resources.png");
        m_dataAssembly = dataAssembly;
        createNodes(root);
    }

    private void createNodes(BranchNodeBase root) {
        // With a null assembly the branch is never added to root and gets no children.
        if(m_dataAssembly != null) {
            root.add(this);
            // Queried before any leaf is built; the returned value is not kept here.
            m_dataAssembly.getCPM_BP_Data();

            // Each breakpoint leaf constructor calls updateLeafNode, so its text comes from the
            // assembly as soon as it is created.
            m_ProgramUsedAvailBP = new ProgramUsedAvailBP();
            add(m_ProgramUsedAvailBP);

            m_DataUsedAvailBPData = new DataUsedAvailBPData();
            add(m_DataUsedAvailBPData);

            m_DataCaptureUsedAvailBP = new DataCaptureUsedAvailBP();
            add(m_DataCaptureUsedAvailBP);

            m_SWBP = new SWBP();
            add(m_SWBP);

            // middleNode starts as this branch and is replaced by each new sub-branch created
            // below.
            BranchNodeBase middleNode = this;
            LeafNodeBase node = null;
            String strNode;
            String RamReserved = m_dataAssembly.getFmtReservedMemory(DataMemoryStats.eMemoryType.eMTFileReg);
            String FlashReserved = m_dataAssembly.getFmtReservedMemory(DataMemoryStats.eMemoryType.eMTProgram);
            String BootReserved = m_dataAssembly.getFmtReservedMemory(DataMemoryStats.eMemoryType.eMTBoot);
            // For a String variable, instanceof String is true only when it is non-null, so each
            // test reads as non-null and non-empty. Example: RAM text non-empty, Flash and Boot
            // empty gives one reserved memory sub-branch holding just a ReservedRAM leaf.
            if((RamReserved instanceof String && !RamReserved.isEmpty()) || (FlashReserved instanceof String && !FlashReserved.isEmpty()) || (BootReserved instanceof String && !BootReserved.isEmpty())) {
                strNode = BundleStrings.getBundleString("LBL_Node_DebugTool_Reserved_Memory", "Debug Tool Reserved Memory.");
                // The first argument is this node, not a String, so MiddleNodeTools takes its
                // display name from strNode.
                middleNode = new MiddleNodeTools(this, strNode, "resource/memory_chip.png");
                add(middleNode);

                // display RAM reserved
                if(RamReserved instanceof String && !RamReserved.isEmpty())
                {
                    // ReservedRAM queries the assembly again for the same memory type rather than
                    // reusing RamReserved.
                    node = new ReservedRAM();
                    middleNode.add(node);
                }

                // display Flash reserved
                if(FlashReserved instanceof String && !FlashReserved.isEmpty())
                {
                    node = new ReservedFlash();
                    middleNode.add(node);
                }

                // display Boot reserved
                if(BootReserved instanceof String && !BootReserved.isEmpty())
                {
                    node = new ReservedBoot();
                    middleNode.add(node);
                }
            }

            // Unlike the reserved memory leaves, the accessory leaves receive these strings
            // directly instead of querying the assembly.
            String header = m_dataAssembly.getHeaderConfig();
            String plugin = m_dataAssembly.getPluginBoardConfig();
            if((header instanceof String && !header.isEmpty()) || (plugin instanceof String && !plugin.isEmpty()))
            {
                strNode = BundleStrings.getBundleString("LBL_Node_DebugTool_Accessory", "Debug Tool Accessories.");
                middleNode = new MiddleNodeTools(this, strNode, "resource/tools.png");
                add(middleNode);

                // header
                if(header instanceof String && !header.isEmpty())
                {
                    node = new HeaderBoard(header);
                    middleNode.add(node);
                }

                // plugin
                if(plugin instanceof String && !plugin.isEmpty())
                {
                    node = new PluginBoard(plugin);
                    middleNode.add(node);
                }
            }
        }
    }

    /**
     * Returns false without touching any node when there is no assembly, otherwise true; root is
     * not read. Reserved memory and accessory leaves are not refreshed here and keep their
     * construction-time text.
     */
    public boolean updateNodes(BranchNodeBase root) {
        if(m_dataAssembly != null) {
            m_dataAssembly.getCPM_BP_Data();

            // instanceof on the field also acts as a null check, so leaves that were never created
            // are skipped.
            if(m_ProgramUsedAvailBP instanceof ProgramUsedAvailBP) {
                m_ProgramUsedAvailBP.updateLeafNode();
            }

            if(m_SWBP instanceof SWBP) {
                m_SWBP.updateLeafNode();
            }

            if(m_DataUsedAvailBPData instanceof DataUsedAvailBPData) {
                m_DataUsedAvailBPData.updateLeafNode();
            }

            if(m_DataCaptureUsedAvailBP instanceof DataCaptureUsedAvailBP) {
                m_DataCaptureUsedAvailBP.updateLeafNode();
            }

            return true;
        }
        return false;
    }

    // non-static private inner class
    // This class is to hold the Program Breakpoint nodes
    private final class ProgramUsedAvailBP extends LeafNodeBase {
        private String strSummaryBP;
        public ProgramUsedAvailBP() {
            super(BundleStrings.getBundleString("LBL_Node_BPAvail", "BP Available."), "resource/Breakpoint.png");
            strSummaryBP = "";
            updateLeafNode();
        }

        public String updateLeafNode() {
            // This leaf guards against a null assembly itself, leaving the empty string from the
            // constructor in place.
            if(m_dataAssembly != null) {
                strSummaryBP = m_dataAssembly.getAvailProgramCPs();
            }
            return toString();
        }

        @Override
        public String toString() {
            // Shows only the assembly's summary text; the label passed to super is not part of the
            // displayed text.
            return (strSummaryBP);
        }
    }

    // non-static private inner class
    // This class is to hold the Data Breakpoint Data
    private final class DataUsedAvailBPData extends LeafNodeBase {
        private String strUsedBPData;
        public DataUsedAvailBPData() {
            super(BundleStrings.getBundleString("LBL_Node_BPUsedData", "Data BP Available."), "resource/Breakpoint.png");
            // The placeholder is overwritten by updateLeafNode on the next line.
            strUsedBPData = "TBD";
            updateLeafNode();
        }

        public String updateLeafNode() {
            // No null check here; instances are only created inside createNodes after the assembly
            // was found non-null.
            strUsedBPData = m_dataAssembly.getAvailDataCPs();
            return (toString());
        }

        @Override
        public String toString() {
            return (strUsedBPData);
        }
    }

    // non-static private inner class
    // This class is to hold the Data Breakpoint Capture
    private final class DataCaptureUsedAvailBP extends LeafNodeBase {
        private String strUsedBPDataCapture;
        public DataCaptureUsedAvailBP() {
            super(BundleStrings.getBundleString("LBL_Node_BPUsedDataCapture", "Data Capture BP Available."), "resource/Breakpoint.png");
            strUsedBPDataCapture = "TBD";
            updateLeafNode();
        }

        public String updateLeafNode() {
            // Same precondition as the other data leaf: m_dataAssembly is known non-null when this
            // runs.
            strUsedBPDataCapture = m_dataAssembly.getAvailDataCaptureCPs();
            return (toString());
        }

        @Override
        public String toString() {
            return (strUsedBPDataCapture);
        }
    }

    // non-static private inner class
    // SW Breakpoint Resources
    private final class SWBP extends LeafNodeBase {
        private String strSWBP;
        public SWBP() {
            super(BundleStrings.getBundleString("LBL_Node_SWBPSupport", "SW BP."), "resource/BreakpointYellow.gif");
            strSWBP = "TBD";
            updateLeafNode();
        }

        public String updateLeafNode() {
            strSWBP = m_dataAssembly.getSWBP();
            return (toString());
        }

        @Override
        public String toString() {
            // Unlike the other breakpoint leaves, prefixes the label, giving text of the form
            // "label: value".
            return (nodeName + ": " + strSWBP);
        }
    }

    // non-static private inner class
    // This class is to hold the reserved RAM memory data
    private class ReservedRAM extends LeafNodeBase {
        public String strReserved;
        public String strDetails;
        public ReservedRAM() {
            super(BundleStrings.getBundleString("LBL_Node_ReservedRAM", "RAM Reserved."), "resource/memory_card.png");
            if(m_dataAssembly != null) {
                // Captured once at construction; later changes in the assembly are not reflected.
                strReserved = m_dataAssembly.getFmtReservedMemory(DataMemoryStats.eMemoryType.eMTFileReg);
                strDetails = m_dataAssembly.getReservedMemoryDetails(DataMemoryStats.eMemoryType.eMTFileReg);
            }
        }

        @Override
        public String toString() {
            // Displays as "label: reserved amount: details".
            return ( nodeName + ": " + strReserved + ": " + strDetails);
        }
    }

    // non-static private inner class
    // This class is to hold the reserved Flash memory data
    private class ReservedFlash extends LeafNodeBase {
        public String strReserved;
        public String strDetails;
        public ReservedFlash() {
            super(BundleStrings.getBundleString("LBL_Node_ReservedFlash", "Flash Reserved."), "resource/memory_card.png");
            if(m_dataAssembly != null) {
                strReserved = m_dataAssembly.getFmtReservedMemory(DataMemoryStats.eMemoryType.eMTProgram);
                strDetails = m_dataAssembly.getReservedMemoryDetails(DataMemoryStats.eMemoryType.eMTProgram);
            }
        }

        @Override
        public String toString() {
            return ( nodeName + ": " + strReserved + ": " + strDetails);
        }
    }

    // non-static private inner class
    // This class is to hold the reserved Boot memory data
    private class ReservedBoot extends LeafNodeBase {
        public String strReserved;
        public String strDetails;
        public ReservedBoot() {
            super(BundleStrings.getBundleString("LBL_Node_ReservedBoot", "Boot Reserved."), "resource/memory_card.png");
            if(m_dataAssembly != null) {
                strReserved = m_dataAssembly.getFmtReservedMemory(DataMemoryStats.eMemoryType.eMTBoot);
                strDetails = m_dataAssembly.getReservedMemoryDetails(DataMemoryStats.eMemoryType.eMTBoot);
            }
        }

        @Override
        public String toString() {
            return ( nodeName + ": " + strReserved + ": " + strDetails);
        }
    }

    // non-static private inner class
    // This class is to hold the Header board id
    private class HeaderBoard extends LeafNodeBase {
        public String strHeaderBoard;

        public HeaderBoard(String headerBoard) {
            super(BundleStrings.getBundleString("LBL_Node_DebugHeader", "Debug Header."), "resource/header002.png");
            // The board id is stored as given, since createNodes only builds this leaf for a
            // non-empty header string.
            strHeaderBoard = headerBoard;
        }

        @Override
        public String toString() {
            return ( nodeName + ": " + strHeaderBoard);
        }
    }

    // non-static private inner class
    // This class is to hold the plugin board id
    private class PluginBoard extends LeafNodeBase {
        public String strPluginBoard;
        public PluginBoard(String pluginBoard) {
            super(BundleStrings.getBundleString("LBL_Node_PluginBoard", "Plugin Board."), "resource/plugin002.png");
            strPluginBoard = pluginBoard;
            // known board ids get a readable name
            if(pluginBoard instanceof String && !pluginBoard.isEmpty() )
            {
                // compareTo returning 0 means an exact, case-sensitive match. Example: POWERMODULE
                // is replaced by the localized power monitor label, while an unrecognised id is
                // shown unchanged.
                if( 0 == pluginBoard.compareTo("POWERMODULE") ) {
                    strPluginBoard = BundleStrings.getBundleString("LBL_Node_PowerMonitor", "Power Monitor Module.");
                } else if ( 0 == pluginBoard.compareTo("PIC32JTAG") ) {
                    strPluginBoard = BundleStrings.getBundleString("LBL_Node_JTAG_Driver_Board", "JTAG Driver Board.");
                }
            }
        }

        @Override
        public String toString() {
            // Displays as "label: board name", using the readable name when one was substituted.
            return (nodeName + ": " + strPluginBoard);
        }
    }
}
