package com.microchip.mplab.nbide.displays.memory;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.Vector;

//Contains the component names, for use other locations in the module
public class MemoryComponents {

    //Enumeration of the types of devices that use segmented components
    public static enum eMultiMemory {
        eMMAux,
        eMMExt,
        eMMPartSingle, //Single Partition
        eMMPartDual, //Dual Partition
        eMMNone
    }

    //This is needed for the papradigm change to xPIC obects, to detect partitions
    TModelBase m_Model;

    //Contains the Entries referring to each component
    Vector<Component> m_Components = new Vector<Component>();

    //Identifies if the device has multiple memory components
    eMultiMemory m_eMM;
    //Indicates if the device has/needs partitions
    boolean m_bhasPartitions = false;

    //Constructor
    public MemoryComponents(final TModelBase model, final eMultiMemory eMM) {
        m_Model = model;
        m_eMM = eMM;
        m_Components = new Vector<Component>();
        InitComponents();
    }

    //Initialization structure
    class CMPInit {

        CMPInit(int ff, int ll, int nIndx,
                String sBundleID ,
                String sDefault
                ){
            ulFirst = ff;
            ulLast = ll;
            nMemoryIndex = nIndx;
            szSegName = BundleMessages.getBundleMessage(sBundleID , sDefault);
        }

        int ulFirst;
        int ulLast;
        //szSegName - Display name resolved from the message bundle
        String szSegName;
        int nMemoryIndex;
    }

    //Table of initializers, one row per eMultiMemory kind, each terminated by a -1 entry
    private final CMPInit[][] cmpInit = {
            {
                    new CMPInit(0, 350206, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_FLASH", "Program Memory"),
                    new CMPInit(8372228, 8388608, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_AUX", "Aux Memory"),
                    new CMPInit(-1, -1, 0, "", "")
            },
            {
                    new CMPInit(0, 131072, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_FLASH", "Program Memory"),
                    new CMPInit(131072, 2097152, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_EXTERNAL", "External Memory"),
                    new CMPInit(-1, -1, 0, "", "")
            },
            {
                    new CMPInit(0, 704510, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_SINGLE", "Single"),
                    new CMPInit(-1, -1, 0, "", "")
            },
            {
                    new CMPInit(0, 350206, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_PART_1", "Partition One"),
                    new CMPInit(4194304, 4544510, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Component_Name_PART_2", "Partition Two"),
                    new CMPInit(-1, -1, 0, "", "")
            }
    };

    //Initialize the CMP structure
    private boolean InitComponents() {
        Clear();

        m_nBytesPerLine = 2;
        xPIC m_pic = null;
        if (m_Model instanceof TModelBase) {
            TableModelKind kind = m_Model.getTableKind();
            if (kind.isModelKindHex()) {
                m_nBytesPerLine = 8;
            }
            Assembly assy = m_Model.getAssembly();
            m_pic = assy.GetDevice();
            if (m_pic instanceof xPIC) {
                m_bhasPartitions = !m_pic.getIDOntoPartition().isEmpty();
            }
        }

        // eMMNone uses the first table row, so the table must keep one row for each kind before
        // eMMNone, in enum order.
        int initIndex = m_eMM.ordinal();
        if (initIndex == eMultiMemory.eMMNone.ordinal()) {
            initIndex = 0;
        }
        m_nListItemCount = 0;
        String prefixSpaces = "  ";

        //Search table for end-of-list marker
        for (int J = 0; cmpInit[initIndex][J].ulLast != -1; J++) {
            //Create and initializer segment entry from init values
            Component cmp = new Component();

            cmp.m_ulFirstAddr = cmpInit[initIndex][J].ulFirst;
            cmp.m_ulLastAddr = cmpInit[initIndex][J].ulLast;
            cmp.m_nMemoryIndex = cmpInit[initIndex][J].nMemoryIndex;
            cmp.m_strComponentName = prefixSpaces + cmpInit[initIndex][J].szSegName;
            if (m_bhasPartitions) {
                if (m_eMM == eMultiMemory.eMMPartDual) {
                    if (m_pic instanceof xPIC) {
                        MemoryPartition part;
                        // Row 0 of the table maps to the "first" partition and every later row to
                        // "second".
                        if (J == 0) {
                            part = m_pic.getIDOntoPartition().get("first");
                        } else {
                            part = m_pic.getIDOntoPartition().get("second");
                        }
                        if (part instanceof MemoryPartition) {
                            Pair<Long, Long> pair = part.getCodeRange();
                            Long begin = pair.first;
                            Long end = pair.second;
                            // In dual-partition mode the last address comes from the partition's
                            // code range, ending 2 below its end, and the start stays the one from
                            // the table.
                            cmp.m_ulLastAddr = end - 2;
                        }
                    }
                }
            }
            cmp.m_nBreakLine = m_nListItemCount;
            // Each component takes one break line for its header, and its data rows start on the
            // line after it.
            cmp.m_nFirstLine = ++m_nListItemCount;

            // Rows cover the span at m_nBytesPerLine each, so a span of 16 at 8 bytes per line
            // gives 2 rows past the first line, 3 in all.
            int rowCount = (int) ((cmp.m_ulLastAddr - cmp.m_ulFirstAddr) / m_nBytesPerLine);
            cmp.m_nLastLine = m_nListItemCount + rowCount;
            // The next component's break line comes right after this component's last data line.
            m_nListItemCount = cmp.m_nLastLine + 1;

            //Maintain the m_Components list in lock-step with the initialization data
            m_Components.add(cmp);
        }
        return true;
    }

    public boolean UpdateComponent(int index, ComponentMemory cm, long lWordSize, long lWordIncrement) {
        m_lWordSize = (int) lWordSize;
        m_lWordAddrInc = lWordIncrement;
        // At least 1, so that a word size smaller than the increment cannot make the divisor zero;
        // for example 4 / 2 gives 2.
        long lTargetAddressFactor = Math.max(1, m_lWordSize / m_lWordAddrInc);

        // An index out of range is ignored, yet the method still returns true.
        if ((index >= 0) && (index < m_Components.size())) {
            Component cmp = m_Components.get(index);
            if (cmp instanceof Component) {
                if (cm instanceof ComponentMemory) {
                    cmp.m_ulFirstAddr = cm.BaseAddress();
                    long size = cm.Size();
                    //Adjust Address based upon memory in words and word increment
                    cmp.m_ulLastAddr = cmp.m_ulFirstAddr + ((size - lWordSize) / lTargetAddressFactor);
                    m_Components.setElementAt(cmp, index);
                }
            }
        }

        return true;
    }

    /**
     * Recomputes the line layout after the addresses change, and must follow UpdateComponent or
     * line lookups will use the old ranges.
     */
    public boolean UpdateComponentLines() {
        m_nListItemCount = 0;

        for (int J = 0; J < m_Components.size(); J++) {
            Component cmp = m_Components.get(J);

            cmp.m_nBreakLine = m_nListItemCount;
            cmp.m_nFirstLine = ++m_nListItemCount;

            int rowCount = (int) ((cmp.m_ulLastAddr - cmp.m_ulFirstAddr) / m_nBytesPerLine);
            cmp.m_nLastLine = m_nListItemCount + rowCount;
            m_nListItemCount = cmp.m_nLastLine + 1;

            //Maintain the m_Components list in lock-step with the initialization data
            m_Components.setElementAt(cmp, J);
        }
        if (m_Model instanceof TModelBase) {
            TableModelKind kind = m_Model.getTableKind();
            if (kind.isModelKindHex()) {
                // For hex tables the count is one lower, so the trailing line after the last
                // component is not counted.
                --m_nListItemCount;
            }
        }
        return true;
    }

    //Tear down
    public boolean deInit() {
        m_Components.clear();
        return true;
    }

    //Get the size of the CMP entries
    public int getComponentsSize()
    {
        return m_Components.size();
    }

    //Get the first address of the component containing the given address, the address itself if not found
    public long getComponentFirstAddressForStartAddress(long startAddress) {
        long lAddress = startAddress;
        for (int J = 0; J < m_Components.size(); J++) {
            Component cmp = m_Components.get(J);
            if ((startAddress >= cmp.m_ulFirstAddr) && (startAddress <= cmp.m_ulLastAddr)) {
                // We found the component entry for this address.
                lAddress = cmp.m_ulFirstAddr;
                break;
            }
        }
        // return the default case - no conversion
        return lAddress;
    }

    /**
     * Ranges are inclusive at both ends, and with no match the address is returned unchanged.
     */
    public long getComponentLastAddressForFirstAddress(long firstAddress) {
        long lAddress = firstAddress;
        for (int J = 0; J < m_Components.size(); J++) {
            Component cmp = m_Components.get(J);
            if ((firstAddress >= cmp.m_ulFirstAddr) && (firstAddress <= cmp.m_ulLastAddr)) {
                // We found the component entry for this address.
                lAddress = cmp.m_ulLastAddr;
                break;
            }
        }
        // return the default case - no conversion
        return lAddress;
    }

    /**
     * An index out of range gives 0.
     */
    public long getComponentFirstAddressAtIndex(int index) {
        long lAddress = 0;
        if ((index >= 0) && (index < m_Components.size())) {
            Component cmp = m_Components.get(index);
            lAddress = cmp.m_ulFirstAddr;
        }
        // return the default case - no conversion
        return lAddress;
    }

    public String getComponentNameAtIndex(int index) {
        String segName = "";
        if ((index >= 0) && (index < m_Components.size())) {
            Component cmp = m_Components.get(index);
            segName = cmp.m_strComponentName;
        }
        // return the default case - no conversion
        return segName;
    }

    /**
     * Only break lines have names; any other line gives an empty string.
     */
    public String getComponentName(int nListLine) {
        String segName = "";

        for (int J = 0; J < m_Components.size(); J++) {
            Component cmp = m_Components.get(J);
            if (nListLine == cmp.m_nBreakLine) {
                // We found the component entry for this address beak line
                segName = cmp.m_strComponentName;
                if (m_bhasPartitions) {
                    if (m_Model instanceof TModelBase) {
                        // When partition 1 is active, the first header shows the name of the
                        // second component instead.
                        if (0 == J) {
                            if (1 == m_Model.m_nActivePartition) {
                                if (1 < m_Components.size()) {
                                    cmp = m_Components.get(1);
                                    segName = cmp.m_strComponentName;
                                }
                            }
                        }
                    }
                }
            }
        }
        return segName;
    }

    //Base Class -------------------------------------------------------------------------------
    
    protected final int MP_INVALID = -1;

    void Clear() {
    }

    //WordSize
    private long m_lWordSize = 4;
    private long m_lWordAddrInc = 2;
    int m_nBytesPerLine = 4;
    long GetWordSize() {
        return m_lWordSize;
    }

    final long GetWordIncr() {
        return m_lWordAddrInc;
    }

    boolean IsMemoryLocked() {
        return false;
    }

    public int m_nListItemCount = 0; //TODO: remove public
    //Support for listing indirection
    //Get the list line from the component for the given address
    public int LookupListLineFromAddress(int nSeg, long lAddress) {
        //Cycle through all the components looking for the given address
        int nListLine = MP_INVALID; //Invalid
        int J = 0;
        for (J = 0; J < m_Components.size(); J++) {
            // nSeg is a by-value parameter, so changing it here does not reach the caller.
            nSeg = J;
            Component cmp = m_Components.get(J);

            // With no break, a later component whose range overlaps this one wins.
            if ((lAddress >= cmp.m_ulFirstAddr) && (lAddress <= cmp.m_ulLastAddr)) {
                // We found the component entry for this address.
                nListLine = (int) (cmp.m_nFirstLine + ((lAddress - cmp.m_ulFirstAddr) / m_nBytesPerLine));
            }
        }
        // return the default case
        return nListLine;
    }

    //Get the address from the  component for the given list line
    public long LookupAddressFromListLine(int nSeg, int nListLine) {
        // Cycle through all the components looking for the given list line
        long lAddress = MP_INVALID; //default to -1
        int J = 0;

        // Determine which component contains the given nListLine
        for (J =0; J < m_Components.size(); J++) {
            nSeg = J;
            Component cmp = m_Components.get(J);

            if ((nListLine >= cmp.m_nFirstLine) && (nListLine <= cmp.m_nLastLine)) {
                // If nothing matches, MP_INVALID (-1) is returned as the address.
                lAddress = cmp.m_ulFirstAddr + (nListLine - cmp.m_nFirstLine) * m_nBytesPerLine;
                break;
            } else if (nListLine == cmp.m_nBreakLine) {
                //If we run past our given line, then the caller has selected a "Break Line" and hence an invalid line. Exit now.
                return lAddress; //Invalid Address
            }
        }
        
        // return the default case
        return lAddress; 
    }

    //Get the component index from list line
    public int LookupComponentFromListLine(int nListLine) {
        //Cycle through all the components looking for the given list line
        int nSeg = MP_INVALID; //Invalid
        int J = 0;
        for (J = 0; J < m_Components.size(); J++) {
            nSeg = J;
            Component cmp = m_Components.get(J);

            if ((nListLine >= cmp.m_nFirstLine) && (nListLine <= cmp.m_nLastLine)) {
                // We found the component for this list line.
                break;
            } else if (nListLine == cmp.m_nBreakLine) {
                //The caller has selected a "Break Line"; return the component it heads
                return nSeg;
            }
        }
        // With no match this is the last index, or MP_INVALID when the list is empty.
        return nSeg;
    }

    //======================================================================================================
    // Lookup the address from the given line.  In this case, determine the first and last visible addresses
    //======================================================================================================
    boolean GetDisplayedAddressRange(int nFirstRow , int nLastRow)
    {
        int nLastSegLine = 0;
        long lAddress = 0;
        long lLastAddress = 0;
        int ulSize = 0;

        for (int J = 0; J < m_Components.size(); J++) {
            Component cmp = m_Components.get(J);

            // A first row on a break line moves down to that component's first data line.
            if (nFirstRow == cmp.m_nBreakLine) {
                nFirstRow = nFirstRow + 1; // Stay on valid lines
            }

            // Is row [m_nFirstRow] contained within this component?
            if ((nFirstRow >= cmp.m_nFirstLine) && (nFirstRow <= cmp.m_nLastLine)) {
                // yes, so lookup the address for this row
                lAddress = cmp.m_ulFirstAddr + (nFirstRow - cmp.m_nFirstLine) * m_nBytesPerLine;

                // Is the last row [m_nLastRow] contained within this component?
                nLastSegLine = nLastRow;

                if (nLastSegLine > cmp.m_nLastLine) {
                    nLastSegLine = cmp.m_nLastLine;

                    // Not in this component so continue at the first row of the next component
                    nFirstRow = cmp.m_nLastLine + 2; // Skip over the break line
                }
                lLastAddress = cmp.m_ulFirstAddr + (nLastSegLine - cmp.m_nFirstLine) * m_nBytesPerLine;
                ulSize = (int) (lLastAddress - lAddress + m_nBytesPerLine);
            }
        }
        return true;
    }
}
