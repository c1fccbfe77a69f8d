/*
 * Declares the translator contract that maps between target addresses and source lines, symbols,
 * types and memory usage, together with the plain result holders those calls return. The holders
 * start with defaults (zero, empty strings, "Unknown"), so callers check bSuccess before trusting
 * the other fields. Call-stack walking is a two-step protocol: updateCallStack seeds a
 * CallStackInfo, then popCallFrame is called repeatedly with that same object, whose pc and fp
 * CallStackSupportDefault reads after each call, until it returns false; PIC32 walking pairs
 * updateMIPSCallStack with getCallFrame in the same way.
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

public  interface ITranslator extends Party {
    public	class MemoryInfo {
        public int	wordInc;
        /**
         * CallStackSupportDefault divides the __FP symbol's address by wordSize to get a
         * core-register index, and divides by 4 instead when wordSize is still 1; an address of
         * 120 with wordSize 4 gives index 30.
         */
        public int	wordSize;
		public MemoryInfo() {
    	   wordSize = 1;
			wordInc = 1;
		}
    };
    public	class AddrToLn {
        /**
         * buildCallFrameEntry creates a frame only when this is true; otherwise lLine, file and
         * function keep 0 and "". An empty function name becomes the unknown-function text.
         */
        public boolean bSuccess = false;
        public long lLine;
        public String file;
        public String function;
		public AddrToLn() {
			lLine = 0;
			file = "";
            function = "";
		}
    };
    /**
     * In CallStackSupportDefault a pc of zero or less ends the walk, and when bSuccess is false
     * with a non-empty frameInfo, that text is attached to the outermost resolved frame.
     */
    public	class CallStackInfo {
		public long pc = 0;					//where we are
		public long fp = 0;					//where current fp is
		public long sp = 0;					//where current sp is
		public boolean bSuccess = false;	//call stack available?		
		public String frameInfo = "";		//call stack frame list
		public long SPLIM = 0;				//stack overflow check   
    };
    public	class FunctionScopeInfo {
		/**
		 * These "Unknown" names and zero ranges stand unless the translator fills them and sets
		 * bSuccess.
		 */
		public String  fileName = "Unknown";
		public String  funcName = "Unknown";
		public Collection<ISymbol> symbols = new LinkedList<ISymbol>();
		public boolean bSuccess = false;
		public long addrStart = 0;
		public long addrLast = 0;
        public long lineFirst =0;
        public long lineLast = 0;
    };


    public	class LnToAddr {
        public boolean bSuccess = false;
        public long lStartAddr;
        public long lEndAddr;
        
        public LnToAddr() {
        	lStartAddr = 0;
        	lEndAddr = 0;
		}
    };
    
    /** finds all symbols associated with the scope surrounding this address */
    public ITranslator.FunctionScopeInfo getFunctionScopeInfo(long address) throws TranslatorException;
    public boolean MergeProgram(IProgramFile program, boolean bAddSymbols) throws TranslatorException;
    public void ClearAllPrograms();
    public boolean Program(IProgramFile program) throws TranslatorException;
    public ITranslator.AddrToLn addressToSourceLine(long addrAddress) throws TranslatorException;
    public ITranslator.LnToAddr sourceLineToAddress(String srcfile, long lineno) throws TranslatorException;
    public Collection<ISymbol> getStructMemberInfo(String name, long nMemory, long address) throws TranslatorException;
    public Collection<ISymbol> getLabels();
    public ISymbol.ArrayInfo getArrayInfo(String name, long nMemory) throws TranslatorException;
    public String getLabel(long address) throws TranslatorException;
    public long resolveScope(String szName, long sc, long lMemory) throws TranslatorException;
    public Collection<ISymbol> getSymbols() throws TranslatorException;
    public long getAddressFromSymbol(String name) throws TranslatorException;
    public long getAddressFromLabel(String name) throws TranslatorException;
    public Collection<ISourceLine> getSourceLines() throws TranslatorException;
    public String getEnumeratorFromValue(String type, long value, long lMemory) throws TranslatorException;
    public ITranslator.SrcLinesFromAddr sourceLinesFromAddress(long address, boolean returnList) throws TranslatorException;
    public Collection<ISourceLine> sourceLinesFromFileLine(String path, long line) throws TranslatorException;
    public ISymbol symbolFromAddress(long address, ISymbol.eSymbolMemory symbolMemory) throws TranslatorException;
    public ISymbol symbolFromName(String symname, long addr) throws TranslatorException;
    public Collection<ISymbol> getSymbols(long scope, long address) throws TranslatorException;
    public ISymbol FindFirstOccurrenceOfSymbol(String name) throws TranslatorException;
    public Collection<ISymbol> getTypeInfo(String name, long nMemory) throws TranslatorException;
    public Collection<MemoryRange> getMemoryUsage(eMemUsageTypes usage) throws TranslatorException;
    public LinkedList<String> getDebugObjectFileLocations();
    public static class SrcLinesFromAddr{
        public LinkedList<ISourceLine> result = null;
        public boolean bFirstAddress = false;
        /**
         * Copies the line table's entries into a new list, so a null result becomes an empty list
         * rather than null.
         */
        public SrcLinesFromAddr(ILineTable.ProgLinesFromAddr lines){
            result = new LinkedList<ISourceLine>();
            if(lines.result!=null) result.addAll(lines.result);
            bFirstAddress = lines.bFirstAddress;
        }
    boolean isFirstAddressForLine(){return bFirstAddress;}
    };
    /**
     * CallStackSupportDefault passes 32 for bits and reads the frame pointer from alCoreRegs at
     * the index derived from __FP.
     */
    public ICallFrames.DWARFCallFrameInfo updateMIPSCallStack(long pc, int bits) throws TranslatorException;
    /**
     * Returns true while an outer frame exists; the caller then takes alCoreRegs[31] as the next
     * pc and copies lCFA into alCoreRegs[29] before the next call.
     */
    public boolean getCallFrame(long lPC, ICallFrames.DWARFCallFrameInfo CFInfo) throws TranslatorException;
    public ITranslator.CallStackInfo updateCallStack(long address) throws TranslatorException;
    /**
     * CallStackSupportDefault keeps calling this while it returns true, adding a frame for each pc
     * it leaves in info.
     */
    public boolean popCallFrame(long address, ITranslator.CallStackInfo info) throws TranslatorException;

    public ITranslator.MemoryInfo getSymbolMemoryInfo(ISymbol.eSymbolMemory lMemory) throws TranslatorException;

    public enum eMemUsageTypes{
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

        private final int value;
        private static final HashMap<Integer, eMemUsageTypes> hashmap= new HashMap<>();
        static{
                for(eMemUsageTypes elem: eMemUsageTypes.values()){
                        hashmap.put(elem.value(), elem);
                }
        }
        public static eMemUsageTypes get(int val){ return hashmap.get(val);}
        /**
         * Works because each constant's value is taken from the ePragmaTypes constant of matching
         * meaning, so the lookup by number lands back on it.
         */
        public static IProgramFile.ePragmaTypes getProxyEnum(eMemUsageTypes memType) {
            return IProgramFile.ePragmaTypes.get(memType.value());
        }
        private eMemUsageTypes(int value) {
                this.value = value;
            }
        public int value(){return value;}
    };
    public CallStackSupport getCallStackSupportProvider();
}
