/*
 * Finds the program-file provider that handles a given file kind, and opens a file by reading its
 * magic to get that kind. Providers come from the default Lookup; each one is reset with clean()
 * before its property kinds are compared, and the first match is returned cast to IProgramFile.
 * The file-name overloads then give that provider the file name and device, and turn parsing
 * failures into ProgramFileProcessingException.
 */
package com.microchip.mplab.mdbcore.program.spi;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;

import java.io.IOException;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public final class ProgramFileProviderFactory implements IProgramFileProviderFactory {
    @Override
    public IProgramFile getProvider(IProgramFileProviderProperty.eProgramFileType Kind) {
        
        Lookup.Result<IProgramFileProvider> providers = Lookup.getDefault().lookupResult(IProgramFileProvider.class);
        
        for(IProgramFileProvider provider : providers.allInstances()) {
            // Resets the provider's properties so its kinds are checked against fresh defaults;
            // this runs even on providers that do not match.
            provider.clean();
            for(String key : provider.getPropertyKeys()) {
                // A null Kind matches nothing, so the method falls through to null.
                if (Kind != null && Kind.equals(provider.getProperty(key).getKind())) {
                    return (IProgramFile)provider;
                }
            }           
        }
        return null;
    }

    @Override
    public IProgramFile getProvider(String strFileName, PIC PICDevice) throws IOException, ProgramFileProcessingException {
        try {
            IProgramFile pf =  getProvider(getFileMagic(strFileName));
            // A file whose kind no provider claims gives null here, and the caller gets null
            // without an exception.
            if (pf != null) {
                pf.setFileName(strFileName);pf.setDevice(PICDevice);
            }
            return pf;
        } catch (ProgramFileParsingException ex) {
            throw new ProgramFileProcessingException(ex.getMessage(), ex);
        }
    }

    @Override
    public IProgramFile getProvider(String strFileName, String strDevice) throws IOException, ProgramFileProcessingException {
        try {
            IProgramFile pf = getProvider(getFileMagic(strFileName));
            if (pf != null) {
                pf.setFileName(strFileName);pf.setDevice(strDevice);
            }
            return pf;
        } catch (ProgramFileParsingException ex) {
            throw new ProgramFileProcessingException(ex.getMessage());
        }
    }

    private IProgramFileProviderProperty.eProgramFileType getFileMagic(String dbgFileName) throws ProgramFileParsingException {
        IProgramFileProviderProperty.eProgramFileType FileMagic = IProgramFileProviderProperty.eProgramFileType.Unknown;
        MDBFileMagic magic = null;
        try {
            magic = new MDBFileMagic(dbgFileName);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        // An unreadable file keeps the Unknown type
        if (magic != null) {
            // get returns null when the magic is not a known code, and getProvider then returns
            // null.
            FileMagic = IProgramFileProviderProperty.eProgramFileType.get(magic.getMagic());
            // Disposes of the reader once its magic has been taken.
            magic.dispose();
        }
        return FileMagic;
    }
}
