/*
 * Picks a program-file loader by reading a file's magic number and matching the resulting kind
 * against the kinds declared by the IProgramFileProvider objects registered in the default Lookup.
 * The two file-name overloads call getFileMagic, pass the kind to getProvider(Kind), and then set
 * the file name and device on the loader they get back. A parse failure during magic detection is
 * rethrown as ProgramFileProcessingException. The object returned is the registered provider
 * itself cast to IProgramFile, not a new object created here, so a matching provider must
 * implement both interfaces.
 */
package com.microchip.mplab.mdbcore.program.spi;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty.eProgramFileType;

import java.io.IOException;
import java.util.logging.Level;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

/**
 * Returns a IProgramFile instance based on the extracted file type, if possible, or null if a providing instance
 *  cannot be found
 */
@ServiceProvider(service = IProgramFileProviderFactory.class)
public final class ProgramFileProviderFactory implements IProgramFileProviderFactory 
{
    @Override
    public IProgramFile getProvider( eProgramFileType Kind ) 
    {
        // Gathers every provider registered for IProgramFileProvider; they are tried in the order
        // allInstances yields them, and the first match wins.
        Lookup.Result<IProgramFileProvider> providers = Lookup.getDefault().lookupResult(IProgramFileProvider.class);
        
        for( IProgramFileProvider provider : providers.allInstances() )
        {
            // clean() runs on each provider visited before its keys are checked, so providers up
            // to and including the match are reset, while those after it are not touched.
            provider.clean();
            // A provider matches when any one of its property keys has a property whose kind
            // equals Kind exactly; a null Kind never matches, so an unrecognised magic ends with
            // null here.
            for( String key : provider.getPropertyKeys() )
            {
                // Allow exact matches of eProgramFileType only.
                if( Kind != null && Kind.equals( provider.getProperty(key).getKind() ) )
                    return (IProgramFile)provider;
            }
        }
        // Reached when no registered provider declares the requested kind.
        return null;
    }

    @Override
    public IProgramFile getProvider( String strFileName, PIC PICDevice ) throws IOException, ProgramFileProcessingException 
    {
        try {
            // Lookup the loader that provides the required file type
            IProgramFile pf = getProvider(getFileMagic(strFileName));
            // With no provider found, nothing is set and null goes back to the caller.
            if (pf != null) {
                pf.setFileName(strFileName);
                pf.setDevice(PICDevice);
            }
            return pf;
        } catch(ProgramFileParsingException ex) {
            // Wraps the parse failure from getFileMagic and keeps it as the cause.
            throw new ProgramFileProcessingException(ex.getMessage(), ex);
        }
    }
    
    @Override
    public IProgramFile getProvider( String strFileName, String strDevice ) throws IOException, ProgramFileProcessingException
    {
        try {
            // Lookup the loader that provides the required file type
            IProgramFile pf = getProvider(getFileMagic(strFileName));
            if (pf != null) {
                pf.setFileName(strFileName);
                pf.setDevice(strDevice);
            }
            return pf;
        } catch(ProgramFileParsingException ex) {
            throw new ProgramFileProcessingException(ex.getMessage(), ex);
        }
    }

    /**
     * Reads the file's magic number; an unrecognised magic makes eProgramFileType.get return null,
     * for which getProvider(Kind) finds no provider and returns null.
     */
    private eProgramFileType getFileMagic(String dbgFileName) throws ProgramFileParsingException {
        // Overwritten by the lookup below; it is never returned as is.
        eProgramFileType FileMagic = eProgramFileType.Unknown;

        MDBFileMagic magic = null;
        try {
            magic = new MDBFileMagic(dbgFileName, false);
        }
        catch(java.io.IOException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex,  Level.FINER);
            // An IOException while opening the file is logged at FINER and wrapped, and the caller
            // then rewraps it as ProgramFileProcessingException.
            throw new ProgramFileParsingException(ex);
        }

        FileMagic = eProgramFileType.get(magic.getMagic());
        // The magic is read first, then the reader is disposed, and only then is the looked-up
        // kind returned.
        magic.dispose();
        return FileMagic;
    }

}
