package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellEditorRendererCombo;
import com.microchip.mplab.nbide.displays.cell.TCellMultiLineRenderer;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.common.ComponentItemData;
import com.microchip.mplab.nbide.displays.common.StatusBarMessage;
import com.microchip.mplab.nbide.displays.data.ConfigBitsData;
import com.microchip.mplab.nbide.displays.data.ConfigBitsSourceGen;
import com.microchip.mplab.nbide.displays.data.ConfigField;
import com.microchip.mplab.nbide.displays.data.ConfigSetting;
import com.microchip.mplab.nbide.displays.data.ConfigWord;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

/**
 * TModelConfigBits - Represents Table Model Configuration Bits
 */
public class TModelConfigBits extends TModelBase {

    ConfigBitsSourceGen     m_ConfigBitsSourceGen;          // Code generation tools
    ConfigBitsData          m_DataConfigBits;               // Configuration Data Structure

    // Normal Constructor
    public TModelConfigBits(JXTable table, Assembly session, TableModelKind tableKind, Object objRegion) {
        super(table, session, tableKind);
       
        boolean bRet = initColumnDataConfigBits();
        if (bRet) {
            if (m_Memory instanceof MemoryModel) {
                m_WordSize = m_Memory.WordSize();
                m_WordAddrInc = m_Memory.WordIncrement();
            }
            m_strRegisterPrefix = "";
            if ( objRegion instanceof com.microchip.mplab.nbide.displays.common.ComponentItemData) {
                final com.microchip.mplab.nbide.displays.common.ComponentItemData cid = (ComponentItemData) objRegion;
                m_strRegisterPrefix = cid.getItemExtra();
            }
            startConfigBitsInit();
        }
    }

    /*
        Clear all of the views of the Memory Model
        Clear all data structures - Force realloc on next access
    */
    @Override
    public boolean deInit() {
        super.deInit();

        if (m_ConfigCalcMRT instanceof MemoryRangeTable) {
            m_ConfigCalcMRT.Clear();
            m_ConfigCalcMRT = null;
        }

        if (m_ConfigBitsSourceGen instanceof ConfigBitsSourceGen) {
            m_ConfigBitsSourceGen.deInit();
            m_ConfigBitsSourceGen = null;
        }

        if (m_DataConfigBits instanceof ConfigBitsData) {
            m_DataConfigBits.deInit();
            m_DataConfigBits = null;
        }

        if (m_RowXRefWordField instanceof Vector) {
            m_RowXRefWordField.clear();
            m_RowXRefWordField = null;
        }

        if ( m_CellSettingEditorRenderCombo instanceof TCellEditorRendererCombo) {
            m_CellSettingEditorRenderCombo = null;
        }

        if ( m_CellOptionEditorRenderCombo instanceof TCellEditorRendererCombo) {
            m_CellOptionEditorRenderCombo = null;
        }

        if ( m_CellMultiLineRender instanceof TCellMultiLineRenderer) {
            m_CellMultiLineRender = null;
        }

        return true;
    }

    // Fields

    // Task Items
    private RequestProcessor rpCreateConfigDataThread = null;   
    private final Object DispatchCreateNodeTask = new Object();    

    private boolean m_bUSE_VIRTUAL_MEMORY = false;
    private boolean m_bALLOW_MZ_VALUE_EDIT = false;
    private boolean m_bUSE_RENDER_AS_EDITOR_COMBO = true;

    TCellEditorRendererCombo  m_CellSettingEditorRenderCombo;     
    TCellEditorRendererCombo  m_CellOptionEditorRenderCombo;
    boolean     USE_COMBO_SELECTION_MULTI_LINE_WRAP  = true;
    TCellMultiLineRenderer              m_CellMultiLineRender;

    boolean     m_bProjectDataInit;
    boolean     m_bPrebuiltProject;
    boolean     m_bGenerateSourceSupported;

    String              m_strRegisterPrefix;

    // Resource Ranges
 public   Collection<MemoryRange> m_cConfigRanges;
 public   MemoryRangeTable        m_ConfigCalcMRT;

    boolean DEBUG_RANGES = false;

    // Table Geometry

    long    m_WordSize                  = 1;                   // Target byte count per word Dynamic
    long    m_WordAddrInc               = 1;                   // Target address increment per word (from Memory::WordIncrement)

    int     m_defaultRowHeight  = 16;               // Default Row Height of the table (default 16 pixels)
    int     m_defaultRowMargin  = 1;                // Default Row margin (J table has row margin of 1)

    int     m_nCurrentRow;                          // nCurrentRow currently being edited
    int     m_nCurrentRowSettingsComboCount;        // The number of entries within the combo box for nCurrentRow

    JTextArea m_textArea;
    JProgressBar m_progressBar;

    class   RowXRefWordField
    {
        public int m_nWord;
        public int m_nField;
        public int m_nWordRow;
        public long m_lAddress;
    }

    Vector<RowXRefWordField> m_RowXRefWordField;            // Row Cross Reference of table rows to ConfigWord Indexes and Field Index,
                                                            //      Row to ConfigWord address, One To Many. ConfigWordItem to N Rows,
                                                            //      When ROW is first, for a given Word, it will have AddressName Fields
                                                            //      All additional Field rows will have Empty Address and NameField
    String              m_szFieldMaxString;


    enum eColConfigDefines
    {
        colAddress, colName, colValue, colField,
        colOption, colCategory, colSetting,

        colLastConfig
    }

    /**
     * getAddressFromPos
     * @param pos
     * @return
     */
    @Override
    public long getAddressFromPos(TCellPos pos) {
        long    RowAddress = 0;

        if (m_RowXRefWordField instanceof Vector) {
            // Rows outside the cross-reference, including -1, map to address 0.
            if (pos.row > -1 && pos.row < m_RowXRefWordField.size()) {
                RowXRefWordField rowItem = m_RowXRefWordField.get(pos.row);
                RowAddress =  rowItem.m_lAddress;
            }
        }

        return RowAddress;
    }

    /**
     * getPosFromAddress
     * @param lAddress
     * @return
     */
    @Override
    public TCellPos getPosFromAddress( long lAddress)
    {   int     nRow;                       // Row to return
        TCellPos pos;

        pos = new TCellPos();
        pos.col = eColConfigDefines.colAddress.ordinal();
        // Find the first row of the config word at this address
        if ( m_RowXRefWordField instanceof Vector) {
            for (nRow=0;nRow<m_RowXRefWordField.size();nRow++) {
                RowXRefWordField rowItem = m_RowXRefWordField.get(nRow);
                if (rowItem.m_lAddress == lAddress) {
                    pos.row = rowItem.m_nWordRow;  // Return First Row Index
                    break;
                }
            }
        }
        return pos;
    }


    public String getRegisterPrefix() {
        return m_strRegisterPrefix;
    }

    /**
     * Reads one config word at the given address. Returns 0 when no memory model exists or the
     * address is invalid.
     */
    long    ConfigReadWord(long lAddress) {
        long    lValue = 0;
        byte[] m_MemoryBuf;
        long bytesRead = 0;

        if (m_Memory instanceof MemoryModel) {

            // A virtual read is attempted only on PIC32MZ with the virtual flag on; otherwise
            // bytesRead stays 0 and the physical path below runs.
            if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                VirtualMemory mem;
                mem = m_Memory.GetVirtualMemory();
                if (mem instanceof VirtualMemory) {
                    long lVirtAddr = lAddress;
                    lVirtAddr = getVirtualAddress(lVirtAddr);
                    if (mem.IsValidAddress(lVirtAddr)) {
                        m_MemoryBuf = new byte[4];
                        try {
                            bytesRead = mem.Read(lVirtAddr, m_WordSize, m_MemoryBuf);
                            // Assembles the 4 buffer bytes little-endian, with byte 3 as the most
                            // significant. Example: bytes 78 56 34 12 give 0x12345678.
                            for (int J = 3; J >= 0; J--) {
                                lValue <<= 8;
                                lValue += m_MemoryBuf[J] & 0xFF;
                            }
                        }
                        catch (ArrayIndexOutOfBoundsException obe) {
                            String strFormat = String.format("TModelConfigBits:ConfigReadWord %X ", lAddress);
                            System.out.println(strFormat);
                        }
                    }
                }
            }
            // Falls back to physical memory whenever the virtual read was skipped or returned
            // fewer bytes than one word.
            if (bytesRead != m_WordSize) {  // Little Endian
                PhysicalMemory mem;
                mem = m_Memory.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    if (mem.IsValidAddress(lAddress)) {
                        lValue = mem.ReadWord(lAddress);
                        if (DEBUG_RANGES) {
                            String str = String.format("ConfigReadWord:lAddress %X %X", lAddress, lValue);
                            System.out.println(str);
                        }
                    }
                    else {
                        String str = String.format("TModelConfigBits:ConfigReadWord:lAddress %X", lAddress);
                        System.out.println(str);
                    }
                }
            }
        }

        return lValue;
    }

    /**
     *    isGenerateSourceSupported
     *    Return True if the compiler toolchain supports source generation.
     *    Also records whether the project is a prebuilt image.
     *    Both are read once per project and cached.
     * @return  bRet - boolean True if source generation is supported
     */
    public boolean  isGenerateSourceSupported() {
        boolean bRet  = false;

        // The two toolchain flags are read once per project; postConfigBitsInit clears
        // m_bProjectDataInit so they are read again after reinit.
        if (! m_bProjectDataInit) {
            // While the source generator has not been built by the worker thread, this returns
            // false and does not mark the data as read.
            if (m_ConfigBitsSourceGen instanceof ConfigBitsSourceGen) {
                bRet = m_bGenerateSourceSupported  = m_ConfigBitsSourceGen.getCompilerToolchain(); // Get the status from ConfigBits Code Gen
                m_bPrebuiltProject = m_ConfigBitsSourceGen.getisPrebuiltImageConfiguration();
                m_bProjectDataInit = true;
            }
        }
        else {
            bRet = m_bGenerateSourceSupported;
        }
        return bRet;
    }

    /**
     * resetToDefaults
     *  Clear Physical Memory Models
     *  Reinitialize the Table Model Config Bits
     *
     * @return  always false
     */
    public boolean  resetToDefaults() {
        boolean bRet = false;
        if (m_Memory instanceof MemoryModel) {
            if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                VirtualMemory mem = m_Memory.GetVirtualMemory();
                if (mem instanceof VirtualMemory) {
                    mem.Clear();
                    if (isEditCommitToTarget())
                        mem.CommitToTarget();
                }
            }
            else {
                PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    mem.Clear();
                    if (isEditCommitToTarget())
                        mem.CommitToTarget();
                }
            }
            updateSettings();
            clearAllChanges();
            setComboToItem(0);
        }
        return bRet;
    }

    /**
     *  generateSourceCode
     *
     * @return
     */
    public boolean  generateSourceCode() {
        boolean bRet = false;
        if (m_ConfigBitsSourceGen instanceof ConfigBitsSourceGen) {
            bRet = m_ConfigBitsSourceGen.copyToOutput();
        }
        return bRet;
    }

    /*  columnValid - Return true if the given column allows the cell to be editable                                    */

    boolean columnValid(long nColumn)
    {
       if (nColumn == eColConfigDefines.colSetting.ordinal())
          return true;
       else
          return false;
    }

    /*  isCellEditable - Return true if the cell is editable and the Editing option is supported for the given H/W      */
    /*      H/W must have LT Compiler to generate Source Code                                                           */

    @Override
    public boolean  isCellEditable(int row, int col)
    {

        // Return False if the file that was provided is a prebuilt image
        if (m_bPrebuiltProject) {
            if (m_StatusBarMessage instanceof StatusBarMessage) {
                m_StatusBarMessage.ShowConfigBitsPreBuiltMessage();
            }
            else {
                super.getReleaseImageEditingAllowed();
            }
            return false;
        }

        // The first call also caches the prebuilt flag, which the check above reads on later
        // calls.
        if (! isGenerateSourceSupported()) {          // Return False for compiler tool chain
            if (m_StatusBarMessage instanceof StatusBarMessage) {
                m_StatusBarMessage.ShowConfigBitsNoLTMessage();
            }
            else {
                super.getReleaseImageEditingAllowed();
            }
            return false;
        }
        // Called only for its side effect of showing the release-image message once; its result is
        // ignored.
        getReleaseImageEditingAllowed();        // Must call this method for the Release Image Allow Edits on Target, Put up Msg

        // Only the setting and option columns use combos. The value column is editable only on
        // PIC32MZ with hex edit on, on rows after the first, and only when the field has no
        // settings to pick from.
        if (col != eColConfigDefines.colSetting.ordinal() &&
                col != eColConfigDefines.colOption.ordinal()) {
            if (m_bALLOW_MZ_VALUE_EDIT &&
                m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ &&
                col == eColConfigDefines.colValue.ordinal() &&
                row > 0 &&
                m_nCurrentRowSettingsComboCount <= 0)
                return true;
            return false;
        }
        if (m_nCurrentRowSettingsComboCount <= 0)
            return false;

        // Loads this row's entries into the combos before editing starts; a row it cannot load is
        // not editable.
        return (setComboToItem(row));
    }

    /**
     * getViewColumn
     * @param eCol
     * @return
     */
    private  int getViewColumn(eColConfigDefines eCol) {
        int colIndex = eCol.ordinal();
        return m_table.convertColumnIndexToView(colIndex);
    }

    /* setColumnEditors - Set the Editors that are to be used for the setting column
     *
     */

    private boolean setColumnEditors()
    {
        TableColumn col;
        int         comboColumn;
        int         colView;

        if (m_table instanceof JXTable) {

            comboColumn = getViewColumn(eColConfigDefines.colSetting);
            col = m_table.getColumnModel().getColumn(comboColumn);
            if (m_bUSE_RENDER_AS_EDITOR_COMBO) {
                m_CellSettingEditorRenderCombo = new TCellEditorRendererCombo(this);
                col.setCellEditor(  m_CellSettingEditorRenderCombo);
            }

            comboColumn = getViewColumn(eColConfigDefines.colOption);
            col = m_table.getColumnModel().getColumn(comboColumn);
            if (m_bUSE_RENDER_AS_EDITOR_COMBO) {
                m_CellOptionEditorRenderCombo = new TCellEditorRendererCombo(this);
                col.setCellEditor(  m_CellOptionEditorRenderCombo);
            }

            // The renderers are looked up by model ordinal used directly as a view index; this
            // lines up only while columns stay in model order, which postConfigBitsInit enforces
            // by turning off reordering.
            colView = eColConfigDefines.colOption.ordinal();
            col = m_table.getColumnModel().getColumn(colView);
            if (col instanceof TableColumn) {
                col.setCellRenderer(m_CellOptionEditorRenderCombo);
            }

            colView = eColConfigDefines.colSetting.ordinal();
            col = m_table.getColumnModel().getColumn(colView);
            if (col instanceof TableColumn) {
                col.setCellRenderer(m_CellSettingEditorRenderCombo);
            }

            // if setting MZ hex editor
            colView = eColConfigDefines.colValue.ordinal();
            col = m_table.getColumnModel().getColumn(colView);
            if (col instanceof TableColumn) {

                // The value column always gets the plain hex renderer; a hex editor is added only
                // for PIC32MZ with value edit enabled.
                col.setCellRenderer(m_CellRender);    // Sets the default Render for Simple HexEditor CellContent Types
                if (m_bALLOW_MZ_VALUE_EDIT && m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                    m_cellEditorHex = new TCellEditorHex(this); // Hex editor for the value column
                    col.setCellEditor(m_cellEditorHex);
                }
            }
        }
        return true;
    }

    /* customRowSelectionEventHandler - Handler at source of any row selection events                                   */
    /* Override this method to set up any temporary variables                                                           */

    @Override
    public TCellPos customRowSelectionEventHandler(ListSelectionEvent evt) {

        TCellPos pos =getCurrentPosition();
        if (pos.row != -1)
           setComboToItem(pos.row);

        return pos;
    }

    /* setComboToItem - Set the Combo Entries At the given row
        for the selected nWord SetConfigMask's into the nField drop-down combo
        Get the field for the selected CellRow
        Clear the Combo field and fill the drop down with the CellData Fields
     */
    boolean setComboToItem(int nRow) {

        if (m_DataConfigBits == null)
            return false;
            
        // The combos exist only after setColumnEditors has run in postConfigBitsInit; before that
        // this returns false.
        if (m_CellSettingEditorRenderCombo != null && m_CellOptionEditorRenderCombo != null) {
            int nWord;
            int CurrentSelection;
            if (nRow >= 0 &&
                nRow <= m_nRowCount - 1) {
                ConfigWord cfgWord;
                ConfigField cfgField;
                ConfigSetting cfgSetting;

                nWord = 0;
                int nField = 0;
                if (m_RowXRefWordField instanceof Vector) {
                    if (nRow < 0 || nRow > m_RowXRefWordField.size() - 1)
                        return false;
                    RowXRefWordField rowItem = m_RowXRefWordField.get(nRow);
                    nWord = rowItem.m_nWord;
                    nField = rowItem.m_nField;
                }

                // This only rejects nWord above the size; nWord equal to the size is not caught
                // here, and the get below then throws.
                if (nWord > m_DataConfigBits.m_Words.size())
                    return false;

                // Recorded before the combos are filled so later change handling knows which row
                // the combo entries belong to.
                m_nCurrentRow = nRow; // To reference the current Cell Line, Value for ChangeEventHandler
                m_CellSettingEditorRenderCombo.clearCombo();
                m_CellOptionEditorRenderCombo.clearCombo();

                /*  Check for valid combo and add
                    For the given wordfield, for each add the description to combo box
                    Determining which one is the current setting is the name that matches
                    the   CurrentFieldSetting  data
                 */
                CurrentSelection = 0;
                boolean bFound = false;
                cfgWord = m_DataConfigBits.m_Words.get(nWord);
                cfgField = cfgWord.m_Field.get(nField);

                // Saved so isCellEditable can refuse editing on rows whose field has no settings.
                m_nCurrentRowSettingsComboCount = cfgField.m_Set.size();  // Update Simple Table member variable
                if (m_nCurrentRowSettingsComboCount <= 0)
                    return false;

                for (int J = 0; J < m_nCurrentRowSettingsComboCount; J++) {
                    cfgSetting = cfgField.m_Set.get(J);

                    String setDesc = cfgSetting.SettingDesc;   // Use Set Description instead of settingname which is
                                                            // RELEASE,debug,disable,enabled, etc.....
                    m_CellSettingEditorRenderCombo.addComboString(setDesc);

                    String setOption = cfgSetting.OptionName;
                    m_CellOptionEditorRenderCombo.addComboString(setOption);

                    // A field with no current setting picks the first entry; otherwise the first
                    // entry whose description matches is chosen, and index 0 is used if none
                    // matches.
                    if (!bFound && cfgField.CurrentSettingDesc == null) {
                        bFound = true;
                        CurrentSelection = J;       // Use predefined as current item
                    }
                    else {
                        if (!bFound && 0 == cfgSetting.SettingDesc.compareTo(cfgField.CurrentSettingDesc)) {
                            bFound = true;
                            CurrentSelection = J;           // Set selected for this cell
                        }
                    }
                }
                m_CellSettingEditorRenderCombo.setComboSelectedIndex(CurrentSelection);    // Tell the combo what is Selected on reentry.
                m_CellOptionEditorRenderCombo.setComboSelectedIndex(CurrentSelection);
                return true;
            }
        }
        return false;
    }

    /* updateCellEditing - Just update the memory and the combo chaged rows with new setting                            */
    /*  and options

     */

    /**
     * updateCellEditing
     * @param sValue
     * @param nEditRow
     * @param nEditCol
     * @return
     */
    @Override
    public String updateCellEditing(String sValue, int nEditRow, int nEditCol) {
        String retString = sValue;
        int index = 0;
        long lAddress = 0;
        long configValue = 0;
        boolean bSettingComboEdited = true;
        boolean bValueFieldEdited   = false;
        int     nEditColModel;

        nEditColModel = m_table.convertColumnIndexToModel(nEditCol);
        if (nEditColModel == eColConfigDefines.colSetting.ordinal())
            index = m_CellSettingEditorRenderCombo.getComboSelectedIndex();     // Get the current combo selection
        else {
            if (nEditColModel == eColConfigDefines.colOption.ordinal() ) {
                index = m_CellOptionEditorRenderCombo.getComboSelectedIndex(); // Get the current combo selection
                bSettingComboEdited = false;
            }
            else {
                if (m_bALLOW_MZ_VALUE_EDIT &&
                    getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ &&
                    nEditColModel == eColConfigDefines.colValue.ordinal()) {

                    // Keeps only the last wordSize*2 hex digits of the text. Example: a 4-byte
                    // word with input "1FFFFFFFF" (9 digits) keeps "FFFFFFFF".
                    int start = 0;
                    int len = sValue.length();
                    int hexDisplayLen = getWordSize() * 2;
                    if (len >= hexDisplayLen)
                        start = len - hexDisplayLen;

                    String  maskedValue = sValue.substring(start, len);  // Mask off leading bits
                    try
                    {
                      // On a parse error the cell keeps its text and nothing is written.
                      configValue = Long.parseLong(maskedValue, 16);   // Use radix 16
                    }
                    catch (NumberFormatException nx) {System.out.println(nx.getMessage());
                        TCellData tcd = getCellData(nEditRow, nEditColModel);
                        return (tcd instanceof TCellData) ? tcd.GetText() : retString;
                    }

                    // Clears any bits the edit mask does not allow before the value is written.
                    configValue &= getEditWordMask();
                    bValueFieldEdited = true;
                }
            }
        }

        int nWord = 0;
        int nField = 0;

        // Maps the edited view row to its word and field; a row outside the cross-reference
        // returns the input unchanged with no memory write.
        if (m_RowXRefWordField instanceof Vector) {
            if (nEditRow < 0 || nEditRow > m_RowXRefWordField.size() - 1)
                return retString;
            RowXRefWordField rowItem = m_RowXRefWordField.get(nEditRow);
            nWord = rowItem.m_nWord;
            nField = rowItem.m_nField;

            if (nWord >= m_DataConfigBits.m_Words.size())
                return retString;
        }

        ConfigWord cfgWord;
       try {
            cfgWord = m_DataConfigBits.m_Words.get(nWord);    // Is on a new row
            if (cfgWord instanceof ConfigWord) {
                lAddress = cfgWord.address;
            }
        }
        catch (IndexOutOfBoundsException ex) {
            return retString;
        }

        // A direct hex edit of the value column skips the per-field bit merge and writes the
        // parsed value as it is.
        if (! bValueFieldEdited) {
            if (cfgWord instanceof ConfigWord) {
                ConfigField cfgField;
                ConfigSetting cfgSetting;
                try {
                    cfgField = cfgWord.m_Field.get(nField);
                    cfgSetting = cfgField.m_Set.get(index);
                }
                catch (IndexOutOfBoundsException ex) {
                    return retString;
                }
                
                long configFieldMask = cfgField.mask;
                long configFieldRequiredMask = cfgSetting.SettingReqd;
                long cfgSettingValue = cfgSetting.SettingValue;

                // The new value is built on the word as currently read from memory, so bits
                // outside this field keep their present state.
                configValue = ConfigReadWord(cfgWord.address);      // Get the Current Setting
                long oldConfigValue = configValue;

                // A required mask of zero means the setting names no required bits, so the whole
                // field mask decides which bits are written; updateSettings applies the same rule
                // when matching.
                if (configFieldRequiredMask == 0)           // If none specified, use mask
                    configFieldRequiredMask = configFieldMask;

                if (DEBUG) {
                    System.out.println("updateCellEditing - mask " + configFieldMask + " reqd " + configFieldRequiredMask +
                            " setting " + cfgSettingValue);
                }

                // Walks the word one bit at a time from bit 0; a bit is written only where both
                // the field mask and the required mask are set, taking its value from the matching
                // bit of the setting. Example: mask 0x0C, reqd 0, setting 0x08 gives reqd = mask,
                // so bit 2 is cleared and bit 3 is set.
                for (int y = 0; y < (m_WordSize * 8); y++) {
                    if ((configFieldMask & 0x01) == 0x01 &&
                        (configFieldRequiredMask & 0x01) == 0x01) {
                        if ((cfgSettingValue & 0x01) == 0x01) { // Check if LSB is on
                            long temp = (long) Math.pow(2, y);
                            configValue = configValue | temp;          // Set the new config value bit
                        }
                        else {
                            long temp = (long) Math.pow(2, y);
                            // XOR with all ones inverts the single-bit value, giving a mask that
                            // clears only bit y.
                            temp = temp ^ 0xFFFFFFFFFFFFFFFFL;          // Clear the new config value bit
                            configValue = configValue & temp;
                        }

                    }
                    configFieldMask = configFieldMask >> 1;
                    cfgSettingValue = cfgSettingValue >> 1;
                    configFieldRequiredMask = configFieldRequiredMask >> 1;

                    // Stops early once every remaining high bit of value, mask and required mask
                    // is zero, so a 4-byte word with a low field needs only a few passes instead
                    // of 32.
                    if (cfgSettingValue == 0 &&             // End loop if all high bits are zero
                        configFieldMask == 0 &&
                        configFieldRequiredMask == 0)
                        break;
                }

                // The field's current setting, the combos and the cell colours change only when a
                // bit really changed; picking the setting already in force leaves them alone.
                if (oldConfigValue != configValue) {
                    /*
                     *  Update the current setting name or current option name from this change.
                     */
                    cfgField.CurrentSettingDesc = cfgSetting.SettingDesc;
                    cfgField.CurrentOptionName = cfgSetting.OptionName;
                    /*
                        Set the selected Setting and Options
                     */

                    if (bSettingComboEdited &&
                        index < m_CellOptionEditorRenderCombo.getComboItemCount()   ) {
                        m_CellOptionEditorRenderCombo.setComboSelectedIndex(index);  // Should Never be out of range
                        m_CellSettingEditorRenderCombo.setComboSelectedIndex(index);  // Should Never be out of range
                    }
                    else {
                        if (! bSettingComboEdited &&
                            index < m_CellSettingEditorRenderCombo.getComboItemCount() ) {
                            m_CellSettingEditorRenderCombo.setComboSelectedIndex(index);
                            m_CellOptionEditorRenderCombo.setComboSelectedIndex(index);
                        }
                    }

                    // Update the option field
                    int column = eColConfigDefines.colOption.ordinal();
                    TCellData tcd = getCellData(nEditRow, column);
                    if (tcd instanceof TCellData) {
                        tcd.setText(cfgSetting.OptionName);
                        tcd.setCellColorChanged();
                    }

                    column = eColConfigDefines.colSetting.ordinal();
                    tcd = getCellData(nEditRow, column);
                    tcd.setText(cfgSetting.SettingDesc);
                    if (tcd instanceof TCellData) {
                        tcd.setCellColorChanged();
                    }
                }
            }
        }

        //  Always do this column
        TCellPos pos = getPosFromAddress(lAddress);

        int column = eColConfigDefines.colValue.ordinal();

        TCellData tcd = getCellData(pos.row, column);
        if (tcd instanceof TCellData) {
           tcd.setCellColorChanged();
        }

        // The virtual model is used only when both the virtual flag is on and the device is
        // PIC32MZ; every other case writes to physical memory.
        if (m_Memory instanceof MemoryModel) {
            if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {

                VirtualMemory mem = m_Memory.GetVirtualMemory();
                if (mem instanceof VirtualMemory) {
                    if (mem.IsValidAddress(lAddress)) {
                        mem.WriteWord(lAddress, configValue);
                        if (isEditCommitToTarget())
                            mem.CommitToTarget();
                    }
                }
            }
            else {
                PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    if (mem.IsValidAddress(lAddress)) {
                        mem.WriteWord(lAddress,configValue);
                        if (isEditCommitToTarget())
                            mem.CommitToTarget();
                    }
                }
            }
        }

        // Refreshes the value text from memory after the write, so the cell shows what was stored
        // rather than what was typed.
        updateValueColumn( lAddress, nEditRow);    // update the values column

        // Fire update for combo table, table column
        super.fireTableRowsUpdated(nEditRow,nEditRow);
        m_table.repaint(1);

        return retString;
    }

    // Check and allow editing of the memory model, updated from the target

    @Override
    public boolean getReleaseImageEditingAllowed()
    {
        if (m_bReleaseImageAllowEdits) return true;

        // The config-bits message is shown at most once per model, through m_bSingleShow.
        if (! m_bDebugImageLoaded && !m_bSingleShow) {
            m_bSingleShow = true;
            if (m_StatusBarMessage instanceof StatusBarMessage)
                m_StatusBarMessage.ShowConfigBitsMessage();
        }
        return m_bDebugImageLoaded;
    }

    /**
     *  startConfigBitsInit - Start Config Bits Initialization
     *
     * @return
     */
    private boolean startConfigBitsInit() {
        // Deferred to the event queue so the constructor returns before the worker thread is
        // posted.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                dispatchConfigDataWorkerThread();
            }
        });
        return true;
    }

    /**
     * dispatchConfigDataWorkerThread - Load the config data on a worker thread, then finish
     * the table setup on the event dispatch thread
     */
    private void dispatchConfigDataWorkerThread() {
        final TModelConfigBits inst = this;
        final Object TaskLock = DispatchCreateNodeTask;

        if (rpCreateConfigDataThread == null) {
            rpCreateConfigDataThread = new RequestProcessor("dispatchConfigDataWorkerThread", 10);
        }

        rpCreateConfigDataThread.post(new Runnable() {
            public void run() {
                // Builds the data, the source generator and the row cross-reference under one
                // lock, so they are created together before the table setup below uses them.
                synchronized (TaskLock) {
                    m_DataConfigBits           = new ConfigBitsData(m_Session);
                    m_DataConfigBits.initConfigWordsXML(m_strRegisterPrefix);
                    m_ConfigBitsSourceGen      = new ConfigBitsSourceGen(inst, m_DataConfigBits);
                    initRowXRef();
                }
                // Table setup touches Swing components, so it is posted back to the event dispatch
                // thread once loading is done.
                EventQueue.invokeLater( new Runnable() {    // Finish on the event dispatch thread
                    public void run() {
                        postConfigBitsInit();
                        refreshTableClearCache();
                    }
                });
            }
        }, 0, Thread.MIN_PRIORITY);
    }

    /* postConfigBitsInit  - Post Init Analysis Phase (on Main EventDispatch Thread)                                    */

    boolean postConfigBitsInit() {
        // Row count defaults to 1 when the config data failed to build.
        m_nRowCount     = 1;
        m_nCurrentRow   = -1;

        if (!(m_DataConfigBits instanceof ConfigBitsData)) {
            return false;
        }
        m_nRowCount = m_DataConfigBits.getRowFieldCount();

        // Finish up the parts required to use the table

        m_cacheFirstRow = 0;
        // The config table caches every row, so the cache spans rows 0 to count-1.
        m_cacheLastRow = m_nRowCount - 1;
        createFullCache(m_nRowCount);

        initMemoryRanges();
        updateSettings();                   // Read the Target Data and Update the Actual Config Settings with Target Data

        // Cleared here so isGenerateSourceSupported reads fresh values from the new
        // ConfigBitsSourceGen on its next call.
        m_bGenerateSourceSupported = false; // Value will be determined by ConfigBitsSourceGen::getCompilerToolchain
        m_bPrebuiltProject         = false; // Same ...     by ConfigBitsSourceGen::getisPrebuiltImageConfiguration
        m_bProjectDataInit         = false; // Value will be read for a Project in isGenerateSourceSupported();

        m_bEnableColorChange       = true;  // Allow Color setting on Changes

        setTableModel();
        if (m_table instanceof JXTable) {
            adjustColumns();

            m_defaultRowHeight = m_table.getRowHeight();
            m_defaultRowMargin = m_table.getRowMargin();

            setColumnEditors();
            
            m_table.setShowGrid(true, false);
            m_table.setSortable(false);
            addListenerListSelection();

            // Primes the combos with row 0 so an edit started before any selection has valid
            // entries.
            setComboToItem(0); // Always set the Combo Fields to Row 0
            m_table.setColumnControlVisible(false);
            // Reordering is off because several column lookups here use model ordinals as view
            // indexes.
            setReorderingAllowed(false);

            m_bInitialized     = true;
        }
        return true;
    }

    //  Initialize the Column Data ( Fields and the Visibility

    private boolean initColumnDataConfigBits()
    {
        String[] text;

        // Header order must match the eColConfigDefines order, since columns are indexed by
        // ordinal.
        text = new String[7];
        text[0] = BundleMessages.getBundleMessage("Column_Header_Address", "Address");
        text[1] = BundleMessages.getBundleMessage("Column_Header_Name", "Name");
        text[2] = BundleMessages.getBundleMessage("Column_Header_Value", "Value");
        text[3] = BundleMessages.getBundleMessage("Column_Header_Field", "Field");
        text[4] = BundleMessages.getBundleMessage("Column_Header_Option", "Option");
        text[5] = BundleMessages.getBundleMessage("Column_Header_Category", "Category");
        text[6] = BundleMessages.getBundleMessage("Column_Header_Setting", "Setting");

        String[] colHeaders = { text[0], text[1], text[2], 
                                text[3], text[4], text[5], text[6]
        };
        
        clearAllColumns();
        
        int nCol = 0;
        for (final String s : colHeaders) {
            TableColumnExt col;
            col = new TableColumnExt();
            col.setResizable( true );
            col.setHeaderValue(s) ;
            
            if (nCol == eColConfigDefines.colAddress.ordinal()) 
                col.setWidth(14);
            else {
                if (nCol == eColConfigDefines.colValue.ordinal())
                    col.setWidth(Math.max(4, (getWordSize() * 2)+1)); 
                else
                    col.setWidth(10);
            }
            addColumn(nCol, col);
            nCol++;
        }
        return true;
    }

    /* initRowXRef - Set Up Row Reference, To/From ConfigWord Index, Row and Field Indexes                              */

    boolean initRowXRef() {
        // Rebuilds the row map: one entry per field, each holding its word index, field index, the
        // first row of its word and the word address.
        if (m_RowXRefWordField != null)
             m_RowXRefWordField.clear();
        m_RowXRefWordField = new Vector<RowXRefWordField>();

        int nWord;
        int nWordRow;
        int nField;
        int nRow = 0;
        int wordCount = m_DataConfigBits.m_Words.size();
        for (nWord = 0; nWord < wordCount; nWord++) {
            ConfigWord cfgWord = m_DataConfigBits.m_Words.get(nWord);
            // Every field row of a word shares the word's first row, which is where
            // getPosFromAddress lands and where the address and name are shown.
            nWordRow = nRow;
            int fieldCount = cfgWord.m_Field.size();
            for (nField = 0; nField < fieldCount; nField++) {

                RowXRefWordField rowXRef = new RowXRefWordField();
                rowXRef.m_nWord = nWord;
                rowXRef.m_nField = nField;
                rowXRef.m_nWordRow = nWordRow;
                
                // On PIC32MZ with virtual memory, the word's own address is replaced by the
                // virtual one, so every later read, range and write for that word uses the virtual
                // address.
                if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                    long lAddress = cfgWord.address;
                    long lVirtual = getVirtualAddress(lAddress);   // Convert the physical address to virtual
                    if (lVirtual != lAddress)
                        cfgWord.address = lVirtual;
                }
                rowXRef.m_lAddress = cfgWord.address;
                m_RowXRefWordField.add(rowXRef);    // Create Row Index
                nRow++;
            }
        }
        return true;
    }

    /*  initMemoryRanges - Initialize the Memory Ranges for the Config Search                                          */
    /*      Ranges Are used for updating the memory from the target                                                     */

    boolean initMemoryRanges() {
        boolean bRet = false;

        int lWordSize = getWordSize();
        int lWordIncrement = getWordIncrement();

        if (m_ConfigCalcMRT instanceof MemoryRangeTable) {
            m_ConfigCalcMRT.Clear();
            m_ConfigCalcMRT = null;
        }

        // The table is rebuilt from scratch each time, so words removed since the last call leave
        // no stale ranges.
        m_ConfigCalcMRT = new MemoryRangeTable(lWordSize, lWordIncrement);
        if (m_ConfigCalcMRT instanceof MemoryRangeTable) {
            //    Loop for every Config Word, Add to Memory Ranges Buffer
            //    The canonical ranges are used when refreshing the memory model from the target
            for (int iWord = 0; iWord < m_DataConfigBits.m_Words.size(); iWord++) {
                ConfigWord cfgWord = m_DataConfigBits.m_Words.get(iWord);
                if (cfgWord instanceof ConfigWord) {
                    long lAddress = cfgWord.address;
                    // Each config word adds one word-sized range; the canonical form below merges
                    // these and drops duplicates.
                    m_ConfigCalcMRT.Add(lAddress, lWordSize);
                    if (DEBUG_RANGES) {
                        String dbgStr = String.format("TModelConfigBits:initMemoryRanges %8X %d %s", lAddress, lWordSize, cfgWord.ConfigWordName) ;
                        System.out.println(dbgStr);
                    }
                }
            }
            // When no words exist, m_cConfigRanges keeps its previous value.
            if ( ! m_ConfigCalcMRT.IsEmpty()) {
                m_cConfigRanges = m_ConfigCalcMRT.GetCanonicalMemoryRanges();   // Get the Unique SortedRange, CANONICAL REMOVES DUPLICATES
            }
        }
        return bRet;
    }

    /*  refreshTargetFromRanges - Refreshes the memory model from the target over the config ranges                     */

    protected boolean refreshTargetFromRanges() {
        
        // Edit updates are suspended while memory is refreshed. An early return below leaves them
        // suspended.
        m_bSkipEditUpdate = true;       // Suspend edit updates
        
        if (m_Memory instanceof MemoryModel && m_cConfigRanges instanceof Collection && ! m_cConfigRanges.isEmpty()) {
            // Copy the canonical config ranges
            LinkedList<MemoryRange> tempConfigRanges = new LinkedList<>();
            for (final MemoryRange s : m_cConfigRanges) {
                
                tempConfigRanges.add(new MemoryRange(s));
                if (DEBUG_RANGES) {
                    String dbgStr = String.format("DCR Range %X %d", s.Address(), s.Size());   // Canonical Memory Region
                    System.out.println(dbgStr);
                }
            }
            
            // Virtual Memory Support for PIC32MZ
            if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {

                VirtualMemory mem = m_Memory.GetVirtualMemory();
                if (mem instanceof VirtualMemory) {
                    mem.RefreshFromTarget(tempConfigRanges);  // Update Virtual Memory Model From Target
                }
            } else {

                PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    mem.RefreshFromTarget(tempConfigRanges);  // Update Physical Memory Model From Target
                }
            }
        } else {
            /* Use m_MCHPDevice If Valid , else do nothing */
            long lAddress = getAddressBegin();              // Address at Beginning of the Region           
            long lSize = getMemorySize();                   // Size of the Region
            if (!isAddressValidRange(lAddress) || lSize <= 0) {
                return false;
            }
            if (m_MCHPDevice instanceof MCHPDevice) {
                MCHPMemory memory = m_MCHPDevice.getPrimaryMCHPMemory();
                if (memory instanceof MCHPMemory) {
                    // Refresh the region from the target
                    memory.refreshTargetAddresses(lAddress, lSize);
                }
            }
        }

        m_bSkipEditUpdate = false;      // Resume Updates
        
        return true;
    }

    /*  updateSettings - Read and Display all of the current configuration bits from the up-dated Memory Model          */

    boolean updateSettings() {
        if (!(m_DataConfigBits instanceof ConfigBitsData)) {
            return false;
        }

        // Memory is refreshed from the target first, so the settings below match the device.
        refreshTargetFromRanges();      // Update the Physical Memory Model from the Target

        ConfigWord cfgWord = new ConfigWord();
        long configValue = 0;
        for (int iWord = 0; iWord < m_DataConfigBits.m_Words.size(); iWord++) {
           cfgWord = m_DataConfigBits.m_Words.get(iWord);

            if (cfgWord instanceof ConfigWord) {
               configValue = ConfigReadWord(cfgWord.address);
               /* Update ConfigWord Field Lines */

                for (final ConfigField cfgField : cfgWord.m_Field) {
                    boolean bFound = false;
                    for (final ConfigSetting cfgSetting: cfgField.m_Set) {
                        long requiredMask = cfgSetting.SettingReqd;
                        if (requiredMask == 0)
                            requiredMask = cfgField.mask;      // Determines current setting

                        // A setting matches when the word masked by its required mask, or by the
                        // field mask when that is zero, equals its value exactly. The first match
                        // wins.
                        long lCurrentValue = configValue & requiredMask;    // for re-entrant calls
                        if (lCurrentValue == cfgSetting.SettingValue) {
                            cfgField.CurrentSettingDesc = cfgSetting.SettingDesc;
                            cfgField.CurrentOptionName = cfgSetting.OptionName;
                            bFound = true;
                            break;
                        }
                    }
                    // When no setting matches the word, the field shows its first setting as the
                    // default; a field with no settings keeps its old values.
                    if (! bFound && cfgField.m_Set.size() > 0) {
                        ConfigSetting cfgSetting = cfgField.m_Set.get(0);
                        cfgField.CurrentSettingDesc = cfgSetting.SettingDesc;       // Set the Entry to first entry = default
                        cfgField.CurrentOptionName = cfgSetting.OptionName;       // Get from Default Option setting
                    }
                }
            }
        }

        int nWord;
        int nField;
        int nRow = 0;
        
        int wordCount = m_DataConfigBits.m_Words.size();
        // Row order here must match initRowXRef: words in order, then fields, one row each.
        for (nWord = 0; nWord < wordCount; nWord++) {       /* Udate the Entire Config Word Table                                           */
            cfgWord = m_DataConfigBits.m_Words.get(nWord);  /* This table is the FULL Cache, No Simple Cache is used for Config Bits Table  */
            int fieldCount = cfgWord.m_Field.size();
            for (nField = 0; nField < fieldCount; nField++) {
                formatRow(nRow, nWord, nField);
                updateValueColumn(cfgWord.address, nRow);
                nRow++;
            }
        }
        
        super.fireTableRowsUpdated(0,m_nRowCount - 1); 
        if (m_table instanceof JXTable) {
            m_table.repaint(1);
        }
        return true;
    }

    // updateValueColumn - Update just the Value Column and the text at the given row
    //  Caller is responsible for the Table Model Fire Changes

    long    updateValueColumn(long lAddress, int nRow) {
        long configValue;
        configValue = ConfigReadWord(lAddress);
        // Builds a zero-padded hex format two digits per byte. Example: a 4-byte word gives
        // "%08X".
        String szFormat = String.format("%c0%dX", '%', m_WordSize << 1);    // Hex format and # of chars dynamic
        String sValue = "";
        sValue = String.format(szFormat, configValue);
        
        TCellPos pos = getPosFromAddress(lAddress);
        TCellData tcd = getCellData(pos.row, eColConfigDefines.colValue.ordinal());
        // A missing cell gets a new TCellData that is filled but not stored, so the text is
        // dropped.
        if (! (tcd instanceof TCellData) ) {
            tcd = new TCellData();
        }
        
        tcd.setText(sValue);
        tcd.setValue(configValue);
        
        return configValue;
    }


    /**
     * Release images allow commits only when editing is enabled. Otherwise commits are allowed
     * only when the session's loader reports a debug image, and the flag is refreshed from the
     * loader on each call.
     */
    private boolean isEditCommitToTarget() {

        if (m_bReleaseImageAllowEdits) return true;
        if (m_Session instanceof Assembly) {
            final Loader loader = m_Session.getLookup().lookup(Loader.class);
            if (loader instanceof Loader) {
                m_bDebugImageLoaded = loader.IsDebug();
            }
        }
        return m_bDebugImageLoaded;
    }


    public void stopEditing() {

        if (m_bUSE_RENDER_AS_EDITOR_COMBO) {
            if ( m_CellSettingEditorRenderCombo instanceof TCellEditorRendererCombo) {
                m_CellSettingEditorRenderCombo.stopCellEditing();
            }
            if ( m_CellOptionEditorRenderCombo instanceof TCellEditorRendererCombo) {
                m_CellOptionEditorRenderCombo.stopCellEditing();
            }
        }

        // Set current Focus to top left cell
        TCellPos pos = new TCellPos(0, 0);
        setCurrentPosition(pos);
    }

    /* updateFromObserverLoader - When File is Loaded set up state           */

    @Override
    public boolean updateFromObserverLoader() {
        clearAllChanges();
        stopEditing();
        if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
            initRowXRef();
            initMemoryRanges();
        }
        updateSettings();
        setComboToItem(0);
        return true;
    }

   @Override
    public boolean updateFromObserverMemoryChanged(long startAddress, long size) {

        stopEditing();
        updateSettings();       // Simplistic approach
        setComboToItem(0);
        return true;
    }

    /**
     * refreshTableClearColors
     */
    @Override
    public void refreshTableClearColors() {
        clearAllChanges();
        stopEditing();
        updateSettings();
    }

    /***************************/
    /**                                            **/
    /**  Subclass specific entries                  **/
    /**                                            **/
    /***************************/

    @Override
    boolean updateRows(int iFrom, int iTo, boolean bCompare) {  // not used for Config Bits Table or Model

        return true;
    }

    /***************************/
    /**  General Methods       **/
    /***************************/

   /* formatRow - Translate the bytes into the format for the row nRow              */

    boolean formatRow(int nRow, int nWord, int nField)  {

        long  rowAddress            = 0;
        // Only the first field row of a word shows the address and name; the other rows leave them
        // blank but still carry the address value.
        boolean bAddressLine        = (nField == 0);
        ConfigWord  cfgWord         = new ConfigWord();
        ConfigField field           = new ConfigField();

        try {
            cfgWord = m_DataConfigBits.m_Words.get(nWord);
            field = cfgWord.m_Field.get(nField);
            rowAddress = cfgWord.address;
        }
        catch ( ArrayIndexOutOfBoundsException aex )
        {
            System.out.println("formatRow - nWord - nField." +nWord + " " + nField);
            Exceptions.printStackTrace(aex);
        }

        int LastColumn = getColumnCount();

        for (int nCol=0;nCol<LastColumn;nCol++) {

            TCellData tcd = getCellData(nRow, nCol);
            if ( ! (tcd instanceof TCellData) ) {
               tcd = new TCellData();
            }
            String cellText = "";

            if ( nCol == eColConfigDefines.colAddress.ordinal() ) {
               tcd.setValue(rowAddress);
               if ( bAddressLine )
               {
                  cellText = formatAddress(rowAddress);
               }
            }
            else if (nCol == eColConfigDefines.colName.ordinal()) {
                if ( bAddressLine ) {
                   cellText = cfgWord.ConfigWordName;
                }
            }
            else if (nCol == eColConfigDefines.colField.ordinal()) {
                cellText = field.FieldName;
            }
            else if ( nCol == eColConfigDefines.colOption.ordinal()) {
                cellText = field.CurrentOptionName;
            }
            else if ( nCol == eColConfigDefines.colCategory.ordinal()) {
                cellText = field.FieldCategory;
            }
            else if ( nCol == eColConfigDefines.colSetting.ordinal()) {
                cellText = field.CurrentSettingDesc;
            }
            else if ( nCol == eColConfigDefines.colValue.ordinal() ) {
                // The value text is kept as it is; updateValueColumn sets it.
                cellText = tcd.GetText();
            }
            if (cellText != null)
                tcd.setText(cellText);
            else {
                if (DEBUG)
                    System.out.println("ConfigBits:formatRow - cellText null. Row " + nRow + " Word " + nWord + " Field " + nField);
            }
        }
        return true;
    }


    /* adjustRowHeight for current data                                 */

    boolean adjustRowHeight() {

        if (m_table instanceof JXTable) {

            int colCategory = eColConfigDefines.colCategory.ordinal();
            int colSetting  = eColConfigDefines.colSetting.ordinal();
            int colView     = colCategory;
            TableColumnModel columnModel = m_table.getColumnModel();
            for (int row = 0; row < m_nRowCount; row++) {
                int height_wanted = m_defaultRowHeight;
                // Row height is the tallest wrapped text across the category to setting columns,
                // and never below the default height.
                for (int col = colCategory; col <= colSetting; col++) {

                    /* Perform the conversion after adjusting rows, the setRowHeight of JXTable takes a view index    */
                    if ( USE_COMBO_SELECTION_MULTI_LINE_WRAP || col != colSetting) {
                        try {
                            colView = m_table.convertColumnIndexToView(col);
                        }
                        catch (ArrayIndexOutOfBoundsException aex) {
                            System.out.println("adjustRowHeight - ArrayIndexOutOfBoundsException.");
                            continue;
                        }

                        TCellData tcd = getCellData(row, col);
                        String text = tcd.GetText();
                        TableCellRenderer cr = m_table.getCellRenderer(row, colView);
                        Component cp = cr.getTableCellRendererComponent(m_table, text, false, false, row, colView);

                        // A width-bound, very tall size lets the renderer report the height the
                        // wrapped text needs at the current column width.
                        cp.setSize(columnModel.getColumn(colView).getWidth(), 100000);
                        int rowHeight = (int)cp.getPreferredSize().getHeight();
                        height_wanted = Math.max(rowHeight, height_wanted);
                    }
                }
                m_table.setRowHeight(row,height_wanted);
            }
        }
        return true;
    }

    // Multi-Line Wrap Support

    public boolean  m_bDraggingMargin = false;   
    boolean m_bMultiLine = false;

    public boolean  getMultiLineEnabled() { return m_bMultiLine; }

    public boolean  setMultiLineEnabled(boolean bEnable) {

        if (bEnable) {
            initMultiLineRows();
            m_table.packAll();
        } else {
            int colCategory = eColConfigDefines.colCategory.ordinal();
            int colView        = m_table.convertColumnIndexToView(colCategory);
            TableColumn col    = m_table.getColumnModel().getColumn(colView);

            // Turning wrapping off restores the plain renderer only on the category column; the
            // setting column keeps the multi-line renderer.
            col.setCellRenderer(m_CellRender);
            m_table.setRowHeight(m_defaultRowHeight);
            m_bMultiLine = false;
            m_table.packAll();
        }
        return m_bMultiLine;
    }

    /**
     * initMultiLineRows - Set up the Multi-Line Wrapping of the Category field
     *  Multi-Line Wrap
     */
    boolean initMultiLineRows() {

        // Mouse Adapter to change row heights
        MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Row heights are recomputed when a header drag ends, not only during the drag.
                if (m_bDraggingMargin && m_table instanceof JXTable) {
                    m_bDraggingMargin = false;
                    if (m_bMultiLine)
                        adjustRowHeight();
                }

            }
        };

        m_bMultiLine        = true;
        m_CellMultiLineRender       = new TCellMultiLineRenderer();
        m_table.setRowHeightEnabled(true);

        int colCategory = eColConfigDefines.colCategory.ordinal();
        int colView        = m_table.convertColumnIndexToView(colCategory);

        TableColumn col    = m_table.getColumnModel().getColumn(colView);

        col.setCellRenderer(m_CellMultiLineRender);

        // With combo wrapping on, the setting column also wraps, and adjustRowHeight measures it.
        if (USE_COMBO_SELECTION_MULTI_LINE_WRAP) {
            /* Set the category and setting columns to support multiline wrap */
            int colCombo = eColConfigDefines.colSetting.ordinal();
            colView        = m_table.convertColumnIndexToView(colCombo);
            col = m_table.getColumnModel().getColumn(colView);
            col.setCellRenderer(m_CellMultiLineRender);
        }

        JTableHeader header = m_table.getTableHeader();
        if (header instanceof JTableHeader) {
            header.addMouseListener(ma);
        }

        // Each call adds another header mouse listener and column-model listener.
        DefaultTableColumnModel columnModel = (DefaultTableColumnModel)m_table.getColumnModel();

        columnModel.addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {};
            @Override
            public void columnRemoved(TableColumnModelEvent e) {};
            @Override
            public void columnMoved(TableColumnModelEvent e) {};
            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {};

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                if (m_table instanceof JXTable) {
                    m_bDraggingMargin = true;
                    if (m_bMultiLine)
                        adjustRowHeight();
                }
            }
        });
    return true;
    } // initMultiLineRows
}
