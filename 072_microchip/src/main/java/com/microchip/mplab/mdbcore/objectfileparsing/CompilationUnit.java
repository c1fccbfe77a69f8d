package com.microchip.mplab.mdbcore.objectfileparsing;

import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfLineEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfStateMachine;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfStatementList;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LANG;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.TAG;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One unit of .debug_info: its header, its tree of entries and, on request, its line table.
 */
public class CompilationUnit {

    /** Offset of the unit header in .debug_info. */
    public long unit_offset;
    public int version;
    public byte address_size;
    /** The unit's top entry (DW_TAG_compile_unit or DW_TAG_partial_unit). */
    public DwarfEntry root;
    /** An entry a caller chose to walk from instead of the root (for artificial units). */
    public DwarfEntry artificialRoot = null;
    public boolean artificialRootEntryUpdated = false;

    private final Dwarf dwarf;
    /**
     * Keyed by absolute .debug_info offset, which is why getEntry(int) first adds unit_offset.
     */
    private final HashMap<Long, DwarfEntry> entriesByOffset = new HashMap<>();
    private long endOffset;
    private DwarfStatementList statementList = null;
    private boolean statementsProcessed = false;

    CompilationUnit(Dwarf dwarf, long unitOffset) {
        this.dwarf = dwarf;
        this.unit_offset = unitOffset;
    }

    void register(DwarfEntry e) {
        // An entry registered at an offset already present replaces the earlier one.
        entriesByOffset.put(e.getFileRefference(), e);
    }

    void setEndOffset(long end) {
        this.endOffset = end;
    }

    /** Offset just past the unit in .debug_info. */
    public long getEndOffset() {
        return endOffset;
    }

    public Dwarf getDwarf() {
        return dwarf;
    }

    public DwarfEntry getRoot() {
        return root;
    }

    /** The root's direct children, ending with the null entry. */
    public List<DwarfEntry> getEntries() {
        // With no root this is an empty list that cannot be modified.
        return (root == null) ? Collections.emptyList() : root.getChildren();
    }

    /** Every entry below the root, in file order, without the null entries. */
    public List<DwarfEntry> getChildEntriesWithGrandChildren() {
        List<DwarfEntry> list = new ArrayList<>();
        if (root != null) {
            for (DwarfEntry e : root.getExpandedChildren()) {
                if (!e.isEndOfScope()) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    /** The entry at an offset in .debug_info, or null. */
    public DwarfEntry getEntry(long offset) {
        return entriesByOffset.get(offset);
    }

    /**
     * Null-safe; a Long argument selects this overload, never the unit-relative int one.
     */
    public DwarfEntry getEntry(Long offset) {
        return (offset == null) ? null : entriesByOffset.get(offset);
    }

    /** The entry at an offset relative to the start of this unit, or null. */
    public DwarfEntry getEntry(int unitRelativeOffset) {
        // Overloads are chosen by static type: an int (or an Integer) argument lands here and is
        // taken as unit-relative, a long is taken as absolute.
        return entriesByOffset.get(unit_offset + unitRelativeOffset);
    }

    /** A partial unit (DW_TAG_partial_unit), holding entries imported by other units. */
    public boolean isArtificialUnit() {
        return root != null && root.getTag() == TAG.DW_TAG_partial_unit;
    }

    private String stringAttr(ATTR a) {
        if (root == null) {
            return null;
        }
        Object v = root.getAttributeValue(a);
        return (v instanceof String) ? (String) v : null;
    }

    private long numberAttr(ATTR a, long def) {
        if (root == null) {
            return def;
        }
        Object v = root.getAttributeValue(a);
        // DW_FORM_addr values are kept as raw bytes and are turned into a number in the file's
        // byte order.
        if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            return FormatUtils.BytesToNumber(b, 0, b.length, dwarf.getByteOrder());
        }
        if (v instanceof Number) {
            long n = ((Number) v).longValue();
            // data4 values are stored as Integer and may be negative, so they are read back as
            // unsigned 32-bit, e.g. -16 gives 0xFFFFFFF0; Long values pass unchanged.
            return (v instanceof Integer) ? (n & 0xFFFFFFFFL) : n;
        }
        return def;
    }

    /** DW_AT_name of the unit: the primary source file as the compiler was given it. */
    public String getSourceFileName() {
        return stringAttr(ATTR.DW_AT_name);
    }

    /** DW_AT_comp_dir. */
    public String getCompilationDir() {
        return stringAttr(ATTR.DW_AT_comp_dir);
    }

    /** The primary source file joined to the compilation directory, with '/' separators. */
    public String getSourceFileFullName() {
        String name = getSourceFileName();
        return (name == null) ? null : DwarfStateMachine.FullPathFileName(getCompilationDir(), name);
    }

    public String getSourceFileAbsolutePath() {
        return getSourceFileFullName();
    }

    public String getProducer() {
        return stringAttr(ATTR.DW_AT_producer);
    }

    public LANG getLanguage() {
        if (root == null) {
            return null;
        }
        Object v = root.getAttributeValue(ATTR.DW_AT_language);
        if (v instanceof LANG) {
            return (LANG) v;
        }
        // A language code that was left as a number during parsing is looked up again here.
        return (v instanceof Number) ? LANG.get(((Number) v).intValue()) : null;
    }

    /** DW_AT_low_pc of the unit (0 when absent). */
    public long getBeginAddress() {
        return numberAttr(ATTR.DW_AT_low_pc, 0);
    }

    public long getStartAddress() {
        return getBeginAddress();
    }

    /** The first address after the unit: DW_AT_high_pc, taken as a length when it is a constant. */
    public long getEndAddress() {
        if (root == null) {
            return 0;
        }
        // When the unit has no DW_AT_high_pc, the end equals the begin address, so the range is
        // empty.
        com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfAttribute a = root.getAttribute(ATTR.DW_AT_high_pc);
        if (a == null) {
            return getBeginAddress();
        }
        long high = numberAttr(ATTR.DW_AT_high_pc, 0);
        boolean isAddress = a.valueForm == com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.FORM.DW_FORM_addr;
        // Any form other than DW_FORM_addr is a length from low_pc, e.g. low_pc 0x1000 and high_pc
        // 0x200 give 0x1200.
        return isAddress ? high : getBeginAddress() + high;
    }

    public boolean hasRanges() {
        return root != null && root.hasAttribute(ATTR.DW_AT_ranges);
    }

    /** DW_AT_ranges: offset of the unit's range list (-1 when absent). */
    public long getRangeOffset() {
        return numberAttr(ATTR.DW_AT_ranges, -1);
    }

    /** The unit's line number program (its header tables are read on first use). */
    public synchronized DwarfStatementList getStatementList() {
        if (statementList == null) {
            InitDwarfLineEntries();
        }
        return statementList;
    }

    /**
     * Runs the unit's line number program (DW_AT_stmt_list); false when the unit has none or it
     * cannot be read.
     */
    public synchronized boolean InitDwarfLineEntries() {
        // Returns early only after a successful run; otherwise the program is run again on every
        // call.
        if (statementList != null && statementList.isExecuted()) {
            return true;
        }
        // Assigned before the DW_AT_stmt_list check, so after this call the list is never null,
        // even when there is no program.
        statementList = new DwarfStatementList(getCompilationDir());
        long stmt = numberAttr(ATTR.DW_AT_stmt_list, -1);
        // A unit without DW_AT_stmt_list keeps an empty, unexecuted list.
        if (stmt < 0) {
            return false;
        }
        // Sections cached by Dwarf.parse stay readable after the file is closed, so this still
        // works after dispose.
        return statementList.execute(dwarf.getSectionBytes(".debug_line"), dwarf.getSectionBytes(".debug_line_str"),
                dwarf.getSectionBytes(".debug_str"), stmt, dwarf.getByteOrder(), address_size);
    }

    /** True once the line number program has run. */
    public boolean statementOpCodesExecuted() {
        return statementList != null && statementList.isExecuted();
    }

    /** All line table rows (the program is run first if needed). */
    public List<DwarfLineEntry> getDwarfLineEntries() {
        if (!statementOpCodesExecuted()) {
            InitDwarfLineEntries();
        }
        return (statementList == null) ? Collections.emptyList() : statementList.getDwarfLineEntries();
    }

    /** The line table rows; with withoutRedundant true, rows repeating the row before are left out. */
    public List<DwarfLineEntry> getDwarfLineEntries(boolean withoutRedundant) {
        if (!withoutRedundant) {
            return getDwarfLineEntries();
        }
        // Called only to make sure the program has run; its result is not needed.
        getDwarfLineEntries();
        return (statementList == null) ? new ArrayList<>() : statementList.getValidDwarfLineEntries();
    }

    /** Every file of the unit's line table (full path) mapped to the compilation directory. */
    public Map<String, String> getDirectoryMap() {
        DwarfStatementList list = getStatementList();
        return (list == null) ? Collections.emptyMap() : list.getDirectoryMap();
    }

    /** Whether the rows of this unit have been taken into a line table. */
    public boolean statmentsProcessed() {
        return statementsProcessed;
    }

    /**
     * Maintained by callers; this class never changes the flag itself.
     */
    public void setStatmentsProcessed(boolean processed) {
        this.statementsProcessed = processed;
    }

    @Override
    public String toString() {
        return String.format("CU@0x%X %s", unit_offset, getSourceFileName());
    }
}
