package com.microchip.mplab.mdbcore.translator.interfaces;

import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * ITranslator
 *
 * Provides an interface for manipulating program files and provides
 * an interface to debugging information found in program files
 */

public interface ITranslator extends Party
{

    /**
     * Each constant carries the integer of the matching IProgramFile.ePragmaTypes constant, so the
     * two enums can be converted into each other through that value.
     */
    static enum eMemUsageTypes
    {

        PRG_MEM_ABS(IProgramFile.ePragmaTypes.PRG_MEM_ABS.value()), //abs
        PRG_MEM_ACCESS(IProgramFile.ePragmaTypes.PRG_MEM_ACCESS.value()), //access
        PRG_MEM_ALL(IProgramFile.ePragmaTypes.PRG_MEM_ALL.value()),
        PRG_MEM_DATA(IProgramFile.ePragmaTypes.PRG_MEM_DATA.value()), //data
        PRG_MEM_DATA_EXEC(IProgramFile.ePragmaTypes.PRG_MEM_DATA_EXEC.value()), //ex_data
        PRG_MEM_IDATA(IProgramFile.ePragmaTypes.PRG_MEM_IDATA.value()), //idata
        PRG_MEM_OVERLAY(IProgramFile.ePragmaTypes.PRG_MEM_OVERLAY.value()), //overlay
        PRG_MEM_ROMDATA(IProgramFile.ePragmaTypes.PRG_MEM_ROM_DATA.value()),
        PRG_MEM_SHARED(IProgramFile.ePragmaTypes.PRG_MEM_SHARED.value()), //shared
        PRG_MEM_STACK(IProgramFile.ePragmaTypes.PRG_MEM_STACK.value()), //stack
        PRG_MEM_TEXT(IProgramFile.ePragmaTypes.PRG_MEM_TEXT.value()), //text
        PRG_MEM_HEAP(IProgramFile.ePragmaTypes.PRG_MEM_HEAP.value());



        private static final HashMap<Integer,eMemUsageTypes> hashmap;

        /**
         * Built after all constants exist, because enum constants are created before static
         * initializers run. If two constants share a value, the later one wins in get.
         */
        static
        {
            hashmap = new HashMap<Integer,eMemUsageTypes>();
            for (eMemUsageTypes elem : eMemUsageTypes.values())
            {
                hashmap.put(elem.value,elem);
            }
        }

        private final int value;

        eMemUsageTypes(int value)
        {
            this.value = value;
        }

        public static eMemUsageTypes get(int val)
        {
            // Returns null for any value no constant carries.
            return hashmap.get(val);
        }

        /**
         * Converts by integer value, not by name; for example PRG_MEM_ROMDATA maps to
         * ePragmaTypes.PRG_MEM_ROM_DATA. The result is whatever ePragmaTypes.get gives for that
         * value.
         */
        public static IProgramFile.ePragmaTypes getProxyEnum(eMemUsageTypes type)
        {
           return IProgramFile.ePragmaTypes.get(type.value()) ;
        }

        public int value()
        {
            return this.value;
        }
    }

    /**
     * Result holder. Fields keep their defaults, such as "Unknown" names and zero addresses,
     * unless filled in; bSuccess tells whether the other fields are valid.
     */
    static public class FunctionScopeInfo
    {
        public String                       fileName="Unknown";
        public String                       funcName="Unknown";
        public Collection<ISymbol>          symbols=new LinkedList<ISymbol>();
        public boolean                      bSuccess=false;
        public long                         addrStart=0;
        public long                         addrLast=0;
        public long                         lineFirst=0;
        public long                         lineLast=0;
    }

    /**
     * Result holder for one stack frame step. pc, fp, sp and SPLIM stay zero, and bSuccess stays
     * false, until a lookup fills them in.
     */
    static public class CallStackInfo
    {
        public long                         pc=0;
        public long                         fp=0;
        public long                         sp=0;
        public boolean                      bSuccess=false;
        public String                       frameInfo="";
        public long                         SPLIM = 0;
    }

    /**
     * Both fields default to 1, meaning one unit per word and an address step of 1, until a memory
     * type sets other sizes.
     */
    static public class MemoryInfo
    {
        public int          wordSize=1;
        public int          wordInc=1;
    }

    /**
     * Result holder for an address lookup. file and function default to empty strings rather than
     * null; check bSuccess before using them.
     */
    static public class AddrToLn
    {
        public  long        lLine=0;
        public  String      file="";
        public  String      function="";
        public  boolean     bSuccess=false;
    }

    /**
     * Result holder for a source-line lookup. Both addresses stay zero when bSuccess is false.
     */
    static public class LnToAddr
    {
        public  long        lStartAddr=0;
        public  long        lEndAddr=0;
        public  boolean     bSuccess=false;
    }

    static public class SrcLinesFromAddr
    {
        public  LinkedList<ISourceLine> result=null;
        public boolean bFirstAddress = false;

        /**
         * Copies the lines into a new list, so later changes to the source do not show here. A
         * null result becomes an empty list, while a null lines argument throws
         * NullPointerException.
         */
        public SrcLinesFromAddr(ILineTable.ProgLinesFromAddr lines)
        {
            this.result = new LinkedList<ISourceLine>();
            if(lines.result != null)
                this.result.addAll(lines.result);

            this.bFirstAddress = lines.bFirstAddress;
        }
        // Returns true if this is the 1st address we find a file/line leading to.
        // This could be the src line or a parent line. Parent lines
        // may have several addresses pointing to them. However only the
        // first address shall be returned as a hit in the debugger.
        boolean isFirstAddressForLine()
        {
            // This is package-private, so callers outside this package read the public
            // bFirstAddress field instead.
            return bFirstAddress;
        }
    }

    public FunctionScopeInfo getFunctionScopeInfo(long Address) throws TranslatorException;

    /**
     * The innermost sub-program (function) of the loaded program that holds Address, null when
     * none does; execution=true asks whether Address is executed within it.
     */
    public com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo getSubProgramInfo(long Address, boolean execution) throws TranslatorException;

    /**
     * Resolve the provided address to a source line that can be displayed in the IDE.
     *
     * @param   Address     refers to the address that shall be translated to a Source File(String) and Source Line(long)
     *
     * @return  A structure AddrToLn which contains the resolved source file and and line number or if not found
     *          a struct which shall indicate this fact as well in the parameter bSuccess.
     *
     * @throws TranslatorException In case of failure
     *
     * @see com.microchip.mplab.mdbcore.translator.interfaces.ITranslator.AddrToLn
     *
     */

    public AddrToLn addressToSourceLine(long Address) throws TranslatorException;

    /**
     * Reverse of addressToSourceLine; check bSuccess on the result before using the addresses.
     */
    public LnToAddr sourceLineToAddress(String FileName,long LineNumber) throws TranslatorException;

    public Collection<ISymbol>  getStructMemberInfo(String StructureName, long StructureScope, long AddressRange) throws TranslatorException;

    public Collection<ISymbol>  getLabels();

    public ISymbol.ArrayInfo    getArrayInfo(String ArrayName, long Scope)  throws TranslatorException;

    public String getLabel(long Address) throws TranslatorException;

	/**
	 * nStructLevel is passed through as part of the lookup along with the symbol name and address.
	 */
	public long resolveScope(String strSymName, long lAddress, long nStructLevel) throws TranslatorException;

    public Collection<ISymbol>  getSymbols() throws TranslatorException;

    /**
     * Returns the address of a particular global symbol, e.g. static variable
     *
     * @param   SymbolName String name of the symbol
     *
     * @return 	The address of the symbol
     *
     * @throws TranslatorException In case of failure
     *
     */
    public long getAddressFromSymbol(String SymbolName) throws TranslatorException;


    public long getAddressFromLabel(String LabelName) throws TranslatorException;


    /**
     * Call to get an array of ISourceLine representing ALL source lines in
     * all translated files present in the program file providing the debugging info
     * for the device!.<br>
     *
     * @return Collection of source lines.
     *
     * @throws TranslatorException In case of failure
     *
     */
    public Collection<ISourceLine>  getSourceLines() throws TranslatorException;



/**
 * Provides enumerator name corresponding to the value for the enum symbol
 * provided the enum symbol name.
 * @param   EnumName           string name of the Enum variable
 * @param   EnumValue       Value to be used for determining the enumerator name
 * @param   Scope           scope of the enum symbol
 * @return  enumerator string corresponding to value for enum
 * @throws TranslatorException
 **/
    public String getEnumeratorFromValue(String EnumName, long EnumValue,long Scope) throws TranslatorException;



    /**
     * bFractionalPart is part of the lookup; the returned holder is built from
     * ILineTable.ProgLinesFromAddr.
     */
    public SrcLinesFromAddr   sourceLinesFromAddress(long lAddress, boolean bFractionalPart) throws TranslatorException;

    public Collection<ISourceLine> sourceLinesFromFileLine(String lFile, long lLine) throws TranslatorException;

    /**
     * Returns a symbol type using its address and the type of memory. 
     *
      * @param   Address Integer address for the symbol to be located in
      * @param   SymbolType   eSymbolMemory of the symbol for the symbol referred to in the address
     *
     * @return  ISymbol local symbol located in the specified address and memory type
     *
     * @throws TranslatorException In case of failure to determine symbol
     *
     */
    public ISymbol      symbolFromAddress(long Address, ISymbol.eSymbolMemory SymbolType) throws TranslatorException;

    /**
     * Returns the symbol with the given name in the given scope.
     *
     * @param    SymbolName       name of the symbol to get the symbol for
     * @param    Scope                  scope of the symbol to get the symbol for
     *
     * @return  ISymbol local symbol from its name and scope
     *
     * @throws TranslatorException In case of failure to determine local symbol
     *
     */
    public ISymbol      symbolFromName(String SymbolName, long Scope) throws TranslatorException;

    /**
     * Like the method symbolFromAddress but this method looks in a range of addresses
     * for symbols defined there.
     *
     * @param    StartRange          starting address of a range of addresses to search for symbols in
     * @param    EndRange            ending address of the range of addresses to search for symbols in
     *
     * @return  Collection which lists symbols located in a specified address range
     *
     * @throws TranslatorException In case of failure
     *
     */
    public Collection<ISymbol>  getSymbols(long StartRange, long EndRange) throws TranslatorException;

    /**
     * Looks up a symbol by name.
     *
     * @param    symName          Name of the symbol.
     *
     * @return  Returns the first occurence of the symbol with the specified name in the file
     *
     * @throws TranslatorException In case of failure
     *
     */
    public ISymbol		   FindFirstOccurrenceOfSymbol(String symName) throws TranslatorException;

    /**
     * Returns all details about a structure using the parameter name as the structure name.
     *
     * @param    StructName          Name of the structure.
     *
     * @return  all information about the structure with this name.
     *
     * @throws TranslatorException In case of an invalid struct name
     *
     */
    public ISymbol.StructInfo               getStructInfoByName(String StructName) throws TranslatorException;


    /**
     * Returns all details about a given a StructInfo structure and scope.
     * It is best to call the getStructInfoByName method to get the StructInfo object
     *
     * @param    structInfo          structinfo of the structure
     * @param    Scope                  Scope used for resolving scope of child symbols
     *
     * @return  All the members information about the structure with this name.
     *
     * @throws TranslatorException In case of failure
     *
     */
    public Collection<ISymbol>      getStructMembers(ISymbol.StructInfo structInfo, long Scope) throws TranslatorException;

    /**
     * Returns a symbol representing a type and all its members to to the possible depth of the symbol recursively.
     *
     * @param    TypeName          name of the type to get symbol of
     * @param    Scope                scope of the symbol of the type to get info of
     *
     * @return   Collection of the type symbol and all member symbols
     *
     * @throws TranslatorException In case of failure determining symbol
     *
     */
    public Collection<ISymbol>  getTypeInfo(String TypeName, long Scope) throws TranslatorException;

     /**
     * Returns a collection of MemoryRange types for a given type of PRAGMA memory type. The reason this is
     * a collection is because there can be several MemoryRanges, for e.g. if a part has several memory
     * regions belonging to different PRG_MEM_* types.
     *
     * @param  memType  Type of memory of interest.
     *
     * @return Collection of one or more MemoryRanges for the given PRAGMA type.
     *
     * @throws TranslatorException
     *
     */
    public Collection<MemoryRange> getMemoryUsage(eMemUsageTypes memType) throws TranslatorException;

    /**
     * Returns a list of file paths for the directory locations where the IDE should search for and find
     * corresponding source files for the ISourceLine's being returned and used by the IDE.
     *
     * @return LinkedList of strings of paths and locations where the IDE may find needed source .
     *
     */
    public LinkedList<String> getDebugObjectFileLocations();

    // update the current call stack to pc
    public       ICallFrames.DWARFCallFrameInfo    updateMIPSCallStack(long pc, int windowReg) throws TranslatorException;
    /**
     * The extra allowBreaks flag is the only difference from the two-argument overload.
     */
    public       ICallFrames.DWARFCallFrameInfo    updateMIPSCallStack(long pc, int windowReg, boolean allowBreaks) throws TranslatorException;
    
    // peek at the call frame for pc, filling in result
    public       boolean                   getCallFrame(long pc, ICallFrames.DWARFCallFrameInfo result) throws TranslatorException;

    // update the current call stack to pc
    public       CallStackInfo                   updateCallStack(long pc) throws TranslatorException;
    /**
     * The extra allowBreaks flag is the only difference from the one-argument overload.
     */
    public       CallStackInfo                   updateCallStack(long pc, boolean allowBreaks) throws TranslatorException;


    /**
     * csi is passed in with the state to pop from.
     */
    public       boolean                   popCallFrame(long pc, CallStackInfo csi) throws TranslatorException;

    /**
     * Returns the "word" size and address increment for the memory area
     * referenced by the given symbol memory type.
     *
     * @param  symbolType  SymbolMemory referencing the memory area.
     *
     * @return MemoryInfo object indicating the "word" size.
     *
     * @throws TranslatorException
     *
     */
    public MemoryInfo        getSymbolMemoryInfo(ISymbol.eSymbolMemory symbolType) throws TranslatorException;


    /*
     * returns a callstack support provider.
     *
     */
    public CallStackSupport                 getCallStackSupportProvider();




    /**
     * Returns a list of MIPS16SubProgramInfo
     * @see     MIPS16SubProgramInfo
     *
     * @return  List of MIPS16SubProgramInfo for MIPS 16 mode
     *
     * @throws TranslatorException
     *
     */
    public ArrayList<MIPS16SubProgramInfo> getMIPS16SubProgramInfo() throws TranslatorException;

    /**
     * True when the instruction at address lies in MIPS16 or microMIPS (compressed, 16-bit) code,
     * as told by the program's MIPS16 sub-program information; false when there is none.
     */
    public default boolean is16bitInstructionLocation(long address) {
        try {
            ArrayList<MIPS16SubProgramInfo> infos = getMIPS16SubProgramInfo();
            if (infos != null) {
                for (MIPS16SubProgramInfo info : infos) {
                    if (info.containsAddress(address)) {
                        return (info.isMIPSCompressedCode() || info.isMicroMIPSCompressedCode())
                                && !info.isMipsISA32InstructionModeLocation(address);
                    }
                }
            }
        } catch (TranslatorException ex) {
            // no sub-program information: not compressed code
        }
        return false;
    }

    /**
     * @return Returns a localized string to be used as prefix to define an
     * 		anonymous union or structure member in a struct or union respectively.
     * @throws TranslatorException
     *
     */
    public String getLocalizedAnonymousFieldNamePrefix() throws TranslatorException;



    public boolean containsSourceLineWithFilePath(String FilePath) throws TranslatorException;


    /**
     * @return 		Return the map of file name and their absolute path where
     * 				file name is key and absolute path is value
     * @throws TranslatorException
     *
     */
    public Map<String, String> getSourceFilesMap() throws TranslatorException;

    /**
     * MergeNonProgramMemory controls whether non-program memory is merged as well.
     */
    public IProgramFile MergeProgram(IProgramFile programFileType, boolean MergeNonProgramMemory) throws TranslatorException;

    public void ClearAllPrograms();

    /**
     * Takes the program file as input and returns a boolean status.
     */
    public boolean Program(IProgramFile programFileType) throws TranslatorException;
    /**
     * To parse debug file and find the processor id.
     * @param  strDebugFile Debug File
     *
     * @return ProcessorID  Identifier for database access
     *
     * @throws TranslatorException
     *
     */
    public long getProcIDFromDebugFile(String strDebugFile) throws TranslatorException;

      /**
     * Get special symbol by name
     * @param  symbolName name of the special symbol
     *
     * @return Symbol
     *
     * @throws TranslatorException
     *
     */
    public ISymbol getSpecialSymbol(String symbolName) throws TranslatorException;



    /**
     * The code-coverage section information of the merged program's debug file; empty when it has
     * none.
     */
    public java.util.List<com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoStore> retrieveCodeCoverageSectionInfo() throws com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;

    /**
     * Whether the debug file changed on disk since it was merged, or was never merged.
     */
    public boolean isDebugObjectFileModified(String file);

    /**
     * Address of the Reset_Handler when the image places it in data (SRAM) memory, or -1 when
     * there is none.
     */
    public long getArmSramResetHandlerAddress();
}
