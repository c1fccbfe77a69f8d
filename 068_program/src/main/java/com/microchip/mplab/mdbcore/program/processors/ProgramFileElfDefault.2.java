package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eFundamentalType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eSymbolClasses;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection.eSectionFlags;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection.eSectionTypes;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.logging.Level;
import org.openide.util.NbBundle;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {
	
	// When set via the system property, section details are dumped to stdout while loading code.
	private final boolean ENABLE_DUMP_LOAD_SECTION_INFO        = Boolean.getBoolean("DumpElfSectionInfo");
												  
	private MDBObjFileReader m_ElfReader   = null; // ELF file objects
	private MDBFileMagic     m_FileMagic   = null;
	private MDBMagic         m_Magic       = null;
	private int              m_nWordSize   = 0;
	private int              m_nMachine;
	
	final Object syncLoadCode = new Object();
	final Object syncRetrieveCode = new Object(); // synchronize on reference to non-static final object

	
	public ElfHeader getElfHeaderFromDebugFile(String strDebugFile) throws UnsupportedOperationException, ProgramFileProcessingException
	{
		// Locks on the path string itself, so callers passing the same String instance serialize,
		// while equal strings from different instances do not.
		synchronized(strDebugFile)
		{
			ElfHeader       elfHeader = null;
			MDBFileMagic      fileMagic = null;
			MDBMagic          magic     = null;
			MDBObjFileReader  elfReader = null;
			try{
				fileMagic = new MDBFileMagic(strDebugFile, false);
			}
			catch(ProgramFileParsingException ex){
				throw new ProgramFileProcessingException(ex.getMessage(),ex.getCause()); //NO_I18N
			}
			if(null != fileMagic){
				try{
					elfReader = new MDBObjFileReader(fileMagic,0L,fileMagic.getReader().length());
				}
				catch(IOException ex){
					throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION")); //NO_I18N
				}
				elfHeader = new ElfHeader();
				elfReader.getELFHeader(elfHeader);			
			} //endif _fileMagic
			if(null != elfReader){
				elfReader.dispose();
			}
			if(null != fileMagic){
				fileMagic.dispose();
			}
			return elfHeader;
		}
	}

	
	@Override
	public boolean LoadCode() throws ProgramFileProcessingException 
	{
		synchronized(syncLoadCode)
		{
			// Loading requires a registered debug file; a null or empty name is rejected before
			// any file is opened.
			if(null == m_DebugFileName || m_DebugFileName.isEmpty()){
				throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_CODE_LOAD_WITHOUT_FILE_REG"));
			}
			return processCodeSections(true); //load code
		}
	}
	

	/*
	 * For 16 bit dsPIC debug files, reads the slave image id from the
	 * __SLAVE_ID.sec section and adds the __dspic_slave_id_addr and
	 * __dspic_slave_id special symbols to the debug info, setting its
	 * slave core image id as well.
	 */
	private void setDSPIC33SlaveImageInfo(ElfDebugInfo elfDebugInfo) {
		ISymbol slaveAddrSymbol = null;
		MDBFileMagic fileMagic = null;
		MDBMagic magic = null;
		MDBObjFileReader elfReader = null;
		long FlagFilt = eSectionFlags.SHF_EXECINSTR.value() | eSectionFlags.SHF_ALLOC.value()
				| eSectionFlags.SHF_WRITE.value();

		try {
			fileMagic = new MDBFileMagic(elfDebugInfo.m_DebugFile, false);
			if (fileMagic.is16bitDSPIC()) {
				magic = fileMagic.getMagic();
				elfReader = new MDBObjFileReader(fileMagic, 0L, fileMagic.getReader().length());

				if (null == elfReader)
					throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION")); //NO_I18N
				ElfSection elfSec;
				if(null != (elfSec = (ElfSection) elfReader.getELFSection("__SLAVE_ID.sec")))
				{
					ElfSectionHeader elfHdr = elfSec.getHeader();
					long eFlags = elfHdr.sh_flags;
					// The section is used only when it is not marked no-load and carries at least
					// one of the execute, alloc or write flags.
					if (((eFlags & eSectionFlags.SHF_NOLOAD_LEGACY.value()) == 0L)
							&& ((eFlags & FlagFilt) != 0L))
					{
						// The buffer is sized before the size check, so a zero-size section gives
						// an empty array and nothing is read or added.
						byte[] code = new byte[(int) elfHdr.sh_size];
						if (elfHdr.sh_size > 0) {
							elfReader.seek(elfHdr.sh_offset);
							elfReader.readFully(code);
							if (null != code) {
								// instantiate the right kind and add them to lists.
								int size = code.length;
								// At most the first four bytes, read least significant first, form
								// the image id; e.g. bytes 01 02 00 00 give 0x201.
								long value = ConvUtils.BytesToNumber(code, Math.min(size, 4), FormatUtils.eByteOrder.LSB);
								elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfHdr.sh_addr,
										eSymbolClasses.SC_EXT.value(),
										eFundamentalType.ST_NULL.value(),
										Math.min(size, 4),
										ISymbol.eSymbolMemory.PROGRAM,
										"__dspic_slave_id_addr")); //NO_I18N
								elfDebugInfo.m_SpecialSymbols.add(new Symbol(value,
										eSymbolClasses.SC_EXT.value(),
										eFundamentalType.ST_NULL.value(),
										Math.min(size, 4),
										ISymbol.eSymbolMemory.UNKNOWN,
										"__dspic_slave_id")); //NO_I18N
								elfDebugInfo.setSlaveCoreImageId(value);
							}
						}
					}
				} // end __SLAVE_ID.sec section exists
			}
		} catch ( IOException | ProgramFileProcessingException ex) {
			MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
			return;
		} finally {
			if (null != fileMagic) {
				if (null != elfReader) {
					elfReader.dispose();
					elfReader.clear();
				}
				fileMagic.dispose();
			}
		}
	}
	


	/**
	 * When retrieveCode is false only memory usage is gathered; the header check, architecture
	 * constants and code block allocation are skipped.
	 */
	private boolean processCodeSections(boolean retrieveCode) throws ProgramFileProcessingException
	{
		synchronized(syncRetrieveCode){
			MDBFileMagic       fileMagic = null;
			MDBMagic           magic     = null;
			MDBObjFileReader   elfReader = null;
			ElfHeader          elfHdr    = null;

			try {
				fileMagic = new MDBFileMagic(m_DebugFileName, false);
				if(null != fileMagic){
					magic = (MDBMagic) fileMagic.getMagic();
					elfReader = new MDBObjFileReader(fileMagic,0L,fileMagic.getReader().length());
					if(null == elfReader)
						throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION")); //NO_I18N
					elfHdr = elfReader.getELFHeader();
				}
				//——— load code sections ———
				if(retrieveCode){
					// A missing header is fatal only when code is retrieved, since the
					// architecture constants depend on it.
					if(elfHdr == null)
						throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_HEADER")); //NO_I18N		    	
					initArchitectureSpecificConstants(elfHdr,fileMagic);
					allocateCodeBlockObject();
				}
				allocateMemUsageObject();				
				// Every section is counted toward memory usage, whether or not it later yields a
				// code block.
				for(int i=0; i < elfReader.getNumElfSections(); ++i){
					ElfSectionHeader SecHdr = elfReader.getELFSectionHeader(i);					
					if(ENABLE_DUMP_LOAD_SECTION_INFO && retrieveCode && SecHdr != null){
						// Dump section info ...
						System.out.println("\n" + "Section Name: "  +  SecHdr.getSectionName() + ", Section Flags: " //NO_I18N
								+ stringifyElfSectionFlags(SecHdr.sh_flags) + ", Section Type: " //NO_I18N
								+ stringifyElfSectionType(SecHdr.sh_type) + ", Section Address: " //NO_I18N
								+ ("0x" + Long.toHexString(SecHdr.sh_addr)) + ", Section size: " + Long.toString(SecHdr.sh_size)); //NO_I18N
					}
					addToMemoryUsage(SecHdr,elfHdr);					
					boolean loadedCode = false;
					if(retrieveCode)
						loadedCode = processCodeBlock(SecHdr,i,null,elfReader);

					if(ENABLE_DUMP_LOAD_SECTION_INFO && retrieveCode && SecHdr !=null){
						// Dump section info ...
						if( loadedCode )
							System.out.println("   *** Loaded Code" + " For Section Name: "  +  SecHdr.getSectionName() //NO_I18N
									+ ", Section Flags: " + ("0x"+stringifyElfSectionFlags(SecHdr.sh_flags)) + ", Section Type: " //NO_I18N
									+ ("0x"+stringifyElfSectionType(SecHdr.sh_type)) + ", Section Address: " //NO_I18N
									+ ("0x" + Long.toHexString(SecHdr.sh_addr)) + ", Section size: " + Long.toString(SecHdr.sh_size)); //NO_I18N
						else
							System.out.println("   *** NO Code Loaded" + " For Section Name: "  +  SecHdr.getSectionName() //NO_I18N
									+ ", Section Flags: " + ("0x"+stringifyElfSectionFlags(SecHdr.sh_flags)) + ", Section Type: " //NO_I18N
									+ ("0x"+stringifyElfSectionType(SecHdr.sh_type)) + ", Section Address: " //NO_I18N
									+ ("0x" + Long.toHexString(SecHdr.sh_addr)) + ", Section size: " + Long.toString(SecHdr.sh_size)); //NO_I18N
					} //end if		
				} //endfor             
				if(ENABLE_DUMP_LOAD_SECTION_INFO)System.out.println();				
			} catch (Exception ex){
				MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
				throw new ProgramFileProcessingException(ex.getMessage(),ex);		    	
			} finally{
				if(retrieveCode){
					// Runs in finally so AVR blocks are merged even after an exception, before the
					// original exception propagates; the block list is replaced only when merging
					// produced something.
					Optional.ofNullable(mergeAVRCodeBlocks())
						.ifPresent(mergedBlocks->{
							m_CodeBlock.clear();
							m_CodeBlock.addAll(mergedBlocks);					
					});		    
				}		    
				if(null != fileMagic){
					if(null != elfReader){ 
						elfReader.dispose();
						elfReader.clear();
					}
					fileMagic.dispose();
				}
			}		
			return true;
		} // end sync
	}

	private Collection<CODEBLOCK> mergeAVRCodeBlocks(){
		CODEBLOCK flattenedCB = new CODEBLOCK();
		final int MAX_AVR_CODE_BLOCK_PARTITIONSIZE=1024;
		ArrayList<CODEBLOCK> mergedCodeBlocks = new ArrayList<CODEBLOCK>();
		// Merging applies only to AVR8; every other machine returns null and its code blocks stay
		// as loaded.
		if(MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8){
			boolean debugActive = false;
	        // The assert statement assigns true only when assertions are enabled (-ea), so the
	        // partition size property is published only in that mode.
	        assert debugActive = true; // assign assert to var (side effect)
			if(debugActive)System.setProperty("MAX_AVR_CODE_BLOCK_PARTITIONSIZE", String.format("%d", MAX_AVR_CODE_BLOCK_PARTITIONSIZE)); //NO_I18N 			
			try{
				final Collection<CODEBLOCK> _blocks = getCodeBlocks();
				Optional.ofNullable(_blocks)
				.ifPresent(blocks->{
					blocks.stream()
						.forEachOrdered(block -> {
							// Blocks with address bit 0x800000 set are treated as outside program
							// memory and left out of the flattened size; e.g. 0x800100 is skipped,
							// 0x000100 is counted.
							if( ( block.getAddress() & 0x800000L ) == 0L  ){ // if program memory space
								flattenedCB.incrementFlattenedCodeSize(block,m_nWordSize);
							}
						});
					if(flattenedCB.allocateDataBuffer(Optional.empty())){
						blocks.stream()
						.forEachOrdered(cb->_lambda$null$2(flattenedCB,mergedCodeBlocks,cb));
						// Partitions are no larger than 1024 or the flattened block size,
						// whichever is smaller; a 300-unit image yields one 300-unit partition, a
						// 2500-unit image yields partitions of at most 1024.
						mergedCodeBlocks.addAll(flattenedCB.createPartitionedCodeBlocks(Math.min(flattenedCB.getBlockSize(),MAX_AVR_CODE_BLOCK_PARTITIONSIZE), m_nWordSize));
					}						
				});
			}catch(Exception ex){
				MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL, true);				
			}
		}					
		// Null, not an empty list, signals "nothing merged", so the caller keeps its existing code
		// blocks for non-AVR machines or when merging fails.
		return mergedCodeBlocks.isEmpty()?null:mergedCodeBlocks;		
	}
	


	/**
	 * With blocks null, loaded sections go to the shared code block list; otherwise they are added
	 * to the given collection only.
	 */
	private boolean processCodeBlock(ElfSectionHeader SecHdr, int sectionIdx,Collection<CODEBLOCK> blocks, MDBObjFileReader elfReader) throws ProgramFileProcessingException {
		boolean loadedCode = false;
	   	if(blocks==null && m_CodeBlock==null)
	   		allocateCodeBlockObject();					
    	ElfHeader ElfHdr = elfReader.getELFHeader();
    	long eFlags = SecHdr.sh_flags;
    	long eType = SecHdr.sh_type;
    	long FlagFilt = eSectionFlags.SHF_EXECINSTR.value()| eSectionFlags.SHF_ALLOC.value()
    			| eSectionFlags.SHF_WRITE.value();
    	long ARMExecSection = eSectionFlags.SHF_EXECINSTR.value() | eSectionFlags.SHF_ALLOC.value();
    	long XmemOrRamFuncFilt = eSectionFlags.SHF_ALLOC.value() | eSectionFlags.SHF_XMEM_OR_RAMFUNC.value();
    	boolean isProgType = (eType == eSectionTypes.SHT_PROGBITS.value() 
    						|| eType == eSectionTypes.SHT_UCODE.value());    	
    	boolean ARMRelocateSection = false;
    	// On ARM, allocated relocation and exception-index sections are treated as program
    	// sections too, so they can be loaded.
    	if(!isProgType && MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_ARM){
    		ARMRelocateSection =  ( eType == eSectionTypes.SHT_REL.value() && ( eFlags & eSectionFlags.SHF_ALLOC.value() ) != 0);    			
    		if(ARMRelocateSection)isProgType = true;
    	}
    	boolean ARM_EXIDX_Section= false;
    	if(!isProgType && MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_ARM){
    		ARM_EXIDX_Section = (eType == eSectionTypes.SHT_ARM_EXIDX.value() && ( eFlags & eSectionFlags.SHF_ALLOC.value() ) != 0);    					
    		if(ARM_EXIDX_Section)isProgType = true;
    	}
    	boolean ARM_DATA_Section = false;
    	// An ARM .data section counts as data to load only if it is PROGBITS, allocated, writable
    	// and not marked no-load.
    	if(isProgType && MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_ARM  && 
		   	SecHdr.name.matches("\\.data.*") ){
    		ARM_DATA_Section =   (( eType == eSectionTypes.SHT_PROGBITS.value())
	    				&& ( ( eFlags & eSectionFlags.SHF_NOLOAD_XC32_LEGACY.value() ) == 0L )
	    				&& ( ( eFlags & eSectionFlags.SHF_ALLOC.value() ) != 0L)
	    				&& ( ( eFlags & eSectionFlags.SHF_WRITE.value() ) != 0L) );    						    			    					    		
	    		}
    	boolean ARMSemantic =   ARMRelocateSection || ARM_EXIDX_Section;
    	    	
    	//now ready to switch on architecture and to go to work
    	
    	if(isProgType){
    		try {
        		if(MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_MIPS){
        			// MIPS sections load only if allocated or flagged for external memory or RAM
        			// functions, and also loadable as ELF program sections.
        			if((eFlags & XmemOrRamFuncFilt) != 0L){
    					final CODEBLOCK cb = findCodeBlock(sectionIdx,elfReader);
        				if( cb != null &&  cb.getSize()>0 )
        					if(cb.isLoadableELFProgramSection()){
           						if(blocks==null)
           							addCodeBlock(cb);
           						else
           							blocks.add(cb);
           						loadedCode = true;	        					
        					}
        			}
        		}
        		else if(MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_ARM){
        			// Process a block of code 
    				final CODEBLOCK cb = findCodeBlock(sectionIdx,elfReader);			    				
        			// ARM sections load when executable and allocated, data, relocation, exception
        			// index, or otherwise loadable, and never when empty.
        			if(cb!=null && cb.getSize()>0 && ( ( eFlags & ARMExecSection ) == ARMExecSection ||ARM_DATA_Section||ARMRelocateSection || ARM_EXIDX_Section
    						|| cb.isLoadableELFProgramSection()) ){
       					if(blocks==null)
       						addCodeBlock(cb);
       					else
       						blocks.add(cb);
        					loadedCode = true;	        					
        			}
        		}
        		else if(MDBFileMagic.is16or32bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags)){
        				// dsPIC and PIC sections load unless flagged no-load, and need one of
        				// execute, alloc or write; empty blocks are still added.
        				if( ((eFlags & eSectionFlags.SHF_NOLOAD_LEGACY.value()) == 0L)
        					&& ( ( eFlags & FlagFilt ) != 0L ) ){ 
        					final CODEBLOCK cb = findCodeBlock(sectionIdx,elfReader);			    				
        					if( null != cb ){ 
           						if(blocks==null)
           							addCodeBlock(cb);
           						else
           							blocks.add(cb);
            					loadedCode = true;
        					}
        				}			
        		}
        		else if(MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_MCHP_PIC){
    				if( ((eFlags & eSectionFlags.SHF_NOLOAD_LEGACY.value()) == 0L)
    					&& ( ( eFlags & FlagFilt ) != 0L ) ){ 
    					final CODEBLOCK cb = findCodeBlock(sectionIdx,elfReader);
    					if( null != cb ){
       						if(blocks==null)
       							addCodeBlock(cb);
       						else
       							blocks.add(cb);
        					loadedCode = true;
    					}
    				}			
        		}
        		else if(MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_AVR8){
    				// AVR8 ignores the no-load flag and skips only empty blocks.
    				if( ( eFlags & FlagFilt ) != 0L ){ 
    					final CODEBLOCK cb = findCodeBlock(sectionIdx,elfReader);
    					if( null != cb && cb.getSize()!=0){
       						if(blocks==null)
       							addCodeBlock(cb);
       						else
       							blocks.add(cb);
        					loadedCode = true;
    					}
    				}			
    			}        			
        		else
        			throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_MACHINE_TYPE",ElfHdr.e_machine)); //NO_I18N    		        		
			} catch (IOException ex) {				
				MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
    			throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_MACHINE_TYPE",ElfHdr.e_machine)); //NO_I18N				
			}    		
    	}
    	return loadedCode;
    }

	/**
	 * Generates a string representation of the ELF section flag(s).
	 * 
	 * @param flags Input number to stringify.
	 * @return	Stringified equivalent (could be multiple flags) describing the
	 * 			section flags given in the arg. "0x0" indicates no known
	 * 			flags were set.
	 */
	private String stringifyElfSectionFlags( final long flags ) {

		String flagStr = ""; //NO_I18N

		for( eSectionFlags flag : eSectionFlags.values() )
		{
			// A flag is listed only when all of its bits are present, so multi-bit flags need
			// every bit set.
			if( (flags & flag.value()) == flag.value() )
			{
				if( ! flagStr.isEmpty() )
						flagStr = flagStr.concat(" | "); //NO_I18N

				flagStr = flagStr.concat( flag.name() );
			}
		}

		return flagStr.isEmpty()? "0x0" : "("+flagStr+")";
	}

	private String stringifyElfSectionType(final long type) {

		String typeStr = ""; //NO_I18N

		for( eSectionTypes typeVal : eSectionTypes.values() )
		{
			if( type == typeVal.value() )
			{
				if( ! typeStr.isEmpty() )
					typeStr = typeStr.concat(" | ");  //NO_I18N

				typeStr = typeStr.concat( typeVal.name() );
			}
		}
		// Unknown types print as hex, e.g. 0x70000003; known ones are wrapped in parentheses.
		return typeStr.isEmpty()? String.format("0x%X", type) : "("+typeStr+")";
	}  


	/**
	 * @param debugFile
	 * @return MDBObjFileReader instance to newly allocated and initialized ELF resources representing the debugFile argument.
	 * @throws ProgramFileProcessingException
	 * A convenience internal wrapper around the allocation and initializing of ELF reader and placing them in private fields safely.
	 */
	private MDBObjFileReader _initELFReaderObjectsSafely(String debugFile) throws ProgramFileProcessingException{
		ElfHeader ElfHdr = null;
		try {
			// The cached reader is rebuilt when missing, disposed or opened on a different file
			// name, and reused otherwise.
			if ( null == m_ElfReader || m_ElfReader.isDisposed() ) {
				m_FileMagic = new MDBFileMagic(debugFile, false);
				m_ElfReader = new MDBObjFileReader(m_FileMagic,0L,m_FileMagic.getReader().length());
			} else {
				if (m_ElfReader.getFileName().compareTo(debugFile)!=0){
					m_FileMagic = new MDBFileMagic(debugFile, false);
					m_ElfReader = new MDBObjFileReader(m_FileMagic,0L,m_FileMagic.getReader().length());
				}
			}						    
			if(null == m_ElfReader)
				throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION")); //NO_I18N
			m_Magic = m_FileMagic.getMagic();
			setFileName(debugFile);
			ElfHdr = m_ElfReader.getELFHeader();
			initArchitectureSpecificConstants(ElfHdr,m_FileMagic);
			// The header is rejected when its sizes disagree with the ELF class or it lists no
			// sections.
			if(ElfHdr.e_ehsize != ElfHdr.getHeaderSize() 
					|| ElfHdr.e_shnum==0 || ElfHdr.e_shentsize != ElfSectionHeader.getSectionHeaderSize(ElfHdr.elfClass))
				throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_HEADER")); //NO_I18N				
		}catch (IOException ex) {
			MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
			throw new ProgramFileProcessingException(ex);			
		}					
		return m_ElfReader;
	}
	
	/**
	 * @param debugFile debugFile path name
	 * @return MDBFileMagic instance for a given debug file.
	 * @throws ProgramFileProcessingException
	 */
	private MDBFileMagic _initPrivateElfFileReference(String debugFile) throws ProgramFileProcessingException{
		MDBFileMagic fileMagic = null;
		try {
			fileMagic = new MDBFileMagic(debugFile, false);
		}catch (IOException ex) {
			MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
			throw new ProgramFileProcessingException(ex);
		}					
		return fileMagic;
	}

}
