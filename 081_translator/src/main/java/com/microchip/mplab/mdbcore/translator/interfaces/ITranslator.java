/*
 * Declares the translator party that answers debugger queries against loaded program files. It
 * maps addresses to source lines and back, looks up symbols, labels, types and scopes, reports
 * memory usage and walks call frames. Most queries throw TranslatorException and return either
 * collections or the small mutable holder classes declared here, several of which carry a bSuccess
 * flag that starts false. eMemUsageTypes mirrors IProgramFile.ePragmaTypes value for value, so
 * memory-usage requests can be converted for the program layer.
 */
package com.microchip.mplab.mdbcore.translator.interfaces;

import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public interface ITranslator extends Party {
    /**
     * Result of a line-to-address lookup; all fields start at zero or false, so an instance left
     * unfilled reads as a failed lookup.
     */
    class LnToAddr {

        public long lStartAddr = 0;
        public long lEndAddr = 0;
        public boolean bSuccess = false;
    }

    /**
     * Result of an address-to-line lookup; file and function start as empty strings rather than
     * null, and bSuccess starts false.
     */
    class AddrToLn {

        public long lLine = 0;
        public String file = "";
        public String function = "";
        public boolean bSuccess = false;
    }

    class SrcLinesFromAddr {

        /**
         * Copies the line table's entries into a fresh list, so a null result becomes an empty
         * list and later changes to either list do not affect the other.
         */
        public SrcLinesFromAddr(ILineTable.ProgLinesFromAddr lines) {
            this.result = new LinkedList<>();
            if (lines.result != null) {
                this.result.addAll(lines.result);
            }
            this.bFirstAddress = lines.bFirstAddress;
        }

        /**
         * Package-private accessor for the same flag that is also readable through the public
         * bFirstAddress field.
         */
        boolean isFirstAddressForLine() {
            return this.bFirstAddress;
        }
        public LinkedList<ISourceLine> result = null;
        public boolean bFirstAddress = false;
    }

    class MemoryInfo {

        public int wordInc = 1;
        public int wordSize = 1;
    }

    /**
     * Frame register values returned by updateCallStack; frameInfo starts empty and bSuccess false
     * until an implementation fills them.
     */
    class CallStackInfo {

        public long pc = 0;
        public long fp = 0;
        public long sp = 0;
        public boolean bSuccess = false;
        public String frameInfo = "";
    }

    /**
     * Scope result for getFunctionScopeInfo; the names default to "Unknown" and the symbol
     * collection starts empty, never null.
     */
    class FunctionScopeInfo {

        public String fileName = "Unknown";
        public String funcName = "Unknown";
        public Collection<ISymbol> symbols = new LinkedList<>();
        public boolean bSuccess = false;
        public long addrStart = 0;
        public long addrLast = 0;
        public long lineFirst = 0;
        public long lineLast = 0;
    }

    /**
     * Each constant takes its int from the like-named IProgramFile.ePragmaTypes constant
     * (PRG_MEM_ROMDATA from PRG_MEM_ROM_DATA), which is what lets getProxyEnum convert by value
     * alone.
     */
    public enum eMemUsageTypes {

        PRG_MEM_ABS(IProgramFile.ePragmaTypes.PRG_MEM_ABS.value()),
        PRG_MEM_ACCESS(IProgramFile.ePragmaTypes.PRG_MEM_ACCESS.value()),
        PRG_MEM_ALL(IProgramFile.ePragmaTypes.PRG_MEM_ALL.value()),
        PRG_MEM_DATA(IProgramFile.ePragmaTypes.PRG_MEM_DATA.value()),
        PRG_MEM_IDATA(IProgramFile.ePragmaTypes.PRG_MEM_IDATA.value()),
        PRG_MEM_OVERLAY(IProgramFile.ePragmaTypes.PRG_MEM_OVERLAY.value()),
        PRG_MEM_ROMDATA(IProgramFile.ePragmaTypes.PRG_MEM_ROM_DATA.value()),
        PRG_MEM_SHARED(IProgramFile.ePragmaTypes.PRG_MEM_SHARED.value()),
        PRG_MEM_STACK(IProgramFile.ePragmaTypes.PRG_MEM_STACK.value()),
        PRG_MEM_TEXT(IProgramFile.ePragmaTypes.PRG_MEM_TEXT.value());

        private eMemUsageTypes(int value) {
            this.value = value;
        }
        /**
         * Value-to-constant index built once at class initialization; get returns null for a value
         * that no constant carries.
         */
        private static final HashMap<Integer, eMemUsageTypes> hashmap = new HashMap<>();

        static {
            for (eMemUsageTypes elem : eMemUsageTypes.values()) {
                hashmap.put(elem.value, elem);
            }
        }

        public static eMemUsageTypes get(int val) {
            return hashmap.get(val);
        }

        /**
         * Converts back through ePragmaTypes.get on the shared int, e.g. PRG_MEM_TEXT yields the
         * ePragmaTypes constant whose value equals PRG_MEM_TEXT.value(). The argument must not be
         * null, since value() is called on it.
         */
        public static IProgramFile.ePragmaTypes getProxyEnum(eMemUsageTypes type) {
            return IProgramFile.ePragmaTypes.get(type.value());
        }

        public int value() {
            return value;
        }
        private final int value;
    }

    ITranslator.FunctionScopeInfo getFunctionScopeInfo(long l) throws TranslatorException;

    boolean MergeProgram(IProgramFile program, boolean bBaseProgram) throws TranslatorException;

    void ClearAllPrograms();

    boolean Program(IProgramFile program) throws TranslatorException;

    ITranslator.AddrToLn addressToSourceLine(long address) throws TranslatorException;

    ITranslator.LnToAddr sourceLineToAddress(String file, long lLine) throws TranslatorException;

    Collection<ISymbol> getStructMemberInfo(String name, long address, long scope) throws TranslatorException;

    Collection<ISymbol> getLabels();

    ISymbol.ArrayInfo getArrayInfo(String name, long addr) throws TranslatorException;

    String getLabel(long lAddr) throws TranslatorException;

    long resolveScope(String lineName, long address, long scope) throws TranslatorException;

    Collection<ISymbol> getSymbols() throws TranslatorException;

    long getAddressFromSymbol(String name) throws TranslatorException;

    long getAddressFromLabel(String labelToFind) throws TranslatorException;

    Collection<ISourceLine> getSourceLines() throws TranslatorException;

    String getEnumeratorFromValue(String name, long scope, long address) throws TranslatorException;

    ITranslator.SrcLinesFromAddr sourceLinesFromAddress(long lCounter, boolean bFindWithinInstruction) throws TranslatorException;

    Collection<ISourceLine> sourceLinesFromFileLine(String file, long lLine) throws TranslatorException;

    ISymbol symbolFromAddress(long address, ISymbol.eSymbolMemory memType) throws TranslatorException;

    ISymbol symbolFromName(String name, long address) throws TranslatorException;

    Collection<ISymbol> getSymbols(long lStartAddress, long lEndAddress) throws TranslatorException;

    ISymbol FindFirstOccurrenceOfSymbol(String s) throws TranslatorException;

    Collection<ISymbol> getTypeInfo(String name, long addr) throws TranslatorException;

    Collection<MemoryRange> getMemoryUsage(ITranslator.eMemUsageTypes type) throws TranslatorException;

    LinkedList<String> getDebugObjectFileLocations();

    ICallFrames.DWARFCallFrameInfo updateMIPSCallStack(long nNextFrameSize, int nOffset) throws TranslatorException;

    /**
     * getCallFrame and popCallFrame take a caller-supplied frame object and return a boolean,
     * whereas updateCallStack returns its own CallStackInfo.
     */
    boolean getCallFrame(long address, ICallFrames.DWARFCallFrameInfo frameInfo) throws TranslatorException;

    ITranslator.CallStackInfo updateCallStack(long address) throws TranslatorException;

    boolean popCallFrame(long lAddr, CallStackInfo frameInfo) throws TranslatorException;

    ITranslator.MemoryInfo getSymbolMemoryInfo(ISymbol.eSymbolMemory eType) throws TranslatorException;
}
