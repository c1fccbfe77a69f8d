/*
 * Shows a device's configuration words as a table with one row per config field, reads their
 * values from the session's memory model and writes edits back to it. The constructor builds the
 * columns and then, through the event queue, starts a RequestProcessor task. That task builds the
 * ConfigBitsData, the source generator and the row index m_RowXRefWordField, then hands back to
 * the event queue, where postConfigBitsInit sizes the cache, builds memory ranges, reads the
 * settings and installs the editors. Edits made in the Setting or Option combos, or in the Value
 * column, pass through updateCellEditing, which merges the chosen bits into the word, writes it
 * and refreshes the cells. Loader, memory-change and refresh callbacks reread everything through
 * updateSettings, and an optional multi-line mode wraps the Category and Setting text and resizes
 * rows as columns are resized.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Level;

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

public class TModelConfigBits
    extends TModelBase {

    /**
     * Links one table row to its data: the word index into m_DataConfigBits.m_Words, the field
     * index into that word's m_Field, the row holding the word's first field, and the word's
     * address. initRowXRef builds one of these per field, in table row order.
     */
    class RowXRefWordField {

        public int m_nWord;
        public int m_nField;
        /**
         * Row of the word's first field, so every field of a word shares the same value here;
         * getPosFromAddress returns it.
         */
        public int m_nWordRow;
        public long m_lAddress;
    }

    //---------------------------------------------
    //  TModel Column description
    //---------------------------------------------
    //  if modified, change in initColumnDataConfigBits
    enum eColConfigDefines {
        /**
         * The ordinals are the model column indexes used throughout, and initColumnDataConfigBits
         * fills its headers in this same order. colLastConfig is not a column; its ordinal (7) is
         * the column count.
         */
        colAddress, colName, colValue, colField, colOption, colCategory, colSetting, colLastConfig
    }

    @Override
    public long getAddressFromPos(TCellPos pos) {
        // Returns 0 when the row index has not been built yet or the row is outside it.
        long RowAddress = 0;
        if (m_RowXRefWordField instanceof Vector) {
            if (pos.row > -1 && pos.row < m_RowXRefWordField.size()) {
                RowXRefWordField rowItem = m_RowXRefWordField.get(pos.row);
                RowAddress = rowItem.m_lAddress;
            }
        }
        return RowAddress;
    }

    @Override
    public TCellPos getPosFromAddress(long lAddress) {
        // Scans the rows in order and stops at the first row whose word has this address. It
        // returns that word's first row rather than the field's row, so every field of a word
        // leads to the row showing the address and name. When no row matches, only the column is
        // set and the row keeps the TCellPos default.
        TCellPos pos = new TCellPos();
        pos.col = eColConfigDefines.colAddress.ordinal();
        if (m_RowXRefWordField instanceof Vector) {
            for (int nRow = 0; nRow < m_RowXRefWordField.size(); nRow++) {
                RowXRefWordField rowItem = m_RowXRefWordField.get(nRow);
                if (rowItem.m_lAddress == lAddress) {
                    pos.row = rowItem.m_nWordRow;
                    return pos;
                }
            }
        }
        return pos;
    }

    // true when the row's field has fewer than two settings to choose from
    public boolean isRowEditTypeNullSettings(int row) {
        boolean bRet = false;
        if (m_RowXRefWordField instanceof Vector) {
            if (row > -1 && row < m_RowXRefWordField.size()) {
                RowXRefWordField rowItem = m_RowXRefWordField.get(row);
                int nWord = rowItem.m_nWord;
                int nField = rowItem.m_nField;
                if (nWord > m_DataConfigBits.m_Words.size()) {
                    return false;
                }
                ConfigWord cfgWord = m_DataConfigBits.m_Words.get(nWord);
                ConfigField cfgField = cfgWord.m_Field.get(nField);
                // m_nMinSetSizeForCombo is 2, so a field with a single setting (or none) reports
                // true, and a field with two settings reports false.
                if (cfgField.m_Set.size() < m_nMinSetSizeForCombo) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    // true when the row's field is edited as a value range
    public boolean isRowEditTypeValueRange(int row) {
        // Returns false when the row index is not built or the row is out of range; otherwise it
        // reports the field's bValueRange flag, which marks fields edited as a number in the Value
        // column instead of through the combos.
        boolean bRet = false;
        if (m_RowXRefWordField instanceof Vector) {
            if (row > -1 && row < m_RowXRefWordField.size()) {
                RowXRefWordField rowItem = m_RowXRefWordField.get(row);
                int nWord = rowItem.m_nWord;
                int nField = rowItem.m_nField;
                if (nWord > m_DataConfigBits.m_Words.size()) {
                    return false;
                }
                ConfigWord cfgWord = m_DataConfigBits.m_Words.get(nWord);
                ConfigField cfgField = cfgWord.m_Field.get(nField);
                if (cfgField.bValueRange) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    /**
     * Built by the worker task together with the data, and rebuilt on demand by
     * generateSourceCode; deInit releases it and sets it to null.
     */
    ConfigBitsSourceGen m_ConfigBitsSourceGen;
    /**
     * Words, their fields and each field's settings. It stays null until the worker task has run
     * and again after deInit, which is why most methods test it first.
     */
    ConfigBitsData m_DataConfigBits;
    /**
     * Kept in a field so deInit can remove the same listener from the table.
     */
    private FocusListener focusListener;

    //---------------------------------------------
    //  TModel constructor
    //---------------------------------------------
    /**
     * Lists only the registers the filter lets through. The program button stays the view's to
     * show and enable (after a reload).
     */
    public TModelConfigBits(JXTable table, Assembly session, TableModelKind tableKind, Object objRegion,
            javax.swing.JButton programButton, ConfigBitsData.ConfigBitsRegisterFilter filter) {
        this(table, session, tableKind, objRegion, filter);
    }

    /**
     * A null filter passed to the constructor leaves this at ALL. The value is handed to
     * ConfigBitsData before the words are read.
     */
    private ConfigBitsData.ConfigBitsRegisterFilter m_RegisterFilter = ConfigBitsData.ConfigBitsRegisterFilter.ALL;

    public TModelConfigBits(JXTable table, Assembly session, TableModelKind tableKind, Object objRegion) {
        this(table, session, tableKind, objRegion, ConfigBitsData.ConfigBitsRegisterFilter.ALL);
    }

    private TModelConfigBits(JXTable table, Assembly session, TableModelKind tableKind, Object objRegion,
            ConfigBitsData.ConfigBitsRegisterFilter filter) {
        // Columns are created first, then the word size and register prefix are taken from the
        // memory model and the region object, and only then is the load scheduled. Because that
        // load runs later on the event queue, m_DataConfigBits is still null when the constructor
        // returns.
        super(table, session, tableKind);
        if (filter != null) {
            m_RegisterFilter = filter;
        }
        boolean bRet = initColumnDataConfigBits(); //table dependent data
        if (bRet) {
            if (m_Memory instanceof MemoryModel) {
                // Without a memory model both values stay at 1 byte, and the hex widths and the
                // bit loop in updateCellEditing follow from them.
                m_WordSize = m_Memory.WordSize();
                m_WordAddrInc = m_Memory.WordIncrement();
            }
            m_strRegisterPrefix = ""; //default to no prefix
            // The register prefix comes from ComponentItemData.getItemExtra and is passed to
            // initConfigWordsXML when the data is loaded.
            if (objRegion instanceof ComponentItemData) {
                ComponentItemData cid = (ComponentItemData) objRegion;
                m_strRegisterPrefix = cid.getItemExtra();
            }
            startConfigBitsInit(); //schedule load of data thread
        }
        // Added whether or not the column setup succeeded. When the table loses focus, the current
        // position is kept on the same row but moved to the Category column, away from the combo
        // and hex editing columns.
        focusListener = new FocusListener() {

            public void focusGained(FocusEvent e) {   // required for interface
            }

            public void focusLost(FocusEvent e) {
// on focus lost go to category column
                TCellPos pos = getCurrentPosition();
                int colCategory = eColConfigDefines.colCategory.ordinal();
                pos.col = colCategory;
                setCurrentPosition(pos);
            }
        };
        m_table.addFocusListener(focusListener);
    }

    @Override
    public boolean deInit() {
        // Releases everything this model built, each under an instanceof guard so a second call or
        // a partly built model is handled: the focus listener, the range table, the source
        // generator, the config data, the row index and the renderers. Each field is set to null
        // afterwards, so methods that test for null see the model as unloaded.
        super.deInit();
        if (focusListener instanceof FocusListener &&
                m_table instanceof JXTable) {
            m_table.removeFocusListener(focusListener);
        }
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
        if (m_CellSettingEditorRenderCombo instanceof TCellEditorRendererCombo) {
            m_CellSettingEditorRenderCombo = null;
        }
        if (m_CellOptionEditorRenderCombo instanceof TCellEditorRendererCombo) {
            m_CellOptionEditorRenderCombo = null;
        }
        if (m_CellMultiLineRender instanceof TCellMultiLineRenderer) {
            m_CellMultiLineRender = null;
        }
        return true;
    }

    // worker thread
    private RequestProcessor rpCreateConfigDataThread = null;
    /**
     * Lock held by the worker task while it replaces m_DataConfigBits, the source generator and
     * the row index, so overlapping loads run one after another. The RequestProcessor above is
     * created on the first dispatch and then reused.
     */
    private final Object DispatchCreateNodeTask = new Object();
    //---------------------------------------------
    // operations
    //---------------------------------------------
    private boolean m_bUSE_VIRTUAL_MEMORY = false; //pic32mz use virtual memory
    private boolean m_bUSE_DUAL_PART_WORDSIZE = true; //multiple setting word use smaller word for
// interface and displays
    private boolean m_bALLOW_VALUE_EDIT = true; // allow editing of value-range fields in the value column

    private boolean m_bUSE_RENDER_AS_EDITOR_COMBO = true; //combo cells use the renderer as editor
    /**
     * Each combo object serves as both the editor and the renderer of its column (see
     * setColumnEditors), so the list shown on the current row is the list being edited.
     * setComboToItem refills both with the settings of one row.
     */
    TCellEditorRendererCombo m_CellSettingEditorRenderCombo;
    TCellEditorRendererCombo m_CellOptionEditorRenderCombo;
    /**
     * When true, multi-line mode also wraps the Setting column, and adjustRowHeight measures it
     * along with Category.
     */
    boolean USE_COMBO_SELECTION_MULTI_LINE_WRAP = true;
    TCellMultiLineRenderer m_CellMultiLineRender;
// additional data
    boolean m_bProjectDataInit; // have project dependent items been inited
    boolean m_bPrebuiltProject; //Prebuilt Project
    boolean m_bGenerateSourceSupported; //source generation is supported
    /**
     * Appended after the option name in formatRow.
     */
    String m_strOptionPadding = "   ";
    String m_strRegisterPrefix; // optional register prefix
    /**
     * Canonical ranges derived from m_ConfigCalcMRT in initMemoryRanges; refreshTargetFromRanges
     * copies them to ask the memory for fresh values. If there are no config words it keeps
     * whatever value it had before.
     */
    public Collection<MemoryRange> m_cConfigRanges;
    /**
     * Rebuilt on each initMemoryRanges call with one word-sized range per config word.
     */
    public MemoryRangeTable m_ConfigCalcMRT;
    boolean DEBUG_RANGES = false;
    /**
     * Bytes per word from the memory model. It sets the read length in ConfigReadWord, the number
     * of bits walked in updateCellEditing, and the hex digit count (two per byte) in the Value
     * column.
     */
    long m_WordSize = 1;
    long m_WordAddrInc = 1;
    int m_defaultRowHeight = 16;
    int m_defaultRowMargin = 1;

    /**
     * Both values are set by setComboToItem. isCellEditable tests the count, so combo editing
     * depends on the row last loaded into the combos.
     */
    int m_nCurrentRow;
    int m_nCurrentRowSettingsComboCount;
    final int m_nMinSetSizeForCombo = 2;
    JTextArea m_textArea;
    JProgressBar m_progressBar;
    /**
     * The index into this vector is the table row, and it is filled in the same word-then-field
     * order that updateSettings uses when it formats rows.
     */
    Vector<RowXRefWordField> m_RowXRefWordField; //Row Index
    String m_szFieldMaxString;

    /**
     // Method  : ConfigReadWord(long lAddress)
     // read config word at memory address
     // Input   : long lAddress
     // Output  : config word
     *
     * @return
     */
    long ConfigReadWord(long lAddress) {
        // Returns 0 when there is no memory model or no read succeeds. Up to three reads are tried
        // in turn: virtual memory (PIC32MZ with the virtual flag only); a physical read sized to
        // the mapped word on partitioned parts; and a plain ReadWord whenever the byte count read
        // so far does not equal the expected length.
        long lValue = 0;
        long bytesRead = 0;
        long wordLength = m_WordSize;
        if (m_Memory instanceof MemoryModel) {
            // The virtual address is derived from the physical one through getVirtualAddress
            // before it is checked and read.
            if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                VirtualMemory mem = m_Memory.GetVirtualMemory();
                if (mem instanceof VirtualMemory) {
                    long lVirtAddr = lAddress;
                    lVirtAddr = getVirtualAddress(lVirtAddr);
                    if (mem.IsValidAddress(lVirtAddr)) {
                        byte[] m_MemoryBuf = new byte[4];
                        try {
                            bytesRead = mem.Read(lVirtAddr, m_WordSize, m_MemoryBuf);
// Combine the individual bytes into the long int
                            for (int J = 3; J >= 0; J--) {
                                // The buffer is little-endian: index 3 ends up in the highest
                                // byte. For example, the bytes 0x12, 0x34, 0x56, 0x78 give
                                // 0x78563412. Bytes the read did not fill stay 0.
                                lValue = lValue << 8;
                                lValue = lValue + (0xFF & m_MemoryBuf[J]);
                            }
                        } catch (java.lang.ArrayIndexOutOfBoundsException obe) {
                            String strFormat = String.format("TModelConfigBits:ConfigReadWord %X ", lAddress);
                            System.out.println(strFormat);
                        }
                    }
                }
            }
// if the part has partitioned config words, read with the mapped word's size
            if (bytesRead != m_WordSize && m_bUSE_DUAL_PART_WORDSIZE &&
                    m_DataConfigBits instanceof ConfigBitsData &&
                    m_DataConfigBits.hasPartitions()) {
                // When the address maps to a partitioned word, wordLength becomes that word's
                // size. The fallback test below compares against this length, so a complete
                // partition-sized read is kept as it is.
                ConfigWord cfgWord = m_DataConfigBits.getMappdConfigWord(lAddress);
                if (cfgWord instanceof ConfigWord) {
                    wordLength = cfgWord.size;
                    PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                    if (mem instanceof PhysicalMemory) {
                        if (mem.IsValidAddress(lAddress)) {
                            byte[] m_MemoryBuf = new byte[4];
                            try {
                                bytesRead = mem.Read(lAddress, wordLength, m_MemoryBuf);
// Combine the individual bytes into the long int
                                for (int J = 3; J >= 0; J--) {
                                    lValue = lValue << 8;
                                    lValue = lValue + (0xFF & m_MemoryBuf[J]);
                                }
                            } catch (java.lang.ArrayIndexOutOfBoundsException obe) {
                                String strFormat = String.format("TModelConfigBits:ConfigReadWord %X ", lAddress);
                                System.out.println(strFormat);
                            }
                        }
                    }
                }
            }
            // bytesRead is still 0 when neither branch above ran, so on parts without partitions
            // every value comes from this ReadWord call. An invalid address only prints a message,
            // and the value stays 0.
            if (bytesRead != wordLength) // fall back to a full word read
            {
                PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    if (mem.IsValidAddress(lAddress)) {
                        lValue = mem.ReadWord(lAddress);
                        if (DEBUG_RANGES) {
                            String str = String.format("ConfigReadWord:lAddress %X %X", lAddress, lValue);
                            System.out.println(str);
                        }
                    } else {
                        String str = String.format("TModelConfigBits:ConfigReadWord:lAddress %X", lAddress);
                        System.out.println(str);
                    }
                }
            }
        }
        return lValue;
    }

    public String getRegisterPrefix() {
        return m_strRegisterPrefix;
    }

    public boolean isGenerateSourceSupported() {
        // The first call made after the source generator exists asks it for toolchain support and
        // for the prebuilt-image flag, caches both and sets m_bProjectDataInit; later calls return
        // the cached answer. Before the generator exists the result is false and nothing is
        // cached. postConfigBitsInit clears the cache flag, so the next call queries again after a
        // reload. isCellEditable reads m_bPrebuiltProject only after this has run.
        boolean bRet = false;
        if (!m_bProjectDataInit) {
            if (m_ConfigBitsSourceGen instanceof ConfigBitsSourceGen) {
                bRet = m_bGenerateSourceSupported = m_ConfigBitsSourceGen.getCompilerToolchain();
                m_bPrebuiltProject = m_ConfigBitsSourceGen.getisPrebuiltImageConfiguration();
                m_bProjectDataInit = true;
            }
        } else {
            bRet = m_bGenerateSourceSupported;
        }
        return bRet;
    }

    public boolean resetToDefaults() {
        // Clears the whole virtual or physical memory and pushes that to the target only when
        // isEditCommitToTarget allows it. The settings are then reread, the change colors cleared,
        // and the combos reloaded for row 0.
        boolean bRet = false;
        if (m_Memory instanceof MemoryModel) {
            if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                VirtualMemory mem = m_Memory.GetVirtualMemory();
                if (mem instanceof VirtualMemory) {
                    mem.Clear();
                    if (isEditCommitToTarget()) {
                        mem.CommitToTarget();
                    }
                }
            } else {
                PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    mem.Clear();
                    if (isEditCommitToTarget()) {
                        mem.CommitToTarget();
                    }
                }
            }
            // updateSettings refreshes from the target over the config ranges before reading, so
            // the table shows what memory holds after the clear.
            updateSettings();
            clearAllChanges();
            setComboToItem(0);
        }
        return bRet;
    }

    /**
     * bToOutput false asks for the editor; this table has no editor of its own, so the source goes
     * to the output window either way.
     */
    public boolean generateSourceCode(boolean bToOutput) {
        return generateSourceCode();
    }

    //post source to the output window
    public boolean generateSourceCode() {
        boolean bRet = false;
        MPLABLogger.mplog.log(Level.INFO, String.format("TModelConfigBits:generateSourceCode"));
        // The generator may be null after deInit or before the worker task has run, so it is built
        // here from the current data before the source is copied to the output.
        if (!(m_ConfigBitsSourceGen instanceof ConfigBitsSourceGen)) {
            MPLABLogger.mplog.log(Level.INFO, String.format("TModelConfigBits:m_ConfigBitsSourceGen re-new"));
            m_ConfigBitsSourceGen = new ConfigBitsSourceGen(this, m_DataConfigBits);
        }
        if (m_ConfigBitsSourceGen instanceof ConfigBitsSourceGen) {
            MPLABLogger.mplog.log(Level.INFO, String.format("TModelConfigBits:ConfigBitsSourceGen"));
            bRet = m_ConfigBitsSourceGen.copyToOutput();
        }
        return bRet;
    }

    boolean columnValid(long nColumn) {
        // Only the Setting column counts as valid.
        if (nColumn == eColConfigDefines.colSetting.ordinal()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Checks run in this order: a prebuilt project blocks every edit, then missing toolchain
        // support blocks every edit, and each case shows its own status message. After that, the
        // edit type of the row decides which column may be edited.
        if (m_bPrebuiltProject) {
            if (m_StatusBarMessage instanceof StatusBarMessage) {
                m_StatusBarMessage.ShowConfigBitsPreBuiltMessage();
            } else {
                super.getReleaseImageEditingAllowed();
            }
            return false;
        }
        if (!isGenerateSourceSupported()) {
            if (m_StatusBarMessage instanceof StatusBarMessage) {
                m_StatusBarMessage.ShowConfigBitsNoLTMessage();
            } else {
                super.getReleaseImageEditingAllowed();
            }
            return false;
        }
        // Called here for the one-time status message it may show; its result does not decide
        // editability.
        getReleaseImageEditingAllowed();
        boolean bRowValueRange = false;
        boolean bRowNullSettings = false;
        if (m_bALLOW_VALUE_EDIT) {
            bRowValueRange = isRowEditTypeValueRange(row);
            bRowNullSettings = isRowEditTypeNullSettings(row);
        }
        if (col == eColConfigDefines.colSetting.ordinal() ||
                col == eColConfigDefines.colOption.ordinal()) {
            // The count comes from the last setComboToItem call, which row selection keeps on the
            // current row. A field with fewer than two settings has nothing to choose between.
            if (m_nCurrentRowSettingsComboCount < m_nMinSetSizeForCombo) {
                return false;
            }
            // Reloads both combos with this row's settings before the editor opens. Value-range
            // rows are still refused, because their value is typed into the Value column.
            boolean bRet = setComboToItem(row);
            if (bRowValueRange) {
                return false;
            }
            return bRet;
        } else if (m_bALLOW_VALUE_EDIT && col == eColConfigDefines.colValue.ordinal()) {
            if (bRowValueRange) {
                return true;
            }
        }
        return false;
    }

    /**
     // Method  : getViewColumn( eColConfigDefines eCol )
     // view col handles drag changes
     // Purpose : convert enum to viewcol
     *
     * @param eCol
     * @return
     */
    private int getViewColumn(eColConfigDefines eCol) {
        // The table can convert model to view indexes, so the columns are found wherever the user
        // has dragged them.
        int colIndex = eCol.ordinal();
        return m_table.convertColumnIndexToView(colIndex);
    }

    private boolean setColumnEditors() {
        // The Setting and Option editors are looked up by view index, while the renderers use the
        // model ordinal directly. At this point in postConfigBitsInit the columns are still in the
        // order initColumnDataConfigBits added them, and reordering is switched off right after.
        if (m_table instanceof JXTable) {
            TableColumn col;
            int comboColumn;
            comboColumn = getViewColumn(eColConfigDefines.colSetting);
            col = m_table.getColumnModel().getColumn(comboColumn);
            if (m_bUSE_RENDER_AS_EDITOR_COMBO) {
                m_CellSettingEditorRenderCombo = new TCellEditorRendererCombo(this);
                col.setCellEditor(m_CellSettingEditorRenderCombo);
            }
            comboColumn = getViewColumn(eColConfigDefines.colOption);
            col = m_table.getColumnModel().getColumn(comboColumn);
            if (m_bUSE_RENDER_AS_EDITOR_COMBO) {
                m_CellOptionEditorRenderCombo = new TCellEditorRendererCombo(this);
                col.setCellEditor(m_CellOptionEditorRenderCombo);
            }
            // The renderer is the same combo object as the editor, so an open editor and the drawn
            // cell share one list and one selection.
            int colView = eColConfigDefines.colOption.ordinal();
            col = m_table.getColumnModel().getColumn(colView);
            if (col instanceof TableColumn) {
                col.setCellRenderer(m_CellOptionEditorRenderCombo);
            }
            colView = eColConfigDefines.colSetting.ordinal();
            col = m_table.getColumnModel().getColumn(colView);
            if (col instanceof TableColumn) {
                col.setCellRenderer(m_CellSettingEditorRenderCombo);
            }
            // The Value column uses the base renderer and, when value editing is allowed, a hex
            // editor whose text reaches updateCellEditing.
            colView = eColConfigDefines.colValue.ordinal();
            col = m_table.getColumnModel().getColumn(colView);
            if (col instanceof TableColumn) {
                col.setCellRenderer(m_CellRender);
                if (m_bALLOW_VALUE_EDIT) {
                    m_cellEditorHex = new TCellEditorHex(this);
                    col.setCellEditor(m_cellEditorHex);
                }
            }
        }
        return true;
    }

    /**
     // Method  : customRowSelectionEventHandler( of TModelBase )
     // Special handling after handling row event
     // Input   : ListSelectionEvent event
     // Output  : TCellPos - current position
     // Purpose : handle row changed dependent display
     */
    @Override
    public TCellPos customRowSelectionEventHandler(ListSelectionEvent evt) {
        // Loads the combos for the newly selected row, so that the renderer and editor show that
        // row's settings. Row -1 means nothing is selected.
        TCellPos pos = getCurrentPosition();
        if (pos.row != -1) {
            setComboToItem(pos.row);
        }
        return pos;
    }

    /**
     // Method  : setComboToItem(int nRow)
     // Purpose : update combo state based on current row
     *
     * @param nRow
     * @return
     */
    boolean setComboToItem(int nRow) {
        // Returns false when the data is not loaded, when the combos do not exist yet (before
        // setColumnEditors), or when the row is outside both the row count and the row index.
        if (m_DataConfigBits == null) {
            return false;
        }
        if (m_CellSettingEditorRenderCombo != null &&
                m_CellOptionEditorRenderCombo != null) {
            // The row has to lie within both m_nRowCount and the row index, because the two are
            // set separately by postConfigBitsInit and initRowXRef.
            if (nRow < 0 || nRow > (m_nRowCount - 1)) {
                return false;
            }
            int nWord = 0;
            int nField = 0;
            if (m_RowXRefWordField instanceof Vector) {
                if (nRow < 0 || nRow > (m_RowXRefWordField.size() - 1)) {
                    return false;
                }
                RowXRefWordField rowItem = m_RowXRefWordField.get(nRow);
                nWord = rowItem.m_nWord;
                nField = rowItem.m_nField;
            }
            if (nWord > m_DataConfigBits.m_Words.size()) {
                return false;
            }
            m_nCurrentRow = nRow;
            m_CellSettingEditorRenderCombo.clearCombo();
            m_CellOptionEditorRenderCombo.clearCombo();
            int CurrentSelection = 0;
            boolean bFound = false;
            ConfigWord cfgWord = m_DataConfigBits.m_Words.get(nWord);
            ConfigField cfgField = cfgWord.m_Field.get(nField);
            m_nCurrentRowSettingsComboCount = cfgField.m_Set.size();
            if (m_nCurrentRowSettingsComboCount <= 0) {
                return false;
            }
            ConfigSetting cfgSetting;
            int J;
            // Both combos receive one entry per setting in the same order, so index J in either
            // combo is the same ConfigSetting; updateCellEditing relies on this. The selection is
            // the first setting whose description equals the field's CurrentSettingDesc, or
            // setting 0 when the field has none. For settings "ON" and "OFF" with current "OFF",
            // index 1 is selected. If nothing matches, the selection stays at 0.
            for (J = 0; J < m_nCurrentRowSettingsComboCount; J++) {
                cfgSetting = cfgField.m_Set.get(J);
                String setDesc = cfgSetting.SettingDesc;
                m_CellSettingEditorRenderCombo.addComboString(setDesc);
                String setOption = cfgSetting.OptionName;
                m_CellOptionEditorRenderCombo.addComboString(setOption);
                if (!bFound && cfgField.CurrentSettingDesc == null) {
                    bFound = true;
                    CurrentSelection = J;
                } else if (!bFound && 0 == cfgSetting.SettingDesc.compareTo(cfgField.CurrentSettingDesc)) {
                    bFound = true;
                    CurrentSelection = J;
                }
            }
            m_CellSettingEditorRenderCombo.setComboSelectedIndex(CurrentSelection);
            m_CellOptionEditorRenderCombo.setComboSelectedIndex(CurrentSelection);
            // A value-range field moves the current position to the Value column of the row, where
            // that field is edited.
            if (m_bALLOW_VALUE_EDIT && cfgField.bValueRange) {
                int colValue = eColConfigDefines.colValue.ordinal();
                TCellPos pos = new TCellPos(m_nCurrentRow, colValue);
                setCurrentPosition(pos);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     // Method  : updateCellEditing( String sValue, int nEditRow, int nEditCol )
     // Purpose : handle combo box and value editing
     *
     * @param sValue
     * @param nEditRow
     * @param nEditCol
     * @return
     */
    @Override
    public String updateCellEditing(String sValue, int nEditRow, int nEditCol) {
        // Returns the text the edited cell should show. A combo edit takes the index of the chosen
        // setting and merges that setting's bits into the word read from memory. A Value edit
        // parses hex and writes the parsed number as the whole word. In both cases the result is
        // written to memory, committed when allowed, and the word's Value cell is refreshed.
        String retString = sValue;
        int index = 0;
        long lAddress = 0;
        long configValue = 0;
        boolean bSettingComboEdited = true; //alternate value option update
        boolean bValueFieldEdited = false;
        // nEditCol is a view index; converting it to the model index keeps the column tests
        // correct after columns are dragged.
        int nEditColModel = m_table.convertColumnIndexToModel(nEditCol);
        if (nEditColModel == eColConfigDefines.colSetting.ordinal()) {
            index = m_CellSettingEditorRenderCombo.getComboSelectedIndex();
        } else if (nEditColModel == eColConfigDefines.colOption.ordinal()) {
            index = m_CellOptionEditorRenderCombo.getComboSelectedIndex();
            bSettingComboEdited = false;
        } else if (m_bALLOW_VALUE_EDIT && nEditColModel == eColConfigDefines.colValue.ordinal()) {
//config word values are hex
            int start = 0;
            int len = sValue.length();
            // Keeps only the last wordSize*2 hex digits. For example, with a 2-byte word, "12ABCD"
            // becomes "ABCD". A parse failure keeps the cell's text and writes no memory.
            int hexDisplayLen = getWordSize() * 2;
            if (len >= hexDisplayLen) {
                start = len - hexDisplayLen;
            }
            String maskedValue = sValue.substring(start, len);
            try {
                configValue = Long.parseLong(maskedValue, 16);
            } catch (NumberFormatException nx) {
                System.out.println(nx.getMessage());
                TCellData tcd = getCellData(nEditRow, nEditColModel);
                return (tcd instanceof TCellData) ? tcd.GetText() : retString;
            }
            bValueFieldEdited = true;
        }
        int nWord = 0;
        int nField = 0;
        if (m_RowXRefWordField instanceof Vector) {
            if (nEditRow < 0 || nEditRow > (m_RowXRefWordField.size() - 1)) {
                return retString;
            }
            RowXRefWordField rowItem = m_RowXRefWordField.get(nEditRow);
            nWord = rowItem.m_nWord;
            nField = rowItem.m_nField;
            // An out-of-range word or row returns the text unchanged and writes nothing.
            if (nWord >= m_DataConfigBits.m_Words.size()) {
                return retString;
            }
        }
        ConfigWord cfgWord;
        ConfigField cfgField = null;
        ConfigSetting cfgSetting = null;
        // A setting index that does not exist in the field, for example when the combo is empty,
        // ends the edit here with the text unchanged. For Value edits the index is 0, so the
        // field's first setting supplies MinValue and MaxValue and receives the value.
        try {
            cfgWord = m_DataConfigBits.m_Words.get(nWord);
            if (cfgWord instanceof ConfigWord) {
                cfgField = cfgWord.m_Field.get(nField);
                cfgSetting = cfgField.m_Set.get(index);
                lAddress = cfgWord.address;
            }
        } catch (IndexOutOfBoundsException ex) {
            return retString;
        }
        // When SettingReqd is 0, the field mask serves as the required mask, so every bit of the
        // field is written.
        if (!bValueFieldEdited) {
            long configFieldMask = cfgField.mask;
            long configFieldRequiredMask = cfgSetting.SettingReqd; //Required Setting Mask
            long cfgSettingValue = cfgSetting.SettingValue;
// start from the current word value, change only the bits of this field
            configValue = ConfigReadWord(cfgWord.address);
            long oldConfigValue = configValue;
            if (configFieldRequiredMask == 0) {
                configFieldRequiredMask = configFieldMask;
            }
            if (DEBUG) {
                System.out.println("updateCellEditing - mask " + configFieldMask + " reqd " + configFieldRequiredMask + " setting " + cfgSettingValue);
            }
            long temp;
            // Walks bit y upward from 0, shifting the masks and the setting value right in step,
            // and copies the setting's bit into the word wherever both masks have a 1. Example:
            // field mask 0x0C, required mask 0, setting 0x08 and word 0xFF give required mask
            // 0x0C; bit 2 is cleared and bit 3 is set, so the result is 0xFB. The loop ends early
            // once all three shifted values reach 0.
            for (int y = 0; y < (m_WordSize * 8L); y++) {
                if ((configFieldMask & 0x1L) == 0x1L && (configFieldRequiredMask & 0x1L) == 0x1L) {
                    if ((cfgSettingValue & 0x1L) == 0x1L) { // bit set
                        temp = ((long) Math.pow(2, y));
                        configValue |= temp;
                    } else { //clear bit
                        temp = ((long) Math.pow(2, y));
                        temp = (temp ^ 0xFFFFFFFFFFFFFFFFl);
                        configValue &= temp;
                    }
                }
                configFieldMask = configFieldMask >> 1;
                cfgSettingValue = cfgSettingValue >> 1;
                configFieldRequiredMask = configFieldRequiredMask >> 1;
                if (cfgSettingValue == 0 && configFieldMask == 0 && configFieldRequiredMask == 0) {
                    break;
                }
            }
            // Descriptions, combo selections and change colors are updated only when the word
            // really changed; the word is written to memory in either case.
            if (oldConfigValue != configValue) {
// value changed, refresh display of certain columns
                cfgField.CurrentSettingDesc = cfgSetting.SettingDesc;
                cfgField.CurrentOptionName = cfgSetting.OptionName;
                if (bSettingComboEdited && index < m_CellOptionEditorRenderCombo.getComboItemCount()) {
                    m_CellOptionEditorRenderCombo.setComboSelectedIndex(index);
                    m_CellSettingEditorRenderCombo.setComboSelectedIndex(index);
                } else if (!bSettingComboEdited && index < m_CellSettingEditorRenderCombo.getComboItemCount()) {
                    m_CellSettingEditorRenderCombo.setComboSelectedIndex(index);
                    m_CellOptionEditorRenderCombo.setComboSelectedIndex(index);
                }
                int column = eColConfigDefines.colOption.ordinal();
                TCellData tcd = getCellData(nEditRow, column);
                if (tcd instanceof TCellData) {
                    tcd.setText(cfgSetting.OptionName);
                    tcd.setCellColorChanged();
                }
                column = eColConfigDefines.colSetting.ordinal();
                tcd = getCellData(nEditRow, column);
                // Keeps the Setting cell on the setting's description, as the Option cell above is
                // kept on the option name.
                tcd.setText(cfgSetting.SettingDesc);
                if (tcd instanceof TCellData) {
                    tcd.setCellColorChanged();
                }
            }
        } else { // value edit: out of range input is replaced by the maximum
            // Builds a format of two hex digits per byte, for example "%08X" for a 4-byte word, so
            // 0x1F is shown as "0000001F".
            String strFormat = String.format("%c0%dX", '%', m_WordSize << 1);
            // An out-of-range value sets the setting to MaxValue and returns the formatted maximum
            // before any memory write, so memory keeps its old word.
            if (configValue < cfgSetting.MinValue ||
                    configValue > cfgSetting.MaxValue) {
                cfgSetting.SettingValue = cfgSetting.MaxValue;
                retString = String.format(strFormat, cfgSetting.SettingValue);
                return retString;
            } else {
                cfgSetting.SettingValue = configValue;
                retString = String.format(strFormat, cfgSetting.SettingValue);
            }
        }
        // The change color goes on the Value cell of the word's first row, which is where that
        // word's value is shown.
        TCellPos pos = getPosFromAddress(lAddress);
        int column = eColConfigDefines.colValue.ordinal();
        TCellData tcd = getCellData(pos.row, column);
        if (tcd instanceof TCellData) {
            tcd.setCellColorChanged(); // all config values are modified in the process
        }
        // An invalid address skips the write silently. Commit happens only when a debug image is
        // loaded or release-image edits are allowed.
        if (m_Memory instanceof MemoryModel) {
            if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                VirtualMemory mem = m_Memory.GetVirtualMemory();
                if (mem instanceof VirtualMemory && mem.IsValidAddress(lAddress)) {
                    mem.WriteWord(lAddress, configValue);
                    if (isEditCommitToTarget()) {
                        mem.CommitToTarget();
                    }
                }
            } else {
                PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory && mem.IsValidAddress(lAddress)) {
                    mem.WriteWord(lAddress, configValue);
                    if (isEditCommitToTarget()) {
                        mem.CommitToTarget();
                    }
                }
            }
        }
        // Rereads the word just written so the Value cell shows what memory now holds.
        updateValueColumn(lAddress, nEditRow);
        super.fireTableRowsUpdated(nEditRow, nEditRow);
        m_table.repaint(1);
        return retString;
    }

    /**
     // Method  : getReleaseImageEditingAllowed()
     // Purpose : Override to allow release image, and one status message
     *
     * @return
     */
    @Override
    public boolean getReleaseImageEditingAllowed() {
        // Release-image edits are always allowed. Otherwise the status message appears once for
        // the life of the model (m_bSingleShow), and the result is the cached m_bDebugImageLoaded,
        // which isEditCommitToTarget refreshes from the Loader.
        if (m_bReleaseImageAllowEdits) {
            return true;
        }
        if (!m_bDebugImageLoaded && !m_bSingleShow) {
            m_bSingleShow = true;
            if (m_StatusBarMessage instanceof StatusBarMessage) {
                m_StatusBarMessage.ShowConfigBitsMessage();
            }
        }
        return m_bDebugImageLoaded;
    }

    //------------------------------------------
    // schedule the work thread on the event queue
    //------------------------------------------
    private boolean startConfigBitsInit() {
        // Posting to the event queue means the load begins only after the constructor has
        // returned.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                dispatchConfigDataWorkerThread();
            }
        });
        return true;
    }

    /**
     // Method  : dispatchConfigDataWorkerThread()
     // loads the config data on a worker thread, then finishes table setup on the event queue
     */
    private void dispatchConfigDataWorkerThread() {
        // The data is built off the event queue and under the lock, while postConfigBitsInit and
        // the cache refresh run back on the event queue, because they change the table and its
        // columns. The filter and prefix are set before the words are read.
        final TModelConfigBits inst = this;
        final Object TaskLock = DispatchCreateNodeTask;
        if (rpCreateConfigDataThread == null) {
            // Created once with a throughput of 10. Each task is posted with no delay at priority
            // 1.
            rpCreateConfigDataThread = new RequestProcessor("dispatchConfigDataWorkerThread", 10);
        }
        rpCreateConfigDataThread.post(
                new Runnable() {

                    @Override
                    public void run() {
                        synchronized (TaskLock) {
                            m_DataConfigBits = new ConfigBitsData(m_Session);
                            m_DataConfigBits.setRegisterFilter(m_RegisterFilter);
                            m_DataConfigBits.initConfigWordsXML(m_strRegisterPrefix);
                            m_ConfigBitsSourceGen = new ConfigBitsSourceGen(inst, m_DataConfigBits);
                            initRowXRef();
                        }
                        // Runs only after the locked block has finished, so postConfigBitsInit
                        // sees the new data and a complete row index.
                        EventQueue.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                postConfigBitsInit();
                                refreshTableClearCache(); //forces load of values from memory and updates table
                            }
                        });
                    }
                }, 0, 1);
    }

    /**
     // Method  : postConfigBitsInit()
     *
     * @return
     */
    boolean postConfigBitsInit() {
        // Starts with one row and no current row. If the data is missing it returns false and
        // leaves it at that.
        m_nRowCount = 1;
        m_nCurrentRow = -1;
        if (!(m_DataConfigBits instanceof ConfigBitsData)) {
            return false;
        }
        m_nRowCount = m_DataConfigBits.getRowFieldCount();
        m_cacheFirstRow = 0;
        m_cacheLastRow = m_nRowCount - 1;
        createFullCache(m_nRowCount); //reset the cache
        // The ranges have to exist before updateSettings, because updateSettings refreshes memory
        // from the target over them before reading the words.
        initMemoryRanges(); //range calcs for memory interface
        updateSettings(); //loads cache
        m_bGenerateSourceSupported = false;
        m_bPrebuiltProject = false;
        m_bProjectDataInit = false;
        m_bEnableColorChange = true;
        setTableModel();
        if (m_table instanceof JXTable) {
            adjustColumns();
            m_defaultRowHeight = m_table.getRowHeight();
            m_defaultRowMargin = m_table.getRowMargin();
            // The editors and renderers must exist before setComboToItem(0); without them it
            // returns false and the combos stay empty.
            setColumnEditors();
            m_table.setShowGrid(true, false);
            m_table.setSortable(false);
            addListenerListSelection(); //for event callbacks
            setComboToItem(0); //init indicies to first row at startup
            m_table.setColumnControlVisible(false); // hide column control
            setReorderingAllowed(false);
            m_bInitialized = true;
        }
        return true;
    }

    //---------------------------------------------
    // Method  : initColumnDataConfigBits()
    // table setup, widths, headers
    // Input   : none
    // Output  : true
    //---------------------------------------------
    private boolean initColumnDataConfigBits() {
        // Creates the seven columns in enum order with localized headers that fall back to
        // English. Widths: Address 14, Value max(4, 1 + 2 * word size), for example 9 for a 4-byte
        // word, and 10 for the rest. The loop counter is the model index, so the header array must
        // follow the enum order.
        final int m_nColumns = eColConfigDefines.colLastConfig.ordinal();
        String[] text = new String[m_nColumns];
        text[0] = BundleMessages.getBundleMessage("Column_Header_Address", "Address");
        text[1] = BundleMessages.getBundleMessage("Column_Header_Name", "Name");
        text[2] = BundleMessages.getBundleMessage("Column_Header_Value", "Value");
        text[3] = BundleMessages.getBundleMessage("Column_Header_Field", "Field");
        text[4] = BundleMessages.getBundleMessage("Column_Header_Option", "Option");
        text[5] = BundleMessages.getBundleMessage("Column_Header_Category", "Category");
        text[6] = BundleMessages.getBundleMessage("Column_Header_Setting", "Setting");
        final String[] colHeaders = {text[0], text[1], text[2],
            text[3], text[4], text[5], text[6]};
        clearAllColumns(); //remove old columns if used on an earlier construction
        int nCol = 0;
        for (String s : colHeaders) {
            TableColumnExt col = new TableColumnExt();
            col.setResizable(true);
            col.setHeaderValue(s);
            if (nCol == eColConfigDefines.colAddress.ordinal()) {
                col.setWidth(14);
            } else if (nCol == eColConfigDefines.colValue.ordinal()) {
                col.setWidth(Math.max(4, 1 + (getWordSize() * 2))); //+1 allow indent
            } else {
                col.setWidth(10);
            }
            addColumn(nCol, col);
            nCol++;
        }
        return true;
    }

    /*
     * * Method  : initRowXRef()
     // Define table rows from config Word / field data 
     // 
     * @return
     */
    boolean initRowXRef() {
        // Gives each field of each word one row, in word order; words with no fields add no row.
        // For example, words with 3 and 2 fields give rows 0 to 2 with word row 0 and rows 3 to 4
        // with word row 3. This runs on the worker task under the lock.
        if (m_RowXRefWordField != null) {
            m_RowXRefWordField.clear();
        }
        m_RowXRefWordField = new Vector<RowXRefWordField>();
        int nRow = 0;
        int nWordRow = 0;
        ConfigWord cfgWord;
        int wordCount = m_DataConfigBits.m_Words.size();
        for (int nWord = 0; nWord < wordCount; nWord++) {
            cfgWord = m_DataConfigBits.m_Words.get(nWord);
            nWordRow = nRow;
            int fieldCount = cfgWord.m_Field.size();
            for (int nField = 0; nField < fieldCount; nField++) {
                RowXRefWordField rowXRef = new RowXRefWordField();
                rowXRef.m_nWord = nWord;
                rowXRef.m_nField = nField;
                rowXRef.m_nWordRow = nWordRow;
                // On the virtual path the word's own address is replaced by the virtual one, so
                // later reads, writes and address lookups all use it.
                if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                    long lAddress = cfgWord.address;
                    long lVirtual = getVirtualAddress(lAddress); //addresses are physical in image file
                    if (lVirtual != lAddress) {
                        cfgWord.address = lVirtual;
                    }
                }
                rowXRef.m_lAddress = cfgWord.address;
                m_RowXRefWordField.add(rowXRef);
                nRow++;
            }
        }
        return true;
    }

    /*
     * * Method  : initMemoryRanges()
     * Define memory ranges for the memory interface 
     * 
     * @return
     */
    boolean initMemoryRanges() {
        // Adds one range of the memory word size at each config word's address and lets the range
        // table produce the canonical ranges. Partitioned words also get the full word size here.
        boolean bRet = false;
        int lWordSize = getWordSize();
        int lWordIncrement = getWordIncrement();
        if (m_ConfigCalcMRT instanceof MemoryRangeTable) {
            m_ConfigCalcMRT.Clear();
            m_ConfigCalcMRT = null;
        }
        m_ConfigCalcMRT = new MemoryRangeTable(lWordSize, lWordIncrement);
        if (m_ConfigCalcMRT instanceof MemoryRangeTable) {
            for (int iWord = 0; iWord < m_DataConfigBits.m_Words.size(); iWord++) {
                ConfigWord cfgWord = m_DataConfigBits.m_Words.get(iWord);
                if (cfgWord instanceof ConfigWord) {
                    long lAddress = cfgWord.address;
                    m_ConfigCalcMRT.Add(lAddress, lWordSize);
                    if (DEBUG_RANGES) {
                        String dbgStr = String.format("TModelConfigBits:initMemoryRanges %8X %d %s", lAddress, lWordSize, cfgWord.ConfigWordName);
                        System.out.println(dbgStr);
                    }
                }
            }
            if (!m_ConfigCalcMRT.IsEmpty()) {
// Return a collection of canonical memory ranges.
                m_cConfigRanges = m_ConfigCalcMRT.GetCanonicalMemoryRanges();
            }
        }
        return bRet;
    }

    /**
     * Method : refreshTargetFromRanges() Refresh through virtual or physical
     * interface using the Config Ranges
     * Return : true on completion
     *
     * @return
     */
    protected boolean refreshTargetFromRanges() {
        // The flag is set for the duration of the refresh and cleared at the end.
        m_bSkipEditUpdate = true; //refresh must assure reads do not update cache
        if (m_Memory instanceof MemoryModel &&
                m_cConfigRanges instanceof Collection && !m_cConfigRanges.isEmpty()) {
            // The target refresh receives its own copies of the ranges rather than the stored
            // MemoryRange objects.
            LinkedList<MemoryRange> tempConfigRanges = new LinkedList<MemoryRange>();
            Iterator it = m_cConfigRanges.iterator();
            while (it.hasNext()) {
                MemoryRange s1 = (MemoryRange) it.next();
                tempConfigRanges.add(new MemoryRange(s1));
                if (DEBUG_RANGES) {
                    String dbgStr = String.format("DCR Range %X %d", s1.Address(), s1.Size());
                    System.out.println(dbgStr);
                }
            }
            if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                VirtualMemory mem = m_Memory.GetVirtualMemory();
                if (mem instanceof VirtualMemory) {
                    mem.RefreshFromTarget(tempConfigRanges);
                }
            } else {
                PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    mem.RefreshFromTarget(tempConfigRanges);
                }
            }
        } else {
            // Without config ranges the refresh falls back to the model's whole address span
            // through the primary MCHPMemory, as long as the start is valid and the size is
            // positive.
            long lAddress = getAddressBegin();
            long lSize = getMemorySize();
            if (!isAddressValidRange(lAddress) || lSize <= 0) {
                return false;
            }
            if (m_MCHPDevice instanceof MCHPDevice) {
                MCHPMemory memory = m_MCHPDevice.getPrimaryMCHPMemory();
                if (memory instanceof MCHPMemory) {
                    memory.refreshTargetAddresses(lAddress, lSize);
                }
            }
        }
        m_bSkipEditUpdate = false;
        return true;
    }

    /**
     * Method : updateSettings() Refresh the current settings and display from memory
     *
     * @return
     */
    boolean updateSettings() {
        // First refreshes memory from the target, then makes two passes. The first pass reads each
        // word and picks each field's current setting. The second formats every row in initRowXRef
        // order and writes the word's value text, after which all rows are reported updated.
        if (!(m_DataConfigBits instanceof ConfigBitsData)) {
            return false;
        }
        refreshTargetFromRanges();
        ConfigWord cfgWord = new ConfigWord();
        long configValue = 0;
        int iWord; //non row index
        for (iWord = 0; iWord < m_DataConfigBits.m_Words.size(); iWord++) {
            cfgWord = m_DataConfigBits.m_Words.get(iWord);
            if (cfgWord instanceof ConfigWord) {
                configValue = ConfigReadWord(cfgWord.address);
                for (ConfigField cfgField : cfgWord.m_Field) {
                    boolean bFound = false;
                    for (ConfigSetting cfgSetting : cfgField.m_Set) {
                        // Each setting is tested with its own required mask, or with the field
                        // mask when that is 0. Example: field mask 0x03, settings 0x00, 0x01 and
                        // 0x03, and word 0xF1 give 0xF1 & 0x03 = 0x01, which matches the second
                        // setting.
                        long requiredMask = cfgSetting.SettingReqd; //Required Setting Mask
                        if (requiredMask == 0) {
                            requiredMask = cfgField.mask;
                        }
                        long lCurrentValue = configValue & requiredMask;
                        // A value-range field stores the masked value in its first setting and
                        // does not look at the descriptions.
                        if (cfgField.bValueRange) {
                            cfgSetting.SettingValue = lCurrentValue;
                            bFound = true;
                            break;
                        } else if (lCurrentValue == cfgSetting.SettingValue) {
                            cfgField.CurrentSettingDesc = cfgSetting.SettingDesc;
                            cfgField.CurrentOptionName = cfgSetting.OptionName;
                            bFound = true;
                            break;
                        }
                    }
                    // When no setting matches the word, the first setting is shown; a field with
                    // no settings keeps its previous description.
                    if (!bFound && cfgField.m_Set.size() > 0) {
                        ConfigSetting cfgSetting = cfgField.m_Set.get(0);
                        cfgField.CurrentSettingDesc = cfgSetting.SettingDesc;
                        cfgField.CurrentOptionName = cfgSetting.OptionName;
                    }
                }
            }
        }
        // The row counter has to advance exactly as in initRowXRef, so that nRow, nWord and nField
        // point to the same field.
        int wordCount = m_DataConfigBits.m_Words.size();
        int nRow = 0; 
        for (int nWord = 0; nWord < wordCount; nWord++) {
            cfgWord = m_DataConfigBits.m_Words.get(nWord);
            int fieldCount = cfgWord.m_Field.size();
            for (int nField = 0; nField < fieldCount; nField++) {
                formatRow(nRow, nWord, nField);
                updateValueColumn(cfgWord.address, nRow);
                nRow++;
            }
        }
        super.fireTableRowsUpdated(0, m_nRowCount - 1);
        if (m_table instanceof JXTable) {
            m_table.repaint(1);
        }
        return true;
    }

    /**
     * Method : updateValueColumn(long lAddress, int nRow)
     *
     * @return
     */
    long updateValueColumn(long lAddress, int nRow) {
        // Reads the word and writes it as hex into the Value cell of the word's first row, which
        // is found by address. The format has two digits per byte: for example, a 4-byte word
        // 0xFFF7 gives "0000FFF7".
        long configValue = ConfigReadWord(lAddress);
        long ValueFormatLength = m_WordSize;
        if (m_bUSE_DUAL_PART_WORDSIZE &&
                m_DataConfigBits instanceof ConfigBitsData &&
                m_DataConfigBits.hasPartitions()) {
            ConfigWord cfgWord = m_DataConfigBits.getMappdConfigWord(lAddress);
            if (cfgWord instanceof ConfigWord) {
                ValueFormatLength = 3; //partitioned words are shown with 3 bytes
            }
        }
        // ValueFormatLength << 1 turns bytes into hex digits: 3 bytes give "%06X".
        String szFormat = String.format("%c0%dX", '%', ValueFormatLength << 1);
        String sValue = "";
        sValue = String.format(szFormat, configValue);
        TCellPos pos = getPosFromAddress(lAddress);
        TCellData tcd = getCellData(pos.row, eColConfigDefines.colValue.ordinal());
        if (!(tcd instanceof TCellData)) {
            tcd = new TCellData();
        }
        tcd.setText(sValue);
        tcd.setValue(configValue);
        return configValue;
    }

    /**
     * Method : isEditCommitToTarget() Can a valid/memory address be written
     * Return : true if releaseImageAllowEdits or debug image is loaded
     *
     * @return
     */
    private boolean isEditCommitToTarget() {
        // Asks the session's Loader whether a debug image is loaded and caches the answer for
        // getReleaseImageEditingAllowed. Without a Loader, the previously cached value is used.
        if (m_bReleaseImageAllowEdits) {
            return true;
        }
        if (m_Session instanceof Assembly) {
            Loader loader = m_Session.getLookup().lookup(Loader.class);
            if (loader instanceof Loader) {
                m_bDebugImageLoaded = loader.IsDebug();
            }
        }
        return m_bDebugImageLoaded;
    }

    /**
     * Method : stopEditing
     * Stops combo editing and moves the current position
     */
    public void stopEditing() {
        // Stopping both combos commits any open choice through the table before data is reread.
        if (m_bUSE_RENDER_AS_EDITOR_COMBO) {
            if (m_CellSettingEditorRenderCombo instanceof TCellEditorRendererCombo) {
// Tell the cell editor to stop editing and accept the current value.
                m_CellSettingEditorRenderCombo.stopCellEditing();
            }
            if (m_CellOptionEditorRenderCombo instanceof TCellEditorRendererCombo) {
                m_CellOptionEditorRenderCombo.stopCellEditing();
            }
        }
        // With 10 rows, row 3 moves to 4 and row 8 moves up to 7. A table with a single row keeps
        // row 0 and moves to the Category column. Moving the position off the edited cell ends any
        // further edit there.
        TCellPos pos = getCurrentPosition();
        if (pos.row < m_nRowCount - 2)
        {
            pos.row++;
        } // move cursor down
        else if (pos.row >= 1) {
            pos.row--;
        } else {
            pos.col = eColConfigDefines.colCategory.ordinal();
        }
        setCurrentPosition(pos);
    }

    /**
     * Method : updateFromObserverLoader()
     *
     * @return
     */
    @Override
    public boolean updateFromObserverLoader() {
        // Run after a new image is loaded: change colors are cleared, editing is stopped, all
        // settings are reread, and the cursor and combos return to row 0.
        clearAllChanges();
        stopEditing();
        // Only on the virtual path are the row addresses and ranges rebuilt, so that they carry
        // virtual addresses again.
        if (m_bUSE_VIRTUAL_MEMORY && getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
            initRowXRef(); // force vm addresses on rows
            initMemoryRanges(); //force vm addresses on ranges
        }
        updateSettings();
        // The cursor goes back to the first row with the combos: stopEditing moved it a row down,
        // where the combos drawn on the current row showed the first row's settings.
        setCurrentPosition(new TCellPos(0, 0));
        setComboToItem(0); //init indicies to first row
        return true;
    }

    /**
     * Method : updateFromObserverMemoryChanged()
     *
     * @return
     */
    @Override
    public boolean updateFromObserverMemoryChanged(long startAddress, long size) {
        // Rereads every word whatever range changed.
        updateSettings();
        return true;
    }
    
//*****************************************************************
///Method  : refreshTableClearColors.  
// Method which clears all color changes, and then rereads the settings
//*****************************************************************
    @Override
    public void refreshTableClearColors() {
        // Like the loader path, but the cursor stays where stopEditing left it.
        clearAllChanges();
        stopEditing();
        updateSettings();
    }
                

    /**************************************************************
     **  Method  : updateRows 
     *  
     **************************************************************/
    @Override
    boolean updateRows(int iFrom, int iTo, boolean bCompare) {
        // Rows here are filled by formatRow from updateSettings rather than through this hook.
        return true;
    }

    /**************************************************************
     **  Method  : formatRow 
     **  fill the cells of one row from its config word and field
     **************************************************************/
    boolean formatRow(int nRow, int nWord, int nField) {
        long rowAddress = 0;
        // Only the first field row of a word shows the address and word name; every row still
        // stores the address as its value.
        boolean bAddressLine = (nField == 0);
        ConfigWord cfgWord = new ConfigWord();
        ConfigField field = new ConfigField();
        try {
            cfgWord = m_DataConfigBits.m_Words.get(nWord);
            field = cfgWord.m_Field.get(nField);
            rowAddress = cfgWord.address;
        } catch (ArrayIndexOutOfBoundsException aex) {
            System.out.println("formatRow - nWord - nField." + nWord + " " + nField);
            Exceptions.printStackTrace(aex);
        }
        int LastColumn = getColumnCount();
        for (int nCol = 0; nCol < LastColumn; nCol++) { // for all columns
            TCellData tcd = getCellData(nRow, nCol);
            if (!(tcd instanceof TCellData)) {
                tcd = new TCellData();
            }
            String cellText = "";
            if (nCol == eColConfigDefines.colAddress.ordinal()) {
                tcd.setValue(rowAddress);
                if (bAddressLine) {
                    cellText = formatAddress(rowAddress);
                }
            } else if (nCol == eColConfigDefines.colName.ordinal()) {
                if (bAddressLine) {
                    cellText = cfgWord.ConfigWordName;
                }
            } else if (nCol == eColConfigDefines.colField.ordinal()) {
                cellText = field.FieldName;
            } else if (nCol == eColConfigDefines.colOption.ordinal()) {
                if (field.CurrentOptionName != null) {
                    cellText = field.CurrentOptionName + m_strOptionPadding;
                }
            } else if (nCol == eColConfigDefines.colCategory.ordinal()) {
                cellText = field.FieldCategory;
            } else if (nCol == eColConfigDefines.colSetting.ordinal()) {
                cellText = field.CurrentSettingDesc;
            } else if (nCol == eColConfigDefines.colValue.ordinal()) {
                // The Value text is kept as it stands, because updateValueColumn fills that cell
                // separately.
                cellText = tcd.GetText();
            }
            // A null text leaves the cell's previous text, for example for a field with no current
            // setting description.
            if (cellText != null) {
                tcd.setText(cellText);
            } else if (DEBUG) {
                System.out.println("ConfigBits:formatRow - cellText null. Row " + nRow + " Word " + nWord + " Field " + nField);
            }
        }
        return true;
    }

    /*
     // Method  : adjustRowHeight()
     // sets each row's height to fit the wrapped category and setting text
     *
     * @return
     */
    boolean adjustRowHeight() {
        // For each row, measures the model columns from Category to Setting with their current
        // renderers and view widths, and sets the row height to the tallest result, never below
        // the default height. This relies on Setting following Category in the enum.
        if (m_table instanceof JXTable) {
            int colCategory = eColConfigDefines.colCategory.ordinal();
            int colSetting = eColConfigDefines.colSetting.ordinal();
            int colView = colCategory;
            TableColumnModel columnModel = m_table.getColumnModel();
            for (int row = 0; row < m_nRowCount; row++) {
                int height_wanted = m_defaultRowHeight;
                for (int col = colCategory; col <= colSetting; col++) {
                    if (USE_COMBO_SELECTION_MULTI_LINE_WRAP || col != colSetting) {
                        try {
                            colView = m_table.convertColumnIndexToView(col); // used for dragability
                        } catch (java.lang.ArrayIndexOutOfBoundsException aex) {
                            System.out.println("adjustRowHeight - ArrayIndexOutOfBoundsException.");
                            continue;
                        }
                        TCellData tcd = getCellData(row, col);
                        String text = tcd.GetText();
                        TableCellRenderer cr = m_table.getCellRenderer(row, colView);
                        Component cp = cr.getTableCellRendererComponent(
                                m_table, text, false, false, row, colView);
                        // Giving the component the column's width before asking for its preferred
                        // height lets a wrapping renderer count its lines at that width.
                        cp.setSize(columnModel.getColumn(colView).getWidth(), 100000);
                        int rowHeight = (int) cp.getPreferredSize().getHeight();
                        height_wanted = Math.max(rowHeight, height_wanted);
                    }
                }
                m_table.setRowHeight(row, height_wanted);
            }
        }
        return true;
    }
    /**
     * Set while a column margin is changing and cleared when the mouse is released on the header,
     * which then adjusts the heights once more.
     */
    public boolean m_bDraggingMargin = false;
    boolean m_bMultiLine = false;

    public boolean getMultiLineEnabled() {
        return m_bMultiLine;
    }

    public boolean setMultiLineEnabled(boolean bEnable) {
        // Enabling installs the wrapping renderer and the resize listeners. Disabling puts the
        // base renderer back on Category and restores one uniform row height. Both then pack the
        // column widths, and the method returns the new mode.
        if (bEnable) {
            initMultiLineRows(); // cell renderer multi-line
            m_table.packAll(); // pack column widths, like double clicking on headers
        } else { // reset to settings for single line
            int colCategory = eColConfigDefines.colCategory.ordinal();
            int colView = m_table.convertColumnIndexToView(colCategory);
            TableColumn col = m_table.getColumnModel().getColumn(colView);
            col.setCellRenderer(m_CellRender);
            m_table.setRowHeight(m_defaultRowHeight);
            m_bMultiLine = false;
            m_table.packAll(); // pack column widths, like double clicking on headers
        }
        return m_bMultiLine;
    }

    boolean initMultiLineRows() {
        // Turns on multi-line mode: the Category column, and the Setting column when wrapping is
        // enabled, get a wrapping renderer. Row heights are recalculated while columns are being
        // resized and once more when the mouse is released on the header.
        MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (m_bDraggingMargin) {
                    if (m_table instanceof JXTable) {
                        m_bDraggingMargin = false;
                        if (m_bMultiLine) {
                            adjustRowHeight();
                        }
                    }
                }

            }
        };
        m_bMultiLine = true;
        m_CellMultiLineRender = new TCellMultiLineRenderer();
        // JXTable of swingx 1.6 always allows per-row heights (setRowHeightEnabled is gone)
        int colCategory = eColConfigDefines.colCategory.ordinal();
        int colView = m_table.convertColumnIndexToView(colCategory);
        TableColumn col = m_table.getColumnModel().getColumn(colView);
        col.setCellRenderer(m_CellMultiLineRender);
        // Replaces the combo renderer that setColumnEditors put on the Setting column.
        if (USE_COMBO_SELECTION_MULTI_LINE_WRAP) {
            int colCombo = eColConfigDefines.colSetting.ordinal();
            colView = m_table.convertColumnIndexToView(colCombo);
            col = m_table.getColumnModel().getColumn(colView);
            col.setCellRenderer(m_CellMultiLineRender);
        }
        JTableHeader header = m_table.getTableHeader();
        if (header instanceof JTableHeader) {
            header.addMouseListener(ma);
        }
        // The cast requires the table's column model to be a DefaultTableColumnModel; otherwise it
        // throws a ClassCastException. Margin changes are reported while the user drags a column
        // edge, so the heights follow the new widths.
        DefaultTableColumnModel columnModel = (DefaultTableColumnModel) m_table.getColumnModel();
        columnModel.addColumnModelListener(new TableColumnModelListener() {
            // we are only interested in "margin changed", the other methods are required though
            @Override
            public void columnAdded(TableColumnModelEvent e) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                if (m_table instanceof JXTable) {
                    m_bDraggingMargin = true;
                    if (m_bMultiLine) {
                        adjustRowHeight();
                    }
                }
            }
        });
        return true;
    }
}
