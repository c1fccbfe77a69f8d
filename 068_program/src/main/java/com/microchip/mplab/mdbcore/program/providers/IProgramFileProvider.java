package com.microchip.mplab.mdbcore.program.providers;

import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty.eProgramFileType;

import java.util.List;

/**
 * A provider found through the platform Lookup; the factory casts a matching instance straight to
 * IProgramFile, so every implementation must also implement that interface.
 */
public interface IProgramFileProvider 
{
    /**
     * Unique Identifier for this provider.
     */
    public abstract String getID();

    /**
     * Description for this provider.
     */
    public abstract String getDescription();

    /**
     * Returns a list of properties supported by this provider.
     */
    public abstract List<String> getPropertyKeys();
	
    /**
     * Returns a property of this provider.
     * @param key The mnemonic of the property (from getPropertyKeys)
     * @return the requested property, or a null property if the named property is not supported
     */
    public abstract IProgramFileProviderProperty getProperty( String key );

    /**
     * Returns the file property type of this provider.
     * @return the property type
     */
    public abstract eProgramFileType getFileProperty();
	
    /**
     *  Returns a boolean indicating whether or not the provider supports 
     *  the file type extracted for the property of interest
     */
    public abstract boolean isSupported( eProgramFileType IsKindOfFile );
    
    /**
     * Called by the factory on every registered provider before its properties are read, so it
     * runs even on providers that end up not matching.
     */
    public abstract void clean();
}
