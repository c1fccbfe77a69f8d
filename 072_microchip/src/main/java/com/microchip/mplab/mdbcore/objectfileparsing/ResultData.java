package com.microchip.mplab.mdbcore.objectfileparsing;

import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The result of evaluating a DWARF expression or attribute: a list of numbers that doubles as
 * the evaluation stack (index 0 is the top), result objects, a separate stack of DWARF stack
 * values (for DW_OP_stack_value), the pieces of a composite location (DW_OP_piece), flags, the
 * last register operation, the symbol class found and an overall success status.
 */
public final class ResultData {

    /**
     * Index 0 is the top. push* adds at the front and add* appends at the bottom, so appended
     * values sit below pushed ones.
     */
    private final LinkedList<Long> longs = new LinkedList<>();
    private final LinkedList<Object> objects = new LinkedList<>();
    private final LinkedList<Long> dwarfStack = new LinkedList<>();
    private final List<ResultData> pieces = new ArrayList<>();
    private boolean success = true;
    private long flags = 0;
    private int regOp = -1;
    private SymbolType.eSymbolClasses symbolClass = null;
    private int pieceByteLen = 0;
    private ByteBuffer dwarfOpCodes = null;

    /** Empties the result and resets every status. */
    public void Clean() {
        // Afterwards the object is as newly built, with success true and regOp -1.
        longs.clear();
        objects.clear();
        dwarfStack.clear();
        pieces.clear();
        success = true;
        flags = 0;
        regOp = -1;
        symbolClass = null;
        pieceByteLen = 0;
        dwarfOpCodes = null;
    }

    // ------------------------------------------------------------ numbers / evaluation stack

    public int getLongCnt() {
        return longs.size();
    }

    /** The value at index (0 is the top), or 0 when there is none. */
    public long getLongResult(int idx) {
        // A missing index reads as 0, which cannot be told from a stored 0; check getLongCnt()
        // when that matters.
        return (idx >= 0 && idx < longs.size()) ? longs.get(idx) : 0L;
    }

    public long getLongResult(byte idx) {
        // A byte index is signed, so 0x80..0xFF become -128..-1 and read as 0.
        return getLongResult((int) idx);
    }

    public long peekLongResult(int idx) {
        return getLongResult(idx);
    }

    /** Appends a value (at the bottom). */
    public void addLongResult(long value) {
        longs.add(value);
    }

    public void addLongResult(Integer value) {
        // null is stored as 0.
        longs.add(value == null ? 0L : value.longValue());
    }

    /** Appends a value kept to its low 32 bits, unsigned. */
    public void addULongResult(long value) {
        // For example, -1 is stored as 0xFFFFFFFF (4294967295).
        longs.add(value & 0xFFFFFFFFL);
    }

    public void addULongResult(int value) {
        longs.add(value & 0xFFFFFFFFL);
    }

    /** Appends a full 64-bit value. */
    public void addULongLongResult(long value) {
        longs.add(value);
    }

    /** Pushes a value on top (index 0). */
    public void pushLongResult(long value) {
        longs.addFirst(value);
    }

    /** Pushes a value kept to its low 32 bits, unsigned. */
    public void pushULongResult(long value) {
        longs.addFirst(value & 0xFFFFFFFFL);
    }

    /** Inserts the values at idx, keeping their order. */
    public void pushLongResults(int idx, ArrayList<Long> values) {
        // idx is clamped to 0..size: a negative index inserts at the top and a too-large one
        // appends. The first value ends up at idx.
        longs.addAll(Math.max(0, Math.min(idx, longs.size())), values);
    }

    /** Removes and returns the top value (0 when empty). */
    public long popLongResult() {
        // An empty stack gives 0 and leaves the success status unchanged.
        return longs.isEmpty() ? 0L : longs.removeFirst();
    }

    /** Removes and returns the value at idx (0 when there is none). */
    public long popLongResult(int idx) {
        // The int argument selects LinkedList.remove(int index), not remove(Object).
        return (idx >= 0 && idx < longs.size()) ? longs.remove(idx) : 0L;
    }

    /** Replaces the value at idx; false when there is none. */
    public boolean ReplaceLongResult(int idx, long value) {
        if (idx < 0 || idx >= longs.size()) {
            return false;
        }
        longs.set(idx, value);
        return true;
    }

    // ------------------------------------------------------------ objects

    public int getObjCnt() {
        return objects.size();
    }

    public void addObjectResult(Object obj) {
        objects.add(obj);
    }

    public void pushObjectResult(Object obj) {
        objects.addFirst(obj);
    }

    /** The first object of the class, or null. */
    public Object getObjectResult(Class<?> cls) {
        // Searches from index 0, so a pushed object is found before an appended one.
        for (Object o : objects) {
            if (cls.isInstance(o)) {
                return o;
            }
        }
        return null;
    }

    /** The object at idx if it is of the class, else null. */
    public Object getObjectResult(Class<?> cls, int idx) {
        if (idx < 0 || idx >= objects.size()) {
            return null;
        }
        Object o = objects.get(idx);
        return cls.isInstance(o) ? o : null;
    }

    // ------------------------------------------------------------ status and flags

    public void setGlobalResult(boolean result) {
        success = result;
    }

    public boolean getResultStatus() {
        return success;
    }

    /** Sets (ORs in) flag bits. */
    public void setFlags(long bits) {
        // Bits are only ever added here; only Clean() resets them to 0.
        flags |= bits;
    }

    public long getFlags() {
        return flags;
    }

    /** True when all the given bits are set. */
    public boolean hasFlags(long bits) {
        // hasFlags(0) is always true.
        return (flags & bits) == bits;
    }

    /** Records the register (or other) operation that produced the value. */
    public void setRegOpResult(int op) {
        regOp = op;
    }

    /** The operation recorded with setRegOpResult, or -1. */
    public int getRegOpResult() {
        return regOp;
    }

    /**
     * True when the value is a constant pushed by a DW_OP_constNu/s, DW_OP_constu/s or
     * DW_OP_addr operation rather than a register location.
     */
    public boolean hasConstDataRegOpResult() {
        return regOp == 0x03 || (regOp >= 0x08 && regOp <= 0x11);
    }

    public void setSymbolClassResult(SymbolType.eSymbolClasses cls) {
        symbolClass = cls;
    }

    public SymbolType.eSymbolClasses getSymbolClassResult() {
        return symbolClass;
    }

    public boolean hasSymbolClassResult() {
        return symbolClass != null;
    }

    // ------------------------------------------------------------ DWARF stack values

    public void pushDwarfStackEntry(long value) {
        dwarfStack.addFirst(value);
    }

    /** The DWARF stack value at idx (0 is the top), or 0. */
    public long peekDwarfStackEntry(int idx) {
        return (idx >= 0 && idx < dwarfStack.size()) ? dwarfStack.get(idx) : 0L;
    }

    /** Removes and returns the DWARF stack value at idx (0 when there is none). */
    public long popDwarfStackEntry(int idx) {
        return (idx >= 0 && idx < dwarfStack.size()) ? dwarfStack.remove(idx) : 0L;
    }

    public int getDwarfOpStackSize() {
        return dwarfStack.size();
    }

    /** True when the expression ended in DW_OP_stack_value and left a value on the DWARF stack. */
    public boolean isDwarfOpStackValueResolved() {
        // Both the flag bits and the DWARF stack are reset by Clean().
        return hasFlags(137438953472L) && !dwarfStack.isEmpty();
    }

    /**
     * True when the expression being read ends in DW_OP_stack_value, so the constants it pushes
     * are DWARF stack values rather than addresses.
     */
    public boolean isDwarfStackOp(ByteBuffer data) {
        // Only the final byte is tested. The absolute get() leaves the buffer's position
        // unchanged, and an empty buffer gives false.
        return data != null && data.limit() > 0 && (data.get(data.limit() - 1) & 0xFF) == 0x9f;
    }

    /** Keeps a copy of the whole expression being read. */
    public void addDwarfOpCodes(ByteBuffer data) {
        if (data != null) {
            // The whole backing array is cloned, so later writes to data do not show here. The
            // copy starts at position 0 with data's limit, and array() throws for buffers with no
            // accessible array.
            dwarfOpCodes = ByteBuffer.wrap(data.array().clone(), 0, data.limit());
        }
    }

    /** The expression kept by addDwarfOpCodes, or null. */
    public ByteBuffer getDwarfOpCodes() {
        return dwarfOpCodes;
    }

    // ------------------------------------------------------------ location pieces

    public void addLocationPiece(ResultData piece) {
        // Pieces are kept by reference; changes made through getLastLocationPieceRef() affect the
        // stored piece.
        pieces.add(piece);
    }

    /** The last piece added, or null. */
    public ResultData getLastLocationPieceRef() {
        return pieces.isEmpty() ? null : pieces.get(pieces.size() - 1);
    }

    /** Removes and returns the first piece, or null. */
    public ResultData popFirstLocationPiece() {
        return pieces.isEmpty() ? null : pieces.remove(0);
    }

    /** Removes and returns the last piece, or null. */
    public ResultData popLastLocationPiece() {
        return pieces.isEmpty() ? null : pieces.remove(pieces.size() - 1);
    }

    public void setLocationPieceByteLen(int len) {
        pieceByteLen = len;
    }

    public int getLocationPieceLength() {
        return pieceByteLen;
    }
}
