package com.microchip.mplab.mdbcore.program.spi;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;

import java.io.IOException;

/**
 * Both file-based overloads detect the file type from its content, not its name, and return null
 * rather than throwing when no provider matches.
 */
public interface IProgramFileProviderFactory 
{
	/**
	 * Returns an IProgramFile interface for a program file of specific property of interest
	 * @param Kind type property of the IProgramFile instance we desire to create
	 * @return a new object implementing IProgramFile if a provider can be found for
	 * 	the file type, or null if no matching IProgramFile provider could be found
	 */
    public abstract IProgramFile getProvider( IProgramFileProviderProperty.eProgramFileType Kind );
	
	/**
	 * Returns an IProgramFile interface for the named program file instantiated for
	 * the named device
	 * @param strFile the name of the file to be passed to the appropriate provider
	 * @param PICDevice the device object
	 * @return a new object implementing IProgramFile initialized for the named file
	 * 	and device, or a null object if no matching IProgramFile provider could be found
	 */
    public abstract IProgramFile getProvider( String strFile, PIC PICDevice )  throws IOException, ProgramFileProcessingException;

	/**
	 * Returns an IProgramFile interface for the named program file instantiated for
	 * the named device
	 * @param strFile the name of the file to be passed to the appropriate provider
	 * @param strDevice the string name of the device
	 * @return a new object implementing IProgramFile initialized for the named file
	 * 	and device, or a null object if no matching IProgramFile provider could be found
	 */
    public abstract IProgramFile getProvider( String strFile, String strDevice )  throws IOException, ProgramFileProcessingException;

}
