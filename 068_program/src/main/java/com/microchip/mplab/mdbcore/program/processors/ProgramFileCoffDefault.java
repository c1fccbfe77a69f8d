/*
 * Loads COFF debug files for the debugger and exposes their symbols, source lines, code blocks and
 * memory usage. Load(String, String) is the main path. It calls InitializeCOFFReader to open the
 * file and pick a C18, C18 v2 or C30 reader by the file's magic, then builds the symbol table,
 * then calls retrieveCode to collect loadable sections and per-type memory ranges, then calls
 * retrieveLines to fill the line table, and finally releases the reader. The open reader, magic
 * and symbol table are shared fields that these steps hand to each other, so their order matters.
 * LoadSymbols runs the same path with the inherited omitProgram flag set so that no code blocks
 * are built. LoadCode reopens the file through retrieveCode(null). The class also registers as a
 * program file provider offering three file-kind properties.
 */
package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.program.DebugInfo;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.IDebugOther;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = IProgramFileProvider.class)
public final class ProgramFileCoffDefault extends ProgramDefault<ProgramFileCoffDefault>
                             implements IProgramFile, IProgramFileProvider
{
    /**
     * Keyed by the three PROGRAM_FILE_COFF_KEY fields and refilled by clean(). Insertion order is
     * kept, so getPropertyKeys lists C18 v1, C18 v2, C30 in that order.
     */
    private Map<String,IProgramFileProviderProperty>    myProperties = new LinkedHashMap<String,IProgramFileProviderProperty>();
    /**
     * Set by InitializeCOFFReader to the property matching the detected file magic. It stays null
     * until a file has been opened, and getFileProperty then reports Unknown.
     */
    private IProgramFileProviderProperty                myFileProperty = null;

    /**
     * The same fields are used as map keys both in clean() and in InitializeCOFFReader, so the two
     * lookups must see identical strings.
     */
    public String PROGRAM_FILE_COFF_KEY1    = "C18 v1";
    public String PROGRAM_FILE_COFF_KEY2    = "C18 v2";
    public String PROGRAM_FILE_COFF_KEY3    = "C30";

    /**
     * Reader over the whole file (offset 0 to the file length), created by InitializeCOFFReader
     * and shared by retrieveCode, retrieveLines and Load until it is cleared.
     */
    protected MDBObjFileReader   m_CoffReader = null;
    private MDBFileMagic         m_magic = null;
    /**
     * Built fresh by each Load and returned as both the ISymbolTable and the ILineTable, each only
     * once its part has been filled.
     */
    private DebugInfo            m_SymbolTable = null;

    /**
     * Field initializers run before this body, so myProperties already exists when clean() fills
     * it with the default properties.
     */
    public ProgramFileCoffDefault()
    {
        clean();
    }

    /**
     * Releases the reader and file magic if a load left them held.
     */
    @Override
    public void finalize()
    {
        if (m_CoffReader != null)
            m_CoffReader.clear();

        if(m_magic != null) {
            m_magic.dispose();
        }
    }

    @Override
    public String getID()
    {
        return i18n("ProgramFileCoffID");
    }

    public String getName()
    {
        return i18n("ProgramFileCoffName");
    }

    @Override
    public String getDescription()
    {
        return  i18n("ProgramFileCoffDescription");
    }

    /**
     * Properties management
     */
    @Override
    public List<String>  getPropertyKeys()
    {
        // Returns a new list each call, so a caller changing it does not change the property map.
        return new ArrayList(myProperties.keySet());
    }

    @Override
    public IProgramFileProviderProperty getProperty(String key)
    {
        return myProperties.get(key);
    }

    @Override
    public IProgramFileProviderProperty.eProgramFileType getFileProperty()
    {
        // Reports Unknown until a file has been opened and its kind detected.
        return ((myFileProperty != null) ? myFileProperty.getKind() : IProgramFileProviderProperty.eProgramFileType.Unknown);
    }

    /**
     * Tries to find given kind/type among the provided files,
     * and returns whether it IS supported ...
     */
    @Override
    public boolean isSupported(IProgramFileProviderProperty.eProgramFileType Kind)
    {
        // Linear scan over the registered properties. For example, CoffFileC30 matches the third
        // entry and returns true.
        for (IProgramFileProviderProperty property : myProperties.values())
        {
            if (property.getKind() == Kind)
                return true;
        }
        return false;
    }

    /**
     * Resets the provided properties to the default set
     */
    @Override
    public void clean()
    {
        // Restore the default properties
        myProperties.clear();

        // Each anonymous property holds its own Val string. Because clean() replaces all three
        // instances, any values set on the earlier ones are dropped.
        myProperties.put(PROGRAM_FILE_COFF_KEY1,
                new IProgramFileProviderProperty()
                {
                    private String Val = null;
                    @Override
                    public String getName()
                    {
                        return i18n("ProgramFileCoffName_C18");
                    }
                    @Override
                    public String getDescription()
                    {
                        return i18n("ProgramFileCoffDescription");
                    }

                    @Override
                    public Object getValue()
                    {
                        return this.Val;
                    }

                    @Override
                    public void setValue(Object value)
                    {
                        // Non-String values are ignored, so setValue(5) leaves Val unchanged.
                        if (value instanceof String)
                            this.Val = (String)value;
                    }

                    @Override
                    public eProgramFileType getKind()
                    {
                        return eProgramFileType.CoffFileC18;
                    }
                });
        myProperties.put(PROGRAM_FILE_COFF_KEY2,
                new IProgramFileProviderProperty()
                {
                    private String Val = null;
                    @Override
                    public String getName()
                    {
                        return i18n("ProgramFileCoffName_C18_2");
                    }
                    @Override
                    public String getDescription()
                    {
                        return i18n("ProgramFileCoffDescription");
                    }

                    @Override
                    public Object getValue()
                    {
                        return this.Val;
                    }

                    @Override
                    public void setValue(Object value)
                    {
                        if (value instanceof String)
                            this.Val = (String)value;
                    }

                    @Override
                    public eProgramFileType getKind()
                    {
                        return eProgramFileType.CoffFileC18_2;
                    }
                });
        myProperties.put(PROGRAM_FILE_COFF_KEY3,
                new IProgramFileProviderProperty()
                {
                    private String Val = null;
                    @Override
                    public String getName()
                    {
                        return i18n("ProgramFileCoffName_C30");
                    }
                    @Override
                    public String getDescription()
                    {
                        return i18n("ProgramFileCoffDescription");
                    }

                    @Override
                    public Object getValue()
                    {
                        return this.Val;
                    }

                    @Override
                    public void setValue(Object value)
                    {
                        if (value instanceof String)
                            this.Val = (String)value;
                    }

                    @Override
                    public eProgramFileType getKind()
                    {
                        return eProgramFileType.CoffFileC30;
                    }
                });
    }

    @Override
    public long getAttributeFlags()
    {
        return this.m_Flags;
    }

    private String i18n( String id )
    {
        // Resolves the key from the resource bundle of this class's package.
        return NbBundle.getMessage(ProgramFileCoffDefault.class, id);
    }

    @Override
    public ISymbolTable getSymbolTable()
    {
        // m_SymbolTable starts as null, so nothing is returned until a file has been loaded.
        if(m_SymbolTable != null && m_SymbolTable.m_SymbolTable != null)
            return m_SymbolTable;

        return null;
    }

    @Override
    public ICallFrames getCallFrames()
    {
        // Call frames are not provided for COFF files; this call always throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    synchronized public ILineTable getLineTable()
    {
        // Returns the table only after retrieveLines has populated the line table; before any load
        // the result is null.
        if(m_SymbolTable != null && m_SymbolTable.m_LineTable != null)
            return m_SymbolTable;

        return null;
    }

    @Override
    synchronized public boolean LoadCode() throws ProgramFileProcessingException
    {       
        // Requires a registered debug file name. retrieveCode(null) then opens the file itself and
        // closes it again before returning.
        if(m_DebugFileName != null && !m_DebugFileName.isEmpty()) {
            return retrieveCode(null);
        } else {
            throw new ProgramFileProcessingException( 
            NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_CODE_LOAD_WITHOUT_FILE_REG"));
        }
    }

    @Override
    synchronized public boolean LoadSymbols() throws ProgramFileProcessingException
    {
        boolean ret = false;
        // omitProgram is set only for the duration of the load so that code blocks are not built
        // and only symbols, lines and memory usage are read; it is reset afterwards, even when
        // Load throws.
        omitProgram = true;
        try {
            ret = Load( m_DebugFileName, "" );
        } finally {
            omitProgram = false;
        }
        return ret;
    }

    @Override
    @Deprecated
    synchronized public boolean LoadSymbols(String strDebugFile) throws ProgramFileProcessingException
    {
        // Same omitProgram guard as the parameterless variant, but it loads the given path
        // instead.
        omitProgram = true;
        try {
            return Load(strDebugFile,"");
        } finally {
            omitProgram = false;
        }
    }

    @Override
    synchronized public boolean Load() throws ProgramFileProcessingException
    {
        return Load( m_DebugFileName, "" );
    }

    @Override
    synchronized public boolean Load(String strDebugFile, PIC Device) throws ProgramFileProcessingException
    {
        // The PIC argument is not used; it delegates with an empty device string.
        return Load(strDebugFile, "");
    }
    private boolean isProgramCodeSection(int nFlags)
    {
        // Any one of the four flag bits marks a section as program memory. A section flagged only
        // STYP_BSS yields 0 after the mask, so it is not program code.
        int nCode = CoffSectionHeader.eCoffSecHdrFlags.STYP_TEXT.value()|
                    CoffSectionHeader.eCoffSecHdrFlags.STYP_DATA_ROM.value()|
                    CoffSectionHeader.eCoffSecHdrFlags.STYP_EEDATA.value()|
                    CoffSectionHeader.eCoffSecHdrFlags.STYP_PSV.value();

        return ((nFlags & nCode) > 0);
    }
    /**
     * Finds an extended section symbol whose address equals the section's virtual address, then
     * looks up the attribute symbol with the same name, whose address carries the extended flag
     * bits. It returns true when the auxiliary-flash or packed-flash bit is set. The first
     * matching symbol that has an attribute decides the result.
     */
    private boolean isExtendedFlagProgramCodeSection(long virtualAddr) {

        if(this.m_SymbolTable == null)
            return false;

        long nCode = CoffSectionHeader.eCoffSecHdrExtFlags.SEXT_FLAG_AUXFLASH.value()|
                     CoffSectionHeader.eCoffSecHdrExtFlags.SEXT_FLAG_PACKEDFLASH.value();

        for(Symbol s : m_SymbolTable.m_ExtendedSectionSymbols) {
            if(s.Address() == virtualAddr) {
                Symbol attr = m_SymbolTable.m_ExtendedAttributeSymbols.get(s.Name());
                if(attr != null) {
                    return ((attr.Address() & nCode) > 0);
                }
            }
        }
 
        return false;
    }

    private CoffCommon InitializeCOFFReader(String strDebugFile) throws ProgramFileProcessingException {

            // Returns null when the magic is none of the three COFF kinds, because the switch has
            // no default case. Load turns that null into an exception.
            CoffCommon Reader = null;

            try
            {
                // Normalizes separators to '/' before the path is opened and stored.
                strDebugFile = strDebugFile.replace("\\", "/");
                m_magic = new MDBFileMagic(strDebugFile, false);
                
                if(m_magic != null) {
                    m_CoffReader = new MDBObjFileReader(m_magic,0, m_magic.getReader().length());
                }

                if ( m_CoffReader == null)
                    throw new ProgramFileProcessingException( NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION"));

                // The file name is recorded only after the reader was created successfully.
                setFileName(strDebugFile);

                // Each case also selects the matching provider property, which getFileProperty
                // later reports.
                switch(m_magic.getMagic()) {
                    case Coff18:
                        Reader = new CoffReaderC18(m_CoffReader);
                        if(Reader != null)
                            this.myFileProperty =  myProperties.get(PROGRAM_FILE_COFF_KEY1);
                        break;
                    case Coff18_2:
                        Reader = new CoffReaderC18v2(m_CoffReader);
                        if(Reader != null)
                            this.myFileProperty = myProperties.get(PROGRAM_FILE_COFF_KEY2);
                        break;
                    case Coff30:
                        Reader = new CoffReaderC30(m_CoffReader);
                        if(Reader != null)
                            this.myFileProperty = myProperties.get(PROGRAM_FILE_COFF_KEY3);
                        break;
                }
                return Reader;
            }
            catch (Exception ex) 
            {
                // On any failure the partly opened reader and magic are released and nulled before
                // the error is rethrown, so no half-open handles stay in the fields.
                if ( m_CoffReader != null ) {
                    m_CoffReader.clear();
                    m_CoffReader = null;
                }
                if(m_magic != null) {
                    m_magic.dispose();
                    m_magic = null;
                }
                // Rethrows with the original message and the original's cause.
                throw new ProgramFileProcessingException( ex.getMessage(), ex.getCause());
            }
        }
    /**
     * Works in two modes. If Load passes a reader, the file is already open and stays open for
     * retrieveLines. If the reader is null, this method opens the file itself and closes it in
     * finally. Returns true only when at least one code block exists.
     */
    private boolean retrieveCode (CoffCommon Reader) throws ProgramFileProcessingException
    {
        boolean fileOpened = false;
        DebugInfo loadedTable = null;

        if(Reader == null) {
            Reader = InitializeCOFFReader(m_DebugFileName);

            // Load clears the extended section symbols after its own code pass, so a C30 reopen
            // builds a temporary table to give isExtendedFlagProgramCodeSection data to match
            // against. The previous table is put back in finally.
            if (Reader instanceof CoffReaderC30) {
                DebugInfo extTable = new DebugInfo(IObjectInfo.eObjectType.COFF_TYPE);
                Reader.BuildSymbolTable(extTable);
                loadedTable = m_SymbolTable;
                m_SymbolTable = extTable;
            }
            fileOpened = true;
        }

        // allocate CODEBLOCK object
        if ( !omitProgram )
            allocateCodeBlockObject();

        //allocate memory usage map
        if( m_MemoryUsage == null )
            allocateMemUsageObject();

        String secName = null;
        try
        {
            for (CoffSectionHeader secHdr : m_CoffReader.getCoffSectionHeaders())
            {
                secName = Reader.getSectionName(secHdr);
                // SFR sections are not counted in the memory usage
                if(!secName.contains("SFR_"))
                    AddToMemoryUsage(secHdr, Reader);

                // Is the data to be loaded into the target)
                if(( secHdr.getFlags() & CoffSectionHeader.eCoffSecHdrFlags.STYP_NOLOAD.value()) == (CoffSectionHeader.eCoffSecHdrFlags.STYP_NOLOAD.value()))
                {
                    continue;
                }

                // A section becomes a block if it has a program flag and a non-zero size, or if
                // its extended flags mark auxiliary or packed flash. The extended case applies
                // whatever the size.
                if (!omitProgram && ((isProgramCodeSection(secHdr.getFlags()) && secHdr.getSize() > 0) || isExtendedFlagProgramCodeSection(secHdr.getS_vaddr())))
                {
                    CODEBLOCK cb = new CODEBLOCK();
                    // The block is placed at the physical address, and its bytes are copied raw
                    // from the section's file offset, using the section's full size.
                    cb.setAddress(secHdr.getS_paddr());
                    byte code [] = new byte[secHdr.getSize()];
                    m_CoffReader.seek(secHdr.getS_scnptr());
                    m_CoffReader.readFully(code);
                    cb.setCode(code);
                    m_CodeBlock.add(cb);
                }
            }
        }
        catch (IOException ex)
        {
            throw new ProgramFileProcessingException( ex.getMessage(), ex);
        }
        finally
        {
            // The caller's table is restored before the reader is released, and also when reading
            // fails.
            if (loadedTable != null)
                m_SymbolTable = loadedTable;
            // Only a file this call opened is closed here. In the Load path the reader must stay
            // open for retrieveLines.
            if (fileOpened) {
                if ( m_CoffReader != null )
                {
                    m_CoffReader.clear();
                    m_CoffReader = null;
                }

                if(m_magic != null) {
                    m_magic.dispose();
                    m_magic = null;
                }
            }
        }
        return ( this.m_CodeBlock != null && !this.m_CodeBlock.isEmpty());
    }

    /**
     * Needs the open m_CoffReader and a symbol table already built by Load. One buffer is reused
     * across sections and grown only when a section needs more. For example, with an entry size of
     * 10, a 3-entry section allocates 30 bytes and a following 2-entry section reads 20 bytes into
     * that same buffer. Each section's raw entries and count go to the reader's UpdateLineTable.
     */
    private boolean retrieveLines (CoffCommon Reader) throws ProgramFileProcessingException
    {
        boolean fileOpened = false;
        //The symbol table has to be already initialized
        assert(m_SymbolTable != null);

        String secName = null;
        try
        {
            byte[] lines = null;
            int size = 0;
            int lineEntrySize = Reader.LineEntrySize();

            // The line table stays locked while it is updated and is unlocked in finally, even
            // when a read fails.
            m_SymbolTable.setLineTableLocked(true);
            for (CoffSectionHeader secHdr : m_CoffReader.getCoffSectionHeaders())
            {
                if (secHdr.getS_nlnno() * lineEntrySize > size) {
                    lines = null;
                    size = secHdr.getS_nlnno() * lineEntrySize;
                    lines = new byte[size];
                }
 
                int readSize = secHdr.getS_nlnno() * lineEntrySize;
                if(lines != null && readSize > 0) {
                    // log if line info would be lost!
                    if(lines.length < readSize) {
                        if(m_Logger != null)
                            m_Logger.log(Level.FINE, this.getName() +  " " + Reader.getClass().getName() + " line info buffer allocation too small. Line info will be lost!");
                    }

                    m_CoffReader.seek(secHdr.getS_lnnoptr());
                    m_CoffReader.readFully(lines, 0, secHdr.getS_nlnno() * lineEntrySize);
                    Reader.UpdateLineTable(m_SymbolTable, secHdr.getS_nlnno(), lines);
                }
            }
        }
        catch (IOException ex)
        {
            throw new ProgramFileProcessingException( ex.getMessage(), ex);
        }
        finally
        {
            m_SymbolTable.setLineTableLocked(false);
        }
        // Reports whether any line entries were collected across all sections.
        return ( this.m_SymbolTable != null && !this.m_SymbolTable.m_LineTable.isEmpty());
    }

    /**
     * Main load path. The project root handed to the reader is taken from the registered
     * m_DebugFileName, not from strDebugFile. For example,
     * "/work/proj/dist/default/production/app.cof" gives the directory ".../production", the last
     * "/dist" sits after "/work/proj", and the root becomes "/work/proj/".
     */
    @Override
    synchronized public boolean Load(String strDebugFile, String Device) throws ProgramFileProcessingException
    {
        CoffCommon Reader = null;

        // Flags are reset so that an attribute from a previous load does not carry over.
        this.m_Flags = 0;

        try
        {
            Reader = InitializeCOFFReader(strDebugFile);

            if(Reader == null)
            {
               throw new ProgramFileProcessingException( String.format("Error method: Load(String strDebugFile, String Device) param [debugFile]: %s could not be opened!", strDebugFile));
            }

            // The root directory is the one that contains the dist folder
            if(m_DebugFileName == null || m_DebugFileName.isEmpty()){
                throw new ProgramFileProcessingException("Error: Global debug file name has not been set!!!");
            }

            // A name with no '/' makes substring throw. The catch below rethrows that as a
            // ProgramFileProcessingException.
            StringBuilder sb = new StringBuilder(m_DebugFileName.substring(0, m_DebugFileName.lastIndexOf("/")));
            
            int distIdx = sb.lastIndexOf("/dist");
            if(distIdx == -1) {
                throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileCoffDefault.class,"ProgramFileCoffMissingDbgPath"));
            }
            
            Reader.setRootDir(sb.substring(0, distIdx) + "/");

            // Each load replaces the previous symbol table with a new one.
            m_SymbolTable = new DebugInfo(IObjectInfo.eObjectType.COFF_TYPE);

            allocateMemUsageObject();

            if (m_SymbolTable == null ||
                m_MemoryUsage == null)
            {
                throw new ProgramFileProcessingException( NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_OUT_OF_MEMORY"));
            }

            // The symbol table must be built before retrieveCode, because the extended section
            // symbols it fills are used there to pick code sections.
            Reader.BuildSymbolTable(m_SymbolTable);
            
            this.retrieveCode(Reader);

            //After processing the code, we no longer need extended symbols, so clear the collections
            m_SymbolTable.m_ExtendedSectionSymbols.clear();
            m_SymbolTable.m_ExtendedAttributeSymbols.clear();

            // Uses the same still-open reader, which retrieveCode left open because a reader was
            // passed in.
            this.retrieveLines (Reader);

            // set flags ...
            if (m_CoffReader != null)
            {
                final CoffHeader Hdr = this.m_CoffReader.getCoffHeader();
                // The F_EXTENDED18 header flag is mapped to the EGG attribute, which
                // getAttributeFlags returns.
                if ((Hdr.f_flags &  CoffHeader.eCoffFileHdrFlags.F_EXTENDED18.value()) ==  CoffHeader.eCoffFileHdrFlags.F_EXTENDED18.value())
                    this.m_Flags |= eFlags.EGG.value();
            }

            // Reader and magic are released here on success. The catch releases them the same way
            // after printing the stack trace.
            if (m_CoffReader != null)
                m_CoffReader.clear();

            if(m_magic != null) {
                m_magic.dispose();
            }

            return true;
        }
        catch (Exception ex)
        {
            if ( m_CoffReader != null )
                m_CoffReader.clear();

            if(m_magic != null) {
                m_magic.dispose();
            }

            Exceptions.printStackTrace(ex);
            // Rethrows with the original message and the original's cause.
            throw new ProgramFileProcessingException( ex.getMessage(), ex.getCause());
        }
    }

    /**
     * Adds one range per non-empty section whose flags map to a memory type, collected in a list
     * under that type's value. Sections that map to PRG_MEM_ALL are not recorded.
     */
    private void AddToMemoryUsage(CoffSectionHeader secHdr, CoffCommon Reader) {
        assert(m_CoffReader != null);

        int npadFactor = 1;
        MDBMagic magic = m_CoffReader.getMagic();
        ePragmaTypes Type;
        List<MemoryRange> Ranges;

        if (secHdr.getSize() > 0 && (Type = getMemType(secHdr.getFlags())) != ePragmaTypes.PRG_MEM_ALL)
        {
            //special case for .idata/.data section for C30, since it is
            //represented in the COFF file with double the size it occupies
            npadFactor = ((magic == MDBMagic.Coff30) && ((Type == ePragmaTypes.PRG_MEM_IDATA) || (Type == ePragmaTypes.PRG_MEM_DATA))) ? 2 : 1;

            Ranges = m_MemoryUsage.get(Type.value());

            if(Ranges != null)
                Ranges.add(new MemoryRange(Reader.getAddrIncrement(),Reader.getWordIncrement(),secHdr.getS_paddr(), secHdr.getSize() / npadFactor));
            else {
                Ranges = new LinkedList();
                Ranges.add(new MemoryRange(1,1,secHdr.getS_paddr(), secHdr.getSize() / npadFactor));
                m_MemoryUsage.put(Type.value(), Ranges);
            }
        }
    }

    /**
     * Checks in priority order: TEXT or PSV first, then DATA, DATA_ROM and BSS. A section flagged
     * both TEXT and DATA is therefore classed as PRG_MEM_TEXT. With none of these bits set, the
     * result is PRG_MEM_ALL.
     */
    synchronized private ePragmaTypes getMemType(long flags) {
        ePragmaTypes Type = ePragmaTypes.PRG_MEM_ALL;

        if ((flags & (CoffSectionHeader.eCoffSecHdrFlags.STYP_TEXT.value()|CoffSectionHeader.eCoffSecHdrFlags.STYP_PSV.value())) != 0)
        {
            Type = ePragmaTypes.PRG_MEM_TEXT;
        }
        else if ((flags & CoffSectionHeader.eCoffSecHdrFlags.STYP_DATA.value()) != 0)
        {
            Type = ePragmaTypes.PRG_MEM_IDATA;
        }
        else if ((flags & CoffSectionHeader.eCoffSecHdrFlags.STYP_DATA_ROM.value()) != 0)
        {
            Type = ePragmaTypes.PRG_MEM_ROM_DATA;
        }
        else if ((flags & CoffSectionHeader.eCoffSecHdrFlags.STYP_BSS.value()) != 0)
        {
            Type = ePragmaTypes.PRG_MEM_DATA;
        }
        return Type;
    }

    @Override
    synchronized public long getFPAddr()
    {
        try
        {
            // A missing table or key raises an exception, which is turned into -1.
            return m_SymbolTable.m_StackPointers.get(m_SymbolTable.m_DefFramePtrKey).intValue();
        }
        catch (Exception e)
        {
            return -1L;
        }
    }

    @Override
    synchronized public long getSPAddr()
    {
        try
        {
            // Same lookup with the default stack pointer key; any failure gives -1.
            return m_SymbolTable.m_StackPointers.get(m_SymbolTable.m_DefStackPtrKey).intValue();
        }
        catch (Exception e)
        {
            return -1L;
        }
    }

    @Override
    public IObjectInfo.eObjectType getDebugFormat() {
        return IObjectInfo.eObjectType.COFF_TYPE;
    }

    @Override
    public void clearAllResources() {
        // Runs the release steps in order. A NullPointerException from any step ends the sequence
        // silently, so the steps after it do not run.
        try {
            super.clearAllResources();
            m_SymbolTable.Clean();
            m_CoffReader.clear();
            m_MemoryUsage.clear();
        }
        catch (NullPointerException e) {}
    }

    @Override
    public CommonEnumerations.eProgramMemoryPartition getFlashPartition() {
        // Falls back to the default partition when no file has been loaded.
        return (m_SymbolTable != null ? m_SymbolTable.getFlashPartition() : CommonEnumerations.eProgramMemoryPartition.eDefaultPartition);
    }

    @Override
    public long getSlaveCorePartitionImageId() {
        // Not provided for COFF files; this call always throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public IDebugOther getDebugOther() {
        // Not provided for COFF files; this call always throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
